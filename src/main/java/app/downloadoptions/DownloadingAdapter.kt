/*
 * Shows a list of AppFile downloads in a RecyclerView and turns any row whose position appears in
 * nativeAdSlots into an ad container. getItemViewType decides the row kind, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder either fills the ad container through
 * AnalyticsCounters or renders the item's title, sizes, progress, status-dependent controls and
 * thumbnail. Clicks on a row's buttons and image go to listener objects built on each bind with
 * the item and its position, and those reach the DownloadItemListener held by this adapter.
 */
package app.downloadoptions

import android.app.Activity
import android.content.ContentUris
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import analytics.AnalyticsCounters
import app.AppGlobals
import databinding.DownloadingItemBinding
import app.download.DownloadStatus
import app.download.FileCategory
import app.download.FileType
import download.insta.videos.igdownloader.igstories.repost.R
import extensions.inflate
import app.files.AppFile
import app.utils.CollectionUtils

/**
 * Rows map one to one onto items by adapter position, and getItemCount is just items.size, so an
 * ad slot adds no row: the item at that index is drawn as an ad instead. listener is public so
 * that menu listeners holding this adapter can forward to it.
 */
class DownloadingAdapter(
        val activity: AppCompatActivity,
        val items: List<AppFile>,
        val listener: DownloadItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the position of each entry is read here, so listing the same position twice has the
     * same effect as listing it once.
     */
    val nativeAdSlots: ArrayList<NativeAdInfo> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The positions are collected afresh on every call, so each lookup walks the whole slot
        // list. For example, slots at 3 and 10 make rows 3 and 10 ad rows and every other row a
        // download row.
        val nativePos: MutableList<Int> = mutableListOf()
        nativeAdSlots.forEach {
            nativePos.add(it.position)
        }
        return if (nativePos.contains(position)) {
            DownloadItemType.NATIVE_AD.value
        } else {
            DownloadItemType.NORMAL.value
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            getItemViewType(position) == DownloadItemType.NATIVE_AD.value -> {
                // The ad layout's root is cast to RelativeLayout, so list_item_native_ad must keep
                // a RelativeLayout root or this throws ClassCastException.
                val nativeView = holder.itemView as RelativeLayout
                // A recycled ad holder may still contain the previous ad's views, so they are
                // cleared before a new small ad is placed into it.
                nativeView.removeAllViews()
                AnalyticsCounters.showNativeAd(activity, holder.itemView as ViewGroup, "small")
            }
            else -> {
                // Non-ad rows were created as DownloadingViewHolder by onCreateViewHolder, which
                // is what this cast relies on.
                val viewHolder = holder as DownloadingViewHolder
                val item = items[position]
                viewHolder.binding.textViewTitle.text = item.title
                viewHolder.binding.textViewDuration.text = CollectionUtils.formatDuration(item.duration)

                // Downloaded size, with the total size when it is known
                val downloadedSizeText = if (item.fileSize > 0) {
                    "${CollectionUtils.formatSize(item.downloadedSize)}/${CollectionUtils.formatSize(item.fileSize)}"
                } else {
                    CollectionUtils.formatSize(item.downloadedSize)
                }
                // A fileSize of zero or less is treated as an unknown total, so only the
                // downloaded amount is shown; otherwise both appear as downloaded/total.
                viewHolder.binding.textViewDownloadedSize.text = downloadedSizeText
                // progress is written straight to the bar for unfinished items, while finished
                // items force the bar to 100 instead.
                val downloadPercentage = item.progress

                viewHolder.binding.textViewDuration.isVisible = item.duration > 0
                // Because holders are reused, every status-dependent control is reset here first,
                // and the branches below turn on only what their status needs. Without the reset,
                // a paused row could keep a pause button from an earlier binding.
                viewHolder.binding.textViewDownloadStatus.isVisible = false
                viewHolder.binding.imageViewPauseDownload.isVisible = false
                viewHolder.binding.imageViewResumeDownload.isVisible = false
                viewHolder.binding.imageViewCancelDownload.isVisible = true
                // The bar spins without a value only while downloading and before progress reaches
                // 1. DOWNLOADING with progress 0 spins, with progress 1 it shows a determinate
                // bar, and any other status is never indeterminate.
                viewHolder.binding.progressBarDownload.isIndeterminate = item.status == DownloadStatus.DOWNLOADING.status && downloadPercentage < 1

                // A finished item shows only its total size, a success-colored bar filled to 100
                // and the success message, with no cancel button.
                if (item.status == DownloadStatus.DOWNLOADED.status) {
                    val progress = 100
                    viewHolder
                            .binding
                            .textViewDownloadedSize
                            .text = CollectionUtils.formatSize(item.fileSize)
                    viewHolder
                            .binding
                            .progressBarDownload
                            .progressTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.colorSuccess
                            )
                    )
                    viewHolder
                            .binding
                            .textViewDownloadStatus
                            .isVisible = true
                    viewHolder
                            .binding
                            .textViewDownloadStatus
                            .text = activity
                            .applicationContext.getString(R.string.download_successful)
                    viewHolder.binding
                            .textViewDownloadStatus
                            .setTextColor(
                                    ContextCompat.getColor(
                                            activity,
                                            R.color.colorSuccess
                                    )
                            )

                    viewHolder.binding.progressBarDownload.progress = progress
                    viewHolder.binding.imageViewCancelDownload.isVisible = false
                } else {
                    // Unfinished states differ in bar tint and in which action is offered.
                    // Downloading offers pause, paused and failed offer resume, and failed also
                    // shows the error message; any other status gets only the cancel button and
                    // its progress value.
                    if (item.status == DownloadStatus.DOWNLOADING.status) {
                        viewHolder
                                .binding
                                .progressBarDownload
                                .progressTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(
                                        activity,
                                        R.color.colorSuccess
                                )
                        )
                        viewHolder.binding.imageViewPauseDownload.isVisible = true
                    } else if (item.status == DownloadStatus.PAUSED.status) {
                        viewHolder
                                .binding
                                .progressBarDownload
                                .progressTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(
                                        activity,
                                        activity.themeColor(
                                                R.attr.colorOnWhite
                                        )
                                )
                        )
                        viewHolder.binding.imageViewResumeDownload.isVisible =
                                true
                    } else if (item.status == DownloadStatus.FAILED.status) {
                        viewHolder
                                .binding
                                .progressBarDownload
                                .progressTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(
                                        activity,
                                        activity.themeColor(
                                                R.attr.colorError
                                        )
                                )
                        )
                        viewHolder.binding.imageViewResumeDownload.isVisible =
                                true
                        viewHolder
                                .binding
                                .textViewDownloadStatus
                                .isVisible = true
                        viewHolder
                                .binding
                                .textViewDownloadStatus
                                .text = activity
                                .applicationContext.getString(R.string.download_failed)
                        viewHolder
                                .binding
                                .textViewDownloadStatus
                                .setTextColor(
                                        ContextCompat.getColor(
                                                activity,
                                                activity.themeColor(
                                                        R.attr.colorError
                                                )
                                        )
                                )
                    }
                    // This is set after the branch so that every unfinished status, including ones
                    // no branch matches, shows its current progress.
                    viewHolder.binding.progressBarDownload.progress = downloadPercentage
                }
                // The tint is cleared first because only the fallback icon below sets one again;
                // otherwise a reused holder could tint a real thumbnail.
                viewHolder.binding.imageViewItemImage.imageTintList = null
                // The type-specific icon serves as the placeholder for remote thumbnails and as
                // the image itself when there is no thumbnail URL.
                val defaultImageResId =
                        AppGlobals.fileTypeResources.iconFor(
                                FileType
                                        .fromId(
                                                item.typeId
                                        )
                        )

                // Finished items show the saved file itself, while unfinished ones fall back to
                // the remote thumbnail or the type icon.
                if (item.status == DownloadStatus.DOWNLOADED.status) {
                    if (CollectionUtils.isMediaStoreDisabled()) {
                        // With the media store disabled, the file is loaded straight from its
                        // path.
                        Glide.with(activity.applicationContext)
                                .load(item.filePath)
                                .into(viewHolder.binding.imageViewItemImage)
                    } else {
                        val mediaId = item.mediaId
                        val mediaType = item.typeId
                        // The collection is picked from the type id. Images and GIFs share the
                        // Images collection, video and audio each have their own, and any other
                        // type uses Downloads on API 29 and above, where that collection exists,
                        // or no collection below it.
                        val contentUri =
                                when {
                                    mediaType == FileCategory.IMAGE.fileType.typeId -> {
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    }
                                    mediaType == FileCategory.GIF.fileType.typeId -> {
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    }
                                    mediaType == FileCategory.VIDEO.fileType.typeId -> {
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                    }
                                    mediaType == FileCategory.AUDIO.fileType.typeId -> {
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                    }
                                    else -> {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            MediaStore.Downloads.EXTERNAL_CONTENT_URI
                                        } else {
                                            null
                                        }
                                    }
                                }

                        // The row id is appended to the collection URI, so mediaId 42 in the Video
                        // collection gives that collection's URI ending in /42. With no collection
                        // the URI stays null.
                        val mediaUri: Uri? =
                                if (contentUri != null) ContentUris.withAppendedId(
                                        contentUri,
                                        mediaId
                                )
                                else null

                        Glide.with(activity.applicationContext)
                                .asDrawable()
                                .load(mediaUri)
                                .into(viewHolder.binding.imageViewItemImage)

                    }
                } else if (item.thumbnailUrl.isNotEmpty()) {
                    // While the download is unfinished, the remote thumbnail is loaded and the
                    // type icon shows until it arrives.
                    Glide
                            .with(activity.applicationContext)
                            .load(item.thumbnailUrl)
                            .placeholder(defaultImageResId)
                            .into(
                                    viewHolder.binding.imageViewItemImage
                            )
                } else {
                    // The fallback icon is tinted with the theme's colorOnWhite; this is the only
                    // path that leaves a tint on the image view.
                    viewHolder.binding.imageViewItemImage.imageTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                    activity,
                                    activity.themeColor(
                                            R.attr.colorOnWhite
                                    )
                            )
                    )
                    Glide
                            .with(activity.applicationContext)
                            .asDrawable()
                            .load(defaultImageResId)
                            .into(
                                    viewHolder.binding.imageViewItemImage
                            )
                }

                // Fresh listeners are made on each bind so they capture this row's current item
                // and position. The last argument tells them apart: 0 for the cancel button, 1 for
                // pause, 2 for resume and 3 for the image.
                viewHolder
                        .binding.imageViewCancelDownload.setOnClickListener (
                        DownloadActionListener(
                                this,
                                item,
                                position,
                                0
                        )
                )

                viewHolder
                        .binding.imageViewPauseDownload.setOnClickListener (
                        DownloadActionListener(
                                this,
                                item,
                                position,
                                1
                        )
                )


                viewHolder
                        .binding.imageViewResumeDownload.setOnClickListener (
                        DownloadActionListener(
                                this,
                                item,
                                position,
                                2
                        )
                )
                viewHolder.binding.imageViewItemImage.setOnClickListener (
                        DownloadActionListener(
                                this,
                                item,
                                position,
                                3
                        )
                )

                // The popup menu button gets a listener built with the view holder rather than the
                // adapter, with code 1.
                viewHolder
                        .binding
                        .imageViewPopupMenu
                        .setOnClickListener(
                                ThumbnailClickListener(
                                        viewHolder,
                                        item,
                                        position,
                                        1
                                )
                        )
            }
        }

    }

    /**
     * The view type from getItemViewType picks the layout. list_item_downloading is inflated
     * without attaching to parent, since RecyclerView adds row views itself, and is then bound to
     * DownloadingItemBinding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            DownloadItemType.NATIVE_AD.value -> {
                NativeAdViewHolder(
                        parent.inflate(
                                R.layout.list_item_native_ad,
                                false
                        )
                )
            }
            else -> {
                DownloadingViewHolder(
                        DownloadingItemBinding.bind(
                                LayoutInflater.from(
                                        parent.context
                                )
                                        .inflate(
                                                R.layout.list_item_downloading,
                                                parent,
                                                false
                                        )
                        )
                )
            }
        }

    }

    // Resolves a theme attribute to the resource id it refers to
    private fun Activity.themeColor(attr: Int): Int {
        // The attribute is resolved with references followed, and only its resource id is
        // returned, which callers pass to ContextCompat.getColor. The attribute must therefore
        // point at a color resource, because a literal color value leaves resourceId at 0.
        val value = TypedValue()
        theme.resolveAttribute(attr, value, true)
        return value.resourceId
    }

    /**
     * Keeps the generated binding so onBindViewHolder reaches the row's views without lookups.
     * Being inner, it also holds a reference to this adapter.
     */
    inner class DownloadingViewHolder(val binding: DownloadingItemBinding)
        : EmptyViewHolder(
            binding.root
    )

    /**
     * DownloadMenuListener calls onCopyText, onCopyLink, onOpenInTwitter, onDownloadAgain and
     * onCancelDownload on this interface, each with the row's item and adapter position.
     */
    interface DownloadItemListener {
        fun onDownloadAgain(item: AppFile, position: Int)
        fun onDelete(item: AppFile, position: Int)
        fun onCopyText(item: AppFile, position: Int)
        fun onOpenInTwitter(item: AppFile, position: Int)
        fun onCopyLink(item: AppFile, position: Int)
        fun onPauseDownload(item: AppFile, position: Int)
        fun onCancelDownload(item: AppFile, position: Int)
        fun onResumeDownload(item: AppFile, position: Int)
    }
}
