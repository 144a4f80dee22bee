/*
 * Swaps the first two entries of a new MenuConfig and checks that its clone is equal, keeps the
 * swapped first action and still holds three entries.
 */
package de.quadato.common.types.profile.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The profile list's bottom menu is the fallback menu. */
public class MenuConfigTest {
	@Test
	public void theFallbackMenuClonesWithItsOrder() {
		final MenuConfig menu = new MenuConfig();
		menu.swap(0, 1);
		final MenuConfig copy = (MenuConfig) menu.clone();
		assertEquals(menu, copy);
		assertEquals(menu.get(0).getAction(), copy.get(0).getAction());
		assertEquals(3, copy.size());
	}
}
