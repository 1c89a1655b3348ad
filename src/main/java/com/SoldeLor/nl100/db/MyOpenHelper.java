package com.SoldeLor.nl100.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.mytest.greendao.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper of the greenDAO database. Unlike DaoMaster.DevOpenHelper it keeps the stored rows
 * on a schema upgrade: it only creates the tables that do not exist yet.
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
