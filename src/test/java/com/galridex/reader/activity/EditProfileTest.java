/*
 * Drives the profile editor end to end under Robolectric. A logged-in user opens the account tab
 * and follows the "Edit profile" entry, and the form fragment inside ProfileActivity is filled in
 * and saved against the server held by the AppRun rule. Gallery picks are simulated by handing the
 * fragment a RESULT_OK intent whose content URI resolves through the Gallery provider, which
 * returns the PNG written in start(). The test then checks the server's copy of user u1 and the
 * session's stored values. It ends by checking that a second ProfileActivity loads the stored
 * avatar and file back.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.dialogMessage;
import static start.AppRun.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import start.AppRun;
import util.SessionUtility;

/** The account tab's profile entry opens the edit form; it saves fields and uploads files. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Provides the login helpers, the server whose users map the assertions read after each save,
     * and the wait and dialog helpers; JUnit builds a new test instance, and so a new rule, for
     * each test method.
     */
    @Rule
    public final AppRun run = new AppRun();

    /** The gallery: one picked image, its path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; start() assigns it
         * before any pick, so every query in the test resolves to the PNG written for that test.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the URI, projection and selection and returns one row with a single DATA column
         * holding path, so any URI under this authority resolves to the same file; a caller asking
         * for another column finds none in this cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        /**
         * Only query takes part in the picks; the type is fixed to PNG and the write methods do
         * nothing.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void start() throws Exception {
        // Registers Gallery under the authority "gallery.test", the same authority as the URI that
        // pick() sends to the form.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // Writes a real 200x200 PNG into the app cache, so the picked path points at a decodable
        // file whose name, card.png, is what the file field shows after upload.
        File image = new File(ApplicationLevel.getInstance().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = image.getAbsolutePath();
        // Grants READ_MEDIA_IMAGES before any pick, so a permission check in the form finds it
        // already granted.
        shadowOf(ApplicationLevel.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Depth-first search from root for the first TextView whose text equals the given text
     * exactly, or null if none matches; the loop condition also requires a ViewGroup, so leaves
     * end the recursion, and since buttons are TextViews this finds labelled buttons too.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Feeds a gallery result straight to the fragment as if the picker had returned; the request
     * code chooses the target (this test uses 1 for the idCard field and 0 for the avatar), and
     * the data URI resolves through Gallery.
     */
    private static void pick(Fragment form, int requestCode) {
        form.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/card")));
    }

    @Test
    public void editsFieldsUploadsAndSaves() {
        // Logs in through AppRun and launches HomeActivity, whose account tab holds the Edit
        // profile entry.
        HomeActivity home = AppRun.launch(AppRun.logIn(new Intent(), "asha@learn.example", "asha-pass")).get();
        AppRun.select(home, R.id.account);
        withText(home.binding.getRoot(), "Edit profile").performClick();
        // Under Robolectric the click only records the intent, so ProfileActivity is built here
        // from that same intent, and built again from it at the end.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.profile_container);
        View root = form.requireView();
        ViewGroup fields = root.findViewById(R.id.inner_container);
        // The form is prefilled from the logged-in user's data, with the full name in first_name.
        assertEquals("Asha Verma", ((EditText) root.findViewById(R.id.first_name)).getText().toString());

        // a required field left empty is named and nothing is posted
        ((EditText) fields.findViewWithTag("city")).setText("");
        root.findViewById(R.id.save_button).performClick();
        assertEquals("Please enter: City", dialogMessage());
        assertEquals("Pune", run.server.users.get("u1").get("city").getAsString());

        ((EditText) root.findViewById(R.id.first_name)).setText("Asha V");
        ((EditText) root.findViewById(R.id.edit_profile_phone)).setText("9990001112");
        ((EditText) fields.findViewWithTag("city")).setText("Mumbai");
        ((EditText) fields.findViewWithTag("age")).setText("23");
        ((Spinner) fields.findViewWithTag("grade")).setSelection(1);
        // The dynamic fields are found by tag inside inner_container; checking the first radio
        // button gives "Female" in the saved user.
        RadioGroup gender = fields.findViewWithTag("gender");
        ((RadioButton) gender.getChildAt(0)).setChecked(true);
        // Clicking dob opens a DatePickerDialog, and updateDate takes a zero-based month, so
        // (2001, 1, 3) is the third of February and the field reads 2001-02-03.
        fields.findViewWithTag("dob").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2001, 1, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's date callback has written the field before it is read.
        AppRun.idle();
        assertEquals("2001-02-03", ((EditText) fields.findViewWithTag("dob")).getText().toString());

        // a file field and the avatar: picked from the gallery, uploaded
        ((View) ((View) fields.findViewWithTag("idCard")).getParent()).findViewById(R.id.dynamic_upload_button).performClick();
        // The upload button sits in the same parent row as the tagged idCard field, and request
        // code 1 routes the picked URI to that field.
        pick(form, 1);
        // The upload finishes asynchronously, and the field then shows the picked file's name.
        waitFor("the file", () -> "card.png".contentEquals(((TextView) fields.findViewWithTag("idCard")).getText()));
        root.findViewById(R.id.icon_image_view).performClick();
        // Request code 0 sends the pick to the avatar; success shows first on the server as a
        // profilePicVersion, then in the session as version 1.
        pick(form, 0);
        waitFor("the avatar", () -> run.server.users.get("u1").has("profilePicVersion"));
        waitFor("the new avatar's version", () -> SessionUtility.getInstance(screen).getUserInt("profilePicVersion", 0) == 1);

        // Saves again, now with every required field filled.
        root.findViewById(R.id.save_button).performClick();
        waitFor("saved", () -> "Your profile is updated".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject user = run.server.users.get("u1");
        assertEquals("Asha V", user.get("name").getAsString());
        // The stored phone is the picker's "+code" prefix followed by the typed digits.
        assertEquals(((CountryCodePicker) root.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9990001112",
                user.get("phone").getAsString());
        assertEquals("Mumbai", user.get("city").getAsString());
        assertEquals("23", user.get("age").getAsString());
        // Spinner index 1 maps to "Class 10" among the grade options this form offers.
        assertEquals("Class 10", user.get("grade").getAsString());
        assertEquals("Female", user.get("gender").getAsString());
        assertEquals("2001-02-03", user.get("dob").getAsString());
        // The uploaded file is stored under a generated key beginning "idCard-", and that key must
        // exist among the server's stored files.
        assertTrue(user.get("idCard").getAsString().startsWith("idCard-"));
        assertTrue(standin.ProfileRoutes.FILES.containsKey(user.get("idCard").getAsString()));
        // A successful save also updates the session copy of the name.
        assertEquals("Asha V", SessionUtility.getInstance(screen).getUserString("name"));

        // opened again, the form loads the stored picture and file back from the server
        View again = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.profile_container).requireView();
        // Both images load asynchronously from the server: the avatar must become a BitmapDrawable
        // and the card preview non-null.
        ImageView avatar = again.findViewById(R.id.zoom_out_image);
        ImageView card = ((View) ((View) again.findViewById(R.id.inner_container).findViewWithTag("idCard")).getParent()).findViewById(R.id.img_file);
        waitFor("the stored images", () -> avatar.getDrawable() instanceof BitmapDrawable && card.getDrawable() != null);
    }
}
