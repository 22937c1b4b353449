/*
 * Turns a model cross-section into scene geometry once, in the constructor. Each active layer that
 * has values in the slice gets a child group holding a two-sided rectangle for each position along
 * the section. A rectangle runs from the layer's value up to the first usable value among the
 * layers above, or up to the clip value, and is one cell wide.
 */
package ogms.opengl.glgeologicalobjects.layermodel;

import java.util.Collections;
import java.util.List;

import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.glgeologicalobjects.GLModelledObject;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.quad.Quadrilatteral;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.ModelSlice;

public class GLModelSlice extends GLGeologicalObject {

	private ModelSlice slice;

	public GLModelSlice(ModelSlice data) {
		super("Slice"); 
		this.slice = data;
		buildSlice();
	}

	private void buildSlice() {
		LayerModel model = slice.getModel();
		for (ModelLayer layer : model.getActiveLayers()) {
		
			// Layers with no values in this slice get no group.
			List<Double> values = slice.getLayerValues(layer);
			
			if (values == null) continue;
		
			GLModelledObject glmsl = new GLModelSliceLayer(layer);
			// Visibility is taken from the scene manager's setting for this layer at build time.
			glmsl.setVisible(LayerControl3D.getInstance().getSceneManager().isModelLayerVisible(layer));
			
			int i = 0;
			// Index i ties each W position to the same entry in the value, clip and above-layer
			// lists, so those lists need at least as many entries as there are W positions.
			for (Double d : slice.getWPositions()) {
				double w = d;
				double baseValue = values.get(i);
				double topValue = Double.NaN;
				// Searches the layers above in reversed order and takes the first value below
				// 9998; if none qualifies, or if this is the top layer, the clip value becomes the
				// top.
				if (!model.isTopLayer(layer)) {
					List<ModelLayer> layersAbove = model.getLayersAbove(layer, true);
					Collections.reverse(layersAbove);
					boolean foundUsableValue = false;
					for (ModelLayer layerAbove: layersAbove) {
						if (slice.getLayerValues(layerAbove) == null) continue;
						double elevAbove = (double) slice.getLayerValues(layerAbove).get(i);
						if (elevAbove < 9998.0d) {
							topValue = elevAbove;
							foundUsableValue = true;
							break;
						}
					}
					if (!foundUsableValue) {
						topValue = slice.getClipValues().get(i);
					}
				} else {
					topValue = slice.getClipValues().get(i);
				}
 
				// The column is one cell wide and centred on w, with its right edge capped at the
				// section length: cell size 10, w 5 and length 8 give W from 0 to 8.
				double halfCell = model.getCellsize()/2d;
				
				WZVertex topLeftPt = new WZVertex(w-halfCell, topValue);
				WZVertex bottomRightPt = new WZVertex(Math.min(w+halfCell, slice.getCrossSection().getLength()), baseValue);
				
				PointXY topLeftXY = slice.getCrossSection().getXY(topLeftPt.getW());
				PointXY bottomRightXY = slice.getCrossSection().getXY(bottomRightPt.getW());
				
				// Columns are drawn only when both Z values lie strictly between -9999 and 9999.
				if ((topLeftPt.getZ() < 9999 && topLeftPt.getZ() > -9999) && (bottomRightPt.getZ() < 9999 && bottomRightPt.getZ() > -9999)) {
								
					// Y and Z are negated into scene coordinates.
					Quadrilatteral q = new Quadrilatteral(
						new GLVertex((float)topLeftXY.getX(), -(float)topLeftXY.getY(), -(float)topLeftPt.getZ()),
						new GLVertex((float)topLeftXY.getX(), -(float)topLeftXY.getY(), -(float)bottomRightPt.getZ()),
						new GLVertex((float)bottomRightXY.getX(), -(float)bottomRightXY.getY(), -(float)bottomRightPt.getZ()),
						new GLVertex((float)bottomRightXY.getX(), -(float)bottomRightXY.getY(), -(float)topLeftPt.getZ()),
						layer.getPreferredColour(), Face.FRONT
					);
					glmsl.addNode(q);

					// The back face reuses the same corners in reverse order and is labelled BACK,
					// giving the column a face on each side.
					q = new Quadrilatteral(
						new GLVertex((float)bottomRightXY.getX(), -(float)bottomRightXY.getY(), -(float)topLeftPt.getZ()),
						new GLVertex((float)bottomRightXY.getX(), -(float)bottomRightXY.getY(), -(float)bottomRightPt.getZ()),
						new GLVertex((float)topLeftXY.getX(), -(float)topLeftXY.getY(), -(float)bottomRightPt.getZ()),
						new GLVertex((float)topLeftXY.getX(), -(float)topLeftXY.getY(), -(float)topLeftPt.getZ()),
						layer.getPreferredColour(), Face.BACK
					);
					glmsl.addNode(q);
				}
				i++;
			}
			this.addNode(glmsl);
		}
	}

	@Override
	public void openSettingsPanel() {
	}

	public ModelSlice getDataObject() {
		return this.slice;
	}
}
