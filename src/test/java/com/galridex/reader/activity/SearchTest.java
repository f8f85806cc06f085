/*
 * Robolectric tests that reach the search screen the way a user does: open the home screen on a
 * named tab, select its search action and build SearchActivity from the intent home started. The
 * tab decides what is searched: forum posts added to the server's discussion routes, or store
 * sessions shown by WebinarSearchFragment. Queries are typed into search_field and submitted with
 * the keyboard's search action, and results are read as the visible texts under search_results.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.visibleTexts;
import static start.AppRun.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.models.LiveSessionModel;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.google.gson.JsonParser;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import analytics.WebinarSearchFragment;
import standin.DiscussionRoutes;
import start.AppRun;

/** The search screen as the drawer home's search action opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final AppRun run = new AppRun();

    /**
     * Each test starts logged in as the test account, so both searches run for a signed-in user.
     */
    @Before
    public void startServer() throws Exception {
        AppRun.logIn(new Intent(ApplicationLevel.getInstance(), EmailPhoneLoginActivity.class), "asha@learn.example", "asha-pass");
    }

    /** The drawer home on a tab, its search action pressed: the search screen it opens. */
    private static SearchActivity searchFrom(String tab) {
        // GO_TO_TAB picks the tab; idle() lets it settle before the search action is selected, and
        // the same menu item serves both tabs.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(ApplicationLevel.getInstance(), HomeScreenActivity.class).putExtra("GO_TO_TAB", tab)).setup().get();
        AppRun.idle();
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.store_search));
        // getNextStartedActivity consumes the intent home started, so this helper can run once per
        // home screen.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void type(SearchActivity search, String query) {
        EditText field = search.findViewById(R.id.search_field);
        field.setText(query);
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would; idle() then runs
        // the posted work.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idle();
    }

    private static List<String> shown(SearchActivity search) {
        return visibleTexts(search.findViewById(R.id.search_results));
    }

    /**
     * id and text are spliced into the JSON unescaped, so they must not contain quotes or
     * backslashes; each post has owner u2, no circles and no comments.
     */
    private void post(String id, String text) {
        DiscussionRoutes.of(run.server).posts.add(JsonParser.parseString("{\"_id\":\"" + id + "\",\"ownerId\":\"u2\",\"post-html-text\":\"<p>"
                + text + "</p>\",\"createdDate\":\"2026-12-10T08:00:00.000Z\",\"circles\":[],\"comments\":[]}").getAsJsonObject());
    }

    @Test
    public void forumSearchFindsMatchingPostsThenNothingThenClears() {
        post("q1", "Fractions homework help");
        post("q2", "A quiz on fractions tonight");
        post("q3", "Poetry club meets on Friday");
        SearchActivity search = searchFrom("Public Forum");
        assertEquals("Search", search.getTitle().toString());
        type(search, "fractions");
        waitFor("posts", () -> shown(search).containsAll(List.of("Fractions homework help", "A quiz on fractions tonight")));
        assertFalse(shown(search).contains("Poetry club meets on Friday"));
        type(search, "chemistry");
        waitFor("empty state", () -> shown(search).contains("No data found."));
        type(search, "");
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.search_results));
    }

    @Test
    public void storeSearchFindsUpcomingSessionsThenNothingThenClears() {
        // The store tab shows the sessions fragment before any query, with nothing listed.
        SearchActivity search = searchFrom("Store");
        WebinarSearchFragment sessions = (WebinarSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_results);
        assertTrue(shown(search).isEmpty()); // nothing searched yet
        // "practice 1" matches Weekly Practice 10 and 1 but not 2, and 10 is listed first.
        type(search, "practice 1");
        waitFor("sessions", () -> sessions.getAdapter() != null);
        assertEquals(List.of("Weekly Practice 10", "Weekly Practice 1"), // not Weekly Practice 2
                sessions.getAdapter().getSessions().stream().map(LiveSessionModel::getTitle).collect(Collectors.toList()));
        type(search, "chemistry");
        waitFor("empty state", () -> shown(search).contains("No results found"));
        // An empty query clears the session list and hides the empty layout rather than showing
        // "No results found".
        type(search, "");
        assertTrue(sessions.getAdapter().getSessions().isEmpty());
        assertEquals(View.GONE, sessions.binding.emptyLayout.container.getVisibility());
    }
}
