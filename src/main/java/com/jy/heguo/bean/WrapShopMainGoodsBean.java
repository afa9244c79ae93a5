package com.jy.heguo.bean;

/**
 * A section of the shop home page, known by its name.
 */
public class WrapShopMainGoodsBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
