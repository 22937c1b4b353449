package uk.ac.draviren.squirrel.api.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;

/**
 * Builds prognosis logs from queried layer surfaces. Depths are capping elevation minus layer
 * elevation, so a layer at 60 under a cap at 100 lies 40 deep.
 */
public class QueryEngine {

	/**
	 * Let's see what we find given this position
	 */
	public static Map<QueryableLayer, Double> verticalPrognosis(PointXY position, List<QueryableLayer> layers){
		// Returns null for missing input. Layers that give NaN at the position are left out, so
		// the map can be empty.
		if(position == null || layers == null || layers.size() <= 0){
			return null;
		}
		Map<QueryableLayer, Double> picks = new HashMap<QueryableLayer, Double>();
		for(QueryableLayer layer : layers){
			Double d = layer.getValueAt(position);
			if(!d.isNaN()){
				picks.put(layer, d);
			}
		}
		return picks;
	}
	
	/**
	 * Builds a prognosis log for each of the given boreholes from the queried layers
	 * @param attributeName
	 * @param positions
	 * @param layers
	 * @param cappingLayer
	 * @param gwLayer
	 */
	public static void generateBoreholePrognosis(String attributeName, List<Borehole> positions, List<QueryableLayer> layers, QueryableLayer cappingLayer, QueryableLayer gwLayer){
		//Generate a container that will be used to log the results from each of the queried layers
		Map<Borehole, SortedMap<Double, QueryableLayer>> mappings = new HashMap<Borehole, SortedMap<Double, QueryableLayer>>();
		// positions, layers and cappingLayer must be non-null; gwLayer may be null.
		for(Borehole p : positions){
			mappings.put(p, new TreeMap<Double, QueryableLayer>());
		}
		
		//Generate a list of PointXY objects to help with the querying
		List<PointXY> positionsXY = new ArrayList<PointXY>();
		// Each Borehole is queried as a PointXY. The value lists are read back by index, so they
		// keep the order of positions.
		positionsXY.addAll(positions);
		List<Double> capElevations = cappingLayer.getValuesAt(positionsXY);
		List<Double> gwElevations = null;
		if(gwLayer != null){
			gwElevations = gwLayer.getValuesAt(positionsXY);
		}
		//Iterate over the layers
		for(QueryableLayer layer : layers){

			System.out.println("Processing layer " + layer.getName());
			
			List<Double> layerElevations = layer.getValuesAt(positionsXY);
			
			//Iterate over the values of the layer and store each one based on position
			int pi = 0;
			for(Double d : layerElevations){
				/*
				 * The following check against a set threshold is required as there is no way of providing
				 * constraints on the XY locations that are being queried. It is likely there will be a
				 * single huge source that extends well beyond the usual limits - implementations of this 
				 * code should set the threshold higher than the expected maximum/minimum of the layer 
				 * being checked to ensure that valid positions are not disregarded.
				 */
				if(d.isNaN() || Math.abs(d) > 5000){
					// pi still advances, so later values stay paired with their own positions.
					pi ++;
					continue;
				}
				
				PointXY activePoint = positions.get(pi);
				SortedMap<Double,QueryableLayer> verticalMapAtThisPosition = mappings.get(activePoint);
				// Keyed by elevation, so if two layers share an elevation at one position, only
				// the later layer is kept.
				verticalMapAtThisPosition.put(d, layer);
				pi++;
			}
		}

		int bi = 0;
		for(Borehole bh : positions){
			System.out.println("Building borehole " + (bi + 1) + " of " + positions.size());

			//Each position may have a unique log generated
			IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
			log.setParentRecord(bh);
			log.setName("Log");
			
			//Set up a few defaults for tracking the surface and saturations
			double capElevation = capElevations.get(bi);
			// NaN means no groundwater split, and every marker keeps the bare layer name.
			Double gwElevation = Double.NaN;
			if(gwElevations != null){
				gwElevation = gwElevations.get(bi);
			}
			
			//...and retrive the elevations for this point
			SortedMap<Double,QueryableLayer> sampledLayers = mappings.get(bh);
			
			//Only build markers where there are sampled layers and a valid surface elevation
			if(sampledLayers != null && sampledLayers.size() > 0 && !Double.isNaN(capElevation)){
				
				//Iterate over the scale to build the markers
				QueryableLayer activeLayer = null;
				Double prevD = Double.NaN;
				// Keys ascend, so layers are visited from lowest to highest elevation. Each layer
				// labels the interval from its own elevation up to the next sampled one. Example:
				// cap 100, A at 20, B at 60 gives A from depth 40 to 80 and B from 0 to 40.
				for(Double d : sampledLayers.keySet()){
					QueryableLayer q = sampledLayers.get(d);
					if(activeLayer != null){
						
						double depthTop = capElevation - d;
						double depthBase = capElevation - prevD;
						//Add the marker
						BoreholeInterval marker = new BoreholeInterval();
						marker.setTop(depthTop);
						marker.setBase(depthBase);
						marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName());
						log.addMarker(marker);
						
						//Add an additional marker to indicate saturation if required
						if(!gwElevation.isNaN()){
							// An interval wholly above the water level is unsaturated. When the
							// water level falls inside it, the interval is split at depth
							// capElevation - gwElevation: the upper part is unsaturated, the lower
							// part saturated. Otherwise the whole interval is saturated. Example:
							// cap 100, prevD 20, d 60, gw 50 gives unsaturated 40 to 50 and
							// saturated 50 to 80.
							if(prevD > gwElevation){
								marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " UNSATURATED");
							}else{
								if(prevD < gwElevation && d > gwElevation){
									marker.setBase(capElevation - gwElevation);
									marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " UNSATURATED");
									BoreholeInterval marker2 = new BoreholeInterval();
									marker2.setTop(capElevation - gwElevation);
									marker2.setBase(depthBase);
									marker2.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " SATURATED");
									log.addMarker(marker2);
								}else{
									marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " SATURATED");
								}
							}

						}
					}
					activeLayer = q;
					prevD = d;
				}
				
				//Since QueryableLayer objects are drawn from the top-bottom, we need to add a fill object
				//for the last layer until base of log
				double depthTop = 0;
				// The highest sampled layer is filled from its elevation up to the surface at
				// depth 0.
				double depthBase = capElevation - prevD;
				BoreholeInterval marker = new BoreholeInterval();
				marker.setTop(depthTop);
				marker.setBase(depthBase);
				marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName());
				log.addMarker(marker);
				//Add an additional marker to indicate saturation if required
				if(!gwElevation.isNaN()){
					if(prevD > gwElevation){
						marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " UNSATURATED");
					}else{
						// Same split as above, with the surface taking the place of the next layer
						// up.
						if(prevD < gwElevation && capElevation > gwElevation){
							marker.setBase(capElevation - gwElevation);
							marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " UNSATURATED");
							BoreholeInterval marker2 = new BoreholeInterval();
							marker2.setTop(capElevation - gwElevation);
							marker2.setBase(depthBase);
							marker2.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " SATURATED");
							log.addMarker(marker2);
						}else{
							marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName() + " SATURATED");
						}
					}

				}
			}
			
			// Only logs with markers are attached. The single-position method attaches its log
			// regardless.
			if(log.hasMarkers()){
				System.out.println("Borehole position has markers");
				bh.addLog(log);
			}else{
				System.out.println("Borehole position has no markers");
			}

			bi++;
		}
	}
	
	/**
	 * Produces a fake Borehole based on the model data; returns the position queried as the Borehole if it is an instance of Borehole
	 * @param attributeName
	 * @param position
	 * @param layers
	 * @param cappingLayer
	 * @return
	 */
	public static Borehole generateBoreholePrognosis(String attributeName, PointXY position, List<QueryableLayer> layers, QueryableLayer cappingLayer){
		// Returns null for missing input. Otherwise the log is attached to bh, which is the
		// caller's own object when position is a Borehole.
		Borehole bh = null;
		if(position == null || layers == null || layers.size() <= 0 || cappingLayer == null){
			return bh;
		}
		
		//If its a borehole we use it, otherwise we have to fake a borehole position
		if(position instanceof Borehole){
			bh = (Borehole)position;
		}else{
			bh = new Borehole();
			bh.setName("PROGNOSIS");
			bh.setX(position.getX());
			bh.setY(position.getY());
		}
		
		//Each position may have a unique log generated
		IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
		log.setParentRecord(bh);
		log.setName("Log");
		
		double capElevation = cappingLayer.getValueAt(position);
		
		//...and retrive the elevations for this point
		SortedMap<Double,QueryableLayer> sampledLayers = null;

		//Iterate over the layers
		for(QueryableLayer layer : layers){
			
			double elevation = layer.getValueAt(position);
			//Trap anything that has no data for the query
			if(Double.isNaN(elevation)){
				continue;
			}
			
			//Trap anything that would otherwise flow above the surface of the local area
			if(elevation >= capElevation){
				continue;
			}
			//We have a valid entry so create it it doesn't exist for position
			if(sampledLayers == null){
				sampledLayers = new TreeMap<Double,QueryableLayer>();
			}
			
			// Only layers strictly below the cap get here, so every depth computed below is
			// positive.
			sampledLayers.put(elevation, layer);
		}
		
		//Only build markers where there are sampled layers and a valid surface elevation
		if(sampledLayers != null && sampledLayers.size() > 0 && !Double.isNaN(capElevation)){
			
			//Iterate over the scale to build the markers
			QueryableLayer activeLayer = null;
			Double prevD = Double.NaN;
			for(Double d : sampledLayers.keySet()){
				QueryableLayer q = sampledLayers.get(d);
				if(activeLayer != null){
					//Assumes top cap is actually the surface...
					double depthTop = capElevation - d;
					double depthBase = capElevation - prevD;
					//Add the marker
					BoreholeInterval marker = new BoreholeInterval();
					marker.setTop(depthTop);
					marker.setBase(depthBase);
					marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName());
					log.addMarker(marker);
				}
				activeLayer = q;
				prevD = d;
			}
			
			//Since QueryableLayer objects are drawn from the top-bottom, we need to add a fill object
			//for the last layer until zero
			double depthTop = 0;
			double depthBase = capElevation - prevD;
			BoreholeInterval marker = new BoreholeInterval();
			marker.setTop(depthTop);
			marker.setBase(depthBase);
			marker.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, activeLayer.getName());
			log.addMarker(marker);
		}
		
		// The log is attached even when it has no markers, for example when capElevation is NaN.
		bh.addLog(log);
		
		return bh;
	}

}//end QueryEngine
