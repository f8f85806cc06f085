/*
 * Opens a one-entry popup menu for a store book, and picking the entry opens the book's detail
 * page.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.entities.BookEntity;

/** A store item's overflow menu (the item is the view's tag): open its page. */
public class OverflowMenuListener implements View.OnClickListener {
    private final Activity activity;

    public OverflowMenuListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold the BookEntity; any other tag throws ClassCastException.
        BookEntity book = (BookEntity) v.getTag();
        PopupMenu menu = new PopupMenu(activity, v);
        menu.getMenu().add(book.getTitle());
        menu.setOnMenuItemClickListener(item -> {
            // The book is passed by its web-url id in the "BOOK_WEB_URL" extra.
            activity.startActivity(new Intent(activity, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", book.getWebUrlId()));
            return true;
        });
        menu.show();
    }
}
