/*
 * Applies a rename entered in a dialog to a downloaded file. On the positive button it checks the
 * input length, builds "name.ext" from the trimmed input and, if that differs from the current
 * name, renames the file. Below API 29, or when privateState is 1, it renames the File on disk;
 * otherwise it updates the MediaStore display name through the content URI. It then changes the
 * entity path, launches the sync coroutine, rescans the old and new paths, redraws the row and
 * logs an analytics event. After that it shows an interstitial when an ad loader exists and hides
 * the keyboard, except when a direct rename fails and the method returns early.
 */
package app.downloads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import download.insta.videos.igdownloader.igstories.repost.R;

import java.io.File;

import app.support.FirebaseAnalyticsWrapper;
import app.support.FirebaseAnalyticsWrapperKt;
import app.support.KeyboardUtils;
import app.support.MediaScanListener;
import ads.AdLoader;
import analytics.AnalyticsCounters;
import app.files.AppFile;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class RenameFileClickListener implements DialogInterface.OnClickListener {
    /**
     * Appended after a literal dot, so it is expected without a leading dot.
     */
    public final String $fileExt;
    public final AppFile $fileEntity;
    public final AppCompatEditText $inputView;
    public final int $position;
    public final DownloadedItemsFragment owner;
    /**
     * The on-disk file; it must be non-null whenever the direct-rename branch is taken.
     */
    public final ObjectRef<File> fileRef;
    /**
     * The MediaStore row to update; it must be non-null on the content-resolver branch.
     */
    public final ObjectRef<Uri> contentUriRef;

    public RenameFileClickListener(AppCompatEditText appCompatEditText, DownloadedItemsFragment downloadedItemsFragment, String fileExt, AppFile appFile, ObjectRef<File> fileRef, ObjectRef<Uri> contentUriRef, int position) {
        this.$inputView = appCompatEditText;
        this.owner = downloadedItemsFragment;
        this.$fileExt = fileExt;
        this.$fileEntity = appFile;
        this.fileRef = fileRef;
        this.contentUriRef = contentUriRef;
        this.$position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // False for empty input or input longer than maxNameLength; either blocks the rename
        // entirely.
        boolean nameValid;
        AppCompatEditText appCompatEditText = this.$inputView;
        DownloadedItemsFragment downloadedItemsFragment = this.owner;
        String fileExt = this.$fileExt;
        AppFile appFile = this.$fileEntity;
        ObjectRef<File> fileRef = this.fileRef;
        ObjectRef<Uri> contentUriRef = this.contentUriRef;
        int position = this.$position;
        Intrinsics.checkNotNullParameter(appCompatEditText, "$inputView");
        Intrinsics.checkNotNullParameter(downloadedItemsFragment, "this$0");
        Intrinsics.checkNotNullParameter(fileExt, "$fileExt");
        Intrinsics.checkNotNullParameter(appFile, "$fileEntity");
        Intrinsics.checkNotNullParameter(fileRef, "$f");
        Intrinsics.checkNotNullParameter(contentUriRef, "$contentUri");
        // -1 is the dialog's positive button
        if (which == -1) {
            String input = String.valueOf(appCompatEditText.getText());
            if (input.length() == 0) {
                nameValid = false;
            } else {
                AnalyticsCounters analyticsCounters = AnalyticsCounters.INSTANCE;
                int maxNameLength = AnalyticsCounters.maxNameLength;
                // With maxNameLength 50, a 51-character input shows the error toast and sets
                // nameValid to false.
                if (input.length() <= maxNameLength) {
                    nameValid = true;
                } else {
                    String string = downloadedItemsFragment.getString(R.string.max_filename_length_error, Integer.valueOf(maxNameLength));
                    Activity activity = downloadedItemsFragment.getActivity();
                    Toast.makeText(activity == null ? null : activity.getApplicationContext(), string, 0).show();
                    nameValid = false;
                }
            }
            StringBuilder sb = new StringBuilder();
            AnalyticsCounters analyticsCounters = AnalyticsCounters.INSTANCE;
            int maxNameLength = AnalyticsCounters.maxNameLength;
            String trimmedName;
            // Truncation only happens when nameValid is already false, so the truncated name is
            // built but never applied.
            if (input.length() > maxNameLength) {
                String substring = input.substring(0, maxNameLength);
                Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
                trimmedName = substring.trim();
            } else {
                trimmedName = input.trim();
            }
            // For input "clip " and extension "mp4", the new name is "clip.mp4".
            sb.append(trimmedName);
            sb.append('.');
            sb.append(fileExt);
            String newName = sb.toString();
            // An unchanged name skips all renaming but still reaches the interstitial and keyboard
            // steps below.
            if (!Intrinsics.areEqual(newName, appFile.getFileName()) && nameValid) {
                // String.replace swaps each occurrence of the old name in the path; for example,
                // /Downloads/a.mp4 with new name b.mp4 becomes /Downloads/b.mp4.
                String newPath = appFile.getPath().replace(appFile.getFileName(), newName);
                if (Build.VERSION.SDK_INT < 29 || appFile.privateState == 1) {
                    File file = new File(newPath);
                    File oldFile = fileRef.element;
                    Intrinsics.checkNotNull(oldFile);
                    // A failed rename leaves the entity path and the list as they were.
                    if (!oldFile.renameTo(file)) return;
                } else {
                    Activity hostActivity = downloadedItemsFragment.getActivity();
                    ContentResolver contentResolver;
                    // With no activity or resolver, the MediaStore update is skipped, yet the
                    // path, scans and list still change.
                    if (!(hostActivity == null || (contentResolver = hostActivity.getContentResolver()) == null)) {
                        Uri uri = contentUriRef.element;
                        Intrinsics.checkNotNull(uri);
                        ContentValues contentValues = new ContentValues();
                        // "_display_name" is the MediaStore display-name column; only the name
                        // changes, and the row keeps its location.
                        contentValues.put("_display_name", newName);
                        // The number of updated rows is not checked.
                        contentResolver.update(uri, contentValues, null, null);
                    }
                }
                // Path must change before the sync job reads appFile.path; the old one is kept for the scan.
                String oldPath = appFile.getPath();
                appFile.setPath(newPath);
                // Runs on the fragment's scope with default start, so the click handler returns
                // without waiting for the sync.
                kotlinx.coroutines.BuildersKt.launch(downloadedItemsFragment.getScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> RenameSyncJobKt.renameSyncJob(downloadedItemsFragment, appFile, continuation));
                Context context = downloadedItemsFragment.getContext();
                String path = oldPath;
                ScanCallback scanCallback = ScanCallback.INSTANCE;
                Intrinsics.checkNotNullParameter(path, "filePath");
                // Scans the old path, so its stale media entry goes; the second scan of newPath carries
                // the callback that reacts to the renamed file.
                MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScanListener(scanCallback));
                Context renamedContext = downloadedItemsFragment.getContext();
                // Receives the new path and the updated entity, so the follow-up work sees the
                // renamed file.
                RenamedFileScanCallback renamedFileScanCallback = new RenamedFileScanCallback(downloadedItemsFragment, newPath, appFile);
                MediaScannerConnection.scanFile(renamedContext, new String[]{newPath}, null, new MediaScanListener(renamedFileScanCallback));
                RecyclerView.Adapter<?> adapter = downloadedItemsFragment.getAdapter();
                if (adapter != null) {
                    // Only the row at position is redrawn, not the whole list.
                    adapter.notifyItemChanged(position);
                }
                String renamedMessage = downloadedItemsFragment.getString(R.string.renamed);
                Activity toastActivity = downloadedItemsFragment.getActivity();
                Toast.makeText(toastActivity == null ? null : toastActivity.getApplicationContext(), renamedMessage, 0).show();
                FirebaseAnalyticsWrapper analyticsWrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                // An unset wrapper throws after the rename has already happened, and the
                // interstitial and keyboard steps are skipped.
                if (analyticsWrapper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalyticWrapper");
                    throw null;
                }
                FirebaseAnalytics firebaseAnalytics = analyticsWrapper.firebaseAnalytics;
                if (firebaseAnalytics == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
                firebaseAnalytics.logEvent("renameFile", null);
            }
        }
        // Reached for every button, including negative and neutral ones, unless an earlier return
        // or throw intervened.
        AnalyticsCounters analyticsCounters = AnalyticsCounters.INSTANCE;
        AdLoader adLoader = AnalyticsCounters.adLoader;
        if (adLoader != null) {
            // requireActivity throws if the fragment is detached by now.
            FragmentActivity requireActivity = downloadedItemsFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            adLoader.showInterstitial(requireActivity, null);
        }
        FragmentActivity fragmentActivity = downloadedItemsFragment.getActivity();
        if (fragmentActivity != null) {
            // The input field is passed as the view whose keyboard is hidden.
            KeyboardUtils.hideKeyboard(fragmentActivity, appCompatEditText);
        }
    }
}
