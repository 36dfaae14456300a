package com.drarevio.analogclock;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

// Starts the wallpaper on a 720x1280 surface, lets the clock run three seconds and saves what it shows
// to target/wallpaper.png: mvn -q test -Dtest=RunWallpaper
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {
	@Test
	public void run() throws Exception {
		WallpaperHost host= new WallpaperHost(false, 720, 1280);
		host.run(3000);
		// FileOutputStream needs the target folder to exist; Maven creates it.
		try(FileOutputStream out= new FileOutputStream("target/wallpaper.png")) {
			// The quality argument is ignored for lossless PNG.
			host.mFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
