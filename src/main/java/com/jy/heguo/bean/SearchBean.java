/*
 * Read-only holder for one search hit: id, image, name, sales count and the two prices, with the
 * prices kept as text.
 */
package com.jy.heguo.bean;

/**
 * A product found by the shop search.
 */
public class SearchBean {

    private int id;
    private String image;
    private String productName;
    /**
     * A plain int, so it needs no parsing, unlike the two price strings.
     */
    private int saleCount;
    private String posPrice;
    private String standardPrice;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getProductName() {
        return productName;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public String getPosPrice() {
        return posPrice;
    }

    public String getStandardPrice() {
        return standardPrice;
    }
}
