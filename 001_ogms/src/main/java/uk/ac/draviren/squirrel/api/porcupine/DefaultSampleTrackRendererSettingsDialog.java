package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

/**
 * Settings dialog for the DefaultSampleTrackRenderer.
 */
public class DefaultSampleTrackRendererSettingsDialog extends JDialog
{

   private TrackDefinition td;
   private Template t;
   private TrackDefinitionObject tdo;
   private BoreholeDataset dataset;
   private FieldMappingInputPanel sampleInputPanel;
   private List<FieldMappingInputPanel> resultInputs;

   /**
    * Creates a new settings dialog based upon an existing TrackDefinition, for
    * a given component.
    * 
    * @param td TrackDefinition associated with an instance of this control -
    *           the TrackDefinition may be modified by this class and is only
    *           updated when OK is pressed
    * @param t current Template
    * @param caller JComponent that called the dialog
    * @param bds BoreholeDataset to be browsed to set tables and fields
    */
   public DefaultSampleTrackRendererSettingsDialog(TrackDefinition td,
         Template t, JComponent caller, Borehole bh, BoreholeDataset bds,
         Image image)
   {
      this.setIconImage(image);
      this.resultInputs = new ArrayList<FieldMappingInputPanel>();
      // A null definition is replaced by a new one that uses the "Samples" renderer
      // implementation.
      if (td == null)
      {  //Create default TrackDefinition
         td = new TrackDefinition();
         TrackRendererDefinition trd = new TrackRendererDefinition();
         trd.setImplementation("Samples");
         td.setRendererDefinition(trd);
      }
      this.td = td;
      this.t = t;
      this.dataset = bds;
      // Guarantees an object at index 0, which the renderer and this dialog treat as the sample
      // definition.
      if (this.td.getTrackDefinitionObjects() == null ||
          this.td.getTrackDefinitionObjects().isEmpty())
      {
         this.td.addTrackDefinitionObject(
            new TrackDefinitionObject());
      }
      this.tdo
         = this.td.getTrackDefinitionObjects().get(0);
      // Because the dialog is modal, setVisible(true) blocks until it is hidden. The constructor
      // returns only after OK, Cancel or Escape.
      enableEscapeToClose();
      setTitle("Sample Column Settings");
      setModal(true);
      buildUI();
      pack();
      setVisible(true);
   }

   private void buildUI()
   {
      System.out.println("Building UI");
      JPanel mainPanel = (JPanel)this.getContentPane();
      mainPanel.setLayout(new BorderLayout());
      JPanel p1 = new JPanel();
      p1.setLayout(new BorderLayout());
      mainPanel.add(p1, BorderLayout.CENTER);
      //Define sample table/field
      sampleInputPanel
         = FieldMappingInputPanel.newInstance(dataset, tdo,
            "Sample Table", "Sample Type");
      //Add tabbed pane
      JTabbedPane tabs = new JTabbedPane();
      p1.add(tabs, BorderLayout.CENTER);
      tabs.add("Samples", sampleInputPanel);
      //Add any non-first tracks as results
      if (td.getTrackDefinitionObjects().size() > 1)
      { //Skip the first TrackDefinitionObject, as this is considered to be
        // the definition of the samples
        boolean skippedFirst = false;
        // Index 0 is the sample definition and is skipped. Every other object gets a tab titled
        // table.field.
        for (TrackDefinitionObject resultDef : td.getTrackDefinitionObjects())
        {
          if (skippedFirst)
          {
            tabs.add(
               resultDef.getFolderMapping() + "." +
               resultDef.getFieldMapping(),
               FieldMappingInputPanel
                  .newInstance(dataset, resultDef, "Result Table",
                       "Result Field")
            );
          }
          skippedFirst = true;
        }
      }
      //Build toolbar to allow new results to be added
      JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JButton newResultButton = new JButton("Add Result");
      newResultButton.setToolTipText("Add a test result to the column");
      newResultButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            FieldMappingInputPanel inputPanel
               = FieldMappingInputPanel
                  .newInstance(dataset, new TrackDefinitionObject(),
                               "Result Table", "Result Field");
            resultInputs.add(inputPanel);
            tabs.add("RESULT", inputPanel);
         }
      });
      toolbar.add(newResultButton);
      //Add ok/cancel
      JPanel buttonPanel = new JPanel();
      JButton ok = new JButton("OK");
      ok.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Mappings are written before the dialog is hidden. Cancel and Escape only hide it,
            // leaving the definition unchanged.
            ok();
            cancel();
         }
      });
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancel();
         }
      });
      buttonPanel.add(ok);
      buttonPanel.add(cancel);
      //Piece together
      mainPanel.add(toolbar, BorderLayout.NORTH);
      mainPanel.add(p1, BorderLayout.CENTER);
      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
   }

   /**
    * Copies the table, field and label from the sample panel into the first track definition
    * object. This modifies the caller's TrackDefinition in place.
    */
   private void ok()
   {
      String folderMapping = this.sampleInputPanel.getTableMapping();
      String fieldMapping = this.sampleInputPanel.getFieldMapping();
      String labelMapping = this.sampleInputPanel.getLabelMapping();
      this.tdo.setFolderMapping(folderMapping);
      this.tdo.setFieldMapping(fieldMapping);
      this.tdo.setLabel(labelMapping);
      for (FieldMappingInputPanel resultInput : this.resultInputs)
      {
         TrackDefinitionObject resultDef = new TrackDefinitionObject();
         resultDef.setFolderMapping(resultInput.getTableMapping());
         resultDef.setFieldMapping(resultInput.getFieldMapping());
         resultDef.setLabel(resultInput.getLabelMapping());
         this.td.addTrackDefinitionObject(resultDef);
      }
   }

   private void cancel()
   {
      setVisible(false);
   }

   private void enableEscapeToClose()
   {
      // Bound with WHEN_IN_FOCUSED_WINDOW so Escape works whichever child has focus. It hides the
      // dialog without applying changes.
      KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      Action escapeAction = new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            setVisible(false);
         }
      };
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
         .put(escape, "ESCAPE");
      getRootPane().getActionMap().put("ESCAPE", escapeAction);
   }

   /**
    * Returns the TrackDefinition currently associated with this form (NB. this 
    * may have been modified by this dialog)
    * 
    * @return the TrackDefinition associated with this dialog
    */
   public TrackDefinition getTrackDefinition()
   {
      // If null was passed to the constructor, this is the newly created definition.
      return this.td;
   }

}
