// Small stand-in for the Baidu location SDK (com.baidu.location), written for this project.
// It holds only the members the app calls.
package com.baidu.location;

/** A named place near the current location. */
public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
