/*
 * Serves as both the OneSignal notification-open handler and the bottom navigation listener for
 * one MainActivity. Notification taps relaunch the main activity. Tab taps either open the private
 * folder login or move the activity's navigator to the tab whose position in TAB_IDS matches the
 * item id.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OneSignal;

import download.insta.videos.igdownloader.igstories.repost.R;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PrivateFolderLoginActivity;

public final class MainNavigationListener implements OneSignal.OSNotificationOpenedHandler, BottomNavigationView.OnNavigationItemSelectedListener{
    public final MainActivity activity;
    public MainNavigationListener(final MainActivity activity){
        super();
        this.activity = activity;
    }

    // A tapped notification brings the app's main screen to the front.
    @Override
    public void notificationOpened(OneSignal.OSNotificationOpenedResult result) {
        // NEW_TASK allows starting from outside an activity task, and SINGLE_TOP reuses a main
        // activity already on top instead of stacking a second one.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    // A bottom tab switches to the navigator's tab of its id; the private folder opens behind its PIN.
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navigation_private) {
            activity.startActivity(new Intent(activity, PrivateFolderLoginActivity.class));
            // Returning false keeps the private item from being shown as selected, so the previous
            // tab stays highlighted.
            return false;
        }
        // The tab index is the item id's position in TAB_IDS; an id not in the list gives -1,
        // which is passed to switchTab as is.
        activity.navigator.switchTab(MainActivity.TAB_IDS.indexOf(item.getItemId()));
        return true;
    }
}
