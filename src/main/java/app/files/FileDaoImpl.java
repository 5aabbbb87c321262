package app.files;

import android.database.Cursor;

import d1.h_2;
import d1.o_2;
import d1.q;

import f1.b_2;
import f1.c_2;

import g1.e_2;

import g2.a_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import t9.AppFile;

import v7.Converters;

/**
 * Maps AppFile rows of the app_file table. Every write runs inside its own transaction, and every
 * read closes its cursor and releases its statement in a finally block.
 */
public final class FileDaoImpl implements FileDao {
    public final o_2 database;
    public final h_2 insertionAdapter;
    public final h_2 deletionAdapter;
    public final h_2 updateAdapter;
    /**
     * One shared converter turns insert_date into a string for writes and back into a Date for
     * reads. Both directions must agree or stored dates will not round-trip.
     */
    public final Converters converters = new Converters(15);

    public FileDaoImpl(final o_2 __db) {
        this.database = __db;
        // Bind indexes 1 to 20 follow the column order in the INSERT text. Adding or reordering a
        // column means changing the SQL and every index below together.
        this.insertionAdapter = new h_2(__db) {
            @Override
            public String c() {
                // nullif(?, 0) turns a file_id of 0 into NULL, so an unsaved entity gets a
                // generated id. Any other id is inserted as given, and ABORT makes a duplicate
                // fail instead of replacing the row.
                return "INSERT OR ABORT INTO `app_file` (`file_id`,`file_guid`,`file_title`,`file_description`,`file_path`,`file_size`,`downloaded_size`,`file_type`,`mime_type`,`download_status`,`insert_date`,`is_private`,`page_url`,`page_source_code`,`download_url`,`image_url`,`duration`,`resolution`,`media_store_id`,`request_headers`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void e(final e_2 statement,
                          final Object item) {
                final AppFile entity = (AppFile) item;
                // file_id is a primitive and is bound as a long even when it is 0; the nullif in
                // the SQL handles that case.
                statement.M(1, entity.file_id);
                if (entity.file_guid == null) {
                    // Each nullable string column is bound as SQL NULL when null and as text
                    // otherwise. That keeps the read side's isNull checks giving back null rather
                    // than an empty string.
                    statement.i0(2);
                } else {
                    statement.q(2, entity.file_guid);
                }
                if (entity.file_title == null) {
                    statement.i0(3);
                } else {
                    statement.q(3, entity.file_title);
                }
                if (entity.file_description == null) {
                    statement.i0(4);
                } else {
                    statement.q(4, entity.file_description);
                }
                if (entity.file_path == null) {
                    statement.i0(5);
                } else {
                    statement.q(5, entity.file_path);
                }
                statement.M(6, entity.file_size);
                statement.M(7, entity.downloaded_size);
                // int-typed fields (file_type, download_status, is_private, duration) are widened
                // to long for binding. The read side narrows them back with getInt.
                statement.M(8, (long) entity.file_type);
                if (entity.mime_type == null) {
                    statement.i0(9);
                } else {
                    statement.q(9, entity.mime_type);
                }
                statement.M(10, (long) entity.download_status);
                // A null date, or one the converter maps to null, is stored as NULL in
                // insert_date.
                final String _tmp = converters.dateToString(entity.insert_date);
                if (_tmp == null) {
                    statement.i0(11);
                } else {
                    statement.q(11, _tmp);
                }
                statement.M(12, (long) entity.is_private);
                if (entity.page_url == null) {
                    statement.i0(13);
                } else {
                    statement.q(13, entity.page_url);
                }
                if (entity.page_source_code == null) {
                    statement.i0(14);
                } else {
                    statement.q(14, entity.page_source_code);
                }
                if (entity.download_url == null) {
                    statement.i0(15);
                } else {
                    statement.q(15, entity.download_url);
                }
                if (entity.image_url == null) {
                    statement.i0(16);
                } else {
                    statement.q(16, entity.image_url);
                }
                statement.M(17, (long) entity.duration);
                if (entity.resolution == null) {
                    statement.i0(18);
                } else {
                    statement.q(18, entity.resolution);
                }
                statement.M(19, entity.media_store_id);
                if (entity.request_headers == null) {
                    statement.i0(20);
                } else {
                    statement.q(20, entity.request_headers);
                }
            }
        };
        // Deletion matches on file_id only; the other fields of the passed entity are ignored.
        this.deletionAdapter = new h_2(__db) {
            @Override
            public String c() {
                return "DELETE FROM `app_file` WHERE `file_id` = ?";
            }

            @Override
            public void e(final e_2 statement,
                          final Object item) {
                statement.M(1, ((AppFile) item).file_id);
            }
        };
        // Binds the same 20 columns in the same order as the insert adapter, plus the key at index
        // 21.
        this.updateAdapter = new h_2(__db) {
            @Override
            public String c() {
                // The WHERE clause uses file_id at index 21 while SET also rewrites file_id at
                // index 1. Both come from the same field, so the key never changes through this
                // path.
                return "UPDATE OR ABORT `app_file` SET `file_id` = ?,`file_guid` = ?,`file_title` = ?,`file_description` = ?,`file_path` = ?,`file_size` = ?,`downloaded_size` = ?,`file_type` = ?,`mime_type` = ?,`download_status` = ?,`insert_date` = ?,`is_private` = ?,`page_url` = ?,`page_source_code` = ?,`download_url` = ?,`image_url` = ?,`duration` = ?,`resolution` = ?,`media_store_id` = ?,`request_headers` = ? WHERE `file_id` = ?";
            }

            @Override
            public void e(final e_2 statement,
                          final Object item) {
                final AppFile entity = (AppFile) item;
                statement.M(1, entity.file_id);
                if (entity.file_guid == null) {
                    statement.i0(2);
                } else {
                    statement.q(2, entity.file_guid);
                }
                if (entity.file_title == null) {
                    statement.i0(3);
                } else {
                    statement.q(3, entity.file_title);
                }
                if (entity.file_description == null) {
                    statement.i0(4);
                } else {
                    statement.q(4, entity.file_description);
                }
                if (entity.file_path == null) {
                    statement.i0(5);
                } else {
                    statement.q(5, entity.file_path);
                }
                statement.M(6, entity.file_size);
                statement.M(7, entity.downloaded_size);
                statement.M(8, (long) entity.file_type);
                if (entity.mime_type == null) {
                    statement.i0(9);
                } else {
                    statement.q(9, entity.mime_type);
                }
                statement.M(10, (long) entity.download_status);
                final String _tmp = converters.dateToString(entity.insert_date);
                if (_tmp == null) {
                    statement.i0(11);
                } else {
                    statement.q(11, _tmp);
                }
                statement.M(12, (long) entity.is_private);
                if (entity.page_url == null) {
                    statement.i0(13);
                } else {
                    statement.q(13, entity.page_url);
                }
                if (entity.page_source_code == null) {
                    statement.i0(14);
                } else {
                    statement.q(14, entity.page_source_code);
                }
                if (entity.download_url == null) {
                    statement.i0(15);
                } else {
                    statement.q(15, entity.download_url);
                }
                if (entity.image_url == null) {
                    statement.i0(16);
                } else {
                    statement.q(16, entity.image_url);
                }
                statement.M(17, (long) entity.duration);
                if (entity.resolution == null) {
                    statement.i0(18);
                } else {
                    statement.q(18, entity.resolution);
                }
                statement.M(19, entity.media_store_id);
                if (entity.request_headers == null) {
                    statement.i0(20);
                } else {
                    statement.q(20, entity.request_headers);
                }
                // Must stay the last bind, matching the single placeholder in the WHERE clause.
                statement.M(21, entity.file_id);
            }
        };
        new AtomicBoolean(false);
    }

    /**
     * Returns the value of G0() on the bound statement, run in a transaction that is committed
     * only if binding and execution both succeed.
     */
    @Override
    public long insert(final Object item) {
        final AppFile entity = (AppFile) item;
        database.b();
        database.a();
        database.i();
        long _result;
        try {
            final e_2 _stmt = insertionAdapter.a();
            try {
                insertionAdapter.e(_stmt, entity);
                _result = _stmt.G0();
            } catch (Throwable t) {
                // On failure the statement goes back through d() before rethrowing, so the shared
                // statement is not left held.
                insertionAdapter.d(_stmt);
                throw t;
            }
            // hand the shared statement back to the adapter
            if (_stmt == insertionAdapter.c) {
                // Clears the in-use flag only when the statement is the adapter's cached one, so
                // the next insert can reuse it.
                insertionAdapter.a.set(false);
            }
            // Marks the transaction successful. It is skipped if anything above threw, so j() then
            // rolls back.
            database.n();
        } finally {
            // Always ends the transaction, commit or rollback, even on exceptions.
            database.j();
        }
        return _result;
    }

    /**
     * Removes every given entity in one transaction, so either all deletes apply or none do. An
     * empty array commits an empty transaction.
     */
    @Override
    public void delete(final Object[] items) {
        final AppFile[] result = (AppFile[]) items;
        database.b();
        database.a();
        database.i();
        try {
            deletionAdapter.f(result);
            database.n();
        } finally {
            database.j();
        }
    }

    /**
     * Updates every given entity in one transaction. A row whose file_id is absent simply matches
     * nothing.
     */
    @Override
    public void update(final Object[] items) {
        final AppFile[] result = (AppFile[]) items;
        database.b();
        database.a();
        database.i();
        try {
            updateAdapter.f(result);
            database.n();
        } finally {
            database.j();
        }
    }

    /**
     * Returns the first row whose file_path equals path, or null if none matches. With several
     * matches, which one is returned is not fixed, because the query has no ORDER BY.
     */
    @Override
    public AppFile getFileByPath(final String path) {
        final String _sql = "select * from app_file where file_path=?";
        final q _statement = q.k(_sql, 1);
        int _argIndex = 1;
        // A null path is bound as NULL, and file_path=NULL is never true in SQL, so a null
        // argument always yields null.
        if (path == null) {
            _statement.i0(_argIndex);
        } else {
            _statement.q(_argIndex, path);
        }
        database.b();
        final Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before reading any row, so they stay
            // correct whatever order select * gives.
            final int _cursorIndexOfFileId = b_2.a(_cursor, "file_id");
            final int _cursorIndexOfFileGuid = b_2.a(_cursor, "file_guid");
            final int _cursorIndexOfFileTitle = b_2.a(_cursor, "file_title");
            final int _cursorIndexOfFileDescription = b_2.a(_cursor, "file_description");
            final int _cursorIndexOfPath = b_2.a(_cursor, "file_path");
            final int _cursorIndexOfFileSize = b_2.a(_cursor, "file_size");
            final int _cursorIndexOfDownloadedSize = b_2.a(_cursor, "downloaded_size");
            final int _cursorIndexOfFileType = b_2.a(_cursor, "file_type");
            final int _cursorIndexOfMimeType = b_2.a(_cursor, "mime_type");
            final int _cursorIndexOfDownloadStatus = b_2.a(_cursor, "download_status");
            final int _cursorIndexOfInsertDate = b_2.a(_cursor, "insert_date");
            final int _cursorIndexOfIsPrivate = b_2.a(_cursor, "is_private");
            final int _cursorIndexOfPageUrl = b_2.a(_cursor, "page_url");
            final int _cursorIndexOfPageSourceCode = b_2.a(_cursor, "page_source_code");
            final int _cursorIndexOfDownloadUrl = b_2.a(_cursor, "download_url");
            final int _cursorIndexOfImageUrl = b_2.a(_cursor, "image_url");
            final int _cursorIndexOfDuration = b_2.a(_cursor, "duration");
            final int _cursorIndexOfResolution = b_2.a(_cursor, "resolution");
            final int _cursorIndexOfMediaStoreId = b_2.a(_cursor, "media_store_id");
            final int _cursorIndexOfRequestHeaders = b_2.a(_cursor, "request_headers");
            final AppFile _result;
            // Only the first row is read; any further matches are ignored.
            if(_cursor.moveToFirst()) {
                final long _tmpFile_id;
                // Numeric columns are read without a null check, so a NULL there comes back as 0.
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
                // The converter receives null for a NULL insert_date; the Date it returns is
                // passed straight to the entity.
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
                _result = new AppFile(_tmpFile_id, _tmpFile_guid, _tmpFile_title, _tmpFile_description, _tmpFile_path, _tmpFile_size, _tmpDownloaded_size, _tmpFile_type, _tmpMime_type, _tmpDownload_status, _tmpInsert_date, _tmpIs_private, _tmpPage_url, _tmpPage_source_code, _tmpDownload_url, _tmpImage_url, _tmpDuration, _tmpResolution, _tmpMedia_store_id, _tmpRequest_headers);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, on both the return and the
            // exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns rows with exactly this status and privacy flag, newest file_id first. The list is
     * empty, not null, when nothing matches.
     */
    @Override
    public List<AppFile> getFilesByStatusAndPrivate(final int status, final int isPrivate) {
        final String _sql = "select * from app_file where download_status=? and is_private=? order by file_id desc";
        final q _statement = q.k(_sql, 2);
        int _argIndex = 1;
        _statement.M(_argIndex, status);
        _argIndex = 2;
        _statement.M(_argIndex, isPrivate);
        database.b();
        final Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = b_2.a(_cursor, "file_id");
            final int _cursorIndexOfFileGuid = b_2.a(_cursor, "file_guid");
            final int _cursorIndexOfFileTitle = b_2.a(_cursor, "file_title");
            final int _cursorIndexOfFileDescription = b_2.a(_cursor, "file_description");
            final int _cursorIndexOfPath = b_2.a(_cursor, "file_path");
            final int _cursorIndexOfFileSize = b_2.a(_cursor, "file_size");
            final int _cursorIndexOfDownloadedSize = b_2.a(_cursor, "downloaded_size");
            final int _cursorIndexOfFileType = b_2.a(_cursor, "file_type");
            final int _cursorIndexOfMimeType = b_2.a(_cursor, "mime_type");
            final int _cursorIndexOfDownloadStatus = b_2.a(_cursor, "download_status");
            final int _cursorIndexOfInsertDate = b_2.a(_cursor, "insert_date");
            final int _cursorIndexOfIsPrivate = b_2.a(_cursor, "is_private");
            final int _cursorIndexOfPageUrl = b_2.a(_cursor, "page_url");
            final int _cursorIndexOfPageSourceCode = b_2.a(_cursor, "page_source_code");
            final int _cursorIndexOfDownloadUrl = b_2.a(_cursor, "download_url");
            final int _cursorIndexOfImageUrl = b_2.a(_cursor, "image_url");
            final int _cursorIndexOfDuration = b_2.a(_cursor, "duration");
            final int _cursorIndexOfResolution = b_2.a(_cursor, "resolution");
            final int _cursorIndexOfMediaStoreId = b_2.a(_cursor, "media_store_id");
            final int _cursorIndexOfRequestHeaders = b_2.a(_cursor, "request_headers");
            // Sized from the row count up front so the list does not grow while filling.
            final List<AppFile> _result = new ArrayList<AppFile>(_cursor.getCount());
            // moveToNext starts before the first row, so every row, including the first, is
            // visited.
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
     * Returns rows whose download_status is any of the given values, highest file_id first.
     */
    @Override
    public List<AppFile> getFilesByStatuses(final int... statuses) {
        StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("select * from app_file where download_status IN (");
        // The placeholder count comes from the array length. An empty varargs call gives "IN ()",
        // and a null array throws here.
        final int _inputSize = statuses.length;
        // a_2.j writes the placeholder list between the parentheses; its count must equal
        // _inputSize so every bind below has a slot.
        a_2.j(_stringBuilder, _inputSize);
        _stringBuilder.append(") order by file_id desc");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final q _statement = q.k(_sql, _argCount);
        int _argIndex = 1;
        // Binds start at index 1 and follow the varargs order. Duplicate statuses just repeat a
        // placeholder and do not duplicate rows.
        for (int _item : statuses) {
            _statement.M(_argIndex, _item);
            _argIndex ++;
        }
        database.b();
        final Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = b_2.a(_cursor, "file_id");
            final int _cursorIndexOfFileGuid = b_2.a(_cursor, "file_guid");
            final int _cursorIndexOfFileTitle = b_2.a(_cursor, "file_title");
            final int _cursorIndexOfFileDescription = b_2.a(_cursor, "file_description");
            final int _cursorIndexOfPath = b_2.a(_cursor, "file_path");
            final int _cursorIndexOfFileSize = b_2.a(_cursor, "file_size");
            final int _cursorIndexOfDownloadedSize = b_2.a(_cursor, "downloaded_size");
            final int _cursorIndexOfFileType = b_2.a(_cursor, "file_type");
            final int _cursorIndexOfMimeType = b_2.a(_cursor, "mime_type");
            final int _cursorIndexOfDownloadStatus = b_2.a(_cursor, "download_status");
            final int _cursorIndexOfInsertDate = b_2.a(_cursor, "insert_date");
            final int _cursorIndexOfIsPrivate = b_2.a(_cursor, "is_private");
            final int _cursorIndexOfPageUrl = b_2.a(_cursor, "page_url");
            final int _cursorIndexOfPageSourceCode = b_2.a(_cursor, "page_source_code");
            final int _cursorIndexOfDownloadUrl = b_2.a(_cursor, "download_url");
            final int _cursorIndexOfImageUrl = b_2.a(_cursor, "image_url");
            final int _cursorIndexOfDuration = b_2.a(_cursor, "duration");
            final int _cursorIndexOfResolution = b_2.a(_cursor, "resolution");
            final int _cursorIndexOfMediaStoreId = b_2.a(_cursor, "media_store_id");
            final int _cursorIndexOfRequestHeaders = b_2.a(_cursor, "request_headers");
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
            _cursor.close();
            _statement.release();
        }
    }
}
