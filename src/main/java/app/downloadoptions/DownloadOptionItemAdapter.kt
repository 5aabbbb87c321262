/*
 * Binds DownloadOption items into download-option rows, filling the label, size and quality badge,
 * choosing a preview and sending clicks to the listener. The preview is a remote thumbnail, the
 * download URL for images, a play button for videos without a thumbnail, or a tinted type
 * drawable. When an item's size is unknown (zero or less), the bind starts an IO coroutine that
 * fetches the size, writes it into the item, and then on the main thread refreshes the row at the
 * item's current index. adapterJob keeps only the latest of these jobs, and detaching cancels that
 * one.
 */
package app.downloadoptions

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadOption
import app.download.FileCategory
import app.download.FileType
import logging.ErrorLogger
import app.AppGlobals
import app.media.MediaStoreUtils
import app.utils.CollectionUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.databinding.ListItemDownloadOptionBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadOptionItemAdapter(
    private val activity: AppCompatActivity,
    var items: ArrayList<DownloadOption>,
    private val listener: DownloadOptionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Size fetches run here on the IO dispatcher; this class never cancels the scope itself, only
     * the job held in adapterJob.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Each bind that starts a size fetch overwrites this, so it holds only the most recent job.
     */
    private var adapterJob: Job? = null


    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        // onCreateViewHolder always returns this holder type, so the cast holds for every
        // viewType; any other holder would throw ClassCastException.
        val itemHolder = holder as DownloadOptionItemHolder
        val item = items[i]

        val binding = itemHolder.binding

        binding.textViewDownloadOptionLabel.text = item.label
        binding.textViewDownloadOptionSize.text = item.fileSizeStr
        // Reset on every bind because holders are recycled; only the label checks below show the
        // badge again.
        binding.textViewHD.visibility = View.GONE
        // INVISIBLE keeps the view's layout space, so a row with size 0 keeps its alignment while
        // the fetch below runs.
        binding.textViewDownloadOptionSize.visibility =
                if (item.fileSize <= 0) View.INVISIBLE else View.VISIBLE

        if (item.label.contains("720")) {
            binding.textViewHD.visibility = View.VISIBLE
            binding.textViewHD.text = "HD"
        }
        // This runs after the 720 check, so a label containing both numbers ends up showing "FULL
        // HD".
        if (item.label.contains("1080")) {
            binding.textViewHD.visibility = View.VISIBLE
            binding.textViewHD.text = "FULL HD"
        }

        // Clears state left by a previous bind of a recycled holder; the null tint undoes the tint
        // set in the generic-type branch.
        binding.imageViewItemPlayIcon.visibility = View.GONE
        binding.cardViewPreview.visibility = View.VISIBLE
        binding.imageViewPlay.visibility = View.GONE
        binding.imageViewPreview.imageTintList = null

        val iconRes = AppGlobals.fileTypeResources.iconFor(FileType.fromId(item.fileType.typeId))
        Glide.with(activity).load(iconRes).into(binding.imageViewFileType)

        // Build list of indicator file type IDs
        val indicatorTypeIds = arrayOf(
                FileCategory.IMAGE.fileType.typeId
        )

        // Check if item should show thumbnail preview
        if (!item.imageUrl.isNullOrEmpty() &&
                !indicatorTypeIds.contains(item.fileType.typeId)
        ) {
            // Image items skip this because the branch below loads their full download URL into
            // the same view.
            try {
                Glide.with(activity.applicationContext)
                        .load(item.imageUrl)
                        .into(binding.imageViewPreview)
            } catch (e: Exception) {
                ErrorLogger.d(e)
            }
        }

        // Image type
        if (item.fileType.typeId == FileCategory.IMAGE.fileType.typeId) {
            try {
                Glide.with(activity.applicationContext)
                        .load(item.downloadUrl)
                        .into(binding.imageViewPreview)
            } catch (e: Exception) {
                ErrorLogger.d(e)
            }

        }
        // Video type
        else if (item.fileType.typeId == FileCategory.VIDEO.fileType.typeId) {
            // Without a thumbnail, the preview card is hidden and the standalone play button is
            // shown; with one, a play icon is overlaid instead.
            if (item.imageUrl.isNullOrEmpty()) {
                binding.imageViewPlay.visibility = View.VISIBLE
                binding.cardViewPreview.visibility = View.GONE
            } else {
                binding.imageViewItemPlayIcon.visibility = View.VISIBLE
            }
        } else {
            // Types that are neither images nor videos and have no thumbnail get a generic
            // drawable, tinted with the theme's colorOnWhite; resolving with resolveRefs true
            // gives the resourceId that getColor needs.
            if (item.imageUrl.isNullOrEmpty()) {
                val typedValue = TypedValue()
                activity.theme.resolveAttribute(R.attr.colorOnWhite, typedValue, true)
                binding.imageViewPreview.imageTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                                activity,
                                typedValue.resourceId
                        )
                )
                val i = AppGlobals.fileTypeResources.imageFor(item.fileType)
                // The drawable is a local resource, so disk caching is turned off.
                Glide.with(activity.applicationContext)
                        .asDrawable()
                        .load(ContextCompat.getDrawable(activity, i))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(binding.imageViewPreview)
            }

        }

        // An item whose fetched size is still zero or less starts a new fetch on every bind.
        if (item.fileSize <= 0) {
            adapterJob = scope.launch {

                try {
                    // This changes the shared item object from an IO thread.
                    item.fileSize = MediaStoreUtils.fetchFileSize(
                        url = item.downloadUrl,
                        referer = item.requestHeaders.optString("Referer", ""),
                        cookie = item.requestHeaders.optString("Cookie", "")
                    )

                    if (item.fileSize > 0) {
                        item.fileSizeStr = CollectionUtils.formatSize(item.fileSize)

                        // isActive skips the refresh after cancellation. The rebind then sees
                        // fileSize > 0, so it does not start another fetch.
                        withContext(Dispatchers.Main) {
                            if (isActive) {
                                // The item's position now, as the list may have changed meanwhile.
                                items.indexOf(item).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
                            }
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.d(e)
                }
            }
        }

        // Map click listener to views
        val rootView = binding.root
        // The listener captures item and the bind-time position i, so the position it reports can
        // be stale if the list changes without a rebind.
        val clickListener = View.OnClickListener { v ->
            when (v) {
                rootView, binding.imageViewPreview -> {
                    listener.onItemClick(item, i)
                }

                binding.imageViewDownload, binding.imageViewPlay, binding.imageViewItemPlayIcon -> {
                    listener.onClickDownload(item, i)
                }
            }
        }

        binding.imageViewDownload.setOnClickListener(clickListener)
        rootView.setOnClickListener(clickListener)
        binding.imageViewPlay.setOnClickListener(clickListener)
        binding.imageViewItemPlayIcon.setOnClickListener(clickListener)
        binding.imageViewPreview.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_download_option, parent, false)

        val binding = ListItemDownloadOptionBinding.bind(rootView)

        return DownloadOptionItemHolder(binding)
    }

    /**
     * Only the job started by the latest fetching bind is cancelled; earlier ones keep running.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        adapterJob?.cancel()
    }

    // ---------------------- ViewHolder + Listener ----------------------

    inner class DownloadOptionItemHolder(val binding: ListItemDownloadOptionBinding) :
            RecyclerView.ViewHolder(binding.root)

    /**
     * Both callbacks receive the item and the position from the bind that attached the listener.
     */
    interface DownloadOptionListener {
        fun onItemClick(item: DownloadOption, position: Int)
        fun onClickDownload(item: DownloadOption, position: Int)
    }
}
