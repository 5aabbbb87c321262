/*
 * Wraps a nullable TransactionType; DEFAULT uses ATTACH_DETACH and is exposed as a static Java
 * field.
 */
package app.navigation

data class NavigatorTransaction(val transactionType: TransactionType?) {

    companion object{
        @JvmField
        val DEFAULT = NavigatorTransaction(TransactionType.ATTACH_DETACH)
    }
}
