/*
 * Declares an open view holder that adds nothing to RecyclerView.ViewHolder.
 */
package app.downloadoptions

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
