package app.ui.listeners

import veldatix.VeldaTixFragment
import kotlin.jvm.internal.Lambda

/**
 * Returns a new VeldaTixFragment on every call rather than a shared instance.
 */
object VeldaTixFragmentSupplier : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any = VeldaTixFragment()
}
