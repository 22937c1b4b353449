/*
 * Reads cross-sections and croplines from two GOML files and puts each list in its own collection.
 * It then exports both to DXF as polylines, with one subdirectory per object type under a fixed
 * output folder.
 */
package uk.ac.draviren.squirrel.api.io.dxf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.io.GOReader;

public class DXFWriterTest1 {

    public static void main(String[] args) {
        
        String inputFilePath1 = "Mod.cross-sections.goml";
        String inputFilePath2 = "Mod.croplines.goml";
        // Each collection added here must hold at least one object, because the writer reads the
        // first one to name its subdirectory.
        List<GeologicalObjectCollection> objectColl = new ArrayList<>();
        
        
        ArrayList<CrossSection> sectionList = GOReader.readCrossSections(inputFilePath1);
        ArrayList<Cropline> croplineList = GOReader.readCroplines(inputFilePath2);
        
        
        GeologicalObjectCollection sectionCollection = new GeologicalObjectCollection<>();
        sectionCollection.addAll(sectionList);
        
        GeologicalObjectCollection croplineCollection = new GeologicalObjectCollection<>();
        croplineCollection.addAll(croplineList);
        
        
        objectColl.add(sectionCollection);
        objectColl.add(croplineCollection);
            
        if (!objectColl.isEmpty()) {
                
                // The per-type subdirectories are made with a single-level mkdir, so this folder
                // must already exist or the write stops with FileDirNotFound.
                String outputFilePath = "E:\\3DModel_Storage\\TestExports\\ObjectsH";
                try{
                    DxfWriter.writeGOsToDxfFile( objectColl, outputFilePath, false );
                } catch (IOException | DxfWriter.FileDirNotFound e) {
                    e.printStackTrace();
                    System.out.println("IO error: " + outputFilePath );
                }
                   
                // Printed after the try block, so it appears whether or not the export succeeded.
                System.out.print("Test DXF Output:\n" + outputFilePath.toString() + "\n");
            }
        }
    }
