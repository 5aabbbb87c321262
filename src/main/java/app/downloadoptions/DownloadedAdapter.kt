/*
 * Shows a list of downloaded files in a RecyclerView, with native ad rows mixed in at positions
 * kept in nativeAds. addNativeAds inserts placeholder AppFile rows into the list and records their
 * positions. getItemViewType then marks those positions as ads, so onCreateViewHolder and
 * onBindViewHolder build either an ad row or a file row. File rows set their text and load a
 * thumbnail through Glide. The source of that thumbnail depends on the file type, the Android
 * version and whether a MediaStore content URI is available. Taps and popup-menu choices reach the
 * ItemActionListener with the item and its adapter position.
 */
package app.downloadoptions

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ads.AdInfo
import analytics.AnalyticsCounters
import app.files.AppFile
import app.databinding.DownloadingItemBinding
import app.download.DownloadStatus
import app.download.FileCategory
import app.download.FileType
import app.download.MediaStoreInfos as MediaStoreInfo
import app.AppGlobals
import logging.ErrorLogger
import app.media.MediaStoreUtils
import app.utils.CollectionUtils
import extensions.inflate
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import download.insta.videos.igdownloader.igstories.repost.R
import java.util.ArrayList
import java.util.Date

class DownloadedAdapter(val activity: AppCompatActivity, val items: List<AppFile>, val listener: ItemActionListener):
    RecyclerView.Adapter<EmptyViewHolder>() {

    /**
     * Ad slots in adapter positions; more than one entry may share a position, and
     * onBindViewHolder then picks one at random.
     */
    val nativeAds = ArrayList<NativeAdInfo>()

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * The list of ad positions is rebuilt on every call, so the cost grows with the number of ads.
     */
    override fun getItemViewType(position: Int): Int {
        val positions = nativeAds.map {
            return@map it.position
        }
        if(positions.contains(position)) return DownloadItemType.NATIVE_AD.value
        return DownloadItemType.NORMAL.value
    }
    /**
     * Ad rows and file rows share the EmptyViewHolder type, and the view type chosen by
     * getItemViewType decides which cast below applies.
     */
    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {
        if(this.getItemViewType(position) == DownloadItemType.NATIVE_AD.value) {
            val viewHolder = holder

            (viewHolder.itemView as RelativeLayout).removeAllViews()

            val nativeAdInfoList = nativeAds.filter {
                return@filter it.position == position
            }

            val nativeAdInfo = nativeAdInfoList.randomOrNull()

            AnalyticsCounters.showNativeAd(
                activity,
                viewHolder.itemView as ViewGroup,
                nativeAdInfo?.adSize ?: "small")

        } else {
            val viewHolder = holder as ItemViewHolder

            val item = items[position]

            viewHolder.binding.imageViewShowInfo.visibility = View.INVISIBLE

            viewHolder.binding.textViewTitle.text = item.title
            viewHolder.binding.textViewFileSize.text = CollectionUtils.formatSize(item.fileSize)
            viewHolder.binding.textViewDuration.text = CollectionUtils.formatDuration(item.duration)
            // Duration shows only for video or audio items with a positive duration, for example
            // an audio item with duration 0 hides it.
            viewHolder.binding.textViewDuration.visibility = if(listOf(FileCategory.VIDEO.fileType.typeId, FileCategory.AUDIO.fileType.typeId).contains(item.typeId) && item.duration > 0) View.VISIBLE else View.GONE
            viewHolder.binding.imageViewPlay.visibility = if(item.typeId == FileCategory.VIDEO.fileType.typeId) View.VISIBLE else View.GONE
            // Reset because the non-media branch below sets a tint, and a recycled holder would
            // otherwise keep it on a real thumbnail.
            viewHolder.binding.imageViewItemImage.imageTintList = null

            val fileTypeResource = AppGlobals.fileTypeResources.iconFor(FileType.fromId(item.typeId))
            fileTypeResource.let {
                Glide.with(activity).load(it).into(viewHolder.binding.imageViewFileType)
            }

            val thumbnailSize =
                Size(
                    activity.resources.getDimension(R.dimen.thumbnailSize96).toInt(),
                    activity.resources.getDimension(R.dimen.thumbnailSize96).toInt())
            var contentUri: Uri? = null
            // A content URI is only built when MediaStore use is not disabled, the item's location
            // is 0 and it has a positive MediaStore id; otherwise both it and mediaStoreInfo stay
            // null.
            if(!CollectionUtils.isMediaStoreDisabled() && item.location == 0 && item.mediaStoreId > 0) {
                contentUri = MediaStoreUtils.getContentUri(item.typeId, item.mediaStoreId)
            }
            val mediaStoreInfo: MediaStoreInfo? = if(contentUri != null) MediaStoreUtils.getMediaStoreInfo(activity.applicationContext, contentUri) else null

            // Set when the thumbnail must come from item.thumbnailUrl instead, either because a
            // stored URL exists or because local loading threw.
            var requiresFallback = false
            // Errors from this step are swallowed so that binding goes on.
            try {
                if ((URLUtil.isHttpUrl(item.url) || URLUtil.isHttpsUrl(item.url)) == true && item.url?.contains("tiktok.com") == true) {
                    item.updateThumbnail("")
                }
            } catch (e: Exception) {

            }


            if(item.isVideo()) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q, a video without a thumbnail URL gets a frame decoded by Glide from
                    // its file path.
                    if(item.thumbnailUrl.isNullOrEmpty()) {
                        try {
                            Glide.with(activity.applicationContext)
                                .asBitmap()
                                .load(item.filePath)
                                .placeholder(R.drawable.ic_thumbnail_placeholder)
                                .into(viewHolder.binding.imageViewItemImage)
                        } catch (e: Exception) {
                            ErrorLogger.logError(e)
                            requiresFallback = true
                        }
                    } else requiresFallback = true
                } else {
                    // mediaStoreInfo is non-null only when contentUri was set, so the non-null
                    // assertion holds; disk caching is off for this thumbnail.
                    if(item.thumbnailUrl.isNullOrEmpty() && mediaStoreInfo != null) {
                        try {
                            Glide.with(activity.applicationContext).asBitmap().load(
                                activity.contentResolver.loadThumbnail(contentUri!!, thumbnailSize, null)).apply(
                                RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .placeholder(R.drawable.ic_thumbnail_placeholder)
                                .into(viewHolder.binding.imageViewItemImage)
                        } catch (e: Exception) {
                            ErrorLogger.logError(e)
                            requiresFallback = true
                        }
                    } else requiresFallback = true
                }
            } else if(item.isImage()) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Glide.with(activity).load(item.filePath).into(viewHolder.binding.imageViewItemImage)
                } else {
                    // From Q on, files with location 0 load through the content URI instead of the
                    // raw path, when they have one.
                    if(item.location == 0 && contentUri != null) {
                        Glide.with(activity.applicationContext).asBitmap().load(contentUri).into(viewHolder.binding.imageViewItemImage)
                    } else {
                        Glide.with(activity).load(item.filePath).into(viewHolder.binding.imageViewItemImage)
                    }
                }
            } else {
                // Other file types show a generic image for their type, tinted with the colour the
                // theme resolves for colorOnWhite.
                val typedValue = TypedValue()
                activity.theme.resolveAttribute(R.attr.colorOnWhite, typedValue, true)
                viewHolder.binding.imageViewItemImage.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(activity, typedValue.resourceId))
                Glide.with(activity).load(
                    AppGlobals.fileTypeResources.imageFor(FileType.fromId(item.typeId))
                ).into(viewHolder.binding.imageViewItemImage)
            }

            // Runs after the type branch, so a failed or skipped local load is replaced by the
            // thumbnail URL with the same placeholder.
            if(requiresFallback == true) {
                Glide.with(activity)
                    .load(item.thumbnailUrl)
                    .placeholder(R.drawable.ic_thumbnail_placeholder)
                    .into(viewHolder.binding.imageViewItemImage)
            }

            // Each bind makes new listeners holding this item and position, replacing those from
            // the holder's earlier use.
            viewHolder.binding.imageViewPopupMenu.setOnClickListener(ItemClickListener(this, item, position, ClickAction.POPUP))

            viewHolder.binding.imageViewShowInfo.setOnClickListener(ItemClickListener(this, item, position, ClickAction.SHOW_INFO))

            viewHolder.binding.imageViewItemImage.setOnClickListener(ItemClickListener(this, item, position, ClickAction.THUMBNAIL))

            (viewHolder.binding.imageViewPlayIconOverImage as AppCompatImageView).setOnClickListener(
                ThumbnailClickListener(
                    viewHolder,
                    item,
                    position,
                    ClickAction.PLAY
                )
            )


            viewHolder.binding.root.setOnClickListener(ItemClickListener(this, item, position, ClickAction.ITEM))
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        // Any view type other than NATIVE_AD gets a file row.
        if(viewType != DownloadItemType.NATIVE_AD.value) {
            return ItemViewHolder(
                DownloadingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            return NativeAdViewHolder(parent.inflate(R.layout.list_item_native_ad, false))
        }
    }

    inner class ItemViewHolder(val binding: DownloadingItemBinding): EmptyViewHolder(binding.root)



    /**
     * A nested class rather than an inner one, so it reaches the activity and listener through the
     * adapter passed in.
     */
    class ItemClickListener(val adapter: DownloadedAdapter, val item: AppFile, val position: Int, val clickAction: ClickAction): View.OnClickListener {

        override fun onClick(v: View?) {
            if(clickAction == ClickAction.POPUP) {
                // Anchors the menu at the tapped view and routes choices to PopupMenuClickListener
                // with the same item and position.
                val popupMenu = PopupMenu(adapter.activity, v as View, Gravity.END)
                popupMenu.inflate(R.menu.menu_downloaded)

                popupMenu.setOnMenuItemClickListener(
                    PopupMenuClickListener(
                        adapter,
                        item,
                        position
                    )
                )
                popupMenu.show()

            } else if(clickAction == ClickAction.ITEM) {
                adapter.listener.onItemClicked(item, position)
            } else if(clickAction == ClickAction.THUMBNAIL) {
                adapter.listener.onItemClicked(item, position)
            } else if(clickAction == ClickAction.SHOW_INFO) {
                adapter.listener.onShowInfo(item, position)
            }
        }
    }

    inner class ThumbnailClickListener(val itemView: ItemViewHolder, val item: AppFile, val position: Int, val clickAction: ClickAction): View.OnClickListener {

        override fun onClick(v: View?) {
            if(clickAction == ClickAction.PLAY) {
                listener.onItemClicked(items[position], position)
            }
        }
    }

    /**
     * Rewrites the given list in place: it removes old placeholders, recomputes nativeAds and
     * inserts one placeholder per ad. If ads or native ads are switched off, it returns before
     * changing anything.
     */
    fun addNativeAds(items: ArrayList<AppFile>, position: Int = 0) {
        if(AnalyticsCounters.adsEnabled == false || AnalyticsCounters.showNativeAd == false) return


        // Placeholder items from an earlier pass are removed before new ones are inserted
        val nativeAdsItemPositions = items.indices.filter {
            items[it].title == "__nativead__"
        }

        // Removing from the highest index down keeps the lower indices that are still queued for
        // removal valid.
        for (index in nativeAdsItemPositions.indices.reversed()) {
            items.removeAt(nativeAdsItemPositions[index])
        }

        // Cleared before the remaining checks, so failing them leaves no ad positions and no
        // placeholders.
        nativeAds.clear()
        if(AnalyticsCounters.adsEnabled == false) return
        if(AnalyticsCounters.getAdCount(activity) <= 0) return
        if(AnalyticsCounters.adLoader?.getConfig(AdInfo.ADMOB) == null) return


        // An empty list gives the range 0..-1, so no ads are planned.
        for (index in 0..items.size - 1) {
            // With a frequency of 5 and the default position 0, index 0 matches position, index 5
            // is a multiple, and index 10 as well.
            val shouldShowBottomAd = index > 0 && index % AnalyticsCounters.nativeAdFrequency == 0

            // Each earlier ad will be inserted before this one, so its index shifts by their
            // count: with frequency 5 and position 0 the ads land at 0, 6 and 12. Each one comes
            // just before the items that were originally at 0, 5 and 10.
            val offset: Int = nativeAds.size
            if(shouldShowBottomAd) {
                nativeAds.add(
                    NativeAdInfo(
                        index + offset,
                        "small"
                    )
                )
            } else if(position == index) {
                nativeAds.add(
                    NativeAdInfo(
                        index + offset,
                        "small"
                    )
                )
            }

        }

        nativeAds.forEach {
            // The check allows insertion at index size, which appends at the end.
            if(items.size >= it.position) {
                items.add(it.position, AppFile(
                    -1,
                    "",
                    "",
                    "",
                    "",
                    0, 0,
                    FileCategory.VIDEO.fileType.typeId,
                    "",
                    DownloadStatus.DOWNLOADING.status, Date(), 0,
                    "", "", "", "").apply {
                    // The title marks the row as a placeholder, which is how a later call finds
                    // and removes it.
                    title = "__nativead__"
                })
            }
        }
    }


    enum class ClickAction {
        /**
         * PLAY is used only by ThumbnailClickListener; POPUP, ITEM, THUMBNAIL and SHOW_INFO by
         * ItemClickListener.
         */
        PLAY, POPUP, ITEM, THUMBNAIL, SHOW_INFO
    }


    /**
     * The adapter calls onItemClicked and onShowInfo directly; the remaining callbacks are reached
     * through PopupMenuClickListener.
     */
    interface ItemActionListener {
        fun onShare(item: AppFile, position: Int)
        fun onItemClicked(item: AppFile, position: Int)
        fun onDelete(item: AppFile, position: Int)
        fun onRename(item: AppFile, position: Int)
        fun onOpenInTwitter(item: AppFile, position: Int)
        fun onShowInfo(item: AppFile, position: Int)
        fun onCopyText(item: AppFile, position: Int)
        fun onDownloadAgain(item: AppFile, position: Int)
        fun onMoveToPrivate(item: AppFile, position: Int)
        fun onUnlockFile(item: AppFile, position: Int)
    }
}
