package app.navigation2

import app.navigation.NavigatorTransaction

/**
 * A fragment that chooses how the navigator swaps it in and out.
 */
interface TransactionProvider {
    /**
     * Chooses the transition used when this fragment is swapped.
     */
    fun getNavigatorTransaction(): NavigatorTransaction
}
