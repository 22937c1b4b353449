/*
 * Holds a goid and a version number as a mutable pair, with both starting at -1 until they are
 * set.
 */
package ogms.context;

public class GOSDataSource {

	private long goid;
	private long version;

	public GOSDataSource() {
		goid = -1;
		version = -1;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getGoid() {
		return goid;
	}

	public void setGoid(long goid) {
		this.goid = goid;
	}
}
