/*
 * Plain holder for a stored chapter body and its metadata, all as Strings that start null.
 */
package com.galmebex.ccstore.db;

/**
 * One row of the ChapterContent table (ChapterContentDao), fields in column order.
 */
public class ChapterItem {
    public String productId;
    public String chapterId;
    public String memberAccount;
    public String content;
    public String ver;
    public String media;
    public String title;
    public String ordr;
    public String right;
}
