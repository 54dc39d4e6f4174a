/*
 * Gives the adapters access to the schedule table through the content resolver. onCreate opens one
 * writable database and registers the schedular path as match code 1. Query, insert, update and
 * delete each run against the table only for that code and otherwise return null or 0, so any
 * other URI, the message URI included, does nothing.
 */
package com.garratix.whatsappmessageschedular.Database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garratix.whatsappmessageschedular.Common.Contract;

public class SchedularProvide extends ContentProvider {
    private DatabaseHelper dbHelper;
    /**
     * Opened once in onCreate and shared by every operation.
     */
    private SQLiteDatabase database;
    private UriMatcher uriMatcher;
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int id = uriMatcher.match(uri);
        if(id==1){
            return database.delete(Contract.schedularTable,selection,selectionArgs);
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int id = uriMatcher.match(uri);
        if(id==1){
            long rowId = database.insert(Contract.schedularTable,null,values);
            // insert returns -1 on failure, which is reported as null; otherwise the new id is
            // appended, so row 7 gives .../schedular/7.
            return rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare path matches; a URI with an id appended, such as schedular/7, gets
        // NO_MATCH.
        uriMatcher.addURI("com.garratix.whatsappmessageschedular.Database", Contract.schedularTable, 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int id = uriMatcher.match(uri);
        if(id==1){
            return database.query(Contract.schedularTable,projection,selection,selectionArgs,null,null,sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int id = uriMatcher.match(uri);
        if(id==1){
            return database.update(Contract.schedularTable,values,selection,selectionArgs);
        }
        return 0;
    }
}
