package uk.ac.draviren.squirrel.api.geologicalobjects;

/**
 * Whether a log's markers are depth intervals or depth picks.
 */
public enum BoreholeLogType { INTERVAL_BASED, PICK_BASED }
