package ogms.api.grid;

/**
 * Class for handling the time dimension of grids.
 */
public class Grid4D {


	/**
	 * The no-argument constructor leaves one step, no increment and a start of -1.
	 */
	private int steps = 1;

	/**
	 * Free text such as '1 month'; it is stored and returned, never parsed here.
	 */
	private String increment = null;

	private long start = -1;

	/**
	 * Constructor.
	 */
	public Grid4D () {
	}

	/**
	 * Constructor.
	 * @param steps            The number of values of the dimension.
	 * @param increment        The size of the increment, e.g. '1 month'.
	 * @param start        	   The starting value of the dimension.
	 */
	public Grid4D (int steps, String increment, long start) {
		this.steps = steps;
		this.increment = increment;
		this.start = start;
	}

	/**
	 * Returns the number of steps in the time dimension.
	 * @return	The number of steps.
	 */
	public int getSteps () {
		return steps;
	}

	/**
	 * Returns the size of the increment as a string.
	 * @return	The increment as a string, e.g. '1 day'.
	 */
	public String getIncrement () {
		return increment;
	}

	/**
	 * Returns the numeric value of the starting value of the dimension.
	 * @return	The starting value of the time dimension.
	 */
	public long getStart () {
		return start;
	}

	@Override
	public String toString () {
		// Prints "null" for an unset increment.
		String str = "TIME: Steps=" + getSteps() + ", increment=" + getIncrement() + ", start=" + getStart();
		return str;
	}
}
