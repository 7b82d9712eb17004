package androidx.databinding;

/**
 * Stand-in for the mapper that Android's data binding compiler generates for each app (the build
 * here runs no such compiler), which DataBindingUtil loads by this name: it joins the app's own
 * mapper, whose dependencies it adds in turn.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new im.xinda.youdu.ui.DataBinderMapperImpl());
    }
}
