/*
 * Read-only id and display name of one goods category, with getters and no setters.
 */
package com.jy.heguo.bean;

/**
 * A goods category.
 */
public class GategoryBean {

    private int id;
    private String categoryName;

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
