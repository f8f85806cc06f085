// Stand-in for the country-code picker library (com.rilixtech), which no registry here serves:
// a plain text view that shows the selected calling code, with only the members the app calls.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountryCodePicker extends AppCompatTextView {
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
