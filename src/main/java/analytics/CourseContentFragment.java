/*
 * Shows a course's table of contents as a scrolling column and starts the screen for the chosen
 * item. onCreateView flattens the cached sections and their children into one ordered list, items,
 * which the other methods all walk: relock and isOpen decide access from it, show draws it, and
 * intentFor uses its order to mark the first and last rows. The host must be CourseTocActivity2;
 * the fragment registers itself there, and the host's callbacks mark completions, re-apply the
 * sequence lock, redraw, or step to a neighbouring item. Flags such as IS_CONTROLLED_FLOW and the
 * download and discussion switches are read from the arguments whenever needed.
 */
package analytics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.NewsLinkActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.satyblissed.learn.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import helpers.TocCache;
import tj.PlainViews;
import utils.AppUtils;

/**
 * The course's table of contents (from TocCache, as CourseTocActivity2 parsed it): sections and
 * their items with subtitles and locks. A tap on an open item starts the screen for its type
 * with the extras that screen reads; the host's item broadcasts ("next", "prev", completion)
 * come back through CourseTocActivity2.TocActionListener.
 */
public class CourseContentFragment extends Fragment implements CourseTocActivity2.TocActionListener {

    /**
     * Package prefix for the item screens that intentFor starts by class name through
     * setClassName.
     */
    private static final String ACTIVITY = "com.galridex.reader.activity.";
    private LinearLayout list;
    /**
     * Every entry in display order, each parent directly followed by its children; labels and
     * certificates are included, so positions here are not row positions.
     */
    private final List<CourseTocItem> items = new ArrayList<>();
    private String courseId;
    private ApplicationLevel app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = ApplicationLevel.getInstance();
        courseId = requireArguments().getString("COURSE_ID", "");
        list = PlainViews.column(requireContext());
        // Cleared first so a re-created view does not append the course's entries a second time.
        items.clear();
        for (CourseTocParent p : TocCache.forCourse(courseId).get()) {
            items.add(p.getParent());
            if (p.getChildren() != null) items.addAll(p.getChildren());
        }
        ((CourseTocActivity2) requireActivity()).setTocListener(this);
        show();
        // An id not in the list makes find return null, which open ignores; a closed item only
        // gets its message.
        String openItem = requireArguments().getString("OPEN_ITEM");
        if (openItem != null) open(find(openItem));
        return PlainViews.scroll(list);
    }

    private boolean controlledFlow() {
        return requireArguments().getBoolean("IS_CONTROLLED_FLOW");
    }

    /** Sequence rule (as the TOC's parsers apply it), again after a completion. */
    private void relock() {
        // Under controlled flow every unfinished item gets locked2; otherwise items stay open up
        // to and including the first unfinished prerequisite, and every unfinished item after it
        // is locked2. Example: A done, B prerequisite not done, C not done, D done gives A open, B
        // open (the flag is set but B took the else branch), C locked2, D open.
        boolean lockPrerequisite = false;
        for (CourseTocItem item : items) {
            if (controlledFlow() || lockPrerequisite) {
                item.setLocked2(!item.isCompleted());
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) lockPrerequisite = true;
                item.setLocked2(false);
            }
        }
    }

    private static boolean isRow(CourseTocItem item) {
        return !item.getType().equals("label") && !item.getType().equals("certificate");
    }

    /** An item opens unless released later (drip) or held by the sequence; under controlled flow the first item not done is the one to do. */
    boolean isOpen(CourseTocItem item) {
        // The locked flag beats everything; only locked2 items reach the checks below.
        if (item.isLocked()) return false;
        if (!item.isLocked2()) return true;
        if (!controlledFlow()) return false;
        // Under controlled flow a locked2 item still opens if it is the first row not completed.
        // Example: rows A done, B and C not done: B opens, C does not; if every row is done, a
        // locked2 item stays closed.
        for (CourseTocItem i : items) {
            if (isRow(i) && !i.isCompleted()) return i == item;
        }
        return false;
    }

    private void show() {
        list.removeAllViews();
        for (CourseTocItem item : items) {
            boolean section = item.getType().equals("label");
            // Only rows get the lock prefix or done suffix; labels and certificates show the bare
            // title.
            String lock = isRow(item) && !isOpen(item) ? "\uD83D\uDD12 " : "";
            String done = isRow(item) && item.isCompleted() ? " \u2713" : "";
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            ImageView icon = new ImageView(requireContext());
            // A resource id of 0 means the item has no icon of its own, so the article icon is
            // used.
            icon.setImageResource(item.getResourceId() == 0 ? R.drawable.ic_article_new : item.getResourceId());
            row.addView(icon, new LinearLayout.LayoutParams(48, 48));
            LinearLayout text = PlainViews.column(requireContext());
            PlainViews.row(text, lock + item.getTitle() + done, section ? 18f : 16f, section);
            if (!item.getSubTitle().isEmpty()) PlainViews.row(text, item.getSubTitle(), 13f);
            row.addView(text);
            // Labels get no click handler; every other entry does, locked or not, so open can say
            // why it is closed.
            if (!section) row.setOnClickListener(v -> open(item));
            list.addView(row);
        }
    }

    private CourseTocItem find(String itemId) {
        for (CourseTocItem i : items) if (itemId.equals(i.getId())) return i;
        return null;
    }

    /** Opens the item's screen, or says why it is closed. */
    void open(CourseTocItem item) {
        // Unknown ids and a detached fragment end here, before requireActivity could throw.
        if (item == null || !isAdded()) return;
        CourseTocActivity2 host = (CourseTocActivity2) requireActivity();
        // A drip-locked item only explains itself when the host reports a schedule; otherwise the
        // tap is silent.
        if (item.isLocked()) {
            if (host.isScheduled()) host.showSchedulingToast(item);
            return;
        }
        if (!isOpen(item)) {
            Toast.makeText(host, app.getLabel(R.string.complete_previous_items, "complete_previous_items"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = intentFor(item);
        // intentFor returns null for aiheading, which has no screen.
        if (intent != null) startActivity(intent);
    }

    private Intent intentFor(CourseTocItem item) {
        Bundle args = requireArguments();
        // Counts as downloaded when the course argument says so or the item's own status is
        // DOWNLOADED.
        boolean downloaded = args.getBoolean("IS_DOWNLOADED") || "DOWNLOADED".equals(item.getDownloadStatus());
        Intent intent = new Intent();
        switch (item.getType()) {
            case "certificate":
                // Returns early, so none of the shared extras added after the switch, INDEX
                // included, are attached.
                return new Intent(requireContext(), NewsLinkActivity.class).putExtra("TITLE", item.getTitle())
                        .putExtra("URL", app.getHostUrl() + "courses/" + courseId + "/certificate?authToken=" + app.getAuthToken()
                                + "&userId=" + app.getCurrentUserId());
            case "video":
                // Case is ignored; every other video type plays from the HLS playlist URL built
                // below.
                if (item.getVideoType().equalsIgnoreCase("youtube")) {
                    intent.setClassName(requireContext(), ACTIVITY + "YtLiveActivity").putExtra("IS_LIVE", false)
                            .putExtra("VIDEO_ID", item.getVideoId());
                    intent.putExtra("CHAT_TOKEN", item.getChatToken()); // a live item's chat; none for a plain video
                } else { // the item's stream, as LiveClassActivity streams a recording
                    intent.setClassName(requireContext(), ACTIVITY + "ExoPlayerActivity")
                            .setData(Uri.parse(app.getHostUrl() + "courses/" + courseId + "/videos/" + item.getId() + "/index.m3u8?authToken="
                                    + app.getAuthToken() + "&userId=" + app.getCurrentUserId() + "&orgId=" + app.getOrgId() + "&mobile=mobile"))
                            .putExtra("SEEK_TO", item.getVideoSeekPosition()).putExtra("IS_ITEM_DOWNLOADED", downloaded)
                            .putExtra("IS_ITEM_DOWNLOADABLE", args.getBoolean("IS_ITEM_DOWNLOADABLE"));
                }
                break;
            case "liveclass": // the course answer's state of the class: countdown, live stream, or its recording
                JSONObject live = json(item.getLiveClass());
                String status = live.optString("status");
                long start = live.optLong("startTime");
                // TIME_TO_LIVE is whole seconds to the start, rounded up and at least 1, while
                // status is scheduled, else 0. Example: start 2500 ms ahead gives (2500 + 999) /
                // 1000 = 3; a start already past gives less than 1, which max raises to 1.
                // Unparsable liveClass text gives an empty object: empty status, startTime 0, and
                // live, ended and recording all false.
                intent.setClassName(requireContext(), ACTIVITY + "LiveClassActivity")
                        .putExtra("IS_ITEM_DOWNLOADABLE", args.getBoolean("IS_ITEM_DOWNLOADABLE"))
                        .putExtra("TIME_TO_LIVE", "scheduled".equals(status) ? Math.max(1, (start - System.currentTimeMillis() + 999) / 1000) : 0L)
                        .putExtra("START_DATE", AppUtils.formatDate(start, "dd MMMM yyyy HH:mm"))
                        .putExtra("IS_LIVE", "live".equals(status)).putExtra("IS_STREAM_ENDED", "ended".equals(status))
                        .putExtra("SHOW_RECORDING2", "ended".equals(status) && live.has("recordingId"))
                        .putExtra("RECORDING_ID", live.optString("recordingId")).putExtra("URL", live.optString("url"))
                        .putExtra("PRE_LIVE_MESSAGE", live.optString("preClassMessage"))
                        .putExtra("POST_LIVE_MESSAGE", live.optString("postClassMessage"));
                break;
            case "assignment":
                intent.setClassName(requireContext(), ACTIVITY + "CourseAssignmentActivity");
                break;
            case "assessment":
            case "livetest":
                // Both test types open the instruction screen outside solution mode, with default
                // instructions shown.
                intent.setClassName(requireContext(), ACTIVITY + "AssessmentInstructionActivity")
                        .putExtra("SOLUTION_MODE", false).putExtra("IS_CONTROLLED_FLOW", controlledFlow())
                        .putExtra("ASSESSMENT_INSTRUCTION", item.getPostInstruction())
                        .putExtra("SHOW_DEFAULT_INSTRUCTIONS", true)
                        .putExtra("BOOKMARK_SUPPORT", args.getBoolean("BOOKMARK_SUPPORT"));
                break;
            case "aiheading":
                return null;
            default: // articles, PDFs, links, files, forms, code, audio, SCORM: the web player
                intent.setClass(requireContext(), WebviewActivity.class).putExtra("ITEM_TYPE", item.getType())
                        .putExtra("ALLOW_DISCUSSION", args.getBoolean("ALLOW_DISCUSSION"))
                        .putExtra("ACTIVITY_DATA", item.getActivityDataJson());
                // Only SCORM items get a URL here; the other web-player types pass ITEM_TYPE and
                // ACTIVITY_DATA.
                if (item.getType().equals("scorm")) { // its package's page
                    intent.putExtra("URL", app.getHostUrl() + "scorm/" + courseId + "/" + item.getId() + "/index.html");
                }
        }
        // First and last are judged among rows only, but a middle item's INDEX is its position in
        // items, which counts labels too.
        List<CourseTocItem> rows = new ArrayList<>();
        for (CourseTocItem i : items) if (isRow(i)) rows.add(i);
        // the players read "first" (no Previous) and "last" (no Next)
        String index = item == rows.get(0) ? "first" : item == rows.get(rows.size() - 1) ? "last" : String.valueOf(items.indexOf(item));
        return intent.putExtra("TITLE", item.getTitle()).putExtra("ITEM_TITLE", item.getTitle())
                .putExtra("ITEM_ID", item.getId()).putExtra("COURSE_ID", courseId)
                .putExtra("COURSE_TYPE", args.getString("COURSE_TYPE")).putExtra("INDEX", index)
                .putExtra("IS_DOWNLOADED", downloaded).putExtra("IS_COMPLETED", item.isCompleted())
                .putExtra("IS_SAMPLE", args.getBoolean("IS_SAMPLE"));
    }

    /**
     * Any parse failure gives an empty object, so the opt getters fall back to empty strings and
     * 0.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The redraw runs on the main thread and is skipped if the fragment is no longer added by
     * then.
     */
    private void refreshOnUi() {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            if (isAdded()) show();
        });
    }

    /** After an item screen closes: "next" or "prev" opens the neighbouring item. */
    @Override
    public void onItemAction(String itemId, String action, boolean enableNext) {
        CourseTocItem current = find(itemId);
        // Any action other than next or prev gives step 0 and is ignored, as is an unknown item
        // id.
        int step = "next".equals(action) ? 1 : "prev".equals(action) ? -1 : 0;
        if (current == null || step == 0) return;
        // Walks outward from the neighbouring index, skipping labels and certificates, and opens
        // the first row found; past either end nothing happens, and open still applies the locks.
        for (int i = items.indexOf(current) + step; i >= 0 && i < items.size(); i += step) {
            if (isRow(items.get(i))) {
                open(items.get(i));
                return;
            }
        }
    }

    @Override
    public void onRefresh(String itemId) {
        // The id is not used; the whole list is redrawn.
        refreshOnUi();
    }

    /** The item was completed: it is marked done and the sequence opens what follows. */
    @Override
    public void onNextItem(String itemId) {
        // An unknown id skips the mark but still relocks and redraws.
        CourseTocItem item = find(itemId);
        if (item != null) item.setCompleted(true);
        // relock runs before the redraw so the lock markers reflect the new completion.
        relock();
        refreshOnUi();
    }

    @Override
    public void onAllItemsDone() {
        if (getActivity() != null) getActivity().runOnUiThread(() -> Toast.makeText(getActivity(),
                app.getLabel(R.string.course_all_done, "course_all_done"), Toast.LENGTH_LONG).show());
    }
}
