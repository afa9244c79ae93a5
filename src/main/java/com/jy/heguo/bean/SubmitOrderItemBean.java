package com.jy.heguo.bean;

/**
 * One item of the order being confirmed. couponType is the amount of the item's coupon (0 = no
 * coupon); usedCoupon is only set by the screen.
 */
public class SubmitOrderItemBean {

    private int id;
    private String image;
    private String productName;
    private String skuName;
    private int goodsNumber;
    private double actualAmount;
    private int couponID;
    private int couponType;
    private boolean usedCoupon;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getProductName() {
        return productName;
    }

    public String getSkuName() {
        return skuName;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public double getActualAmount() {
        return actualAmount;
    }

    public int getCouponID() {
        return couponID;
    }

    public int getCouponType() {
        return couponType;
    }

    public boolean isUsedCoupon() {
        return usedCoupon;
    }

    public void setUsedCoupon(boolean usedCoupon) {
        this.usedCoupon = usedCoupon;
    }
}
