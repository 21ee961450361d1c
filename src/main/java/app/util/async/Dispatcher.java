/*
 * submit runs a Work and returns whatever Object the implementation defines.
 */
package app.util.async;

public interface Dispatcher {

	interface Work {
		Object execute();
	}

	Object submit(Work work);
}
