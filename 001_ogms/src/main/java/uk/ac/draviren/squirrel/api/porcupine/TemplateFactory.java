/*
 * Builds a new Template with fixed page geometry, a two-cell header, a labelled footer and one
 * depth track, creating a new object graph on every call. Only the static createBasicTemplate does
 * work. The constructor is empty, and the renderer-name constants choose each track's renderer by
 * string.
 */
package uk.ac.draviren.squirrel.api.porcupine;

public class TemplateFactory {

	private static final String DEPTH_RENDERER = "Depth Track";
	private static final String INTERVAL_RENDERER = "Interval Track";
	private static final String TEXT_RENDERER = "Text Track";

	public TemplateFactory() {}

	public static Template createBasicTemplate(String name) {
		Template t = new Template();
		t.setName(name);
		t.setUnitsPerPage(10.0);
		t.setWidth("600px");

		t.setLeftMargin("50px");
		t.setPageMargin("50px");
		t.setTopMargin("50px");
		t.setTracksHeight("600px");
		t.setTracksHeaderHeight("150px");

		TemplateHeader header = new TemplateHeader();
		// The header grid is 2 columns by 1 row, so exactly two fields are added below.
		// TemplateHeader's row and column editing indexes fields as row * numColumns + column and
		// walks numRows * numColumns entries, so the field count must match the grid.
		header.setNumColumns(2);
		header.setNumRows(1);
		header.setLogoWidth("100px");
		header.setTitleWidth("500px");
		header.setTitleHeight("25px");
		header.setHeight("100px");

		TemplateField tf1 = new TemplateField();
		tf1.setValue("Page #_PAGE of #_NUMPAGES");
		header.addField(tf1);

		TemplateField tf2 = new TemplateField();
		tf2.setValue("#_DATE");
		header.addField(tf2);

		t.setHeader(header);

		TemplateFooter footer = new TemplateFooter();
		footer.setLabel("Basic Log Template");
		footer.setHeight("50px");

		t.setFooter(footer);

		TrackDefinition depthTD = new TrackDefinition();
		// The one depth track spans the whole width and holds a single object mapped to "left".
		depthTD.setWidth("100%");
		depthTD.getAuxiliaryAttributes().setAuxiliaryAttribute("measurementscale", "depth");
		TrackRendererDefinition trd = new TrackRendererDefinition();
		trd.setImplementation(DEPTH_RENDERER);
		depthTD.setRendererDefinition(trd);

		TrackDefinitionObject depthTDO = new TrackDefinitionObject();
		depthTDO.setFieldMapping("left");
		depthTDO.getAuxiliaryAttributes().setAuxiliaryAttribute("majordivision", "2");
		depthTDO.getAuxiliaryAttributes().setAuxiliaryAttribute("units", "metres");
		depthTD.addTrackDefinitionObject(depthTDO);

		t.addTrackDefinition(depthTD);

		return t;
	}

}
