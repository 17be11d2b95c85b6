/*
 * Mutable holder with one public String per column, including counts and flags such as words, view
 * and isCharge; any numeric or boolean reading of them is left to the code that uses the record.
 * Fields start null, and the class has no behaviour.
 */
package com.galmebex.ccstore.db;

/**
 * One row of the Product table (ProductDao), fields in column order.
 */
public class BookRecord {
    public String productId;
    public String memberAccount;
    public String localStatus;
    public String chapterId;
    public String position;
    public String readingProgress;
    public String title;
    public String imgcover;
    public String imgcoverPath;
    public String author;
    public String statusStatus;
    public String publishArticle;
    public String words;
    public String view;
    public String collection;
    public String share;
    public String mainCategory;
    public String subCategory;
    public String authorize;
    public String contentType;
    public String contentRating;
    public String publishTime;
    public String summary;
    public String buyPoint;
    public String promoTag;
    public String isCharge;
    public String isShelf;
    public String isPurchase;
    public String readProhibition;
    public String lastReadingTime;
    public String lastTime;
    public String jsonObjectString;
}
