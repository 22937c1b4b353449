/*
 * Shows a three-column table of the spatial coverages found on the section and the loaded triangle
 * meshes, with a header row that toggles every row at once. buildotherList collects the entries,
 * and makeTable copies them into data, so table row r always maps to otherList.get(r-1). An edit
 * in the table reaches tableChanged, which passes the row's checkbox values to
 * SectionWindow.updateVisibilityOfMeshes and then redraws the graphics panel. Toggling the header
 * row flips allItemsTicked or allMeshesTicked and rebuilds the whole panel through
 * refreshGraphics, which builds the list again.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;

public class SectionOtherObjectsPanel extends JPanel{

	private SectionWindow controllingWindow = null;
	private JTable otherTable;
	private Object[][] data = null;
	private ArrayList<Object> otherList = null;
	
	/**
	 * Header-row checkbox states; they are kept here because refreshGraphics discards the table
	 * and rebuilds it from these flags.
	 */
	private boolean allItemsTicked = true;
	private boolean allMeshesTicked = true;

	
	public SectionOtherObjectsPanel(SectionWindow sectionWindow) {
		this.controllingWindow = sectionWindow;
		buildComponent();
	}

	private void buildComponent() {
				setLayout(new BorderLayout());
				JPanel otherPanel = new JPanel(new BorderLayout());
				otherPanel.setBorder(new TitledBorder("Coverages")); //$NON-NLS-1$
				otherPanel.add(new JScrollPane(makeTable()), BorderLayout.CENTER);

				add(otherPanel, BorderLayout.CENTER);
}
	
	/**
	 * Rebuilds the panel from scratch, so the list and table reflect the current coverages, meshes
	 * and visibility.
	 */
	public void refreshGraphics(){
		
		this.removeAll();
		buildComponent();
		this.validate();
		this.repaint();
	}
	
	private SectionWindow getControllingWindow(){
		
		return this.controllingWindow;
	}
	
	private void buildotherList(){
		
		otherList = new ArrayList<Object>();
		HashMap<List<Line2D.Double>, SpatialCoverage> covMap = 
			 	controllingWindow.getGraphicsPanel().getDrawableSection().getDetectedSpatialCoverageLineIntersects();
    
		// Several intersect line lists can map to the same coverage, so the contains check lists
		// each coverage only once.
		for (SpatialCoverage sc : covMap.values()){
				if (!otherList.contains(sc)){
					otherList.add(sc);
				}
		}
		
		if (SessionWorkspace.getLoadedMeshes() != null){
		for (TriangleMesh eachMesh : SessionWorkspace.getLoadedMeshes()){
			// With no detected coverages, every loaded mesh is listed. Otherwise, only meshes
			// whose coverage was detected are listed.
			if(covMap.isEmpty() == true){
				otherList.add(eachMesh);
			}else{
				// a mesh replaces the first coverage it belongs to
				OUTER:
				for (SpatialCoverage sc : covMap.values()){
					// Coverages are compared by identity. If coverage A has meshes m1 and m2, m1
					// removes A, and m2 is still added while its remove finds nothing, giving
					// [..., m1, m2].
					if (eachMesh.getSpatialCoverage() == sc){
						otherList.add(eachMesh);
						otherList.remove(sc);
						break OUTER;
					}
				}
			}
 		}
		}
		
	}
	
	public JTable makeTable(){
		
		buildotherList();

		int numRows = otherList.size();

		// One extra row for the header. The Mesh column stays null on coverage rows and on any
		// null entry.
		data = new Object[numRows+1][3];
		data[0][0] = "All coverages/meshes";
		if (allItemsTicked){
			data[0][1] = true;
		}
		else{
			data[0][1] = false;
	
		}
		if (allMeshesTicked){
			data [0][2] = true;
		}
		else{
			data[0][2] = false;
		}

		
		for (int i = 1; i <= numRows; i++){
			if (otherList.get(i-1) != null){
				String codeVal; 
				
				if (otherList.get(i-1) instanceof SpatialCoverage) {
					codeVal = ((SpatialCoverage) otherList.get(i -1)).getName();
 					data[i][1] = controllingWindow.isCoverageVisible((SpatialCoverage) otherList.get(i-1));
				}
				else {
					codeVal = ((TriangleMesh) otherList.get(i -1))
					.getName();
					// A mesh row's Show box reflects the visibility of the mesh's parent coverage,
					// not of the mesh itself.
					data[i][1] = 
						controllingWindow
						  .isCoverageVisible(
								 ((TriangleMesh) otherList.get(i-1))
								    .getSpatialCoverage());
				  data[i][2] = 
					  		controllingWindow.isMeshVisible((TriangleMesh) otherList.get(i-1));
				}
 
 				data[i][0] = codeVal;
			}
			
			
		}
		
		String[] columnNames = {"Coverage", "Show", "Mesh"};
		OtherListPanelTableModel myTableModel = new OtherListPanelTableModel(columnNames, data);
		// Even rows, including the header, are shaded grey (225,225,225). Odd rows use the table
		// background.
		otherTable = new JTable(data, columnNames){
			public Component prepareRenderer(
		            TableCellRenderer renderer,int row, int column) {
		        Component c = super.prepareRenderer(renderer, row, column);
		 
		        //  Shade alternate rows
		 
		        if (row % 2 == 0) {

		                    c.setBackground(new Color(225,225,225));
		                
		        } else {
		        	c.setBackground(getBackground());
		            
		        }
		 

		        return c;
		    }
		};
		
		JLabelTableRenderer labelRenderer = new JLabelTableRenderer();
	
		// The listener is attached to the model installed here, so edits made through the table
		// reach tableChanged.
		otherTable.setModel(myTableModel);
		otherTable.setPreferredScrollableViewportSize(new Dimension(100, 500));
		myTableModel.addTableModelListener(otherTableListener(this));

		
	    new JScrollPane(otherTable);
	
	    // The name column takes the spare width. Both checkbox columns are capped at 40 pixels.
	    TableColumn tableColumn = otherTable.getColumnModel().getColumn(0);			
		tableColumn.setCellRenderer(labelRenderer);
		tableColumn.setPreferredWidth(100);
		tableColumn.setMaxWidth(180);
		
		tableColumn = otherTable.getColumnModel().getColumn(1);
		tableColumn.setMaxWidth(40);
		tableColumn.setPreferredWidth(40);
		
		tableColumn = otherTable.getColumnModel().getColumn(2);
		tableColumn.setMaxWidth(40);
		tableColumn.setPreferredWidth(40);
				
		return otherTable;
	
	
		
	
	}

    		
	
	/**
	 * Draws a 45x15 transparent image with a 21x13 square in colour c, outlined in black. If an
	 * image was read from the file stream, a second textured square is drawn beside it, starting
	 * at x = 21.
	 */
	private ImageIcon getColorSquareAsIcon(Color c) {

		BufferedImage img = null;
		TexturePaint tp = null;

		String theTP = "";
		try {
		 FileInputStream in = new FileInputStream(theTP);
		 img = ImageIO.read(new BufferedInputStream(in));
		} catch (FileNotFoundException e) {
		 
		} catch (Exception e) {
		 e.printStackTrace();
		}
		
		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(45, 15, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 21, 13);
			g2d.setColor(c);
			g2d.fill(r);
			g2d.setColor(Color.black);
			g2d.draw(r);
		
		if (img != null) {
			tp = new TexturePaint(img, new Rectangle(0 , 0,img.getWidth(),img.getHeight() ));
			Rectangle2D.Double texture = new Rectangle2D.Double(21, 0, 21, 13);
			g2d.setPaint(tp);
			g2d.fill(texture);
			g2d.setColor(Color.black);
			g2d.draw(texture);
		}
		icon = new ImageIcon(image);
		return icon;
	}

	/**
	 * Works from the table's selected row and column rather than from the event, so it relies on
	 * the edited cell being selected. Rows above 0 update one entry. Row 0 with column 1 or 2 sets
	 * all entries. Every handled change ends with a graphics panel refresh.
	 */
	private TableModelListener otherTableListener(final SectionOtherObjectsPanel parent) {
		 
		final TableModelListener myActionListener = new TableModelListener() {
			public void actionPerformed(ActionEvent e) {
				
			}

			@Override
			public void tableChanged(TableModelEvent e) {
				// A change with no selected row is ignored, with no update and no refresh.
				if(otherTable.getSelectedRow() < 0){
					return;
				}
		
				int selectedRow = otherTable.getSelectedRow();
				int selectedCol = otherTable.getSelectedColumn();

				if (selectedRow > 0){
				if (otherList.get(selectedRow-1) instanceof TriangleMesh){
					boolean spVisibleFlag = false;
					boolean meshVisibleFlag = false;
					// A mesh row sends both its Show and Mesh boxes, so the coverage and mesh
					// flags are updated together.
					spVisibleFlag = 
						(Boolean) otherTable.getValueAt(selectedRow, 1);
					 meshVisibleFlag = 
						(Boolean) otherTable.getValueAt(selectedRow, 2);
					
					TriangleMesh tm = (TriangleMesh) otherList.get(selectedRow - 1);
					parent.getControllingWindow()
							.updateVisibilityOfMeshes(tm, meshVisibleFlag, spVisibleFlag);
				}
				else{
					boolean spVisibleFlag = false;
					boolean meshVisibleFlag = false;
					spVisibleFlag = 
						(Boolean) otherTable.getValueAt(selectedRow, 1);
					// Coverage rows have no Mesh box, so the mesh flag always goes as false.
					SpatialCoverage sc = (SpatialCoverage) otherList.get(selectedRow - 1);
					parent.getControllingWindow()
							.updateVisibilityOfMeshes(sc, meshVisibleFlag, spVisibleFlag);
 
				}
				}
				
				if ((selectedRow == 0) && (selectedCol == 1)){
					setAllCoverages();
				}
				else if ((selectedRow == 0) && (selectedCol == 2)){
					setAllMeshes();
				}
				parent.getControllingWindow().getGraphicsPanel().refreshGraphics(false);				
			
			}
				
				};
				return myActionListener;
			}

	/**
	 * Applies the header's two flags to every listed entry. It then flips allItemsTicked instead
	 * of reading the cell, so the rebuilt header matches only while every header change comes
	 * through here.
	 */
	private void setAllCoverages(){
		
		boolean meshVisibleFlag = (Boolean) otherTable.getValueAt(0, 2);
		boolean spVisibleFlag = (Boolean) otherTable.getValueAt(0, 1);

		for (int i = 1; i < otherTable.getRowCount(); i++){
			if (otherList.get(i-1) instanceof TriangleMesh){
			getControllingWindow().updateVisibilityOfMeshes((TriangleMesh) otherList.get(i-1), meshVisibleFlag, spVisibleFlag);
		}	else{
			getControllingWindow().updateVisibilityOfMeshes((SpatialCoverage) otherList.get(i-1), meshVisibleFlag, spVisibleFlag);
		}
	}
		allItemsTicked = !allItemsTicked;

		refreshGraphics();
				}
	
private void setAllMeshes(){
		
		boolean meshVisibleFlag = (Boolean) this.otherTable.getValueAt(0, 2);
		boolean spVisibleFlag = (Boolean) this.otherTable.getValueAt(0, 1);


		for (int i = 1; i < otherTable.getRowCount(); i++){
			// Each entry is passed as its declared type Object, so the updateVisibilityOfMeshes
			// overload is chosen at compile time and not by the entry's runtime type.
			getControllingWindow().updateVisibilityOfMeshes(otherList.get(i-1), meshVisibleFlag, spVisibleFlag);
		}
		allMeshesTicked = !allMeshesTicked;

		refreshGraphics();
				}

/**
 * Draws column 0 with the entry's name and a colour square. Mesh rows use the mesh's colour,
 * coverage rows use white, and the header row gets no icon.
 */
public class JLabelTableRenderer extends DefaultTableCellRenderer 
{
public Component getTableCellRendererComponent(JTable table, Object value, 
    boolean isSelected, boolean hasFocus, int row, int column) 
{

	Color col = Color.white;
 setOpaque(true);
 
 setText(value.toString());

 //  Meshes show their own colour in the icon
 if (row > 0){
		// Row 0 is the header and has no list entry, hence the row > 0 guard before the row-1
		// lookup.
		if (otherList.get(row-1) instanceof TriangleMesh){
 col = ((TriangleMesh) otherList.get(row-1)).getColour();
	}
 }
	 
 if ( col != null && !value.equals("All coverages/meshes")) setIcon(getColorSquareAsIcon(col));
 else setIcon(null);
 

 return this;
}
	}
}
