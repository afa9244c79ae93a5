/*
 * Holds one order, with its header values and a list of product lines, and makes both levels
 * Parcelable. The outer writeToParcel emits orderNumber, createTime, platformStatus, deliverFee,
 * actualAmount and then the product list. The protected constructor reads them back in that
 * sequence and rebuilds the list through OrderProductEntity.CREATOR. OrderProductEntity parcels
 * its own ten fields in its own fixed order. Amounts are kept as doubles, and no setter checks,
 * rounds or derives them.
 */
package com.jy.heguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderBean implements Parcelable {

    private String orderNumber;
    private String createTime;
    private String platformStatus;
    /**
     * deliverFee and actualAmount are independent values. Nothing here computes one from the other
     * or from the product lines' amounts.
     */
    private double deliverFee;
    private double actualAmount;
    /**
     * Held by reference through setOrderProduct and null on a new bean. A bean rebuilt from a
     * Parcel always has a non-null list, because the constructor creates it before reading.
     */
    private List<OrderProductEntity> orderProduct;

    public String getPlatformStatus() {
        return platformStatus;
    }

    public void setPlatformStatus(String platformStatus) {
        this.platformStatus = platformStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(double deliverFee) {
        this.deliverFee = deliverFee;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setActualAmount(double actualAmount) {
        this.actualAmount = actualAmount;
    }

    public void setOrderProduct(List<OrderProductEntity> orderProduct) {
        this.orderProduct = orderProduct;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getActualAmount() {
        return actualAmount;
    }

    public List<OrderProductEntity> getOrderProduct() {
        return orderProduct;
    }

    /**
     * One product line of an order. It repeats the order's orderNumber and carries its own amount,
     * status, logisticsNumber and SKU id, each stored as given.
     */
    public static class OrderProductEntity implements Parcelable {

        private String image;
        private String orderNumber;
        private int quantity;
        private int productID;
        private double actualAmount;
        private String productDescription;
        private String logisticsNumber;
        private String status;
        private String productName;
        private int productSkuID;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getProductSkuID() {
            return productSkuID;
        }

        public void setProductSkuID(int productSkuID) {
            this.productSkuID = productSkuID;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setProductID(int productID) {
            this.productID = productID;
        }

        public void setActualAmount(double actualAmount) {
            this.actualAmount = actualAmount;
        }

        public void setProductDescription(String productDescription) {
            this.productDescription = productDescription;
        }

        public void setLogisticsNumber(String logisticsNumber) {
            this.logisticsNumber = logisticsNumber;
        }

        public String getImage() {
            return image;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getProductID() {
            return productID;
        }

        public double getActualAmount() {
            return actualAmount;
        }

        public String getProductDescription() {
            return productDescription;
        }

        public String getLogisticsNumber() {
            return logisticsNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Wire order is image, orderNumber, quantity, productID, actualAmount,
            // productDescription, logisticsNumber, status, productName, productSkuID. The
            // constructor below must read the same types in the same slots, for example the
            // writeDouble in slot five pairs with the readDouble in slot five.
            dest.writeString(this.image);
            dest.writeString(this.orderNumber);
            dest.writeInt(this.quantity);
            dest.writeInt(this.productID);
            dest.writeDouble(this.actualAmount);
            dest.writeString(this.productDescription);
            dest.writeString(this.logisticsNumber);
            dest.writeString(this.status);
            dest.writeString(this.productName);
            dest.writeInt(this.productSkuID);
        }

        public OrderProductEntity() {
        }

        /**
         * Reached through CREATOR, this mirrors writeToParcel read for read.
         */
        protected OrderProductEntity(Parcel in) {
            this.image = in.readString();
            this.orderNumber = in.readString();
            this.quantity = in.readInt();
            this.productID = in.readInt();
            this.actualAmount = in.readDouble();
            this.productDescription = in.readString();
            this.logisticsNumber = in.readString();
            this.status = in.readString();
            this.productName = in.readString();
            this.productSkuID = in.readInt();
        }

        /**
         * The outer constructor's readList finds this field through OrderProductEntity's class
         * loader to rebuild each product line.
         */
        public static final Creator<OrderProductEntity> CREATOR = new Creator<OrderProductEntity>() {
            @Override
            public OrderProductEntity createFromParcel(Parcel source) {
                return new OrderProductEntity(source);
            }

            @Override
            public OrderProductEntity[] newArray(int size) {
                return new OrderProductEntity[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The product list is written last. Any field added after it must also be read after the
        // readList call in the constructor.
        dest.writeString(this.orderNumber);
        dest.writeString(this.createTime);
        dest.writeString(this.platformStatus);
        dest.writeDouble(this.deliverFee);
        dest.writeDouble(this.actualAmount);
        dest.writeList(this.orderProduct);
    }

    public OrderBean() {
    }

    protected OrderBean(Parcel in) {
        this.orderNumber = in.readString();
        this.createTime = in.readString();
        this.platformStatus = in.readString();
        this.deliverFee = in.readDouble();
        this.actualAmount = in.readDouble();
        // readList appends into an existing list rather than returning one, so the list is created
        // here first.
        this.orderProduct = new ArrayList<OrderProductEntity>();
        // Consumes the element count and entries written by writeList, recreating each
        // OrderProductEntity through its CREATOR.
        in.readList(this.orderProduct, OrderProductEntity.class.getClassLoader());
    }

    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };
}
