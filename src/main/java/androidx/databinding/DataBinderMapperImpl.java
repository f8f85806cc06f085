package androidx.databinding;

/** The per-app mapper that DataBindingUtil loads by this name: the app's layouts to their binding classes. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.binding.AppDataBinderMapper());
    }
}
