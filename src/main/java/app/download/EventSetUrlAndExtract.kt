/*
 * Event carrying one URL string to set and extract.
 */
package app.download

data class EventSetUrlAndExtract(val url: String)
