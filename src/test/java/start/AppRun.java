package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.satyblissed.learn.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ReaderApiServer;
import util.SessionUtility;

/** Runs the app under Robolectric against the in-process stand-in server. */
public final class AppRun implements AutoCloseable {

    public final ReaderApiServer server;

    /** Starts a freshly seeded stand-in and points the app's base-URL setting at it. */
    public AppRun() throws IOException {
        server = ReaderApiServer.seeded();
        String base = server.start(0);
        SessionUtility.getInstance(ApplicationLevel.getInstance()).getPrefs().edit().putString("api_base_url", base).commit();
    }

    @Override
    public void close() {
        server.stop();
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
}
