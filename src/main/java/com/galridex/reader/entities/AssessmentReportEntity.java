package com.galridex.reader.entities;

import java.io.Serializable;

/** A learner's report as the server gave it (JSON text), with how the assessment reports it. */
public class AssessmentReportEntity implements Serializable {
    private String reportData = "{}";
    private String reportTitle = "";
    private boolean instantReport;
    private String postSubmitMessage = "";

    public String getReportData() { return reportData; }

    public void setReportData(String reportData) { this.reportData = reportData; }

    /** The assessment's type as a title ("Live test" or "Practice test"). */
    public String getReportTitle() { return reportTitle; }

    public void setReportTitle(String reportTitle) { this.reportTitle = reportTitle; }

    public boolean isInstantReport() { return instantReport; }

    public void setInstantReport(boolean instantReport) { this.instantReport = instantReport; }

    public String getPostSubmitMessage() { return postSubmitMessage; }

    public void setPostSubmitMessage(String message) { postSubmitMessage = message == null ? "" : message; }
}
