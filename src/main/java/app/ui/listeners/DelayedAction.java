/*
 * Runs one of five main-activity tasks chosen by kind. Kind 0 pushes the DownloadQueue's active
 * count into the activity, 1 shows an interstitial through the shared AdLoader, and 2 replaces the
 * main activity with InstallNewAppActivity. Kind 3 hands a shared link to the extraction code over
 * EventBus, and any other value announces earned full-speed opportunities. Each case reads the
 * activity and static state when it runs, not when it is built, so the values used are the ones
 * current at execution time.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;

import ads.AdLoader;
import kotlin.jvm.internal.Intrinsics;
import app.download.queue.DownloadQueue;
import download.insta.videos.igdownloader.igstories.repost.R;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.InstallNewAppActivity;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity;
import app.download.EventSetUrlAndExtract;
import analytics.AnalyticsCounters;
import app.support.FirebaseAnalyticsWrapper;
import app.support.FirebaseAnalyticsWrapperKt;

// Tasks posted by the main activity; kind selects which one runs.
public final class DelayedAction implements Runnable{
    public final MainActivity activity;
    /**
     * Selects the task; values above 3 and negative values all fall to the default case.
     */
    public final int kind;

    public DelayedAction(MainActivity activity,int kind){
        this.activity=activity;
        this.kind = kind;
    }
    @Override
    public void run(){
        switch (kind){
            case 0: {
                MainActivity activity = this.activity;
                int state = MainActivity.STATE;
                Intrinsics.checkNotNullParameter(activity,"this$0");
                DownloadQueue queue = DownloadQueue.INSTANCE;
                // The count is taken at run time, so posting this task again later refreshes the
                // shown number; for example, two active downloads give updateActiveDownloads(2).
                int i = queue.countActive();
                activity.updateActiveDownloads(i);
                return;
            }
            case 1:{
                MainActivity activity = this.activity;
                int state = MainActivity.STATE;
                Intrinsics.checkNotNullParameter(activity,"this$0");
                AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                AdLoader adLoader = AnalyticsCounters.adLoader;
                // With no loader yet the task does nothing, and no retry is scheduled here.
                if(adLoader != null) {
                    adLoader.showInterstitial(activity,new InterstitialStartAdListener());
                }
                return;
            }
            case 2:{
                Activity activity = this.activity;
                int state = MainActivity.STATE;
                Intrinsics.checkNotNullParameter(activity,"this$0");
                // The new activity is started before finish(), so the main activity closes only
                // after the replacement is launched.
                activity.startActivity(new Intent(activity, InstallNewAppActivity.class));
                activity.finish();
                return;
            }
            case 3:{

                MainActivity activity = this.activity;
                int state = MainActivity.STATE;
                Intrinsics.checkNotNullParameter(activity,"this$0");

                String link = activity.sharedUrl;
                // Only a non-null shared URL is posted and logged; the event reaches whatever
                // EventSetUrlAndExtract subscribers EventBus has registered at that moment.
                if(link != null){
                    EventBus.getDefault().post(new EventSetUrlAndExtract(link));
                    FirebaseAnalyticsWrapper wrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                    if (wrapper == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalyticWrapper");
                        throw null;
                    }
                    FirebaseAnalytics analytics = wrapper.firebaseAnalytics;
                    if (analytics == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    }
                    analytics.logEvent("openFromShareIntent", null);
                }
                return;
            }
            default: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity,"this$0");
                // The count from AnalyticsCounters is passed as the resource's single format
                // argument, so a count of 3 fills its placeholder with 3; the toast then uses
                // duration 1, Toast.LENGTH_LONG.
                String message2 = activity.getApplicationContext().getString(R.string.you_earn_full_speed_opportunities,new Object[]{AnalyticsCounters.fullSpeedOpportunities});
                Toast.makeText(activity,message2,1).show();
                FirebaseAnalyticsWrapper wrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                if (wrapper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalyticWrapper");
                    throw null;
                }
                FirebaseAnalytics analytics = wrapper.firebaseAnalytics;
                if (analytics == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
                analytics.logEvent("rewardedWatchAdFromNavigation", null);
                return;
            }
        }
    }
}
