package com.jy.heguo.bean;

/**
 * One SKU of a product, with its own prices, picture and item number.
 */
public class GoodsParamsBean {

    private int id;
    private String skuName;
    private String skuNumber;
    private String posPrice;
    private String standardPrice;
    private String picture;

    public int getId() {
        return id;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getSkuNumber() {
        return skuNumber;
    }

    public String getPosPrice() {
        return posPrice;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public String getPicture() {
        return picture;
    }
}
