/*
 * Keeps a named, ordered list of Templates with a default, and picks a built-in AGS or Excel log
 * template for a Borehole by looking up fixed names. When none was set, the default falls back to
 * the first listed template, and setting a default adds it to the list if it is absent. Name
 * lookups ignore case and return the first match in list order. Static helpers query or clear each
 * borehole's preferred template.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

public class TemplateManager {

	public static final String AGS_3_BOREHOLE_TEMPLATE = "Standard AGS 3 Borehole Template";
	public static final String AGS_3_TRIAL_PIT_TEMPLATE = "Standard AGS 3 Trial Pit Template";
	public static final String AGS_4_BOREHOLE_TEMPLATE = "Standard AGS 4 Borehole Template";
	public static final String AGS_4_TRIAL_PIT_TEMPLATE = "Standard AGS 4 Trial Pit Template";
	private static final String EXCEL_TRIAL_PIT_TEMPLATE = "Standard Excel Trial Pit Template";
	private static final String EXCEL_BOREHOLE_TEMPLATE = "Standard Excel Borehole Template";

	private List<Template> templates;
	private Template defaultTemplate = null;
	private String name;


	public TemplateManager(String name) {
		this.setName(name);
		this.init();
	}

	private void init() {
		templates = new ArrayList<Template>();
	}

	/**
	 * Empties the list but keeps defaultTemplate, so getDefaultTemplate still returns the earlier
	 * default.
	 */
	public void clear() {
		if(this.hasTemplates()) {
			this.getTemplates().clear();
		}
	}

	/**
	 * Lazily stores the first template as the default, so templates added later do not change it;
	 * with an empty list it returns null.
	 */
	public Template getDefaultTemplate() {
		if(defaultTemplate == null && this.hasTemplates()) {
			defaultTemplate = this.getTemplates().get(0);
		}
		return defaultTemplate;
	}

	/**
	 * A null argument is ignored and leaves the current default. Whether t is already present is
	 * decided by List.contains, that is by Template.equals.
	 */
	public void setDefaultTemplate(Template t) {
		if(t == null) {
			return;
		}
		// t is added to the list when the list does not already contain it.
		if(! this.containsTemplate(t)) {
			// new template, need to add
			this.addTemplate(t);
		}
		this.defaultTemplate = t;
	}

	/**
	 * Re-creates the list if it is null, then appends t without checking for null or duplicates.
	 */
	public void addTemplate(Template t){
		if(this.getTemplates() == null) {
			this.init();
		}
		this.getTemplates().add(t);
	}

	public boolean containsTemplate(Template t) {
		if(t != null && this.hasTemplates()) {
			return this.getTemplates().contains(t);
		}
		return false;
		
	}
	
	public List<Template> getTemplates() {
		return this.templates;
	}
	
	public boolean hasTemplates() {
		if(this.getTemplateCount() > 0) {
			return true;
		}
		
		return false;
	}

	public int getTemplateCount() {
		if(this.getTemplates() == null || this.getTemplates().isEmpty()) {
			return 0;
		}
		return this.getTemplates().size();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String s) {
		this.name = s;
	}

	/**
	 * With all true, returns true only if every borehole has a preferred template; with all false,
	 * returns true if at least one does. A null or empty list gives false. For [set, unset],
	 * all=true returns false at the second entry and all=false returns true at the first.
	 */
	public static boolean isTemplateSet(List<Borehole> boreholes, boolean all) {
		if(boreholes == null || boreholes.isEmpty()) {
			return false;
		}
		
		boolean allBlank = true;
		for(Borehole b : boreholes) {
			boolean template = b.hasPreferredTemplate();
			if(template && ! all) {
				return true;
			}else if(! template && all) {
				return false;
			}
			if(template) {
				allBlank = false;
			}
		}
		// Reached only when the loop finishes. In all mode every borehole had a template, so
		// allBlank is false. In any mode none did, so allBlank stays true.
		if(allBlank) {
			return false;
		}else {
			return true;
		}
	}

	public static void clearTemplates(List<Borehole> boreholes) {
		if(boreholes == null || boreholes.isEmpty()) {
			return;
		}
		
		for(Borehole b : boreholes) {
			b.clearPreferredTemplate();
		}

	}

	/**
	 * Returns null rather than an empty list when no template is a project template.
	 */
	public List<Template> getProjectTemplates(){
		List<Template> projectTemplates = null;
		for(Template t : templates) {
			if(t.isProjectTemplate()) {
				if(projectTemplates == null) {
					projectTemplates = new ArrayList<Template>();
				}
				projectTemplates.add(t);
			}
		}
		return projectTemplates;
	}

	/**
	 * Returns the first template whose name matches s ignoring case, or null.
	 */
	public Template getTemplateByName(String s) {
		for(Template t : getTemplates()) {
			if(t.getName().equalsIgnoreCase(s)) {
				return t;
			}
		}
		return null;
	}

	public Template getAGSTemplate(Borehole b, String agsVersion) {
		Template agsTemplate = null;

		boolean trialPit = false;

		// HOLE_TYPE is read only when LOCA_TYPE is empty.
		String holeType = b.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
		if(holeType.length() < 1) {
			holeType = b.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
		}

		// Type codes TP, IP and OP choose the trial-pit template; any other code chooses the
		// borehole template.
		if(holeType.equalsIgnoreCase("TP") || holeType.equalsIgnoreCase("IP") || holeType.equalsIgnoreCase("OP")){
			trialPit = true;
		}

		// Only "3.x" and "4.x" are recognised, in any case. Other versions return null, and so
		// does a template name that is not in the list.
		if(agsVersion.equalsIgnoreCase("3.x")) {
			if(trialPit) {
				agsTemplate = this.getTemplateByName(AGS_3_TRIAL_PIT_TEMPLATE);
			}else {
				agsTemplate = this.getTemplateByName(AGS_3_BOREHOLE_TEMPLATE);
			}
		}else if(agsVersion.equalsIgnoreCase("4.x")) {
			if(trialPit) {
				agsTemplate = this.getTemplateByName(AGS_4_TRIAL_PIT_TEMPLATE);
			}else {
				agsTemplate = this.getTemplateByName(AGS_4_BOREHOLE_TEMPLATE);
			}
		}

		return agsTemplate;
	}

	public boolean isStandardTemplate(Template t) {
		if(t == null) {
			return false;
		}
		// Compares by reference with the four AGS templates found by name, so a separate template
		// object is not standard even if it shares a name. The two Excel templates are not
		// counted.
		if(t == this.getTemplateByName(AGS_3_TRIAL_PIT_TEMPLATE)
				|| t == this.getTemplateByName(AGS_3_BOREHOLE_TEMPLATE)
				|| t == this.getTemplateByName(AGS_4_TRIAL_PIT_TEMPLATE)
				|| t == this.getTemplateByName(AGS_4_BOREHOLE_TEMPLATE)) {
			return true;
		}
		return false;
	}

	public Template getExcelTemplate(Borehole b) {
		Template excelTemplate = null;

		boolean trialPit = false;

		// Uses the same trial-pit codes as getAGSTemplate, but reads only the LOCATION TYPE
		// attribute and looks up the Excel template names.
		String locaType = b.getAuxiliaryAttributes().getAttributeValue("LOCATION TYPE");

		if(locaType.equalsIgnoreCase("TP")|| locaType.equalsIgnoreCase("IP")|| locaType.equalsIgnoreCase("OP")){
			trialPit = true;
		}

		if(trialPit) {
			excelTemplate = this.getTemplateByName(EXCEL_TRIAL_PIT_TEMPLATE);
		}else {
			excelTemplate = this.getTemplateByName(EXCEL_BOREHOLE_TEMPLATE); 
		}

		return excelTemplate;
	}
}
