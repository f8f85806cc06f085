/*
 * Checks the course landing page's price display, plan checkout, modules hand-off and refresh
 * against the server that AppRun serves. Each test opens a course through StoreJobsTest's helpers.
 * It then reads the page's view binding or the intent the page started. The @Before step stores
 * the org settings first, so every page in this class renders with them.
 */
package com.galridex.reader.activity;

import static com.galridex.reader.activity.StoreJobsTest.clickRow;
import static com.galridex.reader.activity.StoreJobsTest.openCourse;
import static com.galridex.reader.activity.StoreJobsTest.sheetRows;
import static com.galridex.reader.activity.StoreJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galridex.applicationlevel.ApplicationLevel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import network.ApiClient;
import start.AppRun;
import util.SessionUtility;
import utils.UserSession;

/** Rules the store's jobs rest on: which price shows, where a plan goes, what the modules screen is told. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    /**
     * Runs each test inside AppRun, which the helpers and ApiClient calls below rely on.
     */
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void startServer() throws Exception {
        // Fetches the org's settings and saves them in the session before any page opens, so
        // prices render with the org's currency rather than a default.
        SessionUtility.getInstance(ApplicationLevel.getInstance())
                .saveOrg(ApiClient.get("organizations/org1/settings", new HashMap<>()).getBody());
    }

    @Test
    public void aPriceWithoutTaxShowsBeforeTaxesAndTheStruckMrp() {
        // This course's price is given without tax, so the page shows the price, a before-taxes
        // note and the MRP.
        CourseLandingPageActivity page = openCourse("excel-essentials");
        assertEquals("₹1000", text(page.binding.txtPrice));
        assertEquals(View.VISIBLE, page.binding.txtTaxes.getVisibility());
        assertEquals("₹1500", text(page.binding.txtMrp));
    }

    /**
     * A recurring plan must bypass the cart: picking it starts billing directly, and the cart
     * stays empty.
     */
    @Test
    public void aRecurringPlanGoesToBillingOnlyAndNotIntoTheCart() throws Exception {
        // Plan picking needs a logged-in user, so the test logs in before opening the course.
        StoreJobsTest.logIn("asha@learn.example", "asha-pass");
        CourseLandingPageActivity page = openCourse("guitar-club");
        page.binding.btnPickAPlan.performClick();
        // Picks the "Membership" row in the bottom sheet that the plan button shows under that
        // tag.
        clickRow(sheetRows(page, "tag_sheet_transaction_fragment"), "Membership");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(BillingDetailsActivity.class.getName(), started.getComponent().getClassName());
        // A second started activity would mean the plan also opened something else, such as the
        // cart.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(0, UserSession.getInstance(page).getCartItems().size());
    }

    @Test
    public void theModulesScreenGetsTheCourseTitle() {
        CourseLandingPageActivity page = openCourse("excel-essentials");
        // A window title that differs from the course title shows that the TITLE extra comes from
        // the course data, not from the activity's title.
        page.setTitle("Window title");
        assertEquals(View.VISIBLE, page.binding.btnViewMore.getVisibility());
        // The landing page previews 10 rows of the table of contents, while the intent below
        // carries all 11 items, so the modules screen gets the full list rather than the preview.
        assertEquals(10, StoreJobsTest.count(page.binding.rvCourseToc));
        page.binding.btnViewMore.performClick();
        Intent modules = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseModulesDetailActivity.class.getName(), modules.getComponent().getClassName());
        assertEquals("Excel Essentials", modules.getStringExtra("TITLE"));
        assertEquals(11, ((java.util.List<?>) modules.getSerializableExtra("COURSE_TOC_ITEMS")).size());
    }

    @Test
    public void aRefreshShowsHighlightsAndOutcomesOnce() throws Exception {
        CourseLandingPageActivity page = openCourse("python-from-scratch");
        int highlights = page.binding.llKeyHighlights.getChildCount(), outcomes = page.binding.llOutcomes.getChildCount();
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the one the
        // activity registered and calls it as a swipe would.
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Clearing the title first gives waitFor a signal: the title is filled again only once the
        // refreshed course has been bound.
        page.binding.txtTitle.setText("");
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(page.binding.swipeRefreshLayout)).onRefresh();
        AppRun.waitFor("refreshed", () -> page.binding.txtTitle.getText().length() > 0);
        // The baseline must be non-zero, or the equality checks below would pass trivially; this
        // course has 2 highlights.
        assertEquals(2, highlights);
        assertEquals(highlights, page.binding.llKeyHighlights.getChildCount());
        assertEquals(outcomes, page.binding.llOutcomes.getChildCount());
    }
}
