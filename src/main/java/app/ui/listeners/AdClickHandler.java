/*
 * Handles a tap that asks to watch a rewarded ad, in one of two setups chosen by which constructor
 * built the object. In the main activity setup it stops a countdown and checks the shared AdLoader
 * held in AnalyticsCounters. It then either shows a toast and logs a not-loaded event, or logs a
 * loaded event and shows the rewarded ad with a NavigationAdListener. In the gallery setup it
 * shows the rewarded ad with a GalleryRewardedAdListener only when the loader reports loaded, and
 * otherwise shows a toast. The dialog reference is passed on unchanged to whichever ad listener is
 * built.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdLoader;
import kotlin.jvm.internal.Intrinsics;
import download.insta.videos.igdownloader.igstories.repost.R;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity;
import kotlin.jvm.functions.Function0;
import veldatix.InstaHdProfilePhotoFragment;
import gallery.GalleryRewardedAdListener;
import kotlin.jvm.internal.Ref.ObjectRef;
import analytics.AnalyticsCounters;
import app.support.FirebaseAnalyticsWrapper;
import app.support.FirebaseAnalyticsWrapperKt;

// Shows the rewarded ad from the main activity (kind 0) or the gallery (kind 1).
public final class AdClickHandler implements View.OnClickListener{
    /**
     * Holds the CountDownTimer for kind 0 or the InstaHdProfilePhotoFragment for kind 1; onClick
     * casts it back by kind.
     */
    public final Object source;
    /**
     * Holds the MainActivity for kind 0 or the onSuccess callback for kind 1.
     */
    public final Object host;
    public final ObjectRef  dialog;
    /**
     * Set only by the constructors, to 0 or 1; onClick treats every value other than 0 as the
     * gallery case.
     */
    public final int kind;

    public AdClickHandler(CountDownTimer source, MainActivity host, ObjectRef dialog){
        this.kind=0;
        this.source=source;
        this.host=host;
        this.dialog=dialog;
    }
    public AdClickHandler(InstaHdProfilePhotoFragment fragment, ObjectRef dialog, Function0 onSuccess){
        this.kind = 1;
        this.source=fragment;
        this.dialog=dialog;
        this.host=onSuccess;
    }
    @Override
    public void onClick(View view){
        switch (kind){
            case 0: {
                CountDownTimer timer = (CountDownTimer) source;
                MainActivity activity = (MainActivity) host;
                ObjectRef dialog = this.dialog;
                int state = MainActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // The timer is cancelled before the ad check, so it is stopped whether the ad is
                // shown or the toast appears.
                timer.cancel();
                AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                AdLoader adLoader = AnalyticsCounters.adLoader;
                // i is 1 only when a loader exists but isLoaded() returns false, and that case
                // gets the toast; a null loader or a loaded one gives 0 and takes the else branch.
                int i = (adLoader == null ||  adLoader.isLoaded() ? 0 : 1);
                if(i != 0){
                    String message = activity.getString(R.string.not_found_ad_error);
                    Context context = activity.getApplicationContext();
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context,message, 0).show();
                    FirebaseAnalyticsWrapper wrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                    // The wrapper and its analytics field are checked before use; a missing one
                    // makes the Intrinsics call throw UninitializedPropertyAccessException, so the
                    // following throw is never reached.
                    if (wrapper == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalyticWrapper");
                        throw null;
                    }
                    FirebaseAnalytics analytics = wrapper.firebaseAnalytics;
                    if (analytics == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    }
                    analytics.logEvent("showWatchAdNotLoadedFromNavigation", null);
                } else {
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
                    analytics.logEvent("showWatchAdLoadedFromNavigation", null);
                    AdLoader adLoader2 = AnalyticsCounters.adLoader;
                    // The loader is read again and null-checked before the show call; with no
                    // loader the event above is still logged but nothing is shown.
                    if (adLoader2 != null) {
                        adLoader2.showRewarded(activity, new NavigationAdListener(dialog,activity), null);
                    }
                }
                break;
            }
            default: { //GalleryFragment
                InstaHdProfilePhotoFragment fragment = (InstaHdProfilePhotoFragment) source;
                ObjectRef dialog = this.dialog;
                Function0 onSuccess = (Function0) host;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
                AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                AdLoader adLoader = AnalyticsCounters.adLoader;
                // Unlike kind 0, i is 1 only when a loader exists and reports loaded; a null or
                // unloaded loader gives 0 and leads to the toast.
                int i = (adLoader == null || !adLoader.isLoaded() ? 0 : 1);
                if(i != 0){
                    AdLoader adLoader2 = AnalyticsCounters.adLoader;
                    if (adLoader2 != null) {
                        // requireActivity() throws if the fragment is not attached, so the ad is
                        // only shown against an attached host activity.
                        FragmentActivity activity = fragment.requireActivity();
                        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        adLoader2.showRewarded(activity, new GalleryRewardedAdListener(dialog,onSuccess), null);
                    }
                } else {
                    String message = fragment.getString(R.string.there_is_no_ads_to_display);
                    Activity context1 = fragment.getActivity();
                    // The toast uses the host activity's application context and the same short
                    // duration as kind 0.
                    Toast.makeText(context1 != null ? context1.getApplicationContext()  : null, message, 0).show();
                }
                break;
            }
        }
    }
}
