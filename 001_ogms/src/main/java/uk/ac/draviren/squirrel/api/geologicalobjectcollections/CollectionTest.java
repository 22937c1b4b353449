/*
 * Builds one mixed collection of boreholes, cross-sections and a cropline, splits it by type
 * handle, and then prints each stage as it removes duplicates, sorts, merges and matches the
 * results. Each stage feeds the next: subsets become typed collections, those are de-duplicated,
 * and the de-duplicated boreholes and sections are merged back into one generic collection. Only
 * the last list is checked against the merged collection.
 */
package uk.ac.draviren.squirrel.api.geologicalobjectcollections;

import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;

/**
 * Test class - not part of API.
 *
 */
public class CollectionTest {

        public final static void main(String[] args) {
                GeologicalObjectCollection<GeologicalObject> genericCollection = new GeologicalObjectCollection<GeologicalObject>();
                
                
                Borehole bh1 = new Borehole();
                Borehole bh2 = new Borehole();
                Borehole bh3 = new Borehole();
                // bh4 is the same reference as bh3, so the list ends up holding one object twice.
                // This lets the unique-set step show that a duplicate is dropped.
                Borehole bh4 = bh3;
                Cropline c1 = new Cropline();
                
                CrossSection cs1 = new CrossSection();
                CrossSection cs2 = new CrossSection();
                CrossSection cs3 = new CrossSection();
                CrossSection cs4 = new CrossSection();
                CrossSection cs5 = new CrossSection();
                CrossSection cs6 = new CrossSection();
                genericCollection.add(bh1);
                // The identifier is set after the add. The collection stores the reference, so the
                // new value still shows in later output and sorting.
                bh1.setIdentifier(10L);
                genericCollection.add(bh2);
                bh2.setIdentifier(1L);
                genericCollection.add(bh3);
                bh3.setIdentifier(5L);
                
                ///THIS IS DELIBERATELY THE SAME AS BH3
               genericCollection.add(bh4);
                
                
                genericCollection.add(cs1);
                cs1.getGeoObjectIdentifier().setUid(10L);
                
                genericCollection.add(cs2);
                cs2.getGeoObjectIdentifier().setUid(5L);
                
                genericCollection.add(cs3);
                genericCollection.add(cs4);
                genericCollection.add(cs5);
                genericCollection.add(cs6);
                
                genericCollection.add(c1);
                
                
                // getSubsetByType returns a raw list, so this cast is unchecked. It selects
                // objects whose type handle equals the string, ignoring case; the name
                // "GeologicalObject" always yields an empty list.
                List<Borehole> boreholeList = (List<Borehole>) genericCollection.getSubsetByType("Borehole");
                // Class.getSimpleName() gives the plain class name without its package.
                List<Cropline> croplineList = (List<Cropline>) genericCollection.getSubsetByType(c1.getClass().getSimpleName());
                List<CrossSection> sectionList = (List<CrossSection>) genericCollection.getSubsetByType(cs1.getClass().getSimpleName());
                
                System.out.print(boreholeList.toString() + "\n\n");
                System.out.println("********************************************************");
                System.out.print(croplineList.toString() + "\n\n");
                System.out.println("********************************************************");
                
                //Double array-lists so that they can be reconverted to implement sets etc.
                GeologicalObjectCollection<Borehole> bhCollection = new GeologicalObjectCollection<Borehole>(); 
                // addAll appends the subset's references to the new collection's list, so no
                // objects are copied.
                bhCollection.addAll(boreholeList);
                GeologicalObjectCollection<CrossSection> csCollection = new GeologicalObjectCollection<CrossSection>(); 
                csCollection.addAll(sectionList);
                
                // The duplicates are dropped through a HashSet, so the order of the new collection
                // is not tied to the order of insertion. The new collection keeps the source, name
                // and database flag.
                GeologicalObjectCollection<Borehole> newbhCollection = bhCollection.convertToUniqueSet();
                System.out.print(newbhCollection.toString() + "\n\n");
                System.out.println("********************************************************");
                
                GeologicalObjectCollection<CrossSection> newCsCollection = csCollection.convertToUniqueSet();
                System.out.print(newCsCollection.toString() + "\n\n");
                System.out.println("********************************************************");
                
                
                //Test unique set conversion (the old list keeps the duplicate borehole, the unique set does not)
                bhCollection.sortByID();
                System.out.print(bhCollection.toString() + "\n\n");
                System.out.println("********************************************************");
                
                 // The merge keeps any duplicates and takes the source, name and flag of
                 // newbhCollection. newbhCollection's objects come first.
                 GeologicalObjectCollection<GeologicalObject> newGenericCollection = newbhCollection.mergeToGenericCollection(newCsCollection);
                  System.out.print(newGenericCollection.toString() + "\n\n");
                  System.out.println("********************************************************");
                  
                  newGenericCollection.sortByID();
                
                  System.out.print(newGenericCollection.toString() + "\n\n");
                  System.out.println("********************************************************");
                  // Only de-duplicated boreholes and cross-sections went into this merge, none of
                  // them from the cropline subset.
                  boolean hasCroplines = newGenericCollection.hasObjectOfType("Cropline");
                  System.out.println("Generic collection has croplines? " + Boolean.valueOf(hasCroplines).toString());
                  System.out.println("********************************************************");
                  
                  
                  // Each borehole is tested with contains, so equals decides a match. Every
                  // borehole from newbhCollection was merged in, so all of them should come back.
                  // The result would be null if either list were empty.
                  List<? extends GeologicalObject> inGenericListList = newGenericCollection.matchListToCollection(newbhCollection.getObjects());
                  System.out.print(inGenericListList.toString());

        } // main

}
