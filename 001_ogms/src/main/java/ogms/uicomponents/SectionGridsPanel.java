/*
 * Lists the 2D grids whose bounding box is crossed by a segment of the section window's
 * cross-section line, in a two-column table of grid and visibility flag, with a leading "All
 * Grids" row. Ticking a grid row pushes its flag to the controlling window and refreshes that
 * window's graphics panel. Ticking row 0 applies its value to every listed grid, flips a flag kept
 * across rebuilds, and rebuilds the whole panel. Right-clicking a grid row offers a Settings
 * popup. Listeners share gridList with the table and map table row r to gridList index r-1.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class SectionGridsPanel extends JPanel {

	private SectionWindow controllingWindow = null;
	private JTable gridTable;
	/**
	 * Row 0 is the "All Grids" row; rows 1 to n hold the grids in gridList order, with column 1
	 * holding each grid's visibility flag.
	 */
	private Object[][] data = null;
	private ArrayList<Grid2DDataObject> gridList=null;
	/**
	 * Seeds the "All Grids" checkbox when the table is rebuilt, because rebuilding discards the
	 * previous table's values.
	 */
	private boolean allItemsTicked =false;
	
	
	public SectionGridsPanel(SectionWindow sectionWindow) {
		controllingWindow = sectionWindow;
		buildComponent();
	}

	private void buildComponent() {

		setLayout(new BorderLayout());

		JPanel otherPanel = new JPanel(new BorderLayout());
		otherPanel.setBorder(new TitledBorder("Grids"));
		otherPanel.add(new JScrollPane(makeTable()), BorderLayout.CENTER);
		this.add(otherPanel, BorderLayout.CENTER);
	}

	/**
	 * Call this when the underlying results change.
	 */
	public void refreshGraphics() {
		// Rebuilding from scratch recomputes gridList from SessionWorkspace, so grids added to the
		// session or newly crossed by the section appear.
		removeAll();
		buildComponent();
		validate();
		repaint();
	}
	
	
	private SectionWindow getControllingWindow(){
		return controllingWindow;
	}
	
	private void buildGridList(){
		gridList=new ArrayList<Grid2DDataObject>();
		for(GridDataObject grid: SessionWorkspace.getAllGrids()){
			if(grid instanceof Grid2DDataObject){
				Grid2DDataObject g2ddo = (Grid2DDataObject)grid;

				double [] bbox = g2ddo.getBoundingBox();
				Rectangle2D.Double bboxAsRect = 
					new Rectangle2D.Double( bbox[0], bbox[3], bbox[1]-bbox[0], bbox[3]-bbox[2] );
				
				CrossSection cs = controllingWindow.getCrossSection();

				boolean intersects = false;

				// Checks each pair of consecutive vertices as one segment and stops at the first
				// hit; a section with fewer than two vertices has no segments, so no grid is
				// listed.
				for(int i = 1; i < cs.getVertices().size(); i++){
					PointXY p1 = (PointXY)cs.getVertices().get(i-1);
					PointXY p2 = (PointXY)cs.getVertices().get(i);
					if( PointLineUtils.lineIntersectsRectangle(bbox, p1, p2) ){
						intersects = true;
						break;
					}
				}
				
				if(intersects){
					gridList.add(g2ddo);
				}//endif	
			}//endif
		}//end for
	}
	
	
	
	private JTable makeTable() {

		buildGridList();

		int numRows = gridList.size();

		// One extra row for "All Grids"; with no intersecting grids the table holds only that row.
		data = new Object[numRows+1][3];

		data[0][0] = "All Grids";
		if(allItemsTicked){
			data[0][1] = true;
		}
		else{
			data[0][1] = false;	
		}

		for(int i= 1;i<=numRows;i++){
			Grid2DDataObject gridObj=gridList.get(i-1);
			if(gridObj!=null){
				data[i][0] =gridObj;
				data[i][1] = controllingWindow.isGridVisible( gridList.get(i-1) );
			}
		}


		String[] columnNames = {"Grid","Show"};

		OtherListPanelTableModel myTableModel = new OtherListPanelTableModel(columnNames,data);


		gridTable = new JTable(data,columnNames){
			public Component prepareRenderer(TableCellRenderer renderer,
					int row, int column) {
				Component c = super.prepareRenderer(renderer, row,
						column);
				// Shades even rows, including the "All Grids" row, light grey.
				if (row % 2 == 0) {
					c.setBackground(new Color(225, 225, 225));
				} else {
					c.setBackground(getBackground());
				}
				return c;
			}
		};

		JLabelTableRenderer labelRenderer = new JLabelTableRenderer();

		// The table shows myTableModel, so the listener added to that model below is the one that
		// receives checkbox edits.
		gridTable.setModel(myTableModel);
		gridTable.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {
				if(e.getButton()==MouseEvent.BUTTON3){
					// Get list item at this point; row 0 is the "All Grids" row
					int row = gridTable.rowAtPoint(e.getPoint());
					// Skips the "All Grids" row, and the -1 that rowAtPoint returns for a click
					// below the last row.
					if(row > 0){
						showPopup(gridList.get( row-1 ) ,e );
					}
				}//endif.
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
		});
		gridTable.setPreferredScrollableViewportSize(new Dimension(100, 500));
		myTableModel.addTableModelListener(otherTableListener(this));

		JScrollPane jsp = new JScrollPane(gridTable);

		//now set the column sizes

		TableColumn tableColumn = gridTable.getColumnModel().getColumn(0);

		tableColumn.setCellRenderer(labelRenderer);
		tableColumn.setPreferredWidth(100);
		tableColumn.setMaxWidth(180);


		tableColumn = gridTable.getColumnModel().getColumn(1);
		tableColumn.setMaxWidth(40);
		tableColumn.setPreferredWidth(40);


		return gridTable;
	}


	private TableModelListener otherTableListener(SectionGridsPanel parent) {
		TableModelListener myActionListener = new TableModelListener() {
			public void actionPerformed(ActionEvent e) {
			}

			public void tableChanged(TableModelEvent e) {

				// Works from the current selection rather than the event's row, so an edit made
				// with nothing selected is ignored.
				if (gridTable.getSelectedRow() < 0) {
					return;
				}

				int selectedRow = gridTable.getSelectedRow();
				int selectedCol = gridTable.getSelectedColumn();



				if((selectedRow)>0){

					boolean visibleFlag = false;



					// Reads the flag from column 1 whichever column is selected, and applies it to
					// grid selectedRow-1; for example, row 3 updates gridList.get(2).
					visibleFlag = (Boolean)gridTable.getValueAt(selectedRow, 1);


					Grid2DDataObject g = gridList.get(selectedRow-1);

					parent.getControllingWindow().updateVisibilityOfGrids(g, visibleFlag);
					
					

				}//end if

				// The "All Grids" row acts only when its checkbox column is the selected one.
				if(selectedRow ==0 && selectedCol==1){
					setAllGrids();
				}//end if
				
		
				parent.getControllingWindow().getGraphicsPanel().refreshGraphics(false);
			}

		};//end tablelistener.
		return myActionListener;
	}
	
	
	
	private void setAllGrids(){
		// The row count is gridList.size()+1, so the loop visits each grid exactly once.
		boolean visibleFlag = (Boolean)gridTable.getValueAt(0, 1);
		for(int i =1;i<gridTable.getRowCount();i++){
			getControllingWindow().updateVisibilityOfGrids(  gridList.get(i-1), visibleFlag );
		}
		allItemsTicked =! allItemsTicked;
		// Rebuilds the table so every grid row shows the flag just applied and row 0 is reseeded
		// from allItemsTicked.
		refreshGraphics();
	}


	//this renderer shows a label on the swing table which reflects the grid's display colour
	public class JLabelTableRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			setOpaque(true);

			if(value instanceof GridDataObject){

				GridDataObject gdo = (GridDataObject)value;

				setText(gdo.getName());


				Color c = SessionWorkspace.getGraphicsSettings().getColour(gdo);

				if(c==null){
					c= Color.LIGHT_GRAY;
				}

				// Colours are compared by reference, so a missing colour or the LIGHT_GRAY
				// constant is drawn in black to stay readable.
				if(c !=Color.LIGHT_GRAY){
					setForeground(c);
				}
				else{
					setForeground(Color.BLACK);
				}

			}
			else{
				// Covers the "All Grids" text in row 0.
				setText(value.toString());
				setForeground(Color.BLACK);
			}

			setIcon(null);

			return this;
		}
	}//end class


	protected void showPopup(final Object o, MouseEvent e) {
		// Create popup
		JPopupMenu pm = new JPopupMenu();
		JMenuItem settingsItem = new JMenuItem("Settings");
		{
			settingsItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showSettings(o);
				}
			});
		}
		pm.add(settingsItem);
		pm.show(e.getComponent(), e.getX(), e.getY());
	}

	protected void showSettings(Object o) {
		System.out.println("show settings");
		GraphicObjectSettings settings = controllingWindow.getObjectSettings(o);
		// If the window has no settings for this object, nothing is shown.
		if (settings != null) {
			System.out.println("settings != null");
			SectionObjectSettingsDialog dialog = new SectionObjectSettingsDialog(controllingWindow,o,settings);
		}
	}

}
