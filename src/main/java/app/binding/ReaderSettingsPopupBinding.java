/*
 * Data binding class for the reader settings popup. It declares no variables and only routes its
 * views into the base class. mapBindings fills a 22-slot array: slot 0 is the root, and slots 1 to
 * 21 follow VIEW_IDS. The constructor casts each slot into the position the base constructor
 * expects. dirtyFlags tracks pending work: invalidateAll sets it, and executeBindings clears it
 * without changing any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public class ReaderSettingsPopupBinding extends ReaderSettingsBindingBase {

    /**
     * Maps each view id to its slot in the bindings array. Indices start at 1 because slot 0 holds
     * the root.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(com.satyblissed.learn.R.id.ll_bg, 1);
        VIEW_IDS.put(com.satyblissed.learn.R.id.popup_heading, 2);
        VIEW_IDS.put(com.satyblissed.learn.R.id.font_size_label, 3);
        VIEW_IDS.put(com.satyblissed.learn.R.id.ll_text_size, 4);
        VIEW_IDS.put(com.satyblissed.learn.R.id.txt_text_size, 5);
        VIEW_IDS.put(com.satyblissed.learn.R.id.text_size_seek_bar, 6);
        VIEW_IDS.put(com.satyblissed.learn.R.id.decrease_font_btn, 7);
        VIEW_IDS.put(com.satyblissed.learn.R.id.text_size_label, 8);
        VIEW_IDS.put(com.satyblissed.learn.R.id.increase_font_btn, 9);
        VIEW_IDS.put(com.satyblissed.learn.R.id.line_height_small, 10);
        VIEW_IDS.put(com.satyblissed.learn.R.id.line_height_medium, 11);
        VIEW_IDS.put(com.satyblissed.learn.R.id.line_height_large, 12);
        VIEW_IDS.put(com.satyblissed.learn.R.id.justify_left, 13);
        VIEW_IDS.put(com.satyblissed.learn.R.id.justify, 14);
        VIEW_IDS.put(com.satyblissed.learn.R.id.justify_center, 15);
        VIEW_IDS.put(com.satyblissed.learn.R.id.theme_label, 16);
        VIEW_IDS.put(com.satyblissed.learn.R.id.white_background, 17);
        VIEW_IDS.put(com.satyblissed.learn.R.id.black_background, 18);
        VIEW_IDS.put(com.satyblissed.learn.R.id.sepia_background, 19);
        VIEW_IDS.put(com.satyblissed.learn.R.id.btn_cancel, 20);
        VIEW_IDS.put(com.satyblissed.learn.R.id.btn_resume_learning, 21);
    }

    // Non-zero while bindings are pending.
    private long dirtyFlags;

    public ReaderSettingsPopupBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root
        , ViewDataBinding.mapBindings(bindingComponent, root, 22, null, VIEW_IDS));
    }
    private ReaderSettingsPopupBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero means no observable local fields. Arguments are in the base class's order, not
        // slot order: for example, the first is slot 18 (black_background) as a MaterialCardView,
        // and the root in slot 0 appears sixteenth. Reordering the base parameters requires
        // matching changes here.
        super(bindingComponent, root, 0
            , (MaterialCardView) bindings[18]
            , (MaterialButton) bindings[20]
            , (MaterialButton) bindings[21]
            , (Button) bindings[7]
            , (AppCompatTextView) bindings[3]
            , (Button) bindings[9]
            , (ImageView) bindings[14]
            , (ImageView) bindings[15]
            , (ImageView) bindings[13]
            , (ImageView) bindings[12]
            , (ImageView) bindings[11]
            , (ImageView) bindings[10]
            , (LinearLayoutCompat) bindings[1]
            , (LinearLayoutCompat) bindings[4]
            , (AppCompatTextView) bindings[2]
            , (RelativeLayout) bindings[0]
            , (MaterialCardView) bindings[19]
            , (TextView) bindings[8]
            , (AppCompatSeekBar) bindings[6]
            , (AppCompatTextView) bindings[16]
            , (AppCompatTextView) bindings[5]
            , (MaterialCardView) bindings[17]
            );
        this.dirtyFlags = -1;
        // rootLayout is the base field set from slot 0. Its tag is cleared, and setRootTag then
        // tags the root with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // dirtyFlags goes from -1 to 1, both non-zero, so hasPendingBindings() reports pending work right after
        // construction.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        // The flag is set before requestRebind() is called, so hasPendingBindings() already reports pending when requestRebind() runs.
        requestRebind();
    }
    
    /**
     * There is nothing to bind, so this only resets the flag, after which hasPendingBindings
     * returns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields, no field change ever leads to a rebind.
        switch (localFieldId) {
        default: return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected, because the layout declares none.
        return false;
    }
}
