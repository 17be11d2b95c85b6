/*
 * Stores member login data in a local SQLite table, one row per member id, and hands it back as
 * cursors. The Android open helper creates the table on first open. When the stored schema version
 * is older than DATABASE_VERSION, it drops and recreates the table, so every row is lost. Writes
 * go through insertData or insertDataByProvider, which both look up the id first and then update
 * the existing row or insert a new one. Reads return cursors the caller must close, sorted newest
 * first by the datetime column, and every lookup matches member_id with LIKE against a bound
 * parameter.
 */
package com.galmebex.tools.snslogin.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MemberDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run on the next open of an older database file, which
     * discards all stored members.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "member.db";

    /**
     * Schema for member_data: member_id is the primary key, and datetime is the only column with a
     * default, which SQLite fills at insert time.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + MemberEntry.TABLE_NAME + " ("
            + MemberEntry.COLUMN_NAME_MEMBER_ID + " TEXT PRIMARY KEY,"
            + MemberEntry.COLUMN_NAME_UM2 + " TEXT,"
            + MemberEntry.COLUMN_NAME_DEVICE_ID + " TEXT,"
            + MemberEntry.COLUMN_NAME_BIG_UDN_ID + " TEXT,"
            + MemberEntry.COLUMN_NAME_SNS_TYPE + " TEXT,"
            + MemberEntry.COLUMN_NAME_SNS_ACCOUNT + " TEXT,"
            + MemberEntry.COLUMN_NAME_TOKEN_FOR_BUSINESS + " TEXT,"
            + MemberEntry.COLUMN_NAME_ACCOUNT_NUMBER + " TEXT,"
            + MemberEntry.COLUMN_NAME_NAME + " TEXT,"
            + MemberEntry.COLUMN_NAME_LINK + " TEXT,"
            + MemberEntry.COLUMN_NAME_PROFILE_PICTURE + " TEXT,"
            + MemberEntry.COLUMN_NAME_EMAIL + " TEXT,"
            + MemberEntry.COLUMN_NAME_MOBILE_NUMBER + " TEXT,"
            + MemberEntry.COLUMN_NAME_BIRTHDAY + " TEXT,"
            + MemberEntry.COLUMN_NAME_GENDER + " TEXT,"
            + MemberEntry.COLUMN_NAME_LAST_APP + " TEXT,"
            + MemberEntry.COLUMN_NAME_OLD_MEMBER_ID + " TEXT,"
            + MemberEntry.COLUMN_NAME_LOCATION + " TEXT,"
            + MemberEntry.COLUMN_NAME_DEVICE_TYPE + " TEXT,"
            + MemberEntry.COLUMN_NAME_HASH + " TEXT,"
            + MemberEntry.COLUMN_NAME_DATETIME + " TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP  )";

    /**
     * Used only by onUpgrade; IF EXISTS keeps the statement from failing when the table was never
     * created.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + MemberEntry.TABLE_NAME;

    /**
     * Opening is lazy: the file is created, and onCreate or onUpgrade runs, only at the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public MemberDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Removes rows whose member_id matches memberId and reports whether at least one was removed.
     * LIKE with no wildcard in the argument compares ASCII letters case-insensitively, so "ABC"
     * also removes "abc". A null memberId becomes the text "null" through String.valueOf, so it
     * matches only a row stored under that literal.
     */
    public boolean deleteMemberData(String memberId) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = MemberEntry.COLUMN_NAME_MEMBER_ID + " LIKE ?";
        int deleteCount = db.delete(MemberEntry.TABLE_NAME, whereClause, new String[]{String.valueOf(memberId)});
        return deleteCount > 0;
    }

    /**
     * Returns the matching row with all columns, newest datetime first; the caller owns the cursor
     * and must close it. An unknown id yields an empty cursor, not null.
     */
    public Cursor getMemberData(String memberId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                MemberEntry.COLUMN_NAME_MEMBER_ID,
                MemberEntry.COLUMN_NAME_UM2,
                MemberEntry.COLUMN_NAME_DEVICE_ID,
                MemberEntry.COLUMN_NAME_BIG_UDN_ID,
                MemberEntry.COLUMN_NAME_SNS_TYPE,
                MemberEntry.COLUMN_NAME_SNS_ACCOUNT,
                MemberEntry.COLUMN_NAME_TOKEN_FOR_BUSINESS,
                MemberEntry.COLUMN_NAME_ACCOUNT_NUMBER,
                MemberEntry.COLUMN_NAME_NAME,
                MemberEntry.COLUMN_NAME_LINK,
                MemberEntry.COLUMN_NAME_PROFILE_PICTURE,
                MemberEntry.COLUMN_NAME_EMAIL,
                MemberEntry.COLUMN_NAME_MOBILE_NUMBER,
                MemberEntry.COLUMN_NAME_BIRTHDAY,
                MemberEntry.COLUMN_NAME_GENDER,
                MemberEntry.COLUMN_NAME_LAST_APP,
                MemberEntry.COLUMN_NAME_OLD_MEMBER_ID,
                MemberEntry.COLUMN_NAME_LOCATION,
                MemberEntry.COLUMN_NAME_DEVICE_TYPE,
                MemberEntry.COLUMN_NAME_HASH,
                MemberEntry.COLUMN_NAME_DATETIME
        };

        String selection = MemberEntry.COLUMN_NAME_MEMBER_ID + " LIKE ?";

        // The sort only matters when LIKE matches more than one stored id, because member_id
        // itself is unique.
        String sortOrder = MemberEntry.COLUMN_NAME_DATETIME + " DESC";

        Cursor c = db.query(
                MemberEntry.TABLE_NAME,  // The table to query
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                new String[]{String.valueOf(memberId)}, // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );

        return c;
    }

    /**
     * Returns every stored member with all columns, newest datetime first; the caller must close
     * the cursor. An empty table gives a cursor with zero rows.
     */
    public Cursor getTotalMemberData() {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                MemberEntry.COLUMN_NAME_MEMBER_ID,
                MemberEntry.COLUMN_NAME_UM2,
                MemberEntry.COLUMN_NAME_DEVICE_ID,
                MemberEntry.COLUMN_NAME_BIG_UDN_ID,
                MemberEntry.COLUMN_NAME_SNS_TYPE,
                MemberEntry.COLUMN_NAME_SNS_ACCOUNT,
                MemberEntry.COLUMN_NAME_TOKEN_FOR_BUSINESS,
                MemberEntry.COLUMN_NAME_ACCOUNT_NUMBER,
                MemberEntry.COLUMN_NAME_NAME,
                MemberEntry.COLUMN_NAME_LINK,
                MemberEntry.COLUMN_NAME_PROFILE_PICTURE,
                MemberEntry.COLUMN_NAME_EMAIL,
                MemberEntry.COLUMN_NAME_MOBILE_NUMBER,
                MemberEntry.COLUMN_NAME_BIRTHDAY,
                MemberEntry.COLUMN_NAME_GENDER,
                MemberEntry.COLUMN_NAME_LAST_APP,
                MemberEntry.COLUMN_NAME_OLD_MEMBER_ID,
                MemberEntry.COLUMN_NAME_LOCATION,
                MemberEntry.COLUMN_NAME_DEVICE_TYPE,
                MemberEntry.COLUMN_NAME_HASH,
                MemberEntry.COLUMN_NAME_DATETIME
        };


        String sortOrder = MemberEntry.COLUMN_NAME_DATETIME + " DESC";

        Cursor c = db.query(
                MemberEntry.TABLE_NAME,  // The table to query
                projection,               // The columns to return
                null,                // The columns for the WHERE clause
                null,                     // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );

        return c;
    }

    /**
     * Upserts one member: a lookup by member_id decides between update and insert, so calling it
     * twice with the same id still leaves a single row. The parameter order puts hash before
     * deviceType, the reverse of the column order in the schema, so callers must pass them in that
     * order.
     */
    public void insertData(String memberId, String um2, String deviceId, String bigUdnId,
                           String snsType, String snsAccount, String tokenForBusiness,
                           String accountNumber, String name, String link, String profilePicture,
                           String email, String mobileNumber, String birthday, String gender, String lastApp,
                           String oldMemberId, String location, String hash, String deviceType) {

        SQLiteDatabase db = getWritableDatabase();
        String selection = MemberEntry.COLUMN_NAME_MEMBER_ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(memberId)};
        String[] columns = {MemberEntry.COLUMN_NAME_MEMBER_ID};
        // Only the row count is used. getCount forces the query to run, and the cursor is closed
        // at the end of the method.
        Cursor c = db.query(MemberEntry.TABLE_NAME, columns, selection, selectionArgs, null, null, MemberEntry.COLUMN_NAME_DATETIME + " DESC");
        ContentValues values;

        // Existing row: every column except member_id and datetime is overwritten, so datetime
        // keeps the time of the first insert and a null argument clears that column.
        if (c.getCount() != 0) {
            values = new ContentValues();
            values.put(MemberEntry.COLUMN_NAME_UM2, um2);
            values.put(MemberEntry.COLUMN_NAME_DEVICE_ID, deviceId);
            values.put(MemberEntry.COLUMN_NAME_BIG_UDN_ID, bigUdnId);
            values.put(MemberEntry.COLUMN_NAME_SNS_TYPE, snsType);
            values.put(MemberEntry.COLUMN_NAME_SNS_ACCOUNT, snsAccount);
            values.put(MemberEntry.COLUMN_NAME_TOKEN_FOR_BUSINESS, tokenForBusiness);
            values.put(MemberEntry.COLUMN_NAME_ACCOUNT_NUMBER, accountNumber);
            values.put(MemberEntry.COLUMN_NAME_NAME, name);
            values.put(MemberEntry.COLUMN_NAME_LINK, link);
            values.put(MemberEntry.COLUMN_NAME_PROFILE_PICTURE, profilePicture);
            values.put(MemberEntry.COLUMN_NAME_EMAIL, email);
            values.put(MemberEntry.COLUMN_NAME_MOBILE_NUMBER, mobileNumber);
            values.put(MemberEntry.COLUMN_NAME_BIRTHDAY, birthday);
            values.put(MemberEntry.COLUMN_NAME_GENDER, gender);
            values.put(MemberEntry.COLUMN_NAME_LAST_APP, lastApp);
            values.put(MemberEntry.COLUMN_NAME_OLD_MEMBER_ID, oldMemberId);
            values.put(MemberEntry.COLUMN_NAME_LOCATION, location);
            values.put(MemberEntry.COLUMN_NAME_DEVICE_TYPE, deviceType);
            values.put(MemberEntry.COLUMN_NAME_HASH, hash);
            db.update(MemberEntry.TABLE_NAME, values, selection, selectionArgs);
        } else {
            // New row: member_id is set here and datetime is left out, so the table default stamps
            // the insert time.
            values = new ContentValues();
            values.put(MemberEntry.COLUMN_NAME_MEMBER_ID, memberId);
            values.put(MemberEntry.COLUMN_NAME_UM2, um2);
            values.put(MemberEntry.COLUMN_NAME_DEVICE_ID, deviceId);
            values.put(MemberEntry.COLUMN_NAME_BIG_UDN_ID, bigUdnId);
            values.put(MemberEntry.COLUMN_NAME_SNS_TYPE, snsType);
            values.put(MemberEntry.COLUMN_NAME_SNS_ACCOUNT, snsAccount);
            values.put(MemberEntry.COLUMN_NAME_TOKEN_FOR_BUSINESS, tokenForBusiness);
            values.put(MemberEntry.COLUMN_NAME_ACCOUNT_NUMBER, accountNumber);
            values.put(MemberEntry.COLUMN_NAME_NAME, name);
            values.put(MemberEntry.COLUMN_NAME_LINK, link);
            values.put(MemberEntry.COLUMN_NAME_PROFILE_PICTURE, profilePicture);
            values.put(MemberEntry.COLUMN_NAME_EMAIL, email);
            values.put(MemberEntry.COLUMN_NAME_MOBILE_NUMBER, mobileNumber);
            values.put(MemberEntry.COLUMN_NAME_BIRTHDAY, birthday);
            values.put(MemberEntry.COLUMN_NAME_GENDER, gender);
            values.put(MemberEntry.COLUMN_NAME_LAST_APP, lastApp);
            values.put(MemberEntry.COLUMN_NAME_OLD_MEMBER_ID, oldMemberId);
            values.put(MemberEntry.COLUMN_NAME_LOCATION, location);
            values.put(MemberEntry.COLUMN_NAME_DEVICE_TYPE, deviceType);
            values.put(MemberEntry.COLUMN_NAME_HASH, hash);
            db.insert(MemberEntry.TABLE_NAME, null, values);
        }

        c.close();
    }

    /**
     * Same upsert as insertData but with caller-built ContentValues. Only keys present in values
     * are written, so columns absent from it keep their old values on update. The lookup applies
     * String.valueOf to the stored object, so a missing member_id key searches for the text
     * "null".
     */
    public void insertDataByProvider(ContentValues values) {

        SQLiteDatabase db = getWritableDatabase();
        String selection = MemberEntry.COLUMN_NAME_MEMBER_ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(values.get(MemberEntry.COLUMN_NAME_MEMBER_ID))};
        String[] columns = {MemberEntry.COLUMN_NAME_MEMBER_ID};
        Cursor c = db.query(MemberEntry.TABLE_NAME, columns, selection, selectionArgs, null, null, MemberEntry.COLUMN_NAME_DATETIME + " DESC");

        if (c.getCount() != 0) {
            // The values still carry member_id, so the matched row's id is rewritten to the value
            // passed in.
            db.update(MemberEntry.TABLE_NAME, values, selection, selectionArgs);
        } else {
            db.insert(MemberEntry.TABLE_NAME, null, values);
        }

        c.close();
    }

    /**
     * Called once, when the database file has no schema yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Any upward version change erases all member rows instead of migrating them. Reusing onCreate
     * keeps the recreated table identical to SQL_CREATE_ENTRIES.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the old table and recreate it
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Column names shared by callers that build ContentValues for insertDataByProvider or read the
     * returned cursors. TABLE_NAME is private, so only this helper can address the table.
     */
    public static abstract class MemberEntry implements BaseColumns {
        private static final String TABLE_NAME = "member_data";
        public static final String COLUMN_NAME_MEMBER_ID = "member_id";
        public static final String COLUMN_NAME_UM2 = "um2";
        public static final String COLUMN_NAME_DEVICE_ID = "device_id";
        public static final String COLUMN_NAME_BIG_UDN_ID = "big_udn_id";

        // sns 相關
        public static final String COLUMN_NAME_SNS_TYPE = "sns_type";
        public static final String COLUMN_NAME_SNS_ACCOUNT = "sns_account";
        public static final String COLUMN_NAME_TOKEN_FOR_BUSINESS = "token_for_business";

        // udn 相關
        public static final String COLUMN_NAME_ACCOUNT_NUMBER = "account_number";

        // 當前取得 profile 相關
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_LINK = "link";
        public static final String COLUMN_NAME_PROFILE_PICTURE = "profile_picture";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_MOBILE_NUMBER = "mobile_number";
        public static final String COLUMN_NAME_BIRTHDAY = "birthday";
        public static final String COLUMN_NAME_GENDER = "gender";

        // 整合人員添加資料
        public static final String COLUMN_NAME_LAST_APP = "last_app";
        public static final String COLUMN_NAME_OLD_MEMBER_ID = "old_member_id";
        public static final String COLUMN_NAME_LOCATION = "location";
        public static final String COLUMN_NAME_HASH = "hash";
        public static final String COLUMN_NAME_DEVICE_TYPE = "device_type";

        /**
         * Filled by the table default CURRENT_TIMESTAMP, UTC text, on insert unless
         * insertDataByProvider's values carry it. It is the sort key for every read.
         */
        public static final String COLUMN_NAME_DATETIME = "datetime";
    }
}
