/*
 * Reads and writes rows of the person table, whose columns are id, name and number, through
 * PersonSQLiteOpenHelper, with name used as the lookup key. Every method opens its own database
 * handle and closes it before returning, so no connection is held between calls.
 */
package com.SoldeLor.nl100.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.SoldeLor.nl100.db.PersonSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 编写这个类,这个类起到连接数据库的作用
 */
public class PersonDao {
    private PersonSQLiteOpenHelper helper;

    public PersonDao(Context context) {
        helper = new PersonSQLiteOpenHelper(context);
    }

    /**
     * 插入数据的方法
     */
    public void add(String name, String number) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        db.insert("person", null, values);
        db.close();
    }

    /**
     * 通过姓名查询,找到指定的一个人
     */
    public Person findByName(String name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only the first matching row is used. With no match the method returns null.
        Cursor cursor = db.rawQuery("select * from person where name=?", new String[]{name});
        Person person = null;
        if (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String person_name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            person = new Person(id, person_name, number);
        }
        cursor.close();
        db.close();
        return person;
    }

    /**
     * 修改数据的方法
     */
    public void update(String name, String number) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Changes the number on every row with this name. When no row matches, nothing changes and
        // execSQL gives no indication.
        db.execSQL("update person set number=? where name=?", new Object[]{number, name});
        db.close();
    }

    /**
     * 删除数据的方法
     */
    public void delete(String name) {
        // An empty or null name returns early without opening the database.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete  from person where name=?", new Object[]{name});
        db.close();
    }

    /**
     * 删除数据的方法
     *
     * @param filterRule 过滤的字符串前缀
     */
    public void deleteAll(String filterRule) {
        if (TextUtils.isEmpty(filterRule)) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row whose name starts with filterRule, e.g. "ab" becomes the pattern
        // "ab%". Because the prefix goes into a LIKE pattern, any % or _ inside it also acts as a
        // wildcard.
        db.execSQL("delete  from person where name like ?", new Object[]{filterRule + "%"});
        db.close();
    }

    /**
     * 查询所有人的方法
     */
    public List<Person> findAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from person", null);
        // Returns an empty list, not null, when the table has no rows.
        List<Person> list = new ArrayList<Person>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            list.add(new Person(id, name, number));
        }
        cursor.close();
        db.close();
        return list;
    }
}
