/*
 * Provides a main entry point whose body performs no work.
 */
package ogms.api.groundhog.test;

public class FaultProfilingTest {
	public static void main(String[] args) {
	}
}
