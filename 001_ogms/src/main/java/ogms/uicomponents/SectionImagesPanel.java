/*
 * Lists the vertically registered images of the controlling window's cross-section in a table with
 * a name column and a Show checkbox column, headed by an extra row that switches every image at
 * once. makeTable reads the images and their visibility from the window each time the panel is
 * built, and refreshGraphics discards the whole table and builds a new one. Checkbox edits reach
 * tableChanged through the table model, which pushes the new visibility to the window and redraws
 * its graphics panel. A right click on an image row opens a Settings popup that leads to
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

import ogms.api.image.VerticalRegisteredImage;

/**
 * A Panel for listing vertically registered images.
 */
public class SectionImagesPanel extends JPanel {
	private SectionWindow controllingWindow = null;
	private JTable imageTable;
	private Object[][] data = null;
	private ArrayList<VerticalRegisteredImage> imageList = null;
	/**
	 * Sets the "All Images" checkbox each time the table is built; it starts ticked and
	 * setAllImages inverts it.
	 */
	private boolean allItemsTicked = true;
	
	public SectionImagesPanel(SectionWindow sectionWindow)
	{
		controllingWindow = sectionWindow;
		buildComponent();
	}
	
	private void buildComponent()
	{
		setLayout(new BorderLayout());
        JPanel otherPanel = new JPanel(new BorderLayout());
        otherPanel.setBorder(new TitledBorder("Images"));
        otherPanel.add(new JScrollPane(makeTable()), BorderLayout.CENTER);
        add(otherPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Refresh the GUI.
	 */
	public void refreshGraphics()
	{
		// Every child is removed before the rebuild, which re-reads the image list and creates a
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
	 * Build the list of images.
	 */
	private void buildImageList()
	{
		// A new list is made on each build, so the rows match the cross-section's current images;
		// a null image collection gives an empty list and a table holding only the "All Images"
		// row.
		imageList = new ArrayList<VerticalRegisteredImage>();
		if(controllingWindow.getCrossSection().getAssociatedImages() != null)
			for(VerticalRegisteredImage eachImage : controllingWindow.getCrossSection().getAssociatedImages()){
				imageList.add(eachImage);
			}
	}
	
	/**
	 * Build the images table.
	 * @return the image table created.
	 */
	private JTable makeTable()
	{
		buildImageList();
		int numRows = imageList.size();
        // Row 0 is the "All Images" row, so image i of imageList sits at table row i+1; for two
        // images the array has three rows, and row 2 shows imageList index 1.
        data = new Object[numRows+1][3];

        data[0][0] = "All Images";
        if(allItemsTicked){
        	data[0][1] = true;
        }else {
        	data[0][1] = false;
        }

        for(int i = 1; i <= numRows; i++){
            if(imageList.get(i-1)!=null){
                String codeVal = imageList.get(i-1).getName();
                data[i][0] = codeVal;
                // The checkbox takes each image's current visibility from the window, so the table
                // shows the window's state and stores none of its own.
                data[i][1] = controllingWindow.isImageVisible(imageList.get(i-1));
            }
        }

        String[] columnNames = {"Image", "Show"};
        OtherListPanelTableModel myTableModel = new OtherListPanelTableModel(columnNames, data);

        // The table is created on the raw array only to get the striped renderer; its model is
        // then replaced with OtherListPanelTableModel, and that is the model whose edits are
        // listened to.
        imageTable = new JTable(data,columnNames){
            @Override
            public Component prepareRenderer(TableCellRenderer r, int row, int column){
                Component c = super.prepareRenderer(r, row, column);
                // Rows 0, 2, 4 and so on, including the "All Images" row, are shaded light grey;
                // odd rows use the table's own background.
                if (row%2 == 0){
                    c.setBackground(new Color(225,225,225));
                }else{
                    c.setBackground(getBackground());
                }
                return c;
            }
        };
        JLabelTableRenderer labelRenderer=new JLabelTableRenderer();
        imageTable.setModel(myTableModel);
        imageTable.addMouseListener(new MouseListener(){
            public void mouseClicked(MouseEvent me) {
                if(me.getButton() == MouseEvent.BUTTON3) { // Right-Mouse Button pressed
                    System.out.println("clicked against: " + imageTable.rowAtPoint(me.getPoint()));
                    int row = imageTable.rowAtPoint(me.getPoint());
                    // row 0 is the "All Images" row and has no image behind it
                    if(row > 0){
                        showPopup(imageList.get(row-1), me);
                    }
                }
            }

        public void mousePressed(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
        });
        imageTable.setPreferredScrollableViewportSize(new Dimension(100,500));
        // The listener is attached to the new model, so checkbox edits made in this table reach
        // tableChanged.
        myTableModel.addTableModelListener(otherTableListener(this));
        new JScrollPane(imageTable);
        // Column 0 gets the text renderer and a width of 100, up to 180; column 1 holds only a
        // checkbox and is kept to 40.
        TableColumn tableColumn = imageTable.getColumnModel().getColumn(0);
        tableColumn.setCellRenderer(labelRenderer);
        tableColumn.setPreferredWidth(100);
        tableColumn.setMaxWidth(180);
        tableColumn= imageTable.getColumnModel().getColumn(1);
        tableColumn.setMaxWidth(40);
        tableColumn.setPreferredWidth(40);
        return imageTable;
    }
	
	/**
	 * Add listener.
	 * @param parent the parent panel
	 * @return the TableModelListener
	 */
	private TableModelListener otherTableListener(final SectionImagesPanel parent){
        TableModelListener myActionListener = new TableModelListener(){
            public void actionPerformed(ActionEvent e){
                
            };
            // The edited cell is found from the table's selection rather than from the event; with
            // no row selected the change is ignored.
            public void tableChanged(TableModelEvent e){
                if(imageTable.getSelectedRow()<0){
                    return;
                }
                int selectedRow = imageTable.getSelectedRow();
                int selectedCol = imageTable.getSelectedColumn();
                if(selectedRow>0){
                    boolean visibleFlag = false;
                        // Reads the Show checkbox of the edited row as a Boolean and maps the row
                        // back to imageList by subtracting one for the header row.
                        visibleFlag = (Boolean)imageTable.getValueAt(selectedRow, 1);
                   
                    VerticalRegisteredImage vri = imageList.get(selectedRow-1);
                    parent.getControllingWindow().updateVisibilityOfImages(vri, visibleFlag);
                }
                // Only an edit in the Show column of row 0 switches every image.
                if(selectedRow==0 && selectedCol==1){
                    setAllImages();
                }

                // Any change that gets past the selection check redraws the window's graphics
                // panel, so the section shows the new visibility.
                parent.getControllingWindow().getGraphicsPanel().refreshGraphics(false);
            }
        };
        return myActionListener;
    }
	
	/**
	 * Set the visibility of all images from the "All Images" row.
	 */
	private void setAllImages(){
        // The header checkbox already holds its new value, and each image row from 1 to the last
        // is set to it.
        boolean visibleFlag = (Boolean)imageTable.getValueAt(0, 1);
        for(int i = 1; i < imageTable.getRowCount(); i++){
            getControllingWindow().updateVisibilityOfImages(imageList.get(i-1), visibleFlag);
        }
        // The flag is inverted rather than copied from visibleFlag; the rebuild reads it to tick
        // the header row and re-reads each image's visibility from the window.
        allItemsTicked = !allItemsTicked;
        refreshGraphics();
    }
	
	/**
	 * Draws column 0 as plain text from value.toString(); it is opaque so that the stripe colour
	 * set in prepareRenderer is painted.
	 */
	public class JLabelTableRenderer extends DefaultTableCellRenderer{
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column){
            setOpaque(true);
                setText(value.toString());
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
        // The popup opens at the click point within the table, and its Settings item passes the
        // clicked image to showSettings.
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
        // dialog makes itself visible in its constructor, so creating it is enough.
        GraphicObjectSettings settings = controllingWindow.getObjectSettings(o);
        if(settings!=null){
            System.out.println("settings != null");
            new SectionObjectSettingsDialog(controllingWindow, o, settings);
        }
    }
}
