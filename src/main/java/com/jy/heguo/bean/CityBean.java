package com.jy.heguo.bean;

/**
 * A province, city or area of the address picker.
 */
public class CityBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
