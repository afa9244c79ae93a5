package com.jy.heguo.bean;

/**
 * One coupon of the user's wallet, parsed by Gson from the "data" array of queryCouponUse.
 * status 0 = unused, 1 = used, 2 = expired.
 */
public class PacketBean {

    private int status;
    private String couponType;
    private String couponExpiryTime;

    public int getStatus() {
        return status;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getCouponExpiryTime() {
        return couponExpiryTime;
    }
}
