/*
 * Holds one district's name; it has no setter, so only deserialization fills it.
 */
package com.belrarel.app.model;

public class District {

    private String name;

    public String getName() {
        return name;
    }
}
