package egypt.trains;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings kept in the default SharedPreferences: changeFormat (24-hour times) and
 * notifications_new_message (departure reminders), both on by default.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
