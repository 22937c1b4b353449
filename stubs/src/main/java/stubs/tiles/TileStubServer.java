// A local stand-in for a basemap tile service, so the program's map tile client
// (uk.ac.draviren.squirrel.api.net.maptileclient, set by MAP_TILE_SERVER in the workspace
// RESOURCES.txt) can be run on this machine without an outside server.
package stubs.tiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.wms.WMSStubServer;

/**
 * A small tile service over one image that covers a known extent: {@code /tiles/MapServer} answers
 * with its JSON definition on one line (name, copyright text, 256 pixel tiles, origin at the
 * image's top left corner, levels 0..n-1 each of half the resolution of the one before, level 0
 * being one tile over the image width), {@code /tiles/MapServer/tile/LEVEL/ROW/COL} with that tile
 * as a PNG cut from the image (transparent outside it).
 * <p>
 * Run: {@code java stubs.tiles.TileStubServer IMAGE MINX MINY MAXX MAXY [PORT [LEVELS]]}, then
 * give the program the MAP_TILE_SERVER line it prints.
 */
public class TileStubServer {

    private static final int TILE = 256;

    private final BufferedImage image;
    private final double minX, minY, maxX, maxY;
    private final int levels;
    private HttpServer server;

    public TileStubServer(BufferedImage image, double minX, double minY, double maxX, double maxY, int levels) {
        this.image = image;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.levels = levels;
    }

    /** Starts serving on localhost at the port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = WMSStubServer.serve(port, "/tiles/MapServer", this::handle);
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL of the service's JSON definition. */
    public String getDefinitionUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/tiles/MapServer?f=json";
    }

    /** The URL the tiles' LEVEL/ROW/COL are appended to. */
    public String getTileUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/tiles/MapServer/tile/";
    }

    private double resolution(int level) {
        return (maxX - minX) / TILE / Math.pow(2, level);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        try {
            if (path.equals("/tiles/MapServer") || path.equals("/tiles/MapServer/")) {
                WMSStubServer.send(ex, 200, "application/json", definition().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/tiles/MapServer/tile/")) {
                String[] lrc = path.substring("/tiles/MapServer/tile/".length()).split("/");
                int level = Integer.parseInt(lrc[0]);
                if (lrc.length != 3 || level < 0 || level >= levels) {
                    throw new IllegalArgumentException("No such tile: " + path);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(tile(level, Integer.parseInt(lrc[1]), Integer.parseInt(lrc[2])), "png", png);
                WMSStubServer.send(ex, 200, "image/png", png.toByteArray());
            } else {
                throw new IllegalArgumentException("No such resource: " + path);
            }
        } catch (RuntimeException e) {
            WMSStubServer.send(ex, 404, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The tile at row (down from the top) and col (right from the left) of a level. */
    BufferedImage tile(int level, int row, int col) {
        double res = resolution(level);
        BufferedImage out = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < TILE; j++) {
            double y = maxY - (row * TILE + j + 0.5) * res;
            for (int i = 0; i < TILE; i++) {
                double x = minX + (col * TILE + i + 0.5) * res;
                if (x >= minX && x < maxX && y > minY && y <= maxY) {
                    int sx = (int) ((x - minX) / (maxX - minX) * image.getWidth());
                    int sy = (int) ((maxY - y) / (maxY - minY) * image.getHeight());
                    out.setRGB(i, j, image.getRGB(Math.min(sx, image.getWidth() - 1), Math.min(sy, image.getHeight() - 1)) | 0xFF000000);
                }
            }
        }
        return out;
    }

    private String definition() {
        StringBuilder lods = new StringBuilder();
        for (int level = 0; level < levels; level++) {
            double res = resolution(level);
            lods.append(level == 0 ? "" : ",").append("{\"level\":").append(level).append(",\"resolution\":").append(res)
                    .append(",\"scale\":").append(res * 96 / 0.0254).append("}");
        }
        return "{\"name\":\"Local Tiles\",\"copyrightText\":\"Local tile stand-in\",\"tileInfo\":{\"rows\":" + TILE
                + ",\"cols\":" + TILE + ",\"origin\":{\"x\":" + minX + ",\"y\":" + maxY + "},\"lods\":[" + lods + "]}}\n";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 5) {
            System.out.println("usage: TileStubServer IMAGE MINX MINY MAXX MAXY [PORT [LEVELS]]");
            return;
        }
        BufferedImage img = ImageIO.read(new File(args[0]));
        if (img == null) {
            System.out.println("Not an image: " + args[0]);
            return;
        }
        TileStubServer tiles = new TileStubServer(img, Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                Double.parseDouble(args[3]), Double.parseDouble(args[4]), args.length > 6 ? Integer.parseInt(args[6]) : 12);
        tiles.start(args.length > 5 ? Integer.parseInt(args[5]) : 8082);
        System.out.println("MAP_TILE_SERVER Local_Tiles " + tiles.getTileUrl() + " " + tiles.getDefinitionUrl());
    }
}
