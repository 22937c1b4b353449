/*
 * Callback contract for code that wants to be handed a BoreholeLog through notify.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;

public interface BoreholeLogObserver
{
    void notify(BoreholeLog bl);
}
