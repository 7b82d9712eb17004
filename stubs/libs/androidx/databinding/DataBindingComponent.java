package androidx.databinding;

/**
 * Stand-in for the interface that Android's data binding compiler generates for each app (the
 * build here runs no such compiler). The app declares no instance binding adapters, so it has no
 * members.
 */
public interface DataBindingComponent {
}
