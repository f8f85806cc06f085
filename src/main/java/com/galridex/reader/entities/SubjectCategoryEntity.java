/*
 * Holds a subject's title and its selection flag, both mutable and starting as null and false.
 */
package com.galridex.reader.entities;

/** A subject in the library's category strip. */
public class SubjectCategoryEntity {
    private String title;
    private boolean selected;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
