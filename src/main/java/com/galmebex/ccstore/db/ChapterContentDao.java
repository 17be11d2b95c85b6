/*
 * Reads and writes cached chapter text in the ChapterContent table of the database shared through
 * StoreDbHelper, one row per product, chapter and member account. Every query selects all columns
 * and hands each row to fromCursor, which reads them by position, so its order must match the
 * CREATE TABLE in StoreDbHelper.onCreate. updateContent only changes rows that already exist, so a
 * new chapter has to be written with insertContent first. The table has no unique key, so repeated
 * inserts for one key leave duplicate rows, and the finders return all of them.
 */
package com.galmebex.ccstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

final public class ChapterContentDao {
    static char quote = 34;
    // Copies the rows of the renamed _ChapterContent table back after a schema change.
    public static final String copySql = "INSERT INTO " + "ChapterContent" + " SELECT " +
            "Product_ID , " +
            "Chapter_ID , " +
            "MemberAccount , " +
            "Content , " +
            "Ver , " +
            "Media , " +
            "Title , " +
            "Ordr , " +
            "Right , " +
            quote + quote +
            " FROM " + "_" + "ChapterContent";

    /**
     * Cached handle from StoreDbHelper.getInstance, so while it stays open every DAO uses the same
     * database and each sees the others' writes at once.
     */
    public SQLiteDatabase db;

    public ChapterContentDao(Context context) {
        db = StoreDbHelper.getInstance(context);
    }

    /**
     * Reads the nine columns by index 0 to 8 in the order ChapterContent is created, not by name,
     * so a column added or moved in the schema shifts every field after it.
     */
    private static ChapterItem fromCursor(Cursor cursor) {
        ChapterItem r = new ChapterItem();
        int col = 0;
        r.productId = cursor.getString(col++);
        r.chapterId = cursor.getString(col++);
        r.memberAccount = cursor.getString(col++);
        r.content = cursor.getString(col++);
        r.ver = cursor.getString(col++);
        r.media = cursor.getString(col++);
        r.title = cursor.getString(col++);
        r.ordr = cursor.getString(col++);
        r.right = cursor.getString(col++);
        return r;
    }

    public List<ChapterItem> getAll() {
        List<ChapterItem> results = new ArrayList<>();
        // A null selection returns every row for every product and account.
        Cursor cursor = db.query("ChapterContent", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }
    /**
     * Returns all rows for the exact key triple, normally zero or one. String.valueOf turns a null
     * argument into the text "null", which is bound as an ordinary value and not as SQL NULL.
     */
    public List<ChapterItem> findByIds(String productId, String chapterId, String account) {
        List<ChapterItem> results = new ArrayList<>();
        String where = "Product_ID=? and Chapter_ID=? and MemberAccount=? ";
        String[] whereArgs = new String[]{String.valueOf(productId), String.valueOf(chapterId), String.valueOf(account)};
        Cursor cursor = db.query("ChapterContent", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }
    /**
     * Matches on the record's own key columns and rewrites every column, including the keys with
     * their unchanged values. When no row has that key it returns false and inserts nothing, so a
     * new chapter needs insertContent.
     */
    public boolean updateContent(ChapterItem record) {
        ContentValues values = new ContentValues();

        values.put("Product_ID", record.productId);
        values.put("Chapter_ID", record.chapterId);
        values.put("MemberAccount", record.memberAccount);
        values.put("Content", record.content);
        values.put("Ver", record.ver);
        values.put("Media", record.media);
        values.put("Title", record.title);
        values.put("Ordr", record.ordr);
        values.put("Right", record.right);


        String where = "Product_ID=? and Chapter_ID=? and MemberAccount=? ";
        String[] whereArgs = new String[]{String.valueOf(record.productId), String.valueOf(record.chapterId), String.valueOf(record.memberAccount)};
        int ret = db.update("ChapterContent", values, where, whereArgs);
        return ret > 0;
    }


    /**
     * Removes every chapter of one product for one account. False only means that no row matched.
     */
    public boolean deleteByProductAndAccount(String productId, String account) {
        String where = "Product_ID=? and MemberAccount=? ";
        String[] whereArgs = new String[]{String.valueOf(productId), String.valueOf(account)};
        int ret = db.delete("ChapterContent", where, whereArgs);
        return ret > 0;
    }

    public boolean insertContent(String productId, String chapterId, String account, String content, String ver, String media, String title, String ordr, String right) {
        ContentValues values = new ContentValues();
        values.put("Product_ID", productId);
        values.put("Chapter_ID", chapterId);
        values.put("MemberAccount", account);
        values.put("Content", content);
        values.put("Ver", ver);
        values.put("Media", media);
        values.put("Title", title);
        values.put("Ordr", ordr);
        values.put("Right", right);


        // insert returns -1 on failure, for example when a NOT NULL key column is null. On success
        // it returns a row id of 1 or more, so any success gives true.
        long ret = db.insert("ChapterContent", null, values);
        return ret > 0;
    }

    public List<ChapterItem> findOrderedByProduct(String productId, String account) {
        List<ChapterItem> results = new ArrayList<>();
        // Rows whose Ordr is -1 or NULL fail the != test and are left out. ORDER BY rides inside
        // the selection because the orderBy argument is null. Chapter_ID is TEXT, so "10" sorts
        // before "2".
        String where = "Product_ID=? and MemberAccount=? and Ordr!=\"-1\"  order by Chapter_ID ";
        String[] whereArgs = new String[]{String.valueOf(productId), String.valueOf(account)};

        Cursor cursor = db.query("ChapterContent", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    // chapterIds is a comma-separated list whose entries are bound inside the IN clause.
    public List<ChapterItem> findByChapterIds(String productId, String chapterIds, String account) {
        List<ChapterItem> results = new ArrayList<>();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(productId));
        StringBuilder placeholders = new StringBuilder();
        // Each non-empty entry adds one ? placeholder and one bound value in the same order.
        // Example: " 3, '5',, \"7\"" splits into " 3", " '5'", "", " \"7\"". After trim and
        // unquote these become 3, 5, a skipped empty entry and 7, giving "?,?,?" with args
        // productId, 3, 5, 7, account.
        if (chapterIds != null) {
            for (String id : chapterIds.split(",")) {
                String value = unquote(id.trim());
                if (value.isEmpty()) {
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
                args.add(value);
            }
        }
        args.add(String.valueOf(account));
        // For a null or all-empty list the IN list is empty, which SQLite treats as matching
        // nothing, so an empty result comes back. Args must stay in the order product, ids,
        // account to line up with the placeholders from left to right.
        String where = "Product_ID=? and Chapter_ID in (" + placeholders + ") and MemberAccount=?  order by Chapter_ID ";
        String[] whereArgs = args.toArray(new String[0]);

        Cursor cursor = db.query("ChapterContent", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    /**
     * Strips one pair of matching single or double quotes and collapses a doubled quote of that
     * kind inside into one, so 'it''s' becomes it's. Strings shorter than two characters, strings
     * with mismatched ends and unquoted text come back unchanged.
     */
    private static String unquote(String s) {
        if (s.length() >= 2) {
            char first = s.charAt(0);
            if ((first == '\'' || first == '"') && s.charAt(s.length() - 1) == first) {
                String q = String.valueOf(first);
                return s.substring(1, s.length() - 1).replace(q + q, q);
            }
        }
        return s;
    }

    public List<ChapterItem> findPurchasedByProduct(String productId, String account) {
        List<ChapterItem> results = new ArrayList<>();
        // Same filter and text ordering as findOrderedByProduct, but keeps only rows whose Right
        // column holds Y.
        String where = "Product_ID=? and MemberAccount=? and Right=\"Y\" and Ordr!=\"-1\"  order by Chapter_ID ";
        String[] whereArgs = new String[]{String.valueOf(productId), String.valueOf(account)};

        Cursor cursor = db.query("ChapterContent", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }
}
