/*
 * Opens the wallpaper chooser for this app's WpService live wallpaper and then closes itself. If
 * no activity can handle the chooser, it shows a long toast and stays open.
 */
package com.drarevio.analogclock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.drarevio.wallpaperchooser.WallpaperChooser;

public class DesktopActivity extends Activity {
	
	/**
	 * Tags the chooser request so onActivityResult can recognise its result.
	 */
	private final int REQUEST_CODE=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			WallpaperChooser.run(this,REQUEST_CODE,getResources().getString(R.string.clickwallpaper),getPackageName(),WpService.class.getCanonicalName());
			// Finishing right after a successful launch means this activity is not left on the
			// back stack.
			finish();
		} catch (ActivityNotFoundException anfe) {
			Toast toast=Toast.makeText(getBaseContext(),R.string.desktopStartFailed,Toast.LENGTH_LONG);
			toast.show();			
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Other request codes are ignored and leave the activity open.
	    switch (requestCode) {
	        case REQUEST_CODE:
	    		finish();
	        	break;
	    }
    }
}
