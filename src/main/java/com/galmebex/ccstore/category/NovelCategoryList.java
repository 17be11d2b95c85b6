/*
 * Plain data holder for the category tree; both lists start empty, so a tree with no entries has
 * empty lists rather than null ones.
 */
package com.galmebex.ccstore.category;

import java.util.ArrayList;

/**
 * The novel category tree: main categories, each with its sub-categories.
 */
public class NovelCategoryList {
    public ArrayList<Category> categories = new ArrayList<>();

    public static class Category {
        public String id;
        public String name;
        public ArrayList<SubCategory> subCategories = new ArrayList<>();

        public static class SubCategory {
            public String id;
            public String name;
        }
    }
}
