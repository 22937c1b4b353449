/*
 * Builds a side panel that lists the map's contents in six collapsible sections: cross-sections,
 * cropline groups, boreholes, faults, layers and other objects. Each section is a two-column table
 * of object and visibility flag inside a scroll pane. insertRow and removeObject route each object
 * to a table by its runtime type, and croplines are gathered into groups keyed case-insensitively
 * by rock code. Editing a visibility flag fires that table's model listener, which reads the
 * currently selected row, adds or removes the object in the window context's visible collections,
 * and redraws the graphics panel. The show/hide-all checkboxes and toggleCroplineCheck select a
 * row before changing its flag, because the listeners act on the selection and not on the event's
 * row.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import ogms.api.image.GeoregisteredImage;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;

/**
 * Section widgets, tables and expand flags are held in fields because the header click handlers,
 * table model listeners and checkbox listener all reach them long after buildPanel has returned.
 */
public class MapContentsPanel extends JPanel {
	/**
	 * Supplies the context that holds the visible-object collections and the contents Y value. It
	 * also supplies the graphics panel to redraw, the per-object settings lookup and the slider
	 * layer.
	 */
	private MapWindow controllingWindow = null;
	private JScrollPane sPane;
	private JPanel mainPanel;
	private JLabel csShowAllLabel;   // cross-sections
	private JLabel clShowAllLabel;   // croplines
	private JLabel bShowAllLabel;	  // boreholes
	private JLabel fShowAllLabel;    // faults
	private JLabel tMShowAllLabel;   // triangle mesh
	private JLabel othersShowAllLabel;   // other objects
	/**
	 * Each checkbox starts selected, because every row is inserted with its flag set to true. Each
	 * also starts disabled, and the first insertRow into the matching table enables it together
	 * with its label; nothing here disables it again.
	 */
	private JCheckBox csShowAllCheck;
	private JCheckBox clShowAllCheck;
	private JCheckBox bShowAllCheck;
	private JCheckBox fShowAllCheck;
	private JCheckBox tMShowAllCheck;
	private JCheckBox othersShowAllCheck;
	/**
	 * The visibility listeners read these fields only when an event fires. A listener can
	 * therefore be created inside buildTable before the field it uses has been assigned from
	 * buildTable's return value.
	 */
	private MapContentsTable crossSectionTable, croplinesTable, boreholeTable, faultsTable,
	   layersTable, othersTable;
	/**
	 * These panes are what the header click handlers add to and remove from mainPanel; the tables
	 * inside them stay alive while their section is collapsed.
	 */
	private JScrollPane crossSectionPane, croplinesPane, boreholePane, faultsPane,
	   meshesPane, othersPane;
	
	/**
	 * True while a section is expanded. Each flag is flipped only by its header label's click
	 * handler, which adds or removes the matching show-all row and pane.
	 */
	private boolean showCrossSectionTable = false;
	private boolean showCroplinesTable = false;
	private boolean showBoreholeTable = false;
	private boolean showFaultsTable = false;
	private boolean showTriangleMeshTable = false;
	private boolean showOthersTable = false;
	
	/**
	 * The table that last received a mouse press. When a press lands on a different table, the old
	 * one is refreshed to drop its selection, so only one table shows a selected cell at a time.
	 */
	private Component lastSelectedComponent;
	
	/**
	 * Builds the whole component tree once. buildPanel replaces mainPanel and all tables, so
	 * calling it again would detach the tables that insertRow and removeObject use from the panel
	 * that is shown.
	 */
	public MapContentsPanel(MapWindow mapWindow) {
		controllingWindow = mapWindow;
		
		setBackground(Color.WHITE);		
		setBorder(BorderFactory.createCompoundBorder(
				new EmptyBorder(2,2,2,2),
				BorderFactory.createLineBorder(Color.lightGray, 1)));		
		Dimension d = new Dimension(250,700);
		setPreferredSize(d);

		setLayout(new java.awt.BorderLayout());
		
		// sPane is also the frame of reference for the contents Y coordinate that the table mouse
		// handler stores in the context.
		sPane = new JScrollPane(buildPanel(),
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sPane.setBorder(BorderFactory.createEmptyBorder());
		add(sPane, BorderLayout.CENTER);
	}

	/**
	 * Builds all six table panes first, so that the header click handlers can add existing panes.
	 * It then lays out the sections on a grid: section k has its header at row 3k, its show-all
	 * label and checkbox at row 3k+1 and its pane at row 3k+2, for k from 0 to 5. Row 18 holds a
	 * filler. While a section is collapsed its two lower rows are empty and take no height. The
	 * single GridBagConstraints c is captured by every handler. GridBagLayout copies the
	 * constraints on each add, but each later add inherits whatever fields the previous step left
	 * in c.
	 */
	public JPanel buildPanel() {
		mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		crossSectionPane = buildCrossSectionTable();
		croplinesPane = buildCroplinesTable();
		boreholePane = buildBoreholeTable();
		faultsPane = buildFaultsTable();
		meshesPane = buildLayersTable();
		othersPane = buildOthersTable();

      JLabel crossSectionLabel = new JLabel("Cross-Sections");
		crossSectionLabel.setBorder(BorderFactory.createCompoundBorder
			(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10,10,10,10)));
		// SHOW.gif marks a collapsed section and HIDE.gif an expanded one; the click handler swaps
		// the icon each time it toggles the section.
		crossSectionLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
		csShowAllLabel = new JLabel("Show/hide all:");
		csShowAllLabel.setBorder(new EmptyBorder(10,10,10,10));
		// The label and checkbox stay greyed until the first object arrives in this section's
		// table, so show/hide-all cannot act on an empty table.
		csShowAllLabel.setEnabled(false);
		csShowAllCheck = new JCheckBox();
		csShowAllCheck.setEnabled(false);
		csShowAllCheck.setSelected(true);
		// Every checkbox gets its own listener instance, but each instance dispatches on the event
		// source, so one shared instance would behave the same.
		csShowAllCheck.addItemListener(checkboxListener());

		JLabel croplinesLabel = new JLabel("Croplines");
		croplinesLabel.setBorder(BorderFactory.createCompoundBorder
			(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10,10,10,10)));
		croplinesLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
		clShowAllLabel = new JLabel("Show/hide all:");
		clShowAllLabel.setBorder(new EmptyBorder(10,10,10,10));
		clShowAllLabel.setEnabled(false);
		clShowAllCheck = new JCheckBox();
		clShowAllCheck.setEnabled(false);
		clShowAllCheck.setSelected(true);
		clShowAllCheck.addItemListener(checkboxListener());
		
		JLabel boreholeLabel = new JLabel("Boreholes");
		boreholeLabel.setBorder(BorderFactory.createCompoundBorder
			(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10,10,10,10)));
		boreholeLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
		bShowAllLabel = new JLabel("Show/hide all:");
		bShowAllLabel.setBorder(new EmptyBorder(10,10,10,10));
		bShowAllLabel.setEnabled(false);
		bShowAllCheck = new JCheckBox();
		bShowAllCheck.setEnabled(false);
		bShowAllCheck.setSelected(true);
		bShowAllCheck.addItemListener(checkboxListener());

		JLabel faultsLabel = new JLabel("Faults");
		faultsLabel.setBorder(BorderFactory.createCompoundBorder
			 (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10,10,10,10)));
		faultsLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
		fShowAllLabel = new JLabel("Show/hide all:");
		fShowAllLabel.setBorder(new EmptyBorder(10,10,10,10));
		fShowAllLabel.setEnabled(false);
		fShowAllCheck = new JCheckBox();
		fShowAllCheck.setEnabled(false);
		fShowAllCheck.setSelected(true);
		fShowAllCheck.addItemListener(checkboxListener());
	
		JLabel layerLabel = new JLabel("Layers");
		layerLabel.setBorder(BorderFactory.createCompoundBorder
			 (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10,10,10,10)));
		layerLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
		tMShowAllLabel = new JLabel("Show/hide all:");
		tMShowAllLabel.setBorder(new EmptyBorder(10,10,10,10));
		tMShowAllLabel.setEnabled(false);
		tMShowAllCheck = new JCheckBox();
		tMShowAllCheck.setEnabled(false);
		tMShowAllCheck.setSelected(true);
		tMShowAllCheck.addItemListener(checkboxListener());

		JLabel othersLabel = new JLabel("Other Objects");
		othersLabel.setBorder(BorderFactory.createCompoundBorder
			 (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10,10,10,10)));
		othersLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
		othersShowAllLabel = new JLabel("Show/hide all:");
		othersShowAllLabel.setBorder(new EmptyBorder(10,10,10,10));
		othersShowAllLabel.setEnabled(false);
		othersShowAllCheck = new JCheckBox();
		othersShowAllCheck.setEnabled(false);
		othersShowAllCheck.setSelected(true);
		othersShowAllCheck.addItemListener(checkboxListener());
		

		//----- Main panel -----///
      c.gridwidth = 1;		
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		// A width of 2 lets the header span both grid columns: the show-all label uses column 0
		// and the checkbox uses column 1.
		c.gridwidth = 2;		
		c.insets = new Insets(2,2,2,2);
		c.gridx = 0;
		c.gridy = 0;
		mainPanel.add(crossSectionLabel, c);
		// Collapsing removes the show-all label, the checkbox and the pane. Expanding re-adds them
		// at rows 1 and 2. Either way refreshMainPanel re-lays out the panel and clears the stored
		// contents Y.
		crossSectionLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (showCrossSectionTable) {					
					showCrossSectionTable = false;
					crossSectionLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
					mainPanel.remove(csShowAllLabel);
					mainPanel.remove(csShowAllCheck);
					mainPanel.remove(crossSectionPane);
					refreshMainPanel();
				} else {
					showCrossSectionTable = true;
					crossSectionLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("HIDE.gif")));

		   		// The label takes 0.76 of the spare width and the checkbox 0.24. The checkbox
		   		// keeps its natural size, is right-aligned and has a 25-pixel right inset, so it
		   		// sits close to the Visible? column of the table below.
		   		c.gridwidth = 1;				
					c.insets = new Insets(2,2,2,2);
					c.weightx = 0.76;
					c.weighty = 0.0;
					c.gridx = 0;
					c.gridy = 1;
					mainPanel.add(csShowAllLabel, c);
					
					c.insets = new Insets(2,2,2,25);
					c.anchor = GridBagConstraints.LINE_END;
					c.fill = GridBagConstraints.NONE;
					c.weightx = 0.24;
					c.gridx = 1;
					c.gridy = 1;
					mainPanel.add(csShowAllCheck, c);
					
					c.gridwidth = 2;		
					// The 10-pixel bottom inset separates an expanded table from the next
					// section's header; gridwidth 2 lets the pane span both columns.
					c.insets = new Insets(0,0,10,0);
					c.anchor = GridBagConstraints.LINE_START;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1.0;
					c.gridx = 0;
					c.gridy = 2;
					mainPanel.add(crossSectionPane, c);
					
					refreshMainPanel();
				}
			}
		});

		// Croplines section, using the same pattern as cross-sections on rows 3, 4 and 5. The
		// insets are reset because the previous handler code does not run at build time, and this
		// add must not inherit the values left by the earlier add.
		c.insets = new Insets(2,2,2,2);
		c.gridx = 0;
		c.gridy = 3;
		mainPanel.add(croplinesLabel, c);
		croplinesLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (showCroplinesTable) {
					showCroplinesTable = false;
					croplinesLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
					mainPanel.remove(clShowAllLabel);
					mainPanel.remove(clShowAllCheck);
					mainPanel.remove(croplinesPane);
					refreshMainPanel();
				} else {
					showCroplinesTable = true;
					croplinesLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("HIDE.gif")));

		   		c.gridwidth = 1;				
					c.insets = new Insets(2,2,2,2);
					c.weightx = 0.76;
					c.weighty = 0.0;
					c.gridx = 0;
					c.gridy = 4;
					mainPanel.add(clShowAllLabel, c);
					
					c.insets = new Insets(2,2,2,25);
					c.anchor = GridBagConstraints.LINE_END;
					c.fill = GridBagConstraints.NONE;
					c.weightx = 0.24;
					c.gridx = 1;
					c.gridy = 4;
					mainPanel.add(clShowAllCheck, c);
					
					c.gridwidth = 2;		
					c.insets = new Insets(0,0,10,0);
					c.anchor = GridBagConstraints.LINE_START;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1.0;
					c.gridx = 0;
					c.gridy = 5;
					mainPanel.add(croplinesPane, c);
					
					refreshMainPanel();
				}
			}
		});
		
		// Boreholes section, using rows 6, 7 and 8.
		c.insets = new Insets(2,2,2,2);		
		c.gridx = 0;
		c.gridy = 6;
		mainPanel.add(boreholeLabel, c);
		boreholeLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (showBoreholeTable) {
					showBoreholeTable = false;
					boreholeLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
					mainPanel.remove(bShowAllLabel);
					mainPanel.remove(bShowAllCheck);
					mainPanel.remove(boreholePane);
					refreshMainPanel();
				} else {
					showBoreholeTable = true;
					boreholeLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("HIDE.gif")));

		   		c.gridwidth = 1;				
					c.insets = new Insets(2,2,2,2);
					c.weightx = 0.76;
					c.weighty = 0.0;
					c.gridx = 0;
					c.gridy = 7;
					mainPanel.add(bShowAllLabel, c);
					
					c.insets = new Insets(2,2,2,25);
					c.anchor = GridBagConstraints.LINE_END;
					c.fill = GridBagConstraints.NONE;
					c.weightx = 0.24;
					c.gridx = 1;
					c.gridy = 7;
					mainPanel.add(bShowAllCheck, c);
					
					c.gridwidth = 2;		
					c.insets = new Insets(0,0,10,0);
					c.anchor = GridBagConstraints.LINE_START;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1.0;
					c.gridx = 0;
					c.gridy = 8;
					mainPanel.add(boreholePane, c);
					
					refreshMainPanel();
				}
			}
		});

		// Faults section, using rows 9, 10 and 11.
		c.insets = new Insets(2,2,2,2);
		c.gridx = 0;
		c.gridy = 9;
		mainPanel.add(faultsLabel, c);
		faultsLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (showFaultsTable) {
					showFaultsTable = false;
					faultsLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
					mainPanel.remove(fShowAllLabel);
					mainPanel.remove(fShowAllCheck);
					mainPanel.remove(faultsPane);
					refreshMainPanel();
				} else {
					showFaultsTable = true;
					faultsLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("HIDE.gif")));

		   		c.gridwidth = 1;				
					c.insets = new Insets(2,2,2,2);
					c.weightx = 0.76;
					c.weighty = 0.0;
					c.gridx = 0;
					c.gridy = 10;
					mainPanel.add(fShowAllLabel, c);
					
					c.insets = new Insets(2,2,2,25);
					c.anchor = GridBagConstraints.LINE_END;
					c.fill = GridBagConstraints.NONE;
					c.weightx = 0.24;
					c.gridx = 1;
					c.gridy = 10;
					mainPanel.add(fShowAllCheck, c);
					
					c.gridwidth = 2;		
					c.insets = new Insets(0,0,10,0);
					c.anchor = GridBagConstraints.LINE_START;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1.0;
					c.gridx = 0;
					c.gridy = 11;
					mainPanel.add(faultsPane, c);
					
					refreshMainPanel();
				}
			}
		});

		// Layers section, using rows 12, 13 and 14. It holds both triangle meshes and spatial
		// coverages.
		c.insets = new Insets(2,2,2,2);
		c.gridx = 0;
		c.gridy = 12;
		mainPanel.add(layerLabel, c);
		layerLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (showTriangleMeshTable) {
					showTriangleMeshTable = false;
					layerLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
					mainPanel.remove(tMShowAllLabel);
					mainPanel.remove(tMShowAllCheck);
					mainPanel.remove(meshesPane);
					refreshMainPanel();
				} else {
					showTriangleMeshTable = true;
					layerLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("HIDE.gif")));

		   		c.gridwidth = 1;				
					c.insets = new Insets(2,2,2,2);
					c.weightx = 0.76;
					c.weighty = 0.0;
					c.gridx = 0;
					c.gridy = 13;
					mainPanel.add(tMShowAllLabel, c);
					
					c.insets = new Insets(2,2,2,25);
					c.anchor = GridBagConstraints.LINE_END;
					c.fill = GridBagConstraints.NONE;
					c.weightx = 0.24;
					c.gridx = 1;
					c.gridy = 13;
					mainPanel.add(tMShowAllCheck, c);
					
					c.gridwidth = 2;		
					c.insets = new Insets(0,0,10,0);
					c.anchor = GridBagConstraints.LINE_START;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1.0;
					c.gridx = 0;
					c.gridy = 14;
					mainPanel.add(meshesPane, c);
					
					refreshMainPanel();
				}
			}
		});

		// Other Objects section, using rows 15, 16 and 17. It takes anything insertRow does not
		// route to another table.
		c.insets = new Insets(2,2,2,2);
		c.gridx = 0;
		c.gridy = 15;
		mainPanel.add(othersLabel, c);
		othersLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (showOthersTable) {
					showOthersTable = false;
					othersLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("SHOW.gif")));
					mainPanel.remove(othersShowAllLabel);
					mainPanel.remove(othersShowAllCheck);
					mainPanel.remove(othersPane);
					refreshMainPanel();
				} else {
					showOthersTable = true;
					othersLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("HIDE.gif")));

		   		c.gridwidth = 1;				
					c.insets = new Insets(2,2,2,2);
					c.weightx = 0.76;
					c.weighty = 0.0;
					c.gridx = 0;
					c.gridy = 16;
					mainPanel.add(othersShowAllLabel, c);
					
					c.insets = new Insets(2,2,2,25);
					c.anchor = GridBagConstraints.LINE_END;
					c.fill = GridBagConstraints.NONE;
					c.weightx = 0.24;
					c.gridx = 1;
					c.gridy = 16;
					mainPanel.add(othersShowAllCheck, c);
					
					c.gridwidth = 2;		
					c.insets = new Insets(0,0,10,0);
					c.anchor = GridBagConstraints.LINE_START;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1.0;
					c.gridx = 0;
					c.gridy = 17;
					mainPanel.add(othersPane, c);
					
					refreshMainPanel();
				}
			}
		});

		// The filler is the only cell with vertical weight (weighty 1.0), so it absorbs all spare
		// height and the sections stay packed at the top of the panel.
		JPanel fillPanel = new JPanel();
		c.insets = new Insets(0,0,0,0);		
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 18;
		mainPanel.add(fillPanel, c);
		
		return mainPanel;
	}

	/**
	 * Creates a table whose model column 0 holds the object itself and column 1 holds a Boolean
	 * visibility flag. The given listener is registered on the model, so every model change
	 * reaches it. The method also attaches the press handler, a sorter for column 0, the label
	 * renderer and the column widths.
	 */
	public MapContentsTable buildTable(ArrayList<String> columnNames, 
		TableModelListener tmlistener) {

		MapContentsTable contentsTable = new MapContentsTable();
		final MapContentsTableModel myTableModel = new MapContentsTableModel(columnNames);
		final MapTableRenderer labelRenderer = new MapTableRenderer();
		myTableModel.addTableModelListener(tmlistener);
		contentsTable.setModel(myTableModel);
		contentsTable.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {
				// A press on a different table refreshes the previously pressed one, which the
				// code marks as a deselect, and then records the new table. The first press ever
				// only records the table.
				if (lastSelectedComponent != null) {
					if (!e.getComponent().equals(lastSelectedComponent)) {
						((MapContentsTable)lastSelectedComponent).refresh();	// deselect last selection
						lastSelectedComponent = e.getComponent();
					}
				} else {
					lastSelectedComponent = e.getComponent();
				}
				
		// compute y-coordinate relative to the contents scroll pane
				int row = contentsTable.rowAtPoint(e.getPoint());
				int col = contentsTable.columnAtPoint(e.getPoint());
				Rectangle cell = contentsTable.getCellRect(row, col, false);
				Point cellCentre = new Point((int)Math.round(cell.getCenterX()),
					(int)Math.round(cell.getCenterY()));
				Point point = SwingUtilities.convertPoint(e.getComponent(), cellCentre,
					MapContentsPanel.this.sPane);
				controllingWindow.getContext().setContentsY(point.getY());
		
		// get selected object
				Object o = contentsTable.getValueAt(row, 0);

		// for right-click, show menu. Otherwise, set object as object selected.
				if (e.getButton() == MouseEvent.BUTTON3) {
					showPopup(o, e);
				} else {
					SessionWorkspace.setSelectedObject(o);
				}

				// The redraw runs for every press, so both the new selection and the new contents
				// Y are reflected at once.
				controllingWindow.getGraphicsPanel().refreshGraphics();	
			}
			public void mouseReleased(MouseEvent e) {}
		});
		// Auto-creation is switched on and then replaced by an explicit sorter. The explicit
		// sorter gives column 0 its own comparator and re-sorts on model updates, so new rows land
		// in sorted position.
		contentsTable.setAutoCreateRowSorter(true);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(contentsTable.getModel());
		sorter.setSortsOnUpdates(true);
		sorter.setComparator(0, new MapTableComparator());
		contentsTable.setRowSorter(sorter);
		contentsTable.setCellSelectionEnabled(true);
		contentsTable.setPreferredScrollableViewportSize(new Dimension(210, 250));
		contentsTable.getScrollableTracksViewportWidth();
		contentsTable.setShowGrid(false);
		contentsTable.setRowHeight(30);

		// Column 0 shows the object through the label renderer and is at least 160 pixels wide;
		// the flag column is capped at 50. Together they fit the 210-pixel viewport.
		TableColumn tableColumn = 
			contentsTable.getColumnModel().getColumn(0);
		tableColumn.setCellRenderer(labelRenderer);
		tableColumn.setPreferredWidth(160);
		tableColumn.setMinWidth(160);
		tableColumn = contentsTable.getColumnModel().getColumn(1);
		tableColumn.setMaxWidth(50);
		return contentsTable;	
	}


	/**
	 * The Settings item is always offered. The slider item appears only for georegistered images.
	 * o is final so the anonymous listeners can capture it.
	 */
	protected void showPopup(final Object o, MouseEvent e) {
		JPopupMenu pm = new JPopupMenu();
		JMenuItem settingsItem = new JMenuItem("Settings");
		settingsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSettings(o);
			}			
		});
		
		pm.add(settingsItem);

		if (o instanceof GeoregisteredImage) {
			JMenuItem sliderItem = new JMenuItem("Add To Slider Layer");
			sliderItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controllingWindow.addActiveSliderObject(o);
				}
			});
			pm.add(sliderItem);
		}
	
		pm.show(e.getComponent(), e.getX(), e.getY());
	}
	
	/**
	 * The window decides whether this object has settings. A null result means none, and no dialog
	 * is created. The dialog is created with the window, object and settings, and no reference to
	 * it is kept here.
	 */
	protected void showSettings(Object o) {
		GraphicObjectSettings settings = controllingWindow.getMapObjectSettings(o);
		if (settings != null) {
			new MapObjectSettingsDialog(controllingWindow, o, settings);
		}
	}	
	
	
	/**
	 * The six builders differ only in the column headings, the listener and the field they assign.
	 * The vertical scrollbar is always shown, so the table's width does not change when its rows
	 * start to overflow the viewport.
	 */
	public JScrollPane buildCrossSectionTable() {

		ArrayList<String> columnNames = new ArrayList<String>();
		columnNames.add("Cross-Section");
		columnNames.add("Visible?");

		crossSectionTable = buildTable(columnNames, crossSectionTableListener());
		JScrollPane tablePane = new JScrollPane(crossSectionTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
		tablePane.setBorder(BorderFactory.createEmptyBorder());
		return tablePane;	
	}
	
	public JScrollPane buildCroplinesTable() {

		ArrayList<String> columnNames = new ArrayList<String>();
		columnNames.add("Cropline group");
		columnNames.add("Visible?");

		croplinesTable = buildTable(columnNames, croplinesTableListener());
		JScrollPane tablePane = new JScrollPane(croplinesTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
		tablePane.setBorder(BorderFactory.createEmptyBorder());
		return tablePane;	
	}

	public JScrollPane buildBoreholeTable() {

		ArrayList<String> columnNames = new ArrayList<String>();
		columnNames.add("Borehole");
		columnNames.add("Visible?");

		boreholeTable = buildTable(columnNames, boreholeTableListener());
		JScrollPane tablePane = new JScrollPane(boreholeTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
		tablePane.setBorder(BorderFactory.createEmptyBorder());
		return tablePane;	
	}

	public JScrollPane buildFaultsTable() {

		ArrayList<String> columnNames = new ArrayList<String>();
		columnNames.add("Fault");
		columnNames.add("Visible?");

		faultsTable = buildTable(columnNames, faultsTableListener());
		JScrollPane tablePane = new JScrollPane(faultsTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
		tablePane.setBorder(BorderFactory.createEmptyBorder());
		return tablePane;	
	}

	/**
	 * One table serves both triangle meshes and spatial coverages. Its listener updates the
	 * context's visible layers rather than the visible geological objects.
	 */
	public JScrollPane buildLayersTable() {

		ArrayList<String> columnNames = new ArrayList<String>();
		columnNames.add("Layers");
		columnNames.add("Visible?");

		layersTable = buildTable(columnNames, meshesTableListener());
		JScrollPane tablePane = new JScrollPane(layersTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tablePane.setBorder(BorderFactory.createEmptyBorder());	
		return tablePane;	
	}

	public JScrollPane buildOthersTable() {

		ArrayList<String> columnNames = new ArrayList<String>();
		columnNames.add("Object");
		columnNames.add("Visible?");

		othersTable = buildTable(columnNames, othersTableListener());
		JScrollPane tablePane = new JScrollPane(othersTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
		tablePane.setBorder(BorderFactory.createEmptyBorder());
		return tablePane;	
	}
	
	/**
	 * tableChanged can fire for any model change, not only for a flag edit, and it always acts on
	 * the currently selected view row. Whatever that row's flag says, the cross-section is added
	 * to or removed from the visible geological objects, and the contains checks keep it from
	 * being listed twice. If reading the selected row throws IndexOutOfBoundsException, the event
	 * is dropped with no change and no redraw.
	 */
	private TableModelListener crossSectionTableListener() {
		TableModelListener myActionListener = new TableModelListener() {
			
			public void tableChanged(TableModelEvent e) {
				
				try {
					int selectedRow = crossSectionTable.getSelectedRow();
					CrossSection cs = (CrossSection)crossSectionTable.getValueAt(selectedRow, 0);
					boolean visibleFlag = (Boolean)crossSectionTable.getValueAt(selectedRow, 1);
			
					if (visibleFlag) {
						if (!controllingWindow.getContext().getVisibleGeologicalObjects().contains(cs)) {
							controllingWindow.getContext().addVisibleGeologicalObject(cs);
						}
					} else {
						if (controllingWindow.getContext().getVisibleGeologicalObjects().contains(cs)) {
							controllingWindow.getContext().getVisibleGeologicalObjects().remove(cs);
						}
					}
					controllingWindow.getGraphicsPanel().refreshGraphics();
				} catch (IndexOutOfBoundsException e1) {
					// do nothing
				}
			}
		};
		return myActionListener;
	}	

	/**
	 * A group row stands for every cropline sharing one rock code. Showing it adds each cropline
	 * not yet visible and records the rock code among the visible cropline groups, unless a
	 * case-insensitive match is already there. Hiding it removes the croplines and the first
	 * matching code. For example, with "abc" stored in the context, hiding group "ABC" removes
	 * "abc".
	 */
	private TableModelListener croplinesTableListener() {
		TableModelListener myActionListener = new TableModelListener() {
			
			public void tableChanged(TableModelEvent e) {
				
				try {
					int selectedRow = croplinesTable.getSelectedRow();
					CroplineGroup cg = (CroplineGroup)croplinesTable.getValueAt(selectedRow, 0);
					boolean visibleFlag = (Boolean)croplinesTable.getValueAt(selectedRow, 1);
			
					if (visibleFlag) {
						for (Cropline cl : cg.getCroplines()) {
							if (!controllingWindow.getContext().getVisibleGeologicalObjects()
								.contains(cl)) {
								controllingWindow.getContext().addVisibleGeologicalObject(cl);
							}
						}
						boolean exists = false;
						for (String group : controllingWindow.getContext().getVisibleCroplineGroups()) {
							if (group.equalsIgnoreCase(cg.getRockCode())) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							controllingWindow.getContext().addVisibleCroplineGroup(cg.getRockCode());
						}
					} else {
						for (Cropline cl : cg.getCroplines()) {
							if (controllingWindow.getContext().getVisibleGeologicalObjects()
								.contains(cl)) {
								controllingWindow.getContext().getVisibleGeologicalObjects().remove(cl);
							}
						}
						// The loop breaks right after the removal, so the for-each iterator is
						// never advanced over the collection it has just changed.
						for (String group : controllingWindow.getContext().getVisibleCroplineGroups()) {
							if (group.equalsIgnoreCase(cg.getRockCode())) {
								controllingWindow.getContext().getVisibleCroplineGroups().remove(group);
								break;
							}
						}
					}
					controllingWindow.getGraphicsPanel().refreshGraphics();	
				} catch (IndexOutOfBoundsException e1) {
					// do nothing
				}
			}
		};
		return myActionListener;
	}	

	/**
	 * Same add-or-remove logic as cross-sections, applied to the selected borehole.
	 */
	private TableModelListener boreholeTableListener() {
		TableModelListener myActionListener = new TableModelListener() {
			
			public void tableChanged(TableModelEvent e) {
				
				try {
					int selectedRow = boreholeTable.getSelectedRow();
					Borehole bh = (Borehole)boreholeTable.getValueAt(selectedRow, 0);
					boolean visibleFlag = (Boolean)boreholeTable.getValueAt(selectedRow, 1);
			
					if (visibleFlag) {
						if (!controllingWindow.getContext().getVisibleGeologicalObjects()
							.contains(bh)) {
							controllingWindow.getContext().addVisibleGeologicalObject(bh);
						}
					} else {
						if (controllingWindow.getContext().getVisibleGeologicalObjects()
							.contains(bh)) {
							controllingWindow.getContext().getVisibleGeologicalObjects().remove(bh);
						}
					}
					controllingWindow.getGraphicsPanel().refreshGraphics();	
				} catch (IndexOutOfBoundsException e1) {
					// do nothing
				}
			}
		};
		return myActionListener;
	}	

	/**
	 * Same add-or-remove logic, applied to the selected mapped fault.
	 */
	private TableModelListener faultsTableListener() {
		TableModelListener myActionListener = new TableModelListener() {
			
			public void tableChanged(TableModelEvent e) {
				
				try {
					int selectedRow = faultsTable.getSelectedRow();
					MappedFault mf = (MappedFault)faultsTable.getValueAt(selectedRow, 0);
					boolean visibleFlag = (Boolean)faultsTable.getValueAt(selectedRow, 1);
			
					if (visibleFlag) {
						if (!controllingWindow.getContext().getVisibleGeologicalObjects()
							.contains(mf)) {
							controllingWindow.getContext().addVisibleGeologicalObject(mf);
						}
					} else {
						if (controllingWindow.getContext().getVisibleGeologicalObjects()
							.contains(mf)) {
							controllingWindow.getContext().getVisibleGeologicalObjects().remove(mf);
						}
					}
					controllingWindow.getGraphicsPanel().refreshGraphics();	
				} catch (IndexOutOfBoundsException e1) {
					// do nothing
				}
			}
		};
		return myActionListener;
	}	

	/**
	 * Layer rows can hold different types, so the value stays an Object. Visibility goes through
	 * the context's layer methods rather than the geological-object list.
	 */
	private TableModelListener meshesTableListener() {
		TableModelListener myActionListener = new TableModelListener() {
			
			public void tableChanged(TableModelEvent e) {
				
				try {
					int selectedRow = layersTable.getSelectedRow();
					Object o = layersTable.getValueAt(selectedRow, 0);
					boolean visibleFlag = (Boolean)layersTable.getValueAt(selectedRow, 1);
			
					if (visibleFlag) {
						if (!controllingWindow.getContext().getVisibleLayers().contains(o)) {
							controllingWindow.getContext().addVisibleLayer(o);
						}
					} else {
						if (controllingWindow.getContext().getVisibleLayers().contains(o)) {
							controllingWindow.getContext().removeLayer(o);
						}
					}
					controllingWindow.getGraphicsPanel().refreshGraphics();	
				} catch (IndexOutOfBoundsException e1) {
					// do nothing
				}
			}
		};
		return myActionListener;
	}	
	
	/**
	 * Other objects use the context's generic-object collection. Any type that insertRow did not
	 * route elsewhere ends up here.
	 */
	private TableModelListener othersTableListener() {
		TableModelListener myActionListener = new TableModelListener() {
			
			public void tableChanged(TableModelEvent e) {
				
				try {
					int selectedRow = othersTable.getSelectedRow();
					Object o = othersTable.getValueAt(selectedRow, 0);
					boolean visibleFlag = (Boolean)othersTable.getValueAt(selectedRow, 1);
			
					if (visibleFlag) {
						if (!controllingWindow.getContext().getVisibleGenericObjects().contains(o)) {
							controllingWindow.getContext().addVisibleGenericObject(o);
						}
					} else {
						if (controllingWindow.getContext().getVisibleGenericObjects().contains(o)) {
							controllingWindow.getContext().removeGenericObject(o);
						}
					}
					controllingWindow.getGraphicsPanel().refreshGraphics();	
				} catch (IndexOutOfBoundsException e1) {
					// do nothing
				}
			}
		};
		return myActionListener;
	}	

	/**
	 * Dispatches on the source checkbox by identity and passes the checkbox's new state to
	 * showHideAll for its table. An event from any other source is ignored.
	 */
	private ItemListener checkboxListener() {
		ItemListener checkListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Object source = e.getItemSelectable();
				if (source == csShowAllCheck) {
					showHideAll(crossSectionTable, csShowAllCheck.isSelected());
				} else if (source == clShowAllCheck) {
					showHideAll(croplinesTable, clShowAllCheck.isSelected());
				} else if (source == bShowAllCheck) {
					showHideAll(boreholeTable, bShowAllCheck.isSelected());
				} else if (source == fShowAllCheck) {
					showHideAll(faultsTable, fShowAllCheck.isSelected());
				} else if (source == othersShowAllCheck) {
					showHideAll(othersTable, othersShowAllCheck.isSelected());
				} else if (source == tMShowAllCheck) {
					showHideAll(layersTable, tMShowAllCheck.isSelected());
				}
			}			
		};
		return checkListener;
	}
	
	
	/**
	 * Routes an object to a table by runtime type; the first matching branch wins, and anything
	 * unmatched goes to the Other Objects table. Every new row starts with its flag set to true,
	 * and the first insertion into a table enables that section's show/hide-all controls.
	 * initiateSorting is called only when the table was empty before this insertion; the Other
	 * Objects branch never calls it.
	 */
	public void insertRow(Object go) {
		if (go instanceof CrossSection) {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)crossSectionTable.getModel();
			boolean firstRowInsertion = false;
			if (myTableModel.getRowCount() == 0) firstRowInsertion = true;
			myTableModel.addRow(Arrays.asList((CrossSection)go, true));
			if (csShowAllLabel.isEnabled() || csShowAllCheck.isEnabled()) {
				// leave as is
			} else {
				csShowAllLabel.setEnabled(true);
				csShowAllCheck.setEnabled(true);
			}
			if (firstRowInsertion) crossSectionTable.initiateSorting();
			crossSectionTable.refresh();
		} else if (go instanceof Cropline) {
			// Croplines join an existing group when the rock codes match ignoring case, and
			// otherwise start a new group row. For example, inserting codes "LMS", "lms" and "SST"
			// leaves two rows, with the second cropline added to the LMS group. Unlike the other
			// branches, this one also registers the cropline as visible in the context, even when
			// its group's row is currently unchecked.
			String rockCode = ((Cropline)go).getRockCode();
			boolean groupExists = false;
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)croplinesTable.getModel();
			boolean firstRowInsertion = false;
			if (myTableModel.getRowCount() == 0) firstRowInsertion = true;
			for (int i = 0; i < myTableModel.getRowCount(); i++) {
				CroplineGroup cg = (CroplineGroup)myTableModel.getValueAt(i, 0);
				if (cg.getRockCode().equalsIgnoreCase(rockCode)) {
					groupExists = true;
					cg.addCropline((Cropline)go);
					controllingWindow.getContext().addVisibleGeologicalObject((Cropline)go);
					break;					
				}
			}
			if (!groupExists) {
				CroplineGroup newGroup = new CroplineGroup(rockCode);
				newGroup.addCropline((Cropline)go);
				controllingWindow.getContext().addVisibleCroplineGroup(rockCode);
				controllingWindow.getContext().addVisibleGeologicalObject((Cropline)go);
				myTableModel.addRow(Arrays.asList(newGroup, true));
			}
			if (clShowAllLabel.isEnabled() || clShowAllCheck.isEnabled()) {
				// leave as is
			} else {
				clShowAllLabel.setEnabled(true);
				clShowAllCheck.setEnabled(true);
			}
			if (firstRowInsertion) croplinesTable.initiateSorting();
			croplinesTable.refresh();
		} else if (go instanceof Borehole) {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)boreholeTable.getModel();
			boolean firstRowInsertion = false;
			if (myTableModel.getRowCount() == 0) firstRowInsertion = true;
			myTableModel.addRow(Arrays.asList((Borehole)go, true));
			if (bShowAllLabel.isEnabled() || bShowAllCheck.isEnabled()) {
				// leave as is
			} else {
				bShowAllLabel.setEnabled(true);
				bShowAllCheck.setEnabled(true);
			}
			if (firstRowInsertion) boreholeTable.initiateSorting();			
			boreholeTable.refresh();
		} else if (go instanceof MappedFault) {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)faultsTable.getModel();
			boolean firstRowInsertion = false;
			if (myTableModel.getRowCount() == 0) firstRowInsertion = true;
			myTableModel.addRow(Arrays.asList((MappedFault)go, true));
			if (fShowAllLabel.isEnabled() || fShowAllCheck.isEnabled()) {
				// leave as is
			} else {
				fShowAllLabel.setEnabled(true);
				fShowAllCheck.setEnabled(true);
			}
			if (firstRowInsertion) faultsTable.initiateSorting();	
			faultsTable.refresh();
		} else if (go instanceof TriangleMesh) {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)layersTable.getModel();
			boolean firstRowInsertion = false;
			if (myTableModel.getRowCount() == 0) firstRowInsertion = true;
			myTableModel.addRow(Arrays.asList((TriangleMesh)go, true));
			if (tMShowAllLabel.isEnabled() || tMShowAllCheck.isEnabled()) {
				// leave as is
			} else {
				tMShowAllLabel.setEnabled(true);
				tMShowAllCheck.setEnabled(true);
			}
			if (firstRowInsertion) layersTable.initiateSorting();	
			layersTable.refresh();
		} else if (go instanceof SpatialCoverage) {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)layersTable.getModel();
			boolean firstRowInsertion = false;
			if (myTableModel.getRowCount() == 0) firstRowInsertion = true;
			myTableModel.addRow(Arrays.asList((SpatialCoverage)go, true));
			if (tMShowAllLabel.isEnabled() || tMShowAllCheck.isEnabled()) {
				// leave as is
			} else {
				tMShowAllLabel.setEnabled(true);
				tMShowAllCheck.setEnabled(true);
			}
			if (firstRowInsertion) layersTable.initiateSorting();	
			layersTable.refresh();
		} else {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)othersTable.getModel();
			myTableModel.addRow(Arrays.asList(go, true));
			if (othersShowAllLabel.isEnabled() || othersShowAllCheck.isEnabled()) {
				// leave as is
			} else {
				othersShowAllLabel.setEnabled(true);
				othersShowAllCheck.setEnabled(true);
			}
			othersTable.refresh();
		}
	}

	/**
	 * Removes an object by runtime type. Only croplines, mapped faults, cross-sections and map
	 * shapes are handled; any other object leaves every table unchanged. Each loop walks model
	 * indices and breaks right after removeRow, so the loop never continues over shifted indices.
	 */
	public void removeObject(Object go) {
		if (go instanceof Cropline) {
			String rockCode = ((Cropline)go).getRockCode();
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)croplinesTable.getModel();
			for (int i = 0; i < myTableModel.getRowCount(); i++) {
				CroplineGroup cg = (CroplineGroup)myTableModel.getValueAt(i, 0);
				if (cg.getRockCode().equalsIgnoreCase(rockCode)) {
					// Removing a cropline also drops it from the visible objects. When its group
					// becomes empty, the group row is deleted and the group's rock code is removed
					// from the visible cropline groups, matched ignoring case. A group that still
					// holds croplines keeps its row.
					cg.removeCropline((Cropline)go);
					controllingWindow.getContext().getVisibleGeologicalObjects().remove((Cropline)go);
					if (cg.getCroplines().size() == 0) {
						myTableModel.removeRow(i);
						for (String group : controllingWindow.getContext().getVisibleCroplineGroups()) {
							if (group.equalsIgnoreCase(cg.getRockCode())) {
								controllingWindow.getContext().getVisibleCroplineGroups().remove(group);
								break;								
							}
						}
					}	
					break;					
				}
			}
			croplinesTable.refresh();
		} else if (go instanceof MappedFault) {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)faultsTable.getModel();
			for (int i = 0; i < myTableModel.getRowCount(); i++) {
				MappedFault mf = (MappedFault)myTableModel.getValueAt(i, 0);
				// Fault and cross-section removal deletes only the table row. Any entry for the
				// object in the context's visible collections is left for the caller to handle.
				if (mf.equals(go)) {
					myTableModel.removeRow(i);
					break;					
				}			
			}
			faultsTable.refresh();
		} else if (go instanceof CrossSection) {
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)crossSectionTable.getModel();
			for (int i = 0; i < myTableModel.getRowCount(); i++) {
				CrossSection cs = (CrossSection)myTableModel.getValueAt(i, 0);
				if (cs.equals(go)) {
					myTableModel.removeRow(i);
					break;					
				}			
			}
			crossSectionTable.refresh();
		} else if ((go instanceof MapShape)) {	
			System.out.println("removing generic shape object");	
			MapContentsTableModel myTableModel = 
				(MapContentsTableModel)othersTable.getModel();
			for (int i = 0; i < myTableModel.getRowCount(); i++) {
				// The Other Objects table can hold objects that are not map shapes, so each row is
				// type-checked before the cast.
				if (myTableModel.getValueAt(i, 0) instanceof MapShape) {
					MapShape sh = (MapShape)myTableModel.getValueAt(i, 0);
					if (sh.equals(go)) {
						System.out.println("removing object");
						myTableModel.removeRow(i);
						break;
					}			
				}
			}
			othersTable.refresh();
		}
	}

	/**
	 * Each row is selected before its flag is set because the visibility listeners read the
	 * selected row, not the row of the change. For example, with three rows and b false, the table
	 * goes through three select-and-set steps, each hiding one object. The row count comes from
	 * the model, and the indices are used as view rows, which is valid because the sorter reorders
	 * rows without filtering them.
	 */
	private void showHideAll(JTable table, boolean b) {
		MapContentsTableModel myTableModel = 
			(MapContentsTableModel)table.getModel();
		int nRow = myTableModel.getRowCount();
		for (int i = 0; i < nRow; i++) {
			table.setRowSelectionInterval(i, i);
			table.setValueAt(b, i, 1);
		}
		controllingWindow.getGraphicsPanel().refreshGraphics();
	}
	
	/**
	 * Expanding or collapsing a section moves the tables inside sPane, so a contents Y recorded
	 * earlier no longer lines up with the same cell. The Y is therefore reset to zero and the
	 * graphics are redrawn, but only when a positive Y was stored. revalidate is needed for Swing
	 * to lay out the added or removed components.
	 */
	private void refreshMainPanel() {
		if (controllingWindow.getContext().getContentsY() > 0.0d) {	
			controllingWindow.getContext().setContentsY(0.0d);
			controllingWindow.getGraphicsPanel().refreshGraphics();
		}
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Finds the group row by rock code, ignoring case, scanning model rows. The model index is
	 * converted to a view index for the selection, because the croplines listener reads the
	 * selected view row. The flag is always set to TRUE, so this call can only make a group
	 * visible. When no group matches, the method only redraws.
	 */
	public void toggleCroplineCheck(String rockCode) {
		MapContentsTableModel myTableModel = 
			(MapContentsTableModel)croplinesTable.getModel();
		for (int i = 0; i < myTableModel.getRowCount(); i++) {
			CroplineGroup cg = (CroplineGroup)myTableModel.getValueAt(i, 0);
			if (cg.getRockCode().equalsIgnoreCase(rockCode)) {
				int viewRow = croplinesTable.convertRowIndexToView(i);
				croplinesTable.setRowSelectionInterval(viewRow, viewRow);
				myTableModel.setValueAt(Boolean.TRUE, i, 1);
				croplinesTable.refresh();
				break;
			}
		}
		controllingWindow.getGraphicsPanel().refreshGraphics();
	}
	
}
