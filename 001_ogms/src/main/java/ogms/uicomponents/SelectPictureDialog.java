/*
 * Modal dialog that shows a scrollable grid of pictures and, on OK, records the one the grid panel
 * has flagged as selected. Because the constructor makes the dialog modal and then visible, it
 * returns only after OK or Cancel hides it. The caller then reads getSelectedPicture, which stays
 * null after Cancel or when no picture was clicked.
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

import uk.ac.draviren.squirrel.api.annotations.Picture;

public class SelectPictureDialog extends GenericDialog
{

   private SelectPicturePanel spp;
   /**
    * Null until ok() finds a flagged picture.
    */
   private Picture selectedPicture;

   public SelectPictureDialog() {

      super(SessionWorkspace.getMainWindow(), "Select Picture");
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

      spp = new SelectPicturePanel();

      JScrollPane graphicPanel = new JScrollPane(spp);
      graphicPanel.setBackground(Color.WHITE);
      graphicPanel.setSize(550, 500);
      mainPanel.add(graphicPanel, BorderLayout.CENTER);
      // The scrollbar is always shown; the grid panel's height grows with the number of graphics
      // and can exceed the 500-pixel dialog.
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
      // Hides without recording a picture, which lets the blocked constructor return.
      setVisible(false);
   }

   protected void ok() {
      // Scans the panel's live selection map; if no entry is true the selection is left unchanged,
      // and if several are true the last one the HashMap iterates over is kept.
      for(Picture p : spp.getPictures().keySet()) {
         if(spp.getPictures().get(p)) {
            setSelectedPicture(p);
         }
      }
      setVisible(false);
   }

   public Picture getSelectedPicture() {
      return selectedPicture;
   }

   public void setSelectedPicture(Picture selectedPicture) {
      this.selectedPicture = selectedPicture;
   }

}
