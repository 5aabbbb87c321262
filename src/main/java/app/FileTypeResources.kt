package app

import app.download.FileCategory
import app.download.FileType
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The drawable of each file type: a small icon for the rows, a larger placeholder image.
 */
object FileTypeResources {
    fun iconFor(fileType: FileType): Int = when (fileType.typeId) {
        FileCategory.VIDEO.fileType.typeId -> R.drawable.ic_file_video
        // GIFs use the image icon.
        FileCategory.IMAGE.fileType.typeId, FileCategory.GIF.fileType.typeId -> R.drawable.ic_file_image
        FileCategory.AUDIO.fileType.typeId -> R.drawable.ic_file_audio
        else -> R.drawable.ic_file_other
    }

    /**
     * Only OTHER gets the placeholder; every other type reuses its row icon.
     */
    fun imageFor(fileType: FileType): Int = if (fileType.typeId == FileCategory.OTHER.fileType.typeId) R.drawable.ic_thumbnail_placeholder else iconFor(fileType)
}
