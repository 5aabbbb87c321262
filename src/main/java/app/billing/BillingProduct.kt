/*
 * Pairs a product ID with its billing type and a consumable flag.
 */
package app.billing

data class BillingProduct(val productId: String, val productType: String, val consumable: Boolean)
