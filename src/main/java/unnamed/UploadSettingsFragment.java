/*
 * Builds the upload settings screen in code: a title and two checkboxes, one for Wi-Fi only and
 * one for roaming uploads. Once the view exists, UploadSettingsLoader delivers the settings to
 * onSettingsLoaded, which checks the boxes. Each click writes both boxes' states back through
 * UploadPrefs.write.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** The upload settings screen: the active user's upload preferences, written back on each change. */
public class UploadSettingsFragment extends AppFragment implements UploadSettingsLoader.LoaderHost {

    public UploadSettings settings;
    public CheckBox wifiOnly;
    public CheckBox whileRoaming;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.account_settings_upload);
        root.addView(title);
        wifiOnly = new CheckBox(inflater.getContext());
        wifiOnly.setText(R.string.upload_settings_wifi_only);
        root.addView(wifiOnly);
        whileRoaming = new CheckBox(inflater.getContext());
        whileRoaming.setText(R.string.upload_settings_while_roaming);
        root.addView(whileRoaming);
        wifiOnly.setOnClickListener(this::onPrefClick);
        whileRoaming.setOnClickListener(this::onPrefClick);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here, after onCreateView, so onSettingsLoaded finds both checkboxes already
        // built.
        UploadSettingsLoader.initLoader(this);
    }

    @Override
    public void onSettingsLoaded(UploadSettings settings) {
        this.settings = settings;
        wifiOnly.setChecked(settings.prefs.wifiOnly);
        whileRoaming.setChecked(settings.prefs.whileRoaming);
    }

    /**
     * Builds fresh prefs from the two boxes rather than editing the loaded settings, so the stored
     * JSON holds exactly the shown states. The click listener runs after the box toggles, so
     * isChecked gives the new value.
     */
    private void onPrefClick(View view) {
        UploadPrefs prefs = new UploadPrefs();
        prefs.wifiOnly = wifiOnly.isChecked();
        prefs.whileRoaming = whileRoaming.isChecked();
        UploadPrefs.write(requireContext(), prefs);
    }
}
