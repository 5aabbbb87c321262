package app.fragments

import androidx.fragment.app.Fragment

/**
 * Supplies a title for the given fragment.
 */
interface FragmentTitleProvider {
    /**
     * Returns null when no title is available for the fragment.
     */
    fun titleFor(fragment: Fragment): String?
}
