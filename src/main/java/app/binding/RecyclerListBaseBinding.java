/*
 * Holds a list screen's RecyclerView, a ProgressBar and a nested EmptyLayoutBinding for the
 * no-results block. inflate passes the fragment_webinar_search layout to
 * ViewDataBinding.inflateInternal, whose concrete subclass supplies the three parts to this
 * constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.satyblissed.learn.R;

/**
 * Abstract binding for a list screen (the webinar search): the list, its progress bar and the
 * empty-state block.
 */
public abstract class RecyclerListBaseBinding extends ViewDataBinding {
    /**
     * emptyLayout is a nested binding rather than a View. Its root and its title and message text
     * views are reached through it, for example emptyLayout.getRoot().
     */
    @NonNull
    public final EmptyLayoutBinding emptyLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;

    protected RecyclerListBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EmptyLayoutBinding emptyLayout,
            ProgressBar progressBar,
            RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyLayout = emptyLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static RecyclerListBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which stays null until the app sets one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RecyclerListBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // Inflates fragment_webinar_search into root as attachToRoot directs and returns the
        // binding built for it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_webinar_search, root, attachToRoot, component);
    }
}
