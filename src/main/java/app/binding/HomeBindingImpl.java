/*
 * Binds the home screen's 15 non-root views, including the search, notification, app bar, offer
 * pager and container views, to typed fields; there are no variables or expressions. The public
 * constructor maps the view tree into a 16-slot array through viewIdMap, and the private one casts
 * each slot into the base constructor's parameters by index. The only state is a dirty flag that
 * invalidateAll sets, executeBindings clears and hasPendingBindings reads.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

public class HomeBindingImpl extends BaseHomeBinding  {

    /**
     * Each id gets a fixed slot from 1 to 15; slot 0 is the root. A new view needs a new slot
     * here, a larger array length and a matching cast below.
     */
    private static final  SparseIntArray viewIdMap;
    static  {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.card_profile_pic, 1);
        viewIdMap.put(R.id.frame_notifications, 2);
        viewIdMap.put(R.id.ib_notifications, 3);
        viewIdMap.put(R.id.txt_notification_count, 4);
        viewIdMap.put(R.id.ib_search, 5);
        viewIdMap.put(R.id.frame_search, 6);
        viewIdMap.put(R.id.actv_search, 7);
        viewIdMap.put(R.id.ib_close_new, 8);
        viewIdMap.put(R.id.parent_container, 9);
        viewIdMap.put(R.id.app_bar, 10);
        viewIdMap.put(R.id.toolbar_layout, 11);
        viewIdMap.put(R.id.offer_container, 12);
        viewIdMap.put(R.id.store_offers_pager, 13);
        viewIdMap.put(R.id.viewPagerCountDots, 14);
        viewIdMap.put(R.id.frame_container, 15);
    }

    
    /**
     * Nonzero from the start, so hasPendingBindings returns true until the first executeBindings.
     */
    private long dirtyFlags = -1;
    public HomeBindingImpl(DataBindingComponent bindingComponent,  View view) {
        // Length 16 is one more than the largest slot, 15.
        this(bindingComponent, view , ViewDataBinding.mapBindings(bindingComponent, view, 16, null, viewIdMap));
    }
    private HomeBindingImpl(DataBindingComponent bindingComponent,  View view, Object[] bindings) {
        // Four FrameLayouts (slots 15, 2, 6, 12) and three AppCompatImageButtons (8, 3, 5) share
        // types, so a wrong index among them compiles and runs but puts a view in the wrong field.
        // Other wrong indexes fail with ClassCastException here.
        super(bindingComponent, view, 0
            ,(AppCompatAutoCompleteTextView)bindings[7]
            ,(AppBarLayout)bindings[10]
            ,(MaterialCardView)bindings[1]
            ,(FrameLayout)bindings[15]
            ,(FrameLayout)bindings[2]
            ,(FrameLayout)bindings[6]
            ,(AppCompatImageButton)bindings[8]
            ,(AppCompatImageButton)bindings[3]
            ,(AppCompatImageButton)bindings[5]
            ,(FrameLayout)bindings[12]
            ,(CoordinatorLayout)bindings[9]
            ,(ViewPager)bindings[13]
            ,(CollapsingToolbarLayout)bindings[11]
            ,(AppCompatTextView)bindings[4]
            ,(LinearLayout)bindings[14]
            );
        
        // The root must be a LinearLayoutCompat. Clearing its tag and calling setRootTag lets this
        // binding be found from the root view, and invalidateAll is called only after all fields
        // are set.
        this.rootLayout = (LinearLayoutCompat)bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    /**
     * Sets the flag to 1 under the lock, then calls requestRebind to schedule executeBindings.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
    /**
     * Has no expressions to run, so it only clears the flag; hasPendingBindings is then false
     * until the next invalidateAll.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Always false, matching the zero local fields given to the base constructor.
     */
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    private LinearLayoutCompat rootLayout;
}
