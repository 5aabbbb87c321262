/*
 * Holds one project's data-collection switch, read once at construction. The value comes first
 * from a private preferences file named after the project number, then from the app's manifest
 * meta-data, and otherwise defaults to true.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import d0.a_2;
import u6.AppConfig;

public class DataCollectionPrefs {
    public final Context context;
    public boolean dataCollectionEnabled;
    public final AppConfig config;
    public final SharedPreferences preferences;

    public DataCollectionPrefs(Context context, String projectNumber, AppConfig config) {
        final Context applicationContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            applicationContext = a_2.e_2.a(context);
        } else {
            applicationContext = context;
        }

        this.context = applicationContext;
        preferences = applicationContext.getSharedPreferences(
                "com.google.firebase.common.prefs:" + projectNumber, Context.MODE_PRIVATE);
        this.config = config;
        // This must run after context and preferences are set, since the reader uses both. Later
        // changes to the stored key do not update this field.
        this.dataCollectionEnabled = readAutoDataCollectionEnabled();
    }

    /**
     * A stored preference wins even when it is false, and the manifest is read only when the key
     * is absent. If the package lookup fails or neither source has the key, the result is true.
     */
    private boolean readAutoDataCollectionEnabled() {
        if (preferences.contains("firebase_data_collection_default_enabled")) {
            return preferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo ai =
                            pm.getApplicationInfo(
                                    context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null) {
                        Bundle metaData = ai.metaData;
                        if (metaData != null
                                && metaData.containsKey("firebase_data_collection_default_enabled")) {
                            return ai.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) { /* Do nothing */ }
            return true;
        }
    }
}
