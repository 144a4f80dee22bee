package de.quadato.common.views.popup;

/**
 * Horizontal alignment of the item texts in a popup list. The ids are the values of the
 * popupTextAlignment attribute.
 */
public enum PopUpTextAlignment {
	START(0),
	END(1),
	CENTER(2);

	public final int id;

	PopUpTextAlignment(int id) {
		this.id = id;
	}

	/**
	 * Returns the alignment with the given id; an unknown id gives CENTER.
	 */
	public static PopUpTextAlignment fromId(int id) {
		for (PopUpTextAlignment alignment : values()) {
			if (alignment.id == id) {
				return alignment;
			}
		}
		return CENTER;
	}
}
