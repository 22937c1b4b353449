/*
 * Empty test entry point whose main method ignores its arguments and returns.
 */
package ogms.api.stratigraphy.test;

public class RockCodeLibraryTest {

    public static void main(String[] args) {
    }
}
