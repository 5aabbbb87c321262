package extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates a layout for this parent. */
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
