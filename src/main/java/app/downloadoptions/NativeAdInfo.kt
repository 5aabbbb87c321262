/*
 * Pairs a list position with the ad size shown there.
 */
package app.downloadoptions

data class NativeAdInfo(val position: Int,val adSize:String)
