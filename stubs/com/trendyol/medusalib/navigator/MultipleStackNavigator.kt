// Stand-in for the Medusa multi-stack navigator (not served here): each tab's root fragment is
// added once, on its first visit, and tabs are then switched by hiding one and showing the other,
// through the project's FragmentTransactionController.
package com.trendyol.medusalib.navigator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.fragment.state.FragmentData
import app.navigation2.NavigatorConfiguration
import app.navigation3.FragmentTransactionController

class MultipleStackNavigator(
    fragmentManager: FragmentManager,
    containerId: Int,
    private val rootFragmentProvider: List<() -> Any>,
    private val navigatorConfiguration: NavigatorConfiguration = NavigatorConfiguration()
) {
    private val controller = FragmentTransactionController(fragmentManager, containerId, navigatorConfiguration.defaultNavigatorTransaction)
    var currentTabIndex = -1
        private set

    fun initialize() = switchTab(navigatorConfiguration.initialTabIndex)

    fun getCurrentFragment(): Fragment? = controller.findOrRestoreFragment(tag(currentTabIndex))

    fun switchTab(index: Int) {
        if (index == currentTabIndex) return
        val old = getCurrentFragment()
        val next = controller.findOrRestoreFragment(tag(index))
        controller.beginTransaction()
        old?.let { controller.fragmentTransaction?.hide(it) }
        if (next == null) {
            controller.addFragment(FragmentData(rootFragmentProvider[index]() as Fragment, tag(index)))
        } else {
            controller.fragmentTransaction?.show(next)
            controller.commitTransaction()
        }
        currentTabIndex = index
    }

    private fun tag(index: Int) = "tab_$index"
}
