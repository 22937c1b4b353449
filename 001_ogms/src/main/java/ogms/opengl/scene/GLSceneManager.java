/*
 * Keeps an ordered list of 3D window layers and keeps the OpenGL scene's group list in step with
 * it. defineNewWindowLayer3D builds a layer and its drawable object from a session data object,
 * chosen by the object's class. addLayer then registers that drawable with the scene and calls
 * refresh3D, which reorders the scene's groups to match the layer list before repainting. The
 * scene and hot bar are read without null checks, so setScene and setHotBar must run before most
 * other calls. The class also handles Z scale, clipping planes and model slices, cross-section
 * edits held back until the 3D frame has focus, exports of the scene, models, sections and grids,
 * and camera recording and playback.
 */
package ogms.opengl.scene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GenericImage;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.io.exporters.UnityExporter;
import ogms.opengl.Run3D;
import ogms.opengl.camera.Recorder;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.glgeologicalobjects.boreholes.GLBoreholeDataset;
import ogms.opengl.glgeologicalobjects.crosssections.GLCrossSection;
import ogms.opengl.glgeologicalobjects.crosssections.GLCrossSectionDataset;
import ogms.opengl.glgeologicalobjects.csm.GLAnnotationLayer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayer;
import ogms.opengl.glgeologicalobjects.layermodel.GLLayerModel;
import ogms.opengl.glgeologicalobjects.layermodel.GLModelSlice;
import ogms.opengl.glgeologicalobjects.layermodel.GLModelSliceLayer;
import ogms.opengl.glgeologicalobjects.loading.G3DReader;
import ogms.opengl.glgeologicalobjects.obj.GLOBJObject;
import ogms.opengl.glgeologicalobjects.shapes.GLPointLayer;
import ogms.opengl.glgeologicalobjects.shapes.GLShapeLayer;
import ogms.opengl.glgeologicalobjects.surfaces.GLGridSurface;
import ogms.opengl.glgeologicalobjects.surfaces.GLGridWindowLayer;
import ogms.opengl.glgeologicalobjects.surfaces.GLMapImage;
import ogms.opengl.glgeologicalobjects.surfaces.GLMapImageFactory;
import ogms.opengl.glgeologicalobjects.surfaces.GLMapWindowLayer;
import ogms.opengl.scene.menu.components.SceneInformationHotbar;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.menu.panels.ObjectExplorer;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.quad.ClippingPlane;
import ogms.opengl.shapes.quad.Cuboid;
import ogms.porcupine.uicomponents.TabularFieldMappingInputDialog;
import ogms.uicomponents.ImagePreviewPane;
import ogms.uicomponents.LayerChooser3D;
import ogms.uicomponents.RequestFocusListener;
import ogms.utilities.ResourceLoader;

import org.jfree.ui.FilesystemFilter;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.ModelSlice;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

public class GLSceneManager {
	
	/**
	 * Draw modes accepted by setDrawType; any other value leaves the scene's pick setting
	 * unchanged.
	 */
	public static final int MOVE = 0, PICK = 1;
	
	/**
	 * Last value passed to updateProgressBar, returned by getProgressBarValue; it is not read back
	 * from the hot bar.
	 */
	private int progress = 0;
	
	/**
	 * Layer order: orderScene puts these layers' drawables at the front of the scene's group list
	 * in this order, and getOrder returns them the same way. clear replaces this list rather than
	 * emptying it.
	 */
	private ArrayList<WindowLayer3D> layers = new ArrayList<WindowLayer3D>();
	
	private Scene scene;
	
	private SceneInformationHotbar hotBar;
	
	/**
	 * Cross sections edited while the 3D frame was missing, hidden or unfocused. The list is
	 * created lazily, guarded by this object's monitor, and drained by updateAllCrossSections.
	 */
	private ArrayList<CrossSection> editedSections;
	/**
	 * Constructor
	 */
	public GLSceneManager(){
		
	}
	
	public boolean hasLayers(){
		if(layers!=null&&layers.size()>0){
			return true;
		}
		return false;
	}
	
	public List<? extends WindowLayer> getLayers(){
		return layers;
	}
	
	/**
	 * Reordering runs before the repaint so the groups are drawn in layer order.
	 */
	public void refresh3D(){
		orderScene();
		Run3D.refresh3D();
	}
	
	/**
	 * Rebuilds the group list: layer drawables come first, in layer order, then every group that
	 * was already present but belongs to no layer, in its old order. Example: groups [A,B,C] with
	 * layer drawables [C,A] become [C,A,B].
	 */
	private void orderScene(){
		ArrayList<GLGroup> current = new ArrayList<GLGroup>(scene.getGroups());
		// Empties the scene's own list in place, so the scene keeps the same list object.
		scene.getGroups().removeAll(current);
		
		for(int i = 0; i < layers.size(); i++){
			scene.getGroups().add(layers.get(i).getDrawableObject());
			// Dropping the drawable from the snapshot stops the leftover loop below from adding it
			// a second time.
			current.remove(layers.get(i).getDrawableObject());
		}
		
		for(GLGroup g:current){
			scene.getGroups().add(g);
		}
	}
	
	/**
	 * Remove a layer from the view
	 * @param draggableLayer
	 */
	public void removeLayer(WindowLayer draggableLayer){
		// Does not repaint; callers that need a redraw use the two-argument form or call
		// refresh3D.
		removeLayer(draggableLayer,false);
	}
	
	/**
	 * Remove a layer from the view
	 * @param draggableLayer
	 */
	public void removeLayer(WindowLayer draggableLayer,boolean refresh){
		
		// Only WindowLayer3D instances are held here, so other layer types only get the optional
		// refresh.
		if(draggableLayer instanceof WindowLayer3D){
			
			// The layer is hidden before its drawable is taken out of the scene.
			draggableLayer.setVisible(false);
			layers.remove(draggableLayer);
			scene.remove(((WindowLayer3D)draggableLayer).getDrawableObject());
			
		}
		
		if(refresh){
			refresh3D();
		}
		
	}

	/**
	 * Moves draggableLayer so that it sits just before w. The index of w is read after the
	 * removal, so a layer moved downward still lands before w. If w is not in the list, indexOf
	 * gives -1 and add throws IndexOutOfBoundsException.
	 */
	public synchronized void insertLayerAt(WindowLayer draggableLayer, WindowLayer w) {
		layers.remove(draggableLayer);
		layers.add(layers.indexOf(w), (WindowLayer3D)draggableLayer);

	}
	
	/**
	 * New layers are appended, so they come last in the draw order.
	 */
	public void addLayer(WindowLayer draggableLayer){
		if(draggableLayer instanceof WindowLayer3D){
			draggableLayer.setVisible(true);
			layers.add((WindowLayer3D)draggableLayer);
			scene.addNode(((WindowLayer3D)draggableLayer).getDrawableObject());
		}
		
		// Reapplying the current Z scale runs setScaleZ's pivot re-centring with the new drawable
		// already in the scene.
		setScaleZ(getScaleZ());
		
		refresh3D();
	
	}
	
	public void removeAllLayers(){
		// Loops over a copy because removeLayer removes from layers, which would otherwise break
		// the for-each loop. There is a single repaint at the end rather than one per layer.
		ArrayList<WindowLayer3D> layerCopy = new ArrayList<WindowLayer3D>();
		layerCopy.addAll(layers);
		for(WindowLayer3D windowLayer3D: layerCopy){
			removeLayer(windowLayer3D);
		}
		refresh3D();
	}
	
	/**
	 * Stops as soon as the chooser returned by newInstance reports no applied changes. Otherwise
	 * the selected layers are built on a new thread, so this method returns without waiting for
	 * loading to finish.
	 */
	public void addLayersSelection(JButton addLayersButton){
		updateProgressBar(5,"Begin Loading");
		final LayerChooser3D layerchooser = LayerChooser3D.newInstance(Run3D.frame, this, true,addLayersButton);
		
		if(!layerchooser.changesApplied()){
			return;
		}
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Layerable3D> sl = layerchooser.getSelectedLayers();
				
				for(Layerable3D layerable: sl){
					
					WindowLayer3D wl = defineNewWindowLayer3D(layerable);
					
					// Layers whose builder produced no drawable are skipped and never added.
					// Examples are a cancelled grid selection, a null model read and a null map
					// image.
					if(wl.getDrawableObject()!=null){
						wl.setVisible(true);
						wl.setTransparency(0);
						addLayer(wl);
						orderScene();
					}

				}
				
				updateProgressBar(100,"Loading Complete");
				updateMessage("Hold SHIFT to speed up movement or CTRL to slow it down!");
				// The layer control panel is refreshed once, after every selected layer has been
				// handled.
				LayerControl3D.getInstance().refresh(true);
				refresh3D();
			}
		});
		
		
		t.start();
	
		
	}
	
	/**
	 * When table or field is null, a mapping dialog is shown. If it is confirmed, the table and
	 * field chosen in the dialog replace the arguments. The layer returned always holds the
	 * dataset built at the end from the final table and field values.
	 */
	public WindowLayer3D defineNewBoreholeWindowLayer3D(Layerable3D layerable, String table, String field){
		
		WindowLayer3D wl = new WindowLayer3D();
		wl.setName(layerable.getLayerLabel());
		wl.setLayer(layerable);
		wl.setType(WindowLayer.BOREHOLE);
		
		updateProgressBar(20, "Loading "+wl.getName()+"...");
		
		TabularFieldMappingInputDialog mappingDialog = null;
		
		if(table==null||field==null){
			// The layerable is cast to BoreholeDataset, so callers must pass one.
			mappingDialog = TabularFieldMappingInputDialog.newInstance((BoreholeDataset)layerable, null);
	        
			mappingDialog.setVisible(true);
		}
				
		GLBoreholeDataset d = null;
		
		if(mappingDialog!=null){
			if(mappingDialog.cancelled()){
				d = new GLBoreholeDataset((BoreholeDataset)layerable);
			}else{
				FieldMappingInputPanel inputs = mappingDialog.getInputsPanel();
				
				table = inputs.getTableMapping();
				field = inputs.getFieldMapping();
			}
		}
		
		d = new GLBoreholeDataset((BoreholeDataset)layerable, table, field);
		
		wl.setDrawableObject(d);
		
		return wl;
		
	}
	/**
	 * Picks a drawable by testing the layerable's class in a fixed order, and only the first
	 * matching branch runs. Each branch sets a type and, when it succeeds, a centred drawable. A
	 * class that matches no branch returns a layer with its name and data set but no drawable.
	 */
	public WindowLayer3D defineNewWindowLayer3D(Layerable3D layerable){
		
		WindowLayer3D wl = new WindowLayer3D();
		wl.setName(layerable.getLayerLabel());
		wl.setLayer(layerable);
		
		updateProgressBar(5, "Begin Loading "+wl.getName());
		
		if(layerable instanceof BoreholeDataset){
			// The borehole builder makes its own layer and the one created above is discarded.
			// Passing null table and field forces the mapping dialog.
			wl = defineNewBoreholeWindowLayer3D(layerable, null, null);
		}else if(layerable instanceof LayerModel){
			wl.setType(WindowLayer.LAYER_MODEL);
			
			boolean skip = false;
			
			// Looks through the scene builder's groups for a layer model with the same name. A
			// match is made visible, centred and reused instead of being read again; the match is
			// by name only.
			for(GLGroup gr:GLSceneBuilder.getInstance().getGroups()){
				if(gr instanceof GLLayerModel){
					if(((GLLayerModel)gr).getName().equals(((LayerModel) layerable).getName())){
						gr.setVisible(true);
						wl.setDrawableObject((GLGeologicalObject)gr);
						gr.center();
						skip = true;
						break;
					}
				}
			}
			
			if(!skip){
			
				// The cell size becomes a string by joining it to an empty string. A null result
				// leaves the layer without a drawable.
				GLLayerModel lm = G3DReader.readModel(((LayerModel) layerable).getName(), (((LayerModel) layerable).getCellsize())+"");
				
				if(lm!=null){
					lm.center();
					wl.setDrawableObject(lm);
					
					return wl;
				}
			}
			return wl;
		}else if(layerable instanceof OBJObject){
			try {
				
				wl.setType(13);
				GLOBJObject obj = G3DReader.importExternalOBJ(((OBJObject)layerable).getObj());
				wl.setDrawableObject(obj);
				// The first group of the imported object is cast to Cuboid, so the import must put
				// one there; only that group is centred.
				Cuboid bb = (Cuboid) obj.getGroups().get(0);
				
				bb.center();						
			} catch (OutOfMemoryError e) {
				
				// An out-of-memory error during import only updates the progress bar. The layer is
				// still returned, without a drawable if the import itself failed.
				updateProgressBar(100, "loading Failed");
				
				} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}else if(layerable instanceof CrossSectionLayer){
			wl.setType(WindowLayer.CROSS_SECTION);
			updateProgressBar(20, "Loading Cross Sections...");
			// The sections are centred first and their grouping is optimised afterwards.
			GLCrossSectionDataset css = new GLCrossSectionDataset(((CrossSectionLayer) layerable).getCrossSections());
			wl.setDrawableObject(css);
			css.center();
			css.optimiseGroup();
			
		}else if(layerable instanceof AnnotationCollection){
			wl.setType(WindowLayer.ANNOTATIONS);
			
			GLAnnotationLayer annos = new GLAnnotationLayer((AnnotationCollection)layerable);
			
			wl.setDrawableObject(annos);
			annos.center();
		}else if(layerable instanceof GLMapWindowLayer){			
			wl.setType(3);
			
			// A null from the factory leaves the layer without a drawable, so addLayersSelection
			// skips it.
			GLMapImage map = GLMapImageFactory.getNewInstance();
			
			if(map!=null){
				
				((GLMapWindowLayer) layerable).setAssociatedMapImageLayer(map);
				
				map.center();
				
				wl.setName(layerable.getLayerLabel());
				wl.setDrawableObject(map);
			}
		}else if(layerable instanceof GLGridWindowLayer){
			wl.setType(15);
			
			// Copies the session's grids into an array for the selection dialog, casting each one
			// to Grid2DDataObject.
			Grid2DDataObject[] grids = new Grid2DDataObject[SessionWorkspace.getAllGrids().size()];
			for(int i = 0 ; i < grids.length ; i ++){
				grids[i] = (Grid2DDataObject) SessionWorkspace.getAllGrids().get(i);
			}
			
			Grid2DDataObject grid2D = (Grid2DDataObject) JOptionPane.showInputDialog(LayerControl3D.getInstance(), "Select a Grid to Show", "Grid Selection", JOptionPane.PLAIN_MESSAGE, new ImageIcon(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon())), grids, SessionWorkspace.getModelCap());
			
			// A cancelled or closed dialog returns null, which leaves the layer without a
			// drawable.
			if(grid2D!=null){
				GLGridSurface grid = new GLGridSurface(grid2D);
				
				((GLGridWindowLayer) layerable).setAssociatedSurface(grid);
				grid.center();
				wl.setDrawableObject(grid);
			}
		}else if(layerable instanceof  MapPointLayer){
			wl.setType(WindowLayer.POINT_LAYER);
			
			GLPointLayer p = new GLPointLayer((MapPointLayer)layerable);
			wl.setDrawableObject(p);
			p.center();
			
			
		}else if(layerable instanceof DrawableMapShapeLayer){
			wl.setType(WindowLayer.SHAPE_LAYER);
			
			GLShapeLayer sl = new GLShapeLayer((DrawableMapShapeLayer)layerable);
			wl.setDrawableObject(sl);
			sl.center();
			
		}else if(layerable instanceof Phase){
			wl.setType(WindowLayer.CSM_PHASE);
			
			Phase p = (Phase) layerable;
			// Assembles a new shape layer from the site-model layer's shapes and primitive shapes
			// that belong to this phase, then wraps it to be drawn like any other shape layer.
			MapShapeLayer phaseLayer = MapShapeLayer.newInstance(p.getName()+" shape layer");
			
			phaseLayer.addMapShapes(CSMManager.getShapesByPhase(p, ShapeLayerManager.getCSMLayer().getShapes()));
			phaseLayer.addPrimitiveShapes(CSMManager.getPrimitiveShapesByPhase(p,ShapeLayerManager.getCSMLayer().getPrimitiveShapes()));
			
			DrawableMapShapeLayer dms = DrawableMapShapeLayer.newInstance(phaseLayer);
			
			GLShapeLayer sl = new GLShapeLayer(dms);
			wl.setDrawableObject(sl);
			sl.center();
			
		}
		
		return wl;
	}
	/**
	 * Returns the drawable's direct children that are GLGeologicalObject and drops the rest. For
	 * type 5 the children are reordered to follow the model's layer list by exact name, casting
	 * each to GLLayer. Children whose name matches no model layer are dropped. Example: model
	 * layers [Clay, Sand] and children [Sand, Clay, Box] give [Clay, Sand].
	 */
	public GLGeologicalObject[] getLayerData(WindowLayer w){
				
		ArrayList<GLGroup> tempData = new ArrayList<GLGroup>(((WindowLayer3D)w).getDrawableObject().getGroups());
		ArrayList<GLGroup> remove = new ArrayList<GLGroup>();
		for(GLGroup g:tempData){
			if(!(g instanceof GLGeologicalObject)){
				remove.add(g);
			}
		}
		
		tempData.removeAll(remove);
		
		// This branch casts the layer's data to LayerModel.
		if(w.getType().intValue()==5){
			ArrayList<GLGroup> orderedData = new ArrayList<GLGroup>();
			
			for(ModelLayer l:((LayerModel) w.getLayer()).getLayers()){
				for(GLGroup g:tempData){
					if(((GLLayer)g).getName().contentEquals(l.getName())){
						orderedData.add(g);
					}
				}
			}
			tempData = orderedData;
			
		}
		
		
		GLGeologicalObject[] data = new GLGeologicalObject[tempData.size()];

		for (int i = 0; i < data.length; i++) {
	
				data[i] = (GLGeologicalObject)tempData.get(i);
		}
		
		return data;
	}
	
	public void centreObject(GLGroup glGroup) {
		glGroup.center();
		refresh3D();
	}
	
	public void setScene(Scene scene) {
		this.scene = scene;
		
	}
	
	public void setDrawType(int type){
		if(type==MOVE){
			scene.setDrawPick(false);
		}else if(type==PICK){
			scene.setDrawPick(true);
		}
	}
	

	public void setBackgroundColor3D(float r, float g, float b,float a) {
		scene.getBackground().setLightColour(r, g, b, a);
		refresh3D();
	}
	
	public String getSceneImage(String sceneName){
		
		return Run3D.get3DScreenshot(sceneName);
	
	}
	
	/**
	 * Puts a plane at the centre of the scene's X-Y bounds with sliders spanning those bounds,
	 * clipping off and outline on, and adds it to the scene. Returns null when the scene has no
	 * nodes.
	 */
	public ClippingPlane createClippingPlane(boolean isSlice, boolean isHorizontal){
		
		Scene s = scene;

		ClippingPlane c = null;

		if(!s.getAllNodes().isEmpty()){
			c = new ClippingPlane(new GLVertex((s.getMaxX()+s.getMinX())/2,(s.getMaxY()+s.getMinY())/2),0f,270f);
			c.setSlice(isSlice);
			c.setClipping(false);
			c.setSliders(s.getMinX(),s.getMaxX(),s.getMinY(),s.getMaxY());
			c.setDrawOutline(true);
			s.addNode(c);
		}
		
		return c;
		
	}
	
	/**
	 * Returns the larger of the X and Y extents. Example: X from 0 to 100 and Y from 0 to 250
	 * gives 250.
	 */
	public float getClipRange(){
		
		float r = scene.getMaxX()-scene.getMinX();
		float r2 = scene.getMaxY()-scene.getMinY();
		
		if(r<r2){
			return r2;
		}else{
			return r;
		}
	}
	
	/**
	 * Narrows the value to float. addLayer calls this with the current scale so that the pivot is
	 * re-centred.
	 */
	public void setScaleZ(double nzs){
		
		scene.setScaleZ((float) nzs);
		//re-centre the pivot node after rescaling
		scene.getPivotNode().center();
		
		refresh3D();
		
	}
	
	/**
	 * With config set, the hot bar's scale bar is also updated after the rescale.
	 */
	public void setScaleZ(double nzs, boolean config){
		setScaleZ(nzs);
		if(config){
			updateScaleBar();
		}
	}
	
	
	/**
	 * Returns a new list of layer drawables in layer order; changing it does not reorder the
	 * layers.
	 */
	public ArrayList<GLGroup> getOrder() {
		ArrayList<GLGroup> o = new ArrayList<GLGroup>();
		
		for (WindowLayer3D windowLayer3D : layers) {
			o.add(windowLayer3D.getDrawableObject());
		}


		return  o;
	}

	/**
	 * Exact, case-sensitive name match; true on the first hit.
	 */
	public boolean containsLayer(String string) {
		
		for (WindowLayer3D layer : layers) {
			if(layer.getName().equals(string)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the first layer with exactly this name, or null.
	 */
	public WindowLayer3D getLayerByName(String string) {
		for (WindowLayer3D layer : layers) {
			if(layer.getName().equals(string)){
				return layer;
			}
		}
		return null;
	}
	
	/**
	 * Get the z scale multiplier of the scene
	 */
	public float getScaleZ() {
		
		return scene.getScaleZ();
	}

	public boolean isAxesVisible() {
		return scene.getAxes().isVisible();
	}

	public void setAxesVisible(boolean selected) {
		scene.getAxes().setVisable(selected);
		
	}

	/**
	 * Matches with equals, so a layer not held here opens nothing.
	 */
	public void openLayerSettings(WindowLayer w) {
		
			for (WindowLayer3D windowLayer3D : layers) {
				if(w.equals(windowLayer3D)){
					windowLayer3D.getDrawableObject().openSettingsPanel();

				}
			}
		
	}
	
	/**
	 * Publishes only the layer equal to the layer control's active layer. Its drawable is cast to
	 * GLLayerModel, so that layer must hold a model. publishCurrentScene sets each layer active in
	 * turn to use this.
	 */
	public void publishCurrentModel(File fileName){
	
			
		for (WindowLayer3D layer : layers) {
			
			if(layer.equals(LayerControl3D.getInstance().getActiveLayer())){
		    	((GLLayerModel)layer.getDrawableObject()).publish(fileName);
			}
		}

	}
	
	
	public void refreshCrossSections(){

		WindowLayer l = LayerControl3D.getInstance().getActiveLayer();
		
		// Acts only when the active layer is of type 1; its drawable is then cast to
		// GLCrossSectionDataset.
		if(l!=null&&l.getType().intValue()==1){
			GLCrossSectionDataset csds = ((GLCrossSectionDataset)((WindowLayer3D)l).getDrawableObject());
			csds.optimiseGroup();
		}
	}

	/**
	 * When the 3D frame is missing, hidden or unfocused, the section is queued. Otherwise the
	 * drawn section whose data object equals it is found and its dataset is asked to update it.
	 * The search stops at the first dataset that holds a match; with no match nothing changes.
	 */
	public void updateCrossSections(CrossSection crossSection) {
		
		if(Run3D.frame==null||!Run3D.frame.isVisible()||!Run3D.frame.isFocused()){
			//store the edited section until the 3D view is in focus
			addEditedSection(crossSection);
		}else{
			GLCrossSectionDataset sceneSectionDataset = null;
			GLCrossSection sceneSection = null;
			
			for(GLGroup g:scene.getGroups()){
				
				//get the datasets
				if(g instanceof GLCrossSectionDataset){
					 sceneSectionDataset = (GLCrossSectionDataset) g;
					 
					 //look for the sections
					 for(GLGroup cs : g.getGroups()){
						if(cs instanceof GLCrossSection){
							if(((GLCrossSection)cs).getDataObject().equals(crossSection)){
								sceneSection = (GLCrossSection) cs;
							}
						}
						
					}
					 
					 if(sceneSection!=null){
						 break;
					 }
					 
				}
				
			}
			
			//if found, call update section
			if((sceneSectionDataset!=null)&&(sceneSection!=null)){
				sceneSectionDataset.updateSection(sceneSection, crossSection);
			}
		}
		
	}
	
	
	/**
	 * Sections equal to one already queued are ignored, so repeated edits of one section queue it
	 * once.
	 */
	private void addEditedSection(CrossSection crossSection) {
		synchronized(this){
			if(editedSections==null){
				editedSections = new ArrayList<CrossSection>();
			}
			
			if(!editedSections.contains(crossSection)){
				editedSections.add(crossSection);
			}
		}
		
	}
	
	/**
	 * Gives false for a list never created and for one already drained.
	 */
	private boolean sectionsEdited(){
		
		if(editedSections==null){
			return false;
		}else{
			return !editedSections.isEmpty();
		}
		
	}

	/**
	 * Every type 1 layer is published to the same file argument.
	 */
	public void publishCurrentSections(File fileName) {
		
		for (WindowLayer3D layer : layers) {
			
			if(layer.getType().equals(1)){
				GLCrossSectionDataset csds = ((GLCrossSectionDataset)layer.getDrawableObject());
				csds.publish(fileName);
			}
		}
		
	}
	
	/**
	 * Sets the exporter bounds from the scene with Y and Z negated, so each minimum and maximum
	 * swap. Example: scene Y from 10 to 50 gives exporter Y from -50 to -10. It then asks for a
	 * folder and, optionally, a title and a description. Tab-separated TITLE, DESCRIPTION and
	 * TOC_ITEM rows go to Project_Info.txt, and type 5 and type 1 layers are then published.
	 */
	public void publishCurrentScene(){
		UnityExporter.setBounds(scene.getMinX(),scene.getMaxX(),scene.getMaxY()*-1,scene.getMinY()*-1,scene.getMaxZ()*-1,scene.getMinZ()*-1);
		System.out.println("MinX "+UnityExporter.getMinX());
		System.out.println("MaxX "+UnityExporter.getMaxX());
		System.out.println("MinY "+UnityExporter.getMinY());
		System.out.println("MaxY "+UnityExporter.getMaxY());
		System.out.println("MinZ "+UnityExporter.getMinZ());
		System.out.println("MaxZ "+UnityExporter.getMaxZ());

		UnityExporter.calculateScaleFactor(1);
		System.out.println("scale factor:" + UnityExporter.getScaleFactor());
		
		System.out.println("Layers: "+layers.size());
		File folder = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select a Folder To Export To");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
		//failfast if we didn't get a file
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		folder = chooser.getSelectedFile();
		
		StringBuffer data;
		//collect the optional project title and description for the project file
		
		data = null;
		
		//add a title
		String projTitle = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Title", "Project Title", JOptionPane.QUESTION_MESSAGE);
		// A cancelled title dialog returns null and writes no TITLE row; an empty title still
		// writes one.
		if (projTitle != null) {
			if (data == null) {
				data = new StringBuffer();
			}
			//NB force exports to avoid whitespace adjacent to delimiter
			data.append("TITLE"+'\t'+projTitle+'\t'+'\n');
		}
		
		//add a description
		JTextArea ta = new JTextArea(20, 40);
	    ta.addAncestorListener(new RequestFocusListener());
	    
	    String projOverview = null;
		// Only the first (OK/Yes) answer keeps the text; No, Cancel or closing leaves out the
		// description.
		switch (JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), new JScrollPane(ta), "Project Overview", JOptionPane.YES_NO_CANCEL_OPTION)) {
		case JOptionPane.OK_OPTION:
			projOverview = ta.getText();
			break;
		}
		
		if (projOverview != null) {
			if (data == null) {
				data = new StringBuffer();
			}
			//NB force exports to avoid whitespace adjacent to delimiter
			data.append("DESCRIPTION"+'\t'+projOverview+'\t'+'\n');
		}
		
		FileWriter wr = null;
		BufferedWriter br = null;
		java.util.List<String> existFiles = null;
		
		try{
			// Names of files in the folder ending in "pdf" are collected so they are listed in the
			// contents as well.
			File p = new File(folder.getAbsolutePath());
			p.mkdir();
			
			
			if(p.listFiles()!=null){
				if(p.listFiles().length>0){
					for(File existF : p.listFiles()){
						if(existF.getAbsoluteFile().toString().endsWith("pdf")){
							if(existFiles==null){
								existFiles = new ArrayList<String>();
							}
							existFiles.add(existF.getName());
						}
					}
				}
			}
			
			File f = new File(p,"Project_Info.txt");
			// Any failure in this block, whether creating the folder, listing it or opening the
			// writer, ends the export with a message on standard error.
			wr = new FileWriter(f);
			br = new BufferedWriter(wr);
		}catch(Exception e){
			System.err.println("unable to create folder: "+folder+" for exporting 3D files");
			return;
		}

		
		//capture the open windows as images for the table of contents
		java.util.List<String> tocNames = UnityExporter.captureWindowsAsImages(folder);
		
		
		// Choices are the capture names without their last four characters. Example: "Map.png"
		// becomes "Map".
		String [] availableImages = new String[tocNames.size()];
		if(tocNames.size()>0){
			int i = 0;
			for(String im:tocNames){
				availableImages[i]=im.substring(0,im.length()-4);
				i++;
			}
			
		}
		
		
		String selectedImage = (String) JOptionPane.showInputDialog(
                SessionWorkspace.getMainWindow(),
                "Select an image as the map image:",
                "Choose Image" ,
                JOptionPane.QUESTION_MESSAGE,
                null,
                availableImages,
                "");
		
		
		if(existFiles!=null){
			// Files already in the folder follow the captures, so they also get TOC_ITEM rows.
			tocNames.addAll(existFiles);
		}
		
		if (tocNames != null){
			for (String n : tocNames) {
				if (data == null) {
					data = new StringBuffer();
				}
								
				// The entry matching the chosen image, ignoring case and extension, is labelled
				// "MAP IMAGE". Other entries are labelled with their name up to the first dot.
				// Example: "Cross.Section.png" gives "Cross". A cancelled choice gives every entry
				// the ordinary label.
				if(selectedImage!=null&&n.substring(0,n.length()-4).equalsIgnoreCase(selectedImage)){
					data.append("TOC_ITEM" + "\t" + n + "\t" + ("MAP IMAGE") + "\t" + '\n');
				}else{
					data.append("TOC_ITEM" + "\t" + n + "\t" + (n.substring(0, n.indexOf('.'))) + "\t" + '\n');
				}
				
			}
		}
		
		
		//save to file if non-null...
		try {
			// With nothing collected, the project file is still created but left empty.
			if (data != null) {
				br.write(data.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				// The writer is closed on both the normal and the error path.
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		for(WindowLayer l : layers){
			System.out.println("OUTPUT FROM LAYERS");
			
			System.out.println(l.getName()+" "+l.getType());
			// Making each layer active lets publishCurrentModel, which exports only the active
			// layer, export this one. Layers of other types are only logged.
			LayerControl3D.getInstance().setActiveLayer(l);
			
			if(l.getType().intValue()==5){
				System.out.println("Publish Layer Model");
				LayerControl3D.getInstance().getSceneManager().publishCurrentModel(folder);
					
			}else if(l.getType().intValue()==1){
				System.out.println("Publish Cross Section");
				LayerControl3D.getInstance().getSceneManager().publishCurrentSections(folder);
			}

		}
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Current scene export complete");

	}

	/**
	 * Does nothing unless edits are queued. Otherwise a new thread replays them.
	 */
	public void updateAllCrossSections(){

		if(sectionsEdited()){
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<CrossSection> esc;
					// Swaps in a fresh list under the same lock as addEditedSection, so edits made
					// during the replay are kept for the next run. The drained sections are
					// dropped if no type 1 layer is found.
					synchronized(GLSceneManager.this){
						esc = new ArrayList<CrossSection>(editedSections);
						editedSections = new ArrayList<CrossSection>();
					}
					WindowLayer3D wl = null;
					
					for(WindowLayer3D windowLayer3D : layers){
						if(windowLayer3D.getType().equals(1)){
							wl = windowLayer3D;
						}
					}
					
					if(wl!=null){
					
						updateProgressBar(10, "Updating Sections");
						
						for(CrossSection cs:esc){
							// If the frame has lost focus again by now, updateCrossSections queues
							// the section once more.
							updateCrossSections(cs);
						}
						updateProgressBar(100, "Sections Updated");
						
					}
				}
			});
			
			t.start();
		}
		
	}

	/**
	 * Searches the GLGeoScene singleton's groups, not this manager's scene, and rebuilds every
	 * model with the given name.
	 */
	public void rebuildModel(LayerModel m) {
		String name = m.getName();
		
		for(GLGroup node:GLGeoScene.getInstance().getGroups()){
			if(node instanceof GLLayerModel){
				if(((GLLayerModel)node).getName().equals(name)){
					GLLayerModel lm = (GLLayerModel) node;
					lm.build();
				}
			}

		}		
	}

	/**
	 * For each model with the given name, its groups are copied, it is rebuilt from the data, the
	 * current config is reloaded, and the clipping-plane slices are refreshed. The explorer's view
	 * stack is cleared afterwards even when no model matched.
	 */
	public void updateModelResolution(LayerModel m) {
		String name = m.getName();
		
		for(GLGroup node:GLGeoScene.getInstance().getGroups()){
			if(node instanceof GLLayerModel){
				if(((GLLayerModel)node).getName().equals(name)){
					GLLayerModel lm = (GLLayerModel) node;
					ArrayList<GLGroup> oldGroups = new ArrayList<GLGroup>(lm.getGroups());
					
					// The reader's rebuild flag is on only around the rebuild and the config
					// reload.
					G3DReader.setRebuild(true);
					lm.buildFromFile(m);
					GLGeoScene.loadConfig(GLGeoScene.getCurrentConfig().getName());
					G3DReader.setRebuild(false);
					
					
					if(lm.getGroups().isEmpty()){
						lm.getGroups().addAll(oldGroups); // restore the previous geometry if the rebuild produced nothing
					}
					
					updateClippingPlanes();
					
				}
			}

		}
				
		ObjectExplorer.getInstance(null).clearViewStack();
	}

	public void setHotBar(SceneInformationHotbar sceneInformationHotbar) {
		hotBar = sceneInformationHotbar;
		
	}

	/**
	 * Stores the value locally and forwards both value and text to the hot bar, which must already
	 * be set.
	 */
	public void updateProgressBar(int value, String text){
		progress = value;
		hotBar.updateProgressBar(value, text);	
	}
	
	public void updateMessage(String message){
		hotBar.updateMessageLabel(message);
	}

	public int getProgressBarValue() {
		return progress;
	}

	public void setScaleMaxiumum(int maximum) {
		hotBar.setScaleMaxiumum(maximum);
	}

	public int getScaleMaxiumum() {
		return hotBar.getScaleMaxiumum();
	}

	public void updateScaleBar() {
		hotBar.updateScaleBar();
	}	
	
	public SceneInformationHotbar getHotBar(){
		return hotBar;
	}

	/**
	 * Recomputes each plane's slice from its current extents; a plane with no extents, or no model
	 * to slice, gets null.
	 */
	public void updateClippingPlanes() {
		for(ClippingPlane p: scene.getPlanes()){
			p.setModelSlice(getModelSlice(p));
		}	
	}
	
	/**
	 * Builds a two-point map line from extents [x1,y1,x2,y2] with Y negated. Example: (10,20) to
	 * (30,40) becomes (10,-20) to (30,-40). Every layer model in the scene is sliced along it;
	 * with several models the last non-null slice is returned.
	 */
	public GLModelSlice getModelSlice(ClippingPlane p){
		GLModelSlice glSlice = null;
		float[] extents = p.getExtents();
		
		if(extents!=null){
			float x1 = extents[0];
			float y1 = extents[1];
			float x2 = extents[2];
			float y2 = extents[3];
			
			MapLine ml = new MapLine();
			ml.addPosition(new Coord(x1,-y1));
			ml.addPosition(new Coord(x2,-y2));
			
			CrossSection cs = new CrossSection();
			cs.setMapLine(ml);
			
			for(GLGroup g:scene.getGroups()){
				if(g instanceof GLLayerModel){
					ModelSlice slice = ModelUtilities.createSlice(((GLLayerModel)g).getDataObject(), cs, null);
							
					if(slice!=null){	
						glSlice = new GLModelSlice(slice);
					}
				}
			}
		}
		return glSlice;
	}
	
	/**
	 * Runs later on the Swing event thread. Every call writes to the same Slice.png in the
	 * temporary directory before showing it in a modal dialog.
	 */
	public void showSlicePreview(final ModelSlice slice){
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				//create an image from the slice
				
				File path = new File(System.getProperty("java.io.tmpdir"), "Slice.png");
				// Render or write errors are reported and no dialog opens. The 800 by 500 render
				// sits in an 810 by 550 dialog.
				try{
					ImageIO.write(ModelUtilities.renderModelSlice(slice, 800, 500), "png", path);
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
				
				JDialog d = new JDialog();
				d.setModal(true);
				d.setSize(810,550);
				ImagePreviewPane p = new ImagePreviewPane(new GenericImage(path.getAbsolutePath()));
				d.setContentPane(p);
				d.setVisible(true);
				
			}
			
		});
		
	}
	


	/**
	 * Publishes every type 15 layer, casting its drawable to GLGridSurface.
	 */
	public void publishCurrentGrids() {
		
		updateProgressBar(5, "Beginning Export");
		
		for (WindowLayer3D layer : layers) {
			
			if(layer.getType().intValue()==15){
		    	((GLGridSurface)layer.getDrawableObject()).publish();
			}
		}
		
		updateProgressBar(100, "Export Complete");
		
	}

	/**
	 * Publishes only the active layer, whose drawable is cast to GLMapImage.
	 */
	public void publishCurrentDTM() {
		
		updateProgressBar(5, "Beginning Export");
		
		for (WindowLayer3D layer : layers) {
			
			if(layer.equals(LayerControl3D.getInstance().getActiveLayer())){
		    	((GLMapImage)layer.getDrawableObject()).publish();
			}
		}
		
		updateProgressBar(100, "Export Complete");
	}
	
	
	/**
	 * Looks for layers named like the parent model, ignoring case, then for a visible child
	 * GLLayer whose name matches exactly. Returns true on the first hit.
	 */
	public boolean isModelLayerVisible(ModelLayer layer) {
		for(WindowLayer wl : layers){
			if(wl.getName().equalsIgnoreCase(layer.getParentModel().getName())){
				GLLayerModel lm = (GLLayerModel)((WindowLayer3D)wl).getDrawableObject();
				
				for(GLGroup g:lm.getGroups()){
					if(g instanceof GLLayer){
						if(((GLLayer)g).getName().equals(layer.getName())&&g.isVisible()){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Only the slice layers shown on clipping planes change here; the model's own layers are left
	 * as they are.
	 */
	public void setModelLayerVisible(ModelLayer dataObject, boolean visible) {
		
		for(ClippingPlane p: scene.getPlanes()){
			if(p.getModelSlice()!=null){
				for(GLGroup msl : p.getModelSlice().getGroups()){
					if(msl instanceof GLModelSliceLayer){
						if(((GLModelSliceLayer)msl).getDataObject().equals(dataObject)){
							msl.setVisible(visible);
						}
					}
				}
			}
		}
		
	}

	/**
	 * The layer list is replaced, not emptied, so a list obtained earlier from getLayers keeps its
	 * old contents.
	 */
	public void clear() {
		
		if(scene!=null){
			scene.clear3D();
		}
		layers = new ArrayList<WindowLayer3D>();
	}	


	/**
	 * Shows the deepest group holding the node; if no group holds it, the array holds null.
	 */
	public void openInObjectExplorer(GLNode glNode) {
		GLGroup g = findNodesClosestParent(scene, glNode);
		GLGroup[] gr = {g}; 
		
		ObjectExplorer.getInstance(null).setListData(gr);
	}


	/**
	 * Descends into the first child whose nodes include glNode and returns the deepest group found
	 * that way, or null when no child holds it. Example: for scene, then group A, then group B,
	 * with the node in B, the result is B.
	 */
	private GLGroup findNodesClosestParent(Parent parent, GLNode glNode) {
		
		GLGroup ret = null;
		
		for(GLGroup g : parent.getGroups()){
			if(g.getAllNodes().contains(glNode)){
				GLGroup possibleRet = findNodesClosestParent(g, glNode);
				
				if(possibleRet==null){
					ret = g;
				}else{
					ret = possibleRet;
				}
				
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * An existing recorder is cleared and reused rather than replaced.
	 */
	public void beginCameraRecording() {
		if(scene.getCamera().getRecorder()==null){
			scene.getCamera().setRecorder(new Recorder());
		}else{
			scene.getCamera().getRecorder().clear();
		}
		
		scene.getCamera().setRecording(true);
		
	}

	/**
	 * Needs a recorder, so beginCameraRecording must come first. Rewinding makes playback start
	 * from the first frame.
	 */
	public void endCameraRecording() {
		scene.getCamera().setRecording(false);
		scene.getCamera().getRecorder().rewind();
		
	}

	public void beginCameraPlayback() {
		scene.getCamera().setAnimate(true);
		Run3D.setAnimate(true);
		
	}

	/**
	 * A recorder is rewound only if one exists, so this is safe to call before any recording.
	 */
	public void endCameraPlayback() {
		Run3D.setAnimate(false);
		scene.getCamera().setAnimate(false);
		if(scene.getCamera().getRecorder()!=null){
			scene.getCamera().getRecorder().rewind();
		}
	}

	public boolean isOnPlayback() {
		return hotBar.isOnPlayback();
	}

	/**
	 * Asks for a target file and returns on cancel. A new thread then sends fewer than 250
	 * recorded frames to savePlaybackToFileFromBuffer and the rest to
	 * savePlaybackToFileFromFolder. Both paths need a recorder.
	 */
	public void savePlayback() {
		
		hotBar.updateProgressBar(10, "Requesting Location");
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Choose The Export Destination");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Proposes playback.mp4 in the session's current directory, with an mp4 filter.
		chooser.setSelectedFile(new File(SessionWorkspace.getCurrentDirectory().getAbsolutePath()+File.separator+"playback.mp4"));
		chooser.setFileFilter(new FilesystemFilter("mp4", ""));
		int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
		//failfast if we didn't get a file
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		
		final File fileName = chooser.getSelectedFile();
		if(fileName!=null){
			
			Thread t = new Thread(new Runnable(){

				@Override
				public void run() {
					
					if(getPlaybackSize()<250){
						
						savePlaybackToFileFromBuffer(fileName);
					}else{
						savePlaybackToFileFromFolder(fileName);
					}
					
				}
				
			});
			
			t.start();
		}
		
		
	}

	private void savePlaybackToFileFromBuffer(File fileName) {
		
	}
	
	/**
	 * Stops playback and steps the camera through each remaining recorded frame, saving one
	 * screenshot per frame under LINKED_IMAGE_CACHE/VIDEO_IMAGES in the current directory.
	 * Afterwards the recorder is rewound and the screenshots are deleted.
	 */
	private void savePlaybackToFileFromFolder(File fileName) {
		
		java.util.List<File> images = new ArrayList<File>();
		
		hotBar.stopPlayback();
		
		hotBar.updateProgressBar(10, "Beginning image collection");
		updateMessage("Saving video frames. Please wait!");
		
		File dir = new File(SessionWorkspace.getCurrentDirectory().getAbsolutePath()+File.separator+"LINKED_IMAGE_CACHE"+File.separator+"VIDEO_IMAGES");
		
		// mkdirs leaves an existing directory as it is and creates any missing parents.
		if(!dir.exists()||!dir.isDirectory()||!dir.canWrite()){
			dir.mkdirs();
		}
		
		while(scene.getCamera().getRecorder().hasNext()){
			
			scene.getCamera().animateNextFrame();
			
			// The returned name is appended to the cache folder path to locate the saved frame.
			String name = this.getSceneImage(File.separator+"VIDEO_IMAGES"+File.separator+"VideoImage");
			
			images.add(new File(SessionWorkspace.getCurrentDirectory().getPath()+File.separator+"LINKED_IMAGE_CACHE"+name));
			
		}
		
		scene.getCamera().getRecorder().rewind();
		
		hotBar.updateProgressBar(50, "Producing Video");
		updateMessage("Hold SHIFT to speed up movement or CTRL to slow it down!");
		
		String fileString = fileName.getAbsolutePath();
		String imageFolder = SessionWorkspace.getCurrentDirectory().getAbsolutePath()+File.separator+"LINKED_IMAGE_CACHE"+File.separator+"VIDEO_IMAGES";
		hotBar.updateProgressBar(95, "Tidying Up");
		
		int i = 0;
		// Deletes each recorded file. If a path does not exist, VideoImage_i.png in the same
		// folder is deleted instead, with i counting from 0. Example: a missing third frame
		// deletes VideoImage_2.png.
		for(File file:images){
			
			if(file.exists()){
				file.delete();
			}else{
				File f = new File(file.getParent()+File.separator+"VideoImage_"+i+".png");
				f.delete();
			}
			i++;
		}
		hotBar.updateProgressBar(100, "Video Exported");
	}

	public boolean hasPlayback() {
		return hotBar.hasPlayback();
	}
	

	/**
	 * Number of recorded frames; the camera must already have a recorder.
	 */
	private int getPlaybackSize(){
		return scene.getCamera().getRecorder().size();
	}

}
