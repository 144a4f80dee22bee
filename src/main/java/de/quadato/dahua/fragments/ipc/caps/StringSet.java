package de.quadato.dahua.fragments.ipc.caps;

import android.graphics.Color;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;

/**
 * Holds two strings plus an optional link, gravity and color. Each constructor sets a fixed kind
 * (0, 1, 2 or 4) and turns null strings into "".
 */
class StringSet {
	public final String primary;
	public final String secondary;
	public final int kind;

	@Nullable
	public String  link;
	public Integer gravity;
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
	 * A null gravity leaves hasGravity() false, and getGravity() then returns Gravity.LEFT.
	 */
	public StringSet(final String secondary, @ColorInt final int color, @Nullable final Integer gravity) {
		this.primary   = "";
		this.secondary = MiscUtil.GetValueOrDefault(secondary, "");
		this.color     = color;
		this.kind      = 4;

		if(gravity != null) {
			this.gravity = gravity;
		}
	}

	/**
	 * link is never set by any constructor and stays null until assigned.
	 */
	@Nullable
	public String getLink() {
		return this.link;
	}

	@ColorInt
	public int getColor() {
		return MiscUtil.GetValueOrDefault(this.color, Color.WHITE);
	}

	public int getGravity() {
		return MiscUtil.GetValueOrDefault(this.gravity, Gravity.LEFT);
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
		return this.gravity != null;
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
