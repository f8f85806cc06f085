package com.galridex.reader.entities;

/** A user offered for an @mention; the list shows and inserts the name. */
public class AutoSuggestEntity {
    private String fname = "";
    private String id = "";

    public void setFname(String fname) { this.fname = fname; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    @Override
    public String toString() { return fname; }
}
