/*
 * Binds the timer layout's eight non-root views to typed fields and accepts one variable, a
 * TimerViewModel. The public constructor maps the view tree into a 9-slot array through viewIdMap,
 * the private one casts slots into the base constructor, and the root goes to mboundView0.
 * setVariable sends id 1 to setModel. The dirty flag is set by invalidateAll and cleared by
 * executeBindings, and it does not depend on the model.
 */
package app.binding;

import android.util.SparseIntArray;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

public class TimerBindingImpl extends TimerBinding  {

    /**
     * Slots 1 to 8; slot 0 is the root ConstraintLayout.
     */
    private static final  SparseIntArray viewIdMap;
    static  {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.clTimer, 1);
        viewIdMap.put(R.id.thumbnail, 2);
        viewIdMap.put(R.id.timer_label, 3);
        viewIdMap.put(R.id.timer_text, 4);
        viewIdMap.put(R.id.message_text, 5);
        viewIdMap.put(R.id.groupTimer, 6);
        viewIdMap.put(R.id.progressbar_meeting_room, 7);
        viewIdMap.put(R.id.clContainer, 8);
    }

    
    /**
     * Starts at -1, so hasPendingBindings is true before the first executeBindings.
     */
    private long dirtyFlags = -1;
    public TimerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,  android.view.View view) {
        // Length 9 is one more than the largest slot, 8.
        this(bindingComponent, view , ViewDataBinding.mapBindings(bindingComponent, view, 9, null, viewIdMap));
    }
    private TimerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,  android.view.View view, java.lang.Object[] bindings) {
        // Three TextViews at slots 5, 3 and 4 share a type, so a swapped index among them compiles
        // and runs but binds the wrong text view.
        super(bindingComponent, view, 0
            ,(android.widget.FrameLayout)bindings[8]
            ,(androidx.constraintlayout.widget.ConstraintLayout)bindings[1]
            ,(androidx.constraintlayout.widget.Group)bindings[6]
            ,(android.widget.TextView)bindings[5]
            ,(android.widget.ProgressBar)bindings[7]
            ,(android.widget.ImageView)bindings[2]
            ,(android.widget.TextView)bindings[3]
            ,(android.widget.TextView)bindings[4]
            );
        
        
        // The root must be a ConstraintLayout. Its tag is cleared and setRootTag stores this
        // binding on it before invalidateAll schedules the first rebind.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout)bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    /**
     * Any nonzero value marks the binding as pending, and executeBindings resets it to 0.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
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
    @Override
    protected boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, java.lang.Object variable) {
        // Only this id is handled. Any other id, or a non-TimerViewModel value for this id, is
        // rejected: the first returns false and the second throws ClassCastException.
        if (1 == variableId) {
            setModel((viewmodel.TimerViewModel) variable);
            return true;
        }
        return false;
    }
    /**
     * Only stores the model. It neither marks the flag dirty nor requests a rebind, and
     * executeBindings here reads no field of it.
     */
    @Override
    public void setModel(@Nullable viewmodel.TimerViewModel Model) {
        this.mModel = Model;
    }

    private androidx.constraintlayout.widget.ConstraintLayout mboundView0;
}
