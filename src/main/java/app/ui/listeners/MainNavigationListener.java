package app.ui.listeners;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OneSignal;

import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity;

/**
 * Holds the main activity for both the notification-open and bottom-navigation callbacks.
 */
public final class MainNavigationListener implements OneSignal.OSNotificationOpenedHandler, BottomNavigationView.OnNavigationItemSelectedListener{
    public final MainActivity activity;
    public MainNavigationListener(final MainActivity activity){
        super();
        this.activity = activity;
    }
}
