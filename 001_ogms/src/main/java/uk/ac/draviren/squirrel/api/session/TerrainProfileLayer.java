package uk.ac.draviren.squirrel.api.session;

/**
 * Represents a profile of data taken from a digital elevation model
 * 
 * 
 */
public class TerrainProfileLayer implements ProfileLayerable {

  /**
   * {@inheritDoc}
   */

  public String getLayerLabel() {
    return "Terrain Profile";
  }

  /**
   * {@inheritDoc}
   */

  public int getLayerType() {
    // 1000 lies outside the WindowLayer type range 0 to 12, so it cannot be mistaken for one of
    // those types.
    return ProfileWindowLayer.TERRAIN;
  }

}
