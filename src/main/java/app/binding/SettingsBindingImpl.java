/*
 * Concrete data binding for the settings layout. mapBindings fills a 36-slot array, and the
 * constructor passes most slots to SettingsBindingBase in the order that constructor takes them.
 * It keeps the root, a container and seven included rows as private fields. Slots found by view ID
 * come from sViewsWithIds; the others read here (1 to 11 and 14 to 17) are filled by mapBindings
 * from view tags. The layout has no variables, so rebinding only clears one dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public class SettingsBindingImpl extends SettingsBindingBase {

    // View IDs mapped to their index in the bindings array.
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each value picks the array slot a view lands in and must agree with the index read in
        // the private constructor; slots 12 and 13 are wrapped in DividerBinding there.
        sViewsWithIds.put(R.id.faq_divider, 12);
        sViewsWithIds.put(R.id.contact_us_divider, 13);
        sViewsWithIds.put(R.id.txt_name, 18);
        sViewsWithIds.put(R.id.ib_insta, 19);
        sViewsWithIds.put(R.id.ib_facebook, 20);
        sViewsWithIds.put(R.id.ib_twitter, 21);
        sViewsWithIds.put(R.id.ib_youtube, 22);
        sViewsWithIds.put(R.id.ib_linkedin, 23);
        sViewsWithIds.put(R.id.txt_blog, 24);
        sViewsWithIds.put(R.id.txt_custom_tab, 25);
        sViewsWithIds.put(R.id.txt_about_us, 26);
        sViewsWithIds.put(R.id.txt_faq, 27);
        sViewsWithIds.put(R.id.txt_contact_us, 28);
        sViewsWithIds.put(R.id.txt_become_affiliate, 29);
        sViewsWithIds.put(R.id.txt_chat_with_us, 30);
        sViewsWithIds.put(R.id.txt_chat_with_kakao, 31);
        sViewsWithIds.put(R.id.txt_rate_us_on_play_store, 32);
        sViewsWithIds.put(R.id.progress_bar, 33);
        sViewsWithIds.put(R.id.btn_switch_website, 34);
        sViewsWithIds.put(R.id.txt_version, 35);
    }

    /**
     * Non-zero from the start; invalidateAll() narrows it to 1 and executeBindings() clears it to
     * 0.
     */
    private long mDirtyFlags = -1L;
    
    private final RelativeLayout rootLayout;
    private final LinearLayoutCompat containerLayout;
    private final DividerBinding includedRowOne;
    private final DividerBinding includedRowTwo;
    private final DividerBinding includedRowThree;
    private final DividerBinding includedRowFour;
    private final DividerBinding includedRowFive;
    private final DividerBinding includedRowSix;
    private final DividerBinding includedRowSeven;

    public SettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 36 covers slots 0 through 35. A slot with no matching view stays null, which the
        // DividerBinding guards below check for.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 36, null, sViewsWithIds));
    }

    private SettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // Slots 12 and 13 are wrapped in DividerBinding only when present, so an empty slot passes
        // null instead of calling bind() on null.
        super(bindingComponent, root, 0, (MaterialButton) bindings[34],
                bindings[13] != null ? DividerBinding.bind((View) bindings[13]) : null,
                bindings[12] != null ? DividerBinding.bind((View) bindings[12]) : null,
                (AppCompatImageButton) bindings[20],
                (AppCompatImageButton) bindings[19],
                (AppCompatImageButton) bindings[23],
                (AppCompatImageButton) bindings[21],
                (AppCompatImageButton) bindings[22],
                (LinearLayoutCompat) bindings[4],
                (LinearLayoutCompat) bindings[5],
                (LinearLayoutCompat) bindings[2],
                (LinearLayoutCompat) bindings[7],
                (LinearLayoutCompat) bindings[6],
                (LinearLayoutCompat) bindings[3],
                (LinearLayoutCompat) bindings[8],
                (ProgressBar) bindings[33],
                (AppCompatTextView) bindings[26],
                (AppCompatTextView) bindings[29],
                (AppCompatTextView) bindings[24],
                (AppCompatTextView) bindings[31],
                (AppCompatTextView) bindings[30],
                (AppCompatTextView) bindings[28],
                (AppCompatTextView) bindings[25],
                (AppCompatTextView) bindings[27],
                (AppCompatTextView) bindings[18],
                (AppCompatTextView) bindings[32],
                (AppCompatTextView) bindings[35]
                );
        // These fields are assigned by the superclass constructor, so this must run after super().
        // Clearing the tags drops the markers mapBindings matched to fill their slots.
        menuLayoutOne.setTag(null);
        menuLayoutTwo.setTag(null);
        menuLayoutThree.setTag(null);
        menuLayoutFour.setTag(null);
        menuLayoutFive.setTag(null);
        menuLayoutSix.setTag(null);
        menuLayoutSeven.setTag(null);
        // Slot 0 is the root and slot 1 the container; both casts throw ClassCastException if
        // those views are of other types.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.containerLayout = (LinearLayoutCompat) bindings[1];
        this.containerLayout.setTag(null);
        // The seven included rows come from slots 9, 10, 11 and 14 to 17. Each stays null when its
        // slot is empty rather than calling DividerBinding.bind on null.
        this.includedRowOne = bindings[9] != null ? DividerBinding.bind((View) bindings[9]) : null;
        this.includedRowTwo = bindings[10] != null ? DividerBinding.bind((View) bindings[10]) : null;
        this.includedRowThree = bindings[11] != null ? DividerBinding.bind((View) bindings[11]) : null;
        this.includedRowFour = bindings[14] != null ? DividerBinding.bind((View) bindings[14]) : null;
        this.includedRowFive = bindings[15] != null ? DividerBinding.bind((View) bindings[15]) : null;
        this.includedRowSix = bindings[16] != null ? DividerBinding.bind((View) bindings[16]) : null;
        this.includedRowSeven = bindings[17] != null ? DividerBinding.bind((View) bindings[17]) : null;
        // Tagging the root and scheduling the first rebind come last, so both see a fully built
        // binding.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the single dirty bit; the layout has no variables that need more. The lock makes the
     * write visible to hasPendingBindings() and executeBindings(), which take the same lock.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // No observable fields are registered, since the super call passes 0, so no field change
        // ever needs a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
