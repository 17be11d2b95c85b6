/*
 * Keeps member records in the Member table of the shared database and tracks login through the
 * text values true and false in LoginStatus. updateMember first marks every row logged out and
 * then writes one member, so afterwards only rows for that account can be logged in, and
 * findLoggedIn finds them by that text. Every read goes through fromCursor, which depends on the
 * column order set in StoreDbHelper. StoreDbHelper.onUpgrade runs copySql to carry the rows over
 * when it rebuilds this table.
 */
package com.galmebex.ccstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

final public class MemberDao {
    static char quote = 34;
    // Copies the rows of the renamed _Member table back after a schema change.
    public static final String copySql = "INSERT INTO " + "Member" + " SELECT " +
            "MemberAccount , " +
            "CookieUm2 , " +
            "LoginStatus , " +
            "LoginDate , " +
            "Device_ID , " +
            "Email , " +
            "Gender , " +
            "Link , " +
            "Location , " +
            "Member_ID , " +
            "MobileNumber , " +
            "Name , " +
            "ProfilePicture , " +
            "ProfilePicture_Path , " +
            "SNS_Account , " +
            "SNS_Type , " +
            quote +
            "TestUpgrade20181017" + quote +
            " FROM " + "_" + "Member";

    public SQLiteDatabase db;

    public MemberDao(Context context) {
        db = StoreDbHelper.getInstance(context);
    }


    /**
     * Exact match on MemberAccount. The result is a list because the column is not unique.
     */
    public List<MemberRecord> findByAccount(String account) {
        List<MemberRecord> results = new ArrayList<>();
        String where = "MemberAccount=?";
        String[] whereArgs = new String[]{String.valueOf(account)};
        Cursor cursor = db.query("Member", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    /**
     * Marks every member logged out. execSQL throws on failure instead of returning, so true is
     * the only value this method returns.
     */
    public boolean resetLoginStatus() {
        String sql = "update Member set LoginStatus='false'  where 1=1";
        db.execSQL(sql);
        return true;
    }
    /**
     * CookieUm2 and LoginStatus are NOT NULL, so a record with either one null fails to insert and
     * gives false. A null loginDate is written as an explicit NULL, so the LoginDate column
     * default does not apply.
     */
    public boolean insertMember(MemberRecord record) {
        ContentValues values = new ContentValues();
        values.put("MemberAccount", record.memberAccount);
        values.put("CookieUm2", record.cookieUm2);
        values.put("LoginStatus", record.loginStatus);
        values.put("LoginDate", record.loginDate);
        values.put("Device_ID", record.deviceId);
        values.put("Email", record.email);
        values.put("Gender", record.gender);
        values.put("Link", record.link);
        values.put("Location", record.location);
        values.put("Member_ID", record.memberId);
        values.put("MobileNumber", record.mobileNumber);
        values.put("Name", record.name);
        values.put("ProfilePicture", record.profilePicture);
        values.put("ProfilePicture_Path", record.profilePicturePath);
        values.put("SNS_Account", record.snsAccount);
        values.put("SNS_Type", record.snsType);
        values.put("TestUpgrade", record.testUpgrade);

        long ret = db.insert("Member", null, values);
        return ret > 0;
    }

    public List<MemberRecord> getAll() {
        List<MemberRecord> results = new ArrayList<>();
        Cursor cursor = db.query("Member", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }
    /**
     * Reads seventeen columns by position in the order the Member table is created. The select *
     * in findLoggedIn relies on that same order.
     */
    private static MemberRecord fromCursor(Cursor cursor) {
        MemberRecord r = new MemberRecord();
        int col = 0;
        r.memberAccount = cursor.getString(col++);
        r.cookieUm2 = cursor.getString(col++);
        r.loginStatus = cursor.getString(col++);
        r.loginDate = cursor.getString(col++);
        r.deviceId = cursor.getString(col++);
        r.email = cursor.getString(col++);
        r.gender = cursor.getString(col++);
        r.link = cursor.getString(col++);
        r.location = cursor.getString(col++);
        r.memberId = cursor.getString(col++);
        r.mobileNumber = cursor.getString(col++);
        r.name = cursor.getString(col++);
        r.profilePicture = cursor.getString(col++);
        r.profilePicturePath = cursor.getString(col++);
        r.snsAccount = cursor.getString(col++);
        r.snsType = cursor.getString(col++);
        r.testUpgrade = cursor.getString(col++);

        return r;
    }

    // Logs every member out, then writes the given member.
    public boolean updateMember(MemberRecord record) {
        // Runs before the update so that the record's own LoginStatus is the last value written
        // for its account. If no row has that account, every member is still left logged out and
        // false is returned.
        String sql = "update Member set LoginStatus='false'  where 1=1";
        db.execSQL(sql);
        ContentValues values = new ContentValues();
        values.put("MemberAccount", record.memberAccount);
        values.put("CookieUm2", record.cookieUm2);
        values.put("LoginStatus", record.loginStatus);
        values.put("LoginDate", record.loginDate);
        values.put("Device_ID", record.deviceId);
        values.put("Email", record.email);
        values.put("Gender", record.gender);
        values.put("Link", record.link);
        values.put("Location", record.location);
        values.put("Member_ID", record.memberId);
        values.put("MobileNumber", record.mobileNumber);
        values.put("Name", record.name);
        values.put("ProfilePicture", record.profilePicture);
        values.put("ProfilePicture_Path", record.profilePicturePath);
        values.put("SNS_Account", record.snsAccount);
        values.put("SNS_Type", record.snsType);
        values.put("TestUpgrade", record.testUpgrade);

        String where = "MemberAccount=?";
        String[] whereArgs = new String[]{String.valueOf(record.memberAccount)};
        // Updates every row with that account and rewrites all columns from the record.
        int ret = db.update("Member", values, where, whereArgs);
        return ret > 0;
    }

    public List<MemberRecord> findLoggedIn() {
        List<MemberRecord> results = new ArrayList<>();
        // LoginStatus is compared as text, so only the exact value true matches and rows holding
        // false or anything else are skipped.
        String sql = "select * from Member where LoginStatus=?";
        String[] whereArgs = new String[]{"true"};
        Cursor cursor = db.rawQuery(sql, whereArgs);

        while (cursor.moveToNext()) {
            MemberRecord r = fromCursor(cursor);
            results.add(r);
        }
        cursor.close();
        return results;
    }
}
