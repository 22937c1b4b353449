/*
 * Shows a map window's layers as a Swing table with one row per WindowLayer and columns for
 * visibility, name, transparency, a Settings button and a small graphic. addLayer wraps a
 * Layerable, appends it to the list and rebuilds the whole panel, so buildComponent, makeTable and
 * buildLayerRow run again on every addition. Custom renderers draw each column. Editors on the
 * visibility, transparency and Settings columns write changes to the WindowLayer held in column 1
 * of the edited row. All the editors store the layer they touched in the shared selectedWL field.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerManagerPanel extends JPanel{
	
	private MapWindow parent;
	private JTable layersTable;
	private Object[][] layerTable = null;
	private List<WindowLayer> layers;		// List of WindowLayers being managed.
	private Boolean allLayersTicked = true;
	/**
	 * Reference to this panel, used by the panel renderer to reach layersTable.
	 */
	private LayerManagerPanel lmp = this;
	/**
	 * Set by each editor to the WindowLayer in column 1 of the row being edited; a later edit in
	 * any column overwrites it.
	 */
	private WindowLayer selectedWL;
    private int isSelectedIndex;

	/**
	 * 
	 * @param mapWindow
	 */
	public LayerManagerPanel(MapWindow mapWindow) {
		// layers is still null at this point because only addLayer creates the list, so the table
		// is first built on the first addLayer call.
		this.parent = mapWindow;
		if (this.layers != null && this.layers.size()>0){
			this.buildComponent();
		} 
	}

	/**
	 * Method to build the container
	 */
	public void buildComponent(){
		// Runs again on every refresh; refreshGraphics clears the children first, so each call
		// leaves a single titled layers panel.
		this.setLayout(new BorderLayout());
		JPanel layersPanel = new JPanel(new BorderLayout());
		layersPanel.setBorder(new TitledBorder("Layers"));
		layersPanel.add(makeTable(),BorderLayout.CENTER);
		this.add(layersPanel, BorderLayout.CENTER);	
	}
	/**
	 * Method to make the table and populate with the layer data
	 * @return the scroll pane holding the table
	 */
	private Component makeTable(){
		// One row per layer and five columns matching the headings below; row i holds the i-th
		// layer in list order.
		Object[][] layerTable = new Object[layers.size()][5];
		if (layers != null && layers.size()>0){
			int numRows = 0;		// Set the row count, each WindowLayer is a row.			
			for (WindowLayer layer : layers) {     
				Object[] layerTableRow = buildLayerRow(layer);		// Returns an Object representation, 1 row
				layerTable[numRows] = layerTableRow;				
			    numRows++;
			}
		}
		/* Column headings */
	    String[] columnNames = { "On/Off", "Layer", "Transparency", "", "Graphics" };

	    LayerManagerPanelTableModel myTableModel = new LayerManagerPanelTableModel(columnNames, layerTable);
	    layersTable = new JTable(layerTable, columnNames){
			// Runs for every cell before it is painted: rows 0, 2, 4 and so on get a light grey
			// background, and odd rows get the table's own background, whatever the selection.
			public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
			      Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
			      if (rowIndex % 2 == 0) {
			    	  // Shade even rows
			    	  c.setBackground(new Color(225, 225, 225));
			      } else {
			    	  c.setBackground(getBackground());	// Colour the cell as per the current background
			      }
			      return c;
			    }
	    };
	    layersTable.setCellSelectionEnabled(true);
	    layersTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	    
	    JLabelTableRenderer labelRenderer = new JLabelTableRenderer();
	    JCheckBoxTableRenderer checkBoxRenderer = new JCheckBoxTableRenderer();
	    // Range 0 to 100 with a start value of 1; the renderer and the editor use the same range,
	    // so a cell shows the same position when drawn and when edited.
	    JSliderTableRenderer sliderRenderer = new JSliderTableRenderer(SwingConstants.HORIZONTAL, 0, 100, 1);
	    JButtonTableRenderer buttonRenderer = new JButtonTableRenderer();
	    JPanelTableRenderer panelRenderer = new JPanelTableRenderer();
	    SliderEditor sliderEditor = new SliderEditor(SwingConstants.HORIZONTAL, 0, 100, 1);
	    CheckBoxEditor checkBoxEditor = new CheckBoxEditor();
	    ButtonEditor buttonEditor = new ButtonEditor();
	    
	    // setModel rebuilds the column model from the new model when columns are auto-created,
	    // which is the JTable default, so renderers and editors must be attached after this call,
	    // as they are below.
	    layersTable.setModel(myTableModel);
	    layersTable.setPreferredSize(new Dimension(100, 500));
        myTableModel.addTableModelListener(layersTableListener(lmp));
        		
		JScrollPane tablePane = new JScrollPane(layersTable);		
		tablePane.setPreferredSize(new Dimension(layersTable.getSize()));
								
		// Set renderers
		TableColumn tableColumn = layersTable.getColumnModel().getColumn(0);
		tableColumn.setCellRenderer(checkBoxRenderer);
		// Equal preferred, maximum and minimum widths fix the check box column at 45 pixels.
		tableColumn.setPreferredWidth(45);
		tableColumn.setMaxWidth(45);
		tableColumn.setMinWidth(45);
		tableColumn.setCellEditor(checkBoxEditor);
		
		tableColumn = layersTable.getColumnModel().getColumn(1);	// Layer renderer
		tableColumn.setCellRenderer(labelRenderer);
		tableColumn.setPreferredWidth(200);		
		tableColumn.setMinWidth(30);
		
		tableColumn = layersTable.getColumnModel().getColumn(2);
		tableColumn.setCellRenderer(sliderRenderer);
		tableColumn.setCellEditor(sliderEditor);
		tableColumn.setPreferredWidth(50);
		tableColumn.setMinWidth(50);
	
		tableColumn = layersTable.getColumnModel().getColumn(3);
		tableColumn.setCellRenderer(buttonRenderer);
		tableColumn.setCellEditor(buttonEditor);
		tableColumn.setPreferredWidth(40);
				
		// No editor is set on column 4, so it only draws.
		tableColumn = layersTable.getColumnModel().getColumn(4);
		tableColumn.setCellRenderer(panelRenderer);
		tableColumn.setPreferredWidth(40);
	
		// Only the second row, index 1, is set to 60 pixels; the other rows keep the table's row
		// height.
		layersTable.setRowHeight(1, 60);
		
		return tablePane;
	}


	/**
	 * 
	 * @return the layers list
	 */
	public List<WindowLayer> getLayers() {
		return this.layers;
	}

	/**
	 * Wraps the given Layerable in a WindowLayer and adds it to the panel.
	 * @param l
	 */
	public void addLayer(Layerable l){
		
		// Only a BoreholeDataset gives the WindowLayer a name; any other Layerable keeps the name
		// the WindowLayer starts with, and that is what the label renderer shows.
		WindowLayer wl = new WindowLayer();
		wl.setLayer(l);
		if (l instanceof BoreholeDataset){
			wl.setName(((BoreholeDataset) l).getName());						
		}		
		// The list is created lazily on the first add.
		if (layers == null){
			layers = new ArrayList<WindowLayer>();
		}
		layers.add(wl);
		// The whole table is rebuilt instead of a row being added to the model, so each add reads
		// every layer's current visibility and transparency again.
		this.refreshGraphics();
	}
	
	private void refreshGraphics() {
		// removeAll comes first so the old layers panel does not stay as a second child beside the
		// new one.
		this.removeAll();
		this.buildComponent();
		this.validate();
		this.repaint();
	}

	/**
	 * Returns a Object representation of the given WindowLayer
	 * @param wl
	 * @return the table row for the layer
	 */
	private Object[] buildLayerRow(WindowLayer wl) {
		Object[] tableRow = new Object[5];		
		
		// Column 0 needs a Boolean here, because both the check box renderer and its editor cast
		// the value to Boolean.
		tableRow[0] = wl.isVisible();						// OnOff 
		// The WindowLayer itself is stored so that the editors can fetch it back with
		// getValueAt(row, 1).
		tableRow[1] = wl;									// WindowLayer
				
		// The slider takes an int. A null transparency is shown as 50, the midpoint of 0 to 100,
		// without writing 50 back to the layer.
		if(wl.getTransparency() != null){
			tableRow[2] = new Integer(wl.getTransparency().intValue());	// Transparency Slider
		} else {
			tableRow[2] = new Integer(50);	// Transparency Slider
		}
		tableRow[3] = "Settings";							// Settings	button		
		
		// A new empty panel for each row; the column's renderer does not read it and paints its
		// own dot.
		JPanel graphics = new JPanel();			

		tableRow[4] = graphics;								// Representation				
				
		return tableRow;
	}
	
	/**
	 * 
	 * @param layerManagerPanel
	 * @return a listener that ignores table model changes
	 */
	private TableModelListener layersTableListener(LayerManagerPanel layerManagerPanel){
		TableModelListener myActionListener = new TableModelListener(){
			public void tableChanged(TableModelEvent e) {        
		    }
		};
		return myActionListener;

	}
	// RENDERERS AND EDITORS BEGIN /////////////////////////////////////////////////////////////////////////
	
	// Default JLabel Renderer
	public class JLabelTableRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
		    TableColumnModel columnModel = table.getColumnModel();
		    
		    TableColumn selectedColumn = columnModel.getColumn(column);
		    // The component is sized to the column width and the row height, each less 5 pixels; a
		    // 200-pixel column with 16-pixel rows gives 195 by 11.
		    int columnWidth = selectedColumn.getWidth()-5;	
		    int columnHeight = table.getRowHeight()-5;	    
		    
		    this.setSize(new Dimension(columnWidth, columnHeight));
		    this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1,true));		    
		    		    				
		    // Check to draw contents
		    if (value != null){
		    	if (value instanceof WindowLayer){
		    		WindowLayer wl = (WindowLayer) value;		    		
		    		this.setText(wl.getName());
		    		// The image is fetched through ResourceLoader each time a WindowLayer cell is
		    		// drawn, and every layer gets the borehole dataset icon whatever its type.
		    		ImageIcon boreholeDatasetIcon = new ImageIcon(ResourceLoader.getInstance().getImage("borehole_dataset.gif"));
		    		this.setIcon(boreholeDatasetIcon);
		    		
		    	} else if (value instanceof String){
		    		if (((String) value).equalsIgnoreCase("Layer")){
		    			this.setText((String) value);
		    		} 		    			
		    	}
		    } 		    
			return this;							
		}		
	}
	
	// Default JCheckBox Table Renderer
	public class JCheckBoxTableRenderer extends JCheckBox implements TableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
		    TableColumnModel columnModel = table.getColumnModel();
		    
		    TableColumn selectedColumn = columnModel.getColumn(column);
		    int columnWidth = selectedColumn.getWidth()-5;	
		    int columnHeight = table.getRowHeight()-5;	    
		    
		    this.setSize(new Dimension(columnWidth, columnHeight));
		    this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1,true));
		    
		    		    		    				
		    // The value is cast to Boolean, so column 0 must hold Boolean values.
		    if(((Boolean) value).equals(true)){
		    	this.setSelected(true);
		    } else {
		    	this.setSelected(false);
		    }		    
		    
		    this.updateUI();
			return this;			
		}		
	}	

	/* Check box editor, toggles the visibility of the edited layer
	 * 
	 */
	class CheckBoxEditor extends DefaultCellEditor {
		/**
		 * The box that is shown and read while editing; the JCheckBox handed to super is not
		 * displayed, so the editor's state comes from this field.
		 */
		protected JCheckBox checkBox;
		int selectedRow = -1;
		
		public CheckBoxEditor() {
			super(new JCheckBox());
			this.checkBox = new JCheckBox();
			this.checkBox.setOpaque(true);
			// A single click starts editing, so one click both opens the editor and toggles the
			// box.
			this.setClickCountToStart(1);
			// Fires on every state change of the box, including the setSelected in
			// getTableCellEditorComponent, and copies the state into the layer's visibility at
			// once rather than when editing stops.
			checkBox.addChangeListener(new ChangeListener(){
	        	public void stateChanged(ChangeEvent e){
	        		selectedWL = (WindowLayer) layersTable.getValueAt(selectedRow, 1);
	        		selectedWL.setVisible(checkBox.isSelected());
	        	}
	        });
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
			Boolean onOff = ((Boolean) value).booleanValue();
			// The row is recorded before setSelected so that the change listener it may fire looks
			// up this row's layer.
			selectedRow = row;
	        checkBox.setSelected(onOff);
			return this.checkBox;
		}
		
		public Object getCellEditorValue(){
			// The table stores this value back into column 0 when editing stops.
			return new Boolean(this.checkBox.isSelected());
		}

		public boolean stopCellEditing() {
			return super.stopCellEditing();
		}
		
		protected void fireEditingStopped() {
			super.fireEditingStopped();
		}    
	}	
	
	/**
	 * Default JSlider implementation
	 */
	public class JSliderTableRenderer extends JSlider implements TableCellRenderer {

		public JSliderTableRenderer(int orientation, int min, int max, int value){
			super(orientation, min, max, value);			
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
			
			// These selection colours are set, but prepareRenderer in makeTable then replaces the
			// background according to the row's parity.
			if (isSelected) {
		      setForeground(table.getSelectionForeground());
		      setBackground(table.getSelectionBackground());
		    } else {
		      setForeground(table.getForeground());
		      setBackground(table.getBackground());
		    }
		    
		    TableColumnModel columnModel = table.getColumnModel();
		    
		    TableColumn selectedColumn = columnModel.getColumn(column);
		    int columnWidth = selectedColumn.getWidth()-5;	
		    int columnHeight = table.getRowHeight()-5;	    
		    		
		    this.setSize(new Dimension(columnWidth, columnHeight));
		    this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1,true));
		    
		    // Column 2 must hold an Integer; a value of 50 puts the knob in the middle of 0 to
		    // 100.
		    setValue((Integer) value);
		    			    
		    this.updateUI();
			return this;			
		}		
	}
	
	/* Slider Editor
	 * 
	 */
	class SliderEditor extends DefaultCellEditor {
		protected JSlider slider;
		int selectedRow = -1;
		
		public SliderEditor(int orientation, int min, int max, int value) {
			super(new JCheckBox());
						
			slider = new JSlider (orientation, min, max, value);			
			this.slider.setOpaque(true);
			
			slider.addChangeListener(new ChangeListener(){
	        	public void stateChanged(ChangeEvent e){
	        		// Changes are ignored until an edit has recorded a row.
	        		if (selectedRow != -1){
	        			System.out.println("JSlider - selected Row: " + selectedRow);
	        			selectedWL = (WindowLayer) layersTable.getValueAt(selectedRow, 1);
	        			// The transparency is written to the layer on every slider move during a
	        			// drag, not only when editing stops.
	        			selectedWL.setTransparency(slider.getValue());
	        		}
	        	}
	        });
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
			// selectedRow is set before setValue, because setValue fires the change listener,
			// which reads selectedRow to find the layer to change.
			selectedRow = row;
			slider.setValue((Integer) value);
			return this.slider;
		}
	
		/**
		 * Returns the current slider value
		 * @return the slider value
		 */
		public Object getCellEditorValue(){
			// Stored back into column 2, so the renderer draws the new position once editing ends.
			return new Integer(this.slider.getValue());
		}

		public boolean stopCellEditing() {
			return super.stopCellEditing();
		}
		
		protected void fireEditingStopped() {
			super.fireEditingStopped();
		}    
	}
		
	/**
	 * Renders the Settings cell as a label
	 */
	public class JButtonTableRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {			
			
			if (isSelected) {
		      setForeground(table.getSelectionForeground());
		      setBackground(table.getSelectionBackground());
		    } else {
		      setForeground(table.getForeground());
		      setBackground(table.getBackground());
		    }
			
		   TableColumnModel columnModel = table.getColumnModel();
		    
		    TableColumn selectedColumn = columnModel.getColumn(column);
		    int columnWidth = selectedColumn.getWidth()-5;	
		    int columnHeight = table.getRowHeight()-5;	    		    
		    
			this.setSize(new Dimension(columnWidth, columnHeight));
		    this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1,true));
			// The text is always Settings, whatever the cell's value.
			this.setText("Settings");
			this.updateUI();
			return this;		
		}		
	}
	
	class ButtonEditor extends DefaultCellEditor {
		protected JButton button;	
				
		public ButtonEditor() {
			super(new JCheckBox());
			
			this.button = new JButton("Settings");
			
			this.button.setOpaque(true);
			
			this.button.addActionListener(new ActionListener(){
				// A click records the layer of the edited row in selectedWL, the same field the
				// other editors write.
				public void actionPerformed(ActionEvent e){										
					// The row is the one whose Settings cell is being edited.
					int row = layersTable.getEditingRow();
					selectedWL = (WindowLayer) layersTable.getValueAt(row, 1);
				}
			});			
		}
		
		/**
		 * The same button serves every row; the row is read from the table when the button is
		 * clicked.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
			return this.button;
		}
		
		/**
		 * The Settings cell keeps its text, as the button edits nothing in it.
		 */
		public Object getCellEditorValue(){
			return this.button.getText();
		}
	}	

	/**
	 *  Table Renderer
	 */
	public class JPanelTableRenderer extends JPanel implements TableCellRenderer {
		
		/**
		 * The value is not read, so every row draws the same dot.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
		    TableColumnModel columnModel = table.getColumnModel();
		    
		    TableColumn selectedColumn = columnModel.getColumn(column);
		    int columnWidth = selectedColumn.getWidth()-5;	
		    int columnHeight = table.getRowHeight()-5;	    
		    
		    this.setSize(new Dimension(columnWidth, columnHeight));
		    this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1,true));
		    lmp.layersTable.repaint();
		    this.updateUI();
			return this;			
		}
		
		public void paintComponent(Graphics g){
			super.paintComponent(g);		
			Graphics2D g2d = (Graphics2D)g;
			// A filled blue circle 6 pixels across with its bounding box at (10,10), so it spans
			// 10 to 16 on both axes within the cell.
			Ellipse2D dot = new Ellipse2D.Double(10, 10, 6, 6);
			g2d.setPaint(Color.BLUE);
			g2d.fill(dot);
		}	
		
	}
		
}
