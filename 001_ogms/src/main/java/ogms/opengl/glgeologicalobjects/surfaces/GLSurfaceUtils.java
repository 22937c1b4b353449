package ogms.opengl.glgeologicalobjects.surfaces;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.opengl.light.GLMaterial;
import ogms.opengl.shapes.GLVertex;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Builds sampled surface vertices and per-vertex normals for grids, and holds the cell cap that
 * limits how many cells a surface may use.
 */
public class GLSurfaceUtils {

    public static final int LOW_CELL_CAP = 50000;
    public static final int MID_CELL_CAP = 250000;
    public static final int HIG_CELL_CAP = 1000000;
    public static final int ULT_CELL_CAP = 5000000;
    public static final int FUL_CELL_CAP = 0;
    /**
     * Current cap on cells per surface; 0 (FUL_CELL_CAP) turns the cap off.
     */
    private static int CELL_CAP = 50000;

    private static GLMaterial lightMaterial = new GLMaterial(new Color(200, 200, 200));
    /**
     * Column count of the most recent getPointsOnGrid call, including the extra vertex; one value
     * is shared by every caller.
     */
    private static int numCols;

    /**********************************************************************
     * Get a List of GLVertex on a regular grid between the bounds. Unless the cell size is fixed, the cell size is
     * enlarged so that the number of cells does not exceed the cell cap.
     *
     * @param grid
     * @param bounds
     * @param fixedCellSize
     * @return
     */
    public static List<GLVertex> getPointsOnGrid(Grid2DDataObject grid, double[] bounds, boolean fixedCellSize) {
        float minx = (float) bounds[0];
        float miny = (float) bounds[1];
        float maxx = (float) bounds[2];
        float maxy = (float) bounds[3];

        float width = maxx - minx;
        float height = maxy - miny;

        // Unless the cell size is fixed, it grows to sqrt(area / cap). For a 1000 by 500 area with
        // a cap of 50000 it becomes about 3.162, giving 316 by 158 = 49928 cells.
        float cellsize = grid.getCellsize();

        /* get the maximum number of vertices/cells that will be drawn */
        if (!fixedCellSize && getCellCap() != 0 && (((width / cellsize) * (height / cellsize)) > getCellCap())) {
            /* the cap is lower than the maximum, resize cellsize to match it */
            cellsize = (float) Math.sqrt((width * height) / getCellCap());
        }

        /* initial grid size will be based on the cell resolution of the geological model */
        int numRows = (int) (height / cellsize);
        // The counts are truncated, so the spacing is recomputed from them to stretch the cells
        // over the whole area, and the last row and column land on miny and maxx. Width and height
        // must each hold at least one cell, or a count is zero and the spacing is not finite.
        numCols = (int) (width / cellsize);
        /* refine the cell size to cover the requested area */
        float rCs = height / numRows;
        float cCs = width / numCols;
        /* 1 more than the number of cells */
        numRows++;
        // There is one more vertex than cells along each side: 3 cells need 4 vertices.
        numCols++;

        /* create grid */
        List<Coord> points = new ArrayList<Coord>();
        double[][][] vis = new double[numRows][numCols][2];
        // Points are stored row by row, top row (maxy) first, left to right. populateNormals
        // depends on this layout with numCols vertices per row.
        double currY = maxy;
        for (int i = 0; i < numRows; i++) {
            double currX = minx;
            for (int j = 0; j < numCols; j++) {
                Coord c = new Coord(currX, currY);
                points.add(c);

                vis[i][j][0] = currX;
                vis[i][j][1] = currY;

                currX += cCs;
            }
            currY -= rCs;
        }
        /* query the elevations for each point */
        List<Double> elvs = grid.getElevationsAt(points);

        /* create vertices with z from elevation*/
        List<GLVertex> vs = new ArrayList<GLVertex>();
        for (int i = 0; i < points.size(); i++) {
            PointXY p = points.get(i);
            Double z = elvs.get(i);
            /*
             * Some depths are not defined, so set their z value to 0.
             * This occurs where the mesh of the 2D grid extends outside the area of the 3D model.
             */
            if (z >= 9999.) {
                z = 0.;
            }
            vs.add(new GLVertex((float) p.getX(), -(float) p.getY(), -(float) (double) z));

        }
        return vs;
    }

    /**
     * Gives each vertex a normal from up to eight neighbours. Expects the row-major layout of
     * getPointsOnGrid with numberOfCols vertices per row, normally getNumCols().
     */
    public static void populateNormals(List<GLVertex> vertices, int numberOfCols) {
        for (int i = 0; i < vertices.size(); i++) {
            GLVertex v = vertices.get(i);

            GLVertex ltv = null, tv = null, rtv = null, lv = null, rv = null, lbv = null, bv = null, rbv = null;
            // calculateNormal walks the neighbours as a polygon in the order they are added, so
            // reordering them changes the normal.
            ArrayList<GLVertex> normals = new ArrayList<>();

            if (i >= numberOfCols) {
                tv = vertices.get(i - numberOfCols);
                normals.add(tv);
            }

            if (i +numberOfCols < vertices.size()) {
                bv = vertices.get(i + numberOfCols);
                normals.add(bv);
            }

            // Edge columns are found by x rather than by index. Every row repeats the same x
            // sequence, so the first and last x of row 0 mark the left and right edges.
            if (v.getX() > vertices.get(0).getX()) {
                lv = vertices.get(i - 1);
                normals.add(lv);

                if (i >= numberOfCols) {
                    ltv = vertices.get(i - 1 - numberOfCols);
                    normals.add(ltv);
                }

                if (i +numberOfCols < vertices.size()) {
                    lbv = vertices.get(i - 1 + numberOfCols);
                    normals.add(lbv);
                }
            }

            if (v.getX() < vertices.get(numberOfCols -1).getX()) {

                if (i+1 < vertices.size()) {
                    rv = vertices.get(i + 1);
                    normals.add(rv);

                    if (i >= numberOfCols) {
                        rtv = vertices.get(i + 1 - numberOfCols);
                        normals.add(rtv);
                    }

                    if (i+1 +numberOfCols < vertices.size()) {
                        rbv = vertices.get(i + 1 + numberOfCols);
                        normals.add(rbv);
                    }
                }
            }
            // The stored normal is not scaled to unit length.
            v.setNormal(calculateNormal(normals));
        }
    }

    /**
     * Sums cross terms over consecutive pairs of the list, without closing from the last point
     * back to the first. Fewer than two points give {0, 0, 0}.
     */
    public static float[] calculateNormal(ArrayList<GLVertex> polygon) {
        float ret[] = {0, 0, 0};
        for (int i = 0; i < polygon.size() - 1; i++) {
            GLVertex current = polygon.get(i);
            GLVertex next = polygon.get(i + 1);

            ret[0] += (current.getY() - next.getY()) * (current.getZ() + next.getZ());
            ret[1] -= (current.getZ() - next.getZ()) * (current.getX() + next.getX());
            ret[2] -= (current.getX() - next.getX()) * (current.getY() + next.getY());
        }
        return ret;
    }

    public static GLMaterial getLightMaterial() {
        return lightMaterial;
    }

    public static int getNumCols() {
        return numCols;
    }

    public static int getCellCap() {
        return CELL_CAP;
    }

    public static void setCellCap(int cellCap) {
        GLSurfaceUtils.CELL_CAP = cellCap;
    }

    /**
     * Case-insensitive, and any unknown name falls back to LOW. A null name throws.
     */
    public static void setCellCap(String cellCap) {
        if (cellCap.equalsIgnoreCase("LOW")) {
            CELL_CAP = LOW_CELL_CAP;
        } else if (cellCap.equalsIgnoreCase("MEDIUM")) {
            CELL_CAP = MID_CELL_CAP;
        } else if (cellCap.equalsIgnoreCase("HIGH")) {
            CELL_CAP = HIG_CELL_CAP;
        } else if (cellCap.equalsIgnoreCase("ULTRA")) {
            CELL_CAP = ULT_CELL_CAP;
        } else if (cellCap.equalsIgnoreCase("FULL")) {
            CELL_CAP = FUL_CELL_CAP;
        } else {
            CELL_CAP = LOW_CELL_CAP;
        }
    }


    /**
     * Caps set through setCellCap(int) that match no preset are reported as LOW, while the other
     * cap stays in force.
     */
    public static Object getCellCapAsString() {
        if (CELL_CAP == LOW_CELL_CAP) {
            return "LOW";
        } else if (CELL_CAP == MID_CELL_CAP) {
            return "MEDIUM";
        } else if (CELL_CAP == HIG_CELL_CAP) {
            return "HIGH";
        } else if (CELL_CAP == ULT_CELL_CAP) {
            return "ULTRA";
        } else if (CELL_CAP == FUL_CELL_CAP) {
            return "FULL";
        } else {
            return "LOW";
        }
    }
}
