/*
 * Stores and reads chapter-list rows in the Chapter table of the shared StoreDbHelper database,
 * one row per product, chapter and account, keeping the raw JSON next to the split-out fields.
 * There is no update method, so changing a product's list means deleting it with
 * deleteByProductAndAccount and inserting each chapter again with insertChapter.
 */
package com.galmebex.ccstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

final public class ChapterDao {
    static char quote = 34;
    // Copies the rows of the renamed _Chapter table back after a schema change.
    public static final String copySql = "INSERT INTO " + "Chapter" + " SELECT " +
        "Product_ID , " +
        "Chapter_ID , " +
        "MemberAccount , " +
        "Title , " +
        "Isfree , " +
        "Point , " +
        "Publishtime , " +
        "Ordr , " +
        "Ver , " +
        "Right , " +
        "JSONObjectString , " +
        quote + quote +
         " FROM " + "_" + "Chapter";

    public SQLiteDatabase db;

    public ChapterDao(Context context) {
        db = StoreDbHelper.getInstance(context);
    }


    /**
     * Returns false when nothing matched, which is also the result for a product that was never
     * cached.
     */
    public boolean deleteByProductAndAccount(String productId, String account) {
        String where = "Product_ID=? and MemberAccount=? ";
        String[] whereArgs = new String[]{String.valueOf(productId), String.valueOf(account)};

        int ret = db.delete("Chapter", where, whereArgs);
        return ret > 0;
    }
    /**
     * Reads the eleven columns by position in the order the Chapter table is created, so a schema
     * change that moves a column shifts every later field. Rows come back in no set order because
     * no ORDER BY is given.
     */
    public List<CachedChapterRecord> findByProductAndAccount(String productId, String account) {
        List<CachedChapterRecord> chapters = new ArrayList<>();
        String where = "Product_ID=? and MemberAccount=? ";
        String[] whereArgs = new String[]{String.valueOf(productId), String.valueOf(account)};
        Cursor cursor = db.query("Chapter", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            CachedChapterRecord r = new CachedChapterRecord();
            int col = 0;
            r.productId = cursor.getString(col++);
            r.chapterId = cursor.getString(col++);
            r.memberAccount = cursor.getString(col++);
            r.title = cursor.getString(col++);
            r.isFree = cursor.getString(col++);
            r.point = cursor.getString(col++);
            r.publishTime = cursor.getString(col++);
            r.ordr = cursor.getString(col++);
            r.ver = cursor.getString(col++);
            r.right = cursor.getString(col++);
            r.jsonObjectString = cursor.getString(col++);
            chapters.add(r);
        }
        cursor.close();
        return chapters;
    }
    public boolean insertChapter(String productId, String chapterId, String account, String title, String isFree, String point, String publishTime, String ordr, String ver, String right, String jsonObjectString) {
        ContentValues values = new ContentValues();
        values.put("Product_ID", productId);
        values.put("Chapter_ID", chapterId);
        values.put("MemberAccount", account);
        values.put("Title", title);
        values.put("Isfree", isFree);
        values.put("Point", point);
        values.put("Publishtime", publishTime);
        values.put("Ordr", ordr);
        values.put("Ver", ver);
        values.put("Right", right);
        values.put("JSONObjectString", jsonObjectString);


        // Product_ID, Chapter_ID and MemberAccount are NOT NULL, so a null among them makes insert
        // return -1 and this method false. With no unique key, inserting the same chapter twice
        // stores two rows.
        long ret = db.insert("Chapter", null, values);
        return ret > 0;
    }
}
