/*
 * Opens the app's SQLite file, creates its four tables at schema version 26 and migrates older
 * files, handing out one cached writable connection that the DAOs share. getInstance opens the
 * file on first use or after the connection was closed. Opening runs onCreate, onUpgrade or
 * onDowngrade through SQLiteOpenHelper before the handle is returned. The DAOs read rows by column
 * position, so a column added in onCreate must go in the same place in the matching DAO and, for
 * Member, in the rebuild in onUpgrade.
 */
package com.galmebex.ccstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class StoreDbHelper extends SQLiteOpenHelper {
    /**
     * The one connection handed out. Only the database is kept, not the helper that opened it.
     */
    private static SQLiteDatabase instance = null;

    private StoreDbHelper(Context context, final String dbName) {
        // Version 26 is the schema version: a file at a lower version goes through onUpgrade and
        // one at a higher version goes through onDowngrade.
        super(context, dbName, null, 26);
        Log.d("MyDCStoreDBHelper", "MyDCStoreDBHelper VERSION : 26  26");
    }

    public static SQLiteDatabase getInstance(Context context) {
        // A closed handle is replaced by opening through a fresh helper, so a caller that closed
        // the database gets a new connection on the next call.
        if (instance == null || !instance.isOpen()) {
            StoreDbHelper h = new StoreDbHelper(context, "mydcstore.db");
            instance = h.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Member (MemberAccount TEXT NOT NULL, CookieUm2 TEXT NOT NULL, LoginStatus TEXT NOT NULL, LoginDate DATETIME DEFAULT (datetime('now','localtime')) , Device_ID TEXT , Email TEXT, Gender TEXT, Link TEXT, Location TEXT, Member_ID TEXT, MobileNumber TEXT, Name TEXT, ProfilePicture TEXT, ProfilePicture_Path TEXT, SNS_Account TEXT, SNS_Type TEXT, TestUpgrade TEXT)");
        // The template member row that MemberLoginResultListener fills in for each login.
        db.execSQL("INSERT INTO Member (MemberAccount, CookieUm2, LoginStatus) VALUES (?, ?, ?)", new Object[]{"MemberAccount", "", "false"});
        db.execSQL("CREATE TABLE Product (Product_ID TEXT NOT NULL, MemberAccount TEXT NOT NULL, LocalStatus TEXT NOT NULL, Chapter_ID TEXT , Position TEXT , Reading_Progress TEXT , Title TEXT , Imgcover TEXT , Imgcover_Path TEXT , Author TEXT , Status_status TEXT , Publish_article TEXT , Words TEXT , View TEXT , Collection TEXT , Share TEXT , Main_category TEXT , Sub_category TEXT , Authorize TEXT , Contenttype TEXT , Contentrating TEXT , Publishtime TEXT , Summary TEXT , Buy_point TEXT , Promotag TEXT , Is_charge TEXT , Is_shelf TEXT , Is_purchase TEXT , Read_prohibition TEXT , LastReadingTime TEXT , LastTime TEXT , JSONObjectString TEXT)");
        db.execSQL("CREATE TABLE Chapter (Product_ID TEXT NOT NULL, Chapter_ID TEXT NOT NULL, MemberAccount TEXT NOT NULL, Title TEXT , Isfree TEXT , Point TEXT , Publishtime TEXT , Ordr TEXT , Ver TEXT , Right TEXT , JSONObjectString TEXT)");
        db.execSQL("CREATE TABLE ChapterContent (Product_ID TEXT NOT NULL, Chapter_ID TEXT NOT NULL, MemberAccount TEXT NOT NULL, Content TEXT , Ver TEXT , Media TEXT , Title TEXT , Ordr TEXT , Right TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("MyDCStoreDBHelper", "oldVersion : " + oldVersion + " , newVersion : " + newVersion);
        // The target is 26, so oldVersion is at most 25 here and these two branches cover every
        // upgrade. Files older than 25 lose all cached data: the tables are dropped and rebuilt
        // empty by onCreate, which also seeds the Member row again.
        if (oldVersion < 25) {
            db.execSQL("DROP TABLE IF EXISTS Member");
            db.execSQL("DROP TABLE IF EXISTS Product");
            db.execSQL("DROP TABLE IF EXISTS Chapter");
            db.execSQL("DROP TABLE IF EXISTS ChapterContent");
            onCreate(db);
        } else if (oldVersion == 25) {
            // Rebuild the Member table, keeping its rows.
            db.beginTransaction();
            // Renaming keeps the old rows in _Member while Member is created with the current
            // columns. copySql then fills the new table by selecting the old columns in order.
            db.execSQL("ALTER TABLE Member RENAME TO _Member");
            db.execSQL("CREATE TABLE Member (MemberAccount TEXT NOT NULL, CookieUm2 TEXT NOT NULL, LoginStatus TEXT NOT NULL, LoginDate DATETIME DEFAULT (datetime('now','localtime')) , Device_ID TEXT , Email TEXT, Gender TEXT, Link TEXT, Location TEXT, Member_ID TEXT, MobileNumber TEXT, Name TEXT, ProfilePicture TEXT, ProfilePicture_Path TEXT, SNS_Account TEXT, SNS_Type TEXT, TestUpgrade TEXT)");
            db.execSQL(MemberDao.copySql);
            db.setTransactionSuccessful();
            db.endTransaction();
            // _Member has to be gone before a later rebuild renames Member to that name again,
            // because a rename onto an existing table fails.
            db.execSQL("DROP TABLE IF EXISTS _Member");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Opening a file written at a newer schema version fails here, out of getWritableDatabase,
        // instead of keeping tables whose column order may differ from what the DAOs read by
        // position.
        throw new SQLiteException("Can't downgrade database from version " +
                oldVersion + " to " + newVersion);
    }
}
