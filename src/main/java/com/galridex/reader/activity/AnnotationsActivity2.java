/*
 * Hosts one book's bookmarks list in a container built in code and hands results back to whichever
 * activity started it. onCreate gives a FrameLayout a generated id, passes the BOOK_ID_EXIST extra
 * to BookmarksFragment as its argument, and adds the fragment only on a first creation. openNote
 * is public, so code holding this activity can finish it with result 2 and the note id.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import analytics.BookmarksFragment;

/**
 * A book's bookmarks (BookmarksFragment, for the BOOK_ID_EXIST extra). A chosen bookmark returns
 * to the reader (result 1, GO_TO_PAGE); a note opened returns result 2 with NOTE_ID.
 */
public class AnnotationsActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ApplicationLevel.getInstance().getLabel(R.string.bookmarks, "bookmarks"));
        FrameLayout frame = new FrameLayout(this);
        // replace needs a container with an id, and there is no layout file, so an id is
        // generated.
        frame.setId(View.generateViewId());
        setContentView(frame);
        // This runs only on first creation, because after a recreation the fragment manager
        // already holds the restored fragment and adding another would stack a second list.
        if (savedInstanceState == null) {
            BookmarksFragment fragment = new BookmarksFragment();
            Bundle args = new Bundle();
            args.putString("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(frame.getId(), fragment).commit();
        }
    }

    public void openNote(String noteId) {
        // Result code 2 with NOTE_ID tells the caller which note to open, and finish returns to it
        // at once.
        setResult(2, new Intent().putExtra("NOTE_ID", noteId));
        finish();
    }
}
