/*
 * Asks the system to preview and set one named live wallpaper service, delivering the outcome to
 * the calling activity under requestCode, and shows a long toast with a stored failure message
 * when no installed app handles the request.
 */
package com.drarevio.wallpaperchooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.drarevio.wallpaperchooser16.R;

public class WallpaperChooser {
	public static void run(Activity activity, int requestCode, String toastText,
			String packageName, String canonicalName) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
			// The component extra makes the picker open straight on this one service rather than
			// the full wallpaper list.
			intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
					new ComponentName(packageName, canonicalName));
			activity.startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException e) {
			// Reached when startActivityForResult finds no activity for the action.
			Toast toast=Toast.makeText(activity,
					activity.getResources().getString(R.string.choose_failed),
					Toast.LENGTH_LONG);
			
			toast.show();
		}
	}
}
