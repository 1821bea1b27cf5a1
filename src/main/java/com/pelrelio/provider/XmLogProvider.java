/*
 * A content provider for the tb_log table of the database that DaoManager returns. It takes two
 * URI forms: tb_log for the whole table and tb_log/<number> for one row by id. query goes through
 * an SQLiteQueryBuilder, while insert, delete and update call SQLiteDatabase directly. Each
 * successful write notifies ContentResolver observers.
 */
package com.pelrelio.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.ILogDao;
import com.nordaren.utils.log.XmLog;

/**
 * 日志内容提供者
 */
public class XmLogProvider extends ContentProvider {
    /**
     * The authority in this URI has to match the one registered in URI_MATCHER, or no URI built
     * from it will match.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.firesmartcam.provider.log/tb_log");
    private static final int ALL_LOGS = 2;
    private static final int SINGLE_LOGS = 1;
    private static final UriMatcher URI_MATCHER;
    private ILogDao logDao;

    public XmLogProvider() {
    }


    @Override
    public boolean onCreate() {
        logDao = DaoManager.getLogDao(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        XmLog.debug("UploadJsonLog", "===query begin====");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tb_log");

        switch(URI_MATCHER.match(uri)) {
            case SINGLE_LOGS:
                // For "tb_log/5", getPathSegments gives ["tb_log", "5"], so index 1 is the id; the
                // builder ANDs "id=5" with any caller selection.
                qb.appendWhere("id=" + uri.getPathSegments().get(1));
                break;
            case ALL_LOGS:
                // To return the LogEntitys list, no where clause is applied.
                break;
            // A URI that matches neither form is queried like the whole table.
            default:
                break;
        }

        // Get the database and run the query
        SQLiteDatabase mDb = null;
        Cursor c = null;
        try {
            mDb = DaoManager.getDatabase(getContext());
            XmLog.debug("UploadJsonLog", "======query==== " + uri + " mDb " + mDb + " " + selection
                + " " + selectionArgs + " " + sortOrder);

            c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
            XmLog.debug("UploadJsonLog", "======query==== " + c);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are swallowed and null is returned, so callers must null-check the cursor.
            c = null;
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch(URI_MATCHER.match(uri)) {
            case ALL_LOGS:
                type = "vnd.android.cursor.dir/xmlog";
                break;
            case SINGLE_LOGS:
                type = "vnd.android.cursor.item/xmlog";
                break;
            // Unmatched URIs get a null MIME type.
            default:
                break;
        }
        return type;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase mDb = DaoManager.getDatabase(getContext());
        // The id in the URI, if any, is ignored; insert returns -1 on failure, which leads to a
        // null result below.
        long rowID = mDb.insert("tb_log", null, values);

        if (rowID > -1) {
            // Observers are notified on the new row's URI, for example tb_log/12, not on the table
            // URI.
            Uri uriResult = ContentUris.withAppendedId(CONTENT_URI, rowID);
            ContentResolver cr = getContext().getContentResolver();
            if (cr != null) {
                cr.notifyChange(uriResult, null);
            }
            return uriResult;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase mDb = DaoManager.getDatabase(getContext());
        int effectnum = 0;
        String where0;

        switch(URI_MATCHER.match(uri)) {
            case SINGLE_LOGS:
                String segment = uri.getPathSegments().get(1);
                // For example, tb_log/7 with selection "level=1" gives "id=7 AND (level=1)"; the
                // parentheses keep an OR inside the caller's clause from escaping the id check.
                where0 = "id=" + segment
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
                break;
            default:
                where0 = selection;
                break;
        }
        if (where0 == null) {
            // A where of "1" still deletes every row, and it makes delete return the number of
            // deleted rows.
            where0 = "1";
        }
        try {
            effectnum = mDb.delete("tb_log", where0, selectionArgs);
            XmLog.debug("UploadJsonLog",
                "======delete==== " + uri + " mDb " + mDb + " " + where0 + " " + selectionArgs
                    + " deletecount:" + effectnum);
            ContentResolver cr = getContext().getContentResolver();
            if (cr != null) {
                // Notifies on the URI that was passed in, which may be the table or one row.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return effectnum;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase mDb = DaoManager.getDatabase(getContext());
        int count = 0;
        switch(URI_MATCHER.match(uri)) {
            case SINGLE_LOGS:
                String segment = uri.getPathSegments().get(1);
                selection = "id=" + segment
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
                break;
            default:
                break;
        }
        try {
            // In the default case a null selection updates every row; failures leave count at 0.
            count = mDb.update("tb_log", values, selection, selectionArgs);

            ContentResolver cr = getContext().getContentResolver();
            if (cr != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    static {
        // NO_MATCH makes unknown URIs return -1, and the '#' wildcard only matches a numeric
        // segment.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.firesmartcam.provider.log", "tb_log", ALL_LOGS);
        URI_MATCHER.addURI("com.firesmartcam.provider.log", "tb_log/#", SINGLE_LOGS);
    }
}
