// Stand-in for the country-code picker library (com.rilixtech), which no registry here serves:
// a plain text view that shows the selected calling code, with only the members the app calls.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;
import java.util.Map;

public class CountryCodePicker extends AppCompatTextView {
    private static final Map<String, String> CODES = Map.of("IN", "91", "US", "1", "GB", "44", "AE", "971",
            "SG", "65", "AU", "61", "CA", "1", "BJ", "229", "NG", "234", "KE", "254");
    private String code = "91";
    private TextView phoneView;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + code);
    }

    /** The phone number field the picker belongs to. */
    public void registerPhoneNumberTextView(TextView phone) {
        phoneView = phone;
    }

    /** Selects the country by its ISO code ("IN"); an unknown code keeps the selection. */
    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        String c = nameCode == null ? null : CODES.get(nameCode.toUpperCase(Locale.ROOT));
        if (c != null) code = c;
        setText("+" + code);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + code;
    }
}
