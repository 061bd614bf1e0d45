// Stand-in for the data-binding runtime (android.databinding 3.x), which is not served at a usable
// version. The app's binding adapters are all static, so the generated component has no getters.
package android.databinding;

/**
 * Holder of the instance binding adapters of a layout. The app declares none.
 */
public interface DataBindingComponent {
}
