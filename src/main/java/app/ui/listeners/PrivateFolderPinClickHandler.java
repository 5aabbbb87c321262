/*
 * Handles the four buttons of the private folder login screen by kind. Kind 0 closes the screen, 1
 * reveals the stored PIN when the typed recovery text matches, 2 swaps the PIN form for the
 * recovery text form, and any other value saves a newly chosen PIN with its recovery text. Kind 1
 * and the default share state through AppGlobals.prefs: the default writes private_folder_pin and
 * recovery_text_for_private_folder_pin, and kind 1 reads both back. Every case except 0 reads
 * activity.binding, which must be set before the click, or an UninitializedPropertyAccessException
 * is thrown.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.AppGlobals;
import kotlin.jvm.internal.Intrinsics;
import databinding.ActivityPrivateFolderLoginBinding;
import download.insta.videos.igdownloader.igstories.repost.R;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PrivateFolderLoginActivity;
import app.support.KeyboardUtils;

// Button clicks of the private folder login screen; kind selects the button.
public final class PrivateFolderPinClickHandler implements View.OnClickListener{
    /**
     * 0 to 2 pick a button; every other value runs the save branch.
     */
    public final int kind;
    public final PrivateFolderLoginActivity activity;

    public PrivateFolderPinClickHandler(PrivateFolderLoginActivity activity, int kind){
        this.kind=kind;
        this.activity=activity;
    }
    @Override
    public void onClick(View view){
        switch (kind){
            case 0:{
                Activity activity = this.activity;
                int state = PrivateFolderLoginActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Finishing only closes this screen; nothing is saved or checked.
                activity.finish();
                return;
            }
            case 1:{//learn
                PrivateFolderLoginActivity activity = this.activity;
                int state = PrivateFolderLoginActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ActivityPrivateFolderLoginBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String recoveryText = String.valueOf(binding.editTextRecoveryTextForLearnPin.getText());
                // An empty field is ignored without any message; only non-empty text is compared.
                if (!(recoveryText.length() == 0)) {
                    SharedPreferences sharedPreferences = AppGlobals.prefs;
                    if(sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The match is exact and case-sensitive; with no stored recovery text the
                    // stored value is null, so every input fails and shows the wrong-text toast.
                    if (!Intrinsics.areEqual(sharedPreferences.getString("recovery_text_for_private_folder_pin", null), recoveryText)) {
                        Toast.makeText(activity, activity.getString(R.string.wrong_recovery_text_please_try_again), 1).show();
                    } else {
                        String yourPinStr = activity.getString(R.string.your_pin);
                        Intrinsics.checkNotNullExpressionValue(yourPinStr, "getString(R.string.your_pin)");
                        SharedPreferences sharedPreferences2 = AppGlobals.prefs;
                        if(sharedPreferences2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        String pinStr = String.valueOf(sharedPreferences2.getString("private_folder_pin", null));
                        Context context = activity.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(context, "activity.applicationContext");
                        // The dialog is built on the activity, while the OK label is read through
                        // the application context from the same string resources.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(yourPinStr);
                        builder.setMessage(pinStr);
                        PrivateFolderLoginListener listener = new PrivateFolderLoginListener(activity);
                        builder.setPositiveButton(context.getString(R.string.ok), listener);
                        builder.create().show();
                    }
                }
                return;
            }
            case 2:{// show the recovery text form
                PrivateFolderLoginActivity activity = this.activity;
                int state = PrivateFolderLoginActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ActivityPrivateFolderLoginBinding binding = activity.binding;
                if(binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The PIN entry and action groups are hidden before the learn group is shown, so
                // only the recovery form stays visible.
                binding.pinEntryGroup.setVisibility(View.GONE);
                ActivityPrivateFolderLoginBinding binding2 = activity.binding;
                if(binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding2.pinActionsGroup.setVisibility(View.GONE);
                ActivityPrivateFolderLoginBinding binding3 = activity.binding;
                if(binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding3.learnPinGroup.setVisibility(View.VISIBLE);

                ActivityPrivateFolderLoginBinding binding4 = activity.binding;
                if(binding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                AppCompatEditText appCompatEditText = binding4.editTextRecoveryTextForLearnPin;
                Intrinsics.checkNotNullExpressionValue(appCompatEditText, "binding.editTextRecoveryTextForLearnPin");
                // Focus and keyboard go to the recovery field; binding is re-read and re-checked
                // before each access in this branch.
                activity.autoOpenPinViewKeyboard(appCompatEditText);
                return;
            }
            default:{ //create finish
                PrivateFolderLoginActivity activity = this.activity;
                int state = PrivateFolderLoginActivity.STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ActivityPrivateFolderLoginBinding binding = activity.binding;
                if(binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String text = String.valueOf(binding.editTextRecoveryText.getText());
                // Nothing is saved while the recovery text is empty, so this branch never stores a
                // PIN without recovery text to go with it.
                if(!(text.length() == 0)) {
                    String pin = activity.pin;
                    // activity.pin must be non-null here, or the check throws before either value
                    // is written.
                    Intrinsics.checkNotNullParameter(pin,"pin");
                    SharedPreferences sharedPreferences = AppGlobals.prefs;
                    if(sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    Intrinsics.checkNotNullExpressionValue(edit, "prefs.edit()");
                    edit.putString("private_folder_pin",pin);
                    // apply() updates the in-memory prefs at once and writes to disk in the
                    // background, so the check in kind 1 sees the new values right away.
                    edit.apply();
                    SharedPreferences sharedPreferences2 = AppGlobals.prefs;
                    if(sharedPreferences2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    Intrinsics.checkNotNullExpressionValue(edit2, "prefs.edit()");
                    edit2.putString("recovery_text_for_private_folder_pin",text);
                    // The recovery text is written with a second editor after the PIN; kind 1
                    // compares typed text against this exact string.
                    edit2.apply();
                    ActivityPrivateFolderLoginBinding binding2 = activity.binding;
                    if(binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    AppCompatEditText appCompatEditText = binding2.editTextRecoveryText;
                    Intrinsics.checkNotNullExpressionValue(appCompatEditText, "binding.editTextRecoveryText");
                    // The keyboard is hidden before the warning dialog appears.
                    KeyboardUtils.hideKeyboard(activity, appCompatEditText);
                    String importantStr = activity.getString(R.string.important);
                    Intrinsics.checkNotNullExpressionValue(importantStr, "getString(R.string.important)");
                    String messageDontForget = activity.getString(R.string.dont_forget_your_pin_warning_message);
                    Intrinsics.checkNotNullExpressionValue(messageDontForget,"getString(R.string.dont_\u2026your_pin_warning_message)");
                    Context context = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(context, "activity.applicationContext");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(importantStr);
                    builder.setMessage(messageDontForget);
                    // The warning's OK button is handled by PinChangeResultListener on this
                    // activity.
                    PinChangeResultListener listener = new PinChangeResultListener(activity);
                    builder.setPositiveButton(context.getString(R.string.ok), listener);
                    builder.create().show();
                }
                return;
            }
        }
    }
}
