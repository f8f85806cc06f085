/*
 * Holds one submission's date, file name, path and size, reviewer message, status and notes, all
 * as strings that start as "" and are set one at a time. No field is parsed or checked here, so
 * the date and file size stay in whatever text form the setter received. A null passed in is
 * stored as null.
 */
package com.galridex.reader.entities;

/** One submission of an assignment: when, the file, the note, and the reviewer's status and message. */
public class AssignmentHistoryEntity {
    private String date = "", fileName = "", filePath = "", fileSize = "", message = "", status = "", notes = "";

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
}
