package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One question of an assessment as the player shows it: its text (per language, "def" the
 * default), options, the correct options when the server sent them (solutions, locked or bookmark
 * practice), and what the player marks on it (status in the drawer, remark, colours, bookmark).
 */
public class QuestionEntity {

    /** One answer option; its colour is set when answers are shown (0: none). */
    public static class Option {
        private final String optionId;
        private final HashMap<String, String> text = new HashMap<>();
        private int color;

        public Option(String optionId, String defaultText) {
            this.optionId = optionId;
            text.put("def", defaultText);
        }

        public String getOptionId() { return optionId; }

        public void putText(String language, String value) { text.put(language, value); }

        public String getText(String language) {
            String t = text.get(language);
            return t == null ? text.get("def") : t;
        }

        public int getColor() { return color; }

        public void setColor(int color) { this.color = color; }
    }

    private String questionId = "";
    private String questionType = "objective";
    private final HashMap<String, String> text = new HashMap<>();
    private final List<Option> options = new ArrayList<>();
    private final List<String> correctOptions = new ArrayList<>();
    private String solution = "";
    private String objective = "";
    private String groupId = "";
    private boolean groupQuestion;
    private boolean showInstantSolution;
    private String solutionRemark = "";
    private int reviseListColor;
    private String questionStatus = "not_visited";
    private boolean bookmark;
    private String bookMarkId = "";

    public String getQuestionId() { return questionId; }

    public void setQuestionId(String questionId) { this.questionId = questionId; }

    /** "objective" (one option), "multichoice" (several) or "subjective" (a file answer). */
    public String getQuestionType() { return questionType; }

    public void setQuestionType(String questionType) { this.questionType = questionType; }

    public void putText(String language, String value) { text.put(language, value); }

    public String getText(String language) {
        String t = text.get(language);
        return t == null ? text.get("def") : t;
    }

    /** The question has its text in more than the default language. */
    public boolean isMultiLangual() { return text.size() > 1; }

    public List<Option> getOptions() { return options; }

    public List<String> getCorrectOptions() { return correctOptions; }

    public String getSolution() { return solution; }

    public void setSolution(String solution) { this.solution = solution; }

    public String getObjective() { return objective; }

    public void setObjective(String objective) { this.objective = objective; }

    public boolean isGroupQuestion() { return groupQuestion; }

    public String getGroupId() { return groupId; }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        groupQuestion = groupId != null && !groupId.isEmpty();
    }

    /** The answer was checked: the solution and the option colours are shown. */
    public boolean isShowInstantSolution() { return showInstantSolution; }

    public void setShowInstantSolution(boolean show) { showInstantSolution = show; }

    public String getSolutionRemark() { return solutionRemark; }

    public void setSolutionRemark(String solutionRemark) { this.solutionRemark = solutionRemark; }

    public int getReviseListColor() { return reviseListColor; }

    public void setReviseListColor(int color) { reviseListColor = color; }

    /** "not_visited", "skipped" or "answered" (the drawer's list). */
    public String getQuestionStatus() { return questionStatus; }

    public void setQuestionStatus(String status) { questionStatus = status; }

    public boolean isBookmark() { return bookmark; }

    public void setBookmark(boolean bookmark) { this.bookmark = bookmark; }

    public String getBookMarkId() { return bookMarkId; }

    public void setBookMarkId(String id) { bookMarkId = id; }
}
