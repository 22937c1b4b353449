package uk.ac.draviren.squirrel.api.io.coastalme;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ogms.api.chaffinch.GridMetadata;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Writes borehole sediment thicknesses as ESRI ASCII grids, one file per combination of CoastalME
 * layer and sediment field.
 */
public class CoastalMEExporter {

	/**
	 * Returns without writing anything if any argument is null, empty or NaN, or if the dataset is
	 * not sampled on a grid.
	 */
	public static void doExport(BoreholeDataset bds, double datumElevation, Collection<String>coastalMELayers, Collection<String>sedimentFields, String outputFolder) throws IOException{
		if(bds==null||Double.isNaN(datumElevation)||coastalMELayers==null||coastalMELayers.isEmpty()||sedimentFields==null||sedimentFields.isEmpty()||outputFolder==null)return;
		if(!bds.isSampledOnGrid())return;
		double NO_DATA_VALUE = -9999;
		GridMetadata g = BoreholeUtilities.calculateGridMetadata(bds);
		System.out.println("Exporting on grid "+g.getXllnode()+","+g.getYllnode()+" cellsize "+g.getCellsize()+" cols "+g.getNcols()+" rows "+g.getNrows());
		
		//for each coastal ME layer and sediment fraction, create an output text file
		Map<String,BufferedWriter>fileStreams = new HashMap<>();
		String nl = System.getProperty("line.separator");
		for(String s:coastalMELayers)
			for(String sed:sedimentFields){
				String fileKey = s+"_"+sed;
				// The folder is joined to the name with no separator added, so outputFolder must
				// end with one. For example, "out" and "L1_SAND" give "outL1_SAND.asc".
				String filePath = outputFolder+fileKey+".asc";
				if(!new File(outputFolder).isDirectory())new File(outputFolder).mkdirs();
				FileWriter filew = new FileWriter(filePath);
				BufferedWriter buffw = new BufferedWriter(filew);
				// Two layer and sediment pairs that produce the same key open the same path, and
				// the map keeps only the later writer.
				fileStreams.put(fileKey,buffw);
				buffw.write("ncols "+g.getNcols()+nl);
				buffw.write("nrows "+g.getNrows()+nl);
				// The grid node is the cell centre, so the corner is half a cell lower. For
				// example, an xllnode of 100 with a cellsize of 50 gives an xllcorner of 75.
				buffw.write("xllcorner "+(g.getXllnode()-g.getCellsize()/2)+nl);
				buffw.write("yllcorner "+(g.getYllnode()-g.getCellsize()/2)+nl);
				buffw.write("cellsize "+g.getCellsize()+nl);
				buffw.write("NODATA_value "+NO_DATA_VALUE+nl);
			}
		
		//for each borehole in a grid (just those in this export), we write the sediment layers for each CoastalME layer
		//get position in the list
		int toprow = g.getNrows()-1;
		// The ASCII grid lists its top row first, while the borehole list is read row-major from
		// the bottom row. For example, with 4 columns, row 2 and column 1 read list position 9.
		for(int i=toprow;i>=0;i--){
			for(int j=0;j<g.getNcols();j++){
				int listPosition = i*g.getNcols()+j;
				Borehole currentBorehole = null;
				if(listPosition<bds.getBoreholes().size())
					currentBorehole = bds.getBoreholes().get(listPosition);
				else
					//there was no data for this position
					currentBorehole = new Borehole(); //empty borehole gives results of NO_DATA_VALUE
				// This is the depth of the datum below the borehole start. For example, a start
				// height of 10 and a datum of -5 give 15.
				double datumDepth = currentBorehole.getStartHeight()-datumElevation;
				//find markers on this borehole whose auxiliary fields match the given coastal ME layers
				for(String s:coastalMELayers){
					List<BoreholeMarker> matches = BoreholeUtilities.getMarkersByAttributeValue("COASTAL_ME_LAYER",s,currentBorehole);
					//iterator across the sediment fraction attributes
					for(String sed: sedimentFields){
							String fileKey = s+"_"+sed;
							// Stays 0 when markers match but none lies above the datum.
							double sedLayerThickness = 0;
							if(!currentBorehole.hasLogs())sedLayerThickness = NO_DATA_VALUE;
								else if(matches!=null&&!matches.isEmpty()){
								//retrieve sediment fractions
									for(BoreholeMarker m:matches){
									//check if borehole marker above datum depth
									if(m instanceof BoreholeInterval){
										BoreholeInterval bi = (BoreholeInterval)m;
										// Intervals starting at or below the datum are ignored. An
										// interval that crosses the datum is cut at it, so a top
										// of 12 and a base of 18 with a datumDepth of 15 count 3.
										if(bi.getTop()>=datumDepth)continue;
										double intervalThickness = bi.getThickness();
										if(bi.getBase()>datumDepth)intervalThickness = datumDepth-bi.getTop();
										AuxiliaryAttribute sedAttr = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(sed);
										if(sedAttr!=null)
											try{
												double percentage = Double.parseDouble(sedAttr.getValue());
												// For example, 40 percent of a 3-unit interval adds
												// 1.2.
												double sedThickness = (percentage/100.0)*intervalThickness;
												sedLayerThickness+=sedThickness;
											}catch(NumberFormatException nfe){System.err.println("Sediment fraction value is not a number");}
										}
									}
							}
							else //no values are available
								sedLayerThickness = NO_DATA_VALUE;
							if(sedLayerThickness>0)System.out.println("Cumulative sediment layer thickness for "+sed+" is "+sedLayerThickness);
							if(sed.equalsIgnoreCase("C_F")&&sedLayerThickness>30)System.out.println(">>>>> Thickness of C_F is "+sedLayerThickness+" at position "+currentBorehole.getIdentifier());
							BufferedWriter buffw = fileStreams.get(fileKey);
							//small values result in E units when using Coastal ME
							if(sedLayerThickness!=NO_DATA_VALUE&&sedLayerThickness<1E-10)sedLayerThickness=0;
							buffw.write(sedLayerThickness+" ");
							}
				}
			}
			// Every file ends the grid row at the same time, so all files keep the same shape.
			for(BufferedWriter buffw:fileStreams.values())buffw.write(nl);
		}
		//remember to close off streams
		for(BufferedWriter buffw:fileStreams.values()){
			buffw.flush();
			buffw.close();
		}
	}

}
