/*
 * Package-private write counterpart to IPSSEntry that lets package code update an entry's status,
 * lock state, colour and level.
 */
package de.quadato.lupusec.core.adapter.pss;

interface IPSSEntrySetters {

    void setStatusEx(boolean nationalDSTActive);
    void setDoorlockState(int statusEx1);
    void setHue(int value);
    void setSaturation(int value);
    void setColorTemp(int value);
    void setLevel(int value);
}
