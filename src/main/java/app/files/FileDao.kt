package app.files

/**
 * Data access for the app_file table; FileDaoImpl holds the SQL.
 */
interface FileDao {
    /**
     * Returns the new row's file_id, which is its SQLite rowid.
     */
    fun insert(item: AppFile): Long

    fun delete(vararg items: AppFile)

    fun update(vararg items: AppFile)

    fun getFileByPath(path: String?): AppFile?

    fun getFilesByStatusAndPrivate(status: Int, isPrivate: Int): List<AppFile>

    fun getFilesByStatuses(vararg statuses: Int): List<AppFile>
}
