/*
 * Builds a help tutorial from AppIntro slides whose content comes from the intent extras. The
 * "type" extra chooses which site's slides are added, and defaults to the Twitter source code. For
 * the all-downloader type, slide images are URLs read from remote config, with built-in fallbacks
 * when a key is missing or empty. The "is_appintro" flag, kept in isAppIntro, trims the flow: the
 * all-downloader type shows only its first slide, the disclaimer slide is left out, and pressing
 * done shows no ad. Both done and skip close the activity.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.appintro

import android.os.Bundle
import androidx.fragment.app.Fragment
import appintro.CustomAppIntroFragment
import com.github.appintro.AppIntro
import analytics.AnalyticsCounters
import app.download.DownloadSite
import download.insta.videos.igdownloader.igstories.repost.R

class HelpIntroActivity : AppIntro() {
    /**
     * Assigned once in onCreate and read again by onDonePressed, so done behaves according to the
     * intent that launched the activity.
     */
    var isAppIntro = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default covers an absent key, and the elvis covers a null extras bundle, so type is
        // never null.
        val type = intent.extras?.getString("type", DownloadSite.TWITTER.source.code)
            ?: DownloadSite.TWITTER.source.code
        // Skip stays enabled unless the caller passes show_skip as false.
        val showSkipButton = intent.extras?.getBoolean("show_skip", true) ?: true
        isAppIntro = intent.extras?.getBoolean("is_appintro", false) ?: false
        isSkipButtonEnabled = showSkipButton


        // A type that matches none of these branches adds no site slides. The tutorial then holds
        // only the disclaimer, or no slides at all when isAppIntro is also set.
        if (type == DownloadSite.TWITTER.source.code) {
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.help_tutorial_from_share_title),
                    getString(R.string.help_tutorial_from_share_description),
                    null,
                    "image",
                    R.drawable.intro_help_1,
                    null
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.help_tutorial_select_quality_title),
                    getString(R.string.help_tutorial_select_quality_description),
                    null,
                    "image",
                    R.drawable.intro_help_2,
                    null
                )
            )
        } else if (type == DownloadSite.PINTEREST.source.code) {
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.pinterest_help_tutorial_from_share_title),
                    getString(R.string.pinterest_help_tutorial_from_share_description),
                    null,
                    "image",
                    R.drawable.intro_help_pinterest_1,
                    null
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.pinterest_help_tutorial_select_quality_title),
                    getString(R.string.pinterest_help_tutorial_select_quality_description),
                    null,
                    "image",
                    R.drawable.intro_help_pinterest_2,
                    null
                )
            )
        } else if (type == DownloadSite.INSTAGRAM.source.code) {
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.instagram_help_tutorial_from_share_title),
                    getString(R.string.instagram_help_tutorial_from_share_description),
                    null,
                    "image",
                    R.drawable.intro_help_instagram_1,
                    null
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.instagram_help_tutorial_select_quality_title),
                    getString(R.string.instagram_help_tutorial_select_quality_description),
                    null,
                    "image",
                    R.drawable.intro_help_instagram_2,
                    null
                )
            )
        } else if (type == DownloadSite.ALL_DOWNLOADER.source.code) {
            // Images come from the remote config, with a built-in fallback URL
            var image = AnalyticsCounters.remoteConfig?.optString("all_downloader_image")
            // isNullOrEmpty handles both a null remote config and an empty value for the key, and
            // either one falls back to the built-in URL.
            if (image.isNullOrEmpty()) {
                image = "https://i.ibb.co/zx9h6nZ/help-all-downloader.jpg"
            }
            // Unlike the site-specific slides, this one passes no drawable and gives the same
            // image URL as both the third and the last argument.
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.all_downloader_help_tutorial_title),
                    getString(R.string.all_downloader_help_tutorial_description),
                    image,
                    "image",
                    null,
                    image
                )
            )
            // The Instagram and Twitter slides are added only in the full help flow, after the
            // general all-downloader slide.
            if (!isAppIntro) {
                var image2 = AnalyticsCounters.remoteConfig?.optString("all_downloader_insta_image")
                if (image2.isNullOrEmpty()) {
                    image2 = "https://i.ibb.co/61GWv0Z/help-instagram.jpg"
                }
                addSlide(
                    CustomAppIntroFragment.newInstance(
                        getString(R.string.all_downloader_insta_help_tutorial_title),
                        getString(R.string.all_downloader_insta_help_tutorial_description),
                        image2,
                        "image",
                        null,
                        image2
                    )
                )

                var image3 = AnalyticsCounters.remoteConfig?.optString("all_downloader_twitter_image")
                if (image3.isNullOrEmpty()) {
                    image3 = "https://i.ibb.co/wJX9s8M/help-twitter.jpg"
                }
                addSlide(
                    CustomAppIntroFragment.newInstance(
                        getString(R.string.all_downloader_twitter_help_tutorial_title),
                        getString(R.string.all_downloader_twitter_help_tutorial_description),
                        image3,
                        "image",
                        null,
                        image3
                    )
                )
            }

        }

        // The disclaimer is added after every other slide, so when it is shown it is always the
        // final page.
        if (!isAppIntro) {
            val title = getString(R.string.disclaimer)
            var description = getString(R.string.disclaimer_description)
            val webSource = AnalyticsCounters.currentSource
            // The comparison uses the current source object rather than the type extra. Any other
            // source, or a null one, keeps the generic description.
            if (webSource == DownloadSite.INSTAGRAM.source) {
                description = getString(R.string.disclaimer_description_insta)
            } else if (webSource == DownloadSite.TWITTER.source) {
                description = getString(R.string.disclaimer_description_twitter)
            } else if (webSource == DownloadSite.PINTEREST.source) {
                description = getString(R.string.disclaimer_description_pinterest)
            }

            addSlide(
                CustomAppIntroFragment.newInstance(
                    title,
                    description,
                    null,
                    "text",
                    R.drawable.ic_info,
                    null
                )
            )
        }
    }

    /**
     * Calls the superclass first, then shows an ad only outside the app-intro flow, then finishes.
     * A null adLoader skips the ad.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        if (!isAppIntro) {
            AnalyticsCounters.adLoader?.show(this@HelpIntroActivity)
        }
        finish()
    }

    /**
     * Skipping closes the activity without trying to show an ad, whatever isAppIntro holds.
     */
    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        finish()
    }
}
