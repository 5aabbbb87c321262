// Stand-in for OneSignal 4.x (not served here): there is no push server; a test or a run hands a
// notification to notificationOpened(), which calls the app's open handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public final class OneSignal {
    public static String appId;
    public static Context context;
    public static boolean unsubscribeWhenDisabled;
    private static OSNotificationOpenedHandler openedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    /** What an opened notification carries: its title, body and extra data. */
    public static final class OSNotificationOpenedResult {
        public final String title;
        public final String body;
        public final JSONObject additionalData;

        public OSNotificationOpenedResult(String title, String body, JSONObject additionalData) {
            this.title = title;
            this.body = body;
            this.additionalData = additionalData;
        }
    }

    public static void setAppId(String id) {
        appId = id;
    }

    /**
     * Only stores the context here; OneSignal starts its SDK with it.
     */
    public static void initWithContext(Context ctx) {
        context = ctx;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean value) {
        unsubscribeWhenDisabled = value;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** The user opened a notification: the registered handler gets it. */
    public static void notificationOpened(OSNotificationOpenedResult result) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }
}
