// Stand-in for the OtpView widget library (com.mukesh:otpview), which no registry here serves:
// a plain text field for the one-time code, with only the members the app calls.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
