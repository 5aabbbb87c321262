// Stand-in for Firebase Analytics (not served here): keeps every logged event in memory, in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Event names with their parameters, as logged. */
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only records the event here; Firebase also uploads it.
     */
    public void logEvent(String name, Bundle bundle) {
        events.add(name);
        params.add(bundle);
    }
}
