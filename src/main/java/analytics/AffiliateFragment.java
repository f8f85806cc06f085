/*
 * Shows a heading at once, then fetches the user and the store's courses together in the
 * background. When both replies arrive, rows are appended to the column already returned. In code
 * mode the user's affiliateCode is shown alone. In link mode it is added as a ref parameter to a
 * web link for each course.
 */
package analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import network.ApiClient;
import tj.PlainViews;

/**
 * The affiliate's links (IS_LINK true: each store course's page with the affiliate's code) or
 * codes (IS_LINK false: the code to share and its commission).
 */
public class AffiliateFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // With arguments but no IS_LINK, the mode is links; with no arguments at all, it is codes.
        boolean links = getArguments() != null && getArguments().getBoolean("IS_LINK", true);
        LinearLayout column = PlainViews.column(requireContext());
        PlainViews.row(column, links ? app.getLabel(R.string.affiliatelinks, "affiliatelinks")
                : app.getLabel(R.string.affiliatecodes, "affiliatecodes"), 20f, true);
        ApiClient.inBackground(() -> java.util.Arrays.asList(ApiClient.get("user/getById", new HashMap<>()),
                ApiClient.get("store/courses", new HashMap<>())), r -> {
            // The replies can arrive after the fragment is detached; this check stops rows being
            // added then.
            if (!isAdded()) return;
            if (r == null || r.get(0).getStatusCode() != 200 || r.get(1).getStatusCode() != 200) {
                PlainViews.row(column, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"));
                return;
            }
            // parse turns bad JSON into an empty object, so a missing code becomes an empty
            // string.
            String code = parse(r.get(0).getBody()).optString("affiliateCode");
            if (!links) {
                PlainViews.row(column, code, 18f, true);
                return;
            }
            JSONArray courses = parse(r.get(1).getBody()).optJSONArray("data");
            // The site is the API host with /readerapi/ cut down to /, so each link is site +
            // courses/<webUrlId>?ref=<code>.
            String site = app.getHostUrl().replace("/readerapi/", "/");
            for (int i = 0; courses != null && i < courses.length(); i++) {
                JSONObject c = courses.optJSONObject(i);
                PlainViews.row(column, c.optString("title"), 16f, true);
                PlainViews.row(column, site + "courses/" + c.optString("webUrlId") + "?ref=" + code, 12f);
            }
        });
        return PlainViews.scroll(column);
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }
}
