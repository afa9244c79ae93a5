// Small stand-in for the Baidu location SDK (com.baidu.location), written for this project.
// It holds only the members the app calls.
package com.baidu.location;

/** The postal address of a location. */
public class Address {
    public String address;
    public String province;
    public String city;
    public String district;
    public String street;
}
