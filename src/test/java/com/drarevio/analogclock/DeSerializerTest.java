/*
 * Checks DeSerializer's round trips: strings and ints written with counts read back into
 * caller-sized arrays, a bitmap written as PNG returns with its size and pixels, and missing files
 * or too few values are answered with false or null.
 */
package com.drarevio.analogclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeSerializerTest {
	Context mContext= RuntimeEnvironment.getApplication();

	@Test
	public void writtenValuesAndBitmapsReadBack() {
		// Both counts are 2, so two strings and two ints go in; a negative int is kept as well.
		assertTrue(DeSerializer.write(mContext, "kept", new String[] { "content://image/1", "x" }, 2, new int[] { 90, -1 }, 2));
		String[] strings= new String[2];
		int[] ints= new int[2];
		assertTrue(DeSerializer.fileExists(mContext, "kept"));
		assertTrue(DeSerializer.read(mContext, "kept", strings, 2, ints, 2));
		assertArrayEquals(new String[] { "content://image/1", "x" }, strings);
		assertArrayEquals(new int[] { 90, -1 }, ints);

		Bitmap bmp= Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// One opaque pixel in a corner shows the colour survives the PNG round trip exactly.
		bmp.setPixel(2, 1, 0xFF123456);
		assertTrue(DeSerializer.writeBitmap(mContext, bmp, "kept.png"));
		Bitmap back= DeSerializer.readBitmap(mContext, "kept.png");
		assertEquals(3, back.getWidth());
		assertEquals(0xFF123456, back.getPixel(2, 1));
	}

	@Test
	public void aMissingFileOrValueIsAnswered() {
		assertFalse(DeSerializer.fileExists(mContext, "missing"));
		// For a name never written, fileExists, read and readBitmap answer false, false and null.
		assertFalse(DeSerializer.read(mContext, "missing", new String[1], 1, new int[1], 1));
		assertNull(DeSerializer.readBitmap(mContext, "missing"));
		// fewer values kept than asked for
		DeSerializer.write(mContext, "short", new String[] { "a" }, 1, new int[0], 0);
		// Asking for one int where none was written makes read return false.
		assertFalse(DeSerializer.read(mContext, "short", new String[1], 1, new int[1], 1));
	}
}
