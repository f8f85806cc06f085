package androidx.databinding;

/** The per-app component interface that the data binding compiler generates; this app's adapters need none. */
public interface DataBindingComponent {
}
