/*
 * View binding for the live-sessions fragment layout, whose root is a SwipeRefreshLayout. inflate
 * inflates the layout and calls bind. bind looks up fourteen direct views by id, plus an included
 * shimmer layout that it wraps in ShimmerVerticalLayoutBinding, and stores them all in public
 * final fields. Lookups run in a fixed order and stop at the first missing view, which is reported
 * by its resource name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.satyblissed.learn.R;

public final class LiveSessionsBinding implements ViewBinding {
  /**
   * Same object as refreshLayout; bind assigns the root view to both.
   */
  private final SwipeRefreshLayout rootView;

  public final LinearLayoutCompat emptyState;

  public final ProgressBar footerProgressBar;

  public final LinearLayoutCompat happeningNowEmptyState;

  public final RecyclerView happeningNowList;

  public final RecyclerView list;

  public final LinearLayout pastChipLayout;

  public final AppCompatTextView pastTitle;

  /**
   * A child RelativeLayout found by id root_layout, separate from rootView.
   */
  public final RelativeLayout rootLayout;

  public final NestedScrollView scrollView;

  /**
   * Holds the binding for the included layout with id shimmer_layout_vertical, not the raw view.
   */
  public final ShimmerVerticalLayoutBinding shimmerLayout;

  /**
   * Not looked up by id: bind casts the root itself, so this equals getRoot().
   */
  public final SwipeRefreshLayout refreshLayout;

  public final AppCompatTextView txtHappeningSoon;

  public final AppCompatTextView txtWebinarEmptyState;

  public final LinearLayout upcomingChipLayout;

  public final AppCompatTextView upcomingTitle;

  public final AppCompatTextView webinarEmptyState;

  private LiveSessionsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayoutCompat emptyState, @NonNull ProgressBar footerProgressBar,
      @NonNull LinearLayoutCompat happeningNowEmptyState, @NonNull RecyclerView happeningNowList,
      @NonNull RecyclerView list, @NonNull LinearLayout pastChipLayout,
      @NonNull AppCompatTextView pastTitle, @NonNull RelativeLayout rootLayout,
      @NonNull NestedScrollView scrollView, @NonNull ShimmerVerticalLayoutBinding shimmerLayout,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull AppCompatTextView txtHappeningSoon,
      @NonNull AppCompatTextView txtWebinarEmptyState, @NonNull LinearLayout upcomingChipLayout,
      @NonNull AppCompatTextView upcomingTitle, @NonNull AppCompatTextView webinarEmptyState) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.footerProgressBar = footerProgressBar;
    this.happeningNowEmptyState = happeningNowEmptyState;
    this.happeningNowList = happeningNowList;
    this.list = list;
    this.pastChipLayout = pastChipLayout;
    this.pastTitle = pastTitle;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.shimmerLayout = shimmerLayout;
    this.refreshLayout = refreshLayout;
    this.txtHappeningSoon = txtHappeningSoon;
    this.txtWebinarEmptyState = txtWebinarEmptyState;
    this.upcomingChipLayout = upcomingChipLayout;
    this.upcomingTitle = upcomingTitle;
    this.webinarEmptyState = webinarEmptyState;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; the attach flag is applied by hand below, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_my_live_sessions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSessionsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: every failed lookup breaks out here with id set to that view's id, and only
    // full success returns from inside.
    missingId: {
      id = R.id.empty_state;
      LinearLayoutCompat emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.footer_progress_bar;
      ProgressBar footerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (footerProgressBar == null) {
        break missingId;
      }

      id = R.id.happening_now_empty_state;
      LinearLayoutCompat happeningNowEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (happeningNowEmptyState == null) {
        break missingId;
      }

      id = R.id.happening_now_list;
      RecyclerView happeningNowList = ViewBindings.findChildViewById(rootView, id);
      // Two RecyclerViews are bound, happening_now_list here and list below, and each is checked
      // on its own.
      if (happeningNowList == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.past_chip_layout;
      LinearLayout pastChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (pastChipLayout == null) {
        break missingId;
      }

      id = R.id.past_title;
      AppCompatTextView pastTitle = ViewBindings.findChildViewById(rootView, id);
      if (pastTitle == null) {
        break missingId;
      }

      // The search runs among the root's descendants, so this is a nested layout, not the
      // SwipeRefreshLayout root.
      id = R.id.root_layout;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // This only checks that the included layout is present; ShimmerVerticalLayoutBinding.bind
      // then resolves its children, and a failure there is not caught by this block.
      id = R.id.shimmer_layout_vertical;
      View shimmerLayoutVertical = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayoutVertical == null) {
        break missingId;
      }
      ShimmerVerticalLayoutBinding shimmerLayoutBinding = ShimmerVerticalLayoutBinding.bind(shimmerLayoutVertical);

      // The root doubles as the refresh layout and needs no lookup, so id is not updated here; the
      // cast throws ClassCastException if the root is another type.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.txt_happening_soon;
      AppCompatTextView txtHappeningSoon = ViewBindings.findChildViewById(rootView, id);
      if (txtHappeningSoon == null) {
        break missingId;
      }

      id = R.id.txt_webinar_empty_state;
      AppCompatTextView txtWebinarEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (txtWebinarEmptyState == null) {
        break missingId;
      }

      id = R.id.upcoming_chip_layout;
      LinearLayout upcomingChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (upcomingChipLayout == null) {
        break missingId;
      }

      id = R.id.upcoming_title;
      AppCompatTextView upcomingTitle = ViewBindings.findChildViewById(rootView, id);
      if (upcomingTitle == null) {
        break missingId;
      }

      id = R.id.webinar_empty_state;
      AppCompatTextView webinarEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (webinarEmptyState == null) {
        break missingId;
      }

      // Argument order must match the private constructor, which has no checks of its own;
      // swapping two views of the same type would still compile.
      return new LiveSessionsBinding((SwipeRefreshLayout) rootView, emptyState, footerProgressBar,
          happeningNowEmptyState, happeningNowList, list, pastChipLayout, pastTitle, rootLayout,
          scrollView, shimmerLayoutBinding, refreshLayout, txtHappeningSoon, txtWebinarEmptyState,
          upcomingChipLayout, upcomingTitle, webinarEmptyState);
    }
    // If txt_happening_soon is absent while every earlier view exists, the message names
    // txt_happening_soon, and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
