/*
 * Holds typed references to the reader settings popup: buttons and a seek bar for text size, three
 * image views each for line height and alignment, three background cards, and cancel and resume
 * buttons. The two inflate methods hand the reader_settings_popup layout to
 * ViewDataBinding.inflateInternal. That call returns a concrete subclass, which passes each view
 * into this constructor. Fields are final, so the same view objects serve the binding's whole
 * life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

/**
 * Abstract binding for the reader settings popup: text size, line height, alignment and page
 * theme.
 */
public abstract class ReaderSettingsBindingBase extends ViewDataBinding {
    @NonNull
    public final MaterialCardView blackBackground;
    @NonNull
    public final MaterialButton btnCancel;
    @NonNull
    public final MaterialButton btnResumeLearning;
    /**
     * Text size has both a step pair (decreaseFontBtn and increaseFontBtn) and a seek bar
     * (textSizeSeekBar). Nothing in this class links them, so keeping them in agreement falls to
     * the code that uses the binding.
     */
    @NonNull
    public final Button decreaseFontBtn;
    @NonNull
    public final AppCompatTextView fontSizeLabel;
    @NonNull
    public final Button increaseFontBtn;
    /**
     * The alignment and line-height controls are plain ImageViews with no checked state of their
     * own, so any selected look has to be applied by the code handling their clicks.
     */
    @NonNull
    public final ImageView justify;
    @NonNull
    public final ImageView justifyCenter;
    @NonNull
    public final ImageView justifyLeft;
    @NonNull
    public final ImageView lineHeightLarge;
    @NonNull
    public final ImageView lineHeightMedium;
    @NonNull
    public final ImageView lineHeightSmall;
    @NonNull
    public final LinearLayoutCompat llBg;
    @NonNull
    public final LinearLayoutCompat llTextSize;
    @NonNull
    public final AppCompatTextView popupHeading;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final MaterialCardView sepiaBackground;
    @NonNull
    public final TextView textSizeLabel;
    @NonNull
    public final AppCompatSeekBar textSizeSeekBar;
    @NonNull
    public final AppCompatTextView themeLabel;
    @NonNull
    public final AppCompatTextView txtTextSize;
    @NonNull
    public final MaterialCardView whiteBackground;

    /**
     * Parameters follow the alphabetical field order, and many share a type (six ImageView, three
     * MaterialCardView and several AppCompatTextView), so a misordered call still compiles.
     * _localFieldCount goes to ViewDataBinding unchanged, and nothing here checks the views for
     * null.
     */
    protected ReaderSettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialCardView blackBackground,
            MaterialButton btnCancel,
            MaterialButton btnResumeLearning,
            Button decreaseFontBtn,
            AppCompatTextView fontSizeLabel,
            Button increaseFontBtn,
            ImageView justify,
            ImageView justifyCenter,
            ImageView justifyLeft,
            ImageView lineHeightLarge,
            ImageView lineHeightMedium,
            ImageView lineHeightSmall,
            LinearLayoutCompat llBg,
            LinearLayoutCompat llTextSize,
            AppCompatTextView popupHeading,
            RelativeLayout rootLayout,
            MaterialCardView sepiaBackground,
            TextView textSizeLabel,
            AppCompatSeekBar textSizeSeekBar,
            AppCompatTextView themeLabel,
            AppCompatTextView txtTextSize,
            MaterialCardView whiteBackground) {
        super(_bindingComponent, _root, _localFieldCount);
        this.blackBackground = blackBackground;
        this.btnCancel = btnCancel;
        this.btnResumeLearning = btnResumeLearning;
        this.decreaseFontBtn = decreaseFontBtn;
        this.fontSizeLabel = fontSizeLabel;
        this.increaseFontBtn = increaseFontBtn;
        this.justify = justify;
        this.justifyCenter = justifyCenter;
        this.justifyLeft = justifyLeft;
        this.lineHeightLarge = lineHeightLarge;
        this.lineHeightMedium = lineHeightMedium;
        this.lineHeightSmall = lineHeightSmall;
        this.llBg = llBg;
        this.llTextSize = llTextSize;
        this.popupHeading = popupHeading;
        this.rootLayout = rootLayout;
        this.sepiaBackground = sepiaBackground;
        this.textSizeLabel = textSizeLabel;
        this.textSizeSeekBar = textSizeSeekBar;
        this.themeLabel = themeLabel;
        this.txtTextSize = txtTextSize;
        this.whiteBackground = whiteBackground;
    }

    @NonNull
    public static ReaderSettingsBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which stays null until the app sets
        // one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ReaderSettingsBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates reader_settings_popup into root as attachToRoot directs; the
        // component argument is typed Object and passed through unchanged.
        return ViewDataBinding.inflateInternal(inflater, R.layout.reader_settings_popup, root, attachToRoot, component);
    }
}
