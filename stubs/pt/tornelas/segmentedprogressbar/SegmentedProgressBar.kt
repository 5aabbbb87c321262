// Stand-in for the segmented progress bar library (not served here): one bar per segment; the
// current segment fills over segmentDuration and then the next one loads; the listener hears of
// each change and of the end.
package pt.tornelas.segmentedprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

interface SegmentedProgressBarListener {
    fun onSegmentChanged(oldIndex: Int, newIndex: Int)
    fun onFinished()
}

class SegmentedProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs), Runnable {
    @JvmField val animationHandler = Handler(Looper.getMainLooper())
    var listener: SegmentedProgressBarListener? = null
    var segmentCount = 1
    var segmentDuration = 5000L
    var currentIndex = -1
        private set
    private var progress = 0
    private val paint = Paint()

    /** Loads the first segment, or fills the current one from where it stopped. */
    fun start() {
        if (currentIndex < 0) {
            loadSegment(1, false)
            return
        }
        animationHandler.removeCallbacks(this)
        animationHandler.postDelayed(this, segmentDuration / 100)
    }

    fun next() = loadSegment(1, false)

    fun loadSegment(offset: Int, userAction: Boolean) {
        animationHandler.removeCallbacks(this)
        val oldIndex = currentIndex
        val newIndex = (currentIndex + offset).coerceAtLeast(0)
        if (newIndex >= segmentCount) {
            listener?.onFinished()
            return
        }
        currentIndex = newIndex
        progress = 0
        invalidate()
        listener?.onSegmentChanged(oldIndex, newIndex)
    }

    override fun run() {
        progress++
        invalidate()
        if (progress >= 100) loadSegment(1, false) else animationHandler.postDelayed(this, segmentDuration / 100)
    }

    override fun onDraw(canvas: Canvas) {
        val gap = 4f
        val width = (width - gap * (segmentCount - 1)) / segmentCount
        for (i in 0 until segmentCount) {
            val left = i * (width + gap)
            paint.color = Color.GRAY
            canvas.drawRect(left, 0f, left + width, height.toFloat(), paint)
            val filled = if (i < currentIndex) 1f else if (i == currentIndex) progress / 100f else 0f
            paint.color = Color.WHITE
            canvas.drawRect(left, 0f, left + width * filled, height.toFloat(), paint)
        }
    }
}
