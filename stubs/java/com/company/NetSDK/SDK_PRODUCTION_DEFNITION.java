// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: product data (QueryProductionDefinition): the number of video inputs.
package com.company.NetSDK;

public class SDK_PRODUCTION_DEFNITION {
    public int nVideoInChannel;
}
