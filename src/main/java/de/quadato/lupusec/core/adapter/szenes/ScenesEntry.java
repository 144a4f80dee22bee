/*
 * Holds one scene's number, name and whether it has an action, with setters that the parser uses
 * while filling it in.
 */
package de.quadato.lupusec.core.adapter.szenes;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

class ScenesEntry implements IScenesEntry {
	public final int num;
	public String name;
	public boolean empty;
	/**
	 * A new entry has no name and counts as empty until an action is found for it.
	 */
	public ScenesEntry(int i) {
		num = i;
		name = "";
		empty = true;
	}

	public void setEmpty(boolean b) {
		empty = b;
	}

	public void setName(String s) {
		// A null name becomes "", which keeps getName non-null.
		name = MiscUtil.GetValueOrDefault(s, "");
	}

	@NonNull
	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getNum() {
		return num;
	}

	@Override
	public boolean isEmpty() {
		return empty;
	}

	@NonNull
	@Override
	public String toString() {
		return name;
	}
}
