/*
 * Runs an analog clock as a live wallpaper, checking the licence once when the service starts and
 * giving each surface a ClockEngine. The engine builds a Manager over its scene, replays the
 * settings in KEYS through its preference listener, restores the kept background and then listens
 * for changes. drawFrame updates the Manager, paints the scene over black and, while visible,
 * reposts itself after the delay Manager returns. A chosen default image or gallery picture is
 * recorded with DeSerializer so the next engine can restore it.
 */
package com.drarevio.analogclock;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.drarevio.licensing.Checker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class WpService extends WallpaperService {
	static final String SETTINGS= "wallpapersettings";
	// the kept background: the choice (gallery URI or default image, orientation) and a copy of a gallery image
	static final String BACKGROUND= "background";
	static final String BACKGROUND_BITMAP= "background.png";
	// the settings applied when an engine starts, zoom first so that every image is loaded once
	static final String[] KEYS= { "zoom", "clockface", "hourminutehand", "secondhand", "scale", "scalenumber", "watchcase",
		"clockfacecolor", "hourminutehandcolor", "secondhandcolor", "scalecolor", "scalenumbercolor",
		"shadow", "gloss", "dayofweek", "dayofmonth", "transparency", "offsetX" };

	@Override
	public void onCreate() {
		super.onCreate();
		// The context must be set before check, which reads the package name from it.
		Checker.getInstance().setContext(this);
		// Checked once per service; each drawFrame only reads the stored answer.
		Checker.getInstance().check();
	}

	@Override
	public Engine onCreateEngine() {
		return new ClockEngine();
	}

	class ClockEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private final Handler mHandler= new Handler();
		private final Runnable mDrawFrame= new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private final Transformation mScene= new Transformation();
		private final Matrix mIdentity= new Matrix();
		private final Paint mPaint= new Paint(Paint.FILTER_BITMAP_FLAG);
		Manager mManager= null;
		private SharedPreferences mPrefs= null;
		private SurfaceHolder mHolder= null;
		private boolean mVisible= false;
		/**
		 * Starts true, so an unlicensed first frame sees a change and raises mHide once.
		 */
		private boolean mClockShown= true;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mHolder= surfaceHolder;
			setTouchEventsEnabled(isPreview());
			mManager= new Manager(mScene, getResources(), isPreview());
			mPrefs= getSharedPreferences(SETTINGS, MODE_PRIVATE);
			// Replays each key as though it had changed; keys never stored fall to the defaults in
			// the listener.
			for(String key : KEYS)
				onSharedPreferenceChanged(mPrefs, key);
			restoreBackground();
			mPrefs.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onDestroy() {
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDrawFrame);
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible= visible;
			// Drawing at once also restarts the chain of posted frames; hiding cancels it.
			if(visible)
				drawFrame();
			else
				mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHolder= holder;
			mScene.setTranslation(width/2f, height/2f);
			// Manager must know the new size before the offset is reapplied, since clipping uses
			// it: a stored 300 on a 400 px wide surface becomes 200.
			mManager.onSurfaceChanged(width, height);
			// the offset is clipped to the surface
			onSharedPreferenceChanged(mPrefs, "offsetX");
			if(mVisible)
				drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible= false;
			mHandler.removeCallbacks(mDrawFrame);
		}

		// only the preview gets touch events: the clock follows the finger, the offset is kept on release
		@Override
		public void onTouchEvent(MotionEvent event) {
			// Touch points are made relative to the centre: (300,100) on a 400x800 surface gives
			// (100,-300), clipped to half the surface.
			mManager.setOffset(event.getX() - mManager.getSurfaceWidth()/2f, event.getY() - mManager.getSurfaceHeight()/2f, true);
			if(event.getAction() == MotionEvent.ACTION_UP) {
				float[] offset= mManager.getOffset();
				// The clipped offset is truncated to ints; the commit triggers the listener, which
				// sets the same offset again.
				mPrefs.edit().putInt("offsetX", (int)offset[0]).putInt("offsetY", (int)offset[1]).commit();
			}
			drawFrame();
		}

		void drawFrame() {
			// Frames also come from visibility, touch and surface changes; removing the pending
			// one keeps only one queued.
			mHandler.removeCallbacks(mDrawFrame);
			boolean licensed= Checker.getInstance().isLicensed();
			// Manager is told only when the licence answer flips, not on every frame.
			if(licensed != mClockShown) {
				mClockShown= licensed;
				if(licensed)
					mManager.mUnhide= true;
				else
					mManager.mHide= true;
			}
			long delay= mManager.update(true);
			Canvas canvas= mHolder.lockCanvas();
			// lockCanvas may give null when the surface isn't ready; the frame is then skipped but
			// still reposted.
			if(canvas != null) {
				// Black shows where no background covers, as with None, and under a scene drawn at
				// alpha 128.
				canvas.drawColor(Color.BLACK);
				mScene.draw(canvas, mPaint, mIdentity, false);
				mHolder.unlockCanvasAndPost(canvas);
			}
			if(mVisible)
				mHandler.postDelayed(mDrawFrame, delay);
		}

		// a missing key takes the value of the Default preset
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Only the key that changed is handled; list values become ids through index, which
			// gives -1 for a value not in its list, and zoom is stored as text, so a non-number
			// makes parseInt throw NumberFormatException.
			if(key.equals("zoom"))
				mManager.setZoom(Integer.parseInt(prefs.getString(key, "6")));
			else if(key.equals("clockface"))
				mManager.setClockFaceId(index(R.array.clockfaceseng, prefs.getString(key, "Gradient")));
			else if(key.equals("hourminutehand")) {
				int id= index(R.array.hourminutehandseng, prefs.getString(key, "Rectangular Thin"));
				mManager.setHourHandId(id);
				mManager.setMinuteHandId(id);
			}
			else if(key.equals("secondhand"))
				mManager.setSecondHandId(index(R.array.secondhandseng, prefs.getString(key, "Thin")));
			else if(key.equals("scale"))
				mManager.setScaleId(index(R.array.scaleseng, prefs.getString(key, "Ring")));
			else if(key.equals("scalenumber"))
				mManager.setScaleNumberId(index(R.array.scalenumberseng, prefs.getString(key, "Typewriter")));
			else if(key.equals("watchcase"))
				mManager.setBorderId(index(R.array.watchcaseseng, prefs.getString(key, "Flat")));
			else if(key.equals("clockfacecolor"))
				mManager.setClockFaceColor(prefs.getInt(key, 0xFF222222));
			else if(key.equals("hourminutehandcolor")) {
				mManager.setHourHandColor(prefs.getInt(key, 0xFF000000));
				mManager.setMinuteHandColor(prefs.getInt(key, 0xFF000000));
			}
			else if(key.equals("secondhandcolor"))
				mManager.setSecondHandColor(prefs.getInt(key, 0xFFAA0000));
			else if(key.equals("scalecolor"))
				mManager.setScaleColor(prefs.getInt(key, 0xFF000000));
			else if(key.equals("scalenumbercolor"))
				mManager.setScaleNumberColor(prefs.getInt(key, 0xFF000000));
			else if(key.equals("shadow"))
				mManager.enableShadow(prefs.getBoolean(key, true));
			else if(key.equals("gloss"))
				mManager.enableReflection(prefs.getBoolean(key, true));
			else if(key.equals("dayofweek"))
				mManager.enableDayOfWeek(prefs.getBoolean(key, true));
			else if(key.equals("dayofmonth"))
				mManager.enableDayOfMonth(prefs.getBoolean(key, true));
			else if(key.equals("transparency"))
				mPaint.setAlpha(prefs.getBoolean(key, false) ? 128 : 255);
			else if(key.equals("offsetX") || key.equals("offsetY"))
				mManager.setOffset(prefs.getInt("offsetX", 0), prefs.getInt("offsetY", 0), true);
			else if(key.equals("choosegalleryimage"))
				loadGalleryImage(prefs.getString(key, ""));
			else if(key.equals("choosedefaultimage"))
				loadDefaultImage(prefs.getString(key, ""));
		}

		// the id that Manager takes is the index of the stored value in its list
		private int index(int arrayId, String value) {
			return Arrays.asList(getResources().getStringArray(arrayId)).indexOf(value);
		}

		private void setBackground(Bitmap bmp, int orientation) {
			// Hands Manager the bitmap, null for None, and its rotation in degrees, and raises
			// mResetBackground.
			mManager.mNewBmpBackground= bmp;
			mManager.mBackgroundOrientation= orientation;
			mManager.mResetBackground= true;
		}

		// Greenhouse or None; other values only force a change of the setting
		private boolean loadDefaultImage(String name) {
			int id= index(R.array.defaultimageseng, name);
			// A name not in the list, such as a gallery URI read back by restoreBackground,
			// returns false so the caller handles it otherwise.
			if(id < 0)
				return false;
			// Only index 0 loads an image; any other listed name passes null.
			setBackground(id == 0 ? mManager.loadEBitmap(getResources(), R.raw.greenhouse) : null, 0);
			// Keeping the name replaces a kept gallery choice, so a restart loads the default
			// again.
			DeSerializer.write(WpService.this, BACKGROUND, new String[] { name }, 1, new int[] { 0 }, 1);
			return true;
		}

		private void loadGalleryImage(String uriString) {
			if(uriString.length() == 0)
				return;
			Uri uri= Uri.parse(uriString);
			Bitmap bmp= null;
			BitmapFactory.Options opts= new BitmapFactory.Options();
			try {
				// no larger than needed to cover the surface in any orientation
				opts.inJustDecodeBounds= true;
				decode(uri, opts);
				int size= Math.max(mManager.getSurfaceWidth(), mManager.getSurfaceHeight());
				opts.inSampleSize= 1;
				// Doubles the sample size while the halved shorter side still reaches the larger
				// surface side: a 4000x3000 image on 480x800 stops at 2, since 3000/4 = 750 < 800,
				// and decodes to 2000x1500.
				while(Math.min(opts.outWidth, opts.outHeight)/(opts.inSampleSize*2) >= size)
					opts.inSampleSize*= 2;
				opts.inJustDecodeBounds= false;
				bmp= decode(uri, opts);
			}
			catch(IOException e) {
			}
			// bmp stays null when the URI can't be opened or decoded; the background and kept
			// choice then stay as they were.
			if(bmp == null)
				return;

			int orientation= 0;
			// The orientation column comes from MediaStore; a null cursor or no row leaves 0.
			Cursor cursor= getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if(cursor != null) {
				if(cursor.moveToFirst())
					orientation= cursor.getInt(0);
				cursor.close();
			}
			setBackground(bmp, orientation);
			if(!DeSerializer.writeBitmap(WpService.this, bmp, BACKGROUND_BITMAP))
				Toast.makeText(WpService.this, R.string.writeBitmapFailed, Toast.LENGTH_LONG).show();
			// restoreBackground will find this URI not in the default list and read the PNG with
			// this orientation.
			DeSerializer.write(WpService.this, BACKGROUND, new String[] { uriString }, 1, new int[] { orientation }, 1);
		}

		private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
			InputStream in= getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			}
			finally {
				in.close();
			}
		}

		// the background kept by an earlier engine; with none kept Manager's greenhouse stays
		private void restoreBackground() {
			String[] choice= new String[1];
			int[] orientation= new int[1];
			if(DeSerializer.fileExists(WpService.this, BACKGROUND) && DeSerializer.read(WpService.this, BACKGROUND, choice, 1, orientation, 1)) {
				// A default name is loaded afresh; anything else is taken as a gallery choice and
				// the kept PNG is used.
				if(!loadDefaultImage(choice[0]))
					setBackground(DeSerializer.readBitmap(WpService.this, BACKGROUND_BITMAP), orientation[0]);
			}
		}
	}
}
