/*
 * Builds a page-by-page reader in code: a title, a page counter, the page text, and previous, next
 * and bookmarks buttons. The book's pages are loaded once in onCreate into a JSON array, either
 * from the decrypted offline package or from the server, and show moves between them by index. A
 * chosen bookmark comes back as an id that is matched against the pages' ids.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.CourseDecryptManager;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import helpers.DownloadPaths;
import network.ApiClient;
import network.ApiResponse;
import tj.PlainViews;

/**
 * An eBook's reader: its pages, online (books/{id}/content) or, when BOOK_DOWNLOAD_FLAG is set,
 * from the book's offline package through CourseDecryptManager. Bookmarks open
 * AnnotationsActivity2; the one chosen brings the reader to its page (GO_TO_PAGE).
 */
public class ReflowReaderActivity extends AppCompatActivity {

    /**
     * Request code that ties the bookmarks screen's answer in onActivityResult to the launch in
     * onCreate.
     */
    private static final int BOOKMARKS = 7;
    /**
     * Starts empty, so the buttons and bookmark results do nothing until the load replaces it.
     */
    private JSONArray pages = new JSONArray();
    private int page;
    private TextView pageText, pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLevel app = ApplicationLevel.getInstance();
        String bookId = getIntent().getStringExtra("BOOK_ID_EXIST");
        LinearLayout column = PlainViews.column(this);
        PlainViews.row(column, getIntent().getStringExtra("BOOK_TITLE"), 20f, true);
        pageNumber = PlainViews.row(column, "", 12f);
        pageText = PlainViews.row(column, app.getLabel(R.string.loading, "loading"), 16f);
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button(app.getLabel(R.string.previous_page, "previous_page"), () -> show(page - 1)));
        buttons.addView(button(app.getLabel(R.string.next_page, "next_page"), () -> show(page + 1)));
        buttons.addView(button(app.getLabel(R.string.bookmarks, "bookmarks"), () -> startActivityForResult(
                new Intent(this, AnnotationsActivity2.class).putExtra("BOOK_ID_EXIST", bookId), BOOKMARKS)));
        column.addView(buttons);
        setContentView(PlainViews.scroll(column));
        boolean downloaded = getIntent().getBooleanExtra("BOOK_DOWNLOAD_FLAG", false);
        ApiClient.inBackground(() -> {
            if (downloaded) {
                // Offline books are read from the books/<bookId> download folder. readToc's result
                // goes to the same parser as the server body, so it must carry a pages array.
                return CourseDecryptManager.fromPath(bookId, DownloadPaths.folder(this, "books" + File.separator + bookId).getPath())
                        .readToc(bookId);
            }
            ApiResponse r = ApiClient.get("books/" + bookId + "/content", new HashMap<>());
            // Any status other than 200 hands null to the parser below.
            return r.getStatusCode() == 200 ? r.getBody() : null;
        }, body -> {
            // An exception here, such as a body without a pages array, leaves pages as it was and
            // replaces the loading text with the error label.
            try {
                pages = new JSONObject(body).getJSONArray("pages");
                show(0);
            } catch (Exception e) {
                pageText.setText(app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"));
            }
        });
    }

    private Button button(String text, Runnable onClick) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(v -> onClick.run());
        return b;
    }

    private void show(int index) {
        // Out-of-range indexes are ignored, so previous on the first page and next on the last
        // page do nothing. With 10 pages, next from index 9 asks for 10 and returns.
        if (index < 0 || index >= pages.length()) return;
        page = index;
        pageText.setText(pages.optJSONObject(index).optString("text"));
        // The counter's arguments are one-based: index 2 of 10 pages passes 3 and 10.
        pageNumber.setText(ApplicationLevel.getInstance().getFormattedString(R.string.page_of, "page_of", index + 1, pages.length()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request's answer is used, and only when it has result code 1 and carries data.
        if (requestCode != BOOKMARKS || resultCode != 1 || data == null) return;
        // Every page whose id equals GO_TO_PAGE is shown in turn, so with duplicate ids the last
        // match stays on screen.
        for (int i = 0; i < pages.length(); i++) {
            if (pages.optJSONObject(i).optString("id").equals(data.getStringExtra("GO_TO_PAGE"))) show(i);
        }
    }
}
