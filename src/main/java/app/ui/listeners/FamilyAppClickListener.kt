/*
 * Handles a tap on a family app item by logging an analytics event, then launching the app if its
 * package is installed or opening its store page if not.
 */
package app.ui.listeners

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import app.downloadoptions.FamilyAppsAdapter.ItemClickListener
import app.support.firebaseAnalyticWrapper
import download.insta.videos.igdownloader.igstories.repost.ui.activities.FamilyAppsActivity
import org.json.JSONObject

class FamilyAppClickListener(private val activity: FamilyAppsActivity) : ItemClickListener {
    override fun onItemClick(item: JSONObject, position: Int) {
        val bundle = Bundle()
        bundle.putString("app_name", item.getString("short_name".replace(" ", "")))
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickFamilyAppInFamily", bundle)

        val context = activity.applicationContext
        val packageName = item.getString("package_name")
        // Counts as installed only if getPackageInfo returns; any exception, such as an unknown
        // package name, means not installed.
        val appInstalled: Boolean = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }
        if (!appInstalled) {
            try {
                // If nothing can handle the market scheme, the exception falls through to the
                // https store page.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: Exception) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        } else {
            // An installed package can lack a launch intent, in which case this is null and a
            // toast is shown instead.
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            intent?.let {
                context.startActivity(it)
            } ?: run {
                Toast.makeText(context, "No application installed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
