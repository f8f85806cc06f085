/*
 * Checks the rules that sign-up and profile completion depend on, one per test, largely through
 * helper methods and single screens rather than whole journeys. It covers which profile fields
 * count as required, the links in the terms text, leaving for single sign-on, the permission a
 * file field asks for, social sign-up and login, failure when the server is down, refusal of
 * tokens not issued for the account, the marketing consent prompt after recreation, and the
 * password and email checks. start saves the server's org in the session before each test, and
 * tests that change settings save it again before building a screen.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import signin.SignInService;
import start.AppRun;
import util.SessionUtility;
import utils.AppUtils;

/** The rules sign-up and profile completion rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignUpRulesTest {
    @Rule
    public final AppRun run = new AppRun();
    private SessionUtility session;

    @Before
    public void start() throws Exception {
        session = SessionUtility.getInstance(ApplicationLevel.getInstance());
        // Stores the server's org as a string in the session, so the screens and AppUtils read its
        // profile fields and settings.
        session.saveOrg(run.server.org.toString());
    }

    @Test
    public void requiredFieldsAreTheOnesTheOrgMarksIsRequired() {
        // With the org's fields as saved in start, a record holding city passes and one holding
        // grade but no city fails, so city is the field marked required here.
        session.saveUserDetails("{\"fname\":\"Asha\",\"city\":\"Pune\"}");
        assertTrue(AppUtils.areCustomFieldsFilled(ApplicationLevel.getInstance()));
        session.saveUserDetails("{\"fname\":\"Asha\",\"grade\":\"Graduate\"}");
        assertFalse(AppUtils.areCustomFieldsFilled(ApplicationLevel.getInstance()));
    }

    @Test
    public void termsLinksCoverTheirWords() {
        // Built with an empty intent, since only the terms text is inspected.
        UserSignUpActivity form = Robolectric.buildActivity(UserSignUpActivity.class, new Intent()).setup().get();
        TextView terms = form.findViewById(R.id.terms_of_use);
        Spanned text = (Spanned) terms.getText();
        // The two assertions below take the spans in the order getSpans returns them: the first
        // covers "Terms of use" and the second covers "Privacy Policy".
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("Terms of use", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
    }

    @Test
    public void ssoSignUpLeavesAtOnce() {
        // With single sign-on on and a sign-up URL set, the form must hand off to SSOActivity at
        // once.
        run.server.org.getAsJsonObject("settings").addProperty("ssoEnabled", true);
        run.server.org.getAsJsonObject("settings").addProperty("ssoSignupUrl", "https://sso.learn.example/signup");
        session.saveOrg(run.server.org.toString());
        UserSignUpActivity form = Robolectric.buildActivity(UserSignUpActivity.class, new Intent()).setup().get();
        Intent sso = shadowOf(form).getNextStartedActivity();
        assertEquals(SSOActivity.class.getName(), sso.getComponent().getClassName());
        // The SSO screen is given the org's sign-up URL unchanged under the "URL" extra.
        assertEquals("https://sso.learn.example/signup", sso.getStringExtra("URL"));
        assertTrue(form.isFinishing());
        // No sign-up button exists in the window, so the form finished without showing its fields.
        assertNull(form.findViewById(R.id.signup_button));
    }

    @Test
    public void completingAFileFieldAsksForImagesNotNotifications() {
        // deepCopy leaves the server's org as it was; only the session sees an org with a single
        // file-type field that is part of sign-up.
        JsonObject org = run.server.org.deepCopy();
        org.add("userProfileFields", JsonParser.parseString(
                "[{\"key\":\"idCard\",\"displayName\":\"ID card\",\"type\":\"file\",\"isPartOfSignup\":true}]"));
        session.saveOrg(org.toString());
        CompleteUserDetailsActivity form = Robolectric.buildActivity(CompleteUserDetailsActivity.class, new Intent()).setup().get();
        form.findViewById(R.id.dynamic_upload_button).performClick();
        // The upload button must request exactly one permission, READ_MEDIA_IMAGES, and not the
        // notification permission.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(form).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aNewGoogleAccountSignsUpWithItsTokenAndLogsIn() {
        // Sets the account that the social sign-in will report: this email has no server user yet.
        SignInService.setAccount(new SignInService.Account("Kiran Rao", "kiran@learn.example", "google-token-kiran"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.login_google).performClick();
        // An unknown account makes login finish and hand over to sign-up, carrying the sign-in
        // token as id_token.
        AppRun.waitFor("sign-up", login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("google-token-kiran", intent.getStringExtra("id_token"));
        UserSignUpActivity form = Robolectric.buildActivity(UserSignUpActivity.class, intent).setup().get();
        ((TextView) form.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Goa");
        ((android.widget.CheckBox) form.findViewById(R.id.terms_of_use)).setChecked(true);
        form.findViewById(R.id.signup_button).performClick();
        AppRun.waitFor("home", form::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        JsonObject user = run.server.users.values().stream()
                .filter(u -> u.get("email").getAsString().equals("kiran@learn.example")).findFirst().orElseThrow();
        // The new record stores the provider as its group and keeps the token it was created with.
        assertEquals("google", user.get("group").getAsString());
        assertEquals("google-token-kiran", user.get("id_token").getAsString());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void aGoogleLoginOrEmailLoginThatFailsWithTheServerDownStaysOnTheLoginScreen() {
        SignInService.setAccount(new SignInService.Account("Asha Rao", "asha@learn.example", "google-token-asha"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // The server is closed after the login screen is built, so both sign-in paths below fail
        // on the network.
        run.close();
        login.findViewById(R.id.login_google).performClick();
        // The social path reports the failure in a toast.
        AppRun.waitFor("the error", () -> "Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) login.findViewById(R.id.login_email)).setText("asha@learn.example");
        ((TextView) login.findViewById(R.id.login_password)).setText("asha-pass");
        login.findViewById(R.id.login_button).performClick();
        // The email path shows the same text in the window; the login screen stays open and starts
        // nothing.
        AppRun.waitFor("the message", () -> AppRun.visibleTexts(login.getWindow().getDecorView()).contains("Something went wrong."));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSocialLoginNeedsTheTokenTheSignInServiceIssuedForThatAccount() throws Exception {
        java.util.HashMap<String, String> login = new java.util.HashMap<>();
        login.put("email", "asha@learn.example");
        login.put("group", "google");
        login.put("id_token", "forged-token");
        // Posts straight to the login route: a token that no sign-in issued is refused with 401.
        assertEquals(401, network.ApiClient.post("login", login).getStatusCode());
        // signIn("google") returns a genuine token issued for a different account, and the server
        // must refuse it for this email as well.
        login.put("id_token", SignInService.signIn("google").token);    // issued for another account
        assertEquals(401, network.ApiClient.post("login", new java.util.HashMap<>(login)).getStatusCode());
    }

    @Test
    public void theMarketingConsentComesBackAfterARotationAndReportsTheSignUp() {
        run.server.org.getAsJsonObject("settings").addProperty("marketingConsentRequired", true);
        session.saveOrg(run.server.org.toString());
        // Home is opened as if right after a paid social sign-up with a referral code, which is
        // the situation where the consent prompt is shown.
        org.robolectric.android.controller.ActivityController<HomeActivity> home = AppRun.launch(new Intent(ApplicationLevel.getInstance(), HomeActivity.class)
                .putExtra("IS_SIGN_UP", true).putExtra("IS_SOCIAL_LOGIN", true).putExtra("IS_POST_PAYMENT", true)
                .putExtra("group", "google").putExtra("REFERRAL_CODE", "ASHA10"));
        // Recreating the activity stands in for a rotation; the prompt must be shown again
        // afterwards.
        home.recreate();
        AppRun.idle();
        assertEquals("Would you like news and offers by email?", AppRun.dialogMessage());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the positive button so the report is logged before the log is read.
        AppRun.idle();
        // The "Tracker" log line joins the provider, the referral code and the consent answer from
        // the button that was pressed.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(l -> l.msg.equals("sign up provider=google referral=ASHA10 consent=true")));
    }

    @Test
    public void passwordsNeedSixCharactersWithALetterAndADigit() {
        // "abc123" has six characters with letters and digits; "abcdef" has no digit; "ab12" is
        // only four characters long.
        assertTrue(AppUtils.isValidPassword("abc123"));
        assertFalse(AppUtils.isValidPassword("abcdef"));
        assertFalse(AppUtils.isValidPassword("ab12"));
        assertTrue(AppUtils.isValidEmail("a@b.in"));
        // An address whose domain has no dot, such as "a@b", is rejected.
        assertFalse(AppUtils.isValidEmail("a@b"));
    }
}
