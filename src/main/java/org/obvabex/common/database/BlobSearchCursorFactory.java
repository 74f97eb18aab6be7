/*
 * Cursor factory that binds one fixed byte array as the first query argument each time a cursor is
 * created, so a query can match on a blob value.
 */
package org.obvabex.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class BlobSearchCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     * Any query run through this factory must have at least one ? placeholder to receive these
     * bytes.
     */
    final public byte[] blobArgument;

    public BlobSearchCursorFactory(byte[] blobArgument) {
        super();
        this.blobArgument = blobArgument;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
            SQLiteQuery query) {
        // Bind the blob to the first argument position.
        query.bindBlob(1, blobArgument);
        return new SQLiteCursor(masterQuery, editTable, query);
    }

}
