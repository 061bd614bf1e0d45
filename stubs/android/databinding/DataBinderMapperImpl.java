// Stand-in for the data-binding runtime (android.databinding 3.x), which is not served at a usable
// version. This is the app-level mapper the build would generate: it starts from the app's own
// mapper, whose dependencies bring in the modules' mappers.
package android.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.renlaro.app.DataBinderMapperImpl());
    }
}
