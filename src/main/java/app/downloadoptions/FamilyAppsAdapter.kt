/*
 * Lists entries described by JSONObjects, showing each one's name, description and icon, and hands
 * row clicks to a ThumbnailClickListener built with this adapter, the entry, its position and code
 * 3.
 */
package app.downloadoptions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import databinding.UserItemBinding
import download.insta.videos.igdownloader.igstories.repost.R
import org.json.JSONObject

class FamilyAppsAdapter(val activity: AppCompatActivity, val items: List<JSONObject>, val listener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recyclerViewHolder = holder as FamilyAppsViewHolder
        val item = items[position]
        // A missing name shows "Unknown" and a missing description shows nothing.
        recyclerViewHolder.binding.textViewName.text = item.optString("name", "Unknown")
        recyclerViewHolder.binding.textViewDescription.text = item.optString("description", "")

        // Unlike the fields above, image_url is read with getString, which throws JSONException
        // when the key is absent, so every entry needs it.
        Glide
            .with(activity.applicationContext)
            .load(item.getString("image_url"))
            .placeholder(R.drawable.ic_thumbnail_placeholder)
            .into(recyclerViewHolder.binding.imageViewIcon)
        recyclerViewHolder.binding.root.setOnClickListener(
            ThumbnailClickListener(
                this,
                item,
                position,
                3
            )
        )

    }

    /**
     * There is a single row type, so viewType is ignored and every row inflates
     * list_item_family_apps, bound through UserItemBinding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FamilyAppsViewHolder(UserItemBinding.bind(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_family_apps, parent, false)
        ))
    }

    inner class FamilyAppsViewHolder(val binding: UserItemBinding) : EmptyViewHolder(binding.root)

    interface ItemClickListener {
        fun onItemClick(item: JSONObject, position: Int)
    }
}
