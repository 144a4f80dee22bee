package de.quadato.common.types;

/**
 * Four WEP key slots plus the index of the default one. WEP64 and WEP128 are key sizes in bits.
 */
public interface Wep {

	int WEP64 = 64;
	int WEP128 = 128;

	int getBits();

	int getDefaultKey();

	String getStringWepKey(int keyIndex);

	String getWepKey1();

	String getWepKey2();

	String getWepKey3();

	String getWepKey4();

	void setDefaultKey(int defaultkey);

	void setWepKey1(String _WepKey1);

	void setWepKey2(String _WepKey2);

	void setWepKey3(String _WepKey3);

	void setWepKey4(String _WepKey4);
}
