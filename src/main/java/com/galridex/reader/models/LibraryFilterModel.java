package com.galridex.reader.models;

import java.util.ArrayList;
import java.util.List;

/** The filters the server offers for the user's courses. */
public class LibraryFilterModel {
    private ArrayList<VerticalFilter> verticalFilters = new ArrayList<>();

    public List<VerticalFilter> getVerticalFilters() { return verticalFilters; }
}
