/*
 * Runs the store's flows through real screens: browsing and deep-linking to a course page, layout
 * of each course kind on a small screen, a failed load, reviews and wishlist, free enrolment, a
 * paid checkout left unpaid, outcomes of the payment web page, and the eBook page. Before each
 * test the org settings are fetched from the server's settings route and saved in the session.
 * logIn calls the login route directly and sets the token and user id on ApplicationLevel,
 * skipping the login screen. openCourse builds a course page and returns once its title is filled.
 * sheetRows and clickRow drive the bottom sheets by fragment tag and by a prefix of a row's text.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.satyblissed.learn.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import network.ApiClient;
import start.AppRun;
import util.SessionUtility;

/** The store's jobs through the real screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void startServer() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Reads the settings through the client's settings route instead of run.server.org, so the
        // session holds what the app itself would download.
        SessionUtility.getInstance(app).saveOrg(ApiClient.get("organizations/org1/settings", new HashMap<>()).getBody());
    }

    /**
     * Posts the credentials to the login route and expects JSON with authToken and _id; if either
     * is missing, a JSONException ends the test.
     */
    static void logIn(String email, String password) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("email", email);
        p.put("password", password);
        JSONObject r = new JSONObject(ApiClient.post("login", p).getBody());
        // The token and user id are set on ApplicationLevel so that later requests from the
        // screens act as this user.
        ApplicationLevel.getInstance().setAuthToken(r.getString("authToken"));
        ApplicationLevel.getInstance().setUserId(r.getString("_id"));
    }

    static CourseLandingPageActivity openCourse(Intent intent) {
        CourseLandingPageActivity page = Robolectric.buildActivity(CourseLandingPageActivity.class, intent).setup().get();
        // A non-empty title shows that the course data has arrived; a course that fails to load
        // never gets one, so such a page has to be built without this helper.
        waitFor("course page", () -> page.binding.txtTitle.getText().length() > 0);
        return page;
    }

    /**
     * webUrl is the course's slug, as in "excel-essentials", passed under COURSE_WEB_URL.
     */
    static CourseLandingPageActivity openCourse(String webUrl) {
        return openCourse(new Intent(ApplicationLevel.getInstance(), CourseLandingPageActivity.class).putExtra("COURSE_WEB_URL", webUrl));
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    static int count(RecyclerView rv) {
        // Returns 0 while no adapter is set, so waits can poll a list that is not populated yet.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The rows of a sheet shown with this tag (a column in a scroll view). */
    static ViewGroup sheetRows(androidx.fragment.app.FragmentActivity a, String tag) {
        // Idles first so pending fragment transactions finish; if no fragment has the tag, getView
        // is called on null and the test fails.
        AppRun.idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The sheet's first child is taken as the column whose children are the rows.
        return (ViewGroup) ((ViewGroup) sheet.getView()).getChildAt(0);
    }

    static void clickRow(ViewGroup rows, String startsWith) {
        // Looks only at the direct children, clicks the first TextView whose text starts with the
        // prefix, idles so the click's effects are done, and fails naming the prefix when none
        // matches.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof TextView && text((TextView) v).startsWith(startsWith)) {
                v.performClick();
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no row " + startsWith);
    }

    @Test
    public void storeAndDeepLinkOpenTheCoursePage() {
        // The launcher intent opens home, whose store listing holds the course rows.
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        waitFor("store", () -> AppRun.texts(home).stream().anyMatch(t -> t.startsWith("Python from Scratch")));
        // find matches by prefix, because a row's text may go on after the title.
        View row = find(home.binding.getRoot(), "Python from Scratch");
        row.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseLandingPageActivity.class.getName(), opened.getComponent().getClassName());

        CourseLandingPageActivity page = openCourse(opened);
        // The page is checked only after both existing reviews are listed.
        waitFor("reviews", () -> count(page.binding.rvRatings) == 2);
        assertEquals("Python from Scratch", text(page.binding.txtTitle));
        assertEquals(View.VISIBLE, page.binding.llPickAPlan.getVisibility());
        assertEquals("3 modules", text(page.binding.txtModuleCount));
        assertEquals(3, count(page.binding.rvCourseToc));
        assertEquals(2, page.binding.llKeyHighlights.getChildCount());
        assertEquals(1, count(page.binding.rvFaqs));
        // The two existing reviews average 4.5, and the rating text ends with a star.
        assertEquals("4.5 ★", text(page.binding.txtRatings));

        // A store link carrying an affiliate code, of the kind an outside app would open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learn.example/s/store/courses/description/excel-essentials?affCode=AFF1"));
        // The package manager resolves the link from the manifest's intent filters, and the first
        // match must be the course page.
        List<android.content.pm.ResolveInfo> found = ApplicationLevel.getInstance().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(CourseLandingPageActivity.class.getName(), found.get(0).activityInfo.name);
        // setClassName targets the resolved activity explicitly, so the page receives the link as
        // its data.
        CourseLandingPageActivity linked = openCourse(link.setClassName(ApplicationLevel.getInstance(), found.get(0).activityInfo.name));
        assertEquals("Excel Essentials", text(linked.binding.txtTitle));
        assertEquals("Buy now", text(linked.binding.buyButton));
        assertTrue(text(linked.binding.txtBestCoupon).contains("ALL10"));
        // The affCode from the link is kept in the session's preferences.
        assertEquals("AFF1", SessionUtility.getInstance(linked).getPrefs().getString("affCode", ""));
    }

    /** A paid single-price course, a free one and a two-plan one: title, price and the right button on a 360-dp screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp")
    public void courseKindsShowTitlePriceAndTheirButtons() {
        CourseLandingPageActivity paid = openCourse("excel-essentials");
        // onScreen demands both visibility and some part of the view inside the window, so views
        // pushed off a small screen fail.
        waitFor("paid course on screen", () -> onScreen(paid.binding.txtTitle) && onScreen(paid.binding.txtPrice)
                && onScreen(paid.binding.txtTaxes) && onScreen(paid.binding.buyButton));
        assertEquals("₹1000", text(paid.binding.txtPrice));
        assertEquals("Buy now", text(paid.binding.buyButton));
        // A single-price course offers no plan picker.
        assertFalse(paid.binding.btnPickAPlan.isShown());

        CourseLandingPageActivity free = openCourse("spoken-english-basics");
        waitFor("free course on screen", () -> onScreen(free.binding.txtTitle) && onScreen(free.binding.buyButton));
        assertEquals("Get for free", text(free.binding.buyButton));
        // A free course hides taxes, the MRP and the plan picker, and offers "Get for free".
        assertFalse(free.binding.txtTaxes.isShown() || free.binding.txtMrp.isShown() || free.binding.btnPickAPlan.isShown());

        CourseLandingPageActivity twoPlans = openCourse("python-from-scratch");
        waitFor("two-plan course on screen", () -> onScreen(twoPlans.binding.txtTitle) && onScreen(twoPlans.binding.txtValidity)
                && onScreen(twoPlans.binding.btnPickAPlan));
        // A two-plan course shows plan text and the picker in place of a price and a buy button.
        assertEquals("Flexible pricing plans", text(twoPlans.binding.txtValidity));
        assertFalse(twoPlans.binding.buyButton.isShown() || twoPlans.binding.txtPrice.isShown());
    }

    static boolean onScreen(View v) {
        // isShown checks the view and all its parents for visibility; getGlobalVisibleRect is
        // false when the view is entirely clipped or outside the window.
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    static View find(View v, String startsWith) {
        // Depth first, view before children: returns the first TextView whose text starts with the
        // prefix, or null.
        if (v instanceof TextView && text((TextView) v).startsWith(startsWith)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), startsWith);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void aCourseThatFailsToLoadEndsTheLoadingAndSaysSo() {
        // Built directly because openCourse waits for a title that never comes for an unknown
        // slug.
        CourseLandingPageActivity page = Robolectric.buildActivity(CourseLandingPageActivity.class,
                new Intent(ApplicationLevel.getInstance(), CourseLandingPageActivity.class).putExtra("COURSE_WEB_URL", "no-such-course")).setup().get();
        // The shimmer placeholder going away marks that loading has ended, even though it failed.
        waitFor("loading ended", () -> page.binding.shimmerLayout.getRoot().getVisibility() == View.GONE);
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        // The bottom section with the buy controls stays hidden, so nothing can be bought from an
        // empty page.
        assertEquals(View.GONE, page.binding.bottomSection.getVisibility());
    }

    @Test
    public void reviewChangesTheAverageAndWishlistPersists() throws Exception {
        logIn("asha@learn.example", "asha-pass");
        CourseLandingPageActivity page = openCourse("python-from-scratch");
        waitFor("reviews", () -> count(page.binding.rvRatings) == 2);
        // With two reviews averaging 4.5, a third at 3 gives (4.5 × 2 + 3) / 3 = 12 / 3 = 4.0, the
        // rating awaited below.
        page.binding.addUserRatingBar.setRating(3f);
        page.binding.etWriteAReview.setText("Clear examples");
        page.binding.btnPostReview.performClick();
        waitFor("review posted", () -> "4.0 ★".equals(text(page.binding.txtRatings)));
        waitFor("list refreshed", () -> count(page.binding.rvRatings) == 3);

        page.binding.ivFav.performClick();
        // The wishlist starts absent, so has() is checked before reading its size.
        waitFor("wishlist saved", () -> run.server.users.get("u1").has("wishlist")
                && run.server.users.get("u1").getAsJsonArray("wishlist").size() == 1);
        // Reopening shows the new average, and the rating bar is gone because this user has
        // already reviewed the course.
        CourseLandingPageActivity again = openCourse("python-from-scratch");
        assertEquals("4.0 ★", text(again.binding.txtRatings));
        assertEquals(View.GONE, again.binding.addUserRatingBar.getVisibility());
        // Tapping the heart again on the new page removes the course, leaving an empty wishlist
        // array.
        again.binding.ivFav.performClick();
        waitFor("wishlist removed", () -> run.server.users.get("u1").getAsJsonArray("wishlist").size() == 0);
    }

    @Test
    public void freeCourseEnrolsAndThenOpens() throws Exception {
        logIn("asha@learn.example", "asha-pass");
        CourseLandingPageActivity page = openCourse("spoken-english-basics");
        assertEquals("Get for free", text(page.binding.buyButton));
        page.binding.buyButton.performClick();
        // Enrolling in a free course finishes the page, which then reopens itself.
        waitFor("enrolled", page::isFinishing);
        // The enrolled array must now name c2, the id of this course.
        assertTrue(run.server.users.get("u1").getAsJsonArray("enrolled").toString().contains("c2"));
        CourseLandingPageActivity enrolled = openCourse(shadowOf(page).getNextStartedActivity());
        // Once enrolled, the button changes to "Start learning" and leads to the table of contents
        // for c2.
        assertEquals("Start learning", text(enrolled.binding.buyButton));
        enrolled.binding.buyButton.performClick();
        Intent toc = shadowOf(enrolled).getNextStartedActivity();
        assertEquals(CourseTocActivity2.class.getName(), toc.getComponent().getClassName());
        assertEquals("c2", toc.getStringExtra("COURSE_ID"));
    }

    @Test
    public void paidCourseEndsUnpaid() throws Exception {
        // A different user, who has no enrolments, so the unpaid result can be checked on a clean
        // record.
        logIn("ravi@learn.example", "ravi-pass");
        CourseLandingPageActivity page = openCourse("python-from-scratch");
        page.binding.btnPickAPlan.performClick();
        // The plan sheet lists plans by name; picking "With mentor" opens the cart sheet.
        clickRow(sheetRows(page, "tag_sheet_transaction_fragment"), "With mentor");
        ViewGroup cart = sheetRows(page, "Order Dialog Fragment");
        assertTrue(find(cart, "Python from Scratch") != null);
        // Checkout starts the order screen, taken from the page's next started intent.
        clickRow(cart, "Checkout");

        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(text(order.binding.txtNetPay).endsWith(": ₹1499.00")); // the plan picked, not the course's 499
        order.binding.btnProceed.performClick();
        // Proceed shows the payment-choice sheet; the extra idle lets its binding be ready before
        // it is read.
        waitFor("payment choice", () -> order.getSupportFragmentManager().findFragmentByTag(PaymentOptionSheet.TAG) != null);
        AppRun.idle();
        PaymentOptionSheet choice = (PaymentOptionSheet) order.getSupportFragmentManager().findFragmentByTag(PaymentOptionSheet.TAG);
        // defaultPayText names the default payment method, and the secondary card picks billing
        // instead.
        assertEquals("fedapay", text(choice.binding.defaultPayText));
        choice.binding.secondaryCard.performClick(); // billing
        choice.binding.actionButton.performClick();
        waitFor("post payment", order::isFinishing);

        Intent after = shadowOf(order).getNextStartedActivity();
        PostPaymentActivity post = Robolectric.buildActivity(PostPaymentActivity.class, after).setup().get();
        // The message itself is passed as the assertion's text, so a failure shows what the screen
        // said.
        assertTrue(text(post.binding.txtSuccessMessage), text(post.binding.txtSuccessMessage).startsWith("Payment not received"));
        // An unpaid order must not enrol the user.
        assertEquals(0, run.server.users.get("u2").getAsJsonArray("enrolled").size());
        // The payment status route still records the 1499 of the plan picked.
        JSONObject ordered = new JSONObject(ApiClient.get("payments/" + after.getStringExtra("ORDER_ID") + "/status", new HashMap<>()).getBody());
        assertEquals(1499.0, ordered.getDouble("amount"), 0);
    }

    @Test
    public void fedaPayPageLoadsAndEnds() throws Exception {
        logIn("ravi@learn.example", "ravi-pass");
        HashMap<String, String> p = new HashMap<>();
        p.put("items", "c1");
        // Creates an order for c1 through the client, so the payment screen can be opened without
        // going through the store.
        String orderId = new JSONObject(ApiClient.post("orders", p).getBody()).getString("orderId");
        Intent pay = new Intent(ApplicationLevel.getInstance(), FedaPayActivity.class).putExtra("ORDER_ID", orderId)
                .putExtra("TOTAL_PAYABLE_AMOUNT", 499.0);
        FedaPayActivity feda = Robolectric.buildActivity(FedaPayActivity.class, pay).setup().get();
        WebView web = feda.findViewById(R.id.webview);
        waitFor("payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The page loaded is the host URL plus the gateway checkout path, with a token of "fp-"
        // followed by the order id.
        assertEquals(ApplicationLevel.getInstance().getHostUrl() + "gateway/fedapay/checkout?token=fp-" + orderId,
                shadowOf(web).getLastLoadedUrl());
        ((FedaPayActivity.PaymentJsBridge) shadowOf(web).getJavascriptInterface("Fedapay")).cancel();
        // A cancel call from the page's JavaScript bridge finishes the screen, as a failure call
        // does for the second screen below.
        assertTrue(feda.isFinishing());

        FedaPayActivity failed = Robolectric.buildActivity(FedaPayActivity.class, pay).setup().get();
        WebView web2 = failed.findViewById(R.id.webview);
        waitFor("payment page", () -> shadowOf(web2).getLastLoadedUrl() != null);
        ((FedaPayActivity.PaymentJsBridge) shadowOf(web2).getJavascriptInterface("Fedapay")).failure();
        assertTrue(failed.isFinishing());

        FedaPayActivity unknown = Robolectric.buildActivity(FedaPayActivity.class,
                new Intent(pay).putExtra("ORDER_ID", "ord-0")).setup().get();
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Order ord-0 is not awaiting payment", ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void ebookPageShowsTocRelatedAndCart() {
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        // Waits until the store listing shows this eBook, then clicks its row.
        waitFor("store", () -> AppRun.texts(home).stream().anyMatch(t -> t.startsWith("Algebra Workbook")));
        find(home.binding.getRoot(), "Algebra Workbook").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreBookDetailActivity.class.getName(), opened.getComponent().getClassName());
        StoreBookDetailActivity book = Robolectric.buildActivity(StoreBookDetailActivity.class, opened).setup().get();
        TextView toc = book.findViewById(R.id.toc_text);
        RecyclerView related = book.findViewById(R.id.similar_books_horizontal_list);
        // Related books are the store's other eBooks, two of them here.
        waitFor("toc", () -> toc.getText().length() > 0 && count(related) == 2); // the store's other eBooks
        assertEquals("Algebra Workbook", text(book.findViewById(R.id.bs_book_detail_title)));
        // After trimming, the table of contents holds five lines.
        assertEquals(5, text(toc).trim().split("\n").length);

        book.findViewById(R.id.bs_book_buy).performClick();
        AppRun.idle();
        // A menu is built and passed to onCreateOptionsMenu directly, so the cart badge can be
        // read from its action view.
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(book);
        book.onCreateOptionsMenu(menu);
        TextView badge = menu.findItem(R.id.store_cart_item).getActionView().findViewById(R.id.txtCount);
        // One buy click puts one item in the cart.
        assertEquals("1", text(badge));

        // a related eBook opens its own page
        RecyclerView.ViewHolder first = related.getAdapter().createViewHolder(related, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) related.getAdapter()).bindViewHolder(first, 0);
        // The first related item's holder is created and bound by hand at position 0, so it has a
        // view to click without relying on layout.
        first.itemView.findViewById(R.id.img_store_item).performClick();
        StoreBookDetailActivity other = Robolectric.buildActivity(StoreBookDetailActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        // The related book opens its own page, and the page it was opened from finishes.
        waitFor("related book", () -> "Geometry Atlas".equals(text(other.findViewById(R.id.bs_book_detail_title))));
        assertTrue(book.isFinishing());
    }
}
