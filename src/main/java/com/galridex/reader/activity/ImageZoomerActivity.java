/*
 * Shows either one image or a block of table HTML in a zoomable WebView. onCreate reads the
 * content and where it comes from out of the intent. It installs a WebViewClient that serves
 * resources for a course by decrypting them, or serves downloaded resources from
 * CacheResponseProvider. It then wraps the content in a small HTML page and loads it with a base
 * URL so relative links resolve. A non-empty course_id wins over IS_DOWNLOADED; with neither, the
 * WebView loads resources itself.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.CourseDecryptManager;

import helper.CacheResponseProvider;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class ImageZoomerActivity extends AppCompatActivity {

    private boolean isDownloaded;
    /**
     * courseId, assessmentId and coursePath are set only when the intent has course_id, and
     * imageBaseUrl only when it has IMG_BASE_URL.
     */
    String courseId, assessmentId, imageBaseUrl, coursePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ApplicationLevel.getInstance().isScreenshotBlocked())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_image_zoomer);
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("URL");
        isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        String tableHtml = intent.getStringExtra("TABLE_HTML");
        String bookId = intent.getStringExtra("BOOK_ID_EXIST");
        if(intent.hasExtra("course_id")) {
            courseId = intent.getStringExtra("course_id");
            assessmentId = intent.getStringExtra("assessment_id");
            coursePath = intent.getStringExtra("course_path");
        }
        if(intent.hasExtra("IMG_BASE_URL")) imageBaseUrl = intent.getStringExtra("IMG_BASE_URL");
        WebView imageZoomerWebView = findViewById(R.id.image_zoomer_webview);
        imageZoomerWebView.getSettings().setSupportZoom(true);
        imageZoomerWebView.getSettings().setBuiltInZoomControls(true);
        imageZoomerWebView.getSettings().setDisplayZoomControls(false);
        imageZoomerWebView.getSettings().setLoadsImagesAutomatically(true);
        imageZoomerWebView.getSettings().setJavaScriptEnabled(true);
        imageZoomerWebView.setWebViewClient(new WebViewClient() {
            private WebResourceResponse decryptedResponse(String url) {
                // Inline data: URLs need no lookup; returning null lets the WebView handle them
                // itself.
                if (url.startsWith("data:")) {
                    return null;
                }
                url = URLDecoder.decode(url);
                // The file name is the last path segment after decoding, e.g. a path ending
                // "img/fig%201.png" gives "fig 1.png".
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                try {
                    return CourseDecryptManager.fromPath(courseId, coursePath).getResource(
                            url, assessmentId, fileName);
                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException |
                        InvalidAlgorithmParameterException | InvalidKeyException e) {
                    // Any decryption or IO failure falls through to null, so the WebView tries to
                    // load the original URL.
                    e.printStackTrace();
                }
                return null;
            }

            private WebResourceResponse cachedResponse(String url){
                return CacheResponseProvider.getInstance().getCachedResponse(url);
            }

            // Both overloads make the same choice; the String one is the older, deprecated
            // callback used on earlier Android versions.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if(courseId != null && !courseId.isEmpty()){
                    return decryptedResponse(request.getUrl().toString());
                }
                else if(isDownloaded){
                    return cachedResponse(request.getUrl().toString());
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if(courseId != null && !courseId.isEmpty()){
                    return decryptedResponse(url);
                }
                else if(isDownloaded){
                    return cachedResponse(url);
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        String html;
        // A non-empty TABLE_HTML is wrapped in a page with optional CSS links; otherwise the page
        // is a single image, centred horizontally, with imageUrl as its src.
        if(tableHtml != null && tableHtml.length() > 0) {
            String linkTagHtml = "";
            ArrayList<String> cssFileList = intent.getStringArrayListExtra("CSS_FILE_NAMES");
            if(cssFileList != null && cssFileList.size() > 0){
                // Downloaded content takes its stylesheets from the host's assets folder and
                // online content from the book's styles folder, e.g. "main.css" for book 42 gives
                // the host plus "books/42/styles/main.css".
                if(isDownloaded){
                    for(String cssFile: cssFileList) {
                        linkTagHtml += "<link rel=\"stylesheet\" href='" + ApplicationLevel.getInstance().getHostUrl() + "assets/" +
                                cssFile + "'/>";
                    }
                }
                else {
                    for (String cssFile : cssFileList) {
                        linkTagHtml += "<link rel=\"stylesheet\" href='" + ApplicationLevel.getInstance().getHostUrl() + "books/" +
                                bookId + "/styles/" + cssFile + "'/>";
                    }
                }
            }
            // The viewport starts zoomed to 1.5, and the CSS links go in the head so they style
            // the table.
            html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.5\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n\n" +
                    linkTagHtml + "\n\n</head>" +
                    "<body>" + tableHtml + "</body>" +
                    "</html>";
        }
        else
            html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.5\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head>" +
                    "<body><img style='display:block;margin:0 auto;' src='" + imageUrl + "'/></body></html>";
        // This local hides the field; relative src and href values resolve against the
        // IMG_BASE_URL extra or, without it, against the host URL.
        String imageBaseUrl = this.imageBaseUrl != null? this.imageBaseUrl : ApplicationLevel.getInstance().getHostUrl();
        imageZoomerWebView.loadDataWithBaseURL(imageBaseUrl, html, "text/html", "UTF-8", null);
    }
}
