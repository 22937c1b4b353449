/*
 * Provides a main entry point whose body performs no work.
 */
package ogms.api.grid.test;

public class GridQueryTest {

	public static void main(String[] args) {
	}

}
