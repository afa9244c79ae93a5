package com.jy.heguo.bean;

/**
 * A review of a product: the reviewer (name is the school), the text, the overall stars and up to
 * three photos.
 */
public class AssessBean {

    private String nickName;
    private String name;
    private String headPhoto;
    private String modifyTime;
    private String estimateContent;
    private float totalEstimate;
    private String image1;
    private String image2;
    private String image3;

    public String getNickName() {
        return nickName;
    }

    public String getName() {
        return name;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getEstimateContent() {
        return estimateContent;
    }

    public float getTotalEstimate() {
        return totalEstimate;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }
}
