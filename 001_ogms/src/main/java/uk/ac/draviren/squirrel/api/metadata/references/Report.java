package uk.ac.draviren.squirrel.api.metadata.references;

/**
 * Represents a Report.
 */
public class Report extends Publication 
{

}
