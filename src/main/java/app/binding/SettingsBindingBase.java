/*
 * Holds typed references to the settings screen: seven menu group containers, text rows for the
 * menu entries, image buttons for social links, a version label, a progress bar and the
 * switch-website button. The two dividers are nested DividerBinding objects rather than plain
 * views. The inflate methods pass the settings layout to ViewDataBinding.inflateInternal, which
 * returns a concrete subclass that supplies every part to this constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

/**
 * Abstract binding for the settings screen: the menu groups, social links, version and the
 * switch-website button.
 */
public abstract class SettingsBindingBase extends ViewDataBinding {
    @NonNull
    public final MaterialButton btnSwitchWebsite;
    /**
     * Both dividers are included layouts, so each field is a DividerBinding whose getRoot() gives
     * the divider view; showing or hiding a divider means acting on that root.
     */
    @NonNull
    public final DividerBinding contactUsDivider;
    @NonNull
    public final DividerBinding faqDivider;
    /**
     * The five social link buttons share the AppCompatImageButton type and are told apart only by
     * field name.
     */
    @NonNull
    public final AppCompatImageButton ibFacebook;
    @NonNull
    public final AppCompatImageButton ibInsta;
    @NonNull
    public final AppCompatImageButton ibLinkedin;
    @NonNull
    public final AppCompatImageButton ibTwitter;
    @NonNull
    public final AppCompatImageButton ibYoutube;
    /**
     * The menu group containers are named One to Seven but, like every field here, are declared
     * alphabetically (Five, Four, One, Seven, Six, Three, Two), so declaration order says nothing
     * about screen order.
     */
    @NonNull
    public final LinearLayoutCompat menuLayoutFive;
    @NonNull
    public final LinearLayoutCompat menuLayoutFour;
    @NonNull
    public final LinearLayoutCompat menuLayoutOne;
    @NonNull
    public final LinearLayoutCompat menuLayoutSeven;
    @NonNull
    public final LinearLayoutCompat menuLayoutSix;
    @NonNull
    public final LinearLayoutCompat menuLayoutThree;
    @NonNull
    public final LinearLayoutCompat menuLayoutTwo;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * Each menu entry is a plain AppCompatTextView; this class sets no text or click handling on
     * them.
     */
    @NonNull
    public final AppCompatTextView txtAboutUs;
    @NonNull
    public final AppCompatTextView txtBecomeAffiliate;
    @NonNull
    public final AppCompatTextView txtBlog;
    @NonNull
    public final AppCompatTextView txtChatWithKakao;
    @NonNull
    public final AppCompatTextView txtChatWithUs;
    @NonNull
    public final AppCompatTextView txtContactUs;
    @NonNull
    public final AppCompatTextView txtCustomTab;
    @NonNull
    public final AppCompatTextView txtFaq;
    @NonNull
    public final AppCompatTextView txtName;
    @NonNull
    public final AppCompatTextView txtRateUsOnPlayStore;
    @NonNull
    public final AppCompatTextView txtVersion;

    /**
     * Parameters come in the alphabetical field order. With eleven AppCompatTextView, seven
     * LinearLayoutCompat and five AppCompatImageButton arguments, a swapped pair still compiles,
     * so the order must match the fields exactly. _localFieldCount is handed to ViewDataBinding
     * unchanged.
     */
    protected SettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton btnSwitchWebsite,
            DividerBinding contactUsDivider,
            DividerBinding faqDivider,
            AppCompatImageButton ibFacebook,
            AppCompatImageButton ibInsta,
            AppCompatImageButton ibLinkedin,
            AppCompatImageButton ibTwitter,
            AppCompatImageButton ibYoutube,
            LinearLayoutCompat menuLayoutFive,
            LinearLayoutCompat menuLayoutFour,
            LinearLayoutCompat menuLayoutOne,
            LinearLayoutCompat menuLayoutSeven,
            LinearLayoutCompat menuLayoutSix,
            LinearLayoutCompat menuLayoutThree,
            LinearLayoutCompat menuLayoutTwo,
            ProgressBar progressBar,
            AppCompatTextView txtAboutUs,
            AppCompatTextView txtBecomeAffiliate,
            AppCompatTextView txtBlog,
            AppCompatTextView txtChatWithKakao,
            AppCompatTextView txtChatWithUs,
            AppCompatTextView txtContactUs,
            AppCompatTextView txtCustomTab,
            AppCompatTextView txtFaq,
            AppCompatTextView txtName,
            AppCompatTextView txtRateUsOnPlayStore,
            AppCompatTextView txtVersion) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSwitchWebsite = btnSwitchWebsite;
        this.contactUsDivider = contactUsDivider;
        this.faqDivider = faqDivider;
        this.ibFacebook = ibFacebook;
        this.ibInsta = ibInsta;
        this.ibLinkedin = ibLinkedin;
        this.ibTwitter = ibTwitter;
        this.ibYoutube = ibYoutube;
        this.menuLayoutFive = menuLayoutFive;
        this.menuLayoutFour = menuLayoutFour;
        this.menuLayoutOne = menuLayoutOne;
        this.menuLayoutSeven = menuLayoutSeven;
        this.menuLayoutSix = menuLayoutSix;
        this.menuLayoutThree = menuLayoutThree;
        this.menuLayoutTwo = menuLayoutTwo;
        this.progressBar = progressBar;
        this.txtAboutUs = txtAboutUs;
        this.txtBecomeAffiliate = txtBecomeAffiliate;
        this.txtBlog = txtBlog;
        this.txtChatWithKakao = txtChatWithKakao;
        this.txtChatWithUs = txtChatWithUs;
        this.txtContactUs = txtContactUs;
        this.txtCustomTab = txtCustomTab;
        this.txtFaq = txtFaq;
        this.txtName = txtName;
        this.txtRateUsOnPlayStore = txtRateUsOnPlayStore;
        this.txtVersion = txtVersion;
    }

    @NonNull
    public static SettingsBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which stays null until the app sets
        // one with setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SettingsBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the settings layout into root as attachToRoot directs and
        // builds the binding; the component argument is typed Object and passed through unchanged.
        return ViewDataBinding.inflateInternal(inflater, R.layout.settings, root, attachToRoot, component);
    }
}
