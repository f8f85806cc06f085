package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.satyblissed.learn.R;

import androidx.appcompat.app.AlertDialog;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.ReaderApiServer;
import util.SessionUtility;

/** Runs the app under Robolectric against the in-process stand-in server (a rule: one server a test). */
public final class AppRun extends ExternalResource {

    public ReaderApiServer server;

    /** Starts a freshly seeded stand-in and points the app's base-URL setting at it. */
    @Override
    protected void before() throws IOException {
        server = ReaderApiServer.seeded();
        String base = server.start(0);
        SessionUtility.getInstance(ApplicationLevel.getInstance()).getPrefs().edit().putString("api_base_url", base).commit();
    }

    @Override
    protected void after() {
        close();
    }

    public void close() {
        settle();
        server.stop();
    }

    /** The screens' background tasks finish and post back now (not into the next test's start). */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < end; ) {
            idle();
            if (tasks.getActiveCount() == 0) break;
            Thread.yield();
        }
        idle();
    }

    /** The intent the launcher sends: the manifest's MAIN/LAUNCHER activity of the package. */
    public static Intent launcherIntent() {
        ApplicationLevel app = ApplicationLevel.getInstance();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static ActivityController<HomeActivity> launch(Intent intent) {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return c;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the login screen; answers the home intent it starts. */
    public static Intent logIn(Intent loginIntent, String email, String password) {
        EmailPhoneLoginActivity login = Robolectric.buildActivity(EmailPhoneLoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor("login", login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Picks a bottom tab (the community tab opens 250 ms later). */
    public static void select(HomeActivity home, int itemId) {
        home.binding.bottomNavigation.setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static List<String> texts(HomeActivity home) {
        return visibleTexts(home.binding.getRoot());
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** A guest opens the library, takes its login alert, logs in; home is launched as login leaves it. */
    public static HomeActivity logInFromLibrary(String email, String password) {
        HomeActivity guest = launch(launcherIntent()).get();
        select(guest, R.id.library);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(guest).getNextStartedActivity();
        if (!EmailPhoneLoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            throw new AssertionError("the login alert opened " + login);
        }
        return launch(logIn(login, email, password)).get();
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** A GET to the stand-in as the signed-in user (the body). */
    public static String get(String path) {
        try {
            return network.ApiClient.get(path, new java.util.HashMap<>()).getBody();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
