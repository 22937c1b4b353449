// Stand-in for oracle.help.CSHManager (Oracle Help for Java, not served by any registry here):
// only the constructor the project calls.
package oracle.help;

/**
 * Context-sensitive help manager for a {@link Help} system; no components are registered with
 * it, so it only keeps the help system.
 */
public class CSHManager {

    private final Help help;

    public CSHManager(Help help) {
        this.help = help;
    }
}
