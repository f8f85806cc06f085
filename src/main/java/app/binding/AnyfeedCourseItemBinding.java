/*
 * Builds typed references to the views of a feed item layout that shows a course list. inflate
 * creates the tree unattached, adds it to the parent on request, and hands it to bind. bind
 * resolves each required child by id in a fixed order, wrapping the shimmer and title children in
 * nested bindings. It returns an instance only when every child is found; otherwise it throws a
 * NullPointerException naming the first missing id. The tree's root doubles as the public
 * contentLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public final class AnyfeedCourseItemBinding implements ViewBinding {
    /**
     * Same object as contentLayout, exposed privately through getRoot.
     */
    private final LinearLayoutCompat rootLayout;

    public final RecyclerView courseList;
    public final LinearLayoutCompat contentLayout;
    public final ShimmerLayoutBinding shimmerLayout;
    public final TitleLayoutBinding titleLayout;
    public final AppCompatTextView viewAllText;
    public final MaterialButton viewMoreButton;

    private AnyfeedCourseItemBinding(LinearLayoutCompat rootView,
                                     RecyclerView courseList,
                                     LinearLayoutCompat contentLayout,
                                     ShimmerLayoutBinding shimmerLayout,
                                     TitleLayoutBinding titleLayout,
                                     AppCompatTextView viewAllText,
                                     MaterialButton viewMoreButton) {
        this.rootLayout = rootView;
        this.courseList = courseList;
        this.contentLayout = contentLayout;
        this.shimmerLayout = shimmerLayout;
        this.titleLayout = titleLayout;
        this.viewAllText = viewAllText;
        this.viewMoreButton = viewMoreButton;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return rootLayout;
    }

    /**
     * This is the only inflate overload, so callers must always give a parent and the attach flag.
     * Inflating unattached keeps the returned view as the layout root, and a null parent with
     * attach set to true fails at addView.
     */
    public static AnyfeedCourseItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_anyfeed_course, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AnyfeedCourseItemBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each failed lookup breaks out with id set to the missing resource; success returns from
        // inside the block.
        missingId: {
            // The id is resolved inside this item's own tree, so reusing the same id name in other
            // layouts does not clash here.
            id = R.id.list;
            RecyclerView courseList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (courseList == null) {
                break missingId;
            }

            // The root is cast directly and is never looked up. A root that is not a
            // LinearLayoutCompat throws a ClassCastException after the list lookup.
            LinearLayoutCompat contentLayout = (LinearLayoutCompat) rootView;

            id = R.id.shimmer_layout;
            View shimmerLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayoutView == null) {
                break missingId;
            }
            // The nested binding over the included shimmer layout may throw if its own children
            // are missing.
            ShimmerLayoutBinding shimmerLayout = ShimmerLayoutBinding.bind(shimmerLayoutView);

            id = R.id.title_layout;
            View titleLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (titleLayoutView == null) {
                break missingId;
            }
            TitleLayoutBinding titleLayout = TitleLayoutBinding.bind(titleLayoutView);

            id = R.id.view_all;
            AppCompatTextView viewAllText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (viewAllText == null) {
                break missingId;
            }
            id = R.id.view_more_btn;
            MaterialButton viewMoreButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (viewMoreButton == null) {
                break missingId;
            }

            // The root fills both the private root slot and the public contentLayout field.
            return new AnyfeedCourseItemBinding(contentLayout, courseList, contentLayout, shimmerLayout,
                    titleLayout, viewAllText, viewMoreButton);
        }
        // Resolves the failing id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
