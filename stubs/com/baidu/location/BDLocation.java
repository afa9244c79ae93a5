// Small stand-in for the Baidu location SDK (com.baidu.location), written for this project.
// It holds only the members the app calls.
package com.baidu.location;

import java.util.List;

/** One location fix: its address and the places around it. */
public class BDLocation {
    private Address address;
    private List<Poi> poiList;

    public Address getAddress() {
        return address;
    }

    public void setAddr(Address address) {
        this.address = address;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }
}
