/*
 * Row holder for native ads; it adds nothing to EmptyViewHolder.
 */
package app.downloadoptions

import android.view.View

class NativeAdViewHolder(layoutView: View) :  EmptyViewHolder(layoutView)
