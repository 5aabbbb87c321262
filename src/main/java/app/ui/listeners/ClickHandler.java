/*
 * Routes a view click to one of three actions by kind. Kind 0 sends a back press to the main
 * activity, and kind 1 logs a premium click and starts the billing flow from the preferences
 * screen. Any other value opens the help intro from an AdManager's context and logs that tap. The
 * target is cast to the type its kind expects, so a mismatched pair fails with ClassCastException
 * on the first click.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.billing.BillingManager;
import kotlin.jvm.internal.Intrinsics;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PreferencesActivity;
import download.insta.videos.igdownloader.igstories.repost.ui.appintro.HelpIntroActivity;
import ads.AdManager;
import analytics.AnalyticsCounters;
import app.support.FirebaseAnalyticsWrapper;
import app.support.FirebaseAnalyticsWrapperKt;

// Click callback; kind selects what the target is.
public final class ClickHandler implements View.OnClickListener{
    /**
     * 0, 1, or any other value for the AdManager case; it must match the runtime type of target.
     */
    public final int kind;
    public final Object target;

    public ClickHandler(Object target, int kind){
        this.kind=kind;
        this.target = target;
    }
    @Override
    public void onClick(View view){
        switch(kind){
            case 0: {
                MainActivity activity = ((MainActivity)target);
                int state = MainActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The back press goes through the activity's own onBackPressed, so any override
                // there decides what happens.
                activity.onBackPressed();
                break;
            }
            case 1:{
                PreferencesActivity activity = (PreferencesActivity) target;
                int state = PreferencesActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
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
                // The event is logged before the billing flow starts, so a tap is counted even if
                // launching the flow throws.
                analytics.logEvent("clickSettingsPremiumDesigned", null);
                BillingManager.INSTANCE.launchBillingFlow(activity);
                break;
            }
            default: {
                AdManager adManager = (AdManager) target;
                Intrinsics.checkNotNullParameter(adManager, "this$0");
                Intent intent = new Intent(adManager.context, HelpIntroActivity.class);
                AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                // The type extra is the helper's code, or null when the AdManager has no helper;
                // getAdHelper() is read twice, once for the null check and once for the code.
                intent.putExtra("type", adManager.getAdHelper() == null ? null : adManager.getAdHelper().getCode());
                intent.putExtra("show_skip", true);
                // The intro starts from the AdManager's stored context before the event is logged,
                // so the help screen opens even when the analytics wrapper is missing and the log
                // step throws.
                adManager.context.startActivity(intent);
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
                analytics.logEvent("extractResultClickHowTo", null);
                break;
            }
        }
    }
}
