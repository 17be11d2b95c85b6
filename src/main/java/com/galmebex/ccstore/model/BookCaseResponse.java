/*
 * Plain response holder with a message and a list of bookcases, each carrying its details and a
 * list of book items; every field is public and stays null until assigned.
 */
package com.galmebex.ccstore.model;

import java.util.ArrayList;

public final class BookCaseResponse {

    public String message;

    public ArrayList<BookShelfData> bookCases;

    public static final class BookShelfData {
        public String name;
        public String cover;
        public String intro;
        public String status;
        public String author;
        public ArrayList<BookItem> items;

        public static final class BookItem {
            public String cover;
            public String name;
            public String url;
            public String status;
            public String intro;
        }
    }
}
