/*
 * Exercises the WMS client classes end to end against a stub server that is started on port 0
 * before each test and stopped after it. WMSManager loads the capabilities from the stub's URL and
 * yields the WebMapService and its viewable layers. The service builds GetMap and GetFeatureInfo
 * URLs, whose responses are read back as images or name-value pairs. WMSResource instead fills a
 * fixed GetMap query with a box, a width and a height under the parameter names it is given.
 */
package ogms.net.wms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ogms.api.util.NameValuePair;
import stubs.wms.WMSStubServer;

/**
 * GetCapabilities, GetMap and GetFeatureInfo through ogms.net.wms against the local stub WMS,
 * which serves an image (west half red, east half blue) over 1000 x 1000 m from (400000, 200000).
 */
class WebMapServiceTest {

	private WMSStubServer server;

	@BeforeEach
	void startServer() throws Exception {
		// Each of the 100 pixels covers 10 m, so x below 50 paints eastings 400000 to 400500 red.
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				img.setRGB(x, y, x < 50 ? Color.RED.getRGB() : Color.BLUE.getRGB());
			}
		}
		server = new WMSStubServer(img, 400000, 200000, 401000, 201000, "geology", "27700");
		server.start(0);
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	@Test
	void capabilitiesListTheLayerAndGetMapCutsTheRequestedBox() throws Exception {
		WMSManager manager = new WMSManager();
		assertTrue(manager.loadWMS(server.getUrl()));
		WebMapService wms = manager.getServices().get(0);
		assertEquals("Local WMS", wms.getTitle());
		ArrayList<WebMapServiceLayer> layers = wms.getViewableLayers();
		assertEquals(1, layers.size());
		WebMapServiceLayer layer = layers.get(0);
		assertEquals("geology", layer.getName());
		assertEquals(wms, manager.getParentService(layer));

		// West half only: all red
		BufferedImage west = ImageIO.read(new URL(wms.buildImageURL(layer, new double[] {400000, 200000, 400500, 201000}, "40", "80")));
		// The size follows the requested strings, not the box: 500 by 1000 m drawn at 40 by 80.
		assertEquals(40, west.getWidth());
		assertEquals(80, west.getHeight());
		assertEquals(Color.RED.getRGB(), west.getRGB(0, 0));
		assertEquals(Color.RED.getRGB(), west.getRGB(39, 79));

		// A box over the east edge: blue inside the image, transparent beyond it
		BufferedImage edge = ImageIO.read(new URL(wms.buildImageURL(layer, new double[] {400800, 200000, 401200, 200400}, "40", "40")));
		// At 10 m per pixel, column 5 is easting 400850 (blue half) and column 35 is 401150, past
		// the 401000 edge, so its alpha byte (bits 24 to 31) must be 0.
		assertEquals(Color.BLUE.getRGB(), edge.getRGB(5, 20));
		assertEquals(0, edge.getRGB(35, 20) >>> 24);

		// Over the full extent at 100 by 100, pixel (10, 10) falls in the red west half.
		ArrayList<NameValuePair> info = wms.getFeatureInfoValues(wms.buildInfoQueryURL3(layer, new double[] {400000, 200000, 401000, 201000}, "100", "100", "10", "10"));
		assertTrue(info.get(0).getValue().contains("red=255"));
	}

	@Test
	void resourceBuildsGetMapRequests() {
		WMSResource resource = new WMSResource("geology", server.getUrl(), "SERVICE=WMS&REQUEST=GetMap&VERSION=1.3.0&LAYERS=geology&STYLES=&CRS=EPSG:27700&FORMAT=image/png", "BBOX", "WIDTH", "HEIGHT");
		// This box is the east half only, so pixel (10, 15) must be blue.
		BufferedImage img = resource.getMapImage(resource.buildURL("400500,200000,401000,201000", "20", "30"));
		assertNotNull(img);
		assertEquals(20, img.getWidth());
		assertEquals(Color.BLUE.getRGB(), img.getRGB(10, 15));
	}

	@Test
	void aLayerNameWithAnAmpersandIsReadWhole() throws Exception {
		WMSStubServer sandAndGravel = new WMSStubServer(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), 400000, 200000, 401000, 201000, "Sand & Gravel", "27700");
		sandAndGravel.start(0);
		// The finally block stops this second server even when an assertion fails.
		try {
			WMSManager manager = new WMSManager();
			assertTrue(manager.loadWMS(sandAndGravel.getUrl()));
			WebMapServiceLayer layer = manager.getServices().get(0).getViewableLayers().get(0);
			assertEquals("Sand & Gravel", layer.getName());
			assertEquals("Sand & Gravel", layer.getTitle());
		} finally {
			sandAndGravel.stop();
		}
	}

	@Test
	void aServiceWithoutCapabilitiesIsNotAdded() {
		WMSManager manager = new WMSManager();
		// Only the path differs from the working URL, so no capabilities are found.
		assertFalse(manager.loadWMS(server.getUrl().replace("/wms", "/nothing")));
	}
}
