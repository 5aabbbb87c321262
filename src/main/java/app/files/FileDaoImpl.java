/*
 * Stores and reads AppFile records in the app_file table through Room. Writes go through three
 * adapters built once in the constructor: insert with all twenty columns, delete by file_id, and a
 * full-row update matched on file_id. Each write method runs its adapter inside its own
 * transaction and refuses the main thread. The three readers bind their arguments to a pooled
 * RoomSQLiteQuery, look up every column by name, and build one AppFile per row. The date is
 * written as text by converters.dateToString and read back by converters.dateFromString, so the
 * bind order, the column names and the converter pair must all stay in step.
 */
package app.files;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import v7.Converters;

/**
 * The fields are all final and set in the constructor. Per-call state lives in locals or in
 * statements that the adapters and the RoomSQLiteQuery pool hand out and take back.
 */
public final class FileDaoImpl implements FileDao {
    /**
     * Every adapter and query runs against this database, and each method makes its transaction
     * and thread checks on it.
     */
    public final RoomDatabase database;
    /**
     * Inserts one AppFile per call, binding all twenty fields in the order of the column list in
     * its SQL.
     */
    public final EntityInsertionAdapter<AppFile> insertionAdapter;
    /**
     * Deletes by primary key only; every other field of the passed entity is ignored.
     */
    public final EntityDeletionOrUpdateAdapter<AppFile> deletionAdapter;
    /**
     * Rewrites all twenty columns of the row whose file_id equals the entity's id.
     */
    public final EntityDeletionOrUpdateAdapter<AppFile> updateAdapter;
    /**
     * Shared by both binding adapters and all three readers, so the text a write puts in
     * insert_date is the text a read hands back to dateFromString.
     */
    public final Converters converters = new Converters();

    public FileDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<AppFile>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL before it reaches file_id, so key 0 is
                // never written as a literal value; a non-zero id is stored as given. OR ABORT
                // makes a clash with an existing key fail this statement with a constraint error
                // instead of replacing the row.
                return "INSERT OR ABORT INTO `app_file` (`file_id`,`file_guid`,`file_title`,`file_description`,`file_path`,`file_size`,`downloaded_size`,`file_type`,`mime_type`,`download_status`,`insert_date`,`is_private`,`page_url`,`page_source_code`,`download_url`,`image_url`,`duration`,`resolution`,`media_store_id`,`request_headers`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final AppFile item) {
                final AppFile entity = (AppFile) item;
                // Slot 1 receives the raw id, even 0; the nullif in the SQL does the mapping, not
                // this bind.
                statement.bindLong(1, entity.id);
                // Every nullable String field follows this pattern: null is bound with bindNull,
                // so bindString is only ever called with a real value.
                if (entity.guid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.guid);
                }
                if (entity.title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.title);
                }
                if (entity.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.description);
                }
                if (entity.filePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.filePath);
                }
                // Sizes are bound as plain longs with no range or consistency check; a downloaded
                // size larger than the file size is stored unchanged.
                statement.bindLong(6, entity.fileSize);
                statement.bindLong(7, entity.downloadedSize);
                // The int fields typeId, status, privateState and duration widen to long here; the
                // readers take them back with getInt, so a value written from an int fits again on
                // the way out.
                statement.bindLong(8, (long) entity.typeId);
                if (entity.mimeType == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.mimeType);
                }
                statement.bindLong(10, (long) entity.status);
                // The converter runs before binding; whatever input makes it return null, the
                // result is stored as SQL NULL in slot 11.
                final String _tmp = converters.dateToString(entity.date);
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
                statement.bindLong(12, (long) entity.privateState);
                if (entity.pageUrl == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.pageUrl);
                }
                if (entity.pageSourceCode == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.pageSourceCode);
                }
                if (entity.downloadUrl == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.downloadUrl);
                }
                if (entity.imageUrl == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.imageUrl);
                }
                statement.bindLong(17, (long) entity.duration);
                if (entity.resolution == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.resolution);
                }
                // Slot 19 takes the full long, and slot 20 is the last one, matching the twentieth
                // name in the insert column list.
                statement.bindLong(19, entity.mediaStoreId);
                if (entity.requestHeaders == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.requestHeaders);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AppFile>(__db) {
            @Override
            public String createQuery() {
                // Only the key is bound, so deleting an entity whose id matches no row changes
                // nothing and raises no error.
                return "DELETE FROM `app_file` WHERE `file_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final AppFile item) {
                statement.bindLong(1, ((AppFile) item).id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AppFile>(__db) {
            @Override
            public String createQuery() {
                // file_id appears twice, once in SET from slot 1 and once in WHERE from slot 21.
                // Both take entity.id, so this statement never moves a row to a new key, and an id
                // with no matching row updates nothing.
                return "UPDATE OR ABORT `app_file` SET `file_id` = ?,`file_guid` = ?,`file_title` = ?,`file_description` = ?,`file_path` = ?,`file_size` = ?,`downloaded_size` = ?,`file_type` = ?,`mime_type` = ?,`download_status` = ?,`insert_date` = ?,`is_private` = ?,`page_url` = ?,`page_source_code` = ?,`download_url` = ?,`image_url` = ?,`duration` = ?,`resolution` = ?,`media_store_id` = ?,`request_headers` = ? WHERE `file_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final AppFile item) {
                final AppFile entity = (AppFile) item;
                // Slots 1 to 20 use the same order and null handling as the insertion binds. A
                // column added to one adapter must be added to the other and to the readers'
                // column lookups and constructor calls.
                statement.bindLong(1, entity.id);
                if (entity.guid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.guid);
                }
                if (entity.title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.title);
                }
                if (entity.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.description);
                }
                if (entity.filePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.filePath);
                }
                statement.bindLong(6, entity.fileSize);
                statement.bindLong(7, entity.downloadedSize);
                statement.bindLong(8, (long) entity.typeId);
                if (entity.mimeType == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.mimeType);
                }
                statement.bindLong(10, (long) entity.status);
                // This is the same converter call as in the insertion bind, so an update writes
                // the date in the same text form as an insert.
                final String _tmp = converters.dateToString(entity.date);
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
                statement.bindLong(12, (long) entity.privateState);
                if (entity.pageUrl == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.pageUrl);
                }
                if (entity.pageSourceCode == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.pageSourceCode);
                }
                if (entity.downloadUrl == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.downloadUrl);
                }
                if (entity.imageUrl == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.imageUrl);
                }
                statement.bindLong(17, (long) entity.duration);
                if (entity.resolution == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.resolution);
                }
                statement.bindLong(19, entity.mediaStoreId);
                if (entity.requestHeaders == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.requestHeaders);
                }
                // Slot 21 feeds the WHERE clause. Taking it from the same id as slot 1 is what
                // keeps file_id unchanged.
                statement.bindLong(21, entity.id);
            }
        };
        new AtomicBoolean(false);
    }

    /**
     * Returns the new row id, run in a transaction that is committed
     * only if binding and execution both succeed.
     */
    @Override
    public long insert(final AppFile item) {
        final AppFile entity = (AppFile) item;
        // Both checks throw IllegalStateException before any work is done. The first rejects use
        // from a context tied to a suspending transaction. The second rejects the main thread
        // unless the database was built to allow main-thread queries.
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        long _result;
        try {
            // The adapter binds, executes and hands its shared statement back, also on failure.
            _result = insertionAdapter.insertAndReturnId(entity);
            // This line is reached only if insertAndReturnId returns normally. A constraint
            // failure from OR ABORT skips it, so endTransaction rolls the insert back and the
            // exception goes on to the caller.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // The id is returned after endTransaction. When this call is nested inside an outer
        // transaction, the row becomes durable only when the outermost transaction commits.
        return _result;
    }

    /**
     * Deletes every passed entity by id in one transaction. handleMultiple runs the shared DELETE
     * once per item; an exception skips setTransactionSuccessful, so endTransaction rolls back the
     * deletes already made. An empty array opens and commits a transaction with no changes. A
     * repeated id deletes once, and the repeat affects no row.
     */
    @Override
    public void delete(final AppFile... items) {
        final AppFile[] result = (AppFile[]) items;
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            deletionAdapter.handleMultiple(result);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates each entity's row in one transaction under the same all-or-nothing rule as delete.
     * handleMultiple counts the affected rows, but the total is not returned here, so an id that
     * matched no row goes unreported.
     */
    @Override
    public void update(final AppFile... items) {
        final AppFile[] result = (AppFile[]) items;
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(result);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the first row whose file_path equals path, or null when none does. A null path is
     * bound as SQL NULL, and = against NULL is never true, so that call returns null. With no
     * order by, when several rows share a path the row returned is whichever SQLite yields first.
     */
    @Override
    public AppFile getFileByPath(final String path) {
        final String _sql = "select * from app_file where file_path=?";
        // acquire takes a pooled statement with one argument slot; the finally block gives it back
        // with release, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        database.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor into memory, and null passes no cancellation
        // signal. The cursor is read in place, so it must be closed before the statement is
        // released.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up once by name. A missing column throws
            // IllegalArgumentException here, before any row is read, so renaming a column without
            // changing these strings fails on the first query.
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
            final int _cursorIndexOfFileGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "file_guid");
            final int _cursorIndexOfFileTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "file_title");
            final int _cursorIndexOfFileDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "file_description");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_size");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
            final int _cursorIndexOfInsertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_date");
            final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_private");
            final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "page_url");
            final int _cursorIndexOfPageSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "page_source_code");
            final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_store_id");
            final int _cursorIndexOfRequestHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "request_headers");
            final AppFile _result;
            // Only the first row is mapped; an empty result leaves _result null.
            if(_cursor.moveToFirst()) {
                final long _tmpFile_id;
                // Numeric columns are read directly. Each text column is checked with isNull first
                // and becomes a Java null for SQL NULL.
                _tmpFile_id = _cursor.getLong(_cursorIndexOfFileId);
                final String _tmpFile_guid;
                if (_cursor.isNull(_cursorIndexOfFileGuid)) {
                    _tmpFile_guid = null;
                } else {
                    _tmpFile_guid = _cursor.getString(_cursorIndexOfFileGuid);
                }
                final String _tmpFile_title;
                if (_cursor.isNull(_cursorIndexOfFileTitle)) {
                    _tmpFile_title = null;
                } else {
                    _tmpFile_title = _cursor.getString(_cursorIndexOfFileTitle);
                }
                final String _tmpFile_description;
                if (_cursor.isNull(_cursorIndexOfFileDescription)) {
                    _tmpFile_description = null;
                } else {
                    _tmpFile_description = _cursor.getString(_cursorIndexOfFileDescription);
                }
                final String _tmpFile_path;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpFile_path = null;
                } else {
                    _tmpFile_path = _cursor.getString(_cursorIndexOfPath);
                }
                final long _tmpFile_size;
                _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
                final long _tmpDownloaded_size;
                _tmpDownloaded_size = _cursor.getLong(_cursorIndexOfDownloadedSize);
                final int _tmpFile_type;
                _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
                final String _tmpMime_type;
                if (_cursor.isNull(_cursorIndexOfMimeType)) {
                    _tmpMime_type = null;
                } else {
                    _tmpMime_type = _cursor.getString(_cursorIndexOfMimeType);
                }
                final int _tmpDownload_status;
                _tmpDownload_status = _cursor.getInt(_cursorIndexOfDownloadStatus);
                final Date _tmpInsert_date;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfInsertDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfInsertDate);
                }
                // When insert_date is NULL, the converter receives null, and Converters decides
                // what Date results.
                _tmpInsert_date = converters.dateFromString(_tmp);
                final int _tmpIs_private;
                _tmpIs_private = _cursor.getInt(_cursorIndexOfIsPrivate);
                final String _tmpPage_url;
                if (_cursor.isNull(_cursorIndexOfPageUrl)) {
                    _tmpPage_url = null;
                } else {
                    _tmpPage_url = _cursor.getString(_cursorIndexOfPageUrl);
                }
                final String _tmpPage_source_code;
                if (_cursor.isNull(_cursorIndexOfPageSourceCode)) {
                    _tmpPage_source_code = null;
                } else {
                    _tmpPage_source_code = _cursor.getString(_cursorIndexOfPageSourceCode);
                }
                final String _tmpDownload_url;
                if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
                    _tmpDownload_url = null;
                } else {
                    _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
                }
                final String _tmpImage_url;
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImage_url = null;
                } else {
                    _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                }
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final long _tmpMedia_store_id;
                _tmpMedia_store_id = _cursor.getLong(_cursorIndexOfMediaStoreId);
                final String _tmpRequest_headers;
                if (_cursor.isNull(_cursorIndexOfRequestHeaders)) {
                    _tmpRequest_headers = null;
                } else {
                    _tmpRequest_headers = _cursor.getString(_cursorIndexOfRequestHeaders);
                }
                // The arguments follow the table's column order. Swapping two of the same type
                // would still compile and would silently mix the fields.
                _result = new AppFile(_tmpFile_id, _tmpFile_guid, _tmpFile_title, _tmpFile_description, _tmpFile_path, _tmpFile_size, _tmpDownloaded_size, _tmpFile_type, _tmpMime_type, _tmpDownload_status, _tmpInsert_date, _tmpIs_private, _tmpPage_url, _tmpPage_source_code, _tmpDownload_url, _tmpImage_url, _tmpDuration, _tmpResolution, _tmpMedia_store_id, _tmpRequest_headers);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the statement puts the statement back in the
            // pool only once nothing reads through it. Both steps run on a found row, on a null
            // result and on an exception.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists rows that match both the status and the private flag, highest file_id first: matching
     * ids 3, 7 and 5 come back as 7, 5, 3. No match gives an empty list, not null.
     */
    @Override
    public List<AppFile> getFilesByStatusAndPrivate(final int status, final int isPrivate) {
        final String _sql = "select * from app_file where download_status=? and is_private=? order by file_id desc";
        // There are two positional slots: status goes into slot 1 and isPrivate into slot 2, both
        // widened to long.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, status);
        _argIndex = 2;
        _statement.bindLong(_argIndex, isPrivate);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
            final int _cursorIndexOfFileGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "file_guid");
            final int _cursorIndexOfFileTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "file_title");
            final int _cursorIndexOfFileDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "file_description");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_size");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
            final int _cursorIndexOfInsertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_date");
            final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_private");
            final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "page_url");
            final int _cursorIndexOfPageSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "page_source_code");
            final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_store_id");
            final int _cursorIndexOfRequestHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "request_headers");
            // The list is sized from the row count, so adding each mapped row does not make it
            // grow.
            final List<AppFile> _result = new ArrayList<AppFile>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row once, in the
            // order the SQL sorted them.
            while (_cursor.moveToNext()) {
                final AppFile _item;
                final long _tmpFile_id;
                _tmpFile_id = _cursor.getLong(_cursorIndexOfFileId);
                final String _tmpFile_guid;
                if (_cursor.isNull(_cursorIndexOfFileGuid)) {
                    _tmpFile_guid = null;
                } else {
                    _tmpFile_guid = _cursor.getString(_cursorIndexOfFileGuid);
                }
                final String _tmpFile_title;
                if (_cursor.isNull(_cursorIndexOfFileTitle)) {
                    _tmpFile_title = null;
                } else {
                    _tmpFile_title = _cursor.getString(_cursorIndexOfFileTitle);
                }
                final String _tmpFile_description;
                if (_cursor.isNull(_cursorIndexOfFileDescription)) {
                    _tmpFile_description = null;
                } else {
                    _tmpFile_description = _cursor.getString(_cursorIndexOfFileDescription);
                }
                final String _tmpFile_path;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpFile_path = null;
                } else {
                    _tmpFile_path = _cursor.getString(_cursorIndexOfPath);
                }
                final long _tmpFile_size;
                _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
                final long _tmpDownloaded_size;
                _tmpDownloaded_size = _cursor.getLong(_cursorIndexOfDownloadedSize);
                final int _tmpFile_type;
                _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
                final String _tmpMime_type;
                if (_cursor.isNull(_cursorIndexOfMimeType)) {
                    _tmpMime_type = null;
                } else {
                    _tmpMime_type = _cursor.getString(_cursorIndexOfMimeType);
                }
                final int _tmpDownload_status;
                _tmpDownload_status = _cursor.getInt(_cursorIndexOfDownloadStatus);
                final Date _tmpInsert_date;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfInsertDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfInsertDate);
                }
                // As in getFileByPath, a NULL insert_date hands null to the converter.
                _tmpInsert_date = converters.dateFromString(_tmp_1);
                final int _tmpIs_private;
                _tmpIs_private = _cursor.getInt(_cursorIndexOfIsPrivate);
                final String _tmpPage_url;
                if (_cursor.isNull(_cursorIndexOfPageUrl)) {
                    _tmpPage_url = null;
                } else {
                    _tmpPage_url = _cursor.getString(_cursorIndexOfPageUrl);
                }
                final String _tmpPage_source_code;
                if (_cursor.isNull(_cursorIndexOfPageSourceCode)) {
                    _tmpPage_source_code = null;
                } else {
                    _tmpPage_source_code = _cursor.getString(_cursorIndexOfPageSourceCode);
                }
                final String _tmpDownload_url;
                if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
                    _tmpDownload_url = null;
                } else {
                    _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
                }
                final String _tmpImage_url;
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImage_url = null;
                } else {
                    _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                }
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final long _tmpMedia_store_id;
                _tmpMedia_store_id = _cursor.getLong(_cursorIndexOfMediaStoreId);
                final String _tmpRequest_headers;
                if (_cursor.isNull(_cursorIndexOfRequestHeaders)) {
                    _tmpRequest_headers = null;
                } else {
                    _tmpRequest_headers = _cursor.getString(_cursorIndexOfRequestHeaders);
                }
                // The arguments are in the same order as in the single-row reader; a change to
                // AppFile's constructor must be made in every reader.
                _item = new AppFile(_tmpFile_id, _tmpFile_guid, _tmpFile_title, _tmpFile_description, _tmpFile_path, _tmpFile_size, _tmpDownloaded_size, _tmpFile_type, _tmpMime_type, _tmpDownload_status, _tmpInsert_date, _tmpIs_private, _tmpPage_url, _tmpPage_source_code, _tmpDownload_url, _tmpImage_url, _tmpDuration, _tmpResolution, _tmpMedia_store_id, _tmpRequest_headers);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns rows whose download_status is any of the given values, highest file_id first. The
     * SQL text is built on each call because the number of placeholders depends on how many
     * statuses are passed. A status given twice matches the same rows only once, since IN tests
     * membership.
     */
    @Override
    public List<AppFile> getFilesByStatuses(final int... statuses) {
        StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("select * from app_file where download_status IN (");
        // A null varargs array throws NullPointerException here, before any statement is acquired.
        final int _inputSize = statuses.length;
        // appendPlaceholders writes the placeholder list between the parentheses; its count must equal
        // _inputSize so every bind below has a slot.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // For statuses {1, 4} the finished text is select * from app_file where download_status IN
        // (?,?) order by file_id desc, with two slots to bind.
        _stringBuilder.append(") order by file_id desc");
        final String _sql = _stringBuilder.toString();
        // The query has no other parameters, so the argument count equals the number of statuses.
        // An empty array gives zero placeholders and zero binds.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Values are bound in array order from slot 1: for {1, 4}, 1 goes to slot 1 and 4 to slot
        // 2.
        for (int _item : statuses) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
            final int _cursorIndexOfFileGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "file_guid");
            final int _cursorIndexOfFileTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "file_title");
            final int _cursorIndexOfFileDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "file_description");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_size");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
            final int _cursorIndexOfInsertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_date");
            final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_private");
            final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "page_url");
            final int _cursorIndexOfPageSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "page_source_code");
            final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_store_id");
            final int _cursorIndexOfRequestHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "request_headers");
            // Each row is mapped exactly as in the other readers; a query with no rows returns an
            // empty list.
            final List<AppFile> _result = new ArrayList<AppFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppFile _item_1;
                final long _tmpFile_id;
                _tmpFile_id = _cursor.getLong(_cursorIndexOfFileId);
                final String _tmpFile_guid;
                if (_cursor.isNull(_cursorIndexOfFileGuid)) {
                    _tmpFile_guid = null;
                } else {
                    _tmpFile_guid = _cursor.getString(_cursorIndexOfFileGuid);
                }
                final String _tmpFile_title;
                if (_cursor.isNull(_cursorIndexOfFileTitle)) {
                    _tmpFile_title = null;
                } else {
                    _tmpFile_title = _cursor.getString(_cursorIndexOfFileTitle);
                }
                final String _tmpFile_description;
                if (_cursor.isNull(_cursorIndexOfFileDescription)) {
                    _tmpFile_description = null;
                } else {
                    _tmpFile_description = _cursor.getString(_cursorIndexOfFileDescription);
                }
                final String _tmpFile_path;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpFile_path = null;
                } else {
                    _tmpFile_path = _cursor.getString(_cursorIndexOfPath);
                }
                final long _tmpFile_size;
                _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
                final long _tmpDownloaded_size;
                _tmpDownloaded_size = _cursor.getLong(_cursorIndexOfDownloadedSize);
                final int _tmpFile_type;
                _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
                final String _tmpMime_type;
                if (_cursor.isNull(_cursorIndexOfMimeType)) {
                    _tmpMime_type = null;
                } else {
                    _tmpMime_type = _cursor.getString(_cursorIndexOfMimeType);
                }
                final int _tmpDownload_status;
                _tmpDownload_status = _cursor.getInt(_cursorIndexOfDownloadStatus);
                final Date _tmpInsert_date;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfInsertDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfInsertDate);
                }
                _tmpInsert_date = converters.dateFromString(_tmp_1);
                final int _tmpIs_private;
                _tmpIs_private = _cursor.getInt(_cursorIndexOfIsPrivate);
                final String _tmpPage_url;
                if (_cursor.isNull(_cursorIndexOfPageUrl)) {
                    _tmpPage_url = null;
                } else {
                    _tmpPage_url = _cursor.getString(_cursorIndexOfPageUrl);
                }
                final String _tmpPage_source_code;
                if (_cursor.isNull(_cursorIndexOfPageSourceCode)) {
                    _tmpPage_source_code = null;
                } else {
                    _tmpPage_source_code = _cursor.getString(_cursorIndexOfPageSourceCode);
                }
                final String _tmpDownload_url;
                if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
                    _tmpDownload_url = null;
                } else {
                    _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
                }
                final String _tmpImage_url;
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImage_url = null;
                } else {
                    _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                }
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final long _tmpMedia_store_id;
                _tmpMedia_store_id = _cursor.getLong(_cursorIndexOfMediaStoreId);
                final String _tmpRequest_headers;
                if (_cursor.isNull(_cursorIndexOfRequestHeaders)) {
                    _tmpRequest_headers = null;
                } else {
                    _tmpRequest_headers = _cursor.getString(_cursorIndexOfRequestHeaders);
                }
                _item_1 = new AppFile(_tmpFile_id, _tmpFile_guid, _tmpFile_title, _tmpFile_description, _tmpFile_path, _tmpFile_size, _tmpDownloaded_size, _tmpFile_type, _tmpMime_type, _tmpDownload_status, _tmpInsert_date, _tmpIs_private, _tmpPage_url, _tmpPage_source_code, _tmpDownload_url, _tmpImage_url, _tmpDuration, _tmpResolution, _tmpMedia_store_id, _tmpRequest_headers);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The pooled statement is released even when mapping throws, so a failed read does not
            // keep it out of the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
