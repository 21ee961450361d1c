/*
 * Mutable holder pairing a long running total with an int count; each is set and read
 * independently.
 */
package app.model;

public class Counter {

	private long total;
	private int count;

	public long getTotal() {
		return total;
	}

	public int getCount() {
		return count;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
