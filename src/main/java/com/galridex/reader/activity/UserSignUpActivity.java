/*
 * Runs the sign-up screen. onCreate either hands off to single sign-on and finishes, or builds the
 * form, adding extra profile fields described by the stored user profile JSON and tagging each
 * with its key. A tap on sign up calls submitSignUp, which checks the fixed fields, reads the
 * tagged fields into the shared userJson, and then either starts SendOtpTask and the OTP dialog or
 * starts SignUpTask. SignUpTask creates the user, logs in, fetches the user record and opens the
 * next screen. The OTP callbacks call submitSignUp again, and image fields pass through the
 * picker, onActivityResult and uploadFile, which stores the returned file name in uploadedFiles
 * for submitSignUp.
 */
package com.galridex.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.satyblissed.learn.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import analytics.OtpDialogFragment;

import utils.AppUtils;
import utils.UserSession;

import navigation.HomeTab;

import tabs.CustomTabLauncher;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * Implements the OTP dialog listener so the dialog can hand a typed code to onOtpEntered and a
 * resend request to onOtpResend. Both callbacks lead back into submitSignUp.
 */
public class UserSignUpActivity extends AppCompatActivity implements OtpDialogFragment.OtpDialogListener {
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout nameLayout;
    private EditText emailField;
    private EditText passwordField;
    private EditText nameField;
    private String courseWebUrl;
    private EditText phoneField;
    private CountryCodePicker countryCodePicker;
    private EditText referralField;
    /**
     * Kept in a field so onDestroy can cancel a sign-up request that is still running.
     */
    private SignUpTask signUpTask;
    /**
     * Kept in a field so sendOtp can cancel an earlier send before it starts a new one.
     */
    private SendOtpTask sendOtpTask;
    /**
     * Read only if the intent has the extra. When it is true and there is no course URL and no
     * ready cart, a finished sign-up closes this screen without opening HomeActivity.
     */
    private boolean bookEntityFlag;
    private LinearLayout innerContainer;
    /**
     * One progress dialog is shared by SignUpTask and the upload task. Its message is set only
     * when it is created, and only the upload task resets it to null after dismissing it.
     */
    public ProgressDialog progressDialog;
    private String cartReady;
    private String goToTab;
    /**
     * True whenever the intent carries a "group" extra. In that case the name and email come from
     * the intent, the password field is hidden and the name, email and password checks are
     * skipped.
     */
    private Boolean isSocialSignup = false;
    private UserSession prefs;
    /**
     * Set in onCreate when at least one profile entry is marked isPartOfSignup. It gates the
     * profile pass in submitSignUp.
     */
    private boolean hasProfileFields = false;
    private CheckBox termsCheckBox;
    private CheckBox marketingCheckBox;
    private OtpDialogFragment otpDialog;
    /**
     * Filled by SendOtpTask from the server response. onOtpEntered compares the typed code with
     * this value.
     */
    private String otpCode;
    String privacyUrl = "";
    String termsUrl = "";
    String phoneLabel = "";
    /**
     * A single object that every submit attempt reuses. Keys written by an earlier attempt stay in
     * it unless a later attempt overwrites them, and SignUpTask adds the account keys to the same
     * object.
     */
    JSONObject userJson = new JSONObject();
    private ApplicationLevel appLevel;
    /**
     * True only when the profile JSON has a signup entry whose key is "phone". The phone row is
     * shown only then.
     */
    private boolean hasPhoneField = false;

    /**
     * Taken from the phone entry's isRequired flag. An empty phone number then stops submitSignUp
     * early.
     */
    private boolean phoneRequired = false;
    /**
     * Set in onCreate from the packageName resource. It turns on both the 10-character input
     * filter and the exact-length check in submitSignUp.
     */
    private boolean limitPhoneToTenDigits = false;
    /**
     * Maps a profile field key to the file name the upload endpoint returned. submitSignUp sends
     * this value, not the local name shown in the field.
     */
    private final HashMap<String,String> uploadedFiles = new HashMap<>();
    /**
     * Remembers which file field opened the picker, because onActivityResult does not learn which
     * upload button was tapped.
     */
    private String pendingUploadKey;

    // Set when the OTP is resent; the next send result resets the dialog's resend state.
    boolean otpRetry = false;

    /**
     * Either forwards to SSO and stops, or builds the whole form. The flags it sets (social
     * sign-up, phone settings, profile fields) decide what submitSignUp checks later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = UserSession.getInstance(getApplicationContext());

        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE stops screenshots and screen recording of this window.
        if (appLevel.isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        final Intent mainIntent = getIntent();

        // Any non-null "group" extra, even an empty string, marks the sign-up as social.
        isSocialSignup = mainIntent.getStringExtra("group") != null;

        cartReady = mainIntent.getStringExtra("IS_CART_READY");

        if (mainIntent.hasExtra("BOOK_ENTITY_FLAG"))
            bookEntityFlag = getIntent().getBooleanExtra("BOOK_ENTITY_FLAG", false);

        if (mainIntent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = mainIntent.getStringExtra("COURSE_WEB_URL");
        }

        if (mainIntent.hasExtra("GO_TO_TAB"))
            goToTab = mainIntent.getStringExtra("GO_TO_TAB");

        // With SSO enabled, the navigation extras are passed to SSOActivity and this activity
        // finishes. The return comes before setContentView, so none of the form setup below runs.
        if (prefs.getBoolean("ssoEnabled", false)) {

            final Intent ssoIntent = new Intent(this, SSOActivity.class);
            ssoIntent.putExtra("IS_CART_READY", cartReady);
            ssoIntent.putExtra("GO_TO_TAB", goToTab);
            ssoIntent.putExtra("URL", prefs.getOrgSetting("ssoSignupUrl"));
            // The course URL is passed on only together with bookEntityFlag, even if the intent
            // has one.
            if(bookEntityFlag && mainIntent.hasExtra("COURSE_WEB_URL")) {
                ssoIntent.putExtra("COURSE_WEB_URL",mainIntent.getStringExtra("COURSE_WEB_URL"));
            }
            startActivity(ssoIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_user_sign_up);

        // The storage permission is asked for up front with request code 1. Setup carries on
        // without waiting for the answer.
        final String[] permNeeded = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!AppUtils.hasPermissions(UserSignUpActivity.this, permNeeded)) {

            ActivityCompat.requestPermissions(UserSignUpActivity.this, permNeeded, 1);

        }

        passwordField = (EditText) findViewById(R.id.signup_password);
        emailField = (EditText) findViewById(R.id.signup_email);
        nameField = (EditText) findViewById(R.id.fname);

        innerContainer = (LinearLayout) findViewById(R.id.inner_container);

        LinearLayout phoneNumberContainer = (LinearLayout) findViewById(R.id.phone_number_container);
        phoneField = (EditText) findViewById(R.id.phone_number_edt);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        termsCheckBox = (CheckBox) findViewById(R.id.terms_of_use);
        marketingCheckBox = (CheckBox) findViewById(R.id.marketing_consent);


        Button signUpButton = (Button) findViewById(R.id.signup_button);
        Button alreadyUserBtn = (Button) findViewById(R.id.already_user_button);

        LinearLayout referralCodeLayout = (LinearLayout) findViewById(R.id.referral_code_layout);
        CheckBox referralCheckBox = (CheckBox) findViewById(R.id.referral_checkbox);
        referralField = (EditText) findViewById(R.id.referral_code);

        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_signup_email);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_fname);

        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_signup_password);

        TextView referralLabel = (TextView) findViewById(R.id.referral_label);
        TextView standardSignUpLabel = (TextView) findViewById(R.id.header);

        // Each label comes from appLevel.getLabel, which is given both the string resource and a
        // lookup key.
        emailField.setHint(appLevel.getLabel(R.string.email, "email"));
        passwordField.setHint(appLevel.getLabel(R.string.createpassword, "createpassword"));
        nameField.setHint(appLevel.getLabel(R.string.name, "name"));
        phoneField.setHint(appLevel.getLabel(R.string.phone, "phone"));
        referralField.setHint(appLevel.getLabel(R.string.signup_ref_code, "signup_ref_code"));
        signUpButton.setText(appLevel.getLabel(R.string.sign_up, "sign_up"));
        alreadyUserBtn.setText(appLevel.getLabel(R.string.alreadyuser, "alreadyuser"));
        referralLabel.setText(appLevel.getLabel(R.string.signup_have_code, "signup_have_code"));
        standardSignUpLabel.setText(appLevel.getLabel(R.string.signup, "signup"));

        // ValidationWatcher acts only on the email and password ids, so the watcher on the name
        // field matches no branch and does nothing.
        passwordField.addTextChangedListener(new ValidationWatcher(passwordField));
        emailField.addTextChangedListener(new ValidationWatcher(emailField));
        nameField.addTextChangedListener(new ValidationWatcher(nameField));

        // A substring match on the packageName resource turns on the ten-digit phone rule for that
        // build.
        if (this.getResources().getString(R.string.packageName).contains("vidyalankar")) {
            limitPhoneToTenDigits = true;
        }

        // Social sign-up fills in and locks the name and email from the intent extras and hides
        // the password box, the divider and the "already a user" button.
        if (isSocialSignup) {
            nameField.setText(mainIntent.getStringExtra("FNAME"));
            emailField.setText(mainIntent.getStringExtra("EMAIL_ID"));
            emailField.setEnabled(false);
            nameField.setEnabled(false);
            passwordLayout.setVisibility(View.GONE);
            standardSignUpLabel.setText("Complete your profile");
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.already_user_button).setVisibility(View.GONE);
            signUpButton.setText("Continue");
        }


        String url = prefs.getBaseUrl();

        if (!url.startsWith("http")) {

            url = "https://" + prefs.getBaseUrl();

        }

        termsUrl = url + "/termsofuse?mobile";
        privacyUrl = url + "/privacypolicy?mobile";

        final SpannableString termsQuestionLabel = new SpannableString(getString(R.string.terms_and_condition_lable));


        // Opens the terms page in a custom tab when AppUtils provides a launcher, and otherwise in
        // WebviewActivity with a title and URL.
        final ClickableSpan termsAndCondition = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                final CustomTabLauncher launcher = AppUtils.getCustomTabLauncher(UserSignUpActivity.this);
                if (launcher != null) {
                    launcher.launch(UserSignUpActivity.this, Uri.parse(UserSignUpActivity.this.termsUrl));
                } else {
                    Intent wvIntent = new Intent(UserSignUpActivity.this, WebviewActivity.class);
                    wvIntent.putExtra("TITLE", getString(R.string.termsofuse));
                    wvIntent.putExtra("URL", termsUrl);
                    startActivity(wvIntent);
                }
            }
        };

        // Same routing as the terms span, but for the privacy policy URL.
        final ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                final CustomTabLauncher launcher = AppUtils.getCustomTabLauncher(UserSignUpActivity.this);
                if (launcher != null) {
                    launcher.launch(UserSignUpActivity.this, Uri.parse(UserSignUpActivity.this.privacyUrl));
                } else {
                    Intent wvIntent = new Intent(UserSignUpActivity.this, WebviewActivity.class);
                    wvIntent.putExtra("TITLE", getString(R.string.privacypolicy));
                    wvIntent.putExtra("URL", privacyUrl);
                    startActivity(wvIntent);
                }
            }
        };


        // The spans use fixed character offsets into the label, and the end index is exclusive.
        // The first link covers characters 15 to 26 and the second covers 32 to 45, so the string
        // must be at least 46 characters long or setSpan throws IndexOutOfBoundsException.
        termsQuestionLabel.setSpan(termsAndCondition, 15, 27, 0);
        termsQuestionLabel.setSpan(privacyPolicy, 32, 46, 0);

        termsQuestionLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 15, 27, 0);
        termsQuestionLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 32, 46, 0);

        termsQuestionLabel.setSpan(new UnderlineSpan(), 15, 27, 0);
        termsQuestionLabel.setSpan(new UnderlineSpan(), 32, 46, 0);

        if (termsCheckBox != null) {

            // A ClickableSpan gets no clicks unless the view has LinkMovementMethod set.
            termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

            termsCheckBox.setText(termsQuestionLabel, TextView.BufferType.SPANNABLE);
            termsCheckBox.setSelected(true);

        }

        // The referral row appears only when referral is enabled. A saved referral code prefills
        // the field, ticks the box and shows the input.
        if (prefs.isReferralEnabled()) {

            referralCodeLayout.setVisibility(View.VISIBLE);

            referralCheckBox.setOnClickListener(this::onReferralCheckChanged);

            if (!prefs.getSavedReferralCode().isEmpty()) {
                String refCode = prefs.getSavedReferralCode();
                referralField.setText(refCode);
                referralCheckBox.setChecked(true);
                referralField.setVisibility(View.VISIBLE);
            }

        } else {

            referralCodeLayout.setVisibility(View.GONE);

        }

        // Adds one generated view per signup profile entry to innerContainer, in the same order as
        // the JSON. Each view is tagged with its key so submitSignUp can find it again with
        // findViewWithTag.
        try {
            final JSONObject userProfileJSON = prefs.getUserProfileJson();

            if (userProfileJSON.has("userProfileFields")) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                JSONArray profileJsonArray = userProfileJSON.getJSONArray("userProfileFields");

                // One LayoutParams object is shared by every spinner and file row. Its height is
                // 40 dp and its width comes from the login_screen_editbox_width integer.
                final LinearLayout.LayoutParams radioGroupLayoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)),
                        AppUtils.dpToPx(this, 40));

                radioGroupLayoutParams.setMargins(0, 25, 0, 0);

                for (byte profileIndex = 0; profileIndex < profileJsonArray.length(); profileIndex++) {

                    JSONObject eachProfileJson = profileJsonArray.getJSONObject(profileIndex);

                    // Entries without isPartOfSignup, or with it set to false, are skipped here
                    // and again in submitSignUp.
                    if (eachProfileJson.optBoolean("isPartOfSignup", false)) {

                        hasProfileFields = true;

                        String profileKey = eachProfileJson.getString("key");

                        // The phone entry inflates no view. It only switches on the fixed phone
                        // row and gives it the entry's displayName as a hint.
                        if (profileKey.equalsIgnoreCase("phone")) {

                            hasPhoneField = true;
                            phoneRequired = eachProfileJson.optBoolean("isRequired", false);
                            phoneLabel = eachProfileJson.getString("displayName");

                        } else if (!profileKey.equalsIgnoreCase("fname")) {

                            // A "list" entry becomes a Spinner. submitSignUp treats a selection
                            // whose text equals displayName as no answer.
                            if (eachProfileJson.has("type") && eachProfileJson.getString("type").equalsIgnoreCase("list")) {

                                LinearLayout spinnerLayout = (LinearLayout) inflater.inflate(R.layout.dynamic_spinner, null);
                                spinnerLayout.setLayoutParams(radioGroupLayoutParams);

                                final Spinner eachSpinner = (Spinner) spinnerLayout.findViewById(R.id.list_spinner);
                                eachSpinner.setTag(profileKey);
                                final List<String> spinnerValues = AppUtils.buildSpinnerList(eachProfileJson.getString("displayName"), eachProfileJson.getJSONArray("listValues"));

                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(UserSignUpActivity.this, android.R.layout.simple_spinner_item, spinnerValues);
                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                eachSpinner.setAdapter(spinnerAdapter);

                                innerContainer.addView(spinnerLayout);

                            } else if (eachProfileJson.has("type") && eachProfileJson.getString("type").equalsIgnoreCase("radio")) {

                                LinearLayout radioButtonLayout = (LinearLayout) inflater.inflate(R.layout.dynamic_radio_button_container, null);
                                LinearLayout.LayoutParams radioButtonLayoutParam = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), ViewGroup.LayoutParams.WRAP_CONTENT);
                                radioButtonLayoutParam.setMargins(10, 25, 0, 0);
                                radioButtonLayout.setLayoutParams(radioButtonLayoutParam);

                                TextView radioButtonLabel = (TextView) radioButtonLayout.findViewById(R.id.radio_button_label);

                                String fnameDisplay = eachProfileJson.getString("displayName");
                                radioButtonLabel.setText(fnameDisplay);

                                RadioGroup radioGroupLayout = (RadioGroup) radioButtonLayout.findViewById(R.id.radio_group);
                                radioGroupLayout.setTag(profileKey);

                                JSONArray radioArray = eachProfileJson.getJSONArray("listValues");

                                for (int rc = 0; rc < radioArray.length(); rc++) {

                                    // Without a unique id the RadioGroup could not report which
                                    // button is checked.
                                    RadioButton rdbtn = new RadioButton(this);
                                    int generatedId = View.generateViewId();
                                    rdbtn.setId(generatedId);
                                    rdbtn.setText(radioArray.getString(rc));
                                    radioGroupLayout.addView(rdbtn);

                                }

                                innerContainer.addView(radioButtonLayout);

                            } else if (eachProfileJson.has("type") && eachProfileJson.getString("type").equalsIgnoreCase("file")) {

                                LinearLayout fileLayout = (LinearLayout) inflater.inflate(R.layout.dynamic_file_upload_container, null);
                                fileLayout.setLayoutParams(radioGroupLayoutParams);

                                EditText fileField = (EditText) fileLayout.findViewById(R.id.upload_button_label);
                                Button uploadBtn = (Button) fileLayout.findViewById(R.id.dynamic_upload_button);

                                String labelPlaceholder = eachProfileJson.getString("displayName");
                                fileField.setHint(labelPlaceholder);
                                fileField.setTag(profileKey);
                                uploadBtn.setOnClickListener(v -> onUploadButtonClick(profileKey, v));

                                innerContainer.addView(fileLayout);

                            } else {

                                View editTextLayout = inflater.inflate(R.layout.dynamic_edit_text, null);

                                EditText dynamicEditText = (EditText) editTextLayout.findViewById(R.id.edit_text_view);
                                String fnameDisplay = eachProfileJson.getString("displayName");
                                dynamicEditText.setHint(fnameDisplay);
                                dynamicEditText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                dynamicEditText.setTag(profileKey);

                                if (eachProfileJson.optString("type").equalsIgnoreCase("number")) {
                                    dynamicEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                                } else {
                                    dynamicEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                                }

                                // A "date" field cannot take focus, so typing into it is blocked.
                                // A tap opens the date picker instead, which writes the text.
                                if (eachProfileJson.optString("type").equalsIgnoreCase("date")) {
                                    dynamicEditText.setFocusable(false);
                                    dynamicEditText.setOnClickListener(v -> showDatePicker(dynamicEditText, v));


                                }

                                innerContainer.addView(editTextLayout);
                            }

                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Links the country picker to the phone field and sets a default country. This runs only
        // once the profile loop has found a phone entry.
        if (hasPhoneField) {
            countryCodePicker.registerPhoneNumberTextView(phoneField);
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(AppUtils.getDefaultCountryCode(this));
            phoneField.setHint(phoneLabel);
            phoneNumberContainer.setVisibility(View.VISIBLE);

            if (limitPhoneToTenDigits) {
                applyPhoneLengthFilter();
            }

        } else {
            phoneNumberContainer.setVisibility(View.GONE);
        }

        signUpButton.setOnClickListener(this::onSignUpClick);

        alreadyUserBtn.setOnClickListener(this::onAlreadyUserClick);



        // The consent box is visible only with the marketingConsentRequired feature. SignUpTask
        // sends its state under the same condition.
        if (prefs.hasFeature("marketingConsentRequired")) {
            marketingCheckBox.setVisibility(View.VISIBLE);

        } else {
            marketingCheckBox.setVisibility(View.GONE);
        }

    }

    /**
     * Shows or hides the referral input to match the checkbox. The typed code is kept either way,
     * and SignUpTask reads it whatever the checkbox state.
     */
    private void onReferralCheckChanged(View checkBox) {

        if (((CheckBox) checkBox).isChecked()) {
            referralField.setVisibility(View.VISIBLE);
        } else {
            referralField.setVisibility(View.GONE);
        }

    }

    private void onUploadButtonClick(String fieldKey, View v) {
        launchImagePicker(fieldKey);
    }

    /**
     * DatePicker months are 0-based, so one is added, and the month and day are padded to two
     * digits. For example monthOfYear 2 and day 5 become "03" and "05", giving year-03-05.
     */
    private static void setDateText(EditText editText, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear + 1;
        String formattedMonth = (month < 10) ? "0" + month : month + "";
        String formattedDay = (dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth + "";
        editText.setText(year + "-" + formattedMonth + "-" + formattedDay);
    }

    /**
     * Reset to today's date each time the picker opens. The picked value is not stored here.
     */
    private int pickerYear, pickerMonth, pickerDay;

    private void showDatePicker(EditText dateField, View view) {
        Calendar calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The callback writes the chosen date into the field that opened the picker.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (picker, year, monthOfYear, dayOfMonth) -> setDateText(dateField, picker, year, monthOfYear, dayOfMonth), pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
    }

    /**
     * The button always makes the first pass with the OTP check on and the phone not yet verified.
     */
    private void onSignUpClick(View signUpButtonView) {
        submitSignUp(true, false);
    }

    /**
     * Passes the cart, book, tab and course-URL extras on to LoginActivity, then closes this
     * screen with a slide animation.
     */
    private void onAlreadyUserClick(View v) {
        final Intent intent = new Intent(UserSignUpActivity.this, LoginActivity.class);
        intent.putExtra("IS_CART_READY", cartReady);
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        if (goToTab != null)
            intent.putExtra("GO_TO_TAB", goToTab);
        if (courseWebUrl != null) {
            intent.putExtra("COURSE_WEB_URL", courseWebUrl);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }

    // Shows the keyboard only if the view took focus.
    private void focusAndShowKeyboard(final View viewToFocus) {
        // The soft input mode is set on the window and stays there after this call.
        if (viewToFocus.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Records the target field and then picks the permission by API level: READ_MEDIA_IMAGES from
     * Android 13 on, and the storage permission before that. If the permission is missing it only
     * asks for it, so the user has to tap upload again.
     */
    private void launchImagePicker(String fieldKey) {

        pendingUploadKey = fieldKey;

        String[] permissionsRequired = new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!AppUtils.hasPermissions(UserSignUpActivity.this, permissionsRequired)) {
            ActivityCompat.requestPermissions(UserSignUpActivity.this, permissionsRequired, 1);
        } else {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The picker result comes back to onActivityResult with request code 0.
            startActivityForResult(Intent.createChooser(intent, appLevel.getLabel(R.string.select_image, "select_image")), 0);

        }

    }


    /**
     * checkPhoneVerification is true for button taps and resends, and false after a correct OTP.
     * otpVerified is written to userJson as phoneVerified. Each check returns at the first
     * failure, so only one problem is shown at a time.
     */
    private void submitSignUp(boolean checkPhoneVerification, boolean otpVerified) {

        // The fixed-field checks run only for normal sign-up. Social sign-up takes these values
        // from the intent.
        if (!isSocialSignup) {
            if (!validateFullName()) {
                return;
            }

            if (!validateEmail()) {
                return;
            }

            if (!validatePassword()) {
                return;
            }
        }

        if (hasPhoneField && phoneRequired && phoneField.getText().toString().isEmpty()) {

            Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.valid_phone_number_alert, "valid_phone_number_alert"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // With the ten-digit rule, the raw phone text must be exactly 10 characters, including any
        // spaces.
        if (limitPhoneToTenDigits && hasPhoneField && phoneField.getText().length() != 10) {
            Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.valid_10_digit_phone_number_alert, "valid_10_digit_phone_number_alert"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The email is trimmed, but the password and name are sent exactly as typed.
        final String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        final String fname = nameField.getText().toString();

        // Each missing required field adds ", " and its display name. For fields A and B this
        // gives ", A, B", and substring(1) later removes only the first character.
        final StringBuilder errors = new StringBuilder("");


        if (!isSocialSignup) {
            if (!AppUtils.isValidEmail(email)) {
                emailLayout.setError(appLevel.getLabel(R.string.valid_email_id_alert, "valid_email_id_alert"));
                focusAndShowKeyboard(emailField);
                return;
            }
        }

        // Reads the profile JSON again and pairs each entry with its view by tag, so the keys must
        // match the ones tagged in onCreate.
        if (hasProfileFields) {

            try {
                final JSONObject userProfileJSON = prefs.getUserProfileJson();

                JSONArray profileJsonArray = userProfileJSON.getJSONArray("userProfileFields");

                for (byte profileIndex = 0; profileIndex < profileJsonArray.length(); profileIndex++) {

                    JSONObject eachProfileJson = profileJsonArray.getJSONObject(profileIndex);

                    if (eachProfileJson.optBoolean("isPartOfSignup", false)) {

                        String profileKey = eachProfileJson.getString("key");
                        boolean required = eachProfileJson.optBoolean("isRequired", false);

                        if (!profileKey.equalsIgnoreCase("fname")) {

                            // The phone value is the country code with a plus sign followed by the
                            // typed number, with spaces removed. For example "+44" and "12 34"
                            // give "+441234". An empty number is sent as "".
                            if (profileKey.equalsIgnoreCase("phone")) {
                                if (!phoneField.getText().toString().isEmpty()) {

                                    String signUpPhoneNo = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneField.getText();
                                    userJson.put(profileKey, signUpPhoneNo.replaceAll(" ", ""));
                                    userJson.put("phoneVerified", otpVerified);

                                } else {
                                    userJson.put("phone", "");
                                }

                            } else {

                                View v = innerContainer.findViewWithTag(profileKey);

                                // The file test comes before the plain EditText test because the
                                // file read-out is an EditText too. In the other order the local
                                // file name would be sent instead of the uploaded name.
                                if (v instanceof EditText && eachProfileJson.has("type") && eachProfileJson.getString("type").equalsIgnoreCase("file")) {

                                    EditText et = (EditText) v;

                                    if (et.getText().length() > 0) {

                                        userJson.put(profileKey, uploadedFiles.get(profileKey));

                                    } else {
                                        if (required) {
                                            errors.append(", ");
                                            errors.append(eachProfileJson.getString("displayName"));
                                        }
                                    }
                                } else if (v instanceof EditText) {

                                    EditText et = (EditText) v;
                                    if (et.getText().length() > 0) {

                                        userJson.put(profileKey, et.getText());
                                    } else {

                                        if (required) {
                                            errors.append(", ");
                                            errors.append(eachProfileJson.getString("displayName"));
                                        }
                                    }

                                } else if (v instanceof Spinner) {

                                    Spinner spinner = (Spinner) v;

                                    // Leaving the spinner on its displayName item counts as
                                    // missing only when the field is required. For an optional
                                    // field, that text is stored as the value.
                                    if (required && spinner.getSelectedItem().toString().equalsIgnoreCase(eachProfileJson.getString("displayName"))) {
                                        errors.append(", ");
                                        errors.append(eachProfileJson.getString("displayName"));

                                    } else {
                                        userJson.put(profileKey, spinner.getSelectedItem().toString());
                                    }

                                } else if (v instanceof RadioGroup) {

                                    RadioGroup rdGroup = (RadioGroup) v;
                                    // With nothing checked the id is -1, findViewById returns
                                    // null, and the field is missing.
                                    int selctedBtnId = rdGroup.getCheckedRadioButtonId();
                                    RadioButton radioButton = (RadioButton) rdGroup.findViewById(selctedBtnId);

                                    if (radioButton != null) {

                                        userJson.put(profileKey, radioButton.getText().toString());

                                    } else {

                                        if (required) {
                                            errors.append(", ");
                                            errors.append(eachProfileJson.getString("displayName"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // When any required field is empty, one alert lists all of them and nothing is
                // sent.
                if (errors.length() != 0) {

                    String errorDisplay = appLevel.getFormattedString(R.string.please_enter_s,
                            "please_enter_s", errors.substring(1));

                    AppUtils.showAlert(UserSignUpActivity.this, appLevel.getLabel(R.string.error, "error"),
                            errorDisplay);

                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Nothing is sent until the terms box is ticked, and a toast asks the user to accept.
        if (termsCheckBox.isChecked()) {

            boolean doSignUp = true;

            // With mobile verification on, a non-empty number sends an OTP instead of signing up.
            // Sign-up then resumes from onOtpEntered, and this branch is skipped on that pass.
            if (checkPhoneVerification && hasPhoneField && prefs.hasFeature("userMobileVerify")) {

                String number;

                if (!(number = phoneField.getText().toString()).isEmpty()) {

                    doSignUp = false;
                    sendOtp(countryCodePicker.getSelectedCountryCodeWithPlus() + number, email);

                } else if (phoneRequired) {

                    AppUtils.showAlert(UserSignUpActivity.this, appLevel.getLabel(R.string.error, "error"),
                            appLevel.getLabel(R.string.valid_phone_number_alert, "valid_phone_number_alert"));

                    doSignUp = false;
                }
            }

            if (doSignUp) {
                signUpTask = new SignUpTask();
                // The parameter order (email, password, name) matches params[0..2] in SignUpTask.
                signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password, fname);
            }
        } else {
            Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.accept_terms_and_privacy, "accept_terms_and_privacy"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {

        if (signUpTask != null) {
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
            // navigation happens after this screen is destroyed.
            signUpTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Checks only that the email is not empty and clears any earlier error otherwise. The format
     * check happens in submitSignUp.
     */
    private boolean validateEmail() {

        String email = emailField.getText().toString().trim();

        if (email.isEmpty()) {
            emailLayout.setError(appLevel.getLabel(R.string.valid_email_id_alert, "valid_email_id_alert"));
            focusAndShowKeyboard(emailField);

            return false;

        } else {

            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Rejects a name that is empty or only whitespace, and clears the error otherwise.
     */
    private boolean validateFullName() {
        if (nameField.getText().toString().trim().isEmpty()) {
            nameLayout.setError(appLevel.getLabel(R.string.valid_name_alert, "valid_name_alert"));
            focusAndShowKeyboard(nameField);
            return false;
        } else {
            nameLayout.setError(null);
            nameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks for an empty password first, then checks the trimmed text with
     * AppUtils.isValidPassword. Any failure shows an error and moves focus to the field.
     */
    private boolean validatePassword() {
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(appLevel.getLabel(R.string.please_enter_password, "please_enter_password"));
            focusAndShowKeyboard(passwordField);
            return false;
        } else {
            if (AppUtils.isValidPassword(passwordField.getText().toString().trim())) {
                passwordLayout.setError(null);
                passwordLayout.setErrorEnabled(false);
            } else {
                passwordLayout.setError(appLevel
                        .getLabel(R.string.error_password_character,
                                "error_password_character"));
                focusAndShowKeyboard(passwordField);
                return false;

            }
        }
        return true;
    }

    /**
     * Makes three calls in order on a worker thread: POST users, POST login, then GET
     * /user/getById. It returns "200" on full success, "202" when only the last call fails, "400"
     * with the body kept for a rejected sign-up, and "failure" otherwise.
     */
    private class SignUpTask extends AsyncTask<String, Void, String> {

        String referralCodeText = "";
        String errorMessage = "";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The referral text is read on the main thread before the worker thread starts.
            referralCodeText = referralField.getText().toString();

            if (progressDialog == null) {

                progressDialog = new ProgressDialog(UserSignUpActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLabel(R.string.signing_up_message, "signing_up_message"));

            }


            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            // Starts with the default status, so an IOException from the post ends in "failure".
            ApiResponse r = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> postData = new HashMap<String, String>();

            String prefix = "", studentId = "";

            try {

                prefs.clearSignupState();

                studentId = prefs.getSessionId();

                // The stored email always gets this prefix and a dash. For example, prefix "abc"
                // gives "abc-" followed by the typed email.
                prefix = prefs.getEmailPrefix() + "-";

                if (prefs.hasFeature("marketingConsentRequired")) {

                    userJson.put("provideMarketingConsent", marketingCheckBox.isChecked());

                }

                // Normal sign-up sends the password, name and type "external". Social sign-up
                // sends the group as the type plus that provider's credentials from the intent.
                if (!isSocialSignup) {

                    userJson.put("password", params[1]);
                    userJson.put("email", prefix + params[0]);
                    userJson.put("fname", params[2]);
                    userJson.put("type", "external");

                } else {

                    userJson.put("type", getIntent().getStringExtra("group"));
                    userJson.put("email", prefix + getIntent().getStringExtra("EMAIL_ID"));
                    userJson.put("fname", getIntent().getStringExtra("FNAME"));
                    userJson.put("group", getIntent().getStringExtra("group"));

                    // The group "fb" sends an access token and user ID, and any other group sends
                    // an id_token.
                    if (getIntent().getStringExtra("group").equals("fb")) {

                        userJson.put("accessToken", getIntent().getStringExtra("accessToken"));
                        userJson.put("userID", getIntent().getStringExtra("userID"));

                    } else {

                        userJson.put("id_token", getIntent().getStringExtra("id_token"));
                    }
                }

                userJson.put("role", "student");

                if (prefs.isReferralEnabled() && !referralCodeText.isEmpty()) {

                    userJson.put("referralCode", referralCodeText);
                }

                // The UTM source is added only when one was saved.
                if (!prefs.getUtmSource().isEmpty()) {
                    userJson.put("utmSource", prefs.getUtmSource());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole userJson goes as one JSON string under "user", together with the SendEmail
            // and deviceId fields.
            postData.put("user", userJson.toString());
            postData.put("SendEmail", "true");
            postData.put("deviceId", AppUtils.getDeviceId(UserSignUpActivity.this));
            // The session id is set as the user id before the request. It is replaced with the
            // server's _id after login succeeds.
            appLevel.setUserId(studentId);

            try {

                r = ApiClient.post("users", postData);

            } catch (final IllegalStateException | IOException e) {

                e.printStackTrace();

            }

            // After the account is created, a referral code that was used is cleared from storage,
            // the prefixed email is saved, and the same map is refilled for the login call.
            if (r.getStatusCode() == 200) {

                if (prefs.isReferralEnabled()) {

                    if (!referralCodeText.isEmpty()) {

                        prefs.saveReferralCode("");

                    }
                }
                prefs.saveEmail(prefix + params[0]);

                postData.clear();

                // The login body repeats the credentials used for sign-up: email and password for
                // normal sign-up, provider data for social sign-up.
                if (!isSocialSignup) {

                    postData.put("email", prefix + params[0]);
                    postData.put("password", params[1]);

                } else {

                    postData.put("email", prefix + getIntent().getStringExtra("EMAIL_ID"));
                    postData.put("fname", getIntent().getStringExtra("FNAME"));
                    postData.put("group", getIntent().getStringExtra("group"));

                    if (getIntent().getStringExtra("group").equals("fb")) {
                        postData.put("accessToken", getIntent().getStringExtra("accessToken"));
                        postData.put("userID", getIntent().getStringExtra("userID"));

                    } else {
                        postData.put("id_token", getIntent().getStringExtra("id_token"));
                    }

                }

                postData.put("app", "android");
                postData.put("deviceId", AppUtils.getDeviceId(UserSignUpActivity.this));
                postData.put("model", appLevel.getDeviceModel());
                postData.put("osversion", appLevel.getOsVersion());

                // The publisher id is sent only when one is stored.
                if (prefs.getPublisherId().length() > 0) {
                    postData.put("pubId", prefs.getPublisherId());
                }

                try {

                    ApiResponse response = ApiClient.post("login", postData);

                    if (response.getStatusCode() == 200) {


                        final JSONObject responseObj = new JSONObject(response.getBody());

                        // The server's userEmail wins when present. Otherwise the prefixed email
                        // that was typed is used.
                        String userEmailID;
                        if (responseObj.has("userEmail"))
                            userEmailID = responseObj.getString("userEmail");
                        else
                            userEmailID = prefix + params[0];

                        // getString throws when _id, userId or authToken is missing. The outer
                        // catch logs it and the task returns "failure".
                        appLevel.setUserId(responseObj.getString("_id"));
                        appLevel.setAccountId(responseObj.getString("userId"));
                        appLevel.setAuthToken(responseObj.getString("authToken"));
                        appLevel.setMicroserviceAuthToken(responseObj.optString("microserviceAuthToken"));
                        appLevel.setCommunityToken(responseObj.optString("communityToken"));

                        // Downloaded books take precedence over downloaded courses, so only one of
                        // the two is saved.
                        if (responseObj.has("downloadedBooks")) {
                            prefs.saveDownloadedBooks(responseObj.getJSONArray("downloadedBooks").toString());
                            prefs.refreshDownloads(UserSignUpActivity.this, responseObj.getString("userId"));
                        } else if (responseObj.has("downloadedCourses")) {

                            prefs.saveDownloadedCourses(responseObj.getJSONArray("downloadedCourses").toString());
                        }

                        prefs.saveLoginSession(userEmailID, params[1], responseObj.optString("phone", ""), "", responseObj.getString("userId"), responseObj.getString("authToken"));
                        // The login type is the group extra, which is null for normal sign-up.
                        prefs.saveLoginType(getIntent().getStringExtra("group"));

                        final String loginData = prefs.getLoginData();
                        AppUtils.processUserData(loginData);

                        postData.clear();
                        ApiResponse resp = new ApiResponse("", AppUtils.DEFAULT_STATUS);

                        try {

                            // Sent with an empty map, and only after the login tokens have been
                            // stored on appLevel.
                            resp = ApiClient.get("/user/getById", postData);

                        } catch (final IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }

                        if (resp.getStatusCode() == 200) {

                            JSONObject userJSON = new JSONObject(resp.getBody());

                            if (userJSON.has("loginToken")) {
                                prefs.saveLoginToken(userJSON.getString("loginToken"));
                            }

                            prefs.saveUserDetails(userJSON.toString());
                            // "200" means fully done. "202" means the account exists and is logged
                            // in, but the user record could not be fetched, and onPostExecute
                            // shows the generic error for it.
                            return "200";

                        } else {

                            return "202";
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (r.getStatusCode() == 400) {

                // A 400 keeps the response body, which onPostExecute shows as the toast text when
                // it is not empty.
                errorMessage = r.getBody();
                return "400";
            }

            return "failure";
        }

        /**
         * On "200" it logs analytics and routes onward. A non-empty "400" body is shown as is, and
         * every other result shows a generic error.
         */
        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result.equals("200")) {

                // These values come from the session saved in doInBackground. The created time is
                // the phone's current time formatted with a 12-hour clock.
                final String name = prefs.getUserField("fname"),
                        email = prefs.getEmail(),
                        phone = prefs.getUserField("phone"),
                        createDate = AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"),
                        mediaSource = prefs.getUtmSource();

                // The Firebase sign_up event is always logged on success. The Segment identify and
                // track calls happen only when analytics is enabled.
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(UserSignUpActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User Sign");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, email);
                analytics.logEvent("sign_up", bundle);

                if (appLevel.isAnalyticsEnabled()) {

                    Traits traits = new Traits().putName(name).putEmail(email).putPhone(phone).putCreatedAt(createDate);

                    Analytics.with(UserSignUpActivity.this).identify(appLevel.getCurrentUserId(), traits, null);
                    Properties props = new Properties().putValue("name", name).putValue("phone", phone).putValue("email", email)
                            .putValue("createdAt", createDate)
                            .putValue("deviceCategory", prefs.getDeviceProperty("device_category"))
                            .putValue("utmSource", mediaSource)
                            .putValue("deviceType", "Android");

                    Analytics.with(UserSignUpActivity.this).track("user_sign_up", props);
                }

                // Hides the keyboard from whichever view has focus before the screen changes.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                Intent intent;

                // Routing order: a course URL goes to the home intent with that URL, and this
                // branch does not finish the activity. Otherwise a ready cart goes to billing, and
                // without the book flag the app opens HomeActivity.
                if (courseWebUrl != null) {

                    intent = AppUtils.createHomeIntent(UserSignUpActivity.this);
                    intent.putExtra("COURSE_WEB_URL", courseWebUrl);
                    startActivity(intent);

                } else {

                    if (cartReady != null && cartReady.equals("true")) {

                        intent = new Intent(UserSignUpActivity.this, BillingDetailsActivity.class);
                        startActivity(intent);

                    } else if (!bookEntityFlag) {

                        intent = new Intent(UserSignUpActivity.this, HomeActivity.class);
                        // Tab choice order: the tab passed in, then the community tab when
                        // enabled, then the store when enabled, then the default tab.
                        intent.putExtra("GO_TO_TAB", goToTab != null ? goToTab : prefs.isCommunityTabEnabled() ? AppUtils.getCommunityTab(UserSignUpActivity.this) : prefs.isStoreEnabled() ? HomeTab.STORE.name() : AppUtils.getDefaultTab(UserSignUpActivity.this));
                        intent.putExtra("IS_FROM_LOGIN_REGISTER", true);
                        startActivity(intent);
                    }

                    // When the book flag is set and the cart is not ready, no screen is started
                    // and this one just closes.
                    finish();
                }

            } else if (result.equalsIgnoreCase("400") && !errorMessage.isEmpty()) {

                Toast.makeText(UserSignUpActivity.this, errorMessage, Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG).show();

            }

        }

    }

    /**
     * Any earlier send is cancelled before a new one starts. The dialog is created once and
     * dismissed first if it is already attached, so show works again after a resend.
     */
    private void sendOtp(String phone, String email) {

        if (sendOtpTask != null) {
            sendOtpTask.cancel(true);
        }

        sendOtpTask = new SendOtpTask();
        sendOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, email);

        if (otpDialog == null) {

            otpDialog = new OtpDialogFragment();

        } else if (otpDialog.isAdded()) {

            otpDialog.dismiss();
        }

        otpDialog.setListener(UserSignUpActivity.this);
        otpDialog.setCancelable(false);

        // The dialog appears while the request is still running. SendOtpTask later fills in its
        // message or closes it.
        otpDialog.show(getSupportFragmentManager(), otpDialog.getTag());

    }

    private class SendOtpTask extends AsyncTask<String, Void, String> {

        /**
         * Keeps the number as typed, spaces included, for the "sent to" message.
         */
        String mobileNumber;

        @Override
        protected String doInBackground(String... params) {

            ApiResponse r = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> postData = new HashMap<>();

            mobileNumber = params[0];

            postData.put("email", params[1]);
            postData.put("phone", params[0].replaceAll(" ", ""));
            postData.put("token", "YOUR_OTP_API_TOKEN");

            try {

                r = ApiClient.post("signup/mobile/sendotp", postData);

            } catch (final IllegalStateException | IOException e) {

                e.printStackTrace();

            }

            // A 200 response whose "response" is false returns the server message. When it is
            // true, the OTP is stored. A JSON error still returns "true" and leaves otpCode as it
            // was.
            if (r.getStatusCode() == 200) {

                try {

                    JSONObject respObj = new JSONObject(r.getBody());

                    if (!respObj.getBoolean("response")) {

                        return respObj.getString("message");

                    } else {

                        otpCode = respObj.getString("otp");

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                return "true";

            } else {

                // Any status other than 200 becomes "false", which closes the dialog and shows a
                // generic error.
                return "false";

            }

        }

        @Override
        protected void onPostExecute(String result) {

            // After a resend, reset the dialog's resend state.
            if (otpRetry) {
                otpRetry = false;
                otpDialog.resetResendState();
            }

            // "true" shows the sent message, and any other text closes the dialog. Setting the
            // field to null makes the next sendOtp create a new dialog.
            if (result.equals("true")) {

                otpDialog.showMessage(appLevel.getFormattedString(R.string.otp_sent_on, "otp_sent_on", mobileNumber));

            } else if (result.equals("false")) {

                if (otpDialog != null && otpDialog.getDialog() != null) {
                    otpDialog.getDialog().dismiss();
                    otpDialog = null;
                }

                Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();

            } else {

                if (otpDialog != null && otpDialog.getDialog() != null) {
                    otpDialog.getDialog().dismiss();
                    otpDialog = null;
                }

                Toast.makeText(UserSignUpActivity.this, result, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * A code that matches the stored OTP runs submitSignUp again with the OTP step off and
     * phoneVerified set to true, so all checks and the profile pass run a second time.
     */
    @Override
    public void onOtpEntered(String otp) {

        if (otpCode != null && otpCode.equals(otp)) {

            submitSignUp(false, true);

        } else {

            Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.invalid_otp, "invalid_otp"), Toast.LENGTH_LONG).show();

        }

    }

    // Dismiss the current OTP dialog and restart the OTP flow — phone field is re-read from the form.
    @Override
    public void onOtpResend() {
        if (otpDialog != null) {
            otpDialog.getDialog().dismiss();
            otpDialog = null;
        }
        // Set before calling submitSignUp so the SendOtpTask started by that call resets the new
        // dialog's resend state.
        otpRetry = true;

        submitSignUp(true, false);
    }

    /**
     * Holds the watched view so afterTextChanged can run the check that belongs to it after each
     * edit.
     */
    private class ValidationWatcher implements TextWatcher {

        private View view;

        private ValidationWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // R ids are not constants in this build: if/else rather than switch
            if (view.getId() == R.id.signup_email) {
                    validateEmail();
            } else if (view.getId() == R.id.signup_password) {
                    validatePassword();
            }
        }
    }

    /**
     * Replaces the field's filters with a single 10-character cap. submitSignUp still requires
     * exactly 10 characters.
     */
    public void applyPhoneLengthFilter() {

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(10);
        phoneField.setFilters(filters);

    }

    /**
     * Uploads the image bytes to /myprofile/upload/ followed by the field key. On success it
     * stores the server file name in uploadedFiles and shows the local file name in the tagged
     * field.
     */
    public void uploadFile(String fieldKey, String fileName, String fileType, byte[] imageData) {

        new AsyncTask<Void, Void, String>() {

            String uploadedFileName;

            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> postData = new HashMap<>();
                String result = "false";

                try {
                    // Any exception, including a missing fileName in the response, leaves the
                    // result as "false".
                    ApiResponse r = ApiClient.uploadFile("/myprofile/upload/" + fieldKey, postData, imageData, fileName, fileType);

                    if (r.getStatusCode() == 200) {

                        final JSONObject respObj = new JSONObject(r.getBody());
                        uploadedFileName = respObj.getString("fileName");
                        result = "true";

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Setting the dialog to null means the next task creates a new dialog with its
                    // own message.
                    progressDialog = null;
                }

                if (!result.equalsIgnoreCase("true")) {

                    Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();

                } else {

                    uploadedFiles.put(fieldKey, uploadedFileName);
                    // Assumes the tagged view for this key is the file field's EditText, as
                    // onCreate built it.
                    EditText et = (EditText) innerContainer.findViewWithTag(fieldKey);
                    et.setText(fileName);
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (progressDialog == null) {

                    progressDialog = new ProgressDialog(UserSignUpActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(appLevel.getLabel(R.string.updating, "updating"));

                }

                if (!progressDialog.isShowing()) {

                    progressDialog.show();

                }
            }
        }.execute(null, null, null);

    }

    /**
     * Handles every RESULT_OK without checking the request code. It resolves the picked image to a
     * file path, decodes a smaller bitmap from it and uploads it for pendingUploadKey.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            String file_name = "";
            String file_type;
            Bitmap bmp = null;

            if (data.getData() != null) {

                Uri mImageUri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Looks up the file path through the MediaStore DATA column.
                Cursor c = getContentResolver().query(mImageUri, filePathColumn, null, null, null);
                if (c != null) {
                    int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
                    // The path is null when the column is missing or the cursor has no rows.
                    String filePath = columnIndex >= 0 && c.moveToFirst() ? c.getString(columnIndex) : null;
                    c.close();

                    if (filePath != null && filePath.length() > 0) {
                        // Keeps the text after the last slash. For example "/a/b/pic.jpg" gives
                        // "pic.jpg".
                        file_name = filePath.substring((filePath.lastIndexOf("/") + 1));
                        // The first decode reads only the image size. The second decode uses a
                        // sample size aimed at 120 by 120, capped at 8. For example, 16 becomes 8,
                        // which decodes the image at one eighth of its width and height.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, bounds);
                        int requiredSize = AppUtils.calculateInSampleSize(bounds, 120, 120);

                        if (requiredSize > 8) {
                            requiredSize = 8;

                        }
                        bounds.inSampleSize = requiredSize;
                        bounds.inJustDecodeBounds = false;
                        bmp = BitmapFactory.decodeFile(filePath, bounds);

                    }
                }

                // The MIME type comes from the content resolver and is sent with the upload.
                file_type = getContentResolver().getType(data.getData());

                // The upload runs only when decoding worked, a file name was found and a target
                // field was recorded.
                if (bmp != null && !file_name.isEmpty() && pendingUploadKey != null && pendingUploadKey.length() > 0) {
                    byte[] imageData = AppUtils.compressBitmap(bmp, 100);
                    uploadFile(pendingUploadKey, file_name, file_type, imageData);
                }
            }

            // A missing URI, a missing path or a failed decode all lead to the unsupported file
            // toast.
            if (bmp == null) {
                Toast.makeText(UserSignUpActivity.this, appLevel.getLabel(R.string.unsupported_file_alert, "unsupported_file_alert"), Toast.LENGTH_LONG).show();
            }
        }
    }

}
