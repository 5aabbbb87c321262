/*
 * Describes a file kind by numeric id, code and display name. isAudio and isVideo compare only the
 * id with the FileCategory entries, so any FileType built with id 2 counts as video. The companion
 * holds comma-separated extension lists per kind and maps a stored id back to a shared
 * FileCategory instance.
 */
package app.download

import java.util.Locale

data class FileType(val typeId: Int, val typeCode: String, val typeName: String) {
    fun isAudio(): Boolean {
        return typeId == FileCategory.AUDIO.fileType.typeId
    }

    fun isVideo(): Boolean {
        return typeId == FileCategory.VIDEO.fileType.typeId
    }

    companion object FileTypeFactory {
        /**
         * Each list is one string, not a set. Lowercasing with Locale.ENGLISH keeps the result the
         * same on every device locale.
         */
        val imageExtensions = "PNG,JPG,JPEG,GIF,WEBP,GIFV".lowercase(Locale.ENGLISH)
        val videoExtensions = "MP4,MOV,AVI,WEBM,M4V,WMV".lowercase(Locale.ENGLISH)
        val audioExtensions =
            "MP3,AAC,WAV,M4A,AIF,CDA,MID,MIDI,MPA,WMA,OGG".lowercase(Locale.ENGLISH)
        val documentExtensions = "DOC,DOCX,XLS,XLSX,CSV,PDF,PPT,PPTX,PSD,SVG".lowercase(Locale.ENGLISH)
        /**
         * TAR.GZ stays one compound entry, with its dot inside.
         */
        val archiveExtensions = "ZIP,RAR,7Z,ARJ,TAR.GZ".lowercase(Locale.ENGLISH)
        val apkExtension = "APK".lowercase(Locale.ENGLISH)

        val otherExtensions = "TIF,TIFF,ODS,ODT,RTF,ODP".lowercase(Locale.ENGLISH)

        /**
         * Ids without a branch fall to OTHER. For example, fromId(4), the GIF id, returns the
         * OTHER type with id 5, and so does any unknown value such as 0.
         */
        fun fromId(typeId: Int): FileType {
            return if (typeId == FileCategory.VIDEO.fileType.typeId){
                FileCategory.VIDEO.fileType
            }
            else if (typeId == FileCategory.AUDIO.fileType.typeId){
                FileCategory.AUDIO.fileType
            }
            else if(typeId == FileCategory.IMAGE.fileType.typeId){
                FileCategory.IMAGE.fileType
            }
            else if(typeId == FileCategory.DOCUMENT.fileType.typeId){
                FileCategory.DOCUMENT.fileType
            }
            else if(typeId == FileCategory.ARCHIVE.fileType.typeId){
                FileCategory.ARCHIVE.fileType
            }
            else if(typeId == FileCategory.APPLICATION.fileType.typeId){
                FileCategory.APPLICATION.fileType
            }
            else{
                FileCategory.OTHER.fileType
            }
        }
    }


}
