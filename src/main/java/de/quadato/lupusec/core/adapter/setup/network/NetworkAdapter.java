package de.quadato.lupusec.core.adapter.setup.network;

import androidx.annotation.NonNull;

import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;

import org.json.JSONObject;

/**
 * Adapter to retrieve/modify network settings
 */
public class NetworkAdapter extends JSONAdapter {
    /**
     * IP mode manual
     */
    public static final int MANUAL = 1;
    /**
     * IP mode DHCP
     */
    public final static int DHCP = 2;
    /**
     * Each address is four octets, index 0 first. The arrays are final, so getters hand out these
     * same arrays and setters copy into them.
     */
    public final int[] ip      = new int[4];
    public final int[] mask    = new int[4];
    public final int[] gateway = new int[4];
    public final int[] dns1    = new int[4];
    public final int[] dns2    = new int[4];
    public int ipMode;


    /**
     * Standard constructor
     *
     * @param profile The profile to get the data from
     */
    public NetworkAdapter(@NonNull Profile profile) {
        super(UserProfile.Clone(profile));
        setGetPath("/action/networkGet");

        for (int i = 0; i < 4; i++) {
            this.ip[i] = 0;
            this.mask[i] = 0;
            this.gateway[i] = 0;
            this.dns1[i] = 0;
            this.dns2[i] = 0;
        }
    }


    /**
     * Takes exactly four entries: null or any other length throws IllegalArgumentException before
     * dest is touched. Octets are not range-checked, so 300 or -1 is stored as given. The values
     * are copied, so later edits to the passed array do not reach the adapter.
     */
    public final void copyValues(int[] dest, int[] value) {
        if ((value == null) || (value.length != 4)) {
            throw new IllegalArgumentException("value");
        }

        System.arraycopy(value, 0, dest, 0, 4);
    }


    /**
     * Get the first DNS server IP
     *
     * @return The string representation
     */
    public String getDns1String() {
        String[] array = new String[4];

        for (int i = 0; i < this.dns1.length; i++) {
            array[i] = String.valueOf(this.dns1[i]);
        }

        return StringUtil.Join(".", array);
    }


    /**
     * Get the second DNS server IP
     *
     * @return The string representation
     */
    public String getDns2String() {
        String[] array = new String[4];

        for (int i = 0; i < this.dns2.length; i++) {
            array[i] = String.valueOf(this.dns2[i]);
        }

        return StringUtil.Join(".", array);
    }


    /**
     * Get the gateway string
     *
     * @return The string representation
     */
    public String getGatewayString() {
        String[] array = new String[4];

        for (int i = 0; i < this.gateway.length; i++) {
            array[i] = String.valueOf(this.gateway[i]);
        }

        return StringUtil.Join(".", array);
    }


    /**
     * Get the IP address as string
     *
     * @param pad The pad character to use
     * @return The string representation
     */
    public String getIpString(char pad) {
        String[] array = new String[4];

        for (int i = 0; i < this.ip.length; i++) {
            array[i] = StringUtil.PadLeft(String.valueOf(this.ip[i]), 3, pad);
        }

        return StringUtil.Join(".", array);
    }


    /**
     * Get the network mask
     *
     * @return The string representation
     */
    public String getMaskString() {
        String[] array = new String[4];

        for (int i = 0; i < this.mask.length; i++) {
            array[i] = String.valueOf(this.mask[i]);
        }

        return StringUtil.Join(".", array);
    }


    @Override
    public boolean processData(JSONObject data) {
        try {
            // If "forms" or "netform" is missing, this throws before any field is assigned. False
            // is returned and every field keeps its previous value.
            JSONObject form = data.getJSONObject("forms").getJSONObject("netform");
            // Missing or non-numeric keys fall back to 0, so ipMode can be 0, which is neither
            // MANUAL nor DHCP.
            this.ipMode = form.optInt("ip_way", 0);
            this.ip[0] = form.optInt("ip_1", 0);
            this.ip[1] = form.optInt("ip_2", 0);
            this.ip[2] = form.optInt("ip_3", 0);
            this.ip[3] = form.optInt("ip_4", 0);

            this.mask[0] = form.optInt("mask_1", 0);
            this.mask[1] = form.optInt("mask_2", 0);
            this.mask[2] = form.optInt("mask_3", 0);
            this.mask[3] = form.optInt("mask_4", 0);

            this.gateway[0] = form.optInt("gw_1", 0);
            this.gateway[1] = form.optInt("gw_2", 0);
            this.gateway[2] = form.optInt("gw_3", 0);
            this.gateway[3] = form.optInt("gw_4", 0);

            this.dns1[0] = form.optInt("dns1_1", 0);
            this.dns1[1] = form.optInt("dns1_2", 0);
            this.dns1[2] = form.optInt("dns1_3", 0);
            this.dns1[3] = form.optInt("dns1_4", 0);

            this.dns2[0] = form.optInt("dns2_1", 0);
            this.dns2[1] = form.optInt("dns2_2", 0);
            this.dns2[2] = form.optInt("dns2_3", 0);
            this.dns2[3] = form.optInt("dns2_4", 0);

            form.optInt("dns_flush", 0);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Get the IP address as string
     *
     * @return The string representation
     */
    public String getIpString() {
        String[] array = new String[4];

        for (int i = 0; i < this.ip.length; i++) {
            array[i] = String.valueOf(this.ip[i]);
        }

        return StringUtil.Join(".", array);
    }


    /**
     * Get the first DNS server
     *
     * @return An int array with 4 segments
     */
    @NonNull
    public int[] getDns1() {
        // This is the live array; writing into it changes the adapter without the length check
        // done by the setters.
        return this.dns1;
    }


    /**
     * Get the second DNS server
     *
     * @return An int array with 4 segments
     */
    @NonNull
    public int[] getDns2() {
        return this.dns2;
    }


    /**
     * Get the gateway
     *
     * @return An int array with 4 segments
     */
    @NonNull
    public int[] getGateway() {
        return this.gateway;
    }


    /**
     * Get the IP address
     *
     * @return An int array with 4 segments
     */
    @NonNull
    public int[] getIp() {
        return this.ip;
    }


    /**
     * Get the IP mode
     *
     * @return Either {@link NetworkAdapter#MANUAL} or {@link NetworkAdapter#DHCP}
     */
    public int getIpMode() {
        return this.ipMode;
    }


    /**
     * Get the network mask
     *
     * @return An int array with 4 segments
     */
    @NonNull
    public int[] getMask() {
        return this.mask;
    }


    /**
     * Listeners hear only about successful parses; a failed parse dispatches nothing here.
     */
    @Override
    public void onPostProcessData(boolean processingSuccess) {
        if (processingSuccess) {
            dispatchOnDataChanged();
        }
    }


    /**
     * Set the first DNS server address
     *
     * @param dns The value to set
     */
    public void setDns1(int[] dns) {
        copyValues(this.dns1, dns);
    }


    /**
     * Set the second DNS server address
     *
     * @param dns The value to set
     */
    public void setDns2(int[] dns) {
        copyValues(this.dns2, dns);
    }


    /**
     * Set the gateway address
     *
     * @param gateway The value to set
     */
    public void setGateway(int[] gateway) {
        copyValues(this.gateway, gateway);
    }


    /**
     * Set the internal IP address
     *
     * @param ip The value to set
     */
    public void setIp(int[] ip) {
        copyValues(this.ip, ip);
    }


    /**
     * Set the network configuration to DHCP
     */
    public void setIpModeToDHCP() {
        this.ipMode = DHCP;
    }


    /**
     * Set the network configuration to manual
     */
    public void setIpModeToManual() {
        this.ipMode = MANUAL;
    }


    /**
     * Set the network mask
     *
     * @param mask The value to set
     */
    public void setMask(int[] mask) {
        copyValues(this.mask, mask);
    }
}
