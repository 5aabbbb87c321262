/*
 * One click handler for the story viewer screen, with the action chosen by kind. Kind 0 shows the
 * shared AdLoader if one is set and closes the activity. Kinds 1 and 2 step the segmented progress
 * bar back or forward. Any other kind builds a DownloadData from the activity's current story JSON
 * and shows it in the activity's AdManager sheet. Every branch logs a Firebase Analytics event
 * through the global wrapper, which must already hold an instance or the handler throws.
 */
package app.story.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;

import app.download.DownloadData;
import app.download.DownloadOption;
import app.download.FileCategory;
import app.download.FileType;
import app.download.VideoSite;

import ads.AdManager;

import app.support.FirebaseAnalyticsWrapper;
import app.support.FirebaseAnalyticsWrapperKt;

import binding.FragmentBinding;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.AnalyticsCounters;

import download.insta.videos.igdownloader.igstories.repost.R;
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity;

import ads.AdLoader;

import runtime.Checks;


import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.tornelas.segmentedprogressbar.SegmentedProgressBar;

public final class StoryClickListener implements View.OnClickListener {
    public final InstaStoryViewActivity activity;
    /**
     * Selects the branch in onClick: 0 closes, 1 goes to the previous segment, 2 to the next, and
     * every other value builds the download options.
     */
    public final int kind;

    public StoryClickListener(InstaStoryViewActivity instaStoryViewActivity, int kind) {
        this.kind = kind;
        this.activity = instaStoryViewActivity;
    }

    @Override
    public final void onClick(View view) {
        // Any Throwable, including the checked JSONException from the JSON lookups below, goes to
        // sneakyThrow and is rethrown unchanged. Malformed story JSON therefore ends the click
        // with an exception instead of being ignored.
        try {
            switch (kind) {
                case 0: {
                    Activity storyActivity = activity;
                    Checks.checkParameterNotNull(storyActivity, "this$0");
                    AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                    // The loader is a static field that may be null. In that case nothing is shown
                    // and closing goes ahead.
                    AdLoader adLoader = AnalyticsCounters.adLoader;
                    if (adLoader != null) {
                        adLoader.show(storyActivity, null, null, 0);
                    }
                    FirebaseAnalyticsWrapper wrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                    if (wrapper == null) {
                        // This branch always ends in an exception, so an unset wrapper stops the
                        // handler before it logs or finishes the activity.
                        Checks.throwUninitialized("firebaseAnalyticWrapper");
                        throw null;
                    }
                    FirebaseAnalytics firebaseAnalytics = wrapper.firebaseAnalytics;
                    if (firebaseAnalytics == null) {
                        Checks.throwUninitialized("firebaseAnalytics");
                        throw null;
                    }
                    firebaseAnalytics.logEvent("storyActivityClickClose", null);
                    // The event is logged before finish(), so the close is recorded even though
                    // the activity goes away.
                    storyActivity.finish();
                    return;
                }
                case 1: {
                    InstaStoryViewActivity storyActivity = activity;
                    Checks.checkParameterNotNull(storyActivity, "this$0");
                    FragmentBinding binding = storyActivity.binding;
                    if (binding == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    ((SegmentedProgressBar) binding.segmentedProgressBar).loadSegment(-1, true);
                    FirebaseAnalyticsWrapper wrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                    if (wrapper == null) {
                        Checks.throwUninitialized("firebaseAnalyticWrapper");
                        throw null;
                    }
                    FirebaseAnalytics firebaseAnalytics = wrapper.firebaseAnalytics;
                    if (firebaseAnalytics == null) {
                        Checks.throwUninitialized("firebaseAnalytics");
                        throw null;
                    }
                    firebaseAnalytics.logEvent("storyActivityClickPrev", null);
                    return;
                }
                case 2: {
                    InstaStoryViewActivity storyActivity = activity;
                    Checks.checkParameterNotNull(storyActivity, "this$0");
                    FragmentBinding binding = storyActivity.binding;
                    if (binding == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    ((SegmentedProgressBar) binding.segmentedProgressBar).loadSegment(1, true);
                    FirebaseAnalyticsWrapper wrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                    if (wrapper == null) {
                        Checks.throwUninitialized("firebaseAnalyticWrapper");
                        throw null;
                    }
                    FirebaseAnalytics firebaseAnalytics = wrapper.firebaseAnalytics;
                    if (firebaseAnalytics == null) {
                        Checks.throwUninitialized("firebaseAnalytics");
                        throw null;
                    }
                    firebaseAnalytics.logEvent("storyActivityClickNext", null);
                    return;
                }
                default: {
                    InstaStoryViewActivity storyActivity = activity;
                    Checks.checkParameterNotNull(storyActivity, "this$0");
                    FirebaseAnalyticsWrapper wrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                    if (wrapper == null) {
                        Checks.throwUninitialized("firebaseAnalyticWrapper");
                        throw null;
                    }
                    FirebaseAnalytics firebaseAnalytics = wrapper.firebaseAnalytics;
                    if (firebaseAnalytics == null) {
                        Checks.throwUninitialized("firebaseAnalytics");
                        throw null;
                    }
                    // The extract event is logged before the item check, so it is recorded even
                    // when no story item is loaded.
                    firebaseAnalytics.logEvent("storyActivityClickExtractDownloadUrls", null);
                    // When no story item is loaded, only an error event is logged. No sheet is
                    // shown and the progress bar keeps running.
                    if (storyActivity.itemJsonObj == null) {
                        FirebaseAnalyticsWrapper errorWrapper = FirebaseAnalyticsWrapperKt.firebaseAnalyticWrapper;
                        if (errorWrapper == null) {
                            Checks.throwUninitialized("firebaseAnalyticWrapper");
                            throw null;
                        }
                        FirebaseAnalytics errorAnalytics = errorWrapper.firebaseAnalytics;
                        if (errorAnalytics == null) {
                            Checks.throwUninitialized("firebaseAnalytics");
                            throw null;
                        }
                        errorAnalytics.logEvent("storyActivityItemJsonNullError", null);
                    } else {
                        Looper mainLooper = Looper.getMainLooper();
                        // After 100 ms, StoryRunnable kind 1 removes the progress bar's pending
                        // callbacks, so the bar stops moving while the download sheet is up.
                        new Handler(mainLooper).postDelayed(new StoryRunnable(storyActivity, 1), 100L);
                        AdManager adManager = storyActivity.adManager;
                        if (adManager != null) {
                            // The sheet manager is reset before it is given the new data below.
                            adManager.reset();
                        }
                        AnalyticsCounters counters = AnalyticsCounters.INSTANCE;
                        AdLoader adLoader = AnalyticsCounters.adLoader;
                        if (adLoader != null) {
                            adLoader.show(storyActivity, null, null, 0);
                        }
                        ArrayList<DownloadOption> options = new ArrayList<>();
                        // The story URL is the stories base followed by the username, the item's
                        // "pk" and a trailing slash. For example, username alice and pk 123 end in
                        // alice/123/.
                        StringBuilder builder = new StringBuilder().append("https://www.instagram.com/stories/")
                                .append(storyActivity.username).append('/');
                        JSONObject itemJson = storyActivity.itemJsonObj;
                        String storyUrl = builder.append(itemJson == null ? (Object) null : (Object) itemJson.getString("pk"))
                                .append('/').toString();
                        // The same options list is passed here and again through
                        // setDownloadOptions after it has been filled. The trailing JSONObject
                        // starts out empty.
                        DownloadData data = new DownloadData(storyUrl, "", "", "", 0, null, options, false, false, new JSONObject());
                        JSONObject idJson = storyActivity.itemJsonObj;
                        Checks.checkNotNull(idJson);
                        // The web id is the item's "pk". If the key is missing, getString throws a
                        // JSONException, which the outer catch rethrows.
                        data.setWebId(idJson.getString("pk"));
                        JSONObject thumbnailJson = storyActivity.itemJsonObj;
                        Checks.checkNotNull(thumbnailJson);
                        // The thumbnail is the URL of the first image candidate. An empty
                        // candidates array makes getJSONObject(0) throw, so a story with no image
                        // versions never reaches the sheet.
                        String thumbnail = thumbnailJson.getJSONObject("image_versions2").getJSONArray("candidates")
                                .getJSONObject(0).getString("url");
                        Checks.checkExpressionNotNull(thumbnail, "itemJsonObj!!.getJSONObj\u2026bject(0).getString(\"url\")");
                        data.setImageUrl(thumbnail);
                        // Image stories take their options from the image candidates. Video
                        // stories take theirs from the video versions, plus one extra option for
                        // the cover image.
                        if (!storyActivity.isVideo) {
                            JSONObject imageJson = storyActivity.itemJsonObj;
                            Checks.checkNotNull(imageJson);
                            JSONArray candidates = imageJson.getJSONObject("image_versions2").getJSONArray("candidates");
                            int length = candidates.length();
                            int next;
                            // The break at index > 5 keeps at most six candidates, indices 0
                            // through 5. Later entries are never read.
                            for (int index = 0; index < length; index = next) {
                                next = index + 1;
                                if (index > 5) {
                                    break;
                                }
                                JSONObject candidate = candidates.getJSONObject(index);
                                String downloadUrl = candidate.getString("url");
                                // The label is width "x" height, for example "1080x1920". It
                                // serves both as the dedup key and as the option's displayed
                                // resolution.
                                String resolution = candidate.getString("width") + "x" + candidate.getString("height");
                                String extension;
                                // The extension comes from the URL's path, for example "jpg". If
                                // the lookup throws, the extension falls back to "" and the
                                // candidate is still considered.
                                try {
                                    if (downloadUrl == null) {
                                        extension = "";
                                    } else {
                                        extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
                                    }
                                    Checks.checkExpressionNotNull(extension, "{\n            if (fileNa\u2026/\n            }\n        }");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    extension = "";
                                }
                                // Counts the options already kept that have this resolution and
                                // this extension. The ++duplicates < 0 check fires only if the int
                                // count overflows.
                                int duplicates;
                                if (options.isEmpty()) {
                                    duplicates = 0;
                                } else {
                                    duplicates = 0;
                                    for (DownloadOption option : options) {
                                        if (Objects.equals(option.getResolution(), resolution) && Objects.equals(option.getFileExt(), extension)
                                                && ++duplicates < 0) {
                                            kotlin.collections.CollectionsKt.throwCountOverflow();
                                            throw null;
                                        }
                                    }
                                }
                                // Only one option per resolution and extension.
                                if (duplicates <= 0) {
                                    Checks.checkExpressionNotNull(downloadUrl, "downloadUrl");
                                    FileType category = FileCategory.IMAGE.getFileType();
                                    // Each option gets its own headers object: a Referer built
                                    // from the site's base URL plus "/", the activity's current
                                    // cookie, a fixed User-Agent and an app id header.
                                    JSONObject headers = new JSONObject();
                                    headers.put("Referer", VideoSite.INSTAGRAM.getSource().getBaseUrl() + "/");
                                    headers.put("Cookie", storyActivity.getCookie());
                                    headers.put("User-Agent",
                                            "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
                                    headers.put("X-IG-App-ID", "YOUR_IG_APP_ID");
                                    // Image options have an empty thumbnail URL, while the video
                                    // options below reuse the story thumbnail.
                                    options.add(new DownloadOption(downloadUrl, resolution, category, extension, "", 0L, resolution, headers, ""));
                                }
                            }
                        } else {
                            JSONObject videoJson = storyActivity.itemJsonObj;
                            Checks.checkNotNull(videoJson);
                            // The cast to int applies to the seconds before the multiplication, so
                            // fractional seconds are dropped. For example, 7.9 becomes 7 and then
                            // 7000 ms.
                            long durationMillis = (int) videoJson.getDouble("video_duration") * 1000;
                            data.setDuration((int) durationMillis);
                            String durationText;
                            // A duration of 1 ms or less, which includes a zero or
                            // missing-fraction value such as 0.5 s, gives empty text.
                            if (durationMillis <= 1L) {
                                durationText = "";
                            } else {
                                // The duration text is split into hours, minutes and seconds. Only
                                // the seconds get a leading zero, and the hours appear only when
                                // nonzero. For example, 3,725,000 ms gives 1 h with 125,000 ms
                                // left, so 2 min and 5 s, and the text "1:2:05". 65,000 ms gives
                                // "1:05".
                                long hourMillis = 3600000;
                                int hours = (int) (durationMillis / hourMillis);
                                long remainder = durationMillis % hourMillis;
                                // The int cast applies to the remainder, which is always below
                                // 3,600,000 and so fits in an int.
                                int minutes = (int) remainder / 60000;
                                int seconds = (int) (remainder % 60000 / 1000);
                                durationText = (hours > 0 ? hours + ":" : "") + minutes + ":"
                                        + (seconds < 10 ? Checks.concat("0", Integer.valueOf(seconds)) : String.valueOf(seconds));
                            }
                            data.setDurationStr(durationText);
                            JSONObject versionsJson = storyActivity.itemJsonObj;
                            Checks.checkNotNull(versionsJson);
                            JSONArray versions = versionsJson.optJSONArray("video_versions");
                            int length = versions.length();
                            int next;
                            // Unlike the image loop, this loop has no cap, so every video version
                            // is considered. Duplicates are still removed by resolution and
                            // extension.
                            for (int index = 0; index < length; index = next) {
                                next = index + 1;
                                JSONObject version = versions.getJSONObject(index);
                                String downloadUrl = version.getString("url");
                                String resolution = version.getString("width") + "x" + version.getString("height");
                                String extension;
                                try {
                                    if (downloadUrl == null) {
                                        extension = "";
                                    } else {
                                        extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
                                    }
                                    Checks.checkExpressionNotNull(extension, "{\n            if (fileNa\u2026/\n            }\n        }");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    extension = "";
                                }
                                int duplicates;
                                if (options.isEmpty()) {
                                    duplicates = 0;
                                } else {
                                    duplicates = 0;
                                    for (DownloadOption option : options) {
                                        if (Objects.equals(option.getResolution(), resolution) && Objects.equals(option.getFileExt(), extension)
                                                && ++duplicates < 0) {
                                            kotlin.collections.CollectionsKt.throwCountOverflow();
                                            throw null;
                                        }
                                    }
                                }
                                if (duplicates <= 0) {
                                    Checks.checkExpressionNotNull(downloadUrl, "downloadUrl");
                                    // Video versions are given the VIDEO file type. The cover
                                    // option below is given the IMAGE type.
                                    FileType category = FileCategory.VIDEO.getFileType();
                                    JSONObject headers = new JSONObject();
                                    headers.put("Referer", VideoSite.INSTAGRAM.getSource().getBaseUrl() + "/");
                                    headers.put("Cookie", storyActivity.getCookie());
                                    headers.put("User-Agent",
                                            "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
                                    headers.put("X-IG-App-ID", "YOUR_IG_APP_ID");
                                    String thumbnailUrl = data.getImageUrl();
                                    options.add(new DownloadOption(downloadUrl, resolution, category, extension, "", 0L, resolution, headers, thumbnailUrl));
                                }
                            }
                            // The video's cover image is offered as an extra option.
                            JSONObject widthJson = storyActivity.itemJsonObj;
                            Checks.checkNotNull(widthJson);
                            // The cover option's size is "original_width x original_height", for
                            // example "720x1280". Its label is the localized cover-photo string,
                            // and its URL is the story thumbnail.
                            String originalWidth = widthJson.getString("original_width");
                            JSONObject heightJson = storyActivity.itemJsonObj;
                            Checks.checkNotNull(heightJson);
                            String originalSize = originalWidth + "x" + heightJson.getString("original_height");
                            String coverUrl = data.getImageUrl();
                            String coverLabel = storyActivity.getString(R.string.video_cover_photo);
                            Checks.checkExpressionNotNull(coverLabel, "getString(R.string.video_cover_photo)");
                            FileType category = FileCategory.IMAGE.getFileType();
                            String coverFileUrl = data.getImageUrl();
                            // The cover's extension is taken from the thumbnail URL the same way
                            // as for the other options, with "" if there is no URL or the lookup
                            // fails.
                            String extension;
                            try {
                                if (coverFileUrl == null) {
                                    extension = "";
                                } else {
                                    extension = MimeTypeMap.getFileExtensionFromUrl(coverFileUrl);
                                }
                                Checks.checkExpressionNotNull(extension, "{\n            if (fileNa\u2026/\n            }\n        }");
                            } catch (Exception e) {
                                e.printStackTrace();
                                extension = "";
                            }
                            JSONObject headers = new JSONObject();
                            headers.put("Referer", VideoSite.INSTAGRAM.getSource().getBaseUrl() + "/");
                            headers.put("Cookie", storyActivity.getCookie());
                            headers.put("User-Agent",
                                    "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
                            headers.put("X-IG-App-ID", "YOUR_IG_APP_ID");
                            String coverThumbnailUrl = data.getImageUrl();
                            // The cover is always added last and is never deduplicated, so a video
                            // story always has at least this one option.
                            options.add(new DownloadOption(coverUrl, coverLabel, category, extension, "", 0L, originalSize, headers, coverThumbnailUrl));
                        }
                        // The list was filled after the constructor call, so it is set again here,
                        // just before the data is handed to the sheet.
                        data.setDownloadOptions(options);
                        // The story's own options are a result, as an extraction's are.
                        data.setSuccess(true);
                        // The callback is assigned before show(data), so the sheet reports to the
                        // activity's sheetCallback. If the activity has no AdManager, no sheet
                        // appears.
                        AdManager sheetManager = storyActivity.adManager;
                        if (sheetManager != null) {
                            sheetManager.callback = storyActivity.sheetCallback;
                        }
                        if (sheetManager != null) {
                            sheetManager.show(data);
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and is erased at runtime, so the original Throwable is thrown
        // as it is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
