/*
 * Shows JSON-described entries in a horizontal list, each as a short name with a center-cropped
 * icon. Row clicks go to a ThumbnailClickListener built with this adapter, the entry, its position
 * and code 2. The view holder's binding is assembled by hand in onCreateViewHolder rather than
 * through a generated bind call.
 */
package app.downloadoptions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import download.insta.videos.igdownloader.igstories.repost.R
import org.json.JSONObject

class FamilyAppsHorizontalAdapter(val activity: AppCompatActivity, val items: List<JSONObject>, val listener: FamilyAppsHorizontalClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recyclerViewHolder = holder as FamilyAppsHorizontalViewHolder
        val item = items[position]
        // short_name and image_url are both read with getString, so an entry lacking either throws
        // JSONException during binding.
        recyclerViewHolder.binding.textViewName.text = item.getString("short_name")
        // Passing the activity, rather than the application context, ties the image request to
        // that activity's lifecycle.
        Glide
            .with(activity)
            .load(item.getString("image_url"))
            .placeholder(R.drawable.ic_thumbnail_placeholder)
            .centerCrop()
            .into(recyclerViewHolder.binding.imageViewIcon)
        recyclerViewHolder.binding.root.setOnClickListener(
            ThumbnailClickListener(
                this,
                item,
                position,
                2
            )
        )

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.list_item_family_apps_horizontal,
                parent,
                false
            )
        // missingId always names the view currently being looked up, so the exception reports the
        // first one not found. For example, a layout with the icon but without textViewName
        // reports textViewName.
        var missingId = R.id.imageViewIcon
        val imageViewIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.imageViewIcon)
        if (imageViewIcon != null) {
            missingId = R.id.textViewName
            val textViewName = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.textViewName)
            if (textViewName != null) {
                // The root is cast to ConstraintLayout, so list_item_family_apps_horizontal must
                // keep that root type.
                val layout = view as ConstraintLayout
                return FamilyAppsHorizontalViewHolder(FamilyAppsHorizontalBinding(layout, imageViewIcon, textViewName))
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    inner class FamilyAppsHorizontalViewHolder(val binding: FamilyAppsHorizontalBinding) : EmptyViewHolder(binding.root)

    interface FamilyAppsHorizontalClickListener {
        fun onItemClick(item: JSONObject, position: Int)
    }
}
