/*
 * Tests Manager on its own, without an engine: which image resolution a surface width and zoom
 * select, that an image exactly the clock's size is kept, that running out of memory drops to the
 * smallest images, and how setOffset clips.
 */
package com.drarevio.analogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	/**
	 * A non-preview Manager; JUnit creates a new test instance per method, so each test starts
	 * fresh.
	 */
	Manager mManager= new Manager(new Transformation(), RuntimeEnvironment.getApplication().getResources(), false);

	@Test
	public void theSurfacePicksTheResolutionThatFitsTheClock() {
		mManager.setZoom(10);
		// Pairs of surface width and expected mScaleVersion at zoom 10: 179 gives 3, 180 gives 2,
		// 358 gives 1, 716 gives 0, each step at about twice the width.
		int[][] sizes= { { 179, 3 }, { 180, 2 }, { 357, 2 }, { 358, 1 }, { 715, 1 }, { 716, 0 } };
		for(int[] size : sizes) {
			mManager.onSurfaceChanged(size[0], 2000);
			assertEquals("surface " + size[0], size[1], mManager.mScaleVersion);
		}
		mManager.setZoom(5);
		// At the last width, 716, halving the zoom to 5 moves the version up by one, from 0 to 1.
		assertEquals(1, mManager.mScaleVersion);
	}

	@Test
	public void anImageThatFitsTheClockExactlyIsKeptForDrawing() {
		mManager.setClockFaceId(0);
		mManager.onSurfaceChanged(320, 480);
		// the clock is 128 px wide: the 128 px image is drawn unscaled
		mManager.setZoom(4);
		List<Image> images= ReflectionHelpers.getField(mManager.mTClockFace, "mImages");
		assertFalse(images.get(0).mBitmap.isRecycled());
	}

	@Test
	public void aZoomWhoseImagesDoNotFitFallsBackToTheSmallest() {
		Resources app= RuntimeEnvironment.getApplication().getResources();
		// little memory: only the reduced images (name_2, _4, _8) can be loaded
		Resources small= new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id, TypedValue value) {
				// Any resource whose entry name has no underscore fails as if memory ran out.
				if(getResourceEntryName(id).indexOf('_') < 0)
					throw new OutOfMemoryError();
				return super.openRawResource(id, value);
			}
		};
		Manager manager= new Manager(new Transformation(), small, false);
		manager.setClockFaceId(0);
		manager.onSurfaceChanged(1000, 2000);
		// setZoom answers false when the images for that zoom can't be loaded, and Manager falls
		// back to version 3.
		assertFalse(manager.setZoom(10));
		assertEquals(3, manager.mScaleVersion);
	}

	@Test
	public void theOffsetIsClippedToTheSurfaceOnlyWhenAsked() {
		mManager.onSurfaceChanged(400, 800);
		// Clipping keeps the offset within half the surface: 300 becomes 200 on a 400 px width,
		// -500 becomes -400 on an 800 px height.
		mManager.setOffset(300, -500, true);
		assertEquals(200f, mManager.getOffset()[0], 0f);
		assertEquals(-400f, mManager.getOffset()[1], 0f);
		mManager.setOffset(-300, 500, false);
		assertEquals(-300f, mManager.getOffset()[0], 0f);
		assertEquals(500f, mManager.getOffset()[1], 0f);
	}
}
