/*
 * Shows a modal dialog in which the user reorders a list of stratigraphic column nodes. The user
 * can drag rows in a one-column table, or select a row and press Up or Down. The node list in
 * codes is the shared state: the buttons build a new list and then a new table from it, while the
 * table-model listener copies the table's row order back into codes after a drag. The renderer
 * records the selected row's name in selectedCode, which the buttons read to know what to move. OK
 * saves the final order to the session workspace as a new column, and Cancel only hides the
 * dialog.
 */
package ogms.uicomponents.stratigraphy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.api.stratigraphy.StratEntity;
import ogms.context.SessionWorkspace;

public class StratCodeSorter extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private ArrayList<String> selection = new ArrayList<String>();
	/**
	 * Current order of nodes, top row first; each reorder replaces the whole list, and makeTable
	 * and OK both read it.
	 */
	private ArrayList<StratColumnNode> codes = null;
	/**
	 * Backing rows for the current table; column 0 holds the node itself and column 1 is allocated
	 * but left null.
	 */
	private Object[][] data = null;
	private JTable stratTable;
	/**
	 * Texture file path of the cell being rendered; the renderer sets it just before
	 * getColorSquareAsIcon reads it, and it stays empty when the code has no texture.
	 */
	private String texturePaint = "";
	private RockCodeTexture rcTexture = null;

	/**
	 * Name of the last row painted as selected; while it is null no node matches, so Up and Down
	 * leave the order as it is.
	 */
	private String selectedCode = null;
	/**
	 * Lets the anonymous listeners repaint and revalidate the dialog itself.
	 */
	private StratCodeSorter parent = this;

	/**
	 * Create the dialog.
	 */
	public StratCodeSorter(ArrayList<StratColumnNode> vals) {
		codes = vals;
		setTitle("Stratigraphic List");
		setBounds(100, 100, 450, 450);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new BorderLayout(vals.size(), 1));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Being modal, setVisible(true) blocks the caller until OK or Cancel hides the dialog.
		setModal(true);

		stratTable = makeTable();
		stratTable.setToolTipText("To change the Stratigraphic Order, click on colour icon and drag to new Position");
		contentPanel.add(stratTable);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		JScrollPane jsp = new JScrollPane(contentPanel);
		jsp.setPreferredSize(new Dimension(340, 300));
		controlPanel.add(jsp, BorderLayout.WEST);
		controlPanel.setPreferredSize(new Dimension(360, 300));
		JPanel sorterButtonPanel = new JPanel();
		sorterButtonPanel.setPreferredSize(new Dimension(130, 300));

		JLabel instrLabel = new JLabel(
				"<html>To change the<br>order select the<br>code and click<br>the up/down<br>buttons<br>");
		JButton upButton = new JButton("Up");
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected node is inserted one slot before its own position. For A,B,C with B
				// selected: A is added, then B at index 1 is inserted at 0, giving B,A,C. A
				// selected first row is appended where it stands.
				int tableIndex = 0;
				ArrayList<StratColumnNode> newSC = new ArrayList<StratColumnNode>();
				for (StratColumnNode eachRock : codes) {
					if (eachRock.getName().equals(selectedCode)) {
						if (tableIndex > 0)
							newSC.add(tableIndex - 1, eachRock);
						else
							newSC.add(eachRock);
					} else {
						newSC.add(eachRock);
					}
					tableIndex++;
				}
				// The table is rebuilt from the new list, not updated in place, so the old table
				// must be removed before the new one is added; validate then lays out the
				// replacement.
				codes = newSC;
				contentPanel.remove(stratTable);
				stratTable = makeTable();
				contentPanel.add(stratTable);
				parent.repaint();
				parent.validate();
			}
		});
		JButton downButton = new JButton("Down");
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected node is held back in nextRock and written out just after the node
				// that follows it, so A,B,C with B selected gives A,C,B.
				int tableIndex = 0;
				ArrayList<StratColumnNode> newSC = new ArrayList<StratColumnNode>();
				StratColumnNode nextRock = null;
				for (StratColumnNode eachRock : codes) {
					if (!eachRock.getName().equals(selectedCode)) {
						newSC.add(eachRock);
						if (nextRock != null) {
							newSC.add(nextRock);
							nextRock = null;
						}
					} else {
						// the last entry cannot move further down
						if (tableIndex >= codes.size() - 1) {
							newSC.add(eachRock);
							if (nextRock != null) {
								newSC.add(nextRock);
								nextRock = null;
							}
						} else
							nextRock = eachRock;
					}
					tableIndex++;
				}
				codes = newSC;
				contentPanel.remove(stratTable);
				stratTable = makeTable();
				contentPanel.add(stratTable);
				parent.repaint();
				parent.validate();
			}
		});
		sorterButtonPanel.add(instrLabel, BorderLayout.NORTH);
		sorterButtonPanel.add(upButton, BorderLayout.CENTER);
		sorterButtonPanel.add(downButton, BorderLayout.SOUTH);
		controlPanel.add(sorterButtonPanel);
		JPanel infoPanel = new JPanel();
		infoPanel.setPreferredSize(new Dimension(450, 350));
		infoPanel.setLayout(new BorderLayout());
		JLabel infoLabel = new JLabel(
				"<html>" + SessionWorkspace.getApplicationName()
						+ " cannot determine the likely position<br> of any rock codes with name shown in red");
		Font font = new Font("Sans-serif", Font.ITALIC, 14);
		infoLabel.setFont(font);
		infoPanel.add(controlPanel, BorderLayout.CENTER);
		infoPanel.add(infoLabel, BorderLayout.SOUTH);

		getContentPane().add(infoPanel, BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Each entity is wrapped in a fresh node, so the saved column holds new nodes in
				// the dialog's order rather than the nodes passed in.
				StratColumn sc = new StratColumn();
				for (StratColumnNode eachRock : codes) {
					StratEntity se = eachRock.getEntity();
					StratColumnNode scn = new StratColumnNode(se);
					sc.addNode(scn);
				}
				SessionWorkspace.setStratColumn(sc);
				setVisible(false);
			}
		});
		buttonPanel.add(okButton);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);

	}

	public ArrayList<String> getSelection() {
		return selection;
	}

	@SuppressWarnings({ "unchecked", "serial" })
	private JTable makeTable() {
		// Builds a new table over codes with one row per node, the icon renderer and drag-and-drop
		// row moves; it is called again after every Up or Down.
		int numRows = codes.size();

		data = new Object[numRows][2];

		for (int i = 0; i < numRows; i++) {
			data[i][0] = codes.get(i);

		}
		String[] columnNames = { "Unit" };

		StratCodesTableModel myTableModel = new StratCodesTableModel(columnNames, data);
		stratTable = new JTable(data, columnNames) {

			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				return super.prepareRenderer(renderer, row, column);
			}
		};

		JLabelTableRenderer labelRenderer = new JLabelTableRenderer();

		stratTable.setModel(myTableModel);
		// INSERT_ROWS lets a dragged row drop between two others; the transfer handler performs
		// the move in the model, whose change event rewrites codes.
		stratTable.setDragEnabled(true);
		stratTable.setDropMode(DropMode.INSERT_ROWS);
		stratTable.setTransferHandler(new TableRowTransferHandler(stratTable));

		myTableModel.addTableModelListener(stratCodesTableListener(this));
		JScrollPane scroll = new JScrollPane(stratTable);

		javax.swing.table.TableColumn tableColumn = stratTable.getColumnModel().getColumn(0);
		tableColumn.setCellRenderer(labelRenderer);
		tableColumn.setPreferredWidth(75);

		// Rows 30 pixels high leave room for the 25-pixel icon.
		stratTable.setRowHeight(30);
		return stratTable;
	}

	/**
	 * Draws each cell as the node's name with a colour icon. Undecided units get red text, the
	 * selected row gets a blue-grey background, and other rows alternate grey and white. Painting
	 * also has side effects: it records the selected name and sets texturePaint for the icon.
	 */
	public class JLabelTableRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Color col = Color.white;
			if (isSelected) {
				// Selection is captured here during painting, so selectedCode only changes once
				// the selected row has been repainted.
				selectedCode = value.toString();
			}
			setOpaque(true);
			setText(value.toString());
			if (value instanceof StratColumnNode){
				StratColumnNode scn = (StratColumnNode) value;
				// units whose stratigraphic position is undecided are shown in red
				StratEntity se = scn.getEntity();
				if (se.isStratPositionUndecided()) setForeground(Color.RED);
				else setForeground(Color.BLACK);
				if (isSelected) {
					setBackground(new Color(179, 185, 213));
				}
				else {
					if (row % 2 == 0)
						setBackground(new Color(225, 225, 225));
					else
						setBackground(Color.WHITE);
				}
			}
			// Colour and texture are looked up by the displayed name, and texturePaint must be set
			// before getColorSquareAsIcon is called.
			col = RockCodeLibrary.getColourByName(value.toString());
			rcTexture = null;
			texturePaint = "";
			rcTexture = RockCodeLibrary.getTexture(value.toString());
			if (rcTexture != null)
				texturePaint = rcTexture.getFilePath();

			if (col != null) {
				setIcon(getColorSquareAsIcon(col));
			}

			return this;

		}
	}

	/**
	 * Fills a 25 by 25 image with the given colour and outlines it in black. If the texture image
	 * loads, it is tiled into a second outlined square starting at x 25.
	 */
	private ImageIcon getColorSquareAsIcon(Color c) {
		BufferedImage img = null;
		TexturePaint tp = null;
		String theTP = "";
		// Relative texture paths are resolved against the working directory.
		boolean isAbsolute = new File(texturePaint).isAbsolute();
		if (!isAbsolute)
			theTP = new File(".") + File.separator + texturePaint;
		else
			theTP = texturePaint;
		// A missing file is ignored without a message, so a unit without a texture keeps its plain
		// square; other read errors are printed and the icon is still built.
		try (FileInputStream in = new FileInputStream(theTP)) {
			img = ImageIO.read(new BufferedInputStream(in));
		} catch (FileNotFoundException fnfe) {
		} catch (Exception we) {
			we.printStackTrace();
		}

		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(25, 25, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(0, 0, 25, 25);
		g2d.setColor(c);
		g2d.fill(r);
		g2d.setColor(Color.black);
		g2d.draw(r);
		if (img != null) {
			tp = new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
			java.awt.geom.Rectangle2D.Double texture = new java.awt.geom.Rectangle2D.Double(25, 0, 25, 25);
			g2d.setPaint(tp);
			g2d.fill(texture);
			g2d.setColor(Color.black);
			g2d.draw(texture);
		}

		icon = new ImageIcon(image);
		return icon;
	}

	/**
	 * After any model change, such as a drag-and-drop move, codes is rebuilt from the table's
	 * current row order, so Up, Down and OK work on the dragged order.
	 */
	private TableModelListener stratCodesTableListener(final StratCodeSorter parent) {
		TableModelListener myActionListener = new TableModelListener() {
			public void actionPerformed(ActionEvent e) {
			}

			@Override
			public void tableChanged(TableModelEvent e) {
				parent.validate();

				codes = new ArrayList<StratColumnNode>();
				for (int i = 0; i < stratTable.getRowCount(); i++)
					codes.add((StratColumnNode) stratTable.getValueAt(i, 0));
			}
		};
		return myActionListener;
	}
}
