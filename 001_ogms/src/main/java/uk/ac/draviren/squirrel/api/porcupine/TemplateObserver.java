/*
 * Callback interface whose implementations receive a Template through update.
 */
package uk.ac.draviren.squirrel.api.porcupine;

public interface TemplateObserver {

	public void update(Template t);
	
}
