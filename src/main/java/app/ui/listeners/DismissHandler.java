/*
 * Reacts to a dialog closing by kind: 0 clears the main activity's isDialogShowing flag, and any
 * other value forwards the dismissal to the AdManager's callback. The dismissed dialog passed in
 * is not used.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity;
import ads.AdManager;

// Dialog dismiss callback; kind selects what the target is.
public final class DismissHandler implements DialogInterface.OnDismissListener{
    public final Object  target;
    /**
     * 0 expects a MainActivity target and any other value expects an AdManager; a wrong pairing
     * throws ClassCastException on dismiss.
     */
    public final int     kind;

    public DismissHandler(Object target, int kind){
        this.kind=kind;
        this.target = target;
    }
    @Override
    public void onDismiss(DialogInterface dialog){
        switch(kind){
            case 0:{
                MainActivity activity = (MainActivity) target;
                int state = MainActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.isDialogShowing=false;
                break;
            }
            default:{
                AdManager adManager = (AdManager) target;
                Intrinsics.checkNotNullParameter(adManager,"this$0");
                adManager.callback.onDialogDismissed();
                break;
            }
        }
    }
}
