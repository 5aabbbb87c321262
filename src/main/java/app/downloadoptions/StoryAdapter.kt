/*
 * Shows a horizontal row of story owners, one per JSON object in items, each with a username and a
 * profile picture. onCreateViewHolder builds the binding by hand, checking that each child view
 * exists. onBindViewHolder fills the binding from the story's nested user object. A tap passes the
 * story and its position to a StoryItemClickListener built from this adapter.
 */
package app.downloadoptions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import download.insta.videos.igdownloader.igstories.repost.R
import org.json.JSONObject

class StoryAdapter(val activity:AppCompatActivity,val items:List<JSONObject>,val listener:StoryClickListener):RecyclerView.Adapter<EmptyViewHolder>() {
    /**
     * Receives the tapped story's JSON together with its adapter position.
     */
    interface StoryClickListener{
        fun onStoryClick(json: JSONObject,position: Int)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns StoryViewHolder, and
        // getItemViewType is not overridden, so every row has the same view type.
        val viewHolder = holder as StoryViewHolder
        val story = items[position]
        // getJSONObject and getString throw JSONException when user or username is absent, so each
        // item must carry both.
        viewHolder.binding.textViewLabel.setText(story.getJSONObject("user").getString("username"))
        // optString falls back to an empty string when profile_pic_url is missing, so a story
        // without one does not throw here.
        Glide.with(activity.applicationContext)
            .load(story.getJSONObject("user").optString("profile_pic_url",""))
            .placeholder(R.drawable.ic_thumbnail_placeholder)
            .into(viewHolder.binding.imageViewIcon)
        // A new listener is set on each bind so that it captures this item's story and position,
        // not those of a recycled row.
        viewHolder.binding.root.setOnClickListener(StoryItemClickListener(this,story,position,4))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_insta_story_horizontal, parent, false)
        // missingId follows the lookup in progress: if imageViewIcon is found but textViewLabel is
        // not, the exception names textViewLabel.
        var missingId = R.id.imageViewIcon
        val imageViewIcon = ViewBindings.findChildViewById<ShapeableImageView>(layoutView, R.id.imageViewIcon)
        if (imageViewIcon != null) {
            missingId = R.id.textViewLabel
            val textViewLabel = ViewBindings.findChildViewById<AppCompatTextView>(layoutView, R.id.textViewLabel)
            if (textViewLabel != null) {
                val binding = ListItemInstaStoryHorizontalBinding(layoutView, imageViewIcon, textViewLabel)
                return StoryViewHolder(binding)
            }
        }
        // Reached only when a lookup returned null; the message gives the resource name of the
        // first view not found.
        throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(missingId))
    }

    class StoryViewHolder(val binding: ListItemInstaStoryHorizontalBinding):EmptyViewHolder(binding.root){
        companion object{
            val viewType:Int = 0;
        };
    }
}
