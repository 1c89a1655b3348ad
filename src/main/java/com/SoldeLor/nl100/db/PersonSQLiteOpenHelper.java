package com.SoldeLor.nl100.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database "person.db" with the table person(id, name, number), used by
 * PersonDao to remember the installed base-data version (number) of each serial + software code
 * (name).
 */
public class PersonSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "person.db";
    private static final int DB_VERSION = 1;

    public PersonSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table person (id integer primary key autoincrement, name varchar(20), number varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
