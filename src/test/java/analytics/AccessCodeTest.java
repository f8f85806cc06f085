/*
 * Drives the access-code flow end to end: a logged-in learner opens the Recent tab of the library,
 * follows its apply-code link and tries an empty code, a wrong one, a valid one and the same valid
 * one again. Each attempt after the first builds a fresh redeem screen from the same intent
 * through redeem. Finally the home screen is paused and resumed so its list reloads and shows the
 * unlocked eBook.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.satyblissed.learn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.AppRun;

/** An access code from the empty Recent eBooks tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AccessCodeTest {
    /**
     * The rule gives each test its server, reached as run.server; JUnit needs the field public to
     * apply it.
     */
    @Rule
    public final AppRun run = new AppRun();

    /**
     * Builds and sets up a new redeem screen, types code and taps redeem; closes picks what to
     * wait for: true waits for the screen to finish, as it does on success, and false waits for an
     * error on the field.
     */
    private static RedeemCouponActivity redeem(Intent intent, String code, boolean closes) {
        RedeemCouponActivity screen = Robolectric.buildActivity(RedeemCouponActivity.class, intent).setup().get();
        EditText field = screen.findViewById(R.id.et_access_code);
        field.setText(code);
        screen.findViewById(R.id.btn_redeem).performClick();
        AppRun.waitFor("the answer", () -> closes ? screen.isFinishing() : field.getError() != null);
        return screen;
    }

    /**
     * String.valueOf turns a missing error into the text "null", so an absent error fails the
     * equality check instead of throwing.
     */
    private static String error(RedeemCouponActivity screen) {
        return String.valueOf(((EditText) screen.findViewById(R.id.et_access_code)).getError());
    }

    @Test
    public void accessCodeUnlocksAnEbookShownOnReturn() {
        HomeActivity home = AppRun.logInFromLibrary("ravi@learn.example", "ravi-pass");
        while (shadowOf(home).getNextStartedActivity() != null) ; // the notification permission asked at start
        ((ViewPager) home.findViewById(R.id.organizationLibraryViewPager)).setCurrentItem(1); // Recent
        LibraryJobsTest.shows(home, "Apply access code");
        LibraryJobsTest.click(home.getWindow().getDecorView(), "Apply access code");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RedeemCouponActivity.class.getName(), intent.getComponent().getClassName());

        RedeemCouponActivity empty = Robolectric.buildActivity(RedeemCouponActivity.class, intent).setup().get();
        empty.findViewById(R.id.btn_redeem).performClick();
        assertEquals("Enter your access code", error(empty)); // refused at once, before any call
        // A refusal made on the screen itself leaves the button enabled, so the user can try
        // again.
        assertTrue(((Button) empty.findViewById(R.id.btn_redeem)).isEnabled());
        assertEquals("Invalid access code", error(redeem(intent, "WRONG-CODE", false)));
        // The lower-case code succeeds and the later upper-case one is reported as already used,
        // so codes are matched regardless of case.
        redeem(intent, "geometry-free", true);
        assertEquals("Unlocked: Geometry Atlas", ShadowToast.getTextOfLatestToast());
        assertEquals("This access code has already been used", error(redeem(intent, "GEOMETRY-FREE", false)));

        // back to the list: it reloads and shows the eBook
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, home, "performResume", // as the system resumes it: its fragments too
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        LibraryJobsTest.shows(home, "Geometry Atlas");
        // The server's record of user u2 now lists b2 among its enrolments.
        assertTrue(run.server.users.get("u2").getAsJsonArray("enrolled").toString().contains("b2"));
    }
}
