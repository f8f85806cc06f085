/*
 * Declares the view fields and inflation entry points for the data binding of the
 * activity_report_block layout; a concrete subclass supplies the views and the rebinding logic.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public abstract class ReportBlockBinding extends ViewDataBinding {
    public final MaterialButton btnSubmit;

    public final AppCompatImageButton ibClose;

    public final RecyclerView rvReportBlock;

    public final AppCompatTextView txtDescription;

    public final AppCompatTextView txtTitle;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields to track; the view
     * arguments are stored directly in the public fields.
     */
    protected ReportBlockBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton btnSubmit, AppCompatImageButton ibClose, RecyclerView rvReportBlock,
            AppCompatTextView txtDescription, AppCompatTextView txtTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSubmit = btnSubmit;
        this.ibClose = ibClose;
        this.rvReportBlock = rvReportBlock;
        this.txtDescription = txtDescription;
        this.txtTitle = txtTitle;
    }

    public static ReportBlockBinding inflate(LayoutInflater inflater) {
        // Delegates using the default binding component that DataBindingUtil holds globally.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ReportBlockBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and no attachment, so the caller must add getRoot() to a
        // container itself; the cast assumes inflateInternal built a ReportBlockBinding for this
        // layout.
        return (ReportBlockBinding) inflateInternal(inflater, R.layout.activity_report_block, null, false, component);
    }
}
