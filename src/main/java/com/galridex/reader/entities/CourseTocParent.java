package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/** A section of a table of contents with its items (null: none). */
public class CourseTocParent implements Serializable {
    private final CourseTocItem item;
    private final ArrayList<CourseTocItem> children;

    public CourseTocParent(CourseTocItem item, ArrayList<CourseTocItem> children) {
        this.item = item;
        this.children = children;
    }

    public CourseTocItem getItem() { return item; }

    public ArrayList<CourseTocItem> getChildren() { return children; }
}
