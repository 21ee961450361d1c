package e5;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the component framework's component: the type it provides, its dependencies and
 * the factory that makes it from a container.
 */
public final class c_2 {

	/** Makes a component's instance from the container. */
	public interface Factory {
		Object create(e_2 container);
	}

	final Class<?> type;
	final boolean set;
	final Set<r_2> dependencies;
	final Factory factory;

	private c_2(Class<?> type, boolean set, Set<r_2> dependencies, Factory factory) {
		this.type = type;
		this.set = set;
		this.dependencies = dependencies;
		this.factory = factory;
	}

	/** A builder of the one component that provides the type. */
	public static Builder e(Class<?> type) {
		return new Builder(type, false);
	}

	/** A builder of one of the components that provide the type. */
	public static Builder m(Class<?> type) {
		return new Builder(type, true);
	}

	/** One of the components that provide the type, with a fixed value. */
	public static c_2 l(Object value, Class<?> type) {
		return m(type).e(container -> value).c();
	}

	public static final class Builder {
		private final Class<?> type;
		private final boolean set;
		private final Set<r_2> dependencies = new HashSet<>();
		private Factory factory;

		private Builder(Class<?> type, boolean set) {
			this.type = type;
			this.set = set;
		}

		public Builder b(r_2 dependency) {
			dependencies.add(dependency);
			return this;
		}

		public Builder e(Factory factory) {
			this.factory = factory;
			return this;
		}

		public c_2 c() {
			return new c_2(type, set, dependencies, factory);
		}
	}
}
