/*
 * Lists users from items, each a JSON object holding a nested user, and can put native ads at the
 * positions recorded in stories. getItemViewType checks stories to choose the row kind, and
 * onCreateViewHolder inflates either the ad layout or the user layout. onBindViewHolder either
 * fills the ad through AnalyticsCounters or shows the user's name, username and photo, with a ring
 * when the user has recent reel media. The row and its menu button each get a UserClickListener,
 * and the popup menu passes its choices to UserActionListener.
 */
package app.downloadoptions

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import download.insta.videos.igdownloader.igstories.repost.R
import extensions.inflate
import org.json.JSONObject
import analytics.AnalyticsCounters
import databinding.UserItemBinding

class UserAdapter(val activity: AppCompatActivity,val items: List<JSONObject>,val listener:UserActionListener) :
    RecyclerView.Adapter<EmptyViewHolder>() {
    // Positions and sizes of the native ads shown in the list
    val stories:ArrayList<NativeAdInfo> = ArrayList<NativeAdInfo>()
    /**
     * Callbacks fired from the popup menu, each receiving the user's JSON and its adapter
     * position.
     */
    interface UserActionListener {
        fun onStoriesClick(json: JSONObject,position:Int)
        fun onProfilePhotoClick(json: JSONObject,position:Int)
    }
    /**
     * Ads are not added to this count, so an ad position replaces the user item at that index.
     */
    override fun getItemCount(): Int {
        return items.size
    }
    override fun getItemViewType(position: Int): Int {
        // Rebuilds the position list on every call, so the cost grows with the number of ad
        // entries.
        val list = stories.map { nativeAdInfo -> nativeAdInfo.position }
        if(list.contains(position)){
            return DownloadItemType.NATIVE_AD.value;
        }
        return DownloadItemType.NORMAL.value;
    }
    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {
        // Casting itemView requires the root of list_item_native_ad to be a RelativeLayout;
        // clearing it first means a recycled holder starts empty before the ad is shown.
        if(getItemViewType(position) == DownloadItemType.NATIVE_AD.value){
            (holder.itemView as RelativeLayout).removeAllViews();
            // When several entries share a position, the size of the first one is used; the size
            // defaults to small when no entry is found.
            val nativeAdInfo = stories.filter { s -> s.position == position }.firstOrNull()
            AnalyticsCounters.showNativeAd(
                activity,
                holder.itemView as ViewGroup,
                nativeAdInfo?.adSize ?: "small"
            );
        } else {
            val viewHolder = (holder as UserViewHolder)
            val instaUser = items[position]
            viewHolder.binding.textViewTitle.setText(instaUser.getJSONObject("user").getString("full_name"))
            viewHolder.binding.textViewDescription.setText(instaUser.getJSONObject("user").getString("username"))
            // Both branches set strokeWidth so that a recycled holder never keeps the ring from a
            // previous user; for example, latest_reel_media 0 gives a width of 0.
            if (instaUser.getJSONObject("user").optInt("latest_reel_media", 0) > 0) {
                viewHolder.binding.imageViewPhoto.strokeWidth =
                    activity.applicationContext.resources.getDimension(R.dimen.space2)
            } else {
                viewHolder.binding.imageViewPhoto.strokeWidth = 0f
            }
            Glide.with(activity.applicationContext)
                .load(instaUser.getJSONObject("user").getString("profile_pic_url"))
                .placeholder(R.drawable.ic_thumbnail_placeholder)
                .into(viewHolder.binding.imageViewPhoto)
            // The row and the menu button share one listener class and differ only in the trailing
            // number, 0 or 1.
            viewHolder.binding.root.setOnClickListener(UserClickListener(viewHolder,instaUser,position,0))
            viewHolder.binding.imageViewPopupMenu.setOnClickListener(UserClickListener(viewHolder,instaUser,position,1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        if(viewType == DownloadItemType.NATIVE_AD.value){
            val layoutView = parent.inflate(R.layout.list_item_native_ad, false)
            return NativeAdViewHolder(layoutView);
        }else{
            val layoutView = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_insta_user, parent, false)
            val binding = UserItemBinding.bind(layoutView)
            return UserViewHolder(binding)
        }
    }

    /**
     * Being an inner class gives the holder access to activity and listener for building its menu.
     */
    inner class UserViewHolder(val binding: UserItemBinding) :EmptyViewHolder(binding.root) {
        val adapter get() = this@UserAdapter
        /**
         * Anchors the popup to the menu button and attaches a listener bound to this user's JSON
         * and position before showing it.
         */
        fun showPopupMenu(json: JSONObject, position: Int) {
            val popupMenu = PopupMenu(activity,binding.imageViewPopupMenu)
            val inflater = popupMenu.menuInflater
            inflater.inflate(R.menu.insta_search_user_item_popup_menu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(UserMenuClickListener(this@UserAdapter,json,position))
            popupMenu.show()
        }
        inner class UserMenuClickListener(private val adapter: UserAdapter,private val json: JSONObject,
                                    private val position: Int) :
            PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // A null item or an unknown id returns false, which leaves the click unhandled;
                // both known ids return true after notifying the listener.
                return when (item?.itemId) {
                    R.id.navigation_show_stories -> {
                        adapter.listener.onStoriesClick(json,position)
                        true
                    }
                    R.id.navigation_show_profile_photo -> {
                        adapter.listener.onProfilePhotoClick(json,position)
                        true
                    }
                    else -> false
                }
            }
        }
    }

}
