/*
 * Shows a picked membership in a plain dialog: its title, then its price after the org's currency
 * symbol from the session's preferences.
 */
package hk;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.galridex.reader.entities.MembershipModel;

import util.SessionUtility;

public final class MembershipNavigator {
    private MembershipNavigator() { }

    /** Shows the membership the user picked before logging in. */
    public static void openMembership(Activity activity, SessionUtility session, String membershipId,
                                      MembershipModel model, Object source) {
        // With symbol "$" and price 10 the message reads "$10"; an unset symbol leaves the bare
        // price, and OK just closes the dialog.
        new AlertDialog.Builder(activity).setTitle(model.title)
                .setMessage(session.getPrefs().getString("currencySymbol", "") + model.price)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
