/*
 * Shows one course assignment. It loads the assignment from the server in a background task and
 * renders the instructions as styled HTML in a WebView. It then offers the right upload, history
 * or confirmation layout for the report status, and lets the user download templates through
 * DownloadManager, pick a file, upload it as a multipart request with progress, and save notes. A
 * successful upload or notes save reloads the assignment and re-renders it. While the screen is
 * resumed, a Timer reports 60 seconds of study time each minute, and onPause sends the leftover
 * seconds. Sample mode skips time tracking, disables submission and uses preview endpoints.
 */
package com.galridex.reader.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AssignmentEntity;
import com.galridex.reader.entities.AssignmentHistoryEntity;

import adapters.AssignmentHistoryAdapter;

import utils.UserSession;
import utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import java.net.HttpURLConnection;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * Implements the history adapter's download callback, so each history row's download goes through
 * the same permission check and template task as the instructions button.
 */
public class CourseAssignmentActivity extends AppCompatActivity implements AssignmentHistoryAdapter.DownloadListener {
    private ProgressBar loadProgressBar, uploadProgressBar;
    private MaterialButton instructionDownloadButton, uploadButton, submitButton;
    private NestedScrollView mainContainer;
    private TextView instructionLabel, uploadLabel, historyLabel, sizeWarningText, confirmationMessage, tagText, uploadProgressText;
    /**
     * Set together by onActivityResult from the picked document's content query, and reset by
     * clearSelectedFile. A null selectedFileUri is how submitAssignment tells that no file was
     * chosen.
     */
    private Uri selectedFileUri;
    private String itemId = "", courseId = "", selectedFileName;
    private CardView instructionCard, uploadCard, historyCard;
    private RecyclerView historyRecyclerView;
    private LinearLayout uploadInnerContainer;
    private WebView instructionWebView;

    /**
     * Both sizes are in bytes from the document's SIZE column. uploadTotalSize is copied at upload
     * start and is the divisor for the percentage shown during the upload.
     */
    private long selectedFileSize, uploadTotalSize;
    private EditText noteField;
    /**
     * Each background task is kept in a field so that starting a new one of the same kind first
     * cancels the one still running.
     */
    private CourseAssignmentActivity.LoadAssignmentTask loadTask;
    private CourseAssignmentActivity.UploadFileTask uploadTask;
    private AssignmentEntity assignment;
    private CourseAssignmentActivity.SaveNotesTask saveNotesTask;
    /**
     * isUploading stops the selected file from being cleared mid-upload. notesPending tells a
     * finished upload to save the note afterwards. isCompleted comes from the intent and stops a
     * second completion mark.
     */
    private boolean isSample, isUploading = false, notesPending = false, isCompleted = false;
    private ApplicationLevel appLevel;
    private CourseAssignmentActivity.DownloadTemplateTask downloadTask;

    /**
     * One map is shared by every time update, and each call overwrites the same three keys.
     * Callers run on both the timer thread and the executor thread, so the method is synchronized
     * around its use.
     */
    Map<String, String> requestParams = new HashMap<>();
    /**
     * Posts the given number of seconds for this item. With no network the update is skipped. A
     * thrown request error is only printed, so that interval is not sent again.
     */
    private synchronized void sendTimeUpdate(int time) {

        if (AppUtils.isNetworkAvailable(this)) {
            requestParams.put("itemId", itemId);
            requestParams.put("time", String.valueOf(time));
            requestParams.put("apiVersion", "2");

            try {
                ApiClient.post("/courses/" + courseId + "/time/update", requestParams);
            } catch (IllegalStateException | IOException e1) {
                e1.printStackTrace();
            }

        }
    }
    /**
     * Start of the interval not yet reported. startTimer and every timer tick reset it, and
     * flushTimeUpdate measures from it.
     */
    long sessionStartTime = System.currentTimeMillis();
    Timer timer;
    TimerTask timerTask;

    /**
     * Dismisses the explanation dialog before asking the system for the permissions. It only asks
     * and does not start the download itself.
     */
    private void requestPermission(String[] permission, int requestCode, DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }


    /**
     * Cancels a load still in flight before starting a new one. The empty string argument is not
     * read by the task. Called from onCreate and after a successful upload or notes save.
     */
    private void loadAssignment() {
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new CourseAssignmentActivity.LoadAssignmentTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Takes the URL returned by the template endpoint (trimmed of whitespace) and queues it with
     * the system DownloadManager. The file is saved in the public Downloads folder under fileName
     * and a notification is shown when it completes. enqueue returns at once, so the toast appears
     * before any bytes arrive.
     */
    private void startDownload(String url, String fileName) {
        Uri uri = Uri.parse(url.trim());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("").setTitle(fileName);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) this.getSystemService(this.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(this, appLevel.getLabel(R.string.starting_download, "starting_download"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a local broadcast for a listener elsewhere in the app to open the neighbouring course
     * item. The action is "next" or "prev", and the boolean reports whether the current item was
     * just marked completed.
     */
    private void openCourseItem(String itemId, String currentAction, boolean isScore) {
        Intent itt = new Intent("OPEN_COURSE_ITEM");
        itt.putExtra("CURRENT_ITEM_ID", itemId);
        itt.putExtra("ACTION", currentAction);
        itt.putExtra("ENABLE_NEXT_ITEM", isScore);
        LocalBroadcastManager.getInstance(CourseAssignmentActivity.this).sendBroadcast(itt);
    }

    /**
     * Runs for both the instructions button and history rows. Without write-storage permission it
     * shows a non-cancelable dialog whose OK asks for it with request code 1. With permission it
     * replaces any running template task with a new one given the path and name.
     */
    private void checkPermissionAndDownload(String filePath, String fileName) {
        String[] permission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!AppUtils.hasPermissions(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(appLevel.getLabel(R.string.permission_alert, "permission_alert"))
                    .setCancelable(false)
                    .setPositiveButton(appLevel.getLabel(us.zoom.core.R.string.ok, "ok"), (dialogInterface, i) -> requestPermission(permission, 1, dialogInterface))
                    .setNegativeButton(appLevel.getLabel(us.zoom.core.R.string.cancel, "cancel"),(dialogInterface, i) -> dismissDialog(dialogInterface, i)).show();
        } else {

            if (downloadTask != null)
                downloadTask.cancel(true);
            downloadTask = new CourseAssignmentActivity.DownloadTemplateTask();
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, fileName);
        }
    }


    /**
     * Builds the whole screen from the loaded assignment and does nothing while no assignment has
     * loaded yet. Visibility of each section depends on the instructions content, the template
     * file name and the report status.
     */
    private void renderAssignment() {
        if (assignment == null)
            return;

        String hostUrl = appLevel.getHostUrl();

        String html = assignment.getInstructionsHtml();
        if (!html.isEmpty()) {
            String baseUrl = hostUrl;
            if (!hostUrl.contains("http"))
                baseUrl = "https://"+baseUrl;

            // Settings are applied before each load. JavaScript and DOM storage are on, local file
            // access is off, and cookies, third-party cookies and mixed content are accepted.
            // Cache mode is set twice, and the later LOAD_DEFAULT is the one in effect.
            WebSettings settings = instructionWebView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDisplayZoomControls(false);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(instructionWebView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // The mask keeps only the RGB bytes for CSS. For example, ARGB 0xFF336699 & 0x00FFFFFF
            // gives 0x336699, written as "#336699".
            String primaryColor = "#" + Integer.toHexString(ContextCompat.getColor(CourseAssignmentActivity.this, R.color.colorPrimary99) & 0x00ffffff);
            String fontColor = "#" + Integer.toHexString(ContextCompat.getColor(CourseAssignmentActivity.this, R.color.colorNeutral30) & 0x00ffffff);
            String css = "";
            try {
                // The raw CSS resource is read in full into a buffer sized from available(), then
                // the app's own rules are appended after it.
                InputStream inputStream = getResources().openRawResource(
                        R.raw.course_activity_css);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                // These rules come after the resource CSS, so they win at equal specificity. They
                // set the page background and text colour from the theme and load the font from
                // the app's assets.
                String rawCss = "html, body{\n" +
                        "background-color :"+primaryColor+";\n" +
                        "}\n"+
                        "@font-face {\n" +
                        "    font-family: MyFont;\n" +
                        "    src: url(\"file:///android_asset/fonts/manrope_medium.ttf\")\n" +
                        "}\n" +
                        "body {\n" +
                        "    font-family: MyFont;\n" +
                        "    font-size: 14px;\n" +
                        "    text-align: justify;" +
                        "    color: "+fontColor+";\n" +
                        "}";

                css = "<style type=\"text/css\">\n\n" + new String(buffer) + rawCss +"\n\n</style>";
                // Turns every backslash-quote pair in the CSS into &quot;. If the resource can't
                // be read, css stays empty and the HTML is shown unstyled.
                css = css.replaceAll("\\\\\"", "&quot;");
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Wraps the instructions in a div with id articleHtml inside a full page. The viewport
            // meta sizes the page to the device width and turns off user scaling.
            String renderedHtml = "<html> <head>\n\n"+"<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n"+ css +"\n\n</head><body><div id=\"articleHtml\">" + html + "</div></body></html>";

            // Loading with a base URL, not with plain loadData, is what lets relative URLs and
            // cookies work against the host.
            instructionWebView.loadDataWithBaseURL(baseUrl, renderedHtml, "text/html", "UTF-8", null);
        }

        // With a template the button reads "name(size)". Without one the button becomes INVISIBLE,
        // so it keeps its layout space.
        String filePath = assignment.getFileName();
        if (!filePath.isEmpty())
            instructionDownloadButton.setText(filePath+"("+assignment.getFileSize()+")");
        else
            instructionDownloadButton.setVisibility(View.INVISIBLE);

        // The instructions section is removed entirely only when there is neither HTML nor a
        // template file.
        if (filePath.isEmpty() && html.isEmpty()) {
            instructionLabel.setVisibility(View.GONE);
            instructionCard.setVisibility(View.GONE);
        }

        // A report exists once the user has submitted before. "rejected" shows the upload form
        // again. "reviewed" hides uploading and submitting. "under review" shows the confirmation
        // text and history, hides the form and the submit button, and keeps the card. Any other
        // status leaves these views as the layout set them.
        if (assignment.isReport()) {
            switch (assignment.getStatus()) {
                case "rejected":
                    showUploadState();
                    break;
                case "reviewed":
                    uploadCard.setVisibility(View.GONE);
                    uploadLabel.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    break;
                case "under review":
                    confirmationMessage.setText(Html.fromHtml(assignment.getConfirmationHtml()));
                    confirmationMessage.setVisibility(View.VISIBLE);
                    noteField.setVisibility(View.GONE);
                    sizeWarningText.setVisibility(View.INVISIBLE);
                    uploadCard.setVisibility(View.VISIBLE);
                    uploadLabel.setVisibility(View.VISIBLE);
                    uploadInnerContainer.setVisibility(View.GONE);
                    historyCard.setVisibility(View.VISIBLE);
                    historyLabel.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    break;
            }


            // The grid column count comes from an integer resource, so it can differ by screen
            // configuration.
            int columnCount = getResources().getInteger(R.integer.store_courses_columns_count_list);

            historyRecyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
            // Passing this activity as the listener routes row downloads to onDownloadFile.
            AssignmentHistoryAdapter adapter = new AssignmentHistoryAdapter(this, assignment.getHistoryList(), this);
            historyRecyclerView.setAdapter(adapter);
        } else {
            // With no report there is no history to show, so only the upload form is displayed.
            showUploadState();
            historyCard.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        }

        // The container is shown only after rendering; callers hide it before reloading so stale
        // content is not visible during the load.
        mainContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the time since sessionStartTime into whole seconds. The cast drops any remainder,
     * so 150,900 ms becomes 150. The value is computed now, on the calling thread, and sent later
     * on the executor.
     */
    private void flushTimeUpdate() {
        if (isSample)
            return;
        final long currentTime = System.currentTimeMillis();
        final int elapsed = (int) ((currentTime - sessionStartTime) / 1000);
        // The request must run off the main thread. The three null arguments are ignored by
        // doInBackground.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                sendTimeUpdate(elapsed);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null,null);
    }

    /**
     * The note text is read when called, on the main thread. state is sent as addToLast: true
     * after a file upload, false when only a note is submitted.
     */
    private void saveNotes(boolean state) {
        if (saveNotesTask != null)
            saveNotesTask.cancel(true);
        saveNotesTask = new CourseAssignmentActivity.SaveNotesTask(state);
        saveNotesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noteField.getText().toString());
    }

    /**
     * The size limit uses integer division. 209,715,200 bytes is 204,800 KB, which is 200 MB, and
     * passes. 210,763,776 bytes is 205,824 KB, which is 201 MB, and is rejected. Any size whose
     * truncated MB count is at most 200 is accepted. The earlier upload is cancelled before the
     * check either way.
     */
    private void uploadFile() {
        if (uploadTask != null)
            uploadTask.cancel(true);

        long fileSizeInKB = selectedFileSize / 1024;
        long fileSizeInMB = fileSizeInKB / 1024;
        Log.d("asdf","filessiizz--"+fileSizeInKB);

        if (fileSizeInMB > 200) {
            Toast.makeText(this, appLevel.getLabel(R.string.file_size_error, "file_size_error"), Toast.LENGTH_SHORT).show();
        } else {
            uploadTask = new CourseAssignmentActivity.UploadFileTask();
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Called by the history adapter for a row's file.
     */
    @Override
    public void onDownloadFile(String path, String fileName) {
        checkPermissionAndDownload(path, fileName);
    }

    /**
     * Streams the chosen document to the upload endpoint as multipart/form-data with fixed-length
     * streaming, so the file never has to fit in memory. It publishes percent progress and returns
     * "true" or "false".
     */
    private class UploadFileTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The flag and the total are set on the main thread before the background work begins.
            // The total is what the progress division uses.
            isUploading = true;
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressText.setVisibility(View.VISIBLE);
            uploadTotalSize = selectedFileSize;
            Log.d("asdf","filessiizz--"+uploadTotalSize);
            loadProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... aVoid) {

            // Credentials and app details travel as query parameters on the upload URL rather than
            // as request headers.
            String path = "/courses/" + courseId + "/assignments/" + itemId + "/file/mobile/upload";

            String urlString = appLevel.getHostUrl() + path + "?orgId=" + appLevel.getOrgId() + "&userId=" + appLevel.getCurrentUserId() + "&authToken=" + appLevel.getAuthToken() + "&mobile=mobile&version=" + appLevel.getAppVersion();

            HttpURLConnection connection = null;
            InputStream input = null;
            String twoHyphens = "--";
            String boundary = "---------------------------boundary";
            String crlf = "\r\n";
            // setFollowRedirects is static, so it turns off automatic redirects for every
            // HttpURLConnection created afterwards in the process, not just this one.
            HttpsURLConnection.setFollowRedirects(false);
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Closing delimiter: CRLF, then two hyphens, the boundary and two hyphens, then
                // CRLF. It is written after the file bytes.
                String endBoundary = crlf + twoHyphens + boundary + twoHyphens + crlf;
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);

                // An empty "metadata" field: its header, a blank line, an empty value and the CRLF
                // that comes before the next delimiter.
                String meta = twoHyphens + boundary + crlf + "Content-Disposition: form-data; name=\"metadata\"" + crlf + crlf + crlf;
                // Header of the file part, carrying the picked display name as filename and
                // declaring binary octet-stream content.
                String dispo = "-----------------------------boundary" + crlf + "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + selectedFileName + "\"" + crlf + "Content-Type: application/octet-stream" + crlf + "Content-Transfer-Encoding: binary" + crlf;
                // A per-part length header, set to the file size plus the length of the closing
                // delimiter.
                String contentLen = "Content-length: " + (selectedFileSize + endBoundary.length()) + crlf;
                String tail = dispo + contentLen + crlf;
                String entry = meta + tail;
                // Fixed-length mode requires this count to equal exactly the bytes written:
                // preamble, file and closing delimiter. writeBytes emits one byte per char, so
                // entry.length() matches what is written. If the stream yields a different number
                // of bytes than selectedFileSize, the connection throws and the task returns
                // "false". The 200 MB limit keeps the int cast in range.
                int requestLen = (int) (selectedFileSize + entry.length() + endBoundary.length());
                connection.setRequestProperty("Content-length", "" + requestLen);

                connection.setFixedLengthStreamingMode(requestLen);

                // HTTPS hosts must pass both the platform's default verifier and the configured
                // host check in verifyHost.
                if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) -> verifyHost(hostname, session));
                connection.connect();

                // The preamble is written and flushed before the file bytes are streamed.
                DataOutputStream request = new DataOutputStream(connection.getOutputStream());
                request.writeBytes(entry);
                request.flush();

                // Copies the file in 1 KB chunks, flushing and publishing after each. Percent uses
                // long arithmetic so large totals do not overflow: 512,000 of 1,024,000 bytes
                // gives 51,200,000 / 1,024,000 = 50. A zero total makes the division throw, and
                // the task ends as "false".
                int count, totalRead = 0;
                byte[] buffer = new byte[1024];
                input = new BufferedInputStream(getContentResolver().openInputStream(selectedFileUri));
                while ((count = input.read(buffer)) != -1) {
                    request.write(buffer, 0, count);
                    request.flush();
                    totalRead += count;
                    int progress = (int) (totalRead * 100L / uploadTotalSize);
                    publishProgress(progress);
                }
                request.writeBytes(endBoundary);
                request.flush();
                request.close();
                // The response body is read and discarded. Requesting the input stream forces the
                // server response, and an HTTP error status makes it throw, which the catch turns
                // into "false".
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {

                }
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            uploadProgressBar.setVisibility(View.GONE);
            uploadProgressText.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.GONE);
            isUploading = false;
            if (result.equals("true")) {
                if (notesPending) {
                    saveNotes(true);
                } else {
                    mainContainer.setVisibility(View.GONE);
                    loadAssignment();
                }

            } else {
                Toast.makeText(CourseAssignmentActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            uploadProgressBar.setIndeterminate(false);
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressBar.setProgress(progress[0]);
            uploadProgressText.setText(String.valueOf(progress[0])+"%");
            uploadProgressText.setVisibility(View.VISIBLE);
        }

        /**
         * Accepts a host only when the default verifier accepts it and the configured host URL
         * string contains that host name as a substring.
         */
        private boolean verifyHost(String hostname, SSLSession session) {
            HostnameVerifier mHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            if (mHostnameVerifier.verify(hostname, session)) {
                return appLevel.getHostUrl().contains(hostname);
            }

            return false;
        }
    }

    /**
     * Request code 1234 ties the chooser result to the branch in onActivityResult.
     */
    private void chooseFile() {
        startActivityForResult(Intent.createChooser(AppUtils.getFileChooserIntent(), "Select a file"), 1234);
    }

    /**
     * Fetches the assignment and parses it into an entity. The result fields are written in
     * doInBackground and read in onPostExecute, which AsyncTask runs after the background step
     * finishes.
     */
    private class LoadAssignmentTask extends AsyncTask<String, Void, String> {
        String availableFrom, availableUntil;
        AssignmentEntity loadedAssignment;

        /**
         * Returns "true", "not_availabe", "Auth token do not match" or "false".
         */
        @Override
        protected String doInBackground(String... strings) {
            if (AppUtils.isNetworkAvailable(CourseAssignmentActivity.this)) {
                // Starts from a placeholder response, so the body and status checks below still
                // have something to read when the request throws.
                ApiResponse ar = new ApiResponse("", AppUtils.DEFAULT_STATUS);
                Map<String, String> requestParams = new HashMap<>();
                try {
                    // Sample mode uses the preview path with flag false and no apiVersion.
                    // Otherwise apiVersion 2 is added and the flag is true.
                    if (isSample) {
                        ar = ApiClient.getWithFlag("preview/courses/" + courseId + "/assignments/" + itemId + "/get", requestParams, false);
                    }
                    else {
                        requestParams.put("apiVersion", "2");
                        ar = ApiClient.getWithFlag("courses/" + courseId + "/assignments/" + itemId + "/get", requestParams, true);
                    }
                } catch (IllegalStateException | IOException e1) {
                    e1.printStackTrace();
                }
                // onPostExecute has no branch for this value, so it ends in the generic error
                // toast.
                if (ar.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
                // Only a 200 response is parsed. A malformed body or a missing required key throws
                // JSONException, and the result is "false".
                if (ar.getStatusCode() == 200) {
                    try {
                        JSONObject ao = new JSONObject(ar.getBody());
                        JSONObject paperObject = ao.getJSONObject("galridex:resource");

                        // Availability is checked only outside sample mode. The item is blocked
                        // only when availability is "timebased" (any case) and isAvailable is
                        // explicitly false; a missing isAvailable counts as available. The start
                        // and end times are then required, or parsing fails.
                        if (!isSample) {
                            // for time based availability logic
                            if (paperObject.has("galridex:availability")) {
                                String activityAvailability = paperObject.getString("galridex:availability");
                                if (activityAvailability.equalsIgnoreCase("timebased") && !paperObject.optBoolean("galridex:isAvailable", true)) {
                                    // time based availability
                                    availableFrom = AppUtils.formatDate(paperObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                    availableUntil = AppUtils.formatDate(paperObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                    return "not_availabe";
                                }
                            }
                        }
                        // Missing optional fields become empty strings or a zero size. A missing
                        // "galridex:resource" object throws instead, and the load ends as "false".
                        AssignmentEntity assignment = new AssignmentEntity();
                        assignment.setTitle(paperObject.optString("galridex:title", ""));
                        assignment.setConfirmationHtml(paperObject.optString("galridex:confirmation", ""));
                        assignment.setFileName(paperObject.optString("galridex:fileName", ""));
                        assignment.setFilePath(paperObject.optString("galridex:filePath", ""));
                        assignment.setFileSize(AppUtils.formatFileSize(paperObject.optLong("galridex:fileSize", 0)));
                        assignment.setInstructionsHtml(paperObject.optString("galridex:instructions", ""));
                        // A "report" object marks an earlier submission. Each history row must
                        // have a date object with a time, or the whole load fails. Other row
                        // fields default to empty strings or size 0.
                        if (ao.has("report")) {
                            JSONObject report = ao.getJSONObject("report");
                            assignment.setReport(true);
                            assignment.setStatus(report.optString("status", ""));
                            JSONArray history = report.getJSONArray("data");
                            ArrayList<AssignmentHistoryEntity> historyList = new ArrayList<>();
                            for (int i = 0; i < history.length(); i++) {
                                JSONObject rowObject = history.getJSONObject(i);
                                AssignmentHistoryEntity row = new AssignmentHistoryEntity();
                                JSONObject dateObject = rowObject.getJSONObject("date");
                                String formattedDate = AppUtils.formatDate(dateObject.getLong("time"), "dd/MM/yyyy hh:mm aaa");

                                row.setDate(formattedDate);
                                row.setFileName(rowObject.optString("fileName", ""));
                                row.setFilePath(rowObject.optString("filePath", ""));
                                row.setFileSize(AppUtils.formatFileSize(rowObject.optLong("fileSize", 0)));
                                row.setMessage(rowObject.optString("message", ""));
                                row.setStatus(rowObject.optString("status", ""));
                                row.setNotes(rowObject.optString("notes", ""));
                                historyList.add(row);
                            }

                            assignment.setHistoryList(historyList);
                        }
                        // Set only after a complete parse, so a failed load never replaces the
                        // assignment already shown.
                        loadedAssignment = assignment;

                        return "true";

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadProgressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                assignment = loadedAssignment;
                renderAssignment();
            } else if(result.equals("not_availabe")){
                    loadProgressBar.setVisibility(View.GONE);
                    String altMsg = appLevel.getFormattedString(R.string.item_availability_alert, "item_availability_alert", availableFrom, availableUntil);
                    new AlertDialog.Builder(CourseAssignmentActivity.this)
                            .setMessage(altMsg)
                            .setCancelable(true)
                            .setPositiveButton(appLevel.getLabel(us.zoom.core.R.string.ok, "ok"),
                                    (dialogInterface, i) -> {
                                        dialogInterface.dismiss();
                                        finish();
                                    })
                            .show();

            } else {
                loadProgressBar.setVisibility(View.GONE);
                Toast.makeText(CourseAssignmentActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server for a download URL for a template or submitted file. The argument strings
     * are the file path, sent as the url parameter, and the display name. A 200 body is passed to
     * startDownload as the URL.
     */
    private class DownloadTemplateTask extends AsyncTask<String, Void, String> {
        String fileName;

        @Override
        protected String doInBackground(String... strings) {

            ApiResponse ar = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> requestParams = new HashMap<>();
            fileName = strings[1];
            requestParams.put("url", (strings[0]));
            String path = "/assignments/" + itemId + "/template/get";
            try {
                ar = ApiClient.get(path, requestParams);
            } catch (IllegalStateException | IOException e1) {
                e1.printStackTrace();
            }
            // Unlike the other tasks, this one makes no network check first; a failed call leaves
            // the placeholder response and ends in "false".
            if (ar.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            if (ar.getStatusCode() == 200) {
                return ar.getBody();
            }

            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadProgressBar.setVisibility(View.GONE);
            // An auth mismatch logs the user out and closes the screen. Any other non-"false" body
            // is the download URL.
            if (result.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logout(CourseAssignmentActivity.this);
                finish();

            } else if (!result.equals("false")) {
                startDownload(result, fileName);
            } else {
                Toast.makeText(CourseAssignmentActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the note text with an addToLast flag and reloads the assignment on success. A missing
     * network gets its own message, different from a server failure.
     */
    private class SaveNotesTask extends AsyncTask<String, Void, String> {

        boolean addToLast;

        /**
         * The flag is fixed when the task is made and sent as "true" or "false".
         */
        public SaveNotesTask(boolean state) {
            addToLast = state;
        }

        @Override
        protected String doInBackground(String... strings) {

            if (AppUtils.isNetworkAvailable(CourseAssignmentActivity.this)) {

                ApiResponse ar = new ApiResponse("", AppUtils.DEFAULT_STATUS);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("notes", strings[0]);
                if (addToLast)
                    requestParams.put("addToLast", "true");
                else
                    requestParams.put("addToLast", "false");
                try {
                    ar = ApiClient.post("courses/" + courseId + "/assignments/" + itemId + "/notes/save", requestParams);
                } catch (IllegalStateException | IOException e1) {
                    e1.printStackTrace();
                }
                if (ar.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
                if(ar.getStatusCode() == 200) {
                    return "true";

                }
                else {

                    return "false";
                }

            }
            else {

                return "no_internet";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadProgressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                mainContainer.setVisibility(View.GONE);
                loadAssignment();
            } else if (result.equals("no_internet")) {
                Toast.makeText(CourseAssignmentActivity.this, appLevel.getLabel(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CourseAssignmentActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1234:
                if (resultCode == RESULT_OK) {
                    Cursor returnCursor = null;
                    try {
                        Uri pickedUri = data.getData();
                        returnCursor = getContentResolver().query(pickedUri, null, null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();
                        long pickedSize = returnCursor.getLong(sizeIndex);
                        String pickedName = returnCursor.getString(nameIndex);
                        selectedFileUri = pickedUri;
                        selectedFileSize = pickedSize;
                        selectedFileName = pickedName;
                        tagText.setText(selectedFileName);
                        uploadButton.setVisibility(View.GONE);
                        findViewById(R.id.removable_tag).setVisibility(View.VISIBLE);
                        break;
                    } catch (Exception e) {
                        Toast.makeText(this, appLevel.getLabel(R.string.open_file_error, "open_file_error"), Toast.LENGTH_SHORT).show();
                        break;
                    } finally {
                        if (returnCursor != null)
                            returnCursor.close();
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the submission form with the upload hint and hides the confirmation. In sample mode
     * the note field, card and buttons are disabled, and the buttons are dimmed to half opacity.
     */
    private void showUploadState() {
        sizeWarningText.setText(appLevel.getLabel(R.string.assignment_upload_hint, "assignment_upload_hint"));
        sizeWarningText.setVisibility(View.VISIBLE);
        noteField.setVisibility(View.VISIBLE);
        confirmationMessage.setVisibility(View.GONE);
        uploadCard.setVisibility(View.VISIBLE);
        uploadLabel.setVisibility(View.VISIBLE);
        uploadInnerContainer.setVisibility(View.VISIBLE);
        uploadProgressBar.setVisibility(View.INVISIBLE);
        uploadProgressText.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        if (isSample) {
            noteField.setEnabled(false);
            uploadCard.setEnabled(false);
            submitButton.setEnabled(false);
            uploadButton.setEnabled(false);
            uploadButton.setAlpha((float) 0.5);
            submitButton.setAlpha((float) 0.5);
        }
    }

    /**
     * Marks the item completed in the local session only when it is not already completed, not a
     * sample, and the report status is "reviewed" in any case. The same condition sets the flag
     * sent with the "next" broadcast. The timer stops before the activity finishes.
     */
    private void onNextClick(View view) {
        boolean scoreStatus = false;
        String itemId = this.itemId;

        if (!isCompleted && !isSample) {
            if (assignment != null && assignment.isReport()) {
                if (assignment.getStatus().equalsIgnoreCase("reviewed")) {
                    UserSession.getInstance(this).markItemCompleted(courseId, itemId);
                    scoreStatus = true;
                }
            }
        }
        openCourseItem(itemId, "next", scoreStatus);
        stopTimer();
        finish();
    }

    /**
     * Always sends "prev" with the flag false, then stops the timer and closes.
     */
    private void onPrevClick(View view) {
        openCourseItem(itemId, "prev", false);
        stopTimer();
        finish();
    }

    /**
     * Ignored while an upload runs, so the task's URI and size stay in place. Otherwise it
     * restores the upload button and resets the selection, with -1 as the size.
     */
    private void clearSelectedFile(View view) {
        if (isUploading)
            return;
        tagText.setText("");
        findViewById(R.id.removable_tag).setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
        selectedFileUri = null;
        selectedFileName = null;
        selectedFileSize = -1;
    }

    /**
     * Needs a note, a file or both. Note and file: upload, then save the note with addToLast true.
     * File only: upload, then reload. Note only: save with addToLast false.
     */
    private void submitAssignment(View view) {

        if (noteField.getText().toString().isEmpty() && selectedFileUri == null) {
            Toast.makeText(CourseAssignmentActivity.this, appLevel.getLabel(R.string.submit_assignment_alert, "submit_assignment_alert"), Toast.LENGTH_LONG).show();
        } else {

            if (noteField.getText().toString().isEmpty())
                notesPending = false;
            else
                notesPending = true;
            if (selectedFileUri != null)
                uploadFile();
            else
                saveNotes(false);
        }

    }

    /**
     * In sample mode the template opens in an external viewer through the preview download URL
     * built from the session domain. Otherwise it follows the same permission-checked path as
     * history downloads.
     */
    private void onDownloadClick(View view) {
        if(isSample){
            Intent server = new Intent(Intent.ACTION_VIEW);
            String path = UserSession.getInstance(this).getDomain() + "/readerapi";
            server.setData(Uri.parse("https://"+path+"/preview"+"/courses/" + courseId + "/assignments/"+itemId+"/template/download" + "?orgId=" + appLevel.getOrgId() + "&mobile=mobile"));
            startActivity(server);

        }
        else {
            checkPermissionAndDownload(assignment.getFilePath(), assignment.getFileName());

        }
    }

    private void onUploadClick(View view) {
        chooseFile();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        if (appLevel.isScreenshotBlocked())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_course_assignment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        instructionLabel = findViewById(R.id.assignment_instruction_label);
        uploadLabel = findViewById(R.id.assignment_upload_label);
        historyLabel = findViewById(R.id.assignment_history_label);
        uploadProgressText =findViewById(R.id.assignment_upload_progress_text_view);
        instructionCard = findViewById(R.id.assignment_instruction_card);
        uploadCard = findViewById(R.id.assignment_upload_card);
        historyCard = findViewById(R.id.assignment_history_card);
        historyRecyclerView = findViewById(R.id.assignment_history_recycler_view);
        instructionDownloadButton = findViewById(R.id.instruction_download_button);
        uploadButton = findViewById(R.id.upload_button);
        submitButton = findViewById(R.id.submit_assignment_button);
        noteField = findViewById(R.id.assignment_note);
        loadProgressBar = findViewById(R.id.assignment_progress_bar);
        uploadProgressBar = findViewById(R.id.assignment_upload_progress);
        instructionWebView = findViewById(R.id.instructor_web_view);
        mainContainer = findViewById(R.id.main_container);
        sizeWarningText = findViewById(R.id.size_warning_text);
        uploadInnerContainer = findViewById(R.id.upload_inner_container);
        ImageView tagIcon = findViewById(R.id.tag_icon);
        tagText = findViewById(R.id.tag_text);
        confirmationMessage = findViewById(R.id.confirmation_message);
        View viewSeperator = findViewById(R.id.view_seperator);
        TextView nextItem = (TextView) findViewById(R.id.next_item_label);
        TextView prevItem = (TextView) findViewById(R.id.prev_item_label);
        noteField.setHint(appLevel.getLabel(R.string.write_note_hint, "write_note_hint"));
        uploadLabel.setText(appLevel.getLabel(R.string.assignment_upload, "assignment_upload"));
        historyLabel.setText(appLevel.getLabel(R.string.assignment_history, "assignment_history"));
        instructionLabel.setText(appLevel.getLabel(R.string.assignment_instructions, "assignment_instructions"));
        uploadButton.setText(appLevel.getLabel(R.string.select_file, "select_file"));
        submitButton.setText(appLevel.getLabel(R.string.submit_assignment, "submit_assignment"));
        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        getSupportActionBar().setTitle(title);
        String index = intent.getStringExtra("INDEX");
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);

        prevItem.setText(appLevel.getLabel(R.string.prev_item, "prev_item"));
        nextItem.setText(appLevel.getLabel(R.string.next_item, "next_item"));
        // Sample mode hides both navigation labels but keeps their space. Otherwise "first"
        // removes prev, "last" removes next, and any other index shows both.
        if (isSample) {
            prevItem.setVisibility(View.INVISIBLE);
            viewSeperator.setVisibility(View.INVISIBLE);
            nextItem.setVisibility(View.INVISIBLE);
        } else {
            if (index.equals("first")) {
                prevItem.setVisibility(View.GONE);
                viewSeperator.setVisibility(View.GONE);
            } else if (index.equals("last")) {
                nextItem.setVisibility(View.GONE);
                viewSeperator.setVisibility(View.GONE);
            }
        }

        nextItem.setOnClickListener(view -> onNextClick(view));

        prevItem.setOnClickListener(view -> onPrevClick(view));

        tagIcon.setOnClickListener(view -> clearSelectedFile(view));

        submitButton.setOnClickListener(view -> submitAssignment(view));

        loadAssignment();

        instructionDownloadButton.setOnClickListener(view -> onDownloadClick(view));

        uploadButton.setOnClickListener(view -> onUploadClick(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        flushTimeUpdate();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    /**
     * The first report comes one minute after resume, then one every minute. A new Timer is made
     * each time, the previous one having been cancelled in onPause.
     */
    public void startTimer() {
        if (isSample)
            return;
        timer = new Timer();
        sessionStartTime = System.currentTimeMillis();
        createTimerTask();
        timer.schedule(timerTask, 60 * 1000, 60 * 1000); // send after every 1 minute
    }

    /**
     * Cancelling drops any pending ticks. The reference is cleared so the next check sees no
     * timer.
     */
    public void stopTimer() {
        if (isSample)
            return;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each tick reports a full 60 seconds and moves sessionStartTime forward. For example, resume
     * at 0 s, ticks at 60 s and 120 s send 60 each, and pausing at 150 s flushes 30, for 150 s in
     * total.
     */
    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The reset is posted to the main thread, where flushTimeUpdate also reads the
                // value, while the send itself runs on the timer thread.
                runOnUiThread(() -> sessionStartTime = System.currentTimeMillis());
                sendTimeUpdate(60); // 60 sec
            }
        };
    }
}
