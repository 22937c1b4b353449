package uk.ac.draviren.squirrel.api.metadata.references;

/**
 * Represents a Journal.
 */
public class Journal extends Publication 
{

}
