// Stand-in for oracle.help.library.helpset.HelpSetParseException (Oracle Help for Java, not
// served by any registry here).
package oracle.help.library.helpset;

/**
 * Thrown when a helpset file or its map file cannot be read.
 */
public class HelpSetParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public HelpSetParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
