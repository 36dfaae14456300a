package com.drarevio.analogclock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	Manager mManager= new Manager(new Transformation(), RuntimeEnvironment.getApplication().getResources(), false);

	@Test
	public void theSurfacePicksTheResolutionThatFitsTheClock() {
		mManager.setZoom(10);
		int[][] sizes= { { 179, 3 }, { 180, 2 }, { 357, 2 }, { 358, 1 }, { 715, 1 }, { 716, 0 } };
		for(int[] size : sizes) {
			mManager.onSurfaceChanged(size[0], 2000);
			assertEquals("surface " + size[0], size[1], mManager.mScaleVersion);
		}
		mManager.setZoom(5);
		assertEquals(1, mManager.mScaleVersion);
	}

	@Test
	public void theOffsetIsClippedToTheSurfaceOnlyWhenAsked() {
		mManager.onSurfaceChanged(400, 800);
		mManager.setOffset(300, -500, true);
		assertEquals(200f, mManager.getOffset()[0], 0f);
		assertEquals(-400f, mManager.getOffset()[1], 0f);
		mManager.setOffset(-300, 500, false);
		assertEquals(-300f, mManager.getOffset()[0], 0f);
		assertEquals(500f, mManager.getOffset()[1], 0f);
	}
}
