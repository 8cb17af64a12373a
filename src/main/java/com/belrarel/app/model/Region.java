/*
 * Holds a region's name, which callers read through getName.
 */
package com.belrarel.app.model;

public class Region {

    private String name;

    public String getName() {
        return name;
    }
}
