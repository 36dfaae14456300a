package com.drarevio.analogclock;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

// The system's part for the wallpaper, which Robolectric can't attach itself:
// it starts WpService, creates an engine (preview or not) and shows it a surface over a bitmap.
class WallpaperHost {
	final WpService mService;
	final WpService.ClockEngine mEngine;
	final Bitmap mFrame;
	int mFrames= 0;

	WallpaperHost(boolean preview, int width, int height) throws Exception {
		mService= Robolectric.setupService(WpService.class);
		mEngine= (WpService.ClockEngine)mService.onCreateEngine();
		// allocateInstance makes the wrapper without running any constructor.
		Field field= sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		Object wrapper= ((sun.misc.Unsafe)field.get(null)).allocateInstance(Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		// Engine.isPreview() reads mIsPreview from this field, so it must be set before onCreate.
		ReflectionHelpers.setField(mEngine, "mIWallpaperEngine", wrapper);
		mFrame= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Each frame draws into mFrame, and mFrames counts them.
		SurfaceHolder holder= new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				mFrames++;
				return new Canvas(mFrame);
			}
		};
		// The same order as the system: create, size, then visible, which draws the first frame
		// and starts the schedule.
		mEngine.onCreate(holder);
		mEngine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		mEngine.onVisibilityChanged(true);
	}

	Manager manager() {
		return mEngine.mManager;
	}

	// lets the engine draw its frames for that long
	void run(long ms) {
		// Advances the paused main looper's clock and runs the drawFrame posts that fall due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
