/*
 * Shows a table of the window's cross-section raster transects, headed by an "All Transects" row,
 * so table row r maps to modelList.get(r-1). Ticking a row's Show box sends its flag to
 * updateVisibilityOfTransects. Ticking the header applies it to all transects, flips
 * allItemsTicked and rebuilds the panel. Each handled change then redraws the graphics panel. A
 * right-click on a transect row offers a Settings item, which opens SectionObjectSettingsDialog
 * when the window has settings for that transect.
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
import java.util.ArrayList;
import java.util.List;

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

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.model.LayerModel;

public class SectionRasterTransectsPanel extends JPanel{

	private SectionWindow controllingWindow = null;
	private JTable gridTable;
	private Object[][] data = null;
	private List<RasterTransect> modelList = null;
	
	/**
	 * State of the header checkbox, kept across the rebuild done by refreshGraphics. It starts
	 * unticked.
	 */
	private boolean allItemsTicked = false;

	
	public SectionRasterTransectsPanel(SectionWindow sectionWindow) {
		this.controllingWindow = sectionWindow;
		buildComponent();
	}

	private void buildComponent() {
				setLayout(new BorderLayout());
				JPanel otherPanel = new JPanel(new BorderLayout());
				otherPanel.setBorder(new TitledBorder("Transects")); //$NON-NLS-1$
				otherPanel.add(new JScrollPane(makeTable()), BorderLayout.CENTER);

				add(otherPanel, BorderLayout.CENTER);
}
	
	public void refreshGraphics(){
		
		this.removeAll();
		buildComponent();
		this.validate();
		this.repaint();
	}
	
	private SectionWindow getControllingWindow(){
		
		return this.controllingWindow;
	}
	
	private void buildGridList(){
		
		modelList = new ArrayList<RasterTransect>();
		CrossSection cs = controllingWindow.getCrossSection();
		// With no transects the list stays empty, and the table holds only the header row.
		if (cs.hasRasterTransects()){
			for (RasterTransect rt : cs.getRasterTransects()){
				modelList.add(rt);
			}
		}
	}
	
	private JTable makeTable(){
		
		buildGridList();
		
		int numRows = modelList.size();

		data = new Object[numRows+1][3];
		data[0][0] = "All Transects";
		if (allItemsTicked){
			data[0][1] = true;
		}
		else{
			data[0][1] = false;
	
		}

		for (int i = 1; i <= numRows; i++){
			RasterTransect obj = modelList.get(i-1);
			if (obj != null){
				// Stores the transect itself, not its name; the renderer turns it into text.
				data[i][0] = obj;
				data[i][1] = controllingWindow.isTransectVisible(modelList.get(i-1));
			}
		}
		
		String[] columnNames = {"Grid", "Show"};
		OtherListPanelTableModel myTableModel = new OtherListPanelTableModel(columnNames, data);
		gridTable = new JTable(data, columnNames){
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
	
		gridTable.setModel(myTableModel);
		
		gridTable.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent e) {
				
				if (e.getButton() == MouseEvent.BUTTON3){
					// rowAtPoint gives -1 outside any row, so the check below skips both the
					// header row and empty space.
					int clickedRow = gridTable.rowAtPoint(e.getPoint());
					// row 0 is the "All Transects" row
					if (clickedRow > 0){
						showPopup(modelList.get(clickedRow-1), e);
					}
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				
			}

			@Override
			public void mouseExited(MouseEvent e) {
				
			}

			@Override
			public void mousePressed(MouseEvent e) {
				
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				
			}	
		});
		
		gridTable.setPreferredScrollableViewportSize(new Dimension(100, 500));
		myTableModel.addTableModelListener(otherTableListener(this));

		
	    new JScrollPane(gridTable);
	
	    TableColumn tableColumn = gridTable.getColumnModel().getColumn(0);			
		tableColumn.setCellRenderer(labelRenderer);
		tableColumn.setPreferredWidth(100);
		tableColumn.setMaxWidth(180);
		
		tableColumn = gridTable.getColumnModel().getColumn(1);
		tableColumn.setMaxWidth(40);
		tableColumn.setPreferredWidth(40);
				
		return gridTable;
	
	}
	
	private TableModelListener otherTableListener(final SectionRasterTransectsPanel parent) {
		 
		final TableModelListener myActionListener = new TableModelListener() {
			public void actionPerformed(ActionEvent e) {
				
			}

			@Override
			public void tableChanged(TableModelEvent e) {
				
				// A change with no selected row is ignored, so nothing is updated and the graphics
				// are not refreshed.
				if(gridTable.getSelectedRow() < 0){
					return;
				}
				
				int selectedRow = gridTable.getSelectedRow();
				int selectedCol = gridTable.getSelectedColumn();
				

				// Uses the selected row, not the event's row, to decide which transect was edited.
				if (selectedRow > 0){
					boolean visibleFlag = false;
					visibleFlag = 
						(Boolean) gridTable.getValueAt(selectedRow, 1);
 					RasterTransect g = modelList.get(selectedRow - 1);
					parent.getControllingWindow()
							.updateVisibilityOfTransects(g, visibleFlag);
				}
				
				if ((selectedRow == 0) && (selectedCol == 1)){
					setAllGrids();
				}
				
				parent.getControllingWindow().getGraphicsPanel().refreshGraphics(false);				
			
			}
				
				};
				return myActionListener;
			}

	private void setAllGrids(){
		
		// Reads the header's ticked value and applies it to every transect row. It then flips
		// allItemsTicked so the rebuilt header shows the new state.
		boolean visibleFlag = (Boolean) gridTable.getValueAt(0, 1);

		for (int i = 1; i < gridTable.getRowCount(); i++){

			getControllingWindow().updateVisibilityOfTransects(modelList.get(i-1), visibleFlag);		}
		allItemsTicked = !allItemsTicked;

		refreshGraphics();
				}
	

	public class JLabelTableRenderer extends DefaultTableCellRenderer 
	{
	public Component getTableCellRendererComponent(JTable table, Object value, 
	    boolean isSelected, boolean hasFocus, int row, int column) 
	{
	 setOpaque(true);
	 
	 // LayerModel values show their name, other values their toString. Text is always black and no
	 // icon is set, which clears any icon left on this reused renderer.
	 if (value instanceof LayerModel){
		 LayerModel gdo = (LayerModel) value;
	
		setText(gdo.getName());
		setForeground(Color.BLACK);
	 } else {
		
	 setText(value.toString());
	 setForeground(Color.BLACK);
	 }
	 
	setIcon(null);
	 
	
	 return this;
	}
	}
	
	/**
	 * The menu opens at the click position. Its Settings item keeps a reference to o for use when
	 * clicked.
	 */
	protected void showPopup(Object o, MouseEvent e) {
		
		JPopupMenu pm = new JPopupMenu();
		
		JMenuItem settingsItem = new JMenuItem("Settings");
		settingsItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				showSettings(o);	
			}			
		});
		
		pm.add(settingsItem);

		pm.show(e.getComponent(), e.getX(), e.getY());
	}
	
	protected void showSettings(Object o) {
		System.out.println("show settings");
		GraphicObjectSettings settings = controllingWindow.getObjectSettings(o);
		// A dialog is built only when the window returns settings for the object.
		if (settings != null){
			System.out.println("settings != null");
			new SectionObjectSettingsDialog(controllingWindow, o, settings);
		}
	}

}
