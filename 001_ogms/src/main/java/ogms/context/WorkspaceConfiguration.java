/*
 * Holds a workspace name, a path and a list of typed resources, and filters those resources by
 * WorkspaceObjectType. The resource list is created on the first non-null add, so it stays null
 * until then.
 */
package ogms.context;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceConfiguration {
	private List<WorkspaceResource> resources;

	private String name;
	private String path;

	public void addResource(WorkspaceResource resource) {
		if (resource == null)
			return;
		if (resources == null) {
			resources = new ArrayList<WorkspaceResource>();
		}
		resources.add(resource);
	}

	/**
	 * Returns null if nothing was ever added, but an empty list when resources exist and none
	 * match; the comparison uses enum identity.
	 */
	public List<WorkspaceResource> getResourcesByType(WorkspaceObjectType type) {
		if (resources == null) {
			return null;
		}
		List<WorkspaceResource> matches = new ArrayList<WorkspaceResource>();
		for (WorkspaceResource wsr : resources) {
			if (wsr.getType() == type)
				matches.add(wsr);
		}
		return matches;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WorkspaceConfiguration(String name, String path) {
		setName(name);
		setPath(path);
	}

	@Override
	public String toString() {
		// Resource names, then name and path, are joined with no separators.
		StringBuilder sb = new StringBuilder();
		if (resources != null) {
			for (WorkspaceResource wr : resources) {
				sb.append(wr.toString());
			}
		}
		sb.append(name);
		sb.append(path);
		return sb.toString();
	}
}
