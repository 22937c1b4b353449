/*
 * Shows a modal dialog in which the user ticks which of a list of field names are required, and
 * can add new names. The constructor keeps references to the caller's parameter list and
 * chosen-field list, then builds the UI through buildComponent, which calls makeTable to turn the
 * lists into a two-column table of name and tick box. New Field appends to both lists and rebuilds
 * the whole content pane. OK copies the tick states back into the chosen-field list, and both OK
 * and Cancel only hide the dialog, so callers read getChosenFields after setVisible returns.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FlexiAttributeChooserDialog extends JDialog {

	private JTable				checkTable;
	/**
	 * Table rows, one per parameter: column 0 holds the name and column 1 a Boolean tick, in the
	 * same order as the rows the OK handler reads by index.
	 */
	private Object[][]			data						= null;
	/**
	 * Keyed by position 0, 1, 2 and so on, so iterating the values of this TreeMap yields the
	 * parameters in their list order.
	 */
	private TreeMap<Integer, String>	changedObjects	= null;
	
	private List<String>			parameters;
	private List<String>			chosenFields;
	private FlexiAttributeChooserDialog	parent;
	
	public FlexiAttributeChooserDialog(List<String> params, List<String> chosenFields,Component obj) {
		this.parameters = params;
		this.chosenFields = chosenFields;
		// Kept so the anonymous listeners can pass the dialog as owner of their option panes,
		// since inside them "this" is the listener.
		parent = this;
		// Modal, so a caller's setVisible(true) blocks until OK or Cancel hides the dialog.
		this.setModal(true);
		String titleLabel = "List of Available Fields";
		this.setTitle(titleLabel);
		buildComponent();
		toFront(); // makes sure the dialog is at the front
		setResizable(false);
        // Packed after the content is built so the size fits it, and positioned afterwards so
        // centring on obj uses that final size.
        pack();
		setLocationRelativeTo(obj);
	}
	
	public void buildComponent() {

		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		
		JLabel msgLabel1 = new JLabel("Select which fields are required");
		msgLabel1.setOpaque(true);
		msgLabel1.setBackground(Color.white);
		panel.add(msgLabel1, BorderLayout.NORTH);
		add(panel, BorderLayout.NORTH);
		
		JPanel fieldPanel = new JPanel(new BorderLayout());
		fieldPanel.setBorder(new TitledBorder("Available fields"));
		Component component = makeTable();
		fieldPanel.add(component,BorderLayout.CENTER);
		JLabel msgLabel2 = new JLabel("<html><br> Note - un-selecting a field removes </br><br> it from the Interval Properties</br></html>");
		msgLabel2.setMaximumSize(new Dimension(40, 10));
		msgLabel2.setForeground(Color.red);
		fieldPanel.add(msgLabel2,BorderLayout.SOUTH);
		
		add(fieldPanel,BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton newField = new JButton("New Field");
		newField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means the input box was cancelled, and nothing changes.
				String newFieldName = JOptionPane.showInputDialog(parent, "Name", "Name of New Field",  JOptionPane.QUESTION_MESSAGE);
				if(newFieldName != null) {
					// Names are stored in upper case before the duplicate check, so typing "depth"
					// is refused when "DEPTH" is already a parameter.
					newFieldName = newFieldName.toUpperCase();
					if(parameters.contains(newFieldName)) {
						JOptionPane.showMessageDialog(parent, "Name already in use", "Name problem", JOptionPane.ERROR_MESSAGE);
					}
					else {
						// The new name also goes into chosenFields, so its row appears already
						// ticked.
						chosenFields.add(newFieldName);
						parameters.add(newFieldName);
						// The table is rebuilt from scratch because its data array is sized when
						// it is built. Rebuilt rows take their ticks from chosenFields, so ticks
						// changed since the last OK revert.
						getContentPane().removeAll();
						buildComponent();
						pack();
					}
				}
			}
		});
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Synchronises chosenFields with the ticks: a ticked row's name is added only if
				// absent, so no duplicates arise, and an unticked row's name is removed.
				for(int i=0; data != null && i<data.length; i++) {
					//get value from checkbox
					if((Boolean)checkTable.getValueAt(i, 1)) {
						//make sure field is in selected fields list
						if(chosenFields == null)
							chosenFields = new ArrayList<String>();
						if(!chosenFields.contains((String)checkTable.getValueAt(i, 0)))
							chosenFields.add((String)checkTable.getValueAt(i, 0));
					} else {
						//make sure field is removed from selected fields list
						if(chosenFields.contains((String)checkTable.getValueAt(i, 0)))
							chosenFields.remove((String)checkTable.getValueAt(i, 0));
					}
				}

				// Hiding ends the modal block in the caller.
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {


				// Leaves chosenFields as it was, apart from any names already added through New
				// Field.
				setVisible(false);
			}
		});
		
		buttonPanel.add(newField);
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	public List<String> getChosenFields() {

		return chosenFields;
	}
	
	public void setChosenFields(List<String> chosenFields) {

		this.chosenFields = chosenFields;
	}
	
	public Component makeTable () {

		changedObjects = new TreeMap<Integer, String>();
		int i = 0;

		// With null or empty parameters, data keeps whatever value it already had.
		if( (parameters != null) && (parameters.size()>0) ) {
			for(String each : parameters) {
				changedObjects.put(i,each);
				i++;
			}
			
			int numRows = changedObjects.size();
			data = new Object[numRows][2];
			i = 0;
			for(String each : changedObjects.values()) {
				System.out.println("Building table - "+each);
				data[i][0] = each;
				
				// chosenFields must be non-null here whenever there are parameters.
				if (chosenFields.contains(each))
					data[i][1] = true;
				else 
					data[i][1] = false;
				i++;
			}
		}
           
        String[] columnNames = {"Field", "Required?"};

        // Create the Table
        FlexiAttributeChooserTableModel myTableModel = new FlexiAttributeChooserTableModel(columnNames, data);
        
        // Stripes the rows: even rows (0, 2, …) get light grey 225,225,225 and odd rows the table
        // background. The override stays in effect after setModel below replaces the model.
        checkTable = new JTable(data, columnNames) { 
        	public Component prepareRenderer(TableCellRenderer r, int row, int column) {
        		Component c = super.prepareRenderer(r, row, column);
        		if( row%2 == 0 ) {
                    c.setBackground(new Color(225,225,225));
                   } else{
                    c.setBackground(getBackground());
                   }

        		return c;
        	}
        }; 
        
        JLabelTableRenderer labelRenderer = new JLabelTableRenderer();
        
        // This model replaces the one made from the constructor arguments; both wrap the same data
        // array.
        checkTable.setModel(myTableModel);
        
        myTableModel.addTableModelListener(checkTableListener(this));
        JScrollPane tablePane = new JScrollPane(checkTable);
        tablePane.setPreferredSize(new Dimension(250,200));
        TableColumn tableColumn = null;
        tableColumn = checkTable.getColumnModel().getColumn(0); //the field name column
        // The name renderer is opaque, so the stripe colour set in prepareRenderer shows in this
        // column.
        tableColumn.setCellRenderer(labelRenderer);
        tableColumn.setPreferredWidth(130);
        tableColumn.setMaxWidth(180);
        tableColumn = checkTable.getColumnModel().getColumn(1);
        tableColumn.setMaxWidth(40);
        tableColumn.setPreferredWidth(40);
        
        return tablePane;
	}
	
	   private TableModelListener checkTableListener(FlexiAttributeChooserDialog parent) {

	        TableModelListener myActionListener =
	         new TableModelListener() {

	           public void actionPerformed(ActionEvent e) {
	           }

				@Override
				public void tableChanged(TableModelEvent e) {

			        if(checkTable.getSelectedRow()<0) return;
			        int col = checkTable.getSelectedRow();
				}
	         };
	        
	        return myActionListener;
	   }
	   
	   public List<String> getParameters() {
		
		   return parameters;
	   }
	   
	   public void setParameters(List<String> parameters) {
		
		   this.parameters = parameters;
	   }
	   
	    public class JLabelTableRenderer extends DefaultTableCellRenderer {

			/**
			 * Draws value.toString() with no selection colouring and returns the same instance for
			 * every cell.
			 */
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			     Color col = Color.white;
			     
			     setOpaque(true);
			     setText(value.toString());
			     
			     return this;
			}
	     }   
	
}
