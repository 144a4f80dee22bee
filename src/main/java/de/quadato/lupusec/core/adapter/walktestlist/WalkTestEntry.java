/*
 * Mutable record of one walk-test reading, with string fields defaulting to empty and int fields
 * to zero. Equality and hashing use the mac field alone, so two entries with the same mac are
 * treated as one in hash sets and match each other in list lookups.
 */
package de.quadato.lupusec.core.adapter.walktestlist;

import de.quadato.lupusec.core.adapter.learnlist.LearnEntry;

import java.util.Objects;

public final class WalkTestEntry {
    // region Public
    public int area;
    public String data = "";
    public String mac = "";
    public String name = "";
    public String rssi = "";
    public String time = "";
    public String type_f = "";
    public int zone;

    /**
     * Copies only mac, rssi, type_f and time from the learn entry, so area, zone, name and data
     * keep their defaults of zero or empty.
     */
    public static WalkTestEntry FromLearnEntry(LearnEntry entry) {
        WalkTestEntry result = new WalkTestEntry();

        result.setMac(entry.getMac());
        result.setRssi(entry.getRssi());
        result.setType_f(entry.getType_f());
        result.setTime(entry.getTime());

        return result;
    }

    /**
     * Compares mac only, through Objects.equals, so two entries whose mac is null also count as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj instanceof WalkTestEntry) {
            WalkTestEntry other = (WalkTestEntry) obj;
            return Objects.equals(mac, other.mac);
        }

        return false;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType_f() {
        return type_f;
    }

    public void setType_f(String type_f) {
        this.type_f = type_f;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * Hashes mac alone to stay consistent with equals, so entries that differ only in other fields
     * share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mac);
    }
    // endregion Public
}
