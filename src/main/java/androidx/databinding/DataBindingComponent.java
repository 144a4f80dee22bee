package androidx.databinding;

/**
 * The component that the data-binding compiler writes for the app. Every binding adapter of the
 * modules is a static method, so no *BindingImpl asks the component for an adapter instance and
 * the interface declares no getters.
 */
public interface DataBindingComponent {
}
