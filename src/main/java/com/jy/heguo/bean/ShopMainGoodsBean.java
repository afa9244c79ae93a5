/*
 * Read-only holder with getters only. Any field the response lacks stays at its default: null for
 * text and 0 for numbers, such as the detail-only description, address or deliverFee.
 */
package com.jy.heguo.bean;

/**
 * A product of the shop: list entries and the detail page. Prices are kept as the server's text.
 */
public class ShopMainGoodsBean {

    private int id;
    private String image;
    private String productName;
    private String productDescription;
    private String posPrice;
    private String standardPrice;
    private int saleCount;
    /**
     * isNew, isPromotions and isCollect are int flags, not booleans, so callers compare them with
     * numbers.
     */
    private int isNew;
    private int isPromotions;
    private int isCollect;
    private String address;
    /**
     * deliverFee is a double while the prices are strings, so the two need different handling
     * before they are combined.
     */
    private double deliverFee;
    private int estiNum;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getPosPrice() {
        return posPrice;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getIsPromotions() {
        return isPromotions;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public String getAddress() {
        return address;
    }

    public double getDeliverFee() {
        return deliverFee;
    }

    public int getEstiNum() {
        return estiNum;
    }
}
