/*
 * A modal dialog for mapping a table's columns, where the table is either imported from a
 * delimited file or passed in ready-made. The "Mappings" tab holds a FieldMappingPanel and the
 * "Data" tab shows the raw rows. Apply checks that every mandatory field is mapped, then hands the
 * panel's field, unit and type mappings to TableQueryUtilities together with the table, and hides
 * the dialog. Cancel only sets a flag and hides it. Once the dialog is hidden, the caller reads
 * cancelled() and getProcessedTable().
 */
package ogms.uicomponents.tabular;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import ogms.uicomponents.GenericDialog;
import ogms.uicomponents.TableViewPanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

@SuppressWarnings("serial")
public class FieldMappingDialog extends GenericDialog
{
    /**
     * The same reference that Apply passes to applyTableMappings; getProcessedTable returns it
     * whether or not Apply ran.
     */
    private Table dataTable = null;
    private FieldMappingPanel mappingPanel;
    private Set<String> mandatoryFields = new HashSet<String>();
    /**
     * Set to true only by the Cancel button, so it stays false after a successful Apply.
     */
    private boolean cancelled = false;

    private FieldMappingDialog(String filePath, Set<String> mandatoryFields)
    {
        setIconImage(ResourceLoader.getInstance().getImage("dataset.gif"));

        // A null argument keeps the empty HashSet instead of storing null, so the mapping panel
        // always receives a set.
        if (mandatoryFields != null)
            this.mandatoryFields = mandatoryFields;

        // Must come before setTitle and buildUI, because both read dataTable, which this
        // constructor fills only by importing.
        init(filePath);
        setTitle("IMPORT TABLE: " + dataTable.getName());
        buildUI();
    }

    private FieldMappingDialog(Table table, Set<String> mandatoryFields)
    {
        setIconImage(ResourceLoader.getInstance().getImage("dataset.gif"));

        if (mandatoryFields != null)
            this.mandatoryFields = mandatoryFields;

        dataTable = table;
        setTitle("EDIT TABLE: " + dataTable.getName());
        buildUI();
    }

    public static FieldMappingDialog newInstance(final String filePath, Set<String> mandatoryFields)
    {
        return new FieldMappingDialog(filePath, mandatoryFields);
    }

    public static FieldMappingDialog newInstance(final Table table, Set<String> mandatoryFields)
    {
        return new FieldMappingDialog(table, mandatoryFields);
    }

    private void init(String inputFile)
    {
        // Imports only when no table is held yet and a path is given.
        if (dataTable == null && inputFile != null)
        {
            try
            {
                String delimiter = ",";                
                delimiter = TableImporter.autoDetectDelimiter(inputFile);
                dataTable = TableImporter.importTable(inputFile, delimiter, true, true);
            }
            catch (IOException e)
            {
                // On an IOException the error is passed on to the caller with its cause.
                throw new IllegalArgumentException("Cannot import table from " + inputFile, e);
            }
        }
    }

    private void buildUI()
    {
        setBounds(0, 0, 800, 600);
        setBackground(Color.WHITE);
        getContentPane().setBackground(Color.WHITE);
        // Because the dialog is modal, a caller's setVisible(true) blocks until Apply or Cancel
        // hides it.
        setModal(true);

        setLayout(new BorderLayout());

        // The panel gets the same table and mandatory set, and apply() later reads its mappings
        // back.
        this.mappingPanel = FieldMappingPanel.newInstance(dataTable, this.mandatoryFields);
        this.mappingPanel.setBackground(Color.WHITE);

        JTabbedPane tabs = new JTabbedPane();
        tabs.setBackground(Color.WHITE);
        add(tabs, BorderLayout.CENTER);

        tabs.add("Mappings", new JScrollPane(this.mappingPanel));
        // The tab title carries the row count, so a 250-row table gives "Data [250 rows]".
        tabs.add("Data [" + dataTable.getRowCount() + " rows]", new TableViewPanel(dataTable));

        add(buildButtonBar(), BorderLayout.SOUTH);
    }

    private JPanel buildButtonBar()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.setBackground(Color.WHITE);

        // Apply button
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                apply();
            }
        });
        panel.add(apply);

        // Cancel button
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelled = true;
                setVisible(false);
            }
        });
        panel.add(cancel);

        return panel;
    }

    private void apply()
    {
        // Check that all mandatory fields have been mapped
        if (!this.mappingPanel.mandatoryFieldsAllMapped())
        {
            JOptionPane.showMessageDialog(this, "At least one mandatory field is not mapped",
                "Mandatory Fields Not Mapped", JOptionPane.ERROR_MESSAGE);
            // When the check fails, the dialog stays open and nothing is applied, so the user can
            // fix the mappings and press Apply again.
            return;
        }

        // Apply mappings to table
        TableQueryUtilities.applyTableMappings(this.mappingPanel.getFieldMappings(),
            this.mappingPanel.getUnitMappings(),
            this.mappingPanel.getTypeMappings(),
            dataTable);
        // Hidden only after the mappings have been applied, so the caller's blocked setVisible
        // call returns with the table already processed.
        setVisible(false);
    }

    public Table getProcessedTable()
    {
        return this.dataTable;
    }

    public boolean cancelled()
    {
        return this.cancelled;
    }
}
