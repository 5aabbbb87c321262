/*
 * Builds a bottom-sheet dialog that lists the download options of one parsed item and moves it
 * between loading, success and error states. The init block inflates the layout, binds its views,
 * and wires the sheet's dismiss listener, option list adapter and help button. After that, show()
 * fills the sheet from a DownloadData, while showLoadingDialog() and reset() switch it back to the
 * loading group. Each state method leaves one of the three view groups visible. A nested
 * DelayedTask subclass forwards download callbacks to the default EventBus.
 */
package ads

import analytics.AnalyticsCounters
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.download.DownloadData
import app.download.DownloadStatus
import app.download.EventDownloadProgress
import app.download.EventDownloadStart
import app.download.EventDownloadStatusChanged
import app.download.WebSource
import app.downloadoptions.DownloadOptionItemAdapter
import app.ui.listeners.ClickHandler
import app.ui.listeners.DismissHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.DownloadOptionsBinding
import download.insta.videos.igdownloader.igstories.repost.R
import app.files.AppFile
import app.AppGlobals
import app.task.DelayedTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus

class AdManager(val activity: Activity, val fragment: Fragment?, @JvmField var callback: DelayedTask) {
    @JvmField val context: Context = activity
    var adHelper: WebSource? = null
    val scope: CoroutineScope = AppGlobals.createScope(Dispatchers.IO)
    lateinit var downloadOptionsBinding: DownloadOptionsBinding
    var downloadItem: DownloadData? = null
    // The download that waits for a rewarded ad; the reward goes on with it.
    var pendingDownload: (() -> Unit)? = null

    /**
     * Turns each download callback into an EventBus event, so any subscriber can follow the start,
     * status and progress of an AppFile.
     */
    class ItemCallbackImpl : DelayedTask() {
        override fun onStatusChanged(
            fileEntity: AppFile,
            downloadStatus: DownloadStatus
        ) {
            EventBus.getDefault().post(EventDownloadStatusChanged(fileEntity, downloadStatus))
        }

        override fun onProgressChanged(
            fileEntity: AppFile,
            progressLong: Int
        ) {
            // The posted progress is read from the AppFile itself.
            val progress = fileEntity.progress
            EventBus.getDefault().post(EventDownloadProgress(fileEntity, progress))
        }

        override fun onDownloadStarted(fileEntity: AppFile) {
            EventBus.getDefault().post(EventDownloadStart(fileEntity))
        }
    }

    var itemCallback: DelayedTask = ItemCallbackImpl()

    lateinit var bottomSheetDialog: BottomSheetDialog
    var adapter: DownloadOptionItemAdapter? = null

    init {
        // With a null parent, no layout params are built for the root here; the dialog supplies
        // them when setContentView attaches it.
        val root = activity.layoutInflater.inflate(R.layout.download_options_bottomsheet, null, false)

        // Looks up a child view of the layout and fails with its resource name when it is missing
        fun <T : View> requireView(id: Int): T = root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // The cast requires the layout root to be a NestedScrollView, otherwise it throws
        // ClassCastException. Any missing child id throws from requireView before the binding
        // exists. The arguments must follow the binding constructor's order.
        downloadOptionsBinding = DownloadOptionsBinding(
            root as NestedScrollView,
            requireView(R.id.barrierItemInfo),
            requireView(R.id.buttonHowToDownload),
            requireView(R.id.cardViewItemImage),
            requireView(R.id.groupError),
            requireView(R.id.groupLoading),
            requireView(R.id.groupSuccess),
            requireView(R.id.imageViewItemImage),
            requireView(R.id.mrecContainer),
            requireView(R.id.progressBarLoading),
            requireView(R.id.recyclerViewDownloadOptions),
            requireView(R.id.textViewDuration),
            requireView(R.id.textViewError),
            requireView(R.id.textViewTitle),
            requireView(R.id.viewBorderBottomInfo)
        )

        this.bottomSheetDialog = BottomSheetDialog(activity)
        this.bottomSheetDialog.setContentView(downloadOptionsBinding.root)
        // With skipCollapsed, dragging the sheet down from expanded hides it instead of stopping
        // at the peek height.
        this.bottomSheetDialog.behavior.skipCollapsed = true
        this.bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        val onVideoDismissDialogListener = DismissHandler(this, 1)
        this.bottomSheetDialog.setOnDismissListener(onVideoDismissDialogListener)

        downloadOptionsBinding.recyclerViewDownloadOptions
            .setLayoutManager(LinearLayoutManager(activity.getApplicationContext()))
        downloadOptionsBinding.recyclerViewDownloadOptions.setItemAnimator(
            DefaultItemAnimator()
        )
        // The adapter starts with an empty list that show() later refills in place. The cast means
        // this class needs an AppCompatActivity host.
        adapter = DownloadOptionItemAdapter(activity as AppCompatActivity, ArrayList(), DownloadOptionClickListener(this))
        downloadOptionsBinding.recyclerViewDownloadOptions.setAdapter(adapter)

        downloadOptionsBinding.buttonHowToDownload.setOnClickListener(ClickHandler(this, 2))
    }

    // Clears the last result of a closed sheet, which shows loading until the next show; an open
    // sheet keeps showing its options.
    fun reset() {
        if (bottomSheetDialog.isShowing) return
        downloadItem = null
        adapter?.items?.clear()
        adapter?.notifyDataSetChanged()
        showLoading()
    }

    // A rewarded ad that did not show leaves the download waiting and says so.
    fun handleAdFailure() {
        Toast.makeText(activity.applicationContext, activity.getString(R.string.not_found_ad_error), Toast.LENGTH_SHORT).show()
    }

    fun dismiss() {
        this.bottomSheetDialog.dismiss()
    }

    fun show(downloadData: DownloadData) {
        downloadItem = downloadData
        // The sheet is only expanded and shown when it is closed, so calling show() on an open
        // sheet just refreshes its content.
        if (!bottomSheetDialog.isShowing()) {
            this.bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            this.bottomSheetDialog.show()
        }

        val item = downloadItem
        // Success needs both the success flag and at least one option. An item flagged as
        // successful but with no options falls into the error branch.
        if (item != null && item.isSuccess && item.downloadOptions.size > 0) {
            downloadOptionsBinding.textViewDuration.setText(item.durationStr)
            // The duration row hides only when there is neither a positive duration nor any
            // duration text. For example, duration 0 with a null text hides it, while duration 0
            // with the text 1:05 shows it.
            downloadOptionsBinding.textViewDuration.setVisibility(if (item.duration <= 0 && item.durationStr.isNullOrEmpty()) View.GONE else View.VISIBLE)
            downloadOptionsBinding.groupSuccess.setVisibility(View.VISIBLE)
            downloadOptionsBinding.groupLoading.setVisibility(View.GONE)
            downloadOptionsBinding.groupError.setVisibility(View.GONE)

            // Glide is bound to the application context, so the request follows the application's
            // lifecycle rather than this activity's. The placeholder shows until the image loads.
            val requestManager = Glide.with(activity.getApplicationContext())
            val builder: RequestBuilder<Drawable> =
                requestManager.load(item.imageUrl).placeholder(R.drawable.ic_thumbnail_placeholder)
            builder.into(downloadOptionsBinding.imageViewItemImage)

            downloadOptionsBinding.textViewTitle.setText(item.title)
            // The list is cleared and refilled in place, and notifyDataSetChanged then redraws
            // every row.
            adapter?.items?.clear()
            adapter?.items?.addAll(item.downloadOptions)
            adapter?.notifyDataSetChanged()
        } else {
            downloadOptionsBinding.groupSuccess.setVisibility(View.GONE)
            downloadOptionsBinding.groupLoading.setVisibility(View.GONE)
            downloadOptionsBinding.groupError.setVisibility(View.VISIBLE)
        }

        // The banner is requested in both the success and error states, but only when the count
        // for this activity is above zero.
        if (AnalyticsCounters.getAdCount(activity as AppCompatActivity) > 0) {
            AnalyticsCounters.loadBannerAd(
                activity,
                downloadOptionsBinding.mrecContainer,
                "small"
            )
        }
    }

    /**
     * Only the view groups change here, not whether the dialog is shown, so reset() can use it
     * while the sheet is closed.
     */
    fun showLoading() {
        downloadOptionsBinding.groupSuccess.setVisibility(View.GONE)
        downloadOptionsBinding.groupError.setVisibility(View.GONE)
        downloadOptionsBinding.groupLoading.setVisibility(View.VISIBLE)
    }

    /**
     * Opens the sheet expanded if it is closed, then shows loading; a later show() replaces this
     * with the results or the error.
     */
    fun showLoadingDialog() {
        if (!bottomSheetDialog.isShowing()) {
            this.bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            this.bottomSheetDialog.show()
        }

        showLoading()
    }
}
