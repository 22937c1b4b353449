package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 *
 * The specification of a template definition used by Porcupine
 * to render a strip log. A template contains a header, footer and
 * a collection of track definitions.
 *
 */
public class Template implements Writable {
    
  // Factor to convert between feet and metres
  public static final double FEET_PER_METRE = 3.2808398950131235;
  
  // the list of interested registered observers
  private List<TemplateObserver> observers = new ArrayList<TemplateObserver>();
  
  private boolean defaultTemplate;
  
  private String name;
  
  private int startDepth;
  
  private int endDepth;
  
  private int depthInterval;
  
  private TemplateDimension width;
  
  private TemplateDimension leftMargin;
  
  private TemplateDimension topMargin;
  
  private TemplateDimension pageMargin;
  
  private TemplateDimension tracksHeight;
  
  private TemplateDimension tracksHeaderHeight;
  
  private TemplateHeader templateHeader;
  
  private TemplateFooter templateFooter;
  
  private int boreholeWidth = 20;
  
  private int primaryBoreholeColumnIndex = 0;
  
  private int boreholeTransparency = 0;
  
  private int collarHeightMode;
  
  public final static int COLLAR_HEIGHT_FROM_DATA = 0;
  
  public final static int COLLAR_HEIGHT_FROM_DTM_WHERE_MISSING = 1;
  
  public final static int COLLAR_HEIGHT_FROM_DTM_FOR_ALL = 2;
  
  private List<TrackDefinition> trackDefinitions;
  
  private boolean modified;
  
  /** Value for unitsPerPage that represents that the strip log is not being paginated. */
  public static final double NO_PAGINATION = -1.0;
  
  /**
   * Any value stored here is either NO_PAGINATION or at least 0.001, because setUnitsPerPage maps
   * smaller inputs to NO_PAGINATION.
   */
  private double unitsPerPage = Template.NO_PAGINATION; //default is to not paginate
  
  private PageSize pageSize = null;
  
  /**
   * True means portrait. fitToPage swaps page width and height when this is false.
   */
  private boolean aspect = true; //default page aspect is portrait
  
  /** The value of {@link #unitType} that represents that metres units are being used. */
  public static final int TYPE_METRES = 1;
  
  /** The value of {@link #unitType} that represents that feet units are being used. */
  public static final int TYPE_FEET = 2;
  
  private int unitType = Template.TYPE_METRES;
  
  private String watermarkText;
  
  private int fontPointSize = 11;
  
  private String fontName;
  
  private TimeKeeper timeKeeper;
  
  private boolean agsLogoVisible = false;
  
  private boolean projectTemplate = false;
  
  
  public String getName() {
      return name;
  }

  public void setName(String name) {
      this.name = name;
  }

  public int getStartDepth() {
      return startDepth;
  }

  public void setStartDepth(int startDepth) {
      this.startDepth = startDepth;
  }

  public int getEndDepth() {
      return endDepth;
  }

  public void setEndDepth(int endDepth) {
      this.endDepth = endDepth;
  }

  public int getDepthInterval() {
      return depthInterval;
  }

  public void setDepthInterval(int depthInterval) {
      this.depthInterval = depthInterval;
  }

  public TemplateHeader getHeader() {
      return templateHeader;
  }

  public void setHeader(TemplateHeader templateHeader) {
      this.templateHeader = templateHeader;
  }

  public TemplateFooter getFooter() {
      return templateFooter;
  }

  public void setFooter(TemplateFooter templateFooter) {
      this.templateFooter = templateFooter;
  }

  public List<TrackDefinition> getTrackDefinitions() {
      return trackDefinitions;
  }

  public void setTrackDefinitions(List<TrackDefinition> trackDefinitions) {
      this.trackDefinitions = trackDefinitions;
  }

  /**
   * Null is ignored and the list is created on first use. Unlike insertNewTrackDefinition, this
   * leaves the modified flag alone.
   */
  public void addTrackDefinition(TrackDefinition trackDefinition) {
      if (trackDefinition == null) {
          return;
      }
      if (trackDefinitions == null) {
          trackDefinitions = new ArrayList<TrackDefinition>();
      }
      trackDefinitions.add(trackDefinition);
  }

  public void insertNewTrackDefinition(TrackDefinition trackDefinition, int position) {
    if (trackDefinition == null) {
      return;
    }
    // The track list must already exist, and position must lie between 0 and its size, otherwise
    // ArrayList throws.
    trackDefinitions.add(position, trackDefinition);
    setModified(true);
  }

  public void moveTrackDefinition(int oldPosition, int newPosition) {
    // newPosition is an index into the list after removal, so moving 0 to 2 turns [A,B,C,D] into
    // [B,C,A,D]. All three branches insert the same way.
    TrackDefinition td = trackDefinitions.get(oldPosition);
    trackDefinitions.remove(oldPosition);
    if (oldPosition > newPosition){
      //Up
      trackDefinitions.add(newPosition,td);
    } else if (oldPosition < newPosition){
      //Down
      trackDefinitions.add(newPosition,td);
    } else {
      //Same position: put it back where it was
      trackDefinitions.add(oldPosition,td);
    }
    setModified(true);
  }


  public TemplateDimension getWidth() {
      return width;
  }
  
  public void setWidth(String width) {
      this.width = new TemplateDimension(width);
  }

  public TemplateDimension getLeftMargin() {
      return leftMargin;
  }
  
  public void setLeftMargin(String lm) {
	  this.leftMargin = new TemplateDimension(lm);
  }

  public TemplateDimension getTopMargin() {
      return topMargin;
  }
  
  public void setTopMargin(String tm) {
	  this.topMargin = new TemplateDimension(tm);
  }

  public TemplateDimension getPageMargin() {
      return pageMargin;
  }
  
  public void setPageMargin(String pm) {
	  this.pageMargin = new TemplateDimension(pm);
  }

  public TemplateDimension getTracksHeight() {
      return tracksHeight;
  }

  public void setTracksHeight(String th) {
      this.tracksHeight = new TemplateDimension(th);
  }

  /**
   * Get the height of the tracks header region
   * @return The height of the tracks header region
   */
  public TemplateDimension getTracksHeaderHeight() {
      return tracksHeaderHeight;
  }

  /**
   * Set the height of the tracks header region
   * @param thh The height of the tracks header region
   */
  public void setTracksHeaderHeight(String thh) {
      this.tracksHeaderHeight = new TemplateDimension(thh);
  }
  
  /**
   * @return the modified status for this Template.
   */
  public boolean isModified()
  {
    return modified;
  }

  public void setModified(boolean modified) {
    // Default templates never change their flag and never notify observers. For other templates
    // every observer is updated, even when the flag value is unchanged.
    if (!(this.isDefaultTemplate()))
    {
      this.modified = modified;
      this.notifyObservers();
    }
  }
  
  /**
   * Builds a new template from this one's depths, units per page, dimensions, header, footer and
   * tracks. Width, margins, track heights, header and footer must be non-null. Page size, aspect,
   * unit type, fonts, observers and the default flag keep the new template's initial values.
   */
  public Template copy(String newName) {
	  Template newTemp = new Template();
	  
	  newTemp.setUnitsPerPage(this.getUnitsPerPage());
	  newTemp.setDepthInterval(this.getDepthInterval());
	  newTemp.setEndDepth(this.getEndDepth());
	  newTemp.setStartDepth(this.getStartDepth());
	  newTemp.setName(newName);
	  // Dimensions are copied by printing and reparsing, so a pixel value loses its fraction: 12.7
	  // px comes back as 12.
	  newTemp.setWidth(this.getWidth().toString());
	  newTemp.setLeftMargin(this.getLeftMargin().toString());
	  newTemp.setPageMargin(this.getPageMargin().toString());
	  newTemp.setTopMargin(this.getTopMargin().toString());
	  newTemp.setTracksHeight(this.getTracksHeight().toString());
	  newTemp.setTracksHeaderHeight(this.getTracksHeaderHeight().toString());
	  newTemp.setHeader((TemplateHeader)this.getHeader().copy('H'));
	  newTemp.setFooter((TemplateFooter)this.getFooter().copy('F'));
	  // The copy is not a default template at this point, so the flag is set. It has no observers
	  // yet, so nothing is notified.
	  newTemp.setModified(true);
	  
	  //Now handle the trackDefinitions...
	  if (this.getTrackDefinitions() != null && this.getTrackDefinitions().size() > 0) {
		  
		  // When the source has no tracks this block is skipped and the copy's track list stays
		  // null. The copy is returned either way.
		  newTemp.setTrackDefinitions(new ArrayList<TrackDefinition>());
		  Iterator<TrackDefinition> iterator = this.getTrackDefinitions().iterator();
		  TrackDefinition td;
		  TrackDefinition newTD;
		  while (iterator.hasNext()) {
			  td = iterator.next();
			  newTD = new TrackDefinition();
			  newTD.setTrackStyleName(td.getTrackStyleName());
			  newTD.setWidth(td.getWidth().toString());
				
			  //Handle the renderer definition...
			  if (td.getRendererDefinition() != null) {
				  // Only the implementation of the renderer definition is carried over.
				  TrackRendererDefinition trd = new TrackRendererDefinition();
				  trd.setImplementation(td.getRendererDefinition().getImplementation());
				  newTD.setRendererDefinition(trd);
			  }
				  
			  //Handle Track Auxs...
			  if (td.getAuxiliaryAttributes() != null &&
					  	td.getAuxiliaryAttributes().getAuxiliaryAttributes() != null &&
					  	td.getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0) {
					  List<AuxiliaryAttribute> newAtts = new ArrayList<AuxiliaryAttribute>();
					  AuxiliaryAttribute aa;
					  for (AuxiliaryAttribute oldAA : td.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
						  aa = new AuxiliaryAttribute();
						  aa.setName(oldAA.getName());
						  aa.setValue(oldAA.getValue());
						  // The data type is worked out again from the copied value rather than
						  // taken from the source attribute.
						  aa.deduceDataTypeFromValue();
						  newAtts.add(aa);
					  }
					  newTD.getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(newAtts);
			  } 
			 
			  //Now handle the TDOs...
			  if (td.getTrackDefinitionObjects() != null && td.getTrackDefinitionObjects().size() > 0) {
				  newTD.setTrackDefinitionObjects(new ArrayList<TrackDefinitionObject>());
				  Iterator<TrackDefinitionObject> tDOIter = td.getTrackDefinitionObjects().iterator();
				  TrackDefinitionObject tDO;
				  TrackDefinitionObject newTDO;

				  while (tDOIter.hasNext()) {
					//iterate through each tdo of the track...
					  tDO = tDOIter.next();
					  newTDO = new TrackDefinitionObject();
					  newTDO.setFieldMapping(tDO.getFieldMapping());
					  
					  //Now handle TDO Auxs
					  if (tDO.getAuxiliaryAttributes() != null && 
							  	tDO.getAuxiliaryAttributes().getAuxiliaryAttributes() != null &&
							  	tDO.getAuxiliaryAttributes().getAuxiliaryAttributes().size() > 0) {
							  List<AuxiliaryAttribute> newAtts = new ArrayList<AuxiliaryAttribute>();
							  AuxiliaryAttribute aa;
							  for (AuxiliaryAttribute oldAA : tDO.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
								  aa = new AuxiliaryAttribute();
								  aa.setName(oldAA.getName());
								  aa.setValue(oldAA.getValue());
								  aa.deduceDataTypeFromValue();
								  newAtts.add(aa);
							  }
							  newTDO.getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(newAtts);
					  } 
					  
					  //add newTDO back into newTD
					  newTD.addTrackDefinitionObject(newTDO);
				  }
			  }
			  //add newTD back into newTemp
			  newTemp.addTrackDefinition(newTD);
		  }
		  
		  return newTemp;
	  } else {
		  //return newTemp anyway, as some of the template info has been copied
		  return newTemp;
	  }
  }
  
  @Override
  public String toString() {
    return this.getName();
  }

  public void setDefaultTemplateStatus(boolean b) {
	  defaultTemplate = b;
  }
 
  public boolean isDefaultTemplate() {
	  return defaultTemplate;
  }
  
  public boolean isPaginated() {
    // An exact comparison is enough, since setUnitsPerPage stores the constant itself for any
    // input below 0.001.
    if (this.unitsPerPage != Template.NO_PAGINATION)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public double getUnitsPerPage()
  {
    return this.unitsPerPage;
  }
  
  public void setUnitsPerPage(double units)
  {
    double tmpVal = units;
    
    // Zero, negatives and tiny values such as 0.0005 all switch pagination off.
    if (tmpVal < 0.001)
    {
      tmpVal = Template.NO_PAGINATION;
    }
    
    this.unitsPerPage = tmpVal;
    
  }
  
  /**
   * Register for notification of a change in the model (change to this object).
   */
  public void registerTemplateObserver(TemplateObserver to)
  {
    if (to != null)
    {
      this.observers.add(to);
      // A new observer is updated at once so it starts from the current state.
      to.update(this);
    }
  }
  
  /**
   * Unregister for notification of a change in the model (change to this object).
   */
  public void unRegisterTemplateObserver(TemplateObserver to)
  {
    if (to != null)
    {
      this.observers.remove(to);
    }
  }
  
  /**
   * Notify any {@link TemplateObserver}s that this model has changed.
   */
  private void notifyObservers()
  {
    // Observers must not register or unregister during update, since the list is iterated directly
    // and ArrayList would throw ConcurrentModificationException.
    for (TemplateObserver to : this.observers)
    {
      to.update(this);
    }
  }
  
  /**
   * Does nothing without a page size. Otherwise both margins become the smaller of the two, the
   * width fills the page between them, and the tracks height absorbs the vertical gap. Example: an
   * 800 by 1000 portrait page with margins 30 and 20, header 100, tracks header 50, tracks 500 and
   * footer 50. That gives margin 20, width 760, total 700, gap 1000 - 40 - 700 = 260 and tracks
   * height 760. A negative gap shrinks the tracks, clamped at zero.
   */
  public void fitToPage()
  {
    if (this.pageSize == null)
    {
      return;
    }
    
    //tracks will be extended to fill any extra space left vertically
    //width is recalculated
    
    double pageWidth = this.pageSize.getWidthPixels();
    double pageHeight = this.pageSize.getHeightPixels();
    //flip for landscape...
    if (!(this.isPortrait()))
    {
      double pageWidthTMP = pageHeight;
      double pageHeightTMP = pageWidth;
      
      pageWidth = pageWidthTMP;
      pageHeight = pageHeightTMP;
    }
    
    double minMargin = Math.min(this.getLeftMargin().getValue(), this.getTopMargin().getValue());
    
    this.getLeftMargin().setValue(minMargin);
    this.getTopMargin().setValue(minMargin);
    
    double newWidth = pageWidth - (minMargin * 2);
    
    this.getWidth().setValue(newWidth);
    
    double discrepancy = pageHeight - (2 * minMargin) - this.getTotalHeight();
    
    //set tracks height += discrepancy
    
    this.getTracksHeight().setValue(this.getTracksHeight().getValue() + discrepancy);
    
    this.setModified(true);
    
    
  }
  
  /**
   * Sum of header, tracks header, tracks and footer heights. Margins are excluded, so fitToPage
   * subtracts them itself.
   */
  public double getTotalHeight()
  {
    //non-margin height
    double h = this.getHeader().getHeight().getValue();
    double l = this.getTracksHeight().getValue() + this.getTracksHeaderHeight().getValue();
    double f = this.getFooter().getHeight().getValue();
    return h + l + f;
  }

  public void setWatermarkText(String text)
  {
    this.watermarkText = text;
  }
  
  public String getWatermarkText()
  {
    return this.watermarkText;
  }
  
  /**
   * Track widths are treated as percentages that must total 100, and default templates are left
   * alone. Widths 40, 30 and 29.5 sum to 99.5, within tolerance, so the last becomes 30. Widths
   * 40, 40 and 30 sum to 110, so all become 33.33. Widths 30, 30 and 30 sum to 90, so the last is
   * padded to 40. Only the reset path marks the template modified.
   */
  public void validate()
  {
    if (this.isDefaultTemplate())
    {
      return;
    }
    
    if (this.getTrackDefinitions() != null && this.getTrackDefinitions().size() > 0)
    {
      double totalTrackWidth = 0.00;
      double tolerance = 1;
      TrackDefinition lastTrack = null;
      for (TrackDefinition td : this.getTrackDefinitions())
      {
        totalTrackWidth += td.getWidth().getValue();
        lastTrack = td;
      }
      
      if (totalTrackWidth == 100)
      {
        //ok
        return;
      }
      else if (totalTrackWidth < 100 + tolerance && totalTrackWidth > 100 - tolerance)
      {
        //add/subtract from last track only
        double newWidth = lastTrack.getWidth().getValue() + (100 - totalTrackWidth);
        lastTrack.getWidth().setValue(newWidth);
        return;
      }
      else if (totalTrackWidth > 100)
      {
        //extend them all
        resetTrackSizes();
        return;
      }
      else
      {
        //pad the last track to make up the total
        double newWidth = lastTrack.getWidth().getValue() + (100 - totalTrackWidth);
        lastTrack.getWidth().setValue(newWidth);
        return;
      }
      
      
      
    }
  }

  public void resetTrackSizes()
  {
    // The track list must be non-null here, as its size is read before the check below. An empty
    // list gives an infinite share but no tracks to apply it to.
    double allTracksPercentage = 100.0 / getTrackDefinitions().size();
    double accumPercentage = 0.00;
    TrackDefinition lastTrack = null;
    
    if (this.getTrackDefinitions() != null && this.getTrackDefinitions().size() > 0)
    {
      for (TrackDefinition td : this.getTrackDefinitions())
      {
        lastTrack = td;
        td.getWidth().setValue(allTracksPercentage);
        accumPercentage += allTracksPercentage;
        // Each track triggers its own modified notification, so observers are updated once per
        // track.
        setModified(true);
      }
      
      // Equal shares may sum to just under 100 in floating point, as with three tracks of
      // 33.333..., and the last track takes the remainder. A sum just over 100 is left as it is.
      if (accumPercentage < 100)
      {
        lastTrack.getWidth().setValue(lastTrack.getWidth().getValue() + (100 - accumPercentage));
      }
      
    }
  }
  
  
  /**
   * Get the value of the {@link #unitType} field which represents the
   * units which are being used by this {@link Template}.
   * @return the value of {@link #unitType}.
   */
  public int getUnitType()
  {
    return unitType;
  }

  /**
   * Set the value of the {@link #unitType} field which represents the
   * units which are being used by this {@link Template}.  Values of
   * {@link #TYPE_METRES} and {@link #TYPE_FEET} can be set.
   * @param unitType the new value.
   */
  public void setUnitType(int unitType)
  {
    this.unitType = unitType;
  }
  
  public int getFontPointSize()
  {
    return fontPointSize;
  }
  
  public void setFontPointSize(int fontPointSize)
  {
    this.fontPointSize = fontPointSize;
  }
  
  //Enlarge the width and tracks height by 10%
  public void expand()
  {
    double oldWidth = this.getWidth().getValue();
    // Expanding then contracting returns about the original size, e.g. 500 to 550 and back to 500.
    // Neither call marks the template modified.
    this.getWidth().setValue(oldWidth * 1.1);
    double oldHeight = this.getTracksHeight().getValue();
    this.getTracksHeight().setValue(oldHeight * 1.1);
    
    
  }
  
  //Shrink the width and tracks height by a factor of 1.1
  public void contract()
  {
    double oldWidth = this.getWidth().getValue();
    this.getWidth().setValue(oldWidth / 1.1);
    double oldHeight = this.getTracksHeight().getValue();
    this.getTracksHeight().setValue(oldHeight / 1.1);
    
  }
  
  public int getTrackCount() {
	  if (this.getTrackDefinitions() == null) {
		  return 0;
	  } else {
		  return this.getTrackDefinitions().size();
	  }
	  
  }
  
  public String getUnitTypeAsString()
  {
    if (this.getUnitType() == Template.TYPE_FEET)
    {
      return "FEET";
    }
    else
    {
      return "METRES";
    } 
    
  }
  
  public void setUnitTypeAsString(String unitTypeName)
  {
    // Null, or any text other than FEET in any case, selects metres.
    if (unitTypeName != null && unitTypeName.equalsIgnoreCase("FEET"))
    {
      this.setUnitType(Template.TYPE_FEET);
    }
    else
    {
      this.setUnitType(Template.TYPE_METRES);
    }
  }
  
  public void setFontName(String name)
  {
    // Null, or DEFAULT in any case, is stored as null.
    if (name == null || name.equalsIgnoreCase("DEFAULT"))
    {
      this.fontName = null;
    }
    else
    {
      this.fontName = name;
    }
  }
  
  public String getFontName()
  {
    return this.fontName;
  }
  
  public int getPrimaryBoreholeColumnIndex() {
	  return primaryBoreholeColumnIndex;
  }

  public void setPrimaryBoreholeColumnIndex(int pbc) {
	  this.primaryBoreholeColumnIndex = pbc;
  }
  
  public int getBoreholeWidth() {
	  return this.boreholeWidth;
  }

  public void setBoreholeWidth(int bWidth) {
	  this.boreholeWidth = bWidth;
  }
  
  public int getBoreholeTransparency()
  {
    return this.boreholeTransparency;
  }
  
  public void setBoreholeTransparency(int transparency)
  {
    this.boreholeTransparency = transparency;
  }
  
  
  public int getCollarHeightMode()
  {
    return this.collarHeightMode;
  }
  
  public void setCollarHeightMode(int mode)
  {
    // Only 0 to 2, the three COLLAR_HEIGHT constants, are kept. Anything else falls back to
    // COLLAR_HEIGHT_FROM_DATA.
    if (mode > 2 || mode < 0)
    {
      this.collarHeightMode = Template.COLLAR_HEIGHT_FROM_DATA;
    }
    else
    {
      this.collarHeightMode = mode;
    }
  }
  
  public void setTimeKeeper(TimeKeeper tk)
  {
    this.timeKeeper = tk;
  }
  
  public TimeKeeper getTimeKeeper()
  {
    return this.timeKeeper;
  }
  
  
  public boolean isProjectTemplate()
  {
    return projectTemplate;
  }

  public void setProjectTemplate(boolean projectTemplate)
  {
    this.projectTemplate = projectTemplate;
  }
  
  public PageSize getPageSize() {
	  return pageSize;
  }

  /** Changes the page size to the supplied pagesize */
  public void setPageSize(PageSize ps) {
	  pageSize = ps;
  }

  public boolean isPortrait() {
	return aspect;
  }

  public void toggleAspect() {
	aspect = !aspect;
  }

  public void setAspect(boolean isPortrait) {
	aspect = isPortrait;
  }

  private String pageSizeName;

  /** Looks up the page size on the page size list */
  public void setPageSizeByName(String pageSizeName) {
	// The first case-insensitive match wins. No page size list or no match, including a null name,
	// leaves the page size unchanged.
	if (LayoutConfig.hasPageSizes()) {
		for (PageSize ps : LayoutConfig.getPageSizes()) {
			if (ps.getName().equalsIgnoreCase(pageSizeName)) {
				setPageSize(ps);
				return;
			}
		}
	}
  }
  
  public boolean isLandscape() 	{
	  return (!isPortrait());
  }

  public boolean isAGSLogoVisible() {
	  return agsLogoVisible;
  }

  public void setAgsLogoVisible(boolean agsLogoVisible) {
	  this.agsLogoVisible = agsLogoVisible;
  }
  
  
}
