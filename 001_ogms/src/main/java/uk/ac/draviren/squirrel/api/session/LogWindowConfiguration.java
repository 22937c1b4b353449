/*
 * Keeps a log window's settings as flexible attributes, with the window name held under the "NAME"
 * key in a store that is created on first access.
 */
package uk.ac.draviren.squirrel.api.session;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * @see uk.ac.draviren.squirrel.api.io.Writable
 * @see uk.ac.draviren.squirrel.api.metadata.Named
 */
public class LogWindowConfiguration implements Named, FlexibleAttribution,
		Writable {

	private AuxiliaryAttributes attrs;

	public String getName() {
		// Returns an empty string rather than null when no NAME attribute has been set.
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(
				"NAME");
		if (aa != null)
			return aa.getValue();
		return "";
	}

	public void setName(String pageName) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(
				"NAME", pageName);
	}

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (attrs == null) {
			attrs = new AuxiliaryAttributes();
		}
		return attrs;
	}

}
