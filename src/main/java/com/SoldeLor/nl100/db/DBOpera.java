package com.SoldeLor.nl100.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SoldeLor.nl100.entity.DTCQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the bundled trouble-code database (tables DTC and DTC_EN with the columns ID,
 * Vehicle and Description).
 */
public class DBOpera {

    /**
     * Returns the rows of the table whose code starts with the prefix (case-insensitive), in
     * table order. Never null; no match gives an empty list.
     *
     * @param table  table name, a constant of the caller
     * @param prefix start of the trouble code, e.g. "P01"
     */
    public static List<DTCQuery> queryDB(SQLiteDatabase db, String table, String prefix) {
        List<DTCQuery> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("select ID, Vehicle, Description from " + table + " where ID like ?",
                new String[]{prefix + "%"});
        try {
            while (cursor.moveToNext()) {
                DTCQuery query = new DTCQuery();
                query.ID = cursor.getString(0);
                query.Vehicle = cursor.getString(1);
                query.Description = cursor.getString(2);
                list.add(query);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
