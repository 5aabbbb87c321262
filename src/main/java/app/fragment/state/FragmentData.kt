/*
 * Pairs a fragment with its tag and an optional transition direction.
 */
package app.fragment.state

import androidx.fragment.app.Fragment
import transition.TransitionDirection

data class FragmentData(val fragment: Fragment, val fragmentTag: String, val transitionAnimation: TransitionDirection? = null)
