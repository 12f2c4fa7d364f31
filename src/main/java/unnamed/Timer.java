/*
 * A final class with no fields; constructing it is all it does.
 */
package unnamed;

public final class Timer {

	public Timer() {
		super();
		new StringBuffer();
	}

}
