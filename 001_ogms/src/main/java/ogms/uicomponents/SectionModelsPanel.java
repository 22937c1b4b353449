/*
 * Lists the session workspace's layer models that have layers in a table with a name column and a
 * Show checkbox column, headed by an extra row that switches every model at once. makeTable
 * rebuilds the model list and reads each model's visibility from the controlling window on every
 * build, and refreshGraphics discards the table and builds a new one. Checkbox edits reach
 * tableChanged through the table model, which passes the new visibility to the window and redraws
 * its graphics panel. A right click on a model row opens a Settings popup that leads to
 * SectionObjectSettingsDialog.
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

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;

/**
 * A Panel for listing layer models.
 *
 */
public class SectionModelsPanel extends JPanel {
	private SectionWindow controllingWindow = null;
	private JTable gridTable;
	private Object[][] data = null;
	private List<LayerModel> modelList = null;
	/**
	 * Starts false, so the "All Models" checkbox is unticked on first build; setAllGrids inverts
	 * it.
	 */
	private boolean allItemsTicked = false;
	
	public SectionModelsPanel(SectionWindow sectionWindow)
	{
		controllingWindow = sectionWindow;
		buildComponent();
	}

	private void buildComponent()
	{
		setLayout(new BorderLayout());
        JPanel otherPanel = new JPanel(new BorderLayout());
        otherPanel.setBorder(new TitledBorder("Models"));
        otherPanel.add(new JScrollPane(makeTable()), BorderLayout.CENTER);
        add(otherPanel, BorderLayout.CENTER);
	}
	
	/**
	 * refresh the GUI of this panel.
	 */
	public void refreshGraphics()
	{
		// All children are removed before the rebuild, which re-reads the workspace and creates a
		// new table, model and listener.
		removeAll();
		buildComponent();
		validate();
		repaint();
	}
	
	private SectionWindow getControllingWindow()
	{
		return controllingWindow;
	}
	
	/**
	 * Build the list of layer models that have layers.
	 */
	private void buildGridList()
	{
		// Only layer models with at least one layer are listed; other models, and layer models
		// without layers, get no row, and a workspace without models leaves the list empty.
		modelList = new ArrayList<LayerModel>();
		if(SessionWorkspace.hasModels()){
			for(Model model : SessionWorkspace.getModels()){
				if(model instanceof LayerModel){
					LayerModel layerModel = (LayerModel) model;
					if(layerModel.hasLayers()){
						modelList.add(layerModel);
					}
				}
			}
		}
	}
	
	/**
	 * Build the table.
	 * @return the table built.
	 */
	private JTable makeTable()
	{
		buildGridList();
		int numRows = modelList.size();
        // Row 0 is the "All Models" row, so model i of modelList sits at table row i+1; with three
        // models the array has four rows, and row 1 shows modelList index 0.
        data = new Object[numRows+1][3];

        data[0][0] = "All Models";
        if(allItemsTicked){
        	data[0][1] = true;
        }else {
        	data[0][1] = false;
        }
        
        for(int i = 1; i <= numRows; i++){
            LayerModel obj = modelList.get(i-1);
            if(obj!=null){
                // Column 0 holds the LayerModel itself, not its name; JLabelTableRenderer turns it
                // into text when drawing.
                data[i][0] = obj;
                // The checkbox takes the model's current visibility from the window, so the table
                // stores no visibility of its own.
                data[i][1] = controllingWindow.isModelVisible(modelList.get(i-1));
            }
        }

        String[] columnNames = {"Grid", "Show"};
        OtherListPanelTableModel myTableModel = new OtherListPanelTableModel(columnNames, data);

        // The table is built on the raw array only to get the striped renderer; its model is
        // replaced below with OtherListPanelTableModel, whose edits are listened to.
        gridTable = new JTable(data,columnNames){
            @Override
            public Component prepareRenderer(TableCellRenderer r, int row, int column){
                Component c = super.prepareRenderer(r, row, column);
                // Even rows, including the "All Models" row, are shaded light grey; odd rows use
                // the table's background.
                if (row%2 == 0){
                    c.setBackground(new Color(225,225,225));
                }else{
                    c.setBackground(getBackground());
                }
                return c;
            }
        };
        JLabelTableRenderer labelRenderer=new JLabelTableRenderer();
        gridTable.setModel(myTableModel);
        gridTable.addMouseListener(new MouseListener(){
            public void mouseClicked(MouseEvent me) {
                if(me.getButton() == MouseEvent.BUTTON3) { // Right-Mouse Button pressed
                    // rowAtPoint gives -1 when the click is below the last row, so the row > 0
                    // test skips both that case and the header row.
                    int row = gridTable.rowAtPoint(me.getPoint());
                    // row 0 is the "All Models" row and has no model behind it
                    if(row > 0){
                        showPopup(modelList.get(row-1), me);
                    }
                }
            }

        public void mousePressed(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
        });
        gridTable.setPreferredScrollableViewportSize(new Dimension(100,500));
        // The listener goes on the new model, so checkbox edits in this table reach tableChanged.
        myTableModel.addTableModelListener(otherTableListener(this));
        new JScrollPane(gridTable);
        // Column 0 gets the name renderer and a width of 100, up to 180; the checkbox column is
        // kept to 40.
        TableColumn tableColumn = gridTable.getColumnModel().getColumn(0);
        tableColumn.setCellRenderer(labelRenderer);
        tableColumn.setPreferredWidth(100);
        tableColumn.setMaxWidth(180);
        tableColumn= gridTable.getColumnModel().getColumn(1);
        tableColumn.setMaxWidth(40);
        tableColumn.setPreferredWidth(40);
        return gridTable;
    }
	
	/**
	 * Add listener.
	 * @param parent the parent panel.
	 * @return the TableModelListener
	 */
	private TableModelListener otherTableListener(final SectionModelsPanel parent){
        TableModelListener myActionListener = new TableModelListener(){
            public void actionPerformed(ActionEvent e){
                
            };
            public void tableChanged(TableModelEvent e){
                // The edited cell is taken from the table's selection rather than from the event;
                // without a selected row nothing happens.
                if(gridTable.getSelectedRow()<0){
                    return;
                }
                int selectedRow = gridTable.getSelectedRow();
                int selectedCol = gridTable.getSelectedColumn();
                if(selectedRow>0){
                    boolean visibleFlag = false;
                        // Reads the Show checkbox of the edited row and maps the row back to
                        // modelList by subtracting one for the header row.
                        visibleFlag = (Boolean)gridTable.getValueAt(selectedRow, 1);
                   
                    LayerModel g = modelList.get(selectedRow-1);
                    parent.getControllingWindow().updateVisibilityOfModel(g, visibleFlag);
                }
                // Only an edit in the Show column of row 0 switches every model.
                if(selectedRow==0 && selectedCol==1){
                    setAllGrids();
                }

                // Any change that gets past the selection check redraws the window's graphics
                // panel so the section shows the new visibility.
                parent.getControllingWindow().getGraphicsPanel().refreshGraphics(false);
            }
        };
        return myActionListener;
    }
	
	/**
	 * Set the visibility of all models from the "All Models" row.
	 */
	private void setAllGrids(){
        // The header checkbox already holds its new value, and each model row from 1 to the last
        // is set to it.
        boolean visibleFlag = (Boolean)gridTable.getValueAt(0, 1);
        for(int i = 1; i < gridTable.getRowCount(); i++){
            getControllingWindow().updateVisibilityOfModel(modelList.get(i-1), visibleFlag);
        }
        // The flag is inverted rather than copied from visibleFlag; the rebuild reads it to set
        // the header row and re-reads each model's visibility from the window.
        allItemsTicked = !allItemsTicked;
        refreshGraphics();
    }
	
	public class JLabelTableRenderer extends DefaultTableCellRenderer{
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column){
            setOpaque(true);
            // LayerModel cells show the model's name, and the header row's string is shown as it
            // is; both are drawn in black, and the label is opaque so the stripe colour shows.
            if(value instanceof LayerModel){
                LayerModel gdo = (LayerModel)value;
                setText(gdo.getName());
                setForeground(Color.BLACK);
            }else {
                setText(value.toString());
                setForeground(Color.BLACK);
            }
            setIcon(null);
            return this;
        }
    }
	
	 /**
	  * Show settings popup for a section object.
	  * @param o the object to be displayed
	  * @param e the event
	  */
    protected void showPopup(final Object o, MouseEvent e)
    {
        // The popup opens at the click point in the table, and its Settings item passes the
        // clicked model to showSettings.
        JPopupMenu pm = new JPopupMenu();
        JMenuItem settingsItem = new JMenuItem("Settings");
        settingsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                showSettings(o);
            }
        });
        pm.add(settingsItem);
        pm.show(e.getComponent(), e.getX(), e.getY());
    }
    
    /**
     * Show object settings.
     * @param o the object which the settings to be displayed
     */
    protected void showSettings(Object o)
    {
        System.out.println("show settings");
        // The window supplies the settings for the object, and with none no dialog opens; the
        // dialog makes itself visible from its constructor.
        GraphicObjectSettings settings = controllingWindow.getObjectSettings(o);
        if(settings!=null){
            System.out.println("settings != null");
            new SectionObjectSettingsDialog(controllingWindow, o, settings);
        }
    }
}
