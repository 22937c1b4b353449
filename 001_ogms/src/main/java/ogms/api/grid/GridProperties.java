package ogms.api.grid;

/**
 * Shared file constants; every voxel byte offset starts after HEADER_OFFSET bytes.
 */
public class GridProperties {
	public static final short GRID_SIGNATURE = 30635;

	// header offset of the binary raster files
	public static final long HEADER_OFFSET = 75;
}
