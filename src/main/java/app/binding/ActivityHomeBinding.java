/*
 * Binds activity_home's views to typed fields. inflate inflates the layout and hands its root to
 * bind, which looks up each required child by id and builds the binding. If any child is missing,
 * bind throws with the name of the first missing id. The root must itself be a DrawerLayout; that
 * one object serves both as getRoot() and as the drawerLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

/**
 * View binding of activity_home: the drawer, the content frame, the cart bar and the bottom
 * navigation of HomeActivity.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final MaterialButton cartCheckoutButton;

  @NonNull
  public final ImageView cartFirstImage;

  @NonNull
  public final ImageView cartSecondImage;

  @NonNull
  public final LinearLayout cartSummaryLayout;

  @NonNull
  public final TextView cartTitleText;

  @NonNull
  public final TextView cartTotalText;

  @NonNull
  public final FrameLayout contentLayout;

  /**
   * The same object as rootView, since the root view itself is the drawer.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Private, so instances come only from bind, after every required child has been found.
   */
  private ActivityHomeBinding(@NonNull DrawerLayout rootView, @NonNull BottomNavigationView bottomNavigation, @NonNull MaterialButton cartCheckoutButton, @NonNull ImageView cartFirstImage, @NonNull ImageView cartSecondImage, @NonNull LinearLayout cartSummaryLayout, @NonNull TextView cartTitleText, @NonNull TextView cartTotalText, @NonNull FrameLayout contentLayout, @NonNull DrawerLayout drawerLayout) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.cartCheckoutButton = cartCheckoutButton;
    this.cartFirstImage = cartFirstImage;
    this.cartSecondImage = cartSecondImage;
    this.cartSummaryLayout = cartSummaryLayout;
    this.cartTitleText = cartTitleText;
    this.cartTotalText = cartTotalText;
    this.contentLayout = contentLayout;
    this.drawerLayout = drawerLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place getRoot() in its own
   * hierarchy.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching so that bind receives the layout root itself rather than
    // the parent; attaching is then done by hand.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this block to the throw below; reaching the return means
    // all eight children were found.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.cart_checkout_button;
      MaterialButton cartCheckoutButton = ViewBindings.findChildViewById(rootView, id);
      if (cartCheckoutButton == null) {
        break missingId;
      }

      id = R.id.cart_first_image;
      ImageView cartFirstImage = ViewBindings.findChildViewById(rootView, id);
      if (cartFirstImage == null) {
        break missingId;
      }

      id = R.id.cart_second_image;
      ImageView cartSecondImage = ViewBindings.findChildViewById(rootView, id);
      if (cartSecondImage == null) {
        break missingId;
      }

      id = R.id.cart_summary_layout;
      LinearLayout cartSummaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (cartSummaryLayout == null) {
        break missingId;
      }

      id = R.id.cart_title_text;
      TextView cartTitleText = ViewBindings.findChildViewById(rootView, id);
      if (cartTitleText == null) {
        break missingId;
      }

      id = R.id.cart_total_text;
      TextView cartTotalText = ViewBindings.findChildViewById(rootView, id);
      if (cartTotalText == null) {
        break missingId;
      }

      id = R.id.content_layout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root needs no lookup because it is the drawer; a root of another type fails this cast
      // with a ClassCastException instead of the missing-id error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      return new ActivityHomeBinding((DrawerLayout) rootView, bottomNavigation, cartCheckoutButton, cartFirstImage, cartSecondImage, cartSummaryLayout, cartTitleText, cartTotalText, contentLayout, drawerLayout);
    }
    // Turns the id of the failed lookup into its resource name, in the form package:id/name, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
