package com.drarevio.licensing;

import android.content.Context;
import android.widget.Toast;

import com.drarevio.analogclock.R;

// asks the licence server whether this package is licensed and tells the user when it is not
public class Checker {
	private static Checker sInstance= null;
	private Context mContext= null;
	private boolean mLicensed= false;

	public static synchronized Checker getInstance() {
		if(sInstance == null)
			sInstance= new Checker();
		return sInstance;
	}

	public void setContext(Context context) {
		mContext= context.getApplicationContext();
	}

	public boolean isLicensed() {
		return mLicensed;
	}

	public void check() {
		mLicensed= LicenseServer.isLicensed(mContext.getPackageName());
		if(!mLicensed)
			Toast.makeText(mContext, R.string.licensefailedinfo, Toast.LENGTH_LONG).show();
	}
}
