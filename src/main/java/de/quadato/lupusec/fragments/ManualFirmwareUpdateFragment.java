/*
 * Holds a single static factory, newInstance, which returns null.
 */
package de.quadato.lupusec.fragments;

import androidx.fragment.app.Fragment;

public class ManualFirmwareUpdateFragment
{
    public static Fragment newInstance()
    {
        return null;
    }
}
