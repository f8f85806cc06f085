/*
 * Drives the sign-up, login, logout and profile-completion screens under Robolectric, against the
 * server held by the AppRun rule, and checks both what the screens show and what the server's user
 * records hold afterwards. Each test builds its activities itself, clicks their views, and takes
 * the intent a screen starts as the input for building the next screen. Before each test, start
 * stores the server's org JSON in the session so the screens read the org's settings. Tests that
 * change a setting before the first screen opens save the org again. The helpers serverUser, type,
 * field and findText are shared lookups over server records and view trees.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.dialogMessage;
import static start.AppRun.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.CustomFieldsActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import analytics.OtpDialogFragment;
import standin.ProfileRoutes;
import start.AppRun;
import util.SessionUtility;

/** Sign-up, login and completing a profile, through the screens as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLoginTest {
    /**
     * The rule gives every test run.server, whose org, users and tokens the tests read and change
     * directly to set up cases and to check results.
     */
    @Rule
    public final AppRun run = new AppRun();
    /**
     * Assigned anew in start before each test, so no test sees another test's session object.
     */
    private SessionUtility session;

    @Before
    public void start() throws Exception {
        session = SessionUtility.getInstance(ApplicationLevel.getInstance());
        // The session keeps the org as the string produced here, so later edits to run.server.org
        // are not part of this copy; the phone test saves again after enabling verification for
        // that reason.
        session.saveOrg(run.server.org.toString());
        // my courses asks for this once it opens; granted, the library's next screen is the one started
        shadowOf(ApplicationLevel.getInstance()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    private JsonObject serverUser(String email) {
        // Scans every server user for an exact email match and returns null when none matches,
        // which the OTP test relies on to show that no account exists yet. Every user record needs
        // an email field, or the lookup throws.
        return run.server.users.values().stream().filter(u -> u.get("email").getAsString().equals(email)).findFirst().orElse(null);
    }

    /**
     * The cast throws if the id names a view that is not an EditText, which fails the test at that
     * point.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static EditText field(Activity a, String key) {
        // Profile fields are built inside inner_container and found by a view tag equal to their
        // key, such as "city" or "grade"; the result is null when no field carries that tag.
        return a.findViewById(R.id.inner_container).findViewWithTag(key);
    }

    /** The login screen's "Sign up" opens the form with the login's extras. */
    private UserSignUpActivity openSignUp() {
        // GO_TO_TAB=LIBRARY is set on the login screen so the tests can check that this extra is
        // carried through sign-up, and through the way back to login, to the next screen.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("GO_TO_TAB", "LIBRARY")).setup().get();
        login.findViewById(R.id.login_sign_up).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call on
        // this activity returns the next one or null.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(UserSignUpActivity.class.getName(), intent.getComponent().getClassName());
        // The form is built from the exact intent the login screen started, so it receives
        // whatever extras login passed on.
        UserSignUpActivity form = Robolectric.buildActivity(UserSignUpActivity.class, intent).setup().get();
        type(form, R.id.fname, "Meera Iyer");
        type(form, R.id.signup_email, "meera@learn.example");
        type(form, R.id.signup_password, "meera-pass1");
        ((CheckBox) form.findViewById(R.id.terms_of_use)).setChecked(true);
        // The form comes back with name, email, password and the terms box filled but no city, so
        // each test decides whether the required city is present.
        return form;
    }

    @Test
    public void signUpCreatesTheUserLogsInAndGoesHome() {
        UserSignUpActivity form = openSignUp();
        int before = run.server.users.size();
        form.findViewById(R.id.signup_button).performClick();
        // Runs pending main-looper work so the validation dialog exists before its message is
        // read.
        AppRun.idle();
        // The first click leaves city empty, so the form names the missing field; the next
        // assertion shows the user count did not change, meaning no account was created.
        assertEquals("Please enter: City", dialogMessage());
        assertEquals(before, run.server.users.size());

        // After city is filled, grade spinner position 2 is picked, and the server record must
        // later read "Class 12" for that position.
        field(form, "city").setText("Chennai");
        ((Spinner) form.findViewById(R.id.inner_container).findViewWithTag("grade")).setSelection(2);
        form.findViewById(R.id.signup_button).performClick();
        // The form finishing is the sign that sign-up and the login that follows it are complete.
        waitFor("sign-up", form::isFinishing);

        JsonObject user = serverUser("meera@learn.example");
        assertEquals("Chennai", user.get("city").getAsString());
        assertEquals("Class 12", user.get("grade").getAsString());
        assertTrue(session.isLoggedIn());
        // After sign-up the session is logged in, yet no "password" key may remain in its
        // preferences.
        assertFalse(session.getPrefs().contains("password"));
        // The app's current user id must be the _id the server gave the new record.
        assertEquals(user.get("_id").getAsString(), ApplicationLevel.getInstance().getCurrentUserId());
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home must open on the tab that the login screen was asked for, showing the extra
        // survived both hops.
        assertEquals("LIBRARY", home.getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void aTakenEmailShowsTheServersMessageAndCreatesNothing() {
        UserSignUpActivity form = openSignUp();
        // This email already belongs to a server user, so the server refuses the sign-up.
        type(form, R.id.signup_email, "asha@learn.example");
        field(form, "city").setText("Pune");
        int before = run.server.users.size();
        form.findViewById(R.id.signup_button).performClick();
        // The toast text is the server's own message, so the form shows what the server sent back.
        waitFor("the answer", () -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, run.server.users.size());
        assertFalse(session.isLoggedIn());

        // already_user_button leads back to login, and the GO_TO_TAB extra from the first login
        // must still be carried.
        form.findViewById(R.id.already_user_button).performClick();
        Intent login = shadowOf(form).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LIBRARY", login.getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void phoneOtpRefusesAWrongCodeAndAcceptsTheSentOne() throws Exception {
        // Turns on phone verification and saves the org again, because the session holds the org
        // string stored in start.
        run.server.org.getAsJsonObject("settings").addProperty("userMobileVerify", true);
        session.saveOrg(run.server.org.toString());
        UserSignUpActivity form = openSignUp();
        field(form, "city").setText("Chennai");
        type(form, R.id.phone_number_edt, "9876543210");
        // The full number is the picker's code with "+" followed by the digits, which is also the
        // key ProfileRoutes.otp uses to look up the code sent to that number.
        String phone = ((CountryCodePicker) form.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9876543210";
        form.findViewById(R.id.signup_button).performClick();
        // Nothing is read from the dialog until the server holds a code for this number.
        waitFor("the code", () -> ProfileRoutes.otp(phone) != null);
        // The OTP dialog is found by type among the form's fragments; orElseThrow fails the test
        // if none is shown.
        OtpDialogFragment dialog = (OtpDialogFragment) form.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OtpDialogFragment).findFirst().orElseThrow();
        waitFor("the code's message", () -> ((TextView) dialog.getDialog().findViewById(R.id.otp_message)).getText().toString()
                .equals("We sent a code to " + phone));
        String code = ProfileRoutes.otp(phone);

        ((EditText) dialog.getDialog().findViewById(R.id.otp_view)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed just above is always wrong: if the server sent 000000 the test types
        // 111111, and for any other code it types 000000.
        dialog.getDialog().findViewById(R.id.otp_verify).performClick();
        // This is asserted without waiting, so the refusal toast is already shown when
        // performClick returns.
        assertEquals("That code is not right", ShadowToast.getTextOfLatestToast());
        // A wrong code must not create the account.
        assertNull(serverUser("meera@learn.example"));

        ((EditText) dialog.getDialog().findViewById(R.id.otp_view)).setText(code);
        // Entering the code the server sent completes sign-up, and the form then finishes.
        dialog.getDialog().findViewById(R.id.otp_verify).performClick();
        waitFor("sign-up", form::isFinishing);
        JsonObject user = serverUser("meera@learn.example");
        assertEquals(phone, user.get("phone").getAsString());
        // The number is stored exactly as built above and is marked verified.
        assertTrue(user.get("phoneVerified").getAsBoolean());
    }

    @Test
    public void loginShowsTheServersMessageThenLogsInAndLogoutClearsTheSession() {
        // Opened with an empty intent, so no tab extra is involved here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.login_email, "asha@learn.example");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // The wrong-password message is looked for among the visible texts in the window, not in a
        // toast.
        waitFor("the message", () -> AppRun.visibleTexts(login.getWindow().getDecorView()).contains("Wrong email or password"));
        assertFalse(session.isLoggedIn());

        // From here the test starts home already logged in through AppRun and checks the session
        // agrees.
        HomeActivity home = AppRun.launch(AppRun.logIn(new Intent(), "asha@learn.example", "asha-pass")).get();
        assertTrue(session.isLoggedIn());
        // Selecting the account tab is what puts the "Logout" entry in the view tree.
        AppRun.select(home, R.id.account);
        // findText returns null if no view reads exactly "Logout", and the click would then throw.
        findText(home.binding.getRoot(), "Logout").performClick();
        waitFor("logout", () -> !session.isLoggedIn());
        // Logout must also remove the session's token on the server, leaving the server's token
        // store empty.
        assertTrue(run.server.tokens.isEmpty());
    }

    @Test
    public void anAccountLackingRequiredFieldsCompletesThemAndEndsOnTheLibrary() {
        // This account has required profile fields left empty, so opening the library tab sends
        // the user to complete them.
        HomeActivity home = AppRun.launch(AppRun.logIn(new Intent(), "neha@learn.example", "neha-pass")).get();
        AppRun.select(home, R.id.library);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomFieldsActivity.class.getName(), next.getComponent().getClassName());
        // The started class is CustomFieldsActivity, and it is held as
        // CompleteUserDetailsActivity, a type it can be assigned to.
        CompleteUserDetailsActivity form = Robolectric.buildActivity(CustomFieldsActivity.class, next).setup().get();
        // The form is prefilled from the account, so the first name already in the record shows in
        // the name field.
        assertEquals("Neha", ((EditText) form.findViewById(R.id.fname)).getText().toString());

        // Back is refused while the profile is incomplete: the form stays open and asks the user
        // to finish.
        form.onBackPressed();
        assertFalse(form.isFinishing());
        assertEquals("Please complete your profile to continue", ShadowToast.getTextOfLatestToast());

        type(form, R.id.signup_password, "neha-new1");
        type(form, R.id.phone_number_edt, "9000011111");
        field(form, "city").setText("Delhi");
        form.findViewById(R.id.signup_button).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call below still returns it.
        waitFor("home", () -> shadowOf(form).peekNextStartedActivity() != null);

        Intent library = shadowOf(form).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
        // "p1" is the server id of the account that logged in above, so its record shows what the
        // form sent.
        JsonObject user = run.server.users.get("p1");
        assertEquals("Delhi", user.get("city").getAsString());
        // The new password must reach the server exactly as typed.
        assertEquals("neha-new1", user.get("password").getAsString());
        // The stored phone is the picker's country code with "+" joined to the typed digits.
        assertEquals(((CountryCodePicker) form.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9000011111", user.get("phone").getAsString());
        // The session's copy of the user is updated too, not just the server's record.
        assertEquals("Delhi", session.getUserString("city"));
    }

    @Test
    public void aRequiredFieldTheFormDoesNotAskForDoesNotSendTheUserToCompleteDetails() {
        // Marks the dob field required only in the server's org; the form has no dob input, and
        // such a field must not trap the user on the completion screen.
        run.server.org.getAsJsonArray("userProfileFields").forEach(f -> {
            if ("dob".equals(f.getAsJsonObject().get("key").getAsString())) f.getAsJsonObject().addProperty("isRequired", true);
        });
        HomeActivity home = AppRun.launch(AppRun.logIn(new Intent(), "asha@learn.example", "asha-pass")).get();
        AppRun.select(home, R.id.library);
        Intent next = shadowOf(home).getNextStartedActivity();
        // A null intent is accepted, since home may start nothing at all when the profile counts
        // as complete.
        assertTrue(next == null || !CustomFieldsActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void homeSendsAnUnverifiedPhoneToBeVerifiedByCode() {
        // Verification is turned on and this user's phone is marked unverified, so opening the
        // library tab must ask for a code.
        run.server.org.getAsJsonObject("settings").addProperty("userMobileVerify", true);
        run.server.users.get("u1").addProperty("phoneVerified", false);
        HomeActivity home = AppRun.launch(AppRun.logIn(new Intent(), "asha@learn.example", "asha-pass")).get();
        AppRun.select(home, R.id.library);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The verification screen is reached with IS_VERIFY_PHONE set.
        assertTrue(next.getBooleanExtra("IS_VERIFY_PHONE", false));
        EmailPhoneLoginActivity verify = Robolectric.buildActivity(EmailPhoneLoginActivity.class, next).setup().get();
        // The number field is prefilled from the account, so the user only sends the code.
        assertEquals("9990001111", ((EditText) verify.findViewById(R.id.edt_phone_number)).getText().toString());
        String phone = ((CountryCodePicker) verify.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9990001111";
        verify.findViewById(R.id.btn_submit).performClick();
        // contentEquals compares the subtitle's CharSequence directly, without converting it to a
        // String first.
        waitFor("the code", () -> ("We sent a code to " + phone).contentEquals(((TextView) verify.findViewById(R.id.txt_sub_title)).getText()));
        String code = ProfileRoutes.otp(phone);
        // The same choice as in the sign-up OTP test: whichever of 000000 and 111111 differs from
        // the sent code.
        type(verify, R.id.otp_view, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_submit).performClick();
        // On this screen a wrong code is reported in the subtitle rather than in a toast.
        assertEquals("That code is not right", ((TextView) verify.findViewById(R.id.txt_sub_title)).getText().toString());
        type(verify, R.id.otp_view, code);
        verify.findViewById(R.id.btn_submit).performClick();
        waitFor("verified", verify::isFinishing);
        assertTrue(run.server.users.get("u1").get("phoneVerified").getAsBoolean());
        // Verification sets the flag both on the server record and in the session.
        assertTrue(session.isUserFlagSet("phoneVerified"));
    }

    /**
     * Searches depth first, checking a view before its children and children in order, and returns
     * the first TextView whose text matches exactly, or null.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
