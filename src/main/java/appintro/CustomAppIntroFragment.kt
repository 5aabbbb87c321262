/*
 * Shows one intro page with a title, a subtitle and an image, GIF or cached video, chosen by the
 * content type passed to newInstance. newInstance puts the values in the argument bundle and
 * onCreate reads them into fields. onCreateView builds the binding, and onViewCreated fills the
 * views and starts loading media. For video, loadVideoFile downloads on an IO coroutine into the
 * cache directory and passes the path to VideoPathCallback. Every lifecycle callback after
 * onCreateView reads the binding, so it must be built before they run.
 */
package appintro

import analytics.AnalyticsCounters
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.story.ui.StoryPreparedListener
import com.bumptech.glide.Glide
import databinding.FragmentBinding
import download.insta.videos.igdownloader.igstories.repost.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.ErrorLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import app.utils.UserAgents
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * App Intro フラグメント。
 */
class CustomAppIntroFragment : Fragment() {
    /**
     * Set in onCreateView; the later lifecycle callbacks and VideoPathCallback read it.
     */
    lateinit var binding: FragmentBinding

    var title: String? = null
    var subtitle: String? = null
    var fileUrl: String? = null
    var drawableResId: Int? = null
    var mediaUrl: String? = null
    /**
     * Picks the loading branch: "image", "gif", "video" or "text"; any other value loads no media.
     */
    var contentType = "image"

    /**
     * Runs the download on IO threads; onDestroy cancels it, which also stops a download job still
     * running.
     */
    val scope = CoroutineScope(Dispatchers.IO)
    var loadJob: Job? = null
    /**
     * Read by onResume to choose between restarting the VideoView and loading the file again.
     */
    var videoPrepared = false

    companion object {
        const val ZERO = 0
        /**
         * Fragment のインスタンスを作成する。
         *
         * @param title タイトルテキスト
         * @param subtitle サブタイトルテキスト
         * @param fileUrl AppIntro のコンテンツファイル URL
         * @param contentType コンテンツのファイルタイプ
         * @param drawableResId AppIntro の静止画 drawable リソース ID
         * @param mediaUrl サムネイル相当の静止画像のダウンロード URL
         * @return Fragment インスタンス
         */
        fun newInstance(
            title: String?,
            subtitle: String?,
            fileUrl: String?,
            contentType: String?,
            drawableResId: Int?,
            mediaUrl: String?
        ) = CustomAppIntroFragment().apply {
            // The drawable ID and media URL are stored only when non-null, so onCreate falls back
            // to its defaults for those keys.
            arguments = Bundle().apply {
                putString("param1", title)
                putString("param2", subtitle)
                putString("param3", fileUrl)
                putString("param4", contentType)
                if (drawableResId != null) {
                    putInt("param5", drawableResId)
                }
                if (mediaUrl != null) {
                    putString("param6", mediaUrl)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("param1")
            subtitle = it.getString("param2")
            fileUrl = it.getString("param3")
            // A missing key and a stored null both yield "image", so a null content type from
            // newInstance still shows as an image.
            contentType = it.getString("param4", "image")
            // An ID of 0 counts as no drawable: newInstance with drawableResId null stores
            // nothing, getInt returns 0 and the field becomes null.
            drawableResId = it.getInt("param5", ZERO).let { if (it == ZERO) null else it }
            mediaUrl = it.getString("param6", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = layoutInflater.inflate(R.layout.fragment_custom_app_intro, null, false)
        // 必須ビューを順に取得し、見つからなければその ID を示して失敗する。
        var id = R.id.containerVideoView
        val containerVideoView = ViewBindings.findChildViewById<RelativeLayout>(view, id)
        if (containerVideoView != null) {
            val root = view as ConstraintLayout
            id = R.id.imageViewContent
            val imageViewContent = ViewBindings.findChildViewById<AppCompatImageView>(view, id)
            if (imageViewContent != null) {
                id = R.id.textViewTutorialDescription
                val textViewTutorialDescription = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
                if (textViewTutorialDescription != null) {
                    id = R.id.textViewTutorialTitle
                    val textViewTutorialTitle = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
                    if (textViewTutorialTitle != null) {
                        id = R.id.videoView
                        val videoView = ViewBindings.findChildViewById<VideoView>(view, id)
                        if (videoView != null) {
                            binding = FragmentBinding(
                                root, containerVideoView, root, imageViewContent,
                                textViewTutorialDescription, textViewTutorialTitle, videoView, 2
                            )
                            return root
                        }
                    }
                }
            }
        }
        // id still holds the last ID looked up, which is the first view that was not found.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        super.onDestroy()
        (binding.videoView as VideoView).suspend()
        // suspend on the line above releases the player; cancelling the scope stops an unfinished
        // download.
        scope.cancel()
    }

    override fun onPause() {
        super.onPause()
        if ((binding.videoView as VideoView).isPlaying) {
            (binding.videoView as VideoView).pause()
        }
    }

    override fun onResume() {
        super.onResume()
        when (contentType) {
            "video" -> {
                (binding.videoView as VideoView).stopPlayback()
                // A prepared video is shown and restarted; otherwise the file is fetched again
                // from cache or network.
                if (videoPrepared) {
                    (binding.containerVideoView as RelativeLayout).visibility = View.VISIBLE
                    (binding.videoView as VideoView).resume()
                    (binding.videoView as VideoView).start()
                } else {
                    loadVideoFile()
                }
            }

            "gif" -> { // gif ファイルの場合
                // onViewCreated shows a GIF as a still bitmap; each resume reloads it as an
                // animated GIF, with the drawable as error image when one is set.
                Glide.with(this)
                    .asGif()
                    .load(fileUrl)
                    .apply {
                        drawableResId?.let {
                            error(ContextCompat.getDrawable(requireContext(), it))
                        }
                    }.into(binding.imageViewContent as AppCompatImageView)
            }

        }
    }

    override fun onStop() {
        super.onStop()
        (binding.videoView as VideoView).pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        (binding.rootLayout as ConstraintLayout).background = ContextCompat.getDrawable(ctx, R.color.colorPrimary)
        (binding.textViewTutorialTitle as AppCompatTextView).text = title
        (binding.textViewTutorialDescription as AppCompatTextView).text = subtitle
        (binding.imageViewContent as AppCompatImageView).visibility = View.VISIBLE
        (binding.containerVideoView as RelativeLayout).visibility = View.INVISIBLE

        // A remote file wins over the drawable, which becomes the error image only when both are
        // set; with fileUrl null the drawable itself loads, and return@apply skips error when
        // drawableResId is null.
        if (contentType in arrayOf("image", "gif")) { // 画像ファイルの場合
            Glide.with(this)
                .asBitmap()
                .load(fileUrl ?: drawableResId)
                .apply {
                    if (fileUrl != null){
                        error(ContextCompat.getDrawable(requireContext(),
                            drawableResId ?: return@apply))
                    }
                }
                .into(binding.imageViewContent as AppCompatImageView)
        } else if (contentType == "video") { // 動画ファイルの場合
            (binding.videoView as VideoView).setOnPreparedListener(StoryPreparedListener(this, 1))
            // The thumbnail fills the ImageView while the video container stays invisible;
            // mediaUrl wins over the drawable.
            if (mediaUrl != null || drawableResId != null) { // サムネイル画像があった場合
                Glide.with(this)
                    .asDrawable()
                    .load(mediaUrl ?: drawableResId)
                    .into(binding.imageViewContent as AppCompatImageView)
            }
            // 動画の読み込み開始、プレロードを試みる。
            loadVideoFile()
        } else if (contentType == "text") {
            if (!fileUrl.isNullOrEmpty() || drawableResId != null) {
                Glide.with(this)
                    .asBitmap()
                    .load(fileUrl ?: drawableResId)
            }
        }
    }

    /**
     * キャッシュディレクトリ上に動画ファイルをダウンロードする。
     * すでにダウンロード済みであればすぐに notification に委譲する。
     */
    fun loadVideoFile() {
        // onViewCreated and then onResume both call this for a video page, so this check keeps the
        // second call from starting a parallel download.
        if (loadJob?.isActive == true) {
            return
        }
        loadJob = scope.launch {
            val context = requireActivity().applicationContext
            val urlString = fileUrl!!
            val md = MessageDigest.getInstance("MD5")
            // The MD5 of the URL names the cache file, so one URL always maps to one file. Signum
            // 1 keeps the value positive and toString(16) drops leading zeros: a digest starting
            // with byte 0x0a prints 31 hex digits and padStart restores 32.
            val digest = BigInteger(1, md.digest(urlString.toByteArray())).toString(16)
                .padStart(32, '0')
            val cacheFileName = "$digest.mp4"
            val file = File(context.cacheDir, cacheFileName)

            val notification = VideoPathCallback(this@CustomAppIntroFragment)
            if (file.exists()) { // ファイルが存在した場合
                notification.invoke(file.absolutePath)
            } else { // ファイルが存在しなかった場合、ダウンロードを行う。
                File.createTempFile(cacheFileName, null, context.cacheDir)
                val cacheFile = File(context.cacheDir, cacheFileName)
                // The timeouts bound connecting to 8 s and each single read to 10 s, not the whole
                // download.
                val client = OkHttpClient.Builder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS).run {
                        build()
                    }
                val request = Request.Builder().run {
                    val randomUserAgent = UserAgents.userAgent
                    addHeader("User-Agent", randomUserAgent)
                    addHeader("cache-control", "no-cache")
                    url(urlString)
                    build()
                }
                // A network failure is logged and ends the job without a path, so a later call
                // tries again.
                val response = try {
                    client.newCall(request).execute()
                } catch (e: IOException) {
                    ErrorLogger.d(e)
                    return@launch
                }
                // A non-success status writes nothing and delivers no path; the response is still
                // closed below.
                if (response.isSuccessful) {
                    try {
                        BufferedInputStream(response.body?.byteStream()).use { bis ->
                            FileOutputStream(cacheFile, false).use { fos ->
                                val data = ByteArray(AnalyticsCounters.DOWNLOAD_BUFFER_SIZE)
                                var count: Int
                                // read returns -1 at end of stream, and only the count bytes
                                // actually read are written, so the last partial buffer adds no
                                // stale data.
                                while (bis.read(data).also { count = it } != -1) {
                                    fos.write(data, 0, count)
                                }
                            }
                        }
                        // The path goes out only after both streams are closed, so the VideoView
                        // never gets a file still being written.
                        notification.invoke(cacheFile.absolutePath)
                    } catch (e: Exception) {
                        ErrorLogger.d(e)
                        // A partly written file would pass for a cached video on the next load.
                        cacheFile.delete()
                    }
                }
                response.close()
            }
        }
    }
}
