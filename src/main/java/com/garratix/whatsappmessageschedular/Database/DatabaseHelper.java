/*
 * Creates the SQLite file behind the schedule provider. It holds one table with an autoincrement
 * integer id, and every other column is stored as text.
 */
package com.garratix.whatsappmessageschedular.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garratix.whatsappmessageschedular.Common.Contract;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASENAME = "schedular.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DATABASEVERSION = 3;

    private static final String createTableSql = "create table " + Contract.schedularTable
            + " ( id integer primary key autoincrement, contactid text , " +
            "name text , " +
            "time text , " +
            "message text , " +
            "timestamp text, repeat text, types text  ); ";

    public DatabaseHelper(Context context) {
        super(context, DATABASENAME, null, DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so all stored schedules are lost.
        db.execSQL("DROP TABLE IF EXISTS " + Contract.schedularTable);
        onCreate(db);
    }
}
