/*
 * Tests ClockEngine through WallpaperHost: frames keep coming with the clock hidden for want of a
 * licence, the hands and date fields follow the time, missing settings take the defaults and later
 * changes reach the Manager, default and unopenable gallery backgrounds are handled, and dragging
 * in the preview moves and keeps the offset.
 */
package com.drarevio.analogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WpServiceTest {
	/**
	 * Colour the frame centre shows whenever the greenhouse background is uncovered.
	 */
	static final int GREENHOUSE= 0xFF2E7D32;

	@Test
	public void drawsTheClockOnTimeBehindTheLicence() throws Exception {
		WallpaperHost host= new WallpaperHost(false, 480, 800);
		host.run(3000);
		// Three seconds of idling on the main looper run the reposted drawFrame at least three
		// times.
		assertTrue(host.mFrames >= 3);
		// The centre shows the background because the unlicensed clock is hidden.
		assertEquals(GREENHOUSE, host.mFrame.getPixel(240, 400));
		Manager manager= host.manager();
		// unlicensed: the clock is hidden
		assertFalse(manager.mTClock.isEnabled());

		Calendar calendar= Calendar.getInstance();
		// mDayId counts from 0, so the 1st of a month gives 0.
		assertEquals(calendar.get(Calendar.DAY_OF_MONTH) - 1, manager.mDayId);
		// mWeekDayId counts from Monday: Calendar's MONDAY is 2 and (2+5)%7 = 0, while SUNDAY, 1,
		// gives 6.
		assertEquals((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7, manager.mWeekDayId);
		Date date= new Date(2026 - 1900, 11, 10, 10, 20, 30);
		manager.mHourHand.update(date, date.getTime());
		manager.mMinuteHand.update(date, date.getTime(), true);
		manager.mSecondHand.update(date, date.getTime(), true);
		// At 10:20:30 the hour hand stands at 10 × 30 + 20 × 0.5 = 310 degrees, the minute hand at
		// 20 × 6 = 120 and the second hand at 30 × 6 = 180.
		assertEquals(310f, manager.mHourHand.mTransformation.getRotation(), 0.001f);
		assertEquals(120f, manager.mMinuteHand.mTransformation.getRotation(), 0.001f);
		assertEquals(180f, manager.mSecondHand.mTransformation.getRotation(), 0.001f);
	}

	@Test
	public void missingSettingsTakeTheDefaultPresetAndChangesReachTheClock() throws Exception {
		WallpaperHost host= new WallpaperHost(false, 480, 800);
		Manager manager= host.manager();
		// Zoom 6 on a 480 px wide surface selects version 2.
		assertEquals(2, manager.mScaleVersion);
		assertEquals(0, manager.mClockFaceId);
		assertEquals(0, manager.mHourHandId);
		assertEquals(0, manager.mSecondHandId);
		assertEquals(0, manager.mScaleNumberId);
		// Each id is the default value's position in its list: Gradient, Rectangular Thin, Thin
		// and Typewriter are first, Flat is second.
		assertEquals(1, manager.mBorderId);

		SharedPreferences prefs= host.mService.getSharedPreferences("wallpapersettings", 0);
		prefs.edit().putString("zoom", "10").putString("clockface", "None").putString("hourminutehand", "Filigree")
			.putBoolean("dayofweek", false).putBoolean("shadow", false).putBoolean("transparency", true).commit();
		// The one commit reaches the listener once per changed key; zoom 10 now gives version 1.
		assertEquals(1, manager.mScaleVersion);
		// None is third in the clock face list and Filigree fourth in the hand list, and both
		// hands take it.
		assertEquals(2, manager.mClockFaceId);
		assertEquals(3, manager.mHourHandId);
		assertEquals(3, manager.mMinuteHandId);
		assertFalse(manager.mTWeekDay.isEnabled());
		assertFalse(manager.mTShadow.isEnabled());
		// transparency turns the engine's paint to alpha 128.
		assertEquals(128, ((Paint)ReflectionHelpers.getField(host.mEngine, "mPaint")).getAlpha());
	}

	@Test
	public void defaultBackgroundsAndAnImageThatCannotBeOpened() throws Exception {
		WallpaperHost host= new WallpaperHost(false, 480, 800);
		SharedPreferences prefs= host.mService.getSharedPreferences("wallpapersettings", 0);
		prefs.edit().putString("choosedefaultimage", "None").commit();
		host.run(1100);
		// With None the background is null, so the frame's black fill shows at the centre.
		assertEquals(0xFF000000, host.mFrame.getPixel(240, 400));
		prefs.edit().putString("choosedefaultimage", "Greenhouse").commit();
		prefs.edit().putString("choosegalleryimage", "file:///missing.png").commit();
		host.run(1100);
		// The file URI can't be opened, so the greenhouse chosen just before stays.
		assertEquals(GREENHOUSE, host.mFrame.getPixel(240, 400));
	}

	@Test
	public void draggingInThePreviewMovesTheClockAndKeepsTheOffset() throws Exception {
		WallpaperHost preview= new WallpaperHost(true, 400, 800);
		preview.mEngine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 100, 0));
		// (300,100) on 400x800 gives (300-200, 100-400) = (100,-300).
		assertEquals(100f, preview.manager().getOffset()[0], 0f);
		assertEquals(-300f, preview.manager().getOffset()[1], 0f);
		// Release at (1000,-500) gives (800,-900), clipped to (200,-400) and stored.
		preview.mEngine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, -500, 0));
		SharedPreferences prefs= preview.mService.getSharedPreferences("wallpapersettings", 0);
		assertEquals(200, prefs.getInt("offsetX", 0));
		assertEquals(-400, prefs.getInt("offsetY", 0));

		// A fresh non-preview engine reads the stored offset back while applying its settings.
		float[] offset= new WallpaperHost(false, 400, 800).manager().getOffset();
		assertEquals(200f, offset[0], 0f);
		assertEquals(-400f, offset[1], 0f);
	}
}
