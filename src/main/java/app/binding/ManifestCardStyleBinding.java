package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import com.satyblissed.learn.R;

/**
 * Binds the card that frames the login form.
 */
public final class ManifestCardStyleBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  private ManifestCardStyleBinding(@NonNull MaterialCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ManifestCardStyleBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manifest_card_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManifestCardStyleBinding bind(@NonNull View rootView) {
    return new ManifestCardStyleBinding((MaterialCardView) rootView);
  }
}
