package uk.ac.draviren.squirrel.api.sitemodel;

/**
 * This class represents an Exception relevant to the site model API.
 *
 *
 * @see Exception
 */
public class LinkageEntropyException extends Exception {

    /**
     * Carries no message or cause.
     */
    public LinkageEntropyException() {
    }
}
