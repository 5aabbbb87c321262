/*
 * Fixed FileType instances, one per category. Ids run 1 to 5, then 8 to 10, and FileType.fromId
 * returns these same instances.
 */
package app.download

enum class FileCategory(val fileType: FileType) {
    IMAGE(FileType(1, "image", "Image")),
    VIDEO(FileType(2, "video", "Video")),
    AUDIO(FileType(3, "audio", "Audio")),
    GIF(FileType(4, "gif", "GIF")),
    OTHER(FileType(5, "other", "Other")),
    DOCUMENT(FileType(8, "document", "Document")),
    ARCHIVE(FileType(9, "archive", "Archive")),
    APPLICATION(FileType(10,"application", "Application")),

}
