package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.PageSize;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;

/**
 * Parser of the layout config xml file.  Currently this is only dealing with the Pagesize and renderer definitions, but there
 * is no reason why it can't load any other config (this being plugged into the LayoutConfig instance).  Config files should be
 * attachable at any time for stacking up configurations.
 * 
 * This could load up static references to the LayoutConfig class when complete, which would allow this to fire at
 * startup as a config initiator if that was what was needed (especially useful for full retrofit in the client).
 */
public class LayoutConfigHandler extends DefaultHandler{

	/** page size definitions (name / width / height) - created lazily. */
	private List<PageSize> pageSizes = null;
	/** renderer definitions (as actual objects) - created lazily. */
	private List<RendererDefinition> renderers = null;
	
	/** we ignore all this stuff outside the tags of interest. */
	private boolean readingPageSizes = false;
	/** under what we're readying - renderers? */
	private boolean readingRenderers = false;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("PageSizes")){			
			// The lists are created only once, so parsing several files with this handler stacks
			// their entries.
			if (this.pageSizes == null){
				this.pageSizes = new ArrayList<PageSize>();
			}
			// PageSize tags are read only inside PageSizes. That also guarantees the list exists
			// when an entry is added.
			this.readingPageSizes = true;
		}else if (qName.equalsIgnoreCase("PageSize") && readingPageSizes){
			String nameAttr = attributes.getValue("name");
			String widthAttr = attributes.getValue("width");
			String heightAttr = attributes.getValue("height");
			
			// An entry missing name, width or height is skipped silently. A non-numeric size is
			// reported and skipped, and parsing continues.
			if (nameAttr != null && widthAttr != null && heightAttr != null){
				try{
					double width = Double.parseDouble(widthAttr);
					double height = Double.parseDouble(heightAttr);
					this.pageSizes.add(new PageSize(nameAttr, width, height));
				}catch (NumberFormatException nfe){
					System.err.println("Either the width or height value for page size " + nameAttr + " cannot be converted to a number");
				}
			}			
		}else if (qName.equalsIgnoreCase("Renderers")){
			if (this.renderers == null){
				this.renderers = new ArrayList<RendererDefinition>();
			}
			this.readingRenderers = true;
		}else if (qName.equalsIgnoreCase("Renderer") && readingRenderers){
			String nameStr = attributes.getValue("name");
			String typeStr = attributes.getValue("type");
			String classStr = attributes.getValue("class");
			String measReqStr = attributes.getValue("measurementrequired");
			String inSituStr = attributes.getValue("insitu");
			String sampleStr = attributes.getValue("sample");
			String multiFieldStr = attributes.getValue("multifield");
			
			// A renderer needs name, type and class, otherwise it is skipped.
			if (nameStr != null && typeStr != null && classStr != null){
				RendererDefinition r = new RendererDefinition();
				r.setName(nameStr);
				r.setTypeString(typeStr);
				r.setImplementingClassName(classStr);
				// Each flag starts false. Only the value "true", in any case, turns it on, and any
				// other value leaves it false.
				r.setMeasurementRequired(false); // defaults to false if not specified.
				r.setInSitu(false); // default
				r.setIsSample(false);
				if (measReqStr != null && measReqStr.equalsIgnoreCase("true")){
					r.setMeasurementRequired(true);
				}
				if (inSituStr != null && (inSituStr.equalsIgnoreCase("true"))){
					r.setInSitu(true);
				}
				if (sampleStr != null && (sampleStr.equalsIgnoreCase("true"))){
					r.setIsSample(true);
				}
				if (multiFieldStr != null){
					// Split on commas without trimming, so "a, b" adds "a" and " b".
					String[] extraFields = multiFieldStr.split(",");
					if (extraFields.length > 0){
						for (int i = 0; i < extraFields.length; i++){
							r.addMultiField(extraFields[i]);							
						}
					}
				}
				this.renderers.add(r);
			}
		}		
	}

	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {
		if (qName.equalsIgnoreCase("PageSizes")){			
			// Clearing the flags stops stray PageSize or Renderer tags outside their sections from
			// being read.
			this.readingPageSizes = false;
		}else if (qName.equalsIgnoreCase("Renderers")){
			this.readingRenderers = false;
		}
	}

	/** load the page sizes and renderers into the session */
	public void initializeConfig(){
		
		// Pushes everything collected so far into LayoutConfig's static store. Each call passes
		// every entry again.
		if (this.pageSizes != null){
			Iterator<PageSize> it = this.pageSizes.iterator();
			while (it.hasNext()){
				PageSize p = it.next();
				LayoutConfig.addPageSize(p);
				System.out.println(" >>> Add page size " + p.getName() + " to session");
			}
		}
		if (this.renderers != null){			
			Iterator<RendererDefinition> it = this.renderers.iterator();
			while (it.hasNext()){
				RendererDefinition r = it.next();
				LayoutConfig.addRendererDefinition(r);
				System.out.println(" >>> Add renderer " + r.getName() + " to session");
			}
		}
	}
	
}
