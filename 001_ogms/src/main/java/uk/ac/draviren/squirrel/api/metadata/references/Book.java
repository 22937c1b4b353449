package uk.ac.draviren.squirrel.api.metadata.references;

/**
 * Represents a book style of reference.
 */
public class Book extends Publication 
{

}
