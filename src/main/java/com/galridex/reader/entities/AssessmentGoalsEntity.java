/*
 * Holds one goal's question counts and marks as plain mutable fields, with every number starting
 * at 0 and the title at null. No setter checks its input, so nothing here ties correct, incorrect
 * and skipped to totalQuestions, or marksObtained to totalMarks. Any such agreement depends on the
 * code that fills the object.
 */
package com.galridex.reader.entities;

/** One goal's results in an assessment report. */
public class AssessmentGoalsEntity {
    private String goalTitle;
    private int correctQuestions;
    private int incorrectQuestions;
    private int skipped;
    private int totalMarks;
    private int totalQuestions;
    private int marksObtained;

    public String getGoalTitle() { return goalTitle; }

    public void setGoalTitle(String goalTitle) { this.goalTitle = goalTitle; }

    public int getCorrectQuestions() { return correctQuestions; }

    public void setCorrectQuestions(int n) { correctQuestions = n; }

    public int getIncorrectQuestions() { return incorrectQuestions; }

    public void setIncorrectQuestions(int n) { incorrectQuestions = n; }

    public int getSkipped() { return skipped; }

    public void setSkipped(int n) { skipped = n; }

    public int getTotalMarks() { return totalMarks; }

    public void setTotalMarks(int n) { totalMarks = n; }

    public int getTotalQuestions() { return totalQuestions; }

    public void setTotalQuestions(int n) { totalQuestions = n; }

    public int getMarksObtained() { return marksObtained; }

    public void setMarksObtained(int n) { marksObtained = n; }
}
