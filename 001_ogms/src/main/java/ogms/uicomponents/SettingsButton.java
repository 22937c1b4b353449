package ogms.uicomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A map button, drawn as three green lines, that opens the settings dialog of the layer connected to it.
 */
public class SettingsButton extends GenericButton {

  public SettingsButton(double x, double y, double w, double h, WindowLayer wl) {
    super(new RoundRectangle2D.Double(x, y, w, h, 4, 4), new Color(62, 128, 24), wl);
  }

  /**
   * Draws three lines a quarter of the height apart, inset 5 px from each side, with a 2 px stroke.
   * The stroke is reset to 1 px afterwards.
   */
  @Override
  public void draw(Graphics2D g2d) {
    super.draw(g2d);
    RoundRectangle2D.Double settingsButton = (RoundRectangle2D.Double) getS();
    double spacing = settingsButton.getHeight() / 4.0;
    double margin = 5.0;
    g2d.setPaint(c);
    g2d.setStroke(new BasicStroke(2f));
    for (int i = 1; i <= 3; i++) {
      double y = settingsButton.getMinY() + i * spacing;
      g2d.draw(new Line2D.Double(settingsButton.getMinX() + margin, y, settingsButton.getMaxX() - margin, y));
    }
    g2d.setStroke(new BasicStroke(1f));
  }

  @Override
  public void invoke() {
    LayerSettingsDialogFactory.displaySettingsDialog(getW(), getControllingWindow());
    getControllingWindow().getGraphicsPanel().refreshGraphics();
  }

  public String getLabel() {
    return "Settings";
  }

}
