/*
 * Shows the rock codes found on a cross section as a two-column table of name and visibility tick
 * box, with a colour and texture swatch beside each name. Codes are gathered from correlation
 * lines and from fault-stick vertices snapped to a fault or to the section extent. They are
 * lowercased, deduplicated and put in stratigraphic order when a column exists. Ticking a box
 * makes the controlling section window show or hide that unit's lines and redraw. Row 0 is an All
 * units toggle whose value is pushed to every unit, after which the whole panel is rebuilt.
 */
package ogms.uicomponents.stratigraphy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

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

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.context.SessionWorkspace;
import ogms.stratigraphy.StratigraphyComparator;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.UnitListPanelTableModel;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * <p>
 * Title: UnitListPanel: displays the correlated units with their colours and
 * controls for the visibility of their associated lines.
 * </p>
 */
@SuppressWarnings("serial")
public class UnitListPanel extends JPanel {

	private SectionWindow controllingWindow = null;

	private JTable unitTable;
	private Object[][] data = null;
	private ArrayList<String> unitList = null;
	private RockCodeTexture rcTexture = null;
	private String texturePaint = "";
	/**
	 * Value shown in the All units box; it outlives rebuilds because makeTable reads it, and
	 * setAllUnits flips it each time row 0 changes.
	 */
	private boolean allUnitsTicked = true;

	public UnitListPanel(SectionWindow sectionWindow) {
		controllingWindow = sectionWindow;
		buildComponent();
	}

	private void buildComponent() {
		setLayout(new BorderLayout());
		JPanel unitPanel = new JPanel(new BorderLayout());
		unitPanel.setBorder(new TitledBorder("Correlated Units"));
		unitPanel.add(makeTable(), BorderLayout.CENTER);

		add(unitPanel, BorderLayout.CENTER);
		unitPanel.setBackground(Color.WHITE);
	}

	/**
	 * Discards every child and builds the table again, so the unit list and each tick box are read
	 * afresh from the section window.
	 */
	public void refreshGraphics() {

		removeAll();
		buildComponent();
		validate();
		repaint();
	}

	public SectionWindow getControllingWindow() {
		return controllingWindow;
	}

	/**
	 * Rebuilds unitList from scratch on each call, so codes no longer on the section drop out.
	 */
	public void buildUnitList() {
		unitList = new ArrayList<String>();
		if (getControllingWindow().getCrossSection().getCorrelationLines() != null) {
			for (CorrelationLine eachCorr : getControllingWindow().getCrossSection().getCorrelationLines()) {
				// only create unique list
				if (!unitList.contains(eachCorr.getRockCode().toLowerCase()))
					unitList.add(eachCorr.getRockCode().toLowerCase());
			}
		}
		if (getControllingWindow().getCrossSection().getFaultStickLines() != null) {
			for (FaultStick eachFT : getControllingWindow().getCrossSection().getFaultStickLines()) {
				for (WZVertex eachV : eachFT.getVertices()) {
					// When a fault-snapped vertex brings a new code, continue skips the
					// section-extent test for that same vertex.
					if (eachV.isSnappedToYFault()
							&& ((FaultFaultSnapObject) eachV.getSnappedObject()).getRockCode() != null
							&& !unitList.contains(((FaultFaultSnapObject) eachV.getSnappedObject()).getRockCode()
									.toLowerCase())) {
						unitList.add(((FaultFaultSnapObject) eachV.getSnappedObject()).getRockCode().toLowerCase());
						continue;
					}
					if (eachV.isSnappedToSectionExtent()
							&& ((SectionExtentSnapObject) eachV.getSnappedObject()).getRockCode() != null
							&& !unitList.contains(((SectionExtentSnapObject) eachV.getSnappedObject()).getRockCode()
									.toLowerCase())) {
						unitList.add(((SectionExtentSnapObject) eachV.getSnappedObject()).getRockCode()
								.toLowerCase());
					}
				}
			}
		}
		// if stratigraphic column exists then sort the unit list
		if (SessionWorkspace.getStratColumn() != null) {
			// Without a stratigraphic column the list keeps the order in which codes were first
			// met.
			Collections.sort(unitList, new StratigraphyComparator());
		}
	}

	public ArrayList<String> getUnitList() {
		return unitList;
	}
	
	@SuppressWarnings("serial")
	public JTable makeTable() {
		buildUnitList();
		int numRows = unitList.size();

		// row 0 is the "All units" toggle, followed by one row per unit
		data = new Object[numRows + 1][2];
		data[0][0] = "All units";
		if (allUnitsTicked)
			data[0][1] = true;
		else
			data[0][1] = false;
		// Unit rows are offset by one. For example, unitList [a, b] fills rows 1 and 2, each
		// ticked according to the window's current visibility for that code.
		for (int i = 1; i <= numRows; i++) {
			String codeVal = unitList.get(i - 1);
			data[i][0] = codeVal;
			data[i][1] = controllingWindow.isUnitVisible(codeVal);
		}
		String[] columnNames = { "Unit", "Visible?" };

		UnitListPanelTableModel myTableModel = new UnitListPanelTableModel(columnNames, data);
		// Even rows, row 0 included, get a grey background and odd rows the table's own
		// background.
		unitTable = new JTable(data, columnNames) {

			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if (row % 2 == 0)
					c.setBackground(new Color(225, 225, 225));
				else
					c.setBackground(getBackground());
				return c;
			}
		};

		JLabelTableRenderer labelRenderer = new JLabelTableRenderer();

		// The custom model replaces the one built from data in the constructor, and the listener
		// is attached to it.
		unitTable.setModel(myTableModel);
		myTableModel.addTableModelListener(unitTableListener(this));
		JScrollPane scroll = new JScrollPane(unitTable);
		javax.swing.table.TableColumn tableColumn = unitTable.getColumnModel().getColumn(0);
		tableColumn.setCellRenderer(labelRenderer);
		tableColumn.setPreferredWidth(200);
		tableColumn = unitTable.getColumnModel().getColumn(1);
		return unitTable;
	}

	public class JLabelTableRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The icon is skipped for the All units row and for codes with no known colour.
			Color col = Color.white;

			setOpaque(true);
			setText(value.toString());

			col = RockCodeLibrary.getColourByName(value.toString());
			rcTexture = null;
			texturePaint = "";
			// The texture path is stored in texturePaint for getColorSquareAsIcon to read, so it
			// must be set before that call.
			rcTexture = RockCodeLibrary.getTexture(value.toString());
			if (rcTexture != null)
				texturePaint = rcTexture.getFilePath();

			if (col != null && !value.equals("All units"))
				setIcon(getColorSquareAsIcon(col));
			else
				setIcon(null);// no icon for the All units row
			return this;
		}
	}

	/**
	 * Draws a 45 by 15 image with a 21 by 13 colour box outlined in black at the left. If the
	 * texture image loads, a second 21 by 13 box tiled with it sits beside the first at x 21.
	 */
	private ImageIcon getColorSquareAsIcon(Color c) {
		BufferedImage img = null;
		TexturePaint tp = null;
		String theTP = "";
		boolean isAbsolute = new File(texturePaint).isAbsolute();
		if (!isAbsolute)
			theTP = new File(".") + File.separator + texturePaint;
		else
			theTP = texturePaint;
		// A missing texture file is ignored without a message; other read errors are printed and
		// the icon keeps only its colour box.
		try (FileInputStream in = new FileInputStream(theTP)) {
			img = ImageIO.read(new BufferedInputStream(in));
		} catch (FileNotFoundException fnfe) {
		} catch (Exception we) {
			we.printStackTrace();
		}

		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(45, 15, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(0, 0, 21, 13);
		g2d.setColor(c);
		g2d.fill(r);
		g2d.setColor(Color.black);
		g2d.draw(r);
		if (img != null) {
			boolean hasAlpha = img.getColorModel().hasAlpha();
			tp = new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
			java.awt.geom.Rectangle2D.Double texture = new java.awt.geom.Rectangle2D.Double(21, 0, 21, 13);
			g2d.setPaint(tp);
			g2d.fill(texture);
			g2d.setColor(Color.black);
			g2d.draw(texture);
		}

		icon = new ImageIcon(image);
		return icon;
	}

	/**
	 * Turns a tick-box edit into a visibility change on the section window, followed by a redraw
	 * of its graphics panel.
	 */
	private TableModelListener unitTableListener(final UnitListPanel parent) {
		TableModelListener myActionListener = new TableModelListener() {
			public void actionPerformed(ActionEvent e) {
			}

			@Override
			public void tableChanged(TableModelEvent e) {
				// The edit is tied to the selected row; with no selection the change is ignored.
				if (unitTable.getSelectedRow() < 0)
					return;
				int selectedRow = unitTable.getSelectedRow();

				// Works for row 0 too, since its name is All units and its box holds a Boolean.
				String unitCode = (String) unitTable.getValueAt(selectedRow, 0);
				boolean visibleFlag = (Boolean) unitTable.getValueAt(selectedRow, 1);
				parent.getControllingWindow().updateVisibilityOfLines(unitCode, visibleFlag);
				parent.getControllingWindow().getGraphicsPanel().refreshGraphics(false);

				// if All Units changed, change everything else.
				if (selectedRow == 0) {
					setAllUnits();
				}
			}
		};
		return myActionListener;
	}

	/**
	 * Pushes row 0's tick value to every unit row through the window. It then flips allUnitsTicked
	 * and rebuilds the panel, so each box re-reads the visibility the window now reports.
	 */
	private void setAllUnits() {

		for (int i = 1; i < unitTable.getRowCount(); i++) {
			String unitCode = (String) unitTable.getValueAt(i, 0);
			boolean visibleFlag = (Boolean) unitTable.getValueAt(0, 1);
			getControllingWindow().updateVisibilityOfLines(unitCode, visibleFlag);
		}
		allUnitsTicked = !allUnitsTicked;
		refreshGraphics();
	}
}
