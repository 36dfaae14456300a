/*
 * Checks that ResourceManager.getResource turns the raw greenhouse resource into bytes
 * BitmapFactory decodes, a 1024 px wide image whose first pixel matches the colour the wallpaper
 * tests expect, and that no descriptor is left open.
 */
package com.drarevio.analogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
	@Test
	public void anEncryptedRawResourceDecryptsToAnImage() {
		byte[] data= ResourceManager.getResource(RuntimeEnvironment.getApplication().getResources(), R.raw.greenhouse);
		Bitmap bmp= BitmapFactory.decodeByteArray(data, 0, data.length);
		assertEquals(1024, bmp.getWidth());
		assertEquals(0xFF2E7D32, bmp.getPixel(0, 0));
		// the resource's descriptor is closed again
		assertTrue(ShadowCloseGuard.getErrors().isEmpty());
	}
}
