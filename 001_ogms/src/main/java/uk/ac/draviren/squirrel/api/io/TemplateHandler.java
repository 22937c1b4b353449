/*
 * A SAX handler that builds Template objects from XML, one per template element, and collects them
 * for getTemplates after parsing. startElement creates or configures the object for each element,
 * and endElement attaches it to its parent, fills in defaults and clears the current reference.
 * The current* fields are the state shared between the two callbacks. Their use requires nesting:
 * header, footer, tracks and trackdefinition inside template; logo and title inside header; label
 * and dictionary inside footer; field inside header or footer; and trackdefinitionobject inside
 * trackdefinition. An element whose parent is not open is reported and ignored.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateComponent;
import uk.ac.draviren.squirrel.api.porcupine.TemplateField;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFooter;
import uk.ac.draviren.squirrel.api.porcupine.TemplateHeader;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;
import uk.ac.draviren.squirrel.api.porcupine.TrackRendererDefinition;

public class TemplateHandler extends DefaultHandler {

    /**
     * Template being built; set at template start and cleared at its end, so later elements
     * outside a template are rejected.
     */
    private Template currentTemplate;
    /**
     * Open header or footer; logo and title need it to be a TemplateHeader, while label and
     * dictionary need a TemplateFooter.
     */
    private TemplateComponent currentTemplateComponent;
    private TemplateField currentTemplateField;
    private List<Template> templates = new ArrayList<Template>();
    private TrackDefinition currentTrackDefinition;
    private TrackDefinitionObject currentTrackDefinitionObject;
    /**
     * Rows times columns from the last header; fields are accepted only while the count stays at
     * or below it.
     */
    private int numberRequiredFields;
    /**
     * Fields seen in the current header or footer, counted at field start; reset by each header
     * and footer.
     */
    private int numberActualFields;
    /**
     * Every template parsed by this handler gets this same name.
     */
    private String name = "NAME";
    /**
     * True between a trackdefinitionobject's start and end; it routes FlexiAttribute to the object
     * instead of to its track definition.
     */
    private boolean readingTrackDefinition=false;

    public TemplateHandler(String templateName) {
        name = templateName;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * Element names are matched case-insensitively against qName, so localName and namespaces play
     * no part.
     */
    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes)
            throws SAXException {

        if (qName.equalsIgnoreCase("template")) {
            // start depth
            String startDepthStr = attributes.getValue("startdepth");
            // -999 stays when the attribute is absent or not an integer, and is passed on to
            // setStartDepth as it is.
            int startDepth = -999;
            if (startDepthStr != null) {
                try {
                    startDepth = Integer.parseInt(startDepthStr);
                } catch (Exception e) {
                    System.err.println("Start depth attribute contains invalid data - must be an integer");
                }
            }

            // end depth
            String endDepthStr = attributes.getValue("enddepth");
            int endDepth = -999;
            if (endDepthStr != null) {
                try {
                    endDepth = Integer.parseInt(endDepthStr);
                } catch (Exception e) {
                    System.err.println("End depth attribute contains invalid data - must be an integer");
                }
            }

            // width of page
            String width = attributes.getValue("width");
            String lm = attributes.getValue("leftmargin");
            String tm = attributes.getValue("topmargin");
            String pm = attributes.getValue("pagemargin");
            // A width or margin given as a percentage is discarded; at template end, left and top
            // margins left null become "10px", while width and page margin get no default.
            if (width != null && width.toLowerCase().contains("%")) {
                width = null;
            }
            if (lm != null && lm.toLowerCase().contains("%")) {
                lm = null;
            }
            if (tm != null && tm.toLowerCase().contains("%")) {
                tm = null;
            }
            if (pm != null && pm.toLowerCase().contains("%")) {
                pm = null;
            }
            
            // units per page
            String unitsPerPageSTR = attributes.getValue("unitsperpage");
            // -1 stays when the value is absent or not a number; unlike the depths, a parse
            // failure here prints nothing.
            double unitsPerPage = -1;
            if(unitsPerPageSTR!=null){
                try{
                    unitsPerPage = Double.parseDouble(unitsPerPageSTR);
                }catch(NumberFormatException e){
                }
            }

            // page size String - A3, A4 etc
            String pageSize = attributes.getValue("pagesize");
            // aspect - portrait or landscape
            String portrait = attributes.getValue("pageaspect");

            // units type
            String unitsType = attributes.getValue("unitstype");

            String fps = attributes.getValue("fontpoint");

            // font name
            String fontName = attributes.getValue("fontname");

            // ags visible
            String agsVisibleStr = attributes.getValue("agslogo");

            currentTemplate = new Template();
            currentTemplate.setName(this.name);
            currentTemplate.setUnitsPerPage(unitsPerPage);
            currentTemplate.setPageSizeByName(pageSize);
            // Only "false", in any case, toggles the aspect; absent or any other value keeps the
            // Template's own default.
            if (portrait != null && portrait.equalsIgnoreCase("FALSE")) {
                currentTemplate.toggleAspect();
            }

            if (unitsType != null) {
                currentTemplate.setUnitTypeAsString(unitsType);
            } else {
                currentTemplate.setUnitTypeAsString("METRES");
            }

            currentTemplate.setStartDepth(startDepth);
            currentTemplate.setEndDepth(endDepth);
            if (width != null) {
                currentTemplate.setWidth(width);
            }

            // Set only when present, so an absent agslogo keeps the Template's default, and any
            // value other than "true" hides the logo.
            if (agsVisibleStr != null) {
                if (agsVisibleStr.equalsIgnoreCase("true")) {
                    currentTemplate.setAgsLogoVisible(true);
                } else {
                    currentTemplate.setAgsLogoVisible(false);
                }
            }

            currentTemplate.setLeftMargin(lm);
            currentTemplate.setTopMargin(tm);
            currentTemplate.setPageMargin(pm);

            // A non-integer font point prints a stack trace and leaves the font size unchanged.
            if (fps != null) {
                try {
                    int i = Integer.parseInt(fps);
                    currentTemplate.setFontPointSize(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fontName != null) {
                currentTemplate.setFontName(fontName);
            }
        } else if (qName.equalsIgnoreCase("logo")) {

            // Logo settings are cast onto the open header, so a logo outside a header is dropped
            // here before the cast.
            if (currentTemplateComponent == null || !(currentTemplateComponent instanceof TemplateHeader)) {
                System.err.println("Incorrectly formatted xml. Missing Header record - Logo ignored");
                return;
            }

            String logoVisibleStr = attributes.getValue("visible");
            if (logoVisibleStr != null && logoVisibleStr.equalsIgnoreCase("false")) {
                ((TemplateHeader) currentTemplateComponent).setLogoVisible(false);
            }
            // logo path
            String logoFilePath = attributes.getValue("path");
            // size
            String width = attributes.getValue("width");

            if (logoFilePath != null) {
                ((TemplateHeader) currentTemplateComponent).setLogoFilePath(logoFilePath);
            }
            ((TemplateHeader) currentTemplateComponent).setLogoWidth(width);
        } else if (qName.equalsIgnoreCase("title")) {
            if (currentTemplateComponent == null || !(currentTemplateComponent instanceof TemplateHeader)) {
                System.err.println("Incorrectly formatted xml. Missing Header record - Title ignored");
                return;
            }

            // size
            String width = attributes.getValue("width");
            String height = attributes.getValue("height");
            ((TemplateHeader) currentTemplateComponent).setTitleWidth(width);
            ((TemplateHeader) currentTemplateComponent).setTitleHeight(height);
            String valueStr = attributes.getValue("value");

            if (valueStr != null) {
                ((TemplateHeader) currentTemplateComponent).setTitleString(valueStr);
            }

        } else if (qName.equalsIgnoreCase("label")) {
            if (currentTemplateComponent == null || !(currentTemplateComponent instanceof TemplateFooter)) {
                System.err.println("Incorrectly formatted xml. Missing Footer record - Label ignored");
                return;
            }

            String valueStr = attributes.getValue("value");

            if (valueStr != null) {
                ((TemplateFooter) currentTemplateComponent).setLabel(valueStr);
            }

        } else if (qName.equalsIgnoreCase("dictionary")) {
            if (currentTemplateComponent == null || !(currentTemplateComponent instanceof TemplateFooter)) {
                System.err.println("Incorrectly formatted xml. Missing Footer record - Dictionary ignored");
                return;
            }

            String dicNameStr = attributes.getValue("name");

            if (dicNameStr != null) {
                ((TemplateFooter) currentTemplateComponent).addDictionary(dicNameStr);
            }
        } else if (qName.equalsIgnoreCase("header")) {

            if (currentTemplate == null) {
                System.err.println("Incorrectly formatted xml. Missing Template record - Header ignored");
                return;
            }

            // number of fields for this header
            numberActualFields = 0;
            // number of columns
            String numberColsStr = attributes.getValue("cols");
            int numberCols = 0;
            if (numberColsStr != null) {
                try {
                    numberCols = Integer.parseInt(numberColsStr);
                } catch (Exception e) {
                    System.err.println("Number of columns attribute contains invalid data - must be an integer");
                }
            }

            // number of rows
            String numberRowsStr = attributes.getValue("rows");
            int numberRows = 0;
            if (numberRowsStr != null) {
                try {
                    numberRows = Integer.parseInt(numberRowsStr);
                } catch (Exception e) {
                    System.err.println("Number of rows attribute contains invalid data - must be an integer");
                }
            }

            // height of header
            String height = attributes.getValue("height");
            // border
            String border = attributes.getValue("border");

            // total number of fields
            numberRequiredFields = numberRows * numberCols;

            currentTemplateComponent = new TemplateHeader();
            currentTemplateComponent.setNumColumns(numberCols);
            currentTemplateComponent.setNumRows(numberRows);

            // A missing height or a percentage height falls back to "200px".
            if (height != null && !height.contains("%")) {
                currentTemplateComponent.setHeight(height);
            } else {
                currentTemplateComponent.setHeight("200px");
            }

            // border
            if (border != null && border.equalsIgnoreCase("true")) {
                currentTemplateComponent.setBorder(true);
            } else {
                currentTemplateComponent.setBorder(false);
            }

        } else if (qName.equalsIgnoreCase("field")) {

            // Only an open header or footer is checked; fields are built and counted here and
            // attached at field end.
            if (currentTemplateComponent == null) {
                System.err.println("Incorrectly formatted xml, missing Header/Footer record - Field ignored");
                return;
            }

            // field found
            numberActualFields++;

            // name
            String name = attributes.getValue("name");

            // title
            String title = attributes.getValue("title");

            // value
            String valueStr = attributes.getValue("value");

            currentTemplateField = new TemplateField();
            if (valueStr != null) {
                currentTemplateField.setValue(valueStr);
            }

            // The title falls back to the name; with no name, both stay null.
            if (name != null) {
                currentTemplateField.setFieldName(name);
                if (title != null) {
                    currentTemplateField.setTitle(title);
                } else {
                    currentTemplateField.setTitle(name);
                }
            } else {
                currentTemplateField.setFieldName(null);
                currentTemplateField.setTitle(null);
            }

        } else if (qName.equalsIgnoreCase("tracks")) {

            if (currentTemplate == null) {
                System.err.println("Incorrectly formatted xml. Missing Template record - Tracks ignored");
                return;
            }

            String height = attributes.getValue("height");

            // A missing height or a percentage height falls back to "300px".
            if (height != null && !height.contains("%")) {
                currentTemplate.setTracksHeight(height);
            } else {
                currentTemplate.setTracksHeight("300px");
            }

            String headerHeight = attributes.getValue("headerheight");
            // Taken as given, a percentage included; a template with no headerheight gets "10%" at
            // its end.
            if (headerHeight != null) {
                currentTemplate.setTracksHeaderHeight(headerHeight);
            }
        } else if (qName.equalsIgnoreCase("trackdefinition")) {

            if (currentTemplate == null) {
                System.err.println("Incorrectly formatted xml. Missing Template record - TrackDefinition ignored");
                return;
            }

            // name of renderer
            String renderer = attributes.getValue("renderer");
            // name of track style 
            String trackStyle = attributes.getValue("style");
            // create track defn
            currentTrackDefinition = new TrackDefinition();
            if (renderer != null) {
                TrackRendererDefinition trd = new TrackRendererDefinition();
                trd.setImplementation(renderer);
                currentTrackDefinition.setRendererDefinition(trd);
            }

            if (trackStyle != null) {
                currentTrackDefinition.setTrackStyleName(trackStyle);
            }

            String width = attributes.getValue("width");
            if (width != null) {
                currentTrackDefinition.setWidth(width);
            }
            
        }else if (qName.equalsIgnoreCase("trackdefinitionobject")) {
            // Set before the check so that the end tag's reset still pairs with it; with no open
            // definition the object stays null and nested FlexiAttributes are dropped.
            readingTrackDefinition=true;
            if (currentTrackDefinition == null) {
                currentTrackDefinitionObject = null;
                System.err.println("Incorrectly formatted xml. Missing TrackDefinition record - TrackDefinitionObject ignored");
                return;
            }
            currentTrackDefinitionObject = new TrackDefinitionObject();
            // Attached to its definition straight away, unlike headers, footers and definitions,
            // which are attached at their end tags.
            currentTrackDefinition.addTrackDefinitionObject(currentTrackDefinitionObject);
        } else if (qName.equalsIgnoreCase("footer")) {

            if (currentTemplate == null) {
                System.err.println("Incorrectly formatted xml. Missing Template record - Footer ignored");
                return;
            }

            // number of actual fields;
            numberActualFields = 0;

            currentTemplateComponent = new TemplateFooter();

            String height = attributes.getValue("height");
            // A percentage height is dropped; a footer left without a height gets "200px" at its
            // end.
            if (height != null && height.contains("%")) {
                height = null;
            }
            if (height != null) {
                currentTemplateComponent.setHeight(height);
            }

        } else if (qName.equalsIgnoreCase("FlexiAttribute")) {
            // Goes to the open definition object if any, or else to the open track definition, or
            // else is dropped; name and value are both required, and the data type is deduced from
            // the value before storing.
            if(readingTrackDefinition && currentTrackDefinitionObject!=null){
                String nameStr = attributes.getValue("name");
                String valueStr = attributes.getValue("value");
                if(nameStr!=null && valueStr!=null){
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr, valueStr);
                    aAttr.deduceDataTypeFromValue();
                    currentTrackDefinitionObject.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
            }else if(currentTrackDefinition!=null){
                String nameStr = attributes.getValue("name");
                String valueStr = attributes.getValue("value");
                if(nameStr!=null && valueStr!=null){
                    AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr, valueStr);
                    aAttr.deduceDataTypeFromValue();
                    currentTrackDefinition.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
                }
            }
        } else if (qName.equalsIgnoreCase("crosssectionappearance")) {
            // A non-integer value here is reported and skipped, like the other numeric attributes.
            if (currentTemplate == null) {
                System.err.println("Incorrectly formatted xml. Missing Template record - CrossSectionAppearance ignored");
                return;
            }
            String bhWidthStr = attributes.getValue("width");
            if(bhWidthStr!=null){
                try{
                    currentTemplate.setBoreholeWidth(Integer.parseInt(bhWidthStr));
                }catch(NumberFormatException e){
                    System.err.println("Width attribute contains invalid data - must be an integer");
                }
            }
            // Each of the three integers is parsed on its own, so one bad value does not block the
            // others.
            String primaryBHColStr = attributes.getValue("primarycolumn");
            if(primaryBHColStr!=null){
                try{
                    currentTemplate.setPrimaryBoreholeColumnIndex(Integer.parseInt(primaryBHColStr));
                }catch(NumberFormatException e){
                    System.err.println("Primary column attribute contains invalid data - must be an integer");
                }
            }

            String collarHeightModeStr = attributes.getValue("heightmode");
            if(collarHeightModeStr!=null){
                try{
                    currentTemplate.setCollarHeightMode(Integer.parseInt(collarHeightModeStr));
                }catch(NumberFormatException e){
                    System.err.println("Height mode attribute contains invalid data - must be an integer");
                }
            }
            
        }
    }

    /**
     * Attaches each finished object to its parent and fills defaults for settings that were never
     * given.
     */
    @Override
    public void endElement(String uri, String localName,
            String qName) throws SAXException {

        // The template is added to the list before its defaults are filled; the list holds the
        // same object, so the defaults still show in the entry.
        if (qName.equalsIgnoreCase("template")) {
            if (currentTemplate != null) {
                templates.add(currentTemplate);
            }
            if (currentTemplate.getTracksHeight() == null) {
                currentTemplate.setTracksHeight("300px");
            }

            if (currentTemplate.getTracksHeaderHeight() == null) {
                currentTemplate.setTracksHeaderHeight("10%");
            }

            if (currentTemplate.getLeftMargin() == null) {
                currentTemplate.setLeftMargin("10px");
            }

            if (currentTemplate.getTopMargin() == null) {
                currentTemplate.setTopMargin("10px");
            }

            currentTemplate = null;
        } else if (qName.equalsIgnoreCase("field")) {
            // e.g. with 6 required, fields 1 to 6 are added and a seventh is reported and dropped.
            if (currentTemplateField != null && numberActualFields <= numberRequiredFields) {
                currentTemplateComponent.addField(currentTemplateField);
            } else if (numberActualFields > numberRequiredFields) {
                System.err.println("Number of fields greater than number specified (rows*columns). Field:" + currentTemplateField.getFieldName() + " ignored");
            }
            // Cleared so that a stale field is never added by a later field end.
            currentTemplateField = null;

        } else if (qName.equalsIgnoreCase("header")) {
            if (currentTemplateComponent == null) {
                return;
            }
            // Attached before padding; the padding below then fills the header's grid, e.g. 4
            // fields in a 2x3 header get two null fields appended to make 6.
            currentTemplate.setHeader((TemplateHeader) currentTemplateComponent);

            // add null fields to header to fill
            if (numberActualFields < numberRequiredFields) {
                for (int i = numberActualFields; i < numberRequiredFields; i++) {
                    currentTemplateComponent.addField(null);
                    numberActualFields++;
                }
            }

            if (currentTemplateComponent.getHeight() == null) {
                currentTemplateComponent.setHeight("200px");
            }

            // Defaults for logo and title sizes left unset by the logo and title elements or by
            // their absence.
            if (((TemplateHeader) currentTemplateComponent).getLogoWidth() == null) {
                ((TemplateHeader) currentTemplateComponent).setLogoWidth("25%");
            }
            if (((TemplateHeader) currentTemplateComponent).getTitleWidth() == null) {
                ((TemplateHeader) currentTemplateComponent).setTitleWidth("75%");
            }

            if (((TemplateHeader) currentTemplateComponent).getTitleHeight() == null) {
                ((TemplateHeader) currentTemplateComponent).setTitleHeight("20%");
            }

            // Cleared so that logo, title, label or field elements after the header are rejected.
            currentTemplateComponent = null;
        } else if (qName.equalsIgnoreCase("footer")) {
            if (currentTemplateComponent == null) {
                return;
            }
            // Footers get no null padding, only a default height.
            currentTemplate.setFooter((TemplateFooter) currentTemplateComponent);
            if (currentTemplateComponent.getHeight() == null) {
                currentTemplateComponent.setHeight("200px");
            }
            currentTemplateComponent = null;
        } else if (qName.equalsIgnoreCase("trackdefinition")) {
            if (currentTrackDefinition == null) {
                return;
            }
            // Attached to the template when it closes, with "25%" filled in as the width if none
            // was given.
            currentTemplate.addTrackDefinition(currentTrackDefinition);
            if (currentTrackDefinition.getWidth() == null) {
                currentTrackDefinition.setWidth("25%");
            }
            currentTrackDefinition = null;
        }else if (qName.equalsIgnoreCase("trackdefinitionobject")) {
            // Ends routing of FlexiAttribute to the object; later ones go to the enclosing track
            // definition.
            readingTrackDefinition=false;
        }
    }
}
