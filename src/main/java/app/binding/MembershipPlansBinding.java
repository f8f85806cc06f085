/*
 * Data-binding class for a membership plans layout with a close card, a cover image, a checklist
 * list and three plan cards (annual, quarterly, monthly), each with seven text views. The
 * constructor maps thirty-one ids into a thirty-two-slot array and hands every view to
 * PlanCardsBindingBase, which holds them along with rootLayout. No variables are declared, so the
 * binding keeps only one dirty flag, set by invalidateAll and cleared by executeBindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

public class MembershipPlansBinding extends PlanCardsBindingBase {

    // View ids mapped to their index in the bindings array.
    private static final SparseIntArray sViewsWithIds;
    static {
        // Indices 1 to 31 follow the layout order; slot 0 is the root, which is passed on as the
        // RelativeLayout.
        sViewsWithIds= new SparseIntArray();
        sViewsWithIds.put(R.id.loading_layout, 1);
        sViewsWithIds.put(R.id.design_layout, 2);
        sViewsWithIds.put(R.id.card_close, 3);
        sViewsWithIds.put(R.id.iv_cover, 4);
        sViewsWithIds.put(R.id.txt_title, 5);
        sViewsWithIds.put(R.id.rv_checklist, 6);
        sViewsWithIds.put(R.id.txt_choose_a_membership_plan, 7);
        sViewsWithIds.put(R.id.card_annually, 8);
        sViewsWithIds.put(R.id.txt_annually_title, 9);
        sViewsWithIds.put(R.id.txt_annually_discount, 10);
        sViewsWithIds.put(R.id.txt_recommended_annually, 11);
        sViewsWithIds.put(R.id.txt_annually_discounted_price, 12);
        sViewsWithIds.put(R.id.txt_annually_price, 13);
        sViewsWithIds.put(R.id.txt_annually_recur_time, 14);
        sViewsWithIds.put(R.id.txt_annually_duration, 15);
        sViewsWithIds.put(R.id.card_quarterly, 16);
        sViewsWithIds.put(R.id.txt_quarterly_title, 17);
        sViewsWithIds.put(R.id.txt_quarterly_discount, 18);
        sViewsWithIds.put(R.id.txt_recommended_quarterly, 19);
        sViewsWithIds.put(R.id.txt_quarterly_discounted_price, 20);
        sViewsWithIds.put(R.id.txt_quarterly_price, 21);
        sViewsWithIds.put(R.id.txt_quarterly_recur_time, 22);
        sViewsWithIds.put(R.id.txt_quarterly_duration, 23);
        sViewsWithIds.put(R.id.card_monthly, 24);
        sViewsWithIds.put(R.id.txt_monthly_title, 25);
        sViewsWithIds.put(R.id.txt_monthly_discount, 26);
        sViewsWithIds.put(R.id.txt_recommended_monthly, 27);
        sViewsWithIds.put(R.id.txt_monthly_discounted_price, 28);
        sViewsWithIds.put(R.id.txt_monthly_price, 29);
        sViewsWithIds.put(R.id.txt_monthly_recur_time, 30);
        sViewsWithIds.put(R.id.txt_monthly_duration, 31);
    }
    /**
     * Starts at -1 (all bits set) until the constructor's invalidateAll sets it to 1.
     */
    private long dirtyFlags= -1L;

    public MembershipPlansBinding(final DataBindingComponent bindingComponent, final View root) {
        // Thirty-two slots: the root at index 0 plus the thirty-one registered ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 32, null, sViewsWithIds));
    }

    private MembershipPlansBinding(final DataBindingComponent bindingComponent, final View root, final Object[] views) {
        // Arguments follow the base constructor's parameter order. First come the annual, close,
        // monthly and quarterly cards (indices 8, 3, 24, 16), then the two layouts, the cover, the
        // root at 0 and the checklist. Next are the text views grouped per plan, with the
        // choose-a-plan text at 7 after the annual group. Last come the recommended labels at 11,
        // 27 and 19 and the title at 5.
        super(bindingComponent, root, 0, (MaterialCardView)views[8], (MaterialCardView)views[3], (MaterialCardView)views[24], (MaterialCardView)views[16], (LinearLayoutCompat)views[2], (AppCompatImageView)views[4], (LinearLayoutCompat)views[1], (RelativeLayout)views[0], (RecyclerView)views[6], (AppCompatTextView)views[10], (AppCompatTextView)views[12], (AppCompatTextView)views[15], (AppCompatTextView)views[13], (AppCompatTextView)views[14], (AppCompatTextView)views[9], (AppCompatTextView)views[7], (AppCompatTextView)views[26], (AppCompatTextView)views[28], (AppCompatTextView)views[31], (AppCompatTextView)views[29], (AppCompatTextView)views[30], (AppCompatTextView)views[25], (AppCompatTextView)views[18], (AppCompatTextView)views[20], (AppCompatTextView)views[23], (AppCompatTextView)views[21], (AppCompatTextView)views[22], (AppCompatTextView)views[17], (AppCompatTextView)views[11], (AppCompatTextView)views[27], (AppCompatTextView)views[19], (AppCompatTextView)views[5]);
        // rootLayout is not declared in this class, so it is the inherited field the base received
        // from views[0]. Its mapping tag is cleared, and then setRootTag marks the root with this
        // binding.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound because no variables exist; clearing the flag is all that makes
        // hasPendingBindings return false.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

}
