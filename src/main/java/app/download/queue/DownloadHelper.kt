/*
 * Downloads one file over HTTP into device storage and can resume from the bytes already saved.
 * download measures the existing data (the MediaStore row size on Android Q and later, the file
 * length otherwise) and builds an OkHttp request with referer, user agent, stored JSON headers,
 * cookies and a Range header. It tries the request up to three times, then streams the body into a
 * MediaStore entry or a plain file. Other callers stop a running loop by adding the file id to
 * cancelledIds or pausedIds; the loop removes the id once it sees it. Size, URI and progress
 * updates go to the listener cast to DownloadStatusUpdater, and the finally block reports the
 * final status after a short delay.
 */
package app.download.queue

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.URLUtil
import app.download.DownloadStatus
import app.download.FileCategory
import app.files.AppFile
import analytics.AnalyticsCounters
import logging.ErrorLogger
import app.media.MediaStoreUtils
import app.utils.UserAgents
import kotlinx.coroutines.delay
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLProtocolException
import kotlin.math.min

object DownloadHelper {

    /**
     * Synchronized lists, so ids can be added from elsewhere while a download loop is checking
     * them on each read.
     */
    val cancelledIds = Collections.synchronizedList(mutableListOf<Long>())
    val pausedIds = Collections.synchronizedList(mutableListOf<Long>())

    /**
     * The listener is cast to DownloadStatusUpdater for each report, so it must implement that
     * type. isResuming decides whether stored bytes count toward the offset and whether output is
     * appended or overwritten.
     */
    suspend fun download(
        context: Context?,
        file: AppFile,
        isResuming: Boolean,
        listener: DownloadListener
    ): DownloadStatus {

        // Without a context nothing is fetched, and FAILED is reported right away.
        if(context == null) {
            (listener as DownloadStatusUpdater).onStatusChanged(file, DownloadStatus.FAILED)
            return DownloadStatus.FAILED
        }

        try {
            // A URL that is not http or https is only logged; the download still goes ahead with
            // it.
            if(!URLUtil.isHttpUrl(file.downloadUrl) && !URLUtil.isHttpsUrl(file.downloadUrl)){
                ErrorLogger.log("DownloadHelper unvalidurl = "+ file.downloadUrl)
            }
        }catch (e: Exception){
            ErrorLogger.logException(e)
        }

        var inputStream: BufferedInputStream? = null
        var outputStream: FileOutputStream? = null
        var downloadStatus = DownloadStatus.FAILED

        try {
            var downloaded: Long = 0
            if(VERSION.SDK_INT >= VERSION_CODES.Q){
                if(file.mediaStoreId > 0){
                    val fileUri = MediaStoreUtils.getContentUri(file.typeId, file.mediaStoreId)
                    val mediaStoreInfo = MediaStoreUtils.getMediaStoreInfo(context, fileUri)
                    // The resume offset is the size recorded in the MediaStore row, so 4096 bytes
                    // on record makes the request start at byte 4096.
                    downloaded = if(isResuming && mediaStoreInfo != null) mediaStoreInfo.size else 0
                } else{
                    downloaded = 0
                }
            } else{
                // A null path gives File(""), which does not exist, so the offset falls back to 0.
                val downloadFile = File(file.filePath ?: "")
                downloaded = if(isResuming && downloadFile.exists()) downloadFile.length() else 0
            }

            // Connect timeout is 10 s, read timeout 180 s, and only HTTP/1.1 is offered.
            var client =  OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .protocols(listOf(Protocol.HTTP_1_1))
                .build()

            val requestBuilder = Request.Builder().apply {

                // header replaces any earlier value, while the stored headers below use addHeader
                // and append alongside these defaults.
                header("Referer", file.pageUrl ?: "")
                header("User-Agent", UserAgents.userAgent)
                header("Connection", "keep-alive")
                header("cache-control", "no-cache")
                url(file.downloadUrl ?: "")

                if(!file.requestHeaders.isNullOrEmpty()){
                    try {
                        // requestHeaders is read as a flat JSON object of name to value; malformed
                        // JSON is logged and the request keeps only the default headers.
                        val jsonObj = JSONObject(file.requestHeaders!!)
                        val keys = jsonObj.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = jsonObj.getString(key)
                            addHeader(key, value)
                        }
                    }catch (e: Exception){
                        ErrorLogger.logException(e)
                    }
                }

                try {
                    // Cookie lookup failures are swallowed so they never stop the download.
                    val cookie = CookieManager.getInstance()?.getCookie(file.downloadUrl)
                    if (!cookie.isNullOrEmpty()) addHeader("Cookie", cookie)
                }catch (e: Exception){
                }

                /** Should get the remaining bytes from the server */
                if(isResuming && downloaded > 0) header("Range", "bytes=$downloaded-")

            }
            var request = requestBuilder.build()

            /** Up to 3 attempts; on SSL errors retry once with fewer headers and all TLS versions and cipher suites enabled */
            var response: Response? = null
            // After each unusable response the response is closed and the thread sleeps 1500,
            // 2000, then 2500 ms for retryCount 1, 2 and 3.
            var retryCount = 0
            while(retryCount < 3) {
                try {
                    response = client.newCall(request).execute()
                }catch (e: Exception){
                    if(e is SSLProtocolException || e is SSLHandshakeException){
                        requestBuilder.removeHeader("Cookie")
                        requestBuilder.removeHeader("cache-control")
                        requestBuilder.removeHeader("Connection")
                        val tlsSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .allEnabledCipherSuites()
                            .allEnabledTlsVersions()
                            .build()
                        // client is reassigned, so any later attempt also uses the cleartext plus
                        // all-TLS connection specs.
                        client = client.newBuilder().connectionSpecs(listOf(ConnectionSpec.CLEARTEXT, tlsSpec)).build()
                        request = requestBuilder.build()
                        response = client.newCall(request).execute()
                    }else{
                        throw e
                    }
                }
                if (response!=null && response.isSuccessful && response.body!=null) {
                    break
                }
                response?.close()
                retryCount += 1
                Thread.sleep(1000+(retryCount * 500L))
            }

            val responseBody: ResponseBody? = response?.body
            // The loop can end after three failures with a closed, unsuccessful response, so it is
            // checked again here.
            if(response == null || !response.isSuccessful || responseBody == null){
                (listener as DownloadStatusUpdater).onStatusChanged(file, DownloadStatus.FAILED)
                return DownloadStatus.FAILED
            }

            var contentLength = responseBody.contentLength()
            val isLengthNA = contentLength < 0L
            // Example: resuming at 1000 bytes, a 206 reply with 500 bytes gives a total of 1500; a
            // 200 reply of 1500 keeps 1500; an unknown length starts from 1000 and grows with each
            // read.
            contentLength = if(isLengthNA) downloaded else if(response.code == 206) contentLength + downloaded else contentLength

            inputStream = BufferedInputStream(responseBody.byteStream())

            var downloadProgress = 0
            var readCount = 0
            var uri: Uri? = null

            if(!isLengthNA) {
                (listener as DownloadStatusUpdater).updateSize(file, contentLength)
            }

            /** Create a stream to write the downloaded chunks to the local file */
            if(VERSION.SDK_INT >= VERSION_CODES.Q){
                if(file.mediaStoreId <=0){
                    val baseUri = MediaStoreUtils.getCollectionUri(file.typeId)
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, file.fileName)
                        put(MediaStore.MediaColumns.RELATIVE_PATH, file.directory)
                        put(MediaStore.MediaColumns.MIME_TYPE, file.mimeType)
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    }
                    uri = baseUri?.let { context.contentResolver.insert(it, contentValues) }
                    if(uri != null){
                        val mediaStoreInfo = MediaStoreUtils.getMediaStoreInfo(context, uri)
                        if(mediaStoreInfo != null){
                            file.mediaStoreId = mediaStoreInfo.id
                            (listener as DownloadStatusUpdater).updateUri(file, mediaStoreInfo)
                        }else{
                            throw Exception(">api29 mediaStoreInfos Null Error")
                        }
                    }else{
                        throw Exception(">api29 Uri Null Error")
                    }
                } else{
                    val baseUri: Uri?
                    when {
                        // The collection is chosen by type; GIFs share the images collection, and
                        // anything else goes to Downloads.
                        file.typeId == FileCategory.IMAGE.fileType.typeId -> baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        file.typeId == FileCategory.GIF.fileType.typeId -> baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        file.typeId == FileCategory.VIDEO.fileType.typeId -> baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        file.typeId == FileCategory.AUDIO.fileType.typeId -> baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        VERSION.SDK_INT >= VERSION_CODES.Q -> baseUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                        else -> baseUri = null
                    }
                    uri = baseUri?.let { ContentUris.withAppendedId(it, file.mediaStoreId) }
                }
                // "wa" appends to the existing entry when resuming, "w" truncates it.
                val mode = if(isResuming) "wa" else "w"
                outputStream = uri?.let { context.contentResolver.openOutputStream(it, mode) } as FileOutputStream?
            } else{
                val fileObject = File(file.directory, file.fileName)
                val fileDir = File(file.directory)
                if(!fileDir.exists()) fileDir.mkdirs()
                // Appends only when resuming and the file already holds data, otherwise the file
                // is overwritten.
                outputStream = FileOutputStream(fileObject, isResuming&&(fileObject.length()>0))
            }

            /** Read from network again and again, then write to local file until completed */
            val data = ByteArray(AnalyticsCounters.bufferSize)
            var count: Int

            /** A reply with the whole content instead of the requested range (206) skips the bytes already downloaded */
            if(response.code != 206){
                // Example: resuming at 1000 bytes but receiving a full 200 reply skips its first
                // 1000 bytes; when not resuming the offset is 0 and nothing is skipped.
                inputStream.skip(downloaded)
            }

            // count holds the byte count of the latest read, or -1 once the stream has ended.
            loop@ while (inputStream.read(data).also { count = it } != -1) {

                /** Todo should check for timeout also */

                /** A cancel or pause request stops the loop *
                 *  A completed stream makes the read return -1 */
                if(cancelledIds.contains(file.id)){
                    downloadStatus = DownloadStatus.CANCELLED
                    cancelledIds.remove(file.id)
                    break@loop
                }else if(pausedIds.contains(file.id)){
                    downloadStatus = DownloadStatus.PAUSED
                    pausedIds.remove(file.id)
                    break@loop
                }

                /** Write to file in device */
                outputStream?.write(data, 0, count)
                downloaded += count
                // downloadedSize is updated on the shared file object after each chunk.
                file.downloadedSize = downloaded

                // The MediaStore SIZE column is updated on each chunk, and a later resume reads
                // this value back as its offset.
                if(VERSION.SDK_INT >= VERSION_CODES.Q && uri != null){
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.SIZE, downloaded)
                    }
                    context.contentResolver.update(uri, contentValues, null, null)
                }

                /** Report progress to the listener *
                 *  Only every 16th read so that we dont update too often */
                readCount++
                if(isLengthNA){
                    // With no known length, fileSize and contentLength follow the bytes received
                    // so far.
                    file.fileSize = downloaded
                    if(readCount % 16 ==0){
                        (listener as DownloadStatusUpdater).updateProgress(file, min(downloadProgress, 100))
                    }
                    contentLength = downloaded
                }else{
                    // Example: 750 of 1500 bytes gives 50. Reports go out every 16th read, or
                    // whenever progress reaches 100.
                    val progress = (downloaded / contentLength.toDouble() * 100).toInt()
                    if((readCount % 16 ==0) || progress == 100){
                        ErrorLogger.log("Download Progress >> "+ file.title +" >> "+ progress)
                        downloadProgress = progress

                        (listener as DownloadStatusUpdater).updateProgress(file, min(downloadProgress, 100))
                    }
                }
            }

            responseBody.close()

            /** Determine the download status *
             *  Without a known length the download is complete once the stream has ended, then the final size is reported */
            if(isLengthNA){
                // count is -1 only when the stream ran to its end; after a pause or cancel break
                // it holds the last chunk size, so the status stays PAUSED or CANCELLED.
                if(count == -1) downloadStatus = DownloadStatus.DOWNLOADED
                (listener as DownloadStatusUpdater).updateSize(file, contentLength)
            }else if(contentLength == downloaded){
                downloadStatus = DownloadStatus.DOWNLOADED
            }

            // IS_PENDING is cleared only on completion, so a partial entry stays pending and can
            // be resumed.
            if(VERSION.SDK_INT >= VERSION_CODES.Q && downloadStatus == DownloadStatus.DOWNLOADED && uri != null){
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_PENDING, 0)
                }
                context.contentResolver.update(uri, values, null, null)
            }

        }catch (e: Exception){
            // Any exception in the steps above ends the download as FAILED.
            ErrorLogger.logError("file >> "+ file.title +" / "+ file.downloadUrl)
            ErrorLogger.logException(e)
            downloadStatus = DownloadStatus.FAILED
        }finally {
            try {
                // Errors while flushing or closing are ignored so that the status report below
                // still runs.
                outputStream?.flush()
                outputStream?.close()
                inputStream?.close()
            }catch (e: Exception){
            }
            // Waits 300 ms before the final report, after the streams are closed.
            delay(300)
            listener.onStatusChanged(file, downloadStatus)
        }
        return downloadStatus
    }

}
