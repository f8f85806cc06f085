/*
 * Builds typed references to the views of the all-categories screen layout. inflate creates the
 * tree from the layout resource, optionally adds it to a parent, and calls bind. bind finds each
 * required child by id, in order, and builds the instance only when all of them exist. The shimmer
 * and title children are included layouts and are wrapped in their own bindings. The first missing
 * id raises a NullPointerException that carries its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.satyblissed.learn.R;

public final class AllCategoryViewAllBinding implements ViewBinding {
    /**
     * Same object as contentLayout; both are the root passed to bind.
     */
    private final LinearLayoutCompat rootLayout;

    public final AppCompatImageView backButton;
    public final RecyclerView categoryList;
    public final RecyclerView itemList;
    public final LinearLayoutCompat contentLayout;
    public final NestedScrollView scrollView;
    public final ShimmerVerticalLayoutBinding shimmerLayout;
    public final TitleLayoutBinding titleLayout;

    private AllCategoryViewAllBinding(LinearLayoutCompat rootView,
                                      AppCompatImageView backButton,
                                      RecyclerView categoryList,
                                      RecyclerView itemList,
                                      LinearLayoutCompat contentLayout,
                                      NestedScrollView scrollView,
                                      ShimmerVerticalLayoutBinding shimmerLayout,
                                      TitleLayoutBinding titleLayout) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.categoryList = categoryList;
        this.itemList = itemList;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.shimmerLayout = shimmerLayout;
        this.titleLayout = titleLayout;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return rootLayout;
    }

    public static AllCategoryViewAllBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and no attachment, so the root gets no LayoutParams built from a
        // parent.
        return inflate(inflater, null, false);
    }

    public static AllCategoryViewAllBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added manually, so the view returned is the layout root, which
        // bind expects. A null parent together with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.activity_all_category_view_all, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AllCategoryViewAllBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Success returns inside the block; the statements after it run only after a break, with
        // id naming the failed lookup.
        missingId: {
            id = R.id.back;
            AppCompatImageView backButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.category_list;
            RecyclerView categoryList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (categoryList == null) {
                break missingId;
            }
            id = R.id.list;
            RecyclerView itemList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            // This is not a lookup and cannot be missing. The root must be a LinearLayoutCompat,
            // or a ClassCastException is thrown after the first three lookups have succeeded.
            LinearLayoutCompat contentLayout = (LinearLayoutCompat) rootView;

            id = R.id.scroll_view;
            NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.shimmer_layout_vertical;
            View shimmerLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayoutView == null) {
                break missingId;
            }
            // The included shimmer layout gets its own binding, which can throw if its own
            // children are absent.
            ShimmerVerticalLayoutBinding shimmerLayout = ShimmerVerticalLayoutBinding.bind(shimmerLayoutView);

            id = R.id.title_layout;
            View titleLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (titleLayoutView == null) {
                break missingId;
            }
            TitleLayoutBinding titleLayout = TitleLayoutBinding.bind(titleLayoutView);

            // The root is passed twice: once as the private root for getRoot and once as the
            // public contentLayout.
            return new AllCategoryViewAllBinding(contentLayout, backButton, categoryList, itemList,
                    contentLayout, scrollView, shimmerLayout, titleLayout);
        }
        // Turns the failing id into its full resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
