package analytics;

/**
 * Placeholder while the first commit's analytics/DiscussionFragment.java is left out of this build (its own
 * issue brings it in): an empty tab. Delete this file when the real one comes in.
 */
public class DiscussionFragment extends androidx.fragment.app.Fragment {
}
