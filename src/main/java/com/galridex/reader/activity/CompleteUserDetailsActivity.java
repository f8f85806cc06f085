/*
 * Collects the remaining profile details of a signed-in user and posts them to the server as one
 * JSON profile. onCreate builds the form from the session's profile-field configuration. Each
 * extra input is tagged with its field key, and submitSignUp later looks inputs up by that key to
 * copy their values into the shared userData object. When mobile verification applies,
 * submitSignUp first calls sendOtp, and a matching code in onOtpEntered calls it again to skip
 * that step. File fields go through startImagePick, onActivityResult and uploadProfileImage, which
 * records the server's file name for submitSignUp to send. After the IP lookup, SignUpTask posts
 * the profile, stores the refreshed user and opens the home screen.
 */
package com.galridex.reader.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;

import errors.ApiError;

import utils.AppUtils;
import hk.IpInfoService;
import utils.UserSession;

import analytics.OtpDialogFragment;
import analytics.OtpDialogFragment.OtpDialogListener;

import navigation.HomeTab;

import network.ApiClient;
import network.ApiResponse;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OtpDialogListener so the OTP dialog can report an entered code or a resend request
 * back to this activity, which holds the expected code.
 */
public class CompleteUserDetailsActivity extends AppCompatActivity implements OtpDialogListener {

    private EditText nameField;
    private EditText passwordField;
    private EditText phoneField;
    private EditText referralField;
    private TextInputLayout nameLayout;
    private TextInputLayout passwordLayout;
    private RequestManager imageLoader;
    private ImageView profileImageView;
    private UserSession session;
    /**
     * Set only by the IP lookup's success callback before SignUpTask starts; it stays null if the
     * lookup failed, and then no ipInfo key is sent.
     */
    private JSONObject ipInfo = null;
    /**
     * True once any configured field has isPartOfSignup, including phone and fname; submitSignUp
     * runs its field-collection loop only when this is set.
     */
    private boolean hasSignupFields = false;
    /**
     * True when the configuration has a signup field keyed "phone". It decides whether the phone
     * row is shown, whether an empty phone blocks submit, and whether the OTP step can run.
     */
    private boolean hasPhoneField = false;
    private LinearLayout inputContainer;
    /**
     * Key of the file field whose upload button was pressed last. It is set before the picker
     * opens and read in onActivityResult, because the picker result carries no field key.
     */
    private String pendingFieldKey;
    String privacyUrl = "";
    String termsUrl = "";
    /**
     * Display name of the phone field, used as the phone hint only when the session has no stored
     * phone number.
     */
    String phoneLabel = "";
    private CountryCodePicker countryCodePicker;

    /**
     * Shared by the sign-up and upload tasks. showProgress reuses a non-null dialog without
     * changing its message, so the upload task nulls it after dismissing to get a fresh message
     * next time.
     */
    public ProgressDialog progressDialog;
    /**
     * Code returned by the send-OTP response, written on the background thread and compared
     * against user input in onOtpEntered; null until a response with an otp arrives.
     */
    private String otp;
    private OtpDialogFragment otpDialog;
    /**
     * One object reused across submit attempts. Values from an earlier attempt stay in it unless a
     * later attempt overwrites the same key, because nothing removes keys.
     */
    private JSONObject userData = new JSONObject();
    /**
     * Enabled when the packageName string resource contains "partnerinstitute"; it caps phone
     * input at 10 characters and makes submit require exactly 10.
     */
    private boolean tenDigitPhoneMode = false;
    /**
     * Maps a file field's key to the file name the server returned after upload; submitSignUp
     * sends this name, not the local one.
     */
    private HashMap<String, String> uploadedFileNames = new HashMap<>();
    /**
     * Set by onOtpResend so that the next SendOtpTask completion resets the dialog's resend state
     * once, then clears itself.
     */
    boolean otpResent = false;
    /**
     * Latest OTP request; sendOtp cancels it before starting another so an older request does not
     * finish after a newer one.
     */
    private SendOtpTask otpTask;
    ApplicationLevel app;
    /**
     * year, month and day hold today's date, captured each time the date picker opens, and serve
     * only as that dialog's starting date.
     */
    private int year;
    private int month;
    private int day;


    /**
     * Turns the shared sign-up layout into a details form. It hides the email field and the
     * "already user" controls, prefills the name, builds the linked terms text, then shows or
     * hides the referral and phone rows based on session settings. It then inflates one input per
     * configured signup field into inputContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_sign_up);
        app = ApplicationLevel.getInstance();
        session = UserSession.getInstance(getApplicationContext());
        imageLoader = Glide.with(this);
        passwordField = (EditText) findViewById(R.id.signup_password);
        nameField = (EditText) findViewById(R.id.fname);
        inputContainer = (LinearLayout) findViewById(R.id.inner_container);
        LinearLayout phoneNumberLayout = findViewById(R.id.phone_number_container);
        phoneField = (EditText) findViewById(R.id.phone_number_edt);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        TextView privacyPolicy = (TextView) findViewById(R.id.terms_of_use);
        Button signUpButton = (Button) findViewById(R.id.signup_button);
        signUpButton.setText(app.getLabel(com.paytm.pgsdk.R.string.submit, "submit"));
        passwordField.setHint(app.getLabel(R.string.choose_password, "choose_password"));
        View alreadySignUp = findViewById(R.id.already_user_button);
        View lineView = findViewById(R.id.divider);
        lineView.setVisibility(View.GONE);
        alreadySignUp.setVisibility(View.GONE);
        findViewById(R.id.input_layout_signup_email).setVisibility(View.GONE);
        TextView headerText = (TextView) findViewById(R.id.header);
        headerText.setText(app.getLabel(R.string.signup_complete_details, "signup_complete_details"));
        final LinearLayout referralCodeLayout = (LinearLayout) findViewById(R.id.referral_code_layout);
        final CheckBox referralCheckBox = (CheckBox) findViewById(R.id.referral_checkbox);
        referralField = (EditText) findViewById(R.id.referral_code);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_fname);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_signup_password);
        passwordField.addTextChangedListener(new FieldTextWatcher(passwordField));
        nameField.addTextChangedListener(new FieldTextWatcher(nameField));
        // Prefills the name from the stored user record so a user who already has a name only
        // needs to confirm it.
        nameField.setText(session.getUserField("fname"));
        // This flag switches on the 10-digit phone rules used by limitPhoneLength and
        // submitSignUp.
        if (getResources().getString(R.string.packageName).contains("partnerinstitute")) {
            tenDigitPhoneMode = true;
        }


        // If the org's "termsofuse" setting is "url", the org's own terms and privacy addresses
        // are used. Otherwise both point to pages on the app's domain with a mobile query flag.
        if (session.getOrgSetting("termsofuse").equalsIgnoreCase("url")) {
            termsUrl = session.getOrgSetting("termsofuseURL");
            privacyUrl = session.getOrgSetting("privacypolicyURL");
        } else {
            termsUrl = "https://" + app.getDomain() + "/termsofuse?mobile";
            privacyUrl = "https://" + app.getDomain() + "/privacypolicy?mobile";
        }
        // The span offsets below come from the lengths of literal prefixes of this exact sentence,
        // so any change to its wording must also change those prefixes.
        SpannableString ss = new SpannableString("By clicking Sign Up, I agree to Terms of use and Privacy Policy");
        // Each clickable span opens WebviewActivity with a title and the URL chosen above; the URL
        // fields are read at click time, not when the span is built.
        ClickableSpan clickableSpanSignUp = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webIntent = new Intent(CompleteUserDetailsActivity.this,
                        WebviewActivity.class);
                webIntent.putExtra("TITLE", CompleteUserDetailsActivity.this.getString(R.string.termsofuse));
                webIntent.putExtra("URL", termsUrl);
                CompleteUserDetailsActivity.this.startActivity(webIntent);
            }
        };
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webIntent = new Intent(CompleteUserDetailsActivity.this,
                        WebviewActivity.class);
                webIntent.putExtra("TITLE", CompleteUserDetailsActivity.this.getString(R.string.privacypolicy));
                webIntent.putExtra("URL", privacyUrl);
                CompleteUserDetailsActivity.this.startActivity(webIntent);
            }
        };
        ss.setSpan(clickableSpanSignUp, "By clicking Sign Up, I agree to ".length(), "By clicking Sign Up, I agree to Terms of use ".length(), 0);
        ss.setSpan(clickableSpanPrivacyPolicy, "By clicking Sign Up, I agree to Terms of use and ".length(), "By clicking Sign Up, I agree to Terms of use and Privacy Policy".length(), 0);
        ForegroundColorSpan foregroundColorSpanSignUp = new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue));
        ForegroundColorSpan foregroundColorSpanPrivacyPolicy = new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue));
        // Colour and underline spans reuse the same ranges so each link is drawn blue and
        // underlined exactly where it can be tapped.
        ss.setSpan(foregroundColorSpanSignUp, "By clicking Sign Up, I agree to ".length(), "By clicking Sign Up, I agree to Terms of use ".length(), 0);
        ss.setSpan(foregroundColorSpanPrivacyPolicy, "By clicking Sign Up, I agree to Terms of use and ".length(), "By clicking Sign Up, I agree to Terms of use and Privacy Policy".length(), 0);
        UnderlineSpan underlinedSignUp = new UnderlineSpan();
        UnderlineSpan underlinedPrivacyPolicy = new UnderlineSpan();
        ss.setSpan(underlinedSignUp, "By clicking Sign Up, I agree to ".length(), "By clicking Sign Up, I agree to Terms of use ".length(), 0);
        ss.setSpan(underlinedPrivacyPolicy, "By clicking Sign Up, I agree to Terms of use and ".length(), "By clicking Sign Up, I agree to Terms of use and Privacy Policy".length(), 0);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; the null check
        // covers a layout without this view.
        if (privacyPolicy != null) {
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            privacyPolicy.setText(ss, TextView.BufferType.SPANNABLE);
            privacyPolicy.setSelected(true);
        }


        // Only when referrals are enabled does the checkbox get a listener; otherwise the whole
        // referral row is hidden and SignUpTask never sends a code.
        if (session.isReferralEnabled()) {
            referralCodeLayout.setVisibility(View.VISIBLE);
            referralCheckBox.setOnClickListener(v -> {
                onReferralCheckChanged(v);
            });
        } else {
            referralCodeLayout.setVisibility(View.GONE);
        }

        // Only fields flagged isPartOfSignup become inputs. Phone and fname already have fixed
        // views, so for them the loop only records flags and the phone label.
        try {
            JSONObject userProfileObj = session.getUserProfileJson();
            if (userProfileObj.has("userProfileFields")) {
                final LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONArray userProfileJsonArray = userProfileObj.getJSONArray("userProfileFields");
                // Spinner containers share this one params object: the width comes from a dp
                // integer resource, the height is 40dp and the top margin is 25 pixels, since
                // setMargins takes pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)),
                        AppUtils.dpToPx(this, 40));
                params.setMargins(0, 25, 0, 0);
                // Each field is read by index from the JSON array. Flags set before a
                // JSONException stay set, and inputs added before it stay on screen.
                for (byte i = 0; i < userProfileJsonArray.length(); i++) {
                    JSONObject itemObject = userProfileJsonArray.getJSONObject(i);
                    if (itemObject.optBoolean("isPartOfSignup", false)) {
                        hasSignupFields = true;
                        String key = itemObject.getString("key");
                        if (key.equalsIgnoreCase("phone")) {
                            hasPhoneField = true;
                            phoneLabel = itemObject.getString("displayName");
                            continue;
                        } else if (key.equalsIgnoreCase("fname")) {
                            continue;
                        }

                        // A "list" field becomes a spinner tagged with the key. submitSignUp
                        // treats a selection equal to displayName as "nothing chosen" for required
                        // fields.
                        if (itemObject.has("type") && itemObject.getString("type").equalsIgnoreCase("list")) {
                            final LinearLayout dynamicSpinner = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_spinner, null);
                            dynamicSpinner.setLayoutParams(params);
                            final Spinner spinner = (Spinner) dynamicSpinner.findViewById(R.id.list_spinner);
                            spinner.setTag(key);
                            List<String> categories = AppUtils.buildSpinnerList(itemObject.getString("displayName"), itemObject.getJSONArray("listValues"));
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);
                            inputContainer.addView(dynamicSpinner);
                        } else if (itemObject.has("type") && itemObject.getString("type").equalsIgnoreCase("radio")) {
                            final LinearLayout dynamicRadioButtonContainer = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_radio_button_container, null);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1.setMargins(10, 25, 0, 0);
                            dynamicRadioButtonContainer.setLayoutParams(params1);
                            TextView radioButtonLabel = (TextView) dynamicRadioButtonContainer.findViewById(R.id.radio_button_label);
                            radioButtonLabel.setText(itemObject.getString("displayName"));
                            final RadioGroup radioGroup = (RadioGroup) dynamicRadioButtonContainer.findViewById(R.id.radio_group);
                            radioGroup.setTag(key);
                            JSONArray radioButtonArray = itemObject.getJSONArray("listValues");
                            for (int k = 0; k < radioButtonArray.length(); k++) {
                                RadioButton radioButton = new RadioButton(this);
                                // Without a unique id, RadioGroup cannot track the checked button
                                // and getCheckedRadioButtonId would not find it.
                                radioButton.setId(View.generateViewId());
                                radioButton.setText(radioButtonArray.getString(k));
                                radioGroup.addView(radioButton);
                            }
                            inputContainer.addView(dynamicRadioButtonContainer);
                        } else if (itemObject.has("type") && itemObject.getString("type").equalsIgnoreCase(
                                "file")) {

                            // A "file" field tags its label EditText with the key, so submitSignUp
                            // finds the label, not the button. uploadProfileImage sets the label's
                            // text, so non-empty text marks a finished upload.
                            final LinearLayout fileUploadContainer = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_file_upload_container, null);
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params2.setMargins(0, 25, 0, 20);
                            fileUploadContainer.setLayoutParams(params2);
                            ImageView fileImageView = (ImageView) fileUploadContainer.findViewById(R.id.img_file);
                            EditText fileUploadButtonLabel = (EditText) fileUploadContainer.findViewById(R.id.upload_button_label);
                            Button fileUploadButton = (Button) fileUploadContainer.findViewById(R.id.dynamic_upload_button);
                            fileUploadButtonLabel.setHint(itemObject.getString("displayName"));
                            fileUploadButtonLabel.setTag(key);
                            fileUploadButton.setText(app.getLabel(R.string.upload, "upload"));
                            // The lambda captures this field's key and image view, so the picker
                            // result is tied to the button that started it.
                            fileUploadButton.setOnClickListener((v) -> onUploadClicked(key, fileImageView, v));
                            inputContainer.addView(fileUploadContainer);

                        } else {
                            // Every other type becomes a tagged EditText. "number" gives a numeric
                            // keyboard and everything else a text keyboard, including "date".
                            final View editView = layoutInflater.inflate(R.layout.dynamic_edit_text, null);
                            final EditText editText = (EditText) editView.findViewById(R.id.edit_text_view);
                            editText.setHint(itemObject.getString("displayName"));
                            editText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            editText.setTag(key);
                            if (itemObject.optString("type").equalsIgnoreCase("number")) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                            }

                            // A date field cannot take focus, so typing is blocked and the only
                            // way to fill it is the picker, which writes a yyyy-MM-dd value.
                            if (itemObject.optString("type").equalsIgnoreCase("date")) {
                                editText.setFocusable(false);
                                editText.setOnClickListener(v -> showDatePicker(editText, v));
                            }

                            inputContainer.addView(editView);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For a stored phone, the selected country's "+code" prefix is removed before display. For
        // example, with +91 selected, a stored "+919876543210" shows as "9876543210".
        if (hasPhoneField) {
            countryCodePicker.registerPhoneNumberTextView(phoneField);
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(AppUtils.getDefaultCountryCode(this));
            String phoneNumber = session.getUserField("phone");
            if (!phoneNumber.isEmpty()) {
                String selectedCountryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                if (phoneNumber.startsWith(selectedCountryCode)) {
                    phoneField.setText(phoneNumber.replace(selectedCountryCode, ""));
                } else {
                    phoneField.setText(phoneNumber);
                }
            } else {
                phoneField.setHint(phoneLabel);
            }
            phoneNumberLayout.setVisibility(View.VISIBLE);
            if(tenDigitPhoneMode){
                limitPhoneLength();
            }
        } else {
            phoneNumberLayout.setVisibility(View.GONE);
        }

        // Submit always starts with OTP verification requested and the phone unverified;
        // onOtpEntered later resubmits with the opposite flags.
        signUpButton.setOnClickListener(v -> {
            onSubmitClicked(v);
        });
    }

    /**
     * setFilters replaces any filters already on the field with this single 10-character limit, so
     * extra typed or pasted characters are cut off.
     */
    public void limitPhoneLength() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        phoneField.setFilters(FilterArray);
    }

    /**
     * Only visibility changes here; hiding the field does not clear it, and SignUpTask sends any
     * non-empty text while referrals are enabled.
     */
    private void onReferralCheckChanged(View v) {
        if (((CheckBox) v).isChecked()) {
            referralField.setVisibility(View.VISIBLE);
        } else {
            referralField.setVisibility(View.GONE);
        }
    }

    private void onUploadClicked(String key, ImageView imageView, View v) {
        startImagePick(key, imageView);
    }

    private void onSubmitClicked(View v) {
        submitSignUp(true, false);
    }

    /**
     * Forces the soft keyboard visible, but only when the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Stores the target key and preview view first, because the result arrives later in
     * onActivityResult. Android 13 and above need READ_MEDIA_IMAGES; older versions check
     * WRITE_EXTERNAL_STORAGE.
     */
    private void startImagePick(String key, ImageView imageView) {
        pendingFieldKey = key;
        profileImageView = imageView;

        String[] perm = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perm = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        // When the permission is missing, this call only requests it and does not open the picker.
        if (!AppUtils.hasPermissions(this, perm)) {
            ActivityCompat.requestPermissions(this,
                    perm,
                    1);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // Uses request code 0; onActivityResult does not check the code, so any successful
            // result in this activity is handled as an image pick.
            startActivityForResult(Intent.createChooser(intent, app.getLabel(R.string.select_image, "select_image")), 0);
        }

    }

    /**
     * Resolves the picked URI to a file path through MediaStore's DATA column, decodes a
     * downsampled bitmap and uploads it for the pending field. The unsupported-file toast shows
     * whenever the result is OK but no bitmap was decoded, including when the intent has no data
     * URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String fileName = "";
        if (resultCode == RESULT_OK) {
            Bitmap original = null;
            if (null != data.getData()) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    String filePath;
                    try {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // getColumnIndex returns -1 when the column is absent, and moveToFirst
                        // fails on an empty cursor; both leave filePath null so no decode is
                        // tried.
                        filePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    } finally {
                        cursor.close();
                    }
                    if (filePath != null && filePath.length() > 0) {
                        // Keeps only the part after the last slash; with no slash, lastIndexOf
                        // gives -1 and the whole path is kept.
                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                        // A bounds-only decode fills in the image size without allocating pixels,
                        // so the sample size can be chosen before the real decode.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);

                        final int REQUIRED_WIDTH = 120;
                        final int REQUIRED_HEIGHT = 120;
                        int inSampleSize = AppUtils.calculateInSampleSize(options, REQUIRED_WIDTH, REQUIRED_HEIGHT);

                        // Caps the sample size at 8; for example, a computed 16 becomes 8, so each
                        // side is decoded at one eighth of its size and not smaller.
                        if (inSampleSize > 8) {
                            inSampleSize = 8;
                        }

                        options.inSampleSize = inSampleSize;
                        options.inJustDecodeBounds = false;

                        original = BitmapFactory.decodeFile(filePath, options);
                    }
                }
                // The MIME type comes from the content resolver and can be null; it is passed to
                // the upload as is.
                final String type = getContentResolver().getType(data.getData());
                // Uploads only when a bitmap was decoded, a file name was found and a field key is
                // pending.
                if (original != null && !fileName.isEmpty() && pendingFieldKey != null && pendingFieldKey.length() > 0) {
                    uploadProfileImage(pendingFieldKey, fileName, type, AppUtils.compressBitmap(original, 100));
                }
            }
            if (original == null) {
                Toast.makeText(this, app.getLabel(R.string.unsupported_file_alert, "unsupported_file_alert"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Formats the picked date as year-MM-dd. monthOfYear is zero-based, so month index 2 with day
     * 5 gives "03-05", and the text becomes year + "-03-05".
     */
    private void setDateText(EditText editText, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        String date = "";
        if (monthOfYear + 1 < 10) {
            date += "0";
        }
        date += monthOfYear + 1;
        date += "-";

        if (dayOfMonth < 10) {
            date += "0";
        }
        date += dayOfMonth;
        editText.setText(year + "-" + date);
    }

    /**
     * Opens the picker at today's date. The lambda's year parameter shadows the field of the same
     * name, so the picked value is what reaches setDateText.
     */
    private void showDatePicker(EditText editText, View v) {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    setDateText(editText, view, year, monthOfYear, dayOfMonth);
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so it stays until a task
     * dismisses it. The message is set only when the dialog is first created.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * This field initializer runs when the task is constructed on the UI thread, so the referral
     * text is read there, not on the background thread. The params are account id, password and
     * name, in that order.
     */
    private class SignUpTask extends AsyncTask<String, Void, String> {
        String referralCode = referralField.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(app.getLabel(R.string.update_user_details, "update_user_details"));
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds the profile on top of userData, which submitSignUp already filled with the
            // field values, and sends it as one JSON string in the "userData" form field.
            Map<String, String> data = new HashMap<>();

            try {
                session.refresh();
                // The email is the session's prefix, a hyphen and the account id; for example,
                // prefix "abc" and account "42" give "abc-42".
                String secret = session.getEmailPrefix();
                secret = secret + "-";

                userData.put("password", params[1]);
                userData.put("email", secret + params[0]);
                userData.put("type", "external");
                userData.put("role", "student");
                userData.put("fname", params[2]);

                userData.put("signUp", "true");
                try {
                    // ipInfo is added only when the lookup succeeded; the try guards the put so a
                    // failure there does not stop sign-up.
                    if (ipInfo != null) {
                        userData.put("ipInfo", ipInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (session.isReferralEnabled() && !referralCode.isEmpty()) {
                    userData.put("referralCode", referralCode);
                }

                // Sends the stored UTM source only when the session has a non-empty one.
                if (!session.getUtmSource().isEmpty()) {
                    userData.put("utmSource", session.getUtmSource());
                }

                data.put("userData", userData.toString());

                // Posts the profile for the current user id. Only a 200 response leads to fetching
                // the user record, and only a 200 on that call saves the details and password. Any
                // other status or exception gives "false".
                String url = "/users/" + app.getCurrentUserId() + "/profile";
                ApiResponse profileResponse = ApiClient.post(url, data);
                if (profileResponse.getStatusCode() == 200) {
                    // The form map is cleared so the follow-up GET carries no profile data.
                    data.clear();
                    ApiResponse userResponse = ApiClient.get("/user/getById", data);
                    if (userResponse.getStatusCode() == 200) {
                        session.saveUserDetails(userResponse.getBody());
                        session.savePassword(params[1]);
                        return "true";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.equals("true")) {
                View view = CompleteUserDetailsActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) CompleteUserDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(CompleteUserDetailsActivity.this, HomeActivity.class);
                intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                CompleteUserDetailsActivity.this.startActivity(intent);
            } else {
                Toast.makeText(CompleteUserDetailsActivity.this, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks run in a fixed order, stopping at the first failure: name, password, non-empty phone,
     * the 10-digit rule, then required configured fields. Only after all pass does the code either
     * start OTP verification or submit. isPhoneVerified is written into userData as phoneVerified.
     */
    private void submitSignUp(boolean isOtpVerify, boolean isPhoneVerified) {

        if (!validateName()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (hasPhoneField && phoneField.getText().toString().isEmpty()) {
            String toastMsg = app.getLabel(R.string.valid_phone_number_alert, "valid_phone_number_alert");
            Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (tenDigitPhoneMode && hasPhoneField && phoneField.getText().length() != 10) {
            String toastMsg = app.getLabel(R.string.valid_10_digit_phone_number_alert, "valid_10_digit_phone_number_alert");
            Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // These values are read on the UI thread here and handed to SignUpTask as its params,
        // because the task runs off this thread.
        final String accountId = this.session.getAccountId();
        final String password = this.passwordField.getText().toString();
        final String name = this.nameField.getText().toString();

        // Walks the same field configuration used in onCreate and copies each signup field's value
        // into userData by key. Display names of empty required fields are added to
        // nonValidFields.
        if (hasSignupFields) {
            try {
                JSONObject userProfileObj = session.getUserProfileJson();
                JSONArray userProfileJsonArray = userProfileObj.getJSONArray("userProfileFields");
                String nonValidFields = "";
                for (byte i = 0; i < userProfileJsonArray.length(); i++) {
                    JSONObject itemObject = userProfileJsonArray.getJSONObject(i);
                    if (!itemObject.optBoolean("isPartOfSignup", false)) {
                        continue;
                    }
                    String key = itemObject.getString("key");
                    boolean isRequired = itemObject.optBoolean("isRequired", false);
                    if (key.equalsIgnoreCase("fname")) {
                        continue;
                    } else if (key.equalsIgnoreCase("phone")) {
                        if (!phoneField.getText().toString().isEmpty()) {
                            // Joins the country code with the field text and removes spaces; for
                            // example, "+91" and "98765 43210" become "+919876543210".
                            String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneField.getText();
                            userData.put(key, phone.replaceAll(" ", ""));
                            userData.put("phoneVerified", isPhoneVerified);
                        } else {
                            userData.put("phone", "");
                        }
                    } else {
                        // Finds the input by the key tag set in onCreate; for file fields this
                        // finds the label EditText, which is why the file check comes before the
                        // plain EditText check.
                        View view = inputContainer.findViewWithTag(key);

                        if (view instanceof EditText && itemObject.has("type") &&
                                itemObject.getString("type").equalsIgnoreCase("file")) {
                            if (((EditText) view).getText().length() > 0) {
                                // Sends the server-side name saved by uploadProfileImage; the
                                // label only shows the local file name.
                                userData.put(key, uploadedFileNames.get(key));
                            } else {
                                if (isRequired)
                                    nonValidFields += ", " + itemObject.getString("displayName");
                            }
                        } else if (view instanceof EditText) {
                            if (((EditText) view).getText().length() > 0) {
                                userData.put(key, ((EditText) view).getText());
                            } else {
                                if (isRequired)
                                    nonValidFields += ", " + itemObject.getString("displayName");
                            }
                        } else if (view instanceof Spinner) {
                            // A non-required spinner always sends its selection. A required one
                            // fails only while its selection still equals the field's displayName.
                            if (!isRequired || !((Spinner) view).getSelectedItem().toString().equalsIgnoreCase(itemObject.getString("displayName"))) {
                                userData.put(key, ((Spinner) view).getSelectedItem().toString());
                            } else {
                                nonValidFields += ", " + itemObject.getString("displayName");
                            }
                        } else if (view instanceof RadioGroup) {
                            // With nothing checked, the group returns -1, findViewById finds no
                            // view, and a required field is then reported as missing.
                            RadioButton button = view.findViewById(((RadioGroup) view).getCheckedRadioButtonId());
                            if (button != null) {
                                userData.put(key, button.getText().toString());
                            } else {
                                if (isRequired)
                                    nonValidFields += ", " + itemObject.getString("displayName");
                            }
                        }
                    }
                }

                // Each missing name was added as ", Name", so removing the first character leaves
                // a leading space. For example, ", City, Gender" becomes " City, Gender" before it
                // is formatted into the alert.
                if (nonValidFields.length() != 0) {
                    nonValidFields = nonValidFields.substring(1);
                    String alertMessage = app.getFormattedString(R.string.please_enter_s, "please_enter_s", nonValidFields);
                    AppUtils.showAlert(this, app.getLabel(R.string.error, "error"), alertMessage);
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The OTP step runs only on a first pass (isOtpVerify true) with a phone field and the
        // userMobileVerify feature. This branch always returns, and the profile is submitted later
        // from onOtpEntered.
        if (isOtpVerify && hasPhoneField && session.hasFeature("userMobileVerify")) {
            final String phoneNumber = phoneField.getText().toString();
            if (phoneNumber.isEmpty()) {
                String title = app.getLabel(R.string.error, "error");
                String message = app.getLabel(R.string.valid_phone_number_alert, "valid_phone_number_alert");
                AppUtils.showAlert(CompleteUserDetailsActivity.this, title, message);
            } else {
                String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumber;
                sendOtp(phone, accountId);
            }
            return;
        }
        // Both IP lookup callbacks start the same sign-up task, so a failed lookup only leaves
        // ipInfo out. THREAD_POOL_EXECUTOR runs the task in parallel rather than on AsyncTask's
        // serial default.
        showProgress(app.getLabel(R.string.update_user_details, "update_user_details"));
        IpInfoService.INSTANCE.fetchIpInfo(new IpInfoService.IpInfoCallback() {
            @Override
            public void onFailure(ApiError error) {
                SignUpTask task = new SignUpTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{accountId, password, name});
            }

            @Override
            public void onSuccess(JSONObject requestJSON) {
                CompleteUserDetailsActivity.this.ipInfo = requestJSON;
                SignUpTask task = new SignUpTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{accountId, password, name});
            }
        });
    }

    /**
     * Checks the trimmed text in order: empty, the strong-password rule when the org enables it,
     * then a minimum of 6 characters. For example, "abc12" fails only the length check when the
     * strong rule is off. FieldTextWatcher also runs this on every edit, so errors update while
     * typing.
     */
    private boolean validatePassword() {
        String password = this.passwordField.getText().toString().trim();
        String errorMessage = null;
        if (password.isEmpty()) {
            errorMessage = app.getLabel(R.string.please_enter_password, "please_enter_password");
        } else if (session.isStrongPasswordEnabled() && !AppUtils.isValidPassword(password)) {
            errorMessage = app.getLabel(R.string.error_password_character, "error_password_character");
        } else if (password.length() < 6) {

            errorMessage = app.getLabel(R.string.error_password_length, "error_password_length");
        }

        if (null != errorMessage) {
            passwordLayout.setError(errorMessage);
            focusView(passwordField);
            return false;
        } else {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Rejects a name that is empty after trimming, shows the error on the name layout and focuses
     * it; otherwise clears and disables the error.
     */
    private boolean validateName() {
        if (this.nameField.getText().toString().trim().isEmpty()) {
            nameLayout.setError(app.getLabel(R.string.valid_name_alert, "valid_name_alert"));
            focusView(nameField);
            return false;
        } else {
            nameLayout.setError(null);
            nameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Cancels the previous request so its result is not delivered, then starts a new one and shows
     * the dialog at once while the request runs. A dialog that is already added is dismissed
     * before it is shown again.
     */
    private void sendOtp(String phone, String accountId) {
        if (otpTask != null) {
            otpTask.cancel(true);
        }
        otpTask = new SendOtpTask();
        otpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{phone, accountId});
        if (otpDialog == null) {
            otpDialog = new OtpDialogFragment();
        } else if (otpDialog.isAdded()) {
            otpDialog.dismiss();
        }

        otpDialog.setListener(this);
        otpDialog.setCancelable(false);
        otpDialog.show(getSupportFragmentManager(), otpDialog.getTag());
    }

    /**
     * A match resubmits with OTP off and the phone marked verified, which skips the OTP branch in
     * submitSignUp. A null otp, such as when no code has arrived yet, never matches.
     */
    @Override
    public void onOtpEntered(String enteredOtp) {
        if (otp != null && otp.equals(enteredOtp)) {
            submitSignUp(false, true);
        } else {
            String toastMsg = app.getLabel(R.string.invalid_otp, "invalid_otp");
            Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * super is not called, so back never leaves this screen; it only shows a reminder toast.
     */
    @Override
    public void onBackPressed() {
        String message = app.getLabel(R.string.complete_profile_alert2, "complete_profile_alert2");
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Drops the dialog so sendOtp builds a new one, then reruns the full validation and OTP path.
     * otpResent lets the new request's completion reset the dialog's resend state.
     */
    @Override
    public void onOtpResend() {
        if (otpDialog != null) {
            otpDialog.getDialog().dismiss();
            otpDialog = null;
        }
        otpResent = true;
        submitSignUp(true, false);
    }


    /**
     * Returns "true" for a 200 response, even if parsing the body fails. It returns the server's
     * message when the body's "response" is false, and "false" for any other status. phone is kept
     * for the "sent" message.
     */
    private class SendOtpTask extends AsyncTask<String, Void, String> {
        String phone;

        @Override
        protected String doInBackground(String... params) {
            // This default response is kept when the post throws, so the status check below
            // decides the outcome without a separate error path.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> data = new HashMap<>();
            phone = params[0];
            // Spaces are removed from the phone before sending.
            data.put("phone", params[0].replaceAll(" ", ""));
            data.put("token", "YOUR_SIGNUP_OTP_TOKEN");

            try {
                response = ApiClient.post("signup/mobile/sendotp", data);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    final JSONObject jsonObject = new JSONObject(response.getBody());
                    if (!jsonObject.getBoolean("response")) {
                        return jsonObject.getString("message");
                    }
                    // Stores the code in the activity field that onOtpEntered compares against.
                    otp = jsonObject.getString("otp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "true";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Handles a resend that is still pending once, then clears the flag so later sends do
            // not reset the dialog again.
            if (otpResent) {
                otpResent = false;
                otpDialog.resetResendState();
            }

            // "true" updates the dialog with the number the code was sent to. "false" or a server
            // message closes the dialog, drops it, and shows a generic error or that message as a
            // toast.
            if (result.equals("true")) {
                otpDialog.showMessage(app.getFormattedString(R.string.otp_sent_on, "otp_sent_on", phone));
            } else if (result.equals("false")) {
                if (otpDialog != null && otpDialog.getDialog() != null) {
                    otpDialog.getDialog().dismiss();
                    otpDialog = null;
                }
                Toast.makeText(CompleteUserDetailsActivity.this, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            } else {
                if (otpDialog != null && otpDialog.getDialog() != null) {
                    otpDialog.getDialog().dismiss();
                    otpDialog = null;
                }
                Toast.makeText(CompleteUserDetailsActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the picked image's bytes for one field using execute, AsyncTask's serial executor.
     * The server's returned file name is read from the "fileName" key of the response JSON.
     */
    public void uploadProfileImage(final String fieldName, final String fileName, final String fileMimeType, final byte[] fileBytes) {
        new AsyncTask<Void, Void, String>() {
            String serverFileName;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(app.getLabel(R.string.updating, "updating"));
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The field name goes into the URL path, and the form map sent with the file
                    // is empty.
                    String url = "/users/" + fieldName + "/uploadField";
                    HashMap<String, String> map = new HashMap<>();
                    ApiResponse response = ApiClient.uploadFile(url, map, fileBytes, fileName, fileMimeType);
                    if (response.getStatusCode() == 200) {
                        JSONObject mainObj = new JSONObject(response.getBody());
                        serverFileName = mainObj.getString("fileName");
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "false";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Dismisses the dialog and also nulls it, so the next showProgress creates a new
                // dialog with its own message.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (!result.equalsIgnoreCase("true")) {
                    Toast.makeText(CompleteUserDetailsActivity.this, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                } else {
                    // Records the server name for submitSignUp and puts the local file name into
                    // the tagged label. The label's non-empty text is what submitSignUp reads as
                    // "uploaded".
                    uploadedFileNames.put(fieldName, serverFileName);
                    EditText editText = (EditText) inputContainer.findViewWithTag(fieldName);
                    editText.setText(fileName);

                    if (profileImageView == null) {
                        return;
                    }

                    // Adds "&" when the name already has a "?v=" query and "?" otherwise. For
                    // example, "a.png" becomes "a.png?authToken=…" followed by the user, org and
                    // mobile parameters.
                    serverFileName += serverFileName.contains("?v=") ? "&" : "?";
                    serverFileName += "authToken=" + app.getAuthToken();
                    serverFileName += "&userId=" + app.getCurrentUserId();
                    serverFileName += "&orgId=" + app.getOrgId();
                    serverFileName += "&mobile=mobile";
                    // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the preview loads at the
                    // image's own size into the field's image view, which is then made visible.
                    String imageUrl = app.getHostUrl() + "profile/images/" + serverFileName;
                    ((RequestBuilder) imageLoader
                            .load(imageUrl)
                            .transition(s6.GlideOptions.defaultTransition())
                            .override(Integer.MIN_VALUE))
                            .into(profileImageView);
                    profileImageView.setVisibility(View.VISIBLE);
                }
            }
        }.execute((Void) null, (Void) null, (Void) null);
    }

    /**
     * Attached to both the name and password fields, but only the password field's id triggers
     * validation; edits to the name field do nothing here.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (view.getId() == R.id.signup_password) {
                validatePassword();
            }
        }
    }
}
