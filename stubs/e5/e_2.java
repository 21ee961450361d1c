package e5;

import java.util.Set;

/** Stand-in for the component framework's container, which the host hands to each factory. */
public interface e_2 {
	<T> T a(Class<T> type);

	<T> Set<T> d(Class<T> type);
}
