package com.drarevio.analogclock;

import android.graphics.Bitmap;

/**
 * Holds an optional bitmap. mEnabled is set only when a non-null bitmap is given.
 */
public class Image {
		
	public Bitmap mBitmap=null;
	public boolean mEnabled=false;
	public Image() {
	}
	public Image(Bitmap bitmap) {
		mBitmap=bitmap;
		if (mBitmap!=null)
			mEnabled=true;
	}
}
