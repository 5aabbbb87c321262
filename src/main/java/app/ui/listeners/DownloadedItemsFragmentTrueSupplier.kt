/*
 * Builds a new DownloadedItemsFragment with true on every invocation.
 */
package app.ui.listeners

import app.downloads.DownloadedItemsFragment
import kotlin.jvm.internal.Lambda

object DownloadedItemsFragmentTrueSupplier : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any = DownloadedItemsFragment(true)
}
