/*
 * Read-only holder for one cart row: every field has a getter and none has a setter, so values
 * arrive only by filling the private fields directly.
 */
package com.jy.heguo.bean;

/**
 * One cart row as the cart query returns it: product, chosen SKU, prices and quantity.
 */
public class CartBean {

    private int id;
    private int productID;
    private int productSkuID;
    private String productName;
    private String skuName;
    private String image;
    /**
     * Both prices are kept as text, so they must be parsed before any arithmetic.
     */
    private String posPrice;
    private String standardPrice;
    private int goodsNumber;

    public int getId() {
        return id;
    }

    public int getProductID() {
        return productID;
    }

    public int getProductSkuID() {
        return productSkuID;
    }

    public String getProductName() {
        return productName;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getImage() {
        return image;
    }

    public String getPosPrice() {
        return posPrice;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }
}
