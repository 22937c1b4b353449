/*
 * Moves a table row by drag and drop within one table. createTransferable captures the selected
 * row index when a drag starts, and canImport accepts only drops onto that same table that carry
 * such an index. importData asks the model, cast to Reorderable, to move the row, then selects the
 * row at its new place.
 */
package ogms.uicomponents.stratigraphy;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Lets the rows of a table be moved by drag and drop within that table; the table's model must be
 * Reorderable.
 */
public class TableRowTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	private final DataFlavor localObjectFlavor = new DataFlavor(Integer.class, "Integer Row Index");
	private JTable table = null;

	public TableRowTransferHandler(JTable table) {
		this.table = table;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// The index is fixed when the drag starts; with no selection it is -1, which importData
		// later ignores.
		final Integer row = table.getSelectedRow();
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { localObjectFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return localObjectFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return row;
			}
		};
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport info) {
		return info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported(localObjectFlavor);
	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.MOVE;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport info) {
		JTable target = (JTable) info.getComponent();
		JTable.DropLocation dl = (JTable.DropLocation) info.getDropLocation();
		int index = dl.getRow();
		int max = table.getModel().getRowCount();
		// A drop row outside 0..rowCount, such as -1, is treated as a drop after the last row.
		if (index < 0 || index > max)
			index = max;
		try {
			Integer rowFrom = (Integer) info.getTransferable().getTransferData(localObjectFlavor);
			// Dropping a row onto its own position, or dragging with nothing selected, changes
			// nothing and returns false.
			if (rowFrom != -1 && rowFrom != index) {
				((Reorderable) table.getModel()).reorder(rowFrom, index);
				// When dragging downward, the rows below the source move up by one, so the moved
				// row ends one above the drop index. For example, row 1 dropped at index 4 is
				// selected at row 3.
				if (index > rowFrom)
					index--;
				target.getSelectionModel().setSelectionInterval(index, index);
				return true;
			}
		} catch (UnsupportedFlavorException | IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
