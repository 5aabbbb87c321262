/*
 * Runs splash screen work by kind. Kind 0 initializes AnalyticsCounters with the application
 * context. Any other value waits briefly for the activity's configReady flag and then moves on to
 * MainActivity. The wait calls Thread.sleep, so it blocks whichever thread runs the task for up to
 * 1.5 seconds.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.SplashActivity;
import logging.ErrorLogger;
import analytics.AnalyticsCounters;

// Splash screen tasks; kind selects which one runs.
public final class SplashTask implements Runnable{
    public final SplashActivity activity;
    /**
     * 0 runs initialization; every other value runs the wait and hand-off.
     */
    public final int           kind;

    public SplashTask(SplashActivity activity, int kind){
        this.activity = activity;
        this.kind = kind;
    }
    @Override
    public void run(){
        switch (kind){
            case 0: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                counters.initialize(applicationContext);
                return;
            }
            default: {
                SplashActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int i = 0;
                try {
                    // wait up to three times 500 ms for the config
                    while (i < 3 && !activity.configReady) {
                        Thread.sleep(500L);
                        i++;
                    }
                    if (!activity.configReady) {
                        // Still not ready after the third sleep: the miss is logged and the app
                        // continues anyway.
                        ErrorLogger.INSTANCE.log("!isAppConfigLoadedFromFirebase");
                    }
                    AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                    // splashCompleted is set just before MainActivity starts, and only on this
                    // normal path.
                    AnalyticsCounters.splashCompleted = true;
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } catch (Exception e) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
                return;
            }
        }
    }
}
