package com.galridex.reader.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** One filter value of the user's courses (the courses' "filter1" field) and whether it is chosen. */
public class VerticalFilter {

    /** The filter's key as the server groups it. */
    public static class Id {
        @SerializedName("galridex:resource.galridex:filter1")
        private String galridexResourceGalridexFilter1;

        public String getGalridexResourceGalridexFilter1() { return galridexResourceGalridexFilter1; }

        @Override
        public boolean equals(Object o) {
            return o instanceof Id && Objects.equals(galridexResourceGalridexFilter1, ((Id) o).galridexResourceGalridexFilter1);
        }

        @Override
        public int hashCode() { return Objects.hashCode(galridexResourceGalridexFilter1); }
    }

    @SerializedName("_id")
    private Id id;
    private int count;
    private transient boolean selected;

    public Id getId() { return id; }
    public int getCount() { return count; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
