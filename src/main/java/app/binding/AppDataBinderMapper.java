/*
 * Registers each data binding layout once, in a static block, under two keys: the layout id maps
 * to a constructor for its binding, and the tag "layout/<name>_0" maps back to the layout id.
 * getDataBinder looks up the factory for a layout id and builds the binding around one root view.
 * getLayoutId turns a root tag into its layout id. The multi-view and BR-name queries return null.
 */
package app.binding;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Maps the app's data binding layouts to their binding classes, as the data binding compiler's
 * generated mapper does.
 */
public class AppDataBinderMapper extends DataBinderMapper {
    /**
     * Keyed by layout resource id; each factory takes the binding component and the root view.
     */
    private static final SparseArray<BiFunction<DataBindingComponent, View, ViewDataBinding>> BINDINGS = new SparseArray<>();
    /**
     * Maps a root tag to its layout id; getLayoutId reports a missing entry as 0.
     */
    private static final Map<String, Integer> LAYOUT_TAGS = new HashMap<>();

    static {
        // BINDINGS
        add("address_form", R.layout.address_form, AddressFormBindingImpl::new);
        add("blocked_users", R.layout.blocked_users, BlockedUsersBinding::new);
        add("bookmark_edit", R.layout.bookmark_edit, BookmarkEditBinding::new);
        add("delete_dialog", R.layout.delete_dialog, DeleteDialogBindingImpl::new);
        add("discount", R.layout.discount, DiscountBinding::new);
        add("filter_sheet", R.layout.filter_sheet, FilterSheetBindingImpl::new);
        add("item_field_list_picker", R.layout.item_field_list_picker, FieldListPickerBindingImpl::new);
        add("item_field_list_picker_billing_details", R.layout.item_field_list_picker_billing_details, CardAutoCompleteBinding::new);
        add("item_field_radio_group", R.layout.item_field_radio_group, FieldRadioGroupBindingImpl::new);
        add("activity_email_phone_login", R.layout.activity_email_phone_login, SignUpFormBinding::new);
        add("activity_report_block", R.layout.activity_report_block, ReportBlockBindingImpl::new);
        add("bottomsheet_payment_option", R.layout.bottomsheet_payment_option, PaymentOptionSheetBindingImpl::new);
        add("fragment_webinar_search", R.layout.fragment_webinar_search, RecyclerListBinding::new);
        add("home", R.layout.home, HomeBindingImpl::new);
        add("membership_plans", R.layout.membership_plans, MembershipPlansBinding::new);
        add("profile_form", R.layout.profile_form, ProfileFormBinding::new);
        add("reader_settings_popup", R.layout.reader_settings_popup, ReaderSettingsPopupBinding::new);
        add("settings", R.layout.settings, SettingsBindingImpl::new);
        add("text_field", R.layout.text_field, TextFieldBindingImpl::new);
        add("timer", R.layout.timer, TimerBindingImpl::new);
    }

    /**
     * Registers both keys; for example, "home" with R.layout.home adds the tag "layout/home_0" and
     * files the HomeBindingImpl constructor under that id. A repeated layout id or name replaces
     * the earlier entry.
     */
    private static void add(String name, int layoutId, BiFunction<DataBindingComponent, View, ViewDataBinding> factory) {
        BINDINGS.put(layoutId, factory);
        LAYOUT_TAGS.put("layout/" + name + "_0", layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        BiFunction<DataBindingComponent, View, ViewDataBinding> factory = BINDINGS.get(layoutId);
        // Returns null for a layout id that is not registered in the static block.
        return factory == null ? null : factory.apply(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for every layout, so a layout whose root spans several views gets no
        // binding from this mapper.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUT_TAGS.get(tag);
        // A null tag and an unknown tag both give 0.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
