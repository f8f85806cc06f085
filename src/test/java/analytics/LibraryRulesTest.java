/*
 * Checks three rules of the library: an empty course list leads to the store tab, CourseAdapter's
 * count survives the caller clearing its list, and a sample TOC takes a completion broadcast
 * without crashing. It reuses LibraryJobsTest's shows and click helpers.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.satyblissed.learn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import adapters.CourseAdapter;
import broadcast.LocalBroadcaster;
import start.AppRun;

/** Rules the library's jobs rest on: the empty list's way to the store, a TOC with nothing to count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LibraryRulesTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void anEmptyCourseListLeadsToTheStoreTab() { // slip: selectHomeTab() did not exist on HomeActivity
        // A user with no courses sees the empty message; its store button must select the home
        // item of the bottom navigation.
        HomeActivity home = AppRun.logInFromLibrary("ravi@learn.example", "ravi-pass");
        LibraryJobsTest.shows(home, "You don't have a course yet.");
        LibraryJobsTest.click(home.getWindow().getDecorView(), "Go to store");
        assertEquals(R.id.home, home.binding.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void theCourseListKeepsItsOwnCopy() { // slip: My courses refilled the adapter's list on a background thread
        // Two entries go in, then the caller's list is cleared; the adapter must still report 2.
        ArrayList<BookEntity> courses = new ArrayList<>(List.of(new BookEntity(), new BookEntity()));
        CourseAdapter adapter = new CourseAdapter(null, ApplicationLevel.getInstance(), new ArrayList<>());
        adapter.setCourses(courses);
        courses.clear(); // the next search's refill begins
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void aSampleTocWithNoCountedItemsTakesACompletion() { // slip: progress divided by zero items
        AppRun.logInFromLibrary("asha@learn.example", "asha-pass");
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // previous handler is put back before asserting that none arrived.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // IS_SAMPLE opens the TOC as a sample, where completing i1 must still set the progress
        // text.
        Intent sample = new Intent(ApplicationLevel.getInstance(), CourseTocActivity2.class).putExtra("COURSE_ID", "c1")
                .putExtra("TITLE", "Python from Scratch").putExtra("COURSE_TYPE", "online").putExtra("IS_SAMPLE", true);
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, sample).setup().get();
        LibraryJobsTest.shows(toc, "Welcome");
        LocalBroadcaster.getInstance(toc).sendBroadcast(new Intent("OPEN_COURSE_ITEM")
                .putExtra("CURRENT_ITEM_ID", "i1").putExtra("ACTION", "next").putExtra("ENABLE_NEXT_ITEM", true));
        AppRun.waitFor("progress", () -> toc.<android.widget.TextView>findViewById(R.id.txt_course_progress).getText().length() > 0);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(crashes.isEmpty());
    }
}
