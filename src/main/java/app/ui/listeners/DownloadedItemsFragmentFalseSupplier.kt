/*
 * Builds a new DownloadedItemsFragment with false on every invocation.
 */
package app.ui.listeners

import app.downloads.DownloadedItemsFragment
import kotlin.jvm.internal.Lambda

object DownloadedItemsFragmentFalseSupplier : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any = DownloadedItemsFragment(false)
}
