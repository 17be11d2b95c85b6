/*
 * Caches book records per member account in the Product table of the shared database, keeping the
 * full JSON in JSONObjectString next to the split-out fields. Reads build lists through
 * fromCursor, which maps the 32 columns by position, while insertProduct and updateProduct list
 * the same columns by name and key on product and account. The shelf queries filter on the text
 * true in LocalStatus and sort on time columns stored as TEXT, so rows come out in the string
 * order of those values.
 */
package com.galmebex.ccstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

final public class ProductDao {
    static char quote = 34;
    // Copies the rows of the renamed _Product table back after a schema change.
    public static final String copySql = "INSERT INTO " + "Product" + " SELECT " +
            "Product_ID , " +
            "MemberAccount , " +
            "LocalStatus , " +
            "Chapter_ID , " +
            "Position , " +
            "Reading_Progress , " +
            "Title , " +
            "Imgcover , " +
            "Imgcover_Path , " +
            "Author , " +
            "Status_status , " +
            "Publish_article , " +
            "Words , " +
            "View , " +
            "Collection , " +
            "Share , " +
            "Main_category , " +
            "Sub_category , " +
            "Authorize , " +
            "Contenttype , " +
            "Contentrating , " +
            "Publishtime , " +
            "Summary , " +
            "Buy_point , " +
            "Promotag , " +
            "Is_charge , " +
            "Is_shelf , " +
            "Is_purchase , " +
            "Read_prohibition , " +
            "LastReadingTime , " +
            "LastTime , " +
            "JSONObjectString , " +
            quote + quote +
            " FROM " + "_" + "Product";

    /**
     * Cached handle from StoreDbHelper.getInstance, the same database the other DAOs use.
     */
    public SQLiteDatabase db;

    public ProductDao(Context context) {
        db = StoreDbHelper.getInstance(context);
    }

    /**
     * Keeps only rows whose LocalStatus is the text true, newest LastTime first. LastTime is TEXT,
     * so the sort compares strings, and rows with a NULL LastTime come last because SQLite orders
     * NULL lowest.
     */
    public List<BookRecord> findLocalByAccount(String account) {
        List<BookRecord> results = new ArrayList<>();
        String where = "MemberAccount=?  and  LocalStatus=\"true\" order by LastTime desc ";
        String[] whereArgs = new String[]{String.valueOf(account)};
        Cursor cursor = db.query("Product", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }
    /**
     * Returns all rows for one book and account, normally zero or one, since no unique key
     * prevents duplicates.
     */
    public List<BookRecord> findByProductAndAccount(String bookId, String account) {
        List<BookRecord> results = new ArrayList<>();
        String where = "Product_ID=? and MemberAccount=? ";
        String[] whereArgs = new String[]{String.valueOf(bookId), String.valueOf(account)};
        Cursor cursor = db.query("Product", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    /**
     * Reads thirty-two columns by position in the order the Product table is created. Adding a
     * field means changing onCreate, this method, insertProduct and updateProduct together.
     */
    private static BookRecord fromCursor(Cursor cursor) {
        BookRecord r = new BookRecord();
        int col = 0;
        r.productId = cursor.getString(col++);
        r.memberAccount = cursor.getString(col++);
        r.localStatus = cursor.getString(col++);
        r.chapterId = cursor.getString(col++);
        r.position = cursor.getString(col++);
        r.readingProgress = cursor.getString(col++);
        r.title = cursor.getString(col++);
        r.imgcover = cursor.getString(col++);
        r.imgcoverPath = cursor.getString(col++);
        r.author = cursor.getString(col++);
        r.statusStatus = cursor.getString(col++);
        r.publishArticle = cursor.getString(col++);
        r.words = cursor.getString(col++);
        r.view = cursor.getString(col++);
        r.collection = cursor.getString(col++);
        r.share = cursor.getString(col++);
        r.mainCategory = cursor.getString(col++);
        r.subCategory = cursor.getString(col++);
        r.authorize = cursor.getString(col++);
        r.contentType = cursor.getString(col++);
        r.contentRating = cursor.getString(col++);
        r.publishTime = cursor.getString(col++);
        r.summary = cursor.getString(col++);
        r.buyPoint = cursor.getString(col++);
        r.promoTag = cursor.getString(col++);
        r.isCharge = cursor.getString(col++);
        r.isShelf = cursor.getString(col++);
        r.isPurchase = cursor.getString(col++);
        r.readProhibition = cursor.getString(col++);
        r.lastReadingTime = cursor.getString(col++);
        r.lastTime = cursor.getString(col++);
        r.jsonObjectString = cursor.getString(col++);

        return r;
    }

    /**
     * Writes every column, so a field left null in the record clears that column. Returns false
     * when no row has this product and account, and nothing is inserted then, so a new book needs
     * insertProduct.
     */
    public boolean updateProduct(BookRecord record) {
        ContentValues values = new ContentValues();
        values.put("Product_ID", record.productId);
        values.put("MemberAccount", record.memberAccount);
        values.put("LocalStatus", record.localStatus);
        values.put("Chapter_ID", record.chapterId);
        values.put("Position", record.position);
        values.put("Reading_Progress", record.readingProgress);
        values.put("Title", record.title);
        values.put("Imgcover", record.imgcover);
        values.put("Imgcover_Path", record.imgcoverPath);
        values.put("Author", record.author);
        values.put("Status_status", record.statusStatus);
        values.put("Publish_article", record.publishArticle);
        values.put("Words", record.words);
        values.put("View", record.view);
        values.put("Collection", record.collection);
        values.put("Share", record.share);
        values.put("Main_category", record.mainCategory);
        values.put("Sub_category", record.subCategory);
        values.put("Authorize", record.authorize);
        values.put("Contenttype", record.contentType);
        values.put("Contentrating", record.contentRating);
        values.put("Publishtime", record.publishTime);
        values.put("Summary", record.summary);
        values.put("Buy_point", record.buyPoint);
        values.put("Promotag", record.promoTag);
        values.put("Is_charge", record.isCharge);
        values.put("Is_shelf", record.isShelf);
        values.put("Is_purchase", record.isPurchase);
        values.put("Read_prohibition", record.readProhibition);
        values.put("LastReadingTime", record.lastReadingTime);
        values.put("LastTime", record.lastTime);
        values.put("JSONObjectString", record.jsonObjectString);

        String where = "Product_ID=? and MemberAccount=? ";
        String[] whereArgs = new String[]{String.valueOf(record.productId), String.valueOf(record.memberAccount)};

        int ret = db.update("Product", values, where, whereArgs);
        return ret > 0;
    }

    /**
     * Takes every column as its own argument in schema order. Product_ID, MemberAccount and
     * LocalStatus are NOT NULL, so a null in any of them makes insert return -1 and this method
     * false.
     */
    public boolean insertProduct(String productId, String account, String localStatus, String chapterId, String position, String readingProgress, String title, String imgcover, String imgcoverPath, String author, String statusStatus, String publishArticle, String words, String view, String collection, String share, String mainCategory, String subCategory, String authorize, String contentType, String contentRating, String publishTime, String summary, String buyPoint, String promoTag, String isCharge, String isShelf, String isPurchase, String readProhibition, String lastReadingTime, String lastTime, String jsonObjectString) {
        ContentValues values = new ContentValues();
        values.put("Product_ID", productId);
        values.put("MemberAccount", account);
        values.put("LocalStatus", localStatus);
        values.put("Chapter_ID", chapterId);
        values.put("Position", position);
        values.put("Reading_Progress", readingProgress);
        values.put("Title", title);
        values.put("Imgcover", imgcover);
        values.put("Imgcover_Path", imgcoverPath);
        values.put("Author", author);
        values.put("Status_status", statusStatus);
        values.put("Publish_article", publishArticle);
        values.put("Words", words);
        values.put("View", view);
        values.put("Collection", collection);
        values.put("Share", share);
        values.put("Main_category", mainCategory);
        values.put("Sub_category", subCategory);
        values.put("Authorize", authorize);
        values.put("Contenttype", contentType);
        values.put("Contentrating", contentRating);
        values.put("Publishtime", publishTime);
        values.put("Summary", summary);
        values.put("Buy_point", buyPoint);
        values.put("Promotag", promoTag);
        values.put("Is_charge", isCharge);
        values.put("Is_shelf", isShelf);
        values.put("Is_purchase", isPurchase);
        values.put("Read_prohibition", readProhibition);
        values.put("LastReadingTime", lastReadingTime);
        values.put("LastTime", lastTime);
        values.put("JSONObjectString", jsonObjectString);

        long ret = db.insert("Product", null, values);
        return ret > 0;
    }

    /**
     * Returns local books for the account with the newest LastReadingTime first, compared as text.
     * A NULL LastReadingTime fails the != test, so such rows are left out.
     */
    public List<BookRecord> findRecentlyRead(String account) {
        List<BookRecord> results = new ArrayList<>();
        String where = "MemberAccount=?  and  LastReadingTime!=\"\" and LocalStatus=\"true\" order by LastReadingTime desc ";
        String[] whereArgs = new String[]{String.valueOf(account)};
        Cursor cursor = db.query("Product", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(fromCursor(cursor));
        }
        cursor.close();
        return results;
    }
}
