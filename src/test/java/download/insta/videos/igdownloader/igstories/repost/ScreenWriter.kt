/*
 * Walks the view tree of an activity's window depth first. It keeps the text of each visible,
 * non-empty TextView in tree order and skips hidden views together with all their children. It
 * then lays the window out at a fixed 1080x1920 and draws it into a bitmap.
 */
package download.insta.videos.igdownloader.igstories.repost

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/** Writes what a screen shows: its visible texts, and a PNG of it, under target/screens. */
object ScreenWriter {
    fun write(name: String, activity: Activity) {
        val dir = File("target/screens").apply { mkdirs() }
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // Returning here skips the whole subtree, so text inside a hidden container is never
            // listed.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        // One text per line, ending with a newline; a screen with no text gives a file holding
        // just "\n".
        File(dir, "$name.txt").writeText(texts.joinToString("\n") + "\n")
        // An exact measure and layout make the picture the same size no matter what size the test
        // window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
