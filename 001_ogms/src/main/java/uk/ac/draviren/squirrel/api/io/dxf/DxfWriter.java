/*
 * Writes geological objects as ASCII DXF text, where each file holds an ENTITIES section of POINT
 * or POLYLINE/VERTEX/SEQEND entities followed by EOF. A path ending in .dxf gets all objects in
 * one file, while a directory gets one file per object. writeGOsToDxfFile first makes a
 * subdirectory per object type. Every route ends in writeGeologicalObjectsToDxfFile, which opens
 * the shared static writer, sends each collection to the section or cropline formatter by the type
 * of its first object, and closes the writer in a finally block. Because the writer is static,
 * files are written one at a time.
 */
package uk.ac.draviren.squirrel.api.io.dxf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.io.gocad.GOCADExporter;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

public class DxfWriter 
{
	/**
	 * Shared by every write: openFileWriter sets both, the write methods use bfWriter and
	 * closeFileWriter closes it, so each write must open before writing and only one file can be
	 * in progress at a time.
	 */
	private static FileWriter fWriter   = null;
	private static BufferedWriter bfWriter = null;
	/** DXF file text section/object type codes **/
	private enum EDXFTYPE {
		SECTION ( 0,  "SECTION",  "",      "ENDSEC" ),
		HEADER  ( 2,  "HEADER",   "",      ""       ),
		CLASS   ( 2,  "CLASSES",  "CLASS", ""       ),
		TABLE   ( 2,  "TABLES" ,  "TABLE", "ENDTAB" ),
		BLOCK   ( 2,  "BLOCKS" ,  "BLOCK", "ENDBLK" ),
		ENTITY  ( 2,  "ENTITIES", "ENTITY",""       ),
		OBJECT  ( 2,  "OBJECTS",  "OBJECT",""       );
		
		private int groupCode;
		private String groupName;
		private String singleName;
		private String endName;
		
		EDXFTYPE(int code, String name, String singleName, String endName) {
			this.groupCode 	= code;
			this.groupName  = name;
			this.singleName = singleName;
			this.endName    = endName;
		}
		
		public int groupCode() { return this.groupCode; }
		public String groupName() { return this.groupName; }
		public String singleName() { return this.singleName; }
		public String endName() { return this.endName; }
	};
	
        /**
         * A path ending in .dxf is written as a single file and is created if absent. Any other
         * path must already exist as the directory that receives the per-object files, or
         * FileDirNotFound is thrown.
         */
        public static void writeSingleTypeObjectsToDxfFile(List<? extends AtomicGeologicalObject> objectList, String filePath, boolean asPoints ) 
                throws IOException, FileDirNotFound
        {
        
                File file = new File(filePath);
                
                if(filePath.endsWith(".dxf")){
                    doWritingOfObjects(file, objectList, asPoints, true);
                } else {
                    if(file.exists())
                        doWritingOfObjects(file, objectList, asPoints, false);
                    else
                        throw new FileDirNotFound(file.getPath());
                }
        }

    /**
     * isFileWrite true means filePtr is the target file; false means it is a directory, and each
     * object is wrapped in its own single-object collection and written to its own file.
     */
    private static void doWritingOfObjects(File filePtr, List<? extends AtomicGeologicalObject> objectList, boolean asPoints, boolean isFileWrite) throws IOException {
        GeologicalObjectCollection<GeologicalObject>  objectCollection = null;
        List<GeologicalObjectCollection> objectCollectionList = null;
        
        if(!isFileWrite){
            if(!filePtr.exists()) {
                filePtr.mkdir();
            }
                    
            
            int count = 1;            
            for(AtomicGeologicalObject geoObject : objectList){
                objectCollection = new GeologicalObjectCollection<>();
                objectCollection.add(geoObject);
                objectCollectionList = new ArrayList<>();
                objectCollectionList.add(objectCollection);
                String objectName = geoObject.getName();
                String filename = null;
                // A missing name or the literal text NULL falls back to type plus count; count
                // rises for every object, named or not, so an unnamed third object becomes for
                // example SECTION_3.
                if(objectName!= null && !objectName.equals("NULL")){
                    filename = objectName;
                }
                else
                    filename = geoObject.getObjectType().toString() + "_" + count;

                // Objects that resolve to the same filename overwrite each other's file.
                String filePathStr = filePtr.getPath() + File.separator+filename + ".dxf";
                File filePtrA = new File(filePathStr);

                writeGeologicalObjectsToDxfFile(objectCollectionList,filePtrA,asPoints);
                ++count;
            } 
            
            
   
        } else{
            // Everything goes into the one file as a single collection.
            if(!filePtr.exists())
                filePtr.createNewFile();
            objectCollection = new GeologicalObjectCollection<>();
            objectCollection.addAll(objectList);
            objectCollectionList = new ArrayList<>();
            objectCollectionList.add(objectCollection);
                
            writeGeologicalObjectsToDxfFile(objectCollectionList, filePtr, asPoints);
                
        }
    }



       
    // Convenience routine
    /** Write a collection of cross-sections to DXF file format.
    * @param csList     List of cross-section objects to be written out.
    * @param filePath   Path of the DXF file or of the directory the objects will be written into.
    * @param asPoints   Points are being written as a point cloud.
    */
    public static void writeSectionsToDxfFile(List<CrossSection> csList, String filePath, boolean asPoints ) 
                                                                           throws IOException, FileDirNotFound {
    	// Same as writeSingleTypeObjectsToDxfFile; the list type only narrows what callers may
    	// pass.
    	writeSingleTypeObjectsToDxfFile(csList, filePath, asPoints);
    }

    public static void writeCroplinesToDxfFile( List<Cropline> csList, String filePath, boolean asPoints ) 
                                                                             throws IOException, FileDirNotFound {
    	writeSingleTypeObjectsToDxfFile(csList, filePath, asPoints);
    }
    
    
    /**
     * For each collection, makes a subdirectory under filePath named after the type of its first
     * object and writes one file per object there; an empty collection makes get(0) throw, and
     * mkdir creates only the last level, so filePath itself must exist.
     */
    public static void writeGOsToDxfFile( List<GeologicalObjectCollection> geoObjectData, String filePath, boolean asPoints ) throws IOException, FileDirNotFound {
        
        for (GeologicalObjectCollection GOCollection : geoObjectData){
            String filePathB = filePath + File.separator +  ((AtomicGeologicalObject) GOCollection.getGeologicalObjects().
                get(0)).getObjectType().toString();
            
            File directoryPath = new File(filePathB);
            directoryPath.mkdir();
            
            // The subdirectory path has no .dxf ending, so the per-object branch is taken.
            writeSingleTypeObjectsToDxfFile(GOCollection.getGeologicalObjects(), filePathB, asPoints);

        }
        
	}

    /**
     * Write a collection of geological objects to DXF file.
     *
     * @param geoObjectData
     * @param filePtr
     * @param asPointCloud
     * @throws IOException 
     */
    public static void writeGeologicalObjectsToDxfFile(List<GeologicalObjectCollection> geoObjectData, File filePtr, boolean asPointCloud ) throws IOException {
               
        // If the file cannot be opened, nothing is written and the exception reaches the caller.
        boolean openedOK = openFileWriter(filePtr);
        
	// openFileWriter returns only true, since a failure rethrows, so this test always passes once
	// reached.
	if (openedOK) 
        { 
                try {
                // Writes 0/SECTION then 2/ENTITIES, the header that comes before any entity.
                writeCodeAndSectionName(EDXFTYPE.SECTION);
                                            
                StringBuffer linesBuffer = null;
                writeCodeAndSectionName(EDXFTYPE.ENTITY);
                
                for(GeologicalObjectCollection goc : geoObjectData )
                {
                     List<? extends GeologicalObject> objectCollection = goc.getGeologicalObjects();

                    if ( !objectCollection.isEmpty() )
                        {
                            // The type of the first object picks the formatter for the whole
                            // collection; other types reach default and write nothing but the
                            // section end.
                            AtomicGeologicalObject ago = (AtomicGeologicalObject) objectCollection.get(0);
                            switch (ago.getObjectType()) {
                                case SECTION:
                                        //Writing all cross sections in the CrossSectionCollection
                                        for (GeologicalObject cs : objectCollection) {
                                            if (((AtomicGeologicalObject) cs).getObjectType().equals(AtomicGeologicalObject.ATOMICGEOLOGICALOBJECTTYPE.SECTION))
                                            {
                                                linesBuffer = new StringBuffer();
                                                formatSectionAsDxf( (CrossSection)cs, linesBuffer, asPointCloud );
                                                bfWriter.write(linesBuffer.toString());
                                            }else {
                                                // The break ends the loop at the first object of
                                                // another type, so objects after it in this
                                                // collection are not written.
                                                System.out.print("Invalid geological object type found in SECTION collection\n"); 
                                                break;
                                            }
                                        }
                                        
                                        break;
                                case CROPLINE:
                                        //Writing all croplines in the CroplineCollection
                                        for (GeologicalObject cs : objectCollection) {
                                            if(((AtomicGeologicalObject) cs).getObjectType().equals(AtomicGeologicalObject.ATOMICGEOLOGICALOBJECTTYPE.CROPLINE))
                                            {
                                                linesBuffer = new StringBuffer();
                                                formatCroplineAsDxf((Cropline) cs, linesBuffer, asPointCloud );
                                                bfWriter.write(linesBuffer.toString());
                                            } else {
                                                System.out.print("Invalid geological object type found in CROPLINE collection\n");
                                                break;
                                            }
                                            
                                        }
                                break;
                                default:
                                break;
                            }
                        }
                    
                            
                    // Written once per collection, including empty ones, after that collection's
                    // entities.
                    bfWriter.write("0\n" + EDXFTYPE.SECTION.endName() + "\n");
                }
                
                // EOF must be the last group in the file. The writer is flushed before it is closed.
                bfWriter.write("0\nEOF\n");
                bfWriter.flush();
                } finally {
                    // Runs even when a write throws, so the file handle is released; errors on
                    // close are only printed.
                    closeFileWriter();
                }
            }
        }//end of write geological objects method.
        
 
    /**
     * Convert a section to DXF format.
     * 
     * @param section The section to be converted and written out
     * @param out     Output stream buffer
     * @param asPointCloud Write the vertices as points instead of polylines
     */
    private static void formatSectionAsDxf(CrossSection section, StringBuffer out, boolean asPointCloud ) {
        
        // mCoordMap is handed to the GOCAD helper with every vertex and the vertex before it; the
        // buffer the helper returns replaces out.
        MapLine mapLine = section.getMapLine();
        LinkedHashMap<PointXY, Double> mCoordMap = CoordinateConverter.convertMaplineCoordsToM( mapLine );
        List<LineInSection> allSectionLines = section.getAllLineworkInSection();
        
        if ( !allSectionLines.isEmpty() )
        {
            for ( LineInSection line : allSectionLines )
            {
                // The layer name (group 8) is the object type and the uppercased line label joined
                // by a bar, e.g. SECTION|TOP for a line labelled top; a null label would throw
                // here.
                String theLabel = section.getObjectType().toString()+"|" +line.getLabel().toUpperCase();                
                // Lines with no vertices or a single vertex are skipped.
                if ( line.getVertices() != null && line.getNumVertices() > 1 ) 
                {
                    // One-element arrays let the helper update these counters and keep the new
                    // values for the next vertex.
                    int[] vrtxNum = {1};
                    int[] numVertices = {0};
                    
                    WZVertex prevVertex = null;
                    if ( asPointCloud )
                    {
                        for ( WZVertex vertex : line.getVertices() )
                        {   
                            out.append("0\n");
                            out.append("POINT\n");
                            out.append("8\n" +theLabel+"\n");                            
                            out = GOCADExporter.doConversionOnLineNodeAndUpdateStrBuffer(mCoordMap, out, vertex, prevVertex,vrtxNum, numVertices,false);
                            prevVertex = vertex;
                         
                        }//end of printing out of sections in point clouds format
                    } 
                    else                     
                    {
                        // Write Polyline starter header                       
                        out.append("0\n");
                        out.append("POLYLINE\n");
                        out.append("8\n" +theLabel+"\n");
                        // 66/1 says VERTEX entities follow, the loop writes the placeholder point
                        // 10/0, 20/0, 30/0, and 70/8 flags a 3D polyline.
                        out.append("66\n1\n");
                        for(int i=10;i<40;i+=10)
                            out.append(""+i+"\n0\n");
                        out.append("70\n8\n");

                        
                        for ( WZVertex vertex : line.getVertices() ) {
                            
                            out.append("0\nVERTEX\n");                      
                            out.append("8\n" +theLabel+"\n");
                            out = GOCADExporter.doConversionOnLineNodeAndUpdateStrBuffer(mCoordMap, out, vertex, prevVertex, vrtxNum, numVertices,false);
                            prevVertex = vertex;
                            // 70/32 marks each vertex as a 3D polyline vertex.
                            out.append("70\n32\n");
                           
 
                        }//end of vertices iteration
                         
                        // SEQEND closes the vertex list opened by the POLYLINE header.
                        out.append("0\nSEQEND\n");                                               
                    }//end of printing sections in polyline format
                }
            }
        }
    }

    /**
     * Convert a cropline to DXF format.
     * 
     * @param cropline The cropline to be converted and written out.
     * @param out      Output stream buffer.
     */
    
    private static void formatCroplineAsDxf( Cropline cropline, StringBuffer out, boolean asPointCloud ) 
    {
       
        // Croplines need at least two vertices; their X and Y are written directly with Z fixed at
        // 0, unlike sections, which go through the conversion helper.
        if ( cropline.getVertices() != null && cropline.getVertices().size() > 1 )
        {      
            String theLabel = cropline.getObjectType().toString()+"|" + cropline.getLabel().toUpperCase();
            if ( asPointCloud )
            {
                for ( Coord coord : cropline.getVertices() )
                {                            
                    out.append( "0\n" );
                    out.append( "POINT\n" );
                    out.append("8\n" +theLabel+"\n");
                    out.append("10\n");
                    out.append(coord.getX()+"\n");
                    out.append("20\n");
                    out.append(coord.getY()+"\n");
                    out.append("30\n0\n");
                }
                                
            } 
            else  
            {
                //Writing cropline in Polyline format
                out.append("0\n");
                out.append("POLYLINE\n");
                out.append("8\n" +theLabel+"\n");
                out.append("66\n1\n");
                for(int i=10;i<40;i+=10)
                    out.append(""+i+"\n0\n");
                out.append("70\n8\n");
                
                for ( Coord coord : cropline.getVertices() )
                {
                    out.append( "0\nVERTEX\n" );
                    out.append("8\n" +theLabel+"\n");
                    out.append("10\n");
                    out.append(coord.getX()+"\n");
                    out.append("20\n");
                    out.append(coord.getY()+"\n");
                    out.append("30\n0\n");
                    out.append("70\n32\n");
                    
                    
                }
                
                out.append("0\nSEQEND\n");                                               
            } 
        }
    }
    
    
    /**
     * Opens filePointer for writing, replacing any existing content; a failure is printed and
     * rethrown, so the method either returns true or throws.
     */
    private static boolean openFileWriter( File filePointer ) throws IOException {
        
        boolean isOK = true;
        try {
            fWriter = new FileWriter( filePointer );
        } catch ( IOException e ) {
            e.printStackTrace();
            isOK = false;
            throw e;
            
        }
        
        if ( isOK ) {
            bfWriter = new BufferedWriter( fWriter );
        }
        
        return isOK;
    }
    
    /**
     * Closing the BufferedWriter also closes the FileWriter beneath it; an error here is printed
     * and swallowed.
     */
    private static void closeFileWriter() {
        try {
            bfWriter.close();
        } catch (IOException e ) {
            e.printStackTrace();
        }
    }
    
    /**
     * Write a pair of code (EDXFTYPE-groupCode) and group name (EDXFTYPE-groupName)
     * @param typeCode of type EDXFTYPE.
     * @throws IOException 
     */
    private static void writeCodeAndSectionName(EDXFTYPE typeCode) throws IOException
    {
        // Writes the group code and name on separate lines, the pair format every DXF group uses.
        bfWriter.write( Integer.toString(typeCode.groupCode()) );
        bfWriter.newLine();
        bfWriter.write( typeCode.groupName() );
        bfWriter.newLine();
    }
       
	// Checked exception thrown when the destination of the written
	// file is not a .dxf file and the directory does not exist
        
	static class FileDirNotFound extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * The path that was not found, shown by toString.
		 */
		String filePathString;
		FileDirNotFound( String thePath ) {
			this.filePathString = thePath;
		}
		
		@Override
		public String toString() {
			return "File or Directory does not exist:\n" + filePathString + "\n";
		}
	} // End of FileDirNotFound exception class
}
