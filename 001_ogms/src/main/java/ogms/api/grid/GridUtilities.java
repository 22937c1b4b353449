package ogms.api.grid;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridMetadata;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;

/**
 * Utility methods for working with gridded data - particularly populating grids
 * from interpolation layers.
 */
public class GridUtilities
{
    /**
     * Method that fills a 3D grid with categories sampled from
     * interpolation layers, and saving it <b>into the file</b>.
     *
     * <p><i>Note: if the data file does not exist, this method WILL NOT create
     * it. The grid data file must exist before calling this method.</i>
     * @param mappings layers mapped to the categories they represent
     * @param cp the categorized property being filled
     * @param r3d the grid to fill
     * @param progressWidget optional progress bar, may be null
     */
    public static void populate3DGrid( Map<QueryableLayer,GridPropertyCategory> mappings,
            CategorizedProperty cp,
            Regular3DGrid r3d,
            JProgressBar progressWidget)
    {
        //verify that the binary file exists!
        if(!r3d.hasDataFile(cp))
        {
            // Nothing is written and no file is created when the grid has no data file for this
            // property; the caller must create it first.
            System.err.println("Cannot populate 3D grid structure as no binary file exists");
            return; //TODO: trigger a repaint of the Swing component if necessary?
        }
        // The query property must be set before any write; writeColumn sets it again for each
        // column because it closes the grid afterwards.
        r3d.setQueryProperty(cp); //set write privilege

        //Note that for now at least, I am assuming that the grid will want to
        //fill ALL of the grid, i.e. all xi,yi values. So use all those and
        //for each one, get the stratigraphic column and sort it.
        //TODO: in future, if we are not filling the whole grid, find the
        // appropriate loop to iterate over the X and Y
        System.out.println("Filling cube with origin at "+r3d.getOrigin()+" for property "+cp.getName());
        // There is one entry per (xi, yi) cell, and each becomes a vertical column sampled from
        // every mapped layer.
        List<IndexedCoord> cellPositions = r3d.get2DCellPositions();

        int progressCount = 0;
        
        //for cube property
        for(IndexedCoord samplePoint : cellPositions)
        {
            if(progressWidget!=null)
            {
                progressCount++;
                // For example, 250 of 1000 cells gives 25. The value is copied into a final local
                // so the queued Runnable shows this iteration's figure.
                double progress = ((double)progressCount) / (double)cellPositions.size() * 100;
                final int percent = (int)progress;
                // Swing components are updated on the event dispatch thread, so the change is
                // queued there with invokeLater.
                SwingUtilities.invokeLater(new Runnable(){ 
                    public void run()
                    {
                        progressWidget.setValue(percent);
                        progressWidget.setString("Populating Cube ("+percent+"%)");
                    }
                });
            }

            System.out.println("Sampling point "+samplePoint);

            //for every layer in family
            LayersColumn column = new LayersColumn();
            column.setX( samplePoint.getX() );
            column.setY( samplePoint.getY() );

            for( QueryableLayer q : mappings.keySet() )
            {
                //get member value
                //TODO: hack to cope with abnormal layer - the MODEL_CAP
                GridPropertyCategory category = mappings.get(q);
                
                // Only categories with a positive value or the value -69 are sampled; zero and
                // other negative values are skipped.
                if( (category.getCatValue()>0)||(category.getCatValue()==-69) )
                {
                    System.out.println("Sampling layer "+q.getName()+" [cat "+category.getCatValue()+"]");
                    // A NaN result means the layer has no value here, so that layer adds nothing
                    // to the column.
                    double v = q.getValueAt(samplePoint);
                    if(!Double.isNaN(v))
                    {
                        // A layer of category -69 sets the column's Z instead of adding a pick. If
                        // no such layer gives a value, Z stays at its default of 0.0.
                        if(category.getCatValue()==-69)
                        {
                            //set the cap position and not a layer
                            column.setZ(v);
                            System.out.println("Found model cap, setting cap Z as"+v);
                        }
                        else
                        {
                            // addLayerPick keeps the picks ordered with the highest elevation
                            // first.
                            column.addLayerPick( v, category.getName() );
                        }
                    }
                }
            }

            //If points found, fill the voxel column
            if(column.hasPicks())
            {
                //get the voxel column by adding voxel at position
                VoxelColumn vc = VoxelColumn.buildVoxelColumn(r3d, samplePoint.getXi(), samplePoint.getYi() );
                System.out.println(vc.toString());
                // Only columns with at least one pick reach here, so cells without picks are never
                // written.
                vc.fillVoxels(column, cp);
                //TODO: fire a "BLUE BAR" on scaleplate for loading column progress

                //write the column to the grid
                // write the samples into the corresponding Voxels intersected
                // by the borehole and save them into the binary file
                writeColumn(vc, cp, r3d);
            }

            System.out.println(column.toString());
        }

        //end populate process
        r3d.setQueryProperty(null); //does this really do anything?
    }

    /**
     * Writes every voxel of the column and then closes the grid. A null column, property or grid,
     * or a column with no voxels, writes nothing.
     */
    public static void writeColumn( VoxelColumn vc, CategorizedProperty cp, Regular3DGrid r3d )
    {
        //do nothing if empty - abort
        if(vc==null) { return; }
        if(!vc.hasVoxels()) { return; }
        if(cp==null) { return; }
        if(r3d==null) { return; }

        //give the append privilege to the grid
        r3d.setQueryProperty(cp);
        //strategy: write samples into corresponding voxels intersected by
        // borehole and save them into binary file
        // see Regular3DGrid.write(Voxel) implementation
        for(Voxel v : vc.getVoxels())
        {
            r3d.write(v);
        }
        // The grid is closed after each column, so the next call must set the query property again
        // before writing.
        r3d.close();
    }

    /**
     * Returns null for a null voxel.
     */
    public static Vertex3d getVoxelCentroidPosition( Voxel v )
    {
        if(v==null){ return null; }
        return getVoxelCentroidPosition( v.getParentGrid(), v.getXi(), v.getYi(), v.getZi() );
    }

    /**
     * Returns the centroid of voxel (xi, yi, zi), or null when there is no grid or an index is
     * negative. Indices beyond the grid size are not checked.
     */
    public static Vertex3d getVoxelCentroidPosition( Regular3DGrid r3d, long xi, long yi, long zi )
    {
        //ensure a grid is given and the indices are not negative
        if(r3d==null)
        {
            return null;
        }

        if(xi<0 || yi<0 || zi<0 )
        {
            return null;
        }

        //compute coordinate of the centroid of the voxel
        //* xi is the index of the voxel in the grid (from 0 to dimX-1)
        //* xi*dx is the location of the min corner of the voxel in the grid
        //* dx/2 is a displacement from the min corner of the voxel to its centroid
        double xPos = r3d.getOrigin().getX() + xi * r3d.getDx() + r3d.getDx()/2.0;
        // For example, origin y 100, dy 10 and yi 3 give 100 + 30 + 5 = 135.
        double yPos = r3d.getOrigin().getY() + yi * r3d.getDy() + r3d.getDy()/2.0;
        double zPos = r3d.getOrigin().getZ() + zi * r3d.getDz() + r3d.getDz()/2.0;

        return new Vertex3d( xPos, yPos, zPos );
    }
    
    /**
     * 
     * @param v - the voxel to fill
     * @param pickColumn - the column of picks
     * @param propertyField - the categorized property being defined
     */
    public static void fillVoxel( Voxel v, LayersColumn pickColumn,
                                  CategorizedProperty propertyField )
    {
        // Returns without changing the voxel if any argument is null or the column has no picks.
        if(v==null){ return; }
        if(pickColumn==null){ return; }
        if(!pickColumn.hasPicks()){ return; }
        if(propertyField==null){ return; }

        Vertex3d centroidV = v.getCentroid();

        System.out.println("\n\n----------");
        System.out.println("Filling voxel "+v.getXi()+","+v.getYi()+","+v.getZi()+
                " at "+centroidV.getX()+","+centroidV.getY()+","+centroidV.getZ());
        System.out.println("Pick column data:");
        System.out.println(pickColumn.toString());
        System.out.println("END");

        //verify that the supplied picks *do* represent this voxel

        //compute voxel bounds - TO-DO: do this in Voxel!!
        double dX = Math.abs(centroidV.getX()-pickColumn.getX());
        // The column must lie within half a voxel width of the centroid on both axes. An offset
        // exactly equal to half the width is still accepted.
        double dY = Math.abs(centroidV.getY()-pickColumn.getY());

        //TO-DO: check that the voxel is valid!
        if(dX > v.getDimX()/2.0 || dY > v.getDimY()/2.0)
        {
            System.err.println("Pick column at "+pickColumn.getX()+","+pickColumn.getY()+
                    " is not within 2D bounds of voxel at "+centroidV.getX()+","+centroidV.getY());
            return;
        }

        //walk down the picks of the column from its top to find the
        //interval containing the centroid of the voxel
        double intervalTop = pickColumn.getZ();
        System.out.println("Top of column is "+intervalTop);

        // A column top exactly level with the centroid goes to the else branch rather than being
        // marked MODEL_CAP.
        if(pickColumn.getZ()<centroidV.getZ())
        {
            //the top of the column is below the centroid of this voxel.
            //there can be no intercepts. Set voxel as "MODEL_CAP"
            System.out.println("Voxel is full of air at this position");
            v.setCategoryValue(propertyField, "MODEL_CAP");
            return;
        }
        else
        {
            //the top of this column is found ABOVE the centroid of the given voxel
            for(BoreholePick p : pickColumn.getPicks())
            {
                //start from the top of the column and progress downward,
                //until p is below the given voxel,
                //then fill the voxel with this surface name, and stop.

                double intervalBase = p.getDepth();

                //i suppose this for loop could possibly be replaced by a binary
                //search if speed becomes an issue

                if(intervalTop>centroidV.getZ() && intervalBase<centroidV.getZ())
                {
                    //FILL THE VOXEL
                    System.out.println("Filling voxel with "+p.getSurfaceName());
                    // This is reached only when the centroid lies strictly between the interval's
                    // top and base. A centroid exactly on a pick elevation, level with the column
                    // top, or below the lowest pick leaves the voxel unchanged.
                    v.setCategoryValue(propertyField, p.getSurfaceName().getValue());

                    // The category is read back only to log what was stored.
                    GridPropertyCategory gpc = v.getCategoryValue(propertyField);
                    if(gpc!=null)
                    {
                        System.out.println("Setting GPC "+gpc.getCatValue()+" = "+ gpc.getName() );
                    }
                    else
                    {
                        System.out.println("category value is null!");
                    }
                    
                    //back out
                    break;
                }
                else
                {
                    //it is still above the centroid, carry on,
                    //move down without stopping to fill any voxels
                    intervalTop = intervalBase;
                }
            }
        }



        System.out.println("----------");
    }

    /**
     * method to write data inside a given voxel column as rows of
     * log markers in a borehole log
     */
    public static IntervalBasedBoreholeLog convertToLog( VoxelColumn vc,
                                         CategorizedProperty fieldDefinition )
    {
        // Returns null for a missing column, a column with no voxels, or a missing property
        // definition.
        if(vc==null){ return null; }
        if(!vc.hasVoxels()){ return null; }
        if(fieldDefinition==null){ return null; }
        
        //reverse a copy of the voxels
        List<Voxel> voxelsTEMP = new ArrayList<Voxel>();
        voxelsTEMP.addAll( vc.getVoxels() );
        // Reversing a copy leaves the column's own voxel list in its original order.
        Collections.reverse(voxelsTEMP);

        IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
        //iterate voxels top to bottom, writing the log
        double topDepth = 0.0;
        
        for(Voxel v : voxelsTEMP)
        {
            //voxels without category values are logged as "ROCK"
            String lith = "ROCK";
            // Voxels with no category values keep the default lithology "ROCK".
            if(!v.hasCategoryValues())
            {
                System.out.println("Voxel has no category values");
            }
            else
            {
                GridPropertyCategory gpc = v.getCategoryValue(fieldDefinition);
                if(gpc!=null)
                {
                    lith = gpc.getName();
                }
            }

            BoreholeInterval interval = new BoreholeInterval();
            interval.setTop(topDepth);
            // Depths accumulate from 0 at the first voxel. For example, voxels of dimZ 2, 2 and 5
            // give intervals 0-2, 2-4 and 4-9.
            interval.setBase(topDepth+v.getDimZ());
            interval.setLithology( lith );
            log.addMarker(interval);
            topDepth = interval.getBase();
        }

        return log;
    }
  
    /**
     * Populates the grid from a comma separated x,y,z,category file whose
     * first line is a header.
     * @param filePath
     * @param cp
     * @param r3d
     */
    public static void populate3DGridFromXYZ( String filePath, CategorizedProperty cp, Regular3DGrid r3d )
    {
        // Any exception, including a malformed line, is printed and stops reading. Lines already
        // written stay written.
        BufferedReader buffr = null;
        try
        {
            FileReader filer = new FileReader(filePath);
            buffr = new BufferedReader(filer);

            String line=null;
            r3d.setQueryProperty(cp);
            
            // The first line is always skipped whatever it holds, so a file with only a header
            // writes nothing.
            boolean readFirstLine = false;
            
            int i = 0;
            while( (line=buffr.readLine() )!=null )
            {
                //skip header line
                if(!readFirstLine)
                {
                    readFirstLine=true;
                    continue;
                }

                // i counts data lines only, so the header is excluded.
                i++;
                //get x,y,z,category
                String[] vals = line.split(",");
                // Fields beyond the fourth are ignored. A line with fewer than four fields throws
                // and ends the import.
                double x = Double.parseDouble( vals[0].trim() );
                double y = Double.parseDouble( vals[1].trim() );
                double z = Double.parseDouble( vals[2].trim() );
                // The category is parsed as a double and truncated: "3.0" and "3.7" both give 3,
                // and "-2.5" gives -2.
                int catVal = (int)Double.parseDouble( vals[3].trim() );

                //cheat - get the voxel straight from the grid!
                Voxel v = r3d.getVoxel( new Vertex3d(x,y,z) );
                v.setCategoryValue(cp, catVal);
                System.out.println(i+" >> Writing "+x+","+y+","+z+" at Voxel "+v.getXi()+"-"+v.getYi()+"-"+v.getZi());
                // Each row is written as it is read. The grid is closed only once, after the last
                // row.
                r3d.write(v);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(buffr!=null)
            {
                try { buffr.close(); } catch(IOException e) { e.printStackTrace(); }
                r3d.close();
            }
        }
    }

    /**
     * Builds one borehole per 2D cell that has picks, each with an interval log measured down from
     * the collar at the column's Z. The grid itself is not written to.
     */
    public static BoreholeDataset populateBoreholes( Map<QueryableLayer,GridPropertyCategory> mappings,
                                                                CategorizedProperty cp,
                                       Regular3DGrid r3d )
    {
        BoreholeDataset bds = new BoreholeDataset();
        bds.setName("Grid Sample Dataset");
        
        //for each 2D cell position of the 3D grid
        for(IndexedCoord samplePoint : r3d.get2DCellPositions())
        {
            System.out.println("Sampling point "+samplePoint);

            //for every layer in family
            LayersColumn column = new LayersColumn();
            column.setX( samplePoint.getX() );
            column.setY( samplePoint.getY() );
            
            for( QueryableLayer q : mappings.keySet() )
            {
                //get member value
                GridPropertyCategory category = mappings.get(q);

                // This uses the same category rule as populate3DGrid: positive values are layers,
                // and -69 sets the collar Z.
                if( category.getCatValue()>0 ||
                    category.getCatValue()==-69 ) //cater for MODEL_CAP
                {
                    System.out.println("Sampling layer "+q.getName());
                    double v = q.getValueAt(samplePoint);

                    if(!Double.isNaN(v))
                    {
                        if(category.getCatValue()==-69)
                        {
                            //set the cap position and not a layer
                            column.setZ(v);
                        }
                        else
                        {
                            column.addLayerPick( v, category.getName() );
                        }
                    }
                }
            }

            //if there are picks
            if(column.hasPicks())
            {
                //create a borehole
                Borehole b = new Borehole();
                // The borehole is named by its cell indices, for example "12,7".
                b.setName( samplePoint.getXi()+","+samplePoint.getYi() );
                b.setX( column.getX() );
                b.setY( column.getY() );
                b.setZ( column.getZ() );
                bds.add(b);

                //create log
                IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
                log.setName("Sampled Log");
                b.addLog(log);

                //fill with picks
                double top = 0.0;
                for(BoreholePick pick : column.getPicks())
                {
                    // Only picks below the collar elevation produce intervals; picks at or above
                    // it are skipped.
                    if(pick.getDepth()<column.getZ())
                    {
                        //interval above collar; valid
                        //TODO: cater for zero thickness case?
                        double layerBase = column.getZ() - pick.getDepth();

                        // The base depth is the collar minus the pick elevation: collar 100 and
                        // pick 80 give 20. Picks come highest first, so depths increase down the
                        // log and each interval starts where the previous one ended, beginning at
                        // 0.
                        System.out.println( column.getZ()+"collar, pick "+pick.getSurfaceName()+" at "+pick.getDepth()+" base depth = "+layerBase );

                        BoreholeInterval bi = new BoreholeInterval();
                        bi.setLithology(pick.getSurfaceName().getValue()); //TO-DO: IMPLEMENT NICE LITHS!!!!
                        bi.setTop(top);
                        bi.setBase(layerBase);
                        log.addMarker(bi);

                        //set base as top of next layer
                        top = layerBase;
                    }
                }               
            }
        }

        return bds;
    }

    /**
     * Returns null without writing when either grid is missing or gdo is not a thickness grid.
     */
    public static Grid2DDataObject convertThicknessToElevation2D( Grid2DDataObject gdo, Grid2DDataObject cap, String outFolder )
    throws IOException
    {
        if(gdo==null){ return null; }
        if(cap==null){ return null; }
        if(!gdo.isThicknessGrid()){ return null; }

        Grid2DDataObject gdoNew = null;
        // The cap's own no-data value is used for cap elevations; the output grid uses the source
        // grid's no-data value.
        float capNoData = cap.getFastGrid().getMetadata().getNoDataValue();
        
        //ok, this is supposed to build a NEW grid!
        String outPath = outFolder+File.separator+gdo.getName()+"_ELEVATION.bgrid";

        System.out.println("Writing new grid to "+outPath);
        // The output file is created, or truncated if it already exists.
        FileOutputStream fout = new FileOutputStream(outPath);
        DataOutputStream bOut = new DataOutputStream( new BufferedOutputStream( fout ) );
        DataInputStream dis = null;
        try
        {

        //for every cell in the layer of the gdo
        //interesect the cap grid to get the elevation position of the layer
        GridMetadata metadata = gdo.getFastGrid().getMetadata();

        //write header
        bOut.writeInt( metadata.getNcols() );
        // The header is int ncols, int nrows, then floats xllnode, yllnode, cellsize and no-data.
        // This matches the source header read below. DataOutputStream writes big-endian.
        bOut.writeInt( metadata.getNrows() );
        bOut.writeFloat( metadata.getXllnode() );
        bOut.writeFloat( metadata.getYllnode() );
        bOut.writeFloat( metadata.getCellsize() );
        bOut.writeFloat( metadata.getNoDataValue() );

        //skip the header of the source grid
        dis = gdo.getFastGrid().getInputStream();
        // The source header is two ints and four floats (24 bytes), and it must be consumed before
        // the cell values.
        dis.readInt();
        dis.readInt();
        dis.readFloat();
        dis.readFloat();
        dis.readFloat();
        dis.readFloat();

        // Row i has y = yllnode + cellsize * i. For example, yllnode 1000 and cellsize 50 give y
        // 1100 for row 2.
        for(int i = 0; i<metadata.getNrows(); i++ )
        {
            System.out.println("Row "+(i+1)+" of "+metadata.getNrows());
            List<Float> vals = new ArrayList<Float>();
            List<PointXY> positions = new ArrayList<PointXY>();

            for(int j = 0; j<metadata.getNcols(); j++)
            {
                //get value, and position (x,y only)
                double xPos = metadata.getXllnode()+metadata.getCellsize()*j;
                double yPos = metadata.getYllnode()+metadata.getCellsize()*i;

                //find out how to read bytes per value
                float val = 0.0f;
                if(gdo.getFastGrid().getBytesPerValue()==2)
                {
                    // Two-byte values are shorts scaled by ten, so a stored 1234 reads as 123.4; the
                    // nodata short stays unscaled, so it still matches the header's nodata value.
                    // Any other width is read as a float.
                    final short valS = dis.readShort();
                    val = valS == metadata.getNoDataValue() ? valS : valS/10.0f;
                }
                else
                {
                    val = dis.readFloat();
                }

                vals.add( val );
                positions.add( new Coord( xPos, yPos ) );
            }

            //get the row of elevations from the CAP
            List<Double> elevs = cap.getElevationsAt(positions); //where are the -9999 values set?

            //write row to new grid
            for(int k = 0; k<vals.size(); k++)
            {
                float layerElevation = metadata.getNoDataValue();
                float val = vals.get(k);
                // elevs must hold one entry per position, in the same order as vals.
                float capElevation = elevs.get(k).floatValue();

                //do the thickness math unless either source is nodata
                if( (val!=metadata.getNoDataValue()) &&
                    (capElevation!=capNoData) &&
                    (capElevation < 5000) ) //ignore cap elevations of 5000 and above
                {
                    // The elevation is the cap minus the thickness: cap 120.5 and thickness 20.5
                    // give 100.0.
                    layerElevation = capElevation-val;
                }
                //write to grid
                bOut.writeFloat(layerElevation);
            }
        }

        bOut.flush();
        }
        finally
        {
            try { bOut.close(); }
            finally { if(dis!=null) { dis.close(); } }
        }

        return gdoNew;
    }
}
