/*
 * Serves one QuestionFragment per question held by the shared AssessmentDataManager. A page
 * carries only its position and reads the question, the stored answer and the file from the
 * manager when its view is built. getItemPosition reports every page as gone, so each refresh
 * rebuilds the pages from current data; this is how checkAnswer and onPageChanged reach the
 * screen. Ticking an option goes through answer, which stores the option ids and moves the
 * player's static answered, skipped and unattempted counters. The page talks to its hosting
 * activity, which must implement Listener.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.entities.QuestionEntity;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import helpers.AssessmentDataManager;

/**
 * The player's pages, one question each (from AssessmentDataManager): the text in the chosen
 * language, the options to tick (one for "objective", several for "multichoice"), a file answer
 * for "subjective", the bookmark button, and once answers are shown (review, or checked) the
 * options coloured, the remark and the solution.
 */
@SuppressWarnings("deprecation")
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

    /** What the pages ask of the player. */
    public interface Listener {
        WebResourceResponse getDecryptedResource(String url);

        String getCourseRootDir();

        void showDisabledOverlay(int position, String actionType);

        void hideDisabledOverlay();

        String getCourseId();

        String getAssessmentId();

        void addBookmark(String position);

        void removeBookmark(String position);

        String getSelectedLanguage();

        boolean isDownloadedCourseAssessment();

        boolean isReviewMode();

        boolean isCheckAnswerMode();

        void pickFile(String questionId);

        void deleteUploadedFile(String questionId);
    }

    private final Context context;
    private final Listener listener;
    /**
     * This is the same singleton the pages fetch for themselves, so the adapter and its pages
     * share one question list and one answer store.
     */
    private final AssessmentDataManager dataManager = AssessmentDataManager.getInstance();

    public QuestionPagerAdapter(FragmentManager fm, Context context, Listener listener) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return dataManager.getQuestionCount();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        QuestionFragment f = new QuestionFragment();
        Bundle args = new Bundle();
        // Only the position is passed; the question is looked up again when the page's view is
        // created.
        args.putInt("POSITION", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged.
        // refresh therefore redraws pages with the latest answers and flags instead of keeping the
        // old views.
        return POSITION_NONE;
    }

    public String getQuestionId(int position) {
        return dataManager.getQuestion(position).getQuestionId();
    }

    /** Shows the question's answer: remark, colours and solution; its answer can't change after. */
    public void checkAnswer(int position) {
        QuestionEntity q = dataManager.getQuestion(position);
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Subjective is tested first, so such a question gets its fixed remark whatever is stored.
        // For other types, an empty answer counts as skipped before correctness is checked.
        JSONArray chosen = dataManager.getAnswer(q.getQuestionId());
        if ("subjective".equals(q.getQuestionType())) {
            q.setSolutionRemark(app.getLabel(R.string.subjective_question_remark, "subjective_question_remark"));
        } else if (chosen.length() == 0) {
            q.setSolutionRemark(app.getLabel(R.string.skipped_question_remark, "skipped_question_remark"));
        } else if (isCorrect(q, chosen)) {
            q.setSolutionRemark(app.getLabel(R.string.right_question_remark, "right_question_remark"));
        } else {
            q.setSolutionRemark(app.getLabel(R.string.wrong_question_remark, "wrong_question_remark"));
        }
        // The flag makes the recreated page show answers: options disabled and coloured, remark
        // and solution visible, upload and delete hidden.
        q.setShowInstantSolution(true);
        refresh();
    }

    /** The chosen options are exactly the correct ones (any order). */
    public static boolean isCorrect(QuestionEntity q, JSONArray chosen) {
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < chosen.length(); i++) picked.add(chosen.optString(i));
        // Both sides become sets, so order and repeats do not matter. Chosen ["b","a"] against
        // correct [a, b] is true; ["a"] against [a, b] is false.
        return picked.equals(new HashSet<>(q.getCorrectOptions()));
    }

    /** Per-question remarks: the page shown is redrawn. */
    public void onPageChanged(int position) {
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Records an answer and moves the question between the player's answered/skipped/not-visited counts. */
    static void answer(QuestionEntity q, JSONArray optionIds) {
        AssessmentDataManager.getInstance().setAnswer(q.getQuestionId(), optionIds);
        boolean answered = optionIds.length() > 0;
        String status = q.getQuestionStatus();
        // A first answer moves the question from skipped, or else from unattempted, into answered.
        // Changing one answer to another keeps the question answered, with no count change.
        if (answered && !"answered".equals(status)) {
            if ("skipped".equals(status)) AssessmentPlayerActivity2.skippedCount--;
            else AssessmentPlayerActivity2.unattemptedCount--;
            AssessmentPlayerActivity2.answeredCount++;
            q.setQuestionStatus("answered");
        } else if (!answered && "answered".equals(status)) {
            AssessmentPlayerActivity2.answeredCount--;
            AssessmentPlayerActivity2.skippedCount++;
            q.setQuestionStatus("skipped");
        }
    }

    /** One question's page. */
    public static class QuestionFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_question_page, container, false);
            AssessmentDataManager dm = AssessmentDataManager.getInstance();
            int position = requireArguments().getInt("POSITION");
            // If the question list has shrunk since the page was made, the bare layout is returned
            // without reading any question.
            if (position >= dm.getQuestionCount()) return view;
            // The host is cast to Listener, so an activity that does not implement it throws
            // ClassCastException here.
            Listener listener = (Listener) requireActivity();
            ApplicationLevel app = ApplicationLevel.getInstance();
            QuestionEntity q = dm.getQuestion(position);
            String lang = listener.getSelectedLanguage();
            JSONArray chosen = dm.getAnswer(q.getQuestionId());
            // Answers show for every question in review mode, or for this question once
            // checkAnswer has set its flag.
            boolean showAnswers = listener.isReviewMode() || q.isShowInstantSolution();

            ((TextView) view.findViewById(R.id.question_text)).setText(Html.fromHtml(
                    (position + 1) + ". " + q.getText(lang)));
            LinearLayout options = view.findViewById(R.id.options_container);
            Set<String> picked = new HashSet<>();
            // picked is a snapshot of the stored answer taken when the page is built; the click
            // handler below rereads the manager instead.
            for (int i = 0; i < chosen.length(); i++) picked.add(chosen.optString(i));
            for (QuestionEntity.Option option : q.getOptions()) {
                CheckBox box = new CheckBox(getContext());
                box.setText(Html.fromHtml(option.getText(lang)));
                box.setChecked(picked.contains(option.getOptionId()));
                box.setEnabled(!showAnswers);
                // An option's own non-zero colour wins. Otherwise, while answers are shown,
                // correct options turn green, wrongly ticked ones turn red, and the rest keep the
                // default colour.
                int color = option.getColor();
                if (color == 0 && showAnswers) {
                    boolean correct = q.getCorrectOptions().contains(option.getOptionId());
                    color = correct ? Color.rgb(46, 125, 50) : picked.contains(option.getOptionId()) ? Color.rgb(198, 40, 40) : 0;
                }
                if (color != 0) box.setTextColor(color);
                box.setOnClickListener(v -> {
                    JSONArray now = new JSONArray();
                    if ("multichoice".equals(q.getQuestionType())) {
                        // For multichoice, the new answer is the stored one without this option,
                        // plus this option if its box is now ticked, so other ticks are kept. With
                        // [a, c] stored, ticking b gives [a, c, b] and unticking a gives [c].
                        JSONArray old = dm.getAnswer(q.getQuestionId());
                        for (int i = 0; i < old.length(); i++) {
                            if (!old.optString(i).equals(option.getOptionId())) now.put(old.optString(i));
                        }
                        if (box.isChecked()) now.put(option.getOptionId());
                    } else if (box.isChecked()) {
                        now.put(option.getOptionId());
                        for (int i = 0; i < options.getChildCount(); i++) {
                            if (options.getChildAt(i) != box) ((CheckBox) options.getChildAt(i)).setChecked(false);
                        }
                    }
                    answer(q, now);
                });
                options.addView(box);
            }

            TextView remark = view.findViewById(R.id.remark_text);
            TextView solution = view.findViewById(R.id.solution_text);
            remark.setText(q.getSolutionRemark());
            // The remark and the solution show only while answers are shown, and only when they
            // have text.
            remark.setVisibility(showAnswers && !q.getSolutionRemark().isEmpty() ? View.VISIBLE : View.GONE);
            solution.setText(Html.fromHtml(q.getSolution()));
            solution.setVisibility(showAnswers && !q.getSolution().isEmpty() ? View.VISIBLE : View.GONE);

            TextView bookmark = view.findViewById(R.id.bookmark_button);
            bookmark.setText(app.getLabel(q.isBookmark() ? R.string.remove_bookmark : R.string.bookmark_question,
                    q.isBookmark() ? "remove_bookmark" : "bookmark_question"));
            // The button is hidden when bookmarks are unsupported or the player is in bookmark
            // mode. Its label follows the question's bookmark flag.
            bookmark.setVisibility(dm.isBookmarkSupported() && !dm.isBookmarkMode() ? View.VISIBLE : View.GONE);
            bookmark.setOnClickListener(v -> {
                if (q.isBookmark()) listener.removeBookmark(String.valueOf(position));
                else listener.addBookmark(String.valueOf(position));
            });

            boolean subjective = "subjective".equals(q.getQuestionType());
            JSONObject file = dm.getFile(q.getQuestionId());
            TextView fileName = view.findViewById(R.id.file_name);
            // For a subjective question, the stored file's name shows when a file exists. Upload
            // appears only when there is no file, and delete only when there is one; both hide
            // once answers are shown.
            fileName.setText(file == null ? "" : file.optString("name"));
            fileName.setVisibility(subjective && file != null ? View.VISIBLE : View.GONE);
            TextView upload = view.findViewById(R.id.upload_button);
            upload.setText(app.getLabel(R.string.select_file, "select_file"));
            upload.setVisibility(subjective && file == null && !showAnswers ? View.VISIBLE : View.GONE);
            upload.setOnClickListener(v -> listener.pickFile(q.getQuestionId()));
            TextView delete = view.findViewById(R.id.delete_file_button);
            delete.setText(app.getLabel(R.string.delete_file, "delete_file"));
            delete.setVisibility(subjective && file != null && !showAnswers ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(v -> listener.deleteUploadedFile(q.getQuestionId()));
            return view;
        }
    }
}
