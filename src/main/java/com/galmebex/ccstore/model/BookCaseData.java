/*
 * Plain holder for a named bookcase with a list of shelves, each carrying its own details and a
 * list of books; every field is public and stays null until assigned.
 */
package com.galmebex.ccstore.model;

import java.util.ArrayList;

public final class BookCaseData {

    public String name;
    public ArrayList<Shelf> shelves;

    public static final class Shelf {
        public String author;
        public String cover;
        public String intro;
        public String status;
        public String title;
        public ArrayList<Book> books;

        public static final class Book {
            public String cover;
            public String intro;
            public String name;
            public String url;
            public String status;
        }
    }
}
