package uk.ac.draviren.squirrel.api.metadata.references;

/**
 * Represents a memoir style of reference.
 */
public class Memoir extends Publication 
{

}
