/*
 * Tests DesktopActivity: creating it starts the system's live-wallpaper chooser with WpService
 * preselected and then finishes; when no activity handles that intent, the user gets the
 * choose_failed toast.
 */
package com.drarevio.analogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DesktopActivityTest {
	@Test
	public void opensTheChooserOnTheWallpaperAndFinishes() {
		DesktopActivity activity= Robolectric.buildActivity(DesktopActivity.class).create().get();
		// getNextStartedActivityForResult shows the chooser was started for a result.
		Intent intent= shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", intent.getAction());
		assertEquals(new ComponentName(activity, WpService.class),
			intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tellsTheUserWhenNoChooserExists() {
		Application app= RuntimeEnvironment.getApplication();
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent no
		// activity resolves, as on a device without a chooser.
		shadowOf(app).checkActivities(true);
		Robolectric.buildActivity(DesktopActivity.class).create();
		assertEquals(app.getString(R.string.choose_failed), ShadowToast.getTextOfLatestToast());
	}
}
