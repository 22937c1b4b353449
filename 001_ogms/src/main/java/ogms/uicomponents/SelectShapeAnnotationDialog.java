/*
 * Modal dialog that shows shape annotations in a scrollable SelectShapeAnnotationPanel and, on OK,
 * records the shape that panel has flagged. The constructor blocks until OK or Cancel hides the
 * dialog, after which getSelectedShape gives the chosen shape or null.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.annotations.Shape;

public class SelectShapeAnnotationDialog extends GenericDialog
{

   private SelectShapeAnnotationPanel ssp;
   /**
    * Null until ok() finds a flagged shape, so Cancel leaves it null.
    */
   private Shape selectedShape;

   public SelectShapeAnnotationDialog() {

      super(SessionWorkspace.getMainWindow(), "Select Shape");
      buildUI();
      setSize(550, 500);
      setModal(true);
      setVisible(true);
   }

   private void buildUI()
   {
      JPanel mainPanel = (JPanel) getContentPane();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.setBackground(Color.WHITE);

      ssp = new SelectShapeAnnotationPanel();

      JScrollPane graphicPanel = new JScrollPane(ssp);
      graphicPanel.setBackground(Color.WHITE);
      graphicPanel.setSize(550, 500);
      mainPanel.add(graphicPanel, BorderLayout.CENTER);
      // The vertical scrollbar is shown at all times, whatever the panel's height.
      graphicPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      // Button panel
      JPanel buttonPanel = new JPanel();
      buttonPanel.setBackground(Color.WHITE);

      JButton ok = new JButton("OK");
      ok.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            ok();
         }
      });
      buttonPanel.add(ok);

      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancel();
         }
      });
      buttonPanel.add(cancel);

      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
   }

   protected void cancel() {
      // Hides the dialog without recording a shape, letting the blocked constructor return.
      setVisible(false);
   }

   protected void ok() {
      // Each flagged shape gets line weight 1 set on the object held in the panel's map before it
      // is recorded; if several are flagged, the last one iterated is kept.
      for(Shape p : ssp.getshapes().keySet()) {
         if(ssp.getshapes().get(p)) {
            p.setLineWeight(1);
            setSelectedShape(p);
         }
      }
      setVisible(false);
   }

   public Shape getSelectedShape() {
      return selectedShape;
   }

   public void setSelectedShape(Shape selectedShape) {
      this.selectedShape = selectedShape;
   }

}
