/*
 * Plain holder for a cached chapter's metadata; every column, ordr and point included, is kept as
 * a String and starts null.
 */
package com.galmebex.ccstore.db;

/**
 * One row of the Chapter table (ChapterDao), fields in column order.
 */
public class CachedChapterRecord {
    public String productId;
    public String chapterId;
    public String memberAccount;
    public String title;
    public String isFree;
    public String point;
    public String publishTime;
    public String ordr;
    public String ver;
    public String right;
    public String jsonObjectString;
}
