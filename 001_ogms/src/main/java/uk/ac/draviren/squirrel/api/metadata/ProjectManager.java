/*
 * Keeps one static HashSet of GenericProject objects shared by all callers, with lookups that
 * filter it down to ExternalProject instances. Lookups by contents and by name walk that filtered
 * list in the set's iteration order and return the first match, or null if there is none.
 */
package uk.ac.draviren.squirrel.api.metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;

/**
 * ProjectManager maintains a static set of {@link GenericProject}s.
 */
public class ProjectManager
{
	private static Set<GenericProject> projects = new HashSet<GenericProject>();
	
	public static void addProject(GenericProject p) {
		getProjects().add(p);
	}
	public static Set<GenericProject> getProjects() {
		return projects;
	}
	
	public static boolean hasProjects() {
		if(getProjects() != null && getProjects().size() > 0)
			return true;
		else 
			return false;
	}
	
	public static List<ExternalProject> getExternalProjects() {
		List<ExternalProject> rtn = new ArrayList<ExternalProject>();
		if(hasProjects()) {
			for(GenericProject gp : getProjects()) {
				if(gp instanceof ExternalProject) {
					rtn.add((ExternalProject) gp);
				}
			}
			return rtn;
		} else {
			return rtn;
		}
	}
	public static ExternalProject getExternalProjectByContents(GeologicalObjectCollection contents) {
		for(ExternalProject ep : getExternalProjects())
		{
			GeologicalObjectCollection projectContents = ep.getBoreholeCollection();
			// Matches by reference, not by equals: only the exact collection object returned by
			// getBoreholeCollection counts.
			if(projectContents != null && projectContents == contents) return ep;
		}
		return null;
	}
	public static ExternalProject findProjectByName(String name)
	{
		for(ExternalProject ep : getExternalProjects())
		{
			// The name comparison ignores case, so "North" and "NORTH" match.
			if(ep.getName().equalsIgnoreCase(name))
			{
				return ep;
			}
		}
		return null;
	}

}
