/*
 * Runs add, hide and show operations on one fragment container, each committed at once with
 * commitNow. The open FragmentTransaction lives in a field, so every operation must go
 * beginTransaction, then the operation, then commitTransaction. For hide or show,
 * applyFragmentOperation asks the fragment under the tag for its NavigatorTransaction. It falls
 * back to defaultTransaction when no fragment has that tag or the fragment is not a
 * TransactionProvider, and other transaction types do nothing.
 */
package app.navigation3

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.fragment.state.FragmentData
import app.navigation.NavigatorTransaction
import app.navigation.TransactionType
import app.navigation2.TransactionProvider

class FragmentTransactionController(val fragmentManager : FragmentManager, val containerId : Int, val defaultTransaction : NavigatorTransaction){

    /**
     * Null between operations; while it is non-null, beginTransaction reuses it instead of opening
     * a second transaction.
     */
    var fragmentTransaction : FragmentTransaction? = null

    fun addFragment(fragmentData: FragmentData){
        beginTransaction()
        // op code 1 adds the fragment to the container
        fragmentTransaction?.add(containerId, fragmentData.fragment, fragmentData.fragmentTag)
        commitTransaction()
    }

    fun beginTransaction(){
        if(fragmentTransaction==null)
            fragmentTransaction = fragmentManager.beginTransaction()
    }

    fun commitTransaction(){
        fragmentTransaction?.commitNow()
        // Cleared after the commit because a committed transaction cannot be committed again, so
        // the next beginTransaction starts a new one.
        this.fragmentTransaction = null
    }

    fun applyFragmentOperation(fragmentTag : String) {
        val navigatorTransaction = getNavigatorTransaction(fragmentTag)

        when(navigatorTransaction.transactionType) {
            TransactionType.HIDE -> {
                beginTransaction()
                fragmentTransaction?.let {
                    findOrRestoreFragment(fragmentTag)?.let { fragment -> it.hide(fragment) }
                }
                commitTransaction()
            }
            TransactionType.SHOW -> {
                beginTransaction()
                fragmentTransaction?.let {
                    findOrRestoreFragment(fragmentTag)?.let { fragment -> it.show(fragment) }
                }
                commitTransaction()
            }
            else -> { /* no-op */
            }
        }
    }

    fun findFragmentByTag(fragmentTag: String) = fragmentManager.findFragmentByTag(fragmentTag)

    fun getNavigatorTransaction(fragmentTag: String): NavigatorTransaction = findFragmentByTag(fragmentTag).let { fragment ->
        (fragment as? TransactionProvider)?.getNavigatorTransaction() ?: defaultTransaction
    }

    fun findOrRestoreFragment(fragmentTag : String) : Fragment? {
        var fragment = findFragmentByTag(fragmentTag)
        if (null == fragment) {
            // A fragment added by a commit that has not run yet cannot be found by tag, so the
            // lookup is repeated only if pending work actually ran; otherwise null is returned and
            // hide or show is skipped.
            val pendingTransactionsExecuted = fragmentManager.executePendingTransactions()
            if (pendingTransactionsExecuted) {
                fragment = findFragmentByTag(fragmentTag)
            }
        }
        return fragment
    }
}
