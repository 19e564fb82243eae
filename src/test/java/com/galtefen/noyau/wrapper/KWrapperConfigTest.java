/*
 * Checks that KWrapperConfig stores values by key and type and returns them through the matching
 * getter, ignoring blank and null keys. It also checks that its assets map integer ids to file
 * paths.
 */
package com.galtefen.noyau.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KWrapperConfigTest {

	@Test
	public void valuesComeBackByTypeUnderNonBlankKeys() {
		KWrapperConfig config = new KWrapperConfig();
		config.putValue("l", 5L);
		config.putValue("f", 1.5f);
		config.putValue("i", 3);
		config.putValue("s", "text");
		config.putValue("b", true);
		// A blank or null key stores nothing, so reading it back gives null.
		config.putValue("  ", "blank");
		config.putValue(null, 7);
		assertEquals(Long.valueOf(5), config.getLong("l"));
		assertEquals(Float.valueOf(1.5f), config.getFloat("f"));
		assertEquals(Integer.valueOf(3), config.getInt("i"));
		assertEquals("text", config.getString("s"));
		assertEquals(Boolean.TRUE, config.getBoolean("b"));
		assertNull(config.getString("  "));
		assertNull(config.getInt(null));
		// A missing key gives null, not a default.
		assertNull(config.getString("missing"));

		// Ids map to paths; an unknown id gives null, and a null path is refused with
		// IllegalArgumentException.
		config.getAssets().addFile(1, "/data/model.bin");
		assertEquals("/data/model.bin", config.getAssets().getFile(1));
		assertNull(config.getAssets().getFile(2));
		try {
			config.getAssets().addFile(2, null);
			fail("a null file path is refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
