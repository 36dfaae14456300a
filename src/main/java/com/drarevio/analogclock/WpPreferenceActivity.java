/*
 * Shows the wallpaper settings screen and writes its choices into the "wallpapersettings"
 * preference file. Choosing a preset makes onSharedPreferenceChanged overwrite a fixed group of
 * style, colour, toggle and offset keys, then set "presets" back to "None" so the same preset can
 * be chosen again. Clicking an image entry clears its stored value, and the gallery entry also
 * opens an image picker whose result onActivityResult stores. The license entry asks the licensing
 * Checker to check again. The change listener is registered in onCreate and removed in onDestroy.
 */
package com.drarevio.analogclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.widget.Toast;

import com.drarevio.licensing.Checker;

public class WpPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // this named file, not the default one.
        getPreferenceManager().setSharedPreferencesName("wallpapersettings");
        addPreferencesFromResource(R.xml.preference_screen);
        // The activity also hears its own writes, including those made inside
        // onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // findPreference returns null for a key missing from the XML, which would fail here, so
        // these three keys must stay in preference_screen.
        getPreferenceManager().findPreference("choosegalleryimage").setOnPreferenceClickListener(this);
        getPreferenceManager().findPreference("choosedefaultimage").setOnPreferenceClickListener(this);
        getPreferenceManager().findPreference("refreshlicense").setOnPreferenceClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so a destroyed activity gets no more change
        // callbacks.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only "presets" is acted on; the many keys written below also fire this callback but
        // match nothing.
        if (key.equals("presets")) {
            SharedPreferences customSharedPreference = getPreferenceManager().getSharedPreferences();
            SharedPreferences.Editor editor = customSharedPreference.edit();


            // Any value other than the four names below, including "None", falls through every
            // branch and changes nothing.
            String preset = sharedPreferences.getString("presets", "Default");

            if (preset.equals("Default")) {
                editor.putString("zoom", "6");

                editor.putString("clockface", "Gradient");
                // Colours are packed ARGB ints with full alpha, while zoom is stored as a string.
                // Each key must be read back with the getter of its stored type, or getString and
                // getInt throw ClassCastException.
                editor.putInt("clockfacecolor", 0xFF222222);

                editor.putString("hourminutehand", "Rectangular Thin");
                editor.putInt("hourminutehandcolor", 0xFF000000);

                editor.putString("secondhand", "Thin");
                editor.putInt("secondhandcolor", 0xFFAA0000);

                editor.putString("scale", "Ring");
                editor.putInt("scalecolor", 0xFF000000);

                editor.putString("scalenumber", "Typewriter");
                editor.putInt("scalenumbercolor", 0xFF000000);

                editor.putString("watchcase", "Flat");

                editor.putBoolean("shadow", true);
                editor.putBoolean("dayofweek", true);
                editor.putBoolean("dayofmonth", true);
                editor.putBoolean("gloss", true);
                editor.putBoolean("transparency", false);

                editor.putInt("offsetX", 0);
                editor.putInt("offsetY", 0);

                // The preset values are committed first and "presets" is reset in a second commit.
                // The reset fires this callback again with "None", which matches no branch, so the
                // chain ends there.
                editor.commit();

                editor.putString("presets", "None");
                editor.commit();
            } else if (preset.equals("Station Clock")) {
                editor.putString("zoom", "4");

                editor.putString("clockface", "Gradient");
                editor.putInt("clockfacecolor", 0xFF222222);

                editor.putString("hourminutehand", "Rectangular Thick");
                editor.putInt("hourminutehandcolor", 0xFF000000);

                editor.putString("secondhand", "Round");
                editor.putInt("secondhandcolor", 0xFFAA0000);

                editor.putString("scale", "Bar");
                editor.putInt("scalecolor", 0xFF000000);

                editor.putString("scalenumber", "None");
                editor.putInt("scalenumbercolor", 0xFF000000);

                editor.putString("watchcase", "None");

                editor.putBoolean("shadow", true);
                editor.putBoolean("dayofweek", true);
                editor.putBoolean("dayofmonth", true);
                editor.putBoolean("gloss", true);
                editor.putBoolean("transparency", false);

                editor.putInt("offsetX", 130);
                editor.putInt("offsetY", 200);

                editor.commit();

                editor.putString("presets", "None");
                editor.commit();
            } else if (preset.equals("Night")) {

                // Committing "Dummy" before the batch sets "None" makes sure the key really
                // changes. SharedPreferences notifies listeners only of values that differ, so a
                // stored "None" would otherwise go unreported.
                editor.putString("choosedefaultimage", "Dummy");
                editor.commit();

                editor.putString("choosedefaultimage", "None");

                editor.putString("zoom", "8");

                editor.putString("clockface", "None");
                editor.putInt("clockfacecolor", 0xFF222222);

                editor.putString("hourminutehand", "Rectangular Thin");
                editor.putInt("hourminutehandcolor", 0xFFffffff);

                editor.putString("secondhand", "Thin");
                editor.putInt("secondhandcolor", 0xFF0000AA);

                editor.putString("scale", "Dot Hour");
                editor.putInt("scalecolor", 0xFFffffff);

                editor.putString("scalenumber", "None");
                editor.putInt("scalenumbercolor", 0xFF000000);

                editor.putString("watchcase", "None");

                editor.putBoolean("shadow", false);
                editor.putBoolean("dayofweek", false);
                editor.putBoolean("dayofmonth", false);
                editor.putBoolean("gloss", false);
                editor.putBoolean("transparency", false);

                editor.putInt("offsetX", 0);
                editor.putInt("offsetY", -50);

                editor.commit();

                editor.putString("presets", "None");
                editor.commit();
            } else if (preset.equals("Colorful")) {

                // Unlike the other presets, this one sets no toggles off other than the day
                // displays and transparency, and its colours differ for each element.
                editor.putString("zoom", "7");

                editor.putString("clockface", "Gradient");
                editor.putInt("clockfacecolor", 0xFFC14502);

                editor.putString("hourminutehand", "Triangular");
                editor.putInt("hourminutehandcolor", 0xFFC4640D);

                editor.putString("secondhand", "Triangular");
                editor.putInt("secondhandcolor", 0xFF0009BD);

                editor.putString("scale", "Dot");
                editor.putInt("scalecolor", 0xFF1C6700);

                editor.putString("scalenumber", "Alternative");
                editor.putInt("scalenumbercolor", 0xFF890095);

                editor.putString("watchcase", "3D");

                editor.putBoolean("shadow", true);
                editor.putBoolean("dayofweek", false);
                editor.putBoolean("dayofmonth", false);
                editor.putBoolean("gloss", true);
                editor.putBoolean("transparency", false);

                editor.putInt("offsetX", 0);
                editor.putInt("offsetY", -50);

                editor.commit();

                editor.putString("presets", "None");
                editor.commit();
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Request code 1 here is the one onActivityResult matches to store the picked image.
        if (preference.getKey().equals("choosegalleryimage")) {
            SharedPreferences customSharedPreference = getPreferenceManager().getSharedPreferences();
            SharedPreferences.Editor editor = customSharedPreference.edit();
            // Cleared before launching the picker, so a cancelled pick leaves the key empty, not
            // pointing at the previous image.
            editor.putString("choosegalleryimage", "");
            editor.commit();
            Toast.makeText(getBaseContext(), "Select Image ", Toast.LENGTH_LONG).show();
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Asks the picker to offer only images already stored on the device.
            photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(photoPickerIntent, 1);
        } else if (preference.getKey().equals("choosedefaultimage")) {
            SharedPreferences customSharedPreference = getPreferenceManager().getSharedPreferences();
            SharedPreferences.Editor editor = customSharedPreference.edit();
            // Writing "" notifies listeners of this key only when it was not already empty.
            editor.putString("choosedefaultimage", "");
            editor.commit();
        } else if (preference.getKey().equals("refreshlicense")) {
            // Runs on each click; the preference itself stores nothing.
            Checker.getInstance().check();
        }
        // Returning true marks the click as handled for every key, including ones matched by no
        // branch.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                // A cancelled or failed pick writes nothing and leaves the "" set before launch.
                if (resultCode == RESULT_OK) {

                    Uri selectedImage = data.getData();
                    SharedPreferences customSharedPreference = getPreferenceManager().getSharedPreferences();
                    SharedPreferences.Editor editor = customSharedPreference.edit();
                    // Only the content URI string is stored, not the image data, so the image is
                    // read again from that URI whenever it is needed.
                    editor.putString("choosegalleryimage", selectedImage.toString());
                    editor.commit();
                }
            }
        }
    }
}
