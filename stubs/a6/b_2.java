package a6;

/** Stand-in for Firebase's provider of a component that may arrive later. */
public interface b_2<T> {

	T get();
}
