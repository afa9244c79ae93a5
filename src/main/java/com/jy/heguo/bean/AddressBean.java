/*
 * Carries one receive address between screens. It has getters and no setters: fields are filled
 * from a Parcel by the protected constructor, and the no-argument constructor sets nothing.
 * writeToParcel and the Parcel constructor must handle the same eleven fields in the same order
 * and with the same types, because a Parcel holds values without names. CREATOR is the entry point
 * Android uses to rebuild the object from an Intent extra.
 */
package com.jy.heguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receive address of the member. Parcelable, because the address list hands it to the edit
 * screen as an Intent extra.
 */
public class AddressBean implements Parcelable {

    private int id;
    private String linkMan;
    private String phoneNumber;
    private String postcode;
    private String province;
    private String city;
    private String county;
    private String detailAddress;
    private int provinceID;
    private int cityID;
    private int defaultAddress;

    public int getId() {
        return id;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public int getProvinceID() {
        return provinceID;
    }

    public int getCityID() {
        return cityID;
    }

    public int getDefaultAddress() {
        return defaultAddress;
    }

    @Override
    public int describeContents() {
        // Zero, because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // To add a field, write it here and read it at the same point in the Parcel constructor;
        // writing a string where the reader expects an int shifts every later field.
        dest.writeInt(this.id);
        dest.writeString(this.linkMan);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.postcode);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.detailAddress);
        dest.writeInt(this.provinceID);
        dest.writeInt(this.cityID);
        dest.writeInt(this.defaultAddress);
    }

    public AddressBean() {
    }

    /**
     * Mirror of writeToParcel above, in the same order.
     */
    protected AddressBean(Parcel in) {
        this.id = in.readInt();
        this.linkMan = in.readString();
        this.phoneNumber = in.readString();
        this.postcode = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.detailAddress = in.readString();
        this.provinceID = in.readInt();
        this.cityID = in.readInt();
        this.defaultAddress = in.readInt();
    }

    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel source) {
            return new AddressBean(source);
        }

        @Override
        public AddressBean[] newArray(int size) {
            // Used when Android rebuilds an array of these; the slots start as null.
            return new AddressBean[size];
        }
    };
}
