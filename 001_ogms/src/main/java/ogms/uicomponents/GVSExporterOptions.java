/*
 * Builds a bordered options panel with one checkbox, preset from the constructor argument, that
 * records whether a GLEG file should be written along with the GVS export. Callers read the choice
 * back through glegRequired() after the panel has been shown.
 */
package ogms.uicomponents;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Simple option dialog for specifying params to GVS exporter.
 * 
 */
public class GVSExporterOptions extends JPanel
{
  private JCheckBox glegReqdCheck;
  
  public GVSExporterOptions(boolean GLEGReqd)
  {
    buildUI(GLEGReqd);
  }
  
  private void buildUI(boolean glegReqd)
  {
    setLayout(new GridLayout(3,1));
    EmptyBorder eb = new EmptyBorder(10,10,10,10);
    // The empty border adds 10 pixels of padding outside the titled frame on every side.
    Border b = BorderFactory.createCompoundBorder(eb, new TitledBorder("Options"));
    setBorder(b);
    glegReqdCheck = new JCheckBox("Output GLEG File Also?");
    glegReqdCheck.setSelected(glegReqd);
    
    add(glegReqdCheck);

  }
  
  public boolean glegRequired()
  {
    return glegReqdCheck.isSelected();
  }
  
}
