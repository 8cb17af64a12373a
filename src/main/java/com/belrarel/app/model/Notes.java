/*
 * The notes of one module, split into pages in the order the JSON lists them.
 */
package com.belrarel.app.model;

import java.util.List;

public class Notes {

    private int id;

    private int moduleId;

    private List<Page> pages;

    public int getId() {
        return id;
    }

    public int getModuleId() {
        return moduleId;
    }

    public List<Page> getPages() {
        return pages;
    }
}
