package de.quadato.dahua.fragments.ipc.caps;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;

/**
 * Holds two strings plus an optional text, count and color. Each constructor sets a fixed kind (0,
 * 1, 2 or 4) and turns null strings into "".
 */
class StringSet {
	public final String primary;
	public final String secondary;
	public final int kind;

	@Nullable
	public String  text;
	public Integer count;
	public Integer color;

	public StringSet() {
		this.primary   = "";
		this.secondary = "";
		this.kind      = 0;
	}

	public StringSet(final String primary, final String secondary) {
		this.primary   = MiscUtil.GetValueOrDefault(primary, "");
		this.secondary = MiscUtil.GetValueOrDefault(secondary, "");
		this.kind      = 1;
	}

	public StringSet(final String secondary) {
		this.primary   = "";
		this.secondary = MiscUtil.GetValueOrDefault(secondary, "");
		this.kind      = 2;
	}

	/**
	 * Leaving repeat null keeps count null, so hasGravity() is false and getGravity() returns 3.
	 */
	public StringSet(final String secondary, @ColorInt final int color, @Nullable final Integer repeat) {
		this.primary   = "";
		this.secondary = MiscUtil.GetValueOrDefault(secondary, "");
		this.color     = color;
		this.kind      = 4;

		if(repeat != null) {
			this.count = repeat;
		}
	}

	/**
	 * text is never set by any constructor and stays null until assigned.
	 */
	@Nullable
	public String getLink() {
		return this.text;
	}

	@ColorInt
	public int getColor() {
		return MiscUtil.GetValueOrDefault(this.color, Color.WHITE);
	}

	public int getGravity() {
		return MiscUtil.GetValueOrDefault(this.count, 3);
	}

	public String getHeader() {
		return this.primary;
	}

	public String getValue() {
		return this.secondary;
	}

	public boolean hasColor() {
		return this.color != null;
	}

	public boolean hasGravity() {
		return this.count != null;
	}

	public boolean isButton() {
		return this.kind == 16;
	}

	public boolean isLink() {
		return this.kind == 8;
	}

	public boolean isMessage() {
		return this.kind == 4;
	}

	public boolean isTitle() {
		return this.kind == 2;
	}
}
