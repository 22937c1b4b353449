package uk.ac.draviren.squirrel.api.metadata;

import ogms.api.util.NameValuePair;

/**
 * An alternative identifier of a geological object: a name and value, with the
 * source the identifier came from and an optional description.
 */
public class IdentityAttribute extends NameValuePair {

	private String source;
	private String description;

	public IdentityAttribute(String name, String value) {
		super(name, value);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
