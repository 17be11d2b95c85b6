/*
 * Starts the download of one chapter of a book. It reads the activity's download counter for the
 * book and uses it to pick the chapter id from the activity's per-book chapter id list, plus the
 * matching title, publish time and content type. It then runs a ChapterDownloadTask on a POST to
 * the chapter-content endpoint. The counter is read here but never advanced, so each run fetches
 * whichever chapter the activity's counter currently points at.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.HttpPostTask;

import java.util.List;

final class ChapterDownloadRunnable implements Runnable {

    public final void run() {
        // chapterIdsByBook and downloadCounters must both hold an entry for bookId, and the
        // counter must be a valid index into the chapter id list and the three lists, or this
        // throws; e.g. counter 0 picks the first chapter id and the first title.
        String params = "id=" + bookId + "&chapter_id=" + (String)((List)activity.chapterIdsByBook.get(bookId)).get(activity.downloadCounters.get(bookId).intValue()) + "&account=" + activity.globalValue.account + "&ver=";
        HttpPostTask.Request2 request = (new HttpPostTask.Request2(activity, "https://reader.bookstore.example/dcstore/ShowStoreProductChapterContent", params));
        // execute takes varargs, so the single request is wrapped in a one-element array.
        HttpPostTask.Request2 args[] = new HttpPostTask.Request2[1];
        args[0] = request;
        (activity.new ChapterDownloadTask("" + bookId, (String)((List)activity.chapterIdsByBook.get(bookId)).get(activity.downloadCounters.get(bookId).intValue()), bookTitle, bookAuthor, (String)titles.get(activity.downloadCounters.get(bookId).intValue()), (String)publishTimes.get(activity.downloadCounters.get(bookId).intValue()), (String)contentTypes.get(activity.downloadCounters.get(bookId).intValue()), startIndex)).execute(args);
    }

    ChapterDownloadRunnable(MainActivity activity, String bookId, String bookTitle, String bookAuthor, List titles, List publishTimes, List contentTypes, int startIndex) {
        this.activity = activity;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.titles = titles;
        this.publishTimes = publishTimes;
        this.contentTypes = contentTypes;
        this.startIndex = startIndex;
    }

    final MainActivity activity;
    final String bookId;
    final String bookTitle;
    final String bookAuthor;
    final List titles;
    final List publishTimes;
    final List contentTypes;
    final int startIndex;
}
