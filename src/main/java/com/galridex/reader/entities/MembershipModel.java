package com.galridex.reader.entities;

/** A membership plan as the server sends it. */
public class MembershipModel {
    public String _id;
    public String title;
    public String price;
}
