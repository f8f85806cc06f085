/*
 * Pages through a JSON array of offers, read once when the adapter is built from the stored
 * session; each page is an OfferFragment made from that offer's JSON text. The constructor also
 * starts a background GET of store/offers. On a 200 reply it writes the reply's data array to the
 * storeOffers preference. The array this adapter already holds is not changed by that write.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import network.ApiClient;
import tj.PlainViews;
import util.SessionUtility;
import utils.UserSession;

/**
 * The store's offers banner: one page per package on offer. It shows the offers saved on the
 * device and refreshes them from the server (store/offers); the new list shows from the next start.
 */
public class OffersPagerAdapter extends FragmentStatePagerAdapter {
    private final JSONArray offers;

    /** ratio: the banner's height to width (1 in portrait). */
    public OffersPagerAdapter(FragmentManager fm, Context context, float ratio) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        offers = UserSession.getInstance(context).getStoreOffers();
        SessionUtility session = SessionUtility.getInstance(context);
        ApiClient.inBackground(() -> ApiClient.get("store/offers", new HashMap<>()), r -> {
            try {
                // A null reply, any other status or a body without a data array leaves the stored
                // offers as they were; bad JSON is only logged.
                if (r != null && r.getStatusCode() == 200) {
                    session.getPrefs().edit().putString("storeOffers", new JSONObject(r.getBody()).getJSONArray("data").toString()).apply();
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getCount() {
        return offers.length();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        OfferFragment page = new OfferFragment();
        Bundle args = new Bundle();
        // A JSONObject cannot go into a Bundle, so the offer is passed as JSON text in the
        // arguments. The arguments survive the fragment being recreated from saved state.
        args.putString("OFFER", offers.optJSONObject(position).toString());
        page.setArguments(args);
        return page;
    }

    /** One offer: its title, price and what it holds. */
    public static class OfferFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            JSONObject offer;
            try {
                // Missing or unreadable arguments give an empty offer, so each optString below
                // returns an empty string and the page shows blank rows.
                offer = new JSONObject(requireArguments().getString("OFFER", "{}"));
            } catch (org.json.JSONException e) {
                offer = new JSONObject();
            }
            LinearLayout column = PlainViews.column(requireContext());
            PlainViews.row(column, offer.optString("title"), 20f, true);
            PlainViews.row(column, offer.optString("description"));
            PlainViews.row(column, UserSession.getInstance(requireContext()).getCurrencySymbol() + offer.optString("price"), 18f, true);
            return column;
        }
    }
}
