/*
 * Immutable code and base URL pair; equality compares both fields together.
 */
package app.download

data class WebSource(val code: String, val baseUrl: String)
