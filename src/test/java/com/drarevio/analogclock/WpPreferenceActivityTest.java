/*
 * Drives WpPreferenceActivity beside a running WallpaperHost engine and checks that the engine
 * reacts through the shared wallpapersettings file: a preset writes its values and the Manager
 * takes them, refreshing the licence shows a refusal and leaves the clock hidden, and a picked
 * gallery image becomes the turned background and survives a new engine.
 */
package com.drarevio.analogclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WpPreferenceActivityTest {
	@Test
	public void aPresetWritesItsValuesAndTheWallpaperFollows() throws Exception {
		WallpaperHost host= new WallpaperHost(false, 480, 800);
		WpPreferenceActivity activity= Robolectric.buildActivity(WpPreferenceActivity.class).create().get();
		SharedPreferences prefs= activity.getSharedPreferences("wallpapersettings", 0);
		// Committing the presets key is enough: the activity applies the preset's values and sets
		// presets back to None, as the next asserts show.
		prefs.edit().putString("presets", "Station Clock").commit();

		assertEquals("None", prefs.getString("presets", null));
		assertEquals("Bar", prefs.getString("scale", null));
		Manager manager= host.manager();
		// The engine got each written key through its listener; ids are positions in the resource
		// lists, so scale Bar gives 4.
		assertEquals(4, manager.mScaleId);
		assertEquals(6, manager.mScaleNumberId);
		assertEquals(1, manager.mHourHandId);
		assertEquals(1, manager.mSecondHandId);
		// The preset's offset of 130, 200 fits inside half the 480x800 surface, (240, 400), so
		// clipping leaves it as stored.
		assertEquals(130f, manager.getOffset()[0], 0f);
		assertEquals(200f, manager.getOffset()[1], 0f);
	}

	@Test
	public void refreshingTheLicenseIsRefusedAndTheClockStaysHidden() throws Exception {
		WallpaperHost host= new WallpaperHost(false, 480, 800);
		WpPreferenceActivity activity= Robolectric.buildActivity(WpPreferenceActivity.class).create().get();
		int toasts= ShadowToast.shownToastCount();
		// LicenseServer refuses every package, so the click adds exactly one toast, the licence
		// failure text.
		activity.onPreferenceClick(activity.findPreference("refreshlicense"));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.licensefailedinfo), ShadowToast.getTextOfLatestToast());
		host.run(2000);
		// Frames drawn in those two seconds find isLicensed false and keep the clock disabled.
		assertFalse(host.manager().mTClock.isEnabled());
	}

	@Test
	public void thePickedImageBecomesTheTurnedBackgroundAndIsKept() throws Exception {
		// left half red, right half blue; the gallery says it is turned by 90 degrees
		Bitmap picture= Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas= new Canvas(picture);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, 100, 100);
		canvas.drawColor(Color.RED);
		ByteArrayOutputStream png= new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri= Uri.parse("content://gallery/images/7");
		WallpaperHost host= new WallpaperHost(false, 100, 200);
		// Each open of the URI gets a fresh stream, which the engine needs since it decodes twice,
		// bounds first.
		shadowOf(host.mService.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		RoboCursor cursor= new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.ORIENTATION));
		// The MediaStore orientation query answers 90 degrees.
		cursor.setResults(new Object[][] { { 90 } });
		shadowOf(host.mService.getContentResolver()).setCursor(uri, cursor);

		WpPreferenceActivity activity= Robolectric.buildActivity(WpPreferenceActivity.class).create().get();
		activity.onPreferenceClick(activity.findPreference("choosegalleryimage"));
		// the picker offers the user's photos
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
		// RESULT_OK with the URI as data, as the picker would answer.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
		host.run(1100);
		// Turned 90 degrees clockwise, the red left half ends on top and the blue right half at
		// the bottom of the 100x200 surface: (90,20) is red, (10,180) is blue.
		assertEquals(Color.RED, host.mFrame.getPixel(90, 20));
		assertEquals(Color.BLUE, host.mFrame.getPixel(10, 180));

		// A new engine opens nothing: restoreBackground finds the kept URI is not a default name
		// and reads the saved PNG with its kept 90 degrees.
		WallpaperHost restarted= new WallpaperHost(false, 100, 200);
		restarted.run(1100);
		assertEquals(Color.RED, restarted.mFrame.getPixel(90, 20));
		assertEquals(Color.BLUE, restarted.mFrame.getPixel(10, 180));
	}
}
