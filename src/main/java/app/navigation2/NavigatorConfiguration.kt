package app.navigation2

import app.navigation.NavigatorTransaction

/**
 * Navigator settings.
 *
 * @param initialTabIndex index of the tab that is active first
 * @param alwaysExitFromInitial whether going back from an initial screen always exits
 * @param defaultNavigatorTransaction transaction used by a navigator by default
 */
data class NavigatorConfiguration(
    val initialTabIndex: Int = 0,
    val alwaysExitFromInitial: Boolean = false,
    val defaultNavigatorTransaction: NavigatorTransaction = NavigatorTransaction.DEFAULT
)
