/*
 * Runs against the loaded small project and serves a solid magenta 64 × 64 image from a local stub
 * tile server. The test appends a `MAP_TILE_SERVER` line to the workspace's `RESOURCES.txt` and
 * reloads the resources. It then opens a new map window and polls its rendered image for magenta
 * pixels. After that it checks the tile cache folders. The server is stopped in the `finally`
 * block even when an assertion fails.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

import ogms.context.SessionWorkspace;
import ogms.io.LoadResources;
import stubs.tiles.TileStubServer;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A basemap tile server named by MAP_TILE_SERVER in the workspace's RESOURCES.txt is registered when the
 * workspace resources load, offered as the basemap layer of a new map window, drawn there from a local tile
 * server and cached under the workspace's MAP_TILE_CACHE folder.
 */
class BasemapTilesTest {

	@Test
	void theTileServerOfTheWorkspaceResourcesIsDrawnAsTheBasemapOfAMapWindowAndCached() throws Exception {
		SmallProject.load();
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				// A single colour makes drawn tiles easy to count in the map image.
				img.setRGB(x, y, Color.MAGENTA.getRGB());
			}
		}
		TileStubServer server = new TileStubServer(img, 0, 0, 1000000, 1000000, 12);
		server.start(0);
		try {
			File resources = new File(SessionWorkspace.getWorkspacePath(), "RESOURCES.txt");
			// The leading newline keeps the appended entry on its own line if the file has no
			// trailing newline; `CREATE` covers a workspace without the file.
			Files.writeString(resources.toPath(), "\nMAP_TILE_SERVER Local_Tiles " + server.getTileUrl() + " " + server.getDefinitionUrl() + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			LoadResources.setWorkspace(SessionWorkspace.getWorkspaceConfiguration());
			// Entered as "Local_Tiles" but registered as "Local Tiles", while the cache folder
			// below keeps the underscore.
			assertTrue(SessionWorkspace.getAvailableMapTileServerNames().contains("Local Tiles"), "server registered under its name");

			MapWindow map = MapWindowTest.openMapWindow(l -> !(l instanceof CreateLayerOption), 0);
			assertTrue(map.getMapWindowConfiguration().getLayers().stream().anyMatch(l -> ((WindowLayer) l).getLayer() instanceof BasemapLayer),
					"the basemap offered as a layer of the new map window");
			// Tiles arrive in the background, so the image is polled until more than 1000 magenta
			// pixels show.
			waitUntil(() -> tinted(map.getGraphicsPanel().toImage()) > 1000, "the tiles drawn in the map");

			File cache = new File(SessionWorkspace.getWorkspacePath(), "MAP_TILE_CACHE" + File.separator + "Local_Tiles");
			assertTrue(new File(cache, "DEFINITION.json").isFile(), "definition cached");
			waitUntil(() -> cache.list((d, n) -> n.endsWith(".png")).length > 0, "tiles cached");
			// None of the cache folder's entry names contains a backslash.
			assertFalse(String.join(" ", new File(SessionWorkspace.getWorkspacePath(), "MAP_TILE_CACHE").list()).contains("\\"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Counts pixels whose red and blue each exceed green by more than 40; magenta (255, 0, 255)
	 * counts, grey does not.
	 */
	private static int tinted(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				Color c = new Color(img.getRGB(x, y));
				if (c.getRed() > c.getGreen() + 40 && c.getBlue() > c.getGreen() + 40) {
					n++;
				}
			}
		}
		return n;
	}
}
