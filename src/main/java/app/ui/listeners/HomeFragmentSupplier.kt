/*
 * Builds a new HomeFragment on every invocation, never a shared one.
 */
package app.ui.listeners

import app.downloads.HomeFragment
import kotlin.jvm.internal.Lambda

object HomeFragmentSupplier : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any = HomeFragment()
}
