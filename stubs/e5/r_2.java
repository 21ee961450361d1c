package e5;

/** Stand-in for the component framework's dependency: a required type or a set of a type. */
public final class r_2 {

	final Class<?> type;
	final boolean set;

	private r_2(Class<?> type, boolean set) {
		this.type = type;
		this.set = set;
	}

	/** Depends on every component that provides the type. */
	public static r_2 l(Class<?> type) {
		return new r_2(type, true);
	}

	/** Depends on the one component that provides the type. */
	public static r_2 j(Class<?> type) {
		return new r_2(type, false);
	}
}
