package ogms.api.stratigraphy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;

/**
 * Builds a stratigraphic column from the correlation lines of the cross-sections in a model. It
 * runs three passes over shared state: listVolatiles collects each rock code with the rocks found
 * younger and older than it, and listAnomalies collects rocks whose position can't be decided.
 * Rock codes are compared ignoring case throughout.
 */
public class StratBuilder {

    private StratColumn sc = null;
    private List<String> unitList = null;
    private List<VolatileStratEntry> listVolatiles = null;
    private List<VolatileStratEntry> listAnomalies = null;

    public StratBuilder() {
    }

    /**
     * Entry point. It resets listVolatiles, runs both passes over the same objects, then orders
     * the result. The column is returned through the sc field, not through buildStratColumn's
     * return value.
     */
    public StratColumn buildStratigraphicColumn(List<GeologicalObject> allGO) {

        // get a list of the rockcodes present in the model, each as a unique rockcode
        unitList = StratTools.getUniqueRockCodes(allGO);

        // initialise the list
        initialiseListVolatiles();

        // first pass - may build up the list with a little (!) too much info, but this is only temporary and gets adjusted later
        buildStratigraphicListPass1(allGO);

        // second pass - adds any missing entries
        buildStratigraphicListPass2(allGO);

        // third pass
        // we may have picked up some rocks that are anomalies when they shouldn't be - we don't know the stratigraphic position of these
        // so we will put them in a second list and place at the side of the diagram
        sc = null;
        buildStratColumn();
        // sc is only assigned when at least one rock was ordered. With no rocks, sc stays null.
        return sc;
    }

    // first pass of the list
    private void buildStratigraphicListPass1(List<GeologicalObject> allGO) {

        // Pass 1 reads stacking order from heights. Each correlation line needs at least one
        // vertex and a non-null rock code, because get(0) and toUpperCase are called on them
        // without checks. A one-vertex line uses the same vertex as both its first and its last
        // end.
        if (allGO == null || allGO.isEmpty()) {
            return;
        }

        // go through the geological objects and extract correlation line info
        for (GeologicalObject eachGO : allGO) {
            CrossSection cs = null;
            if (eachGO instanceof CrossSection) {
                cs = (CrossSection) eachGO;
                System.out.println("processing section:" + cs.getName());

                // Keyed by the Z of the line's end. TreeMap iterates in ascending Z, so the lowest
                // rock comes first. A second line at exactly the same Z is skipped, keeping the
                // first one's entry.
                TreeMap<Double, StratEntity> csStratMap = null;
                TreeMap<Double, StratEntity> csStratMapL = null;
                TreeMap<Double, StratEntity> csStratMapR = null;

                // get the correlation lines
                if (cs.getCorrelationLines() != null) {
                    // One line can feed all three maps: the section-wide map when both ends are on
                    // the section extent or both are on outcrop, plus the left map and/or the
                    // right map.
                    for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                        // if the correlation line to two sides of the section, migth be on a higher or lower structural block so pick it up
                        // or if both ends snapped to outcrop
                        if ((eachCorr.getVertices().get(0).isSnappedToSectionExtent() && eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).isSnappedToSectionExtent())
                                || (eachCorr.getVertices().get(0).isSnappedToOutcrop() && eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).isSnappedToOutcrop())) {
                            // if its empty then add the first position in the ones snapped to the top
                            if (csStratMap == null) {
                                csStratMap = new TreeMap<Double, StratEntity>();
                            }
                            // check - don't add if already in the list - chances are it will be taller than this section
                            if (!csStratMap.containsKey(eachCorr.getVertices().get(0).getZ())) {
                                StratEntity se = new StratEntity(eachCorr.getRockCode().toUpperCase());
                                // The section-wide map is keyed by the first vertex's Z only.
                                csStratMap.put(eachCorr.getVertices().get(0).getZ(), se);
                                System.out.println("adding " + eachCorr.getRockCode() + " to list");
                            }
                        }
                        // if the left side of this section, then build a list of left side ordering of rocks
                        if (eachCorr.getVertices().get(0).isSnappedToSectionExtent()) {
                            // has it been created?
                            if (csStratMapL == null) {
                                csStratMapL = new TreeMap<Double, StratEntity>();
                            }
                            // check - if its already in then don't worry - chances are it will be taller than this section
                            if (!csStratMapL.containsKey(eachCorr.getVertices().get(0).getZ())) {
                                StratEntity se = new StratEntity(eachCorr.getRockCode().toUpperCase());
                                // A left-edge entry is marked faulted when the line's other end,
                                // the last vertex, stops on a fault. The right map mirrors this
                                // using the first vertex.
                                if (eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).isSnappedToFault() == true) {
                                    se.setFaulted(true);
                                }
                                csStratMapL.put(eachCorr.getVertices().get(0).getZ(), se);
                                System.out.println("adding " + eachCorr.getRockCode() + " to left list");
                            }
                        }
                        // if the right side of this section, then build a list of right side ordering of rocks
                        if (eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).isSnappedToSectionExtent()) {
                            // has it been created?
                            if (csStratMapR == null) {
                                csStratMapR = new TreeMap<Double, StratEntity>();
                            }
                            // check - if its already in then don't worry - chances are it will be taller than this section
                            if (!csStratMapR.containsKey(eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).getZ())) {
                                StratEntity se = new StratEntity(eachCorr.getRockCode().toUpperCase());
                                if (eachCorr.getVertices().get(0).isSnappedToFault() == true) {
                                    se.setFaulted(true);
                                }
                                // The right map is keyed by the last vertex's Z, not the first.
                                csStratMapR.put(eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).getZ(), se);
                                System.out.println("adding " + eachCorr.getRockCode() + " to right list");
                            }
                        }
                    }
                }
                // add information to the stratigraphy list - CROSS-SECTION
                // process the volatile stratentry list
                // for each volatile stratentry - add the appropriate younger and older rock entries
                // sort out all the younger rocks and add to a younger rocks list
                // sort out all the older rocks and add to an older rocks list

                if (csStratMap != null) {
                    // For each rock in the section-wide map, every other rock of the same section
                    // is classed as younger or older. Unlike the left and right maps, this also
                    // extends entries that already exist. Example: Z 10 → A, 50 → B, 90 → C gives
                    // B younger {C} and older {A}.
                    for (Double zVal : csStratMap.keySet()) {
                        boolean rcFound = false;
                        StratEntity rc = csStratMap.get(zVal);
                        VolatileStratEntry volatileStratEntry = null;
                        // see if this rockcode exists in the volatilestratentry list
                        for (VolatileStratEntry vse : listVolatiles) {
                            if (vse.getRockCode().equalsIgnoreCase(rc.getName())) {
                                rcFound = true;
                                volatileStratEntry = vse;
                            }
                        }
                        if (rcFound == false) {
                            // create a new stratentry (from the current altitude position)
                            volatileStratEntry = new VolatileStratEntry(rc);
                            listVolatiles.add(volatileStratEntry);
                        }

                        // now sort out the correct ordering of youngest and oldest layers adding any missing layers to the volatile stratentry object
                        for (Double zValComp : csStratMap.keySet()) {

                            // A rock code appearing at two heights is never compared with itself.
                            if (!csStratMap.get(zValComp).getName().equalsIgnoreCase(rc.getName())) {
                                // Higher Z means younger. Equal Z falls through to older.
                                if (zValComp > zVal) {
                                    // check to see it doesn't exist in younger rock list
                                    if (volatileStratEntry.getListYoungerRocks() == null || !rockExists(volatileStratEntry.getListYoungerRocks(), csStratMap.get(zValComp))) {
                                        volatileStratEntry.addItemToListYoungerRocks(csStratMap.get(zValComp));
                                    }
                                } else if (zValComp <= zVal) {
                                    // check to see it doesn't exist in older rock list
                                    if (volatileStratEntry.getListOlderRocks() == null || !rockExists(volatileStratEntry.getListOlderRocks(), csStratMap.get(zValComp))) {
                                        volatileStratEntry.addItemToListOlderRocks(csStratMap.get(zValComp));
                                    }
                                }
                            }
                        }
                    }
                }

                // add information to the stratigraphy list - LEFT SIDE
                // process the volatile stratentry list
                // for each new volatile stratentry - add the appropriate younger and older rock entries

                if (csStratMapL != null) {
                    for (Double zVal : csStratMapL.keySet()) {
                        boolean rcFound = false;
                        StratEntity leftRC = csStratMapL.get(zVal);
                        VolatileStratEntry volatileStratEntry = null;
                        // see if this rockcode exists in the volatilestratentry list
                        for (VolatileStratEntry vse : listVolatiles) {
                            if (vse.getRockCode().equalsIgnoreCase(leftRC.getName())) {
                                rcFound = true;
                                break;
                            }
                        }
                        // Left-edge ordering only seeds rocks not yet known. An existing entry
                        // gains nothing from the left map.
                        if (rcFound == false) {
                            // create a new stratentry (from the current altitude position)
                            volatileStratEntry = new VolatileStratEntry(leftRC);
                            listVolatiles.add(volatileStratEntry);
                            // now sort out the correct ordering of youngest and oldest layers adding any missing layers to the volatile stratentry object
                            for (Double zValComp : csStratMapL.keySet()) {

                                if (!csStratMapL.get(zValComp).getName().equalsIgnoreCase(leftRC.getName())) {
                                    if (zValComp > zVal) {
                                        // check to see it doesn't exist in younger rock list
                                        if (volatileStratEntry.getListYoungerRocks() == null || !rockExists(volatileStratEntry.getListYoungerRocks(), csStratMapL.get(zValComp))) {
                                            volatileStratEntry.addItemToListYoungerRocks(csStratMapL.get(zValComp));
                                        }
                                    } else if (zValComp <= zVal) {
                                        // check to see it doesn't exist in older rock list
                                        if (volatileStratEntry.getListOlderRocks() == null || !rockExists(volatileStratEntry.getListOlderRocks(), csStratMapL.get(zValComp))) {
                                            volatileStratEntry.addItemToListOlderRocks(csStratMapL.get(zValComp));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // add information to the stratigraphy list - RIGHT SIDE
                // process the volatile stratentry list
                // for each new volatile stratentry - add the appropriate younger and older rock entries

                if (csStratMapR != null) {
                    for (Double zVal : csStratMapR.keySet()) {
                        boolean rcFound = false;
                        StratEntity rightRC = csStratMapR.get(zVal);
                        VolatileStratEntry volatileStratEntry = null;
                        // see if this rockcode exists in the volatilestratentry list
                        for (VolatileStratEntry vse : listVolatiles) {
                            if (vse.getRockCode().equalsIgnoreCase(rightRC.getName())) {
                                rcFound = true;
                                break;
                            }
                        }
                        // As with the left edge, right-edge ordering only fills entries created
                        // here.
                        if (rcFound == false) {
                            // create a new stratentry (from the current altitude position)
                            volatileStratEntry = new VolatileStratEntry(rightRC);
                            listVolatiles.add(volatileStratEntry);

                            // now sort out the correct ordering of youngest and oldest layers adding any missing layers to the volatile stratentry object
                            for (Double zValComp : csStratMapR.keySet()) {

                                if (!csStratMapR.get(zValComp).getName().equalsIgnoreCase(rightRC.getName())) {
                                    System.out.println(csStratMapR.get(zValComp) + " older or younger than " + rightRC + "?");
                                    if (zValComp > zVal) {
                                        System.out.println("younger");
                                        // check to see it doesn't exist in younger rock list
                                        if (volatileStratEntry.getListYoungerRocks() == null || !rockExists(volatileStratEntry.getListYoungerRocks(), csStratMapR.get(zValComp))) {
                                            volatileStratEntry.addItemToListYoungerRocks(csStratMapR.get(zValComp));
                                        }
                                    } else if (zValComp <= zVal) {
                                        System.out.println("older");
                                        // check to see it doesn't exist in older rock list
                                        if (volatileStratEntry.getListOlderRocks() == null || !rockExists(volatileStratEntry.getListOlderRocks(), csStratMapR.get(zValComp))) {
                                            volatileStratEntry.addItemToListOlderRocks(csStratMapR.get(zValComp));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        System.out.println("List volatile entries after pass 2");
        for (VolatileStratEntry vse : listVolatiles) {
            System.out.println("Rock Code:" + vse.getRockCode());
            System.out.println("older rocks");
            if (vse.getListOlderRocks() != null) {
                for (StratEntity orc : vse.getListOlderRocks()) {
                    System.out.println(orc.getName());
                }
            }
            System.out.println("younger rocks");
            if (vse.getListYoungerRocks() != null) {
                for (StratEntity yrc : vse.getListYoungerRocks()) {
                    System.out.println(yrc.getName());
                }
            }
        }
    }

    /**
     * Returns false for a null searchRock and for an empty list. listRocks itself must not be
     * null, and callers check that first.
     */
    private boolean rockExists(List<StratEntity> listRocks, StratEntity searchRock) {
        for (StratEntity eachRC : listRocks) {
            if (searchRock != null && eachRC.getName().equalsIgnoreCase(searchRock.getName())) {
                return true;
            }
        }
        return false;
    }

    // second pass try and get all of the units recorded in the model and classify them into which units they are younger than and which units they are older than
    private void buildStratigraphicListPass2(List<GeologicalObject> allGO) {

        // Pass 2 reads ordering from snapping. A line whose end is snapped onto another
        // correlation line is taken as older than that line's rock. Each end is checked
        // independently.
        if (allGO == null || allGO.isEmpty()) {
            return;
        }

        // go through the geological objects and extract correlation line info
        for (GeologicalObject eachGO : allGO) {
            TreeMap<Double, String> csStratMap = null;
            CrossSection cs = null;
            if (eachGO instanceof CrossSection) {
                cs = (CrossSection) eachGO;

                // get the correlation lines
                if (cs.getCorrelationLines() != null) {
                    for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                        // first thing we need to check is if its snapped at all? None of these interest us too much
                        boolean faultedUnit = false;
                        // Lines with neither end snapped carry no ordering information.
                        if (!eachCorr.getVertices().get(0).isSnapped() && !eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).isSnapped()) {
                            continue;
                        }

                        // now we'll try and understand the snapping of this correlation line


                        StratEntity rockCode1 = null;
                        StratEntity rockCode2 = null;

                        // is the start part snapped to another correlation line?
                        if (eachCorr.getVertices().get(0).isSnappedToCorrelationLine()) {
                            // A vertex reporting a correlation-line snap must carry a
                            // CorrelationLineSnapObject, or this cast throws.
                            rockCode1 = new StratEntity(((CorrelationLineSnapObject) eachCorr.getVertices().get(0).getSnappedObject()).getRockCode().toUpperCase());
                        } else if (eachCorr.getVertices().get(0).isSnappedToFault()) {
                            // The fault flag is only recorded when that end is not snapped to a
                            // correlation line.
                            faultedUnit = true;
                        }
                        // is the end part snapped to another correlation line?
                        if (eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).isSnappedToCorrelationLine()) {
                            rockCode2 = new StratEntity(((CorrelationLineSnapObject) eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).getSnappedObject()).getRockCode().toUpperCase());
                        } else if (eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).isSnappedToFault()) {
                            faultedUnit = true;
                        }

                        // start working in means if there are two snaps to correlation lines then we need to look to see if a) they are in our list b) the two rock units need to be recorded
                        //                        if one snap to a correlation line then this unit is older than the one its snapped to


                        int numSnaps = -1;
                        // how many corr snapped?
                        if (rockCode1 != null && rockCode2 != null && !rockCode1.getName().equalsIgnoreCase(rockCode2.getName())) {
                            // Both ends snapped to the same rock code counts as one snap, so that
                            // rock is recorded once.
                            numSnaps = 2;
                        } else if (rockCode1 == null && rockCode2 == null) {
                            numSnaps = 0;
                        } else {
                            numSnaps = 1;
                        }



                        System.out.println("rock code being processed:" + eachCorr.getRockCode());
                        if (rockCode1 != null) {
                            System.out.println("rockCode1:" + rockCode1.getName());
                        }
                        if (rockCode2 != null) {
                            System.out.println("rockCode2:" + rockCode2.getName());
                        }
                        boolean rcFound = false;
                        VolatileStratEntry volatileStratEntry = null;


                        // we may be in a position of snapping without really knowing the rockCode if so, add any snap rockcodes to listeVolatiles
                        if (numSnaps > 0) {
                            // Only lines snapped to at least one correlation line create or extend
                            // an entry for their own rock.
                            System.out.println("checking if rock:" + eachCorr.getRockCode() + " exists in listVolatiles");
                            for (VolatileStratEntry vse : listVolatiles) {
                                if (vse.getRockCode().equalsIgnoreCase(eachCorr.getRockCode())) {
                                    rcFound = true;
                                    volatileStratEntry = vse;
                                    System.out.println("found...");
                                    break;
                                }
                            }
                            if (rcFound == false) {
                                // create a new stratentry (from the current altitude position)
                                StratEntity se = new StratEntity(eachCorr.getRockCode().toUpperCase());
                                volatileStratEntry = new VolatileStratEntry(se);
                                System.out.println("just added:" + eachCorr.getRockCode() + " to volatilestratentry");
                                // The fault flag is applied only when the entry is created here.
                                // An existing entry keeps its flag.
                                se.setFaulted(faultedUnit);
                                listVolatiles.add(volatileStratEntry);
                            }
                            // it exists, check that we don't need to add more younger or older rocks
                            boolean rc1Found = false;
                            boolean rc2Found = false;
                            if (volatileStratEntry.getListYoungerRocks() != null) {
                                for (StratEntity rc : volatileStratEntry.getListYoungerRocks()) {
                                    if (rockCode1 != null && rc.getName().equalsIgnoreCase(rockCode1.getName())) {
                                        rc1Found = true;
                                    }
                                    if (rockCode2 != null && rc.getName().equalsIgnoreCase(rockCode2.getName())) {
                                        rc2Found = true;
                                    }
                                    if (rc1Found && rc2Found) {
                                        break;
                                    }
                                }
                            }
                            // The snapped-to rocks are younger than this line's rock.
                            if (rc1Found == false && rockCode1 != null) {
                                volatileStratEntry.addItemToListYoungerRocks(rockCode1);
                            }
                            // only add rockCode2 if rockCode1 is null
                            if (rc2Found == false && rockCode2 != null && rockCode1 == null) {
                                volatileStratEntry.addItemToListYoungerRocks(rockCode2);
                                System.out.println("Just added:" + rockCode2.getName() + " to younger rocks for:" + volatileStratEntry.getRockCode());
                                // there may be more younger rocks than just this - need to check them
                                List<StratEntity> moreYoungerRocks = new ArrayList<StratEntity>();
                                // This goes one step only: younger rocks of the listed younger
                                // rocks. Rocks added in this call are not followed further.
                                // getListYoungerRocks is non-null here because a rock was just
                                // added.
                                moreYoungerRocks = checkForMoreYoungerRocks(volatileStratEntry);
                                if (moreYoungerRocks != null) {
                                    volatileStratEntry.addAllItemsToListYoungerRocks(moreYoungerRocks);
                                }
                            } else if (rc2Found == false && rockCode2 != null && rockCode1 != null && !rockCode1.getName().equalsIgnoreCase(rockCode2.getName())) {
                                // if both rockcodes are the same then that's just annoying...
                                volatileStratEntry.addItemToListYoungerRocks(rockCode2);
                                System.out.println("Just added:" + rockCode2.getName() + " to younger rocks for:" + volatileStratEntry.getRockCode());
                                // there may be more younger rocks than just this - need to check them
                                List<StratEntity> moreYoungerRocks = new ArrayList<StratEntity>();
                                moreYoungerRocks = checkForMoreYoungerRocks(volatileStratEntry);
                                if (moreYoungerRocks != null) {
                                    volatileStratEntry.addAllItemsToListYoungerRocks(moreYoungerRocks);
                                }
                            }
                        }

                        // do we need to add anything to the older rocks? (could be nothing to do above and everything to do here
                        StratEntity rc = null;
                        // The mirror relation: this line's rock is recorded as older on each
                        // snapped-to rock's entry. It runs once per distinct snapped code.
                        for (int i = 1; i <= numSnaps; i++) {
                            System.out.println("numSnaps:" + numSnaps);
                            if (rockCode1 != null && i == 1) {
                                rc = rockCode1;
                                System.out.println("rc:" + rc.getName());
                            } else {
                                // With only rockCode2 set, the first iteration lands here. With
                                // both set, the second one does.
                                rc = rockCode2;
                                System.out.println("rc:" + rc.getName());
                            }

                            // see if this rockcode exists in the volatilestratentry list
                            rcFound = false;
                            System.out.println("checking if rock:" + rc.getName() + " exists in listVolatiles");
                            volatileStratEntry = null;
                            for (VolatileStratEntry vse : listVolatiles) {
                                if (vse.getRockCode().equalsIgnoreCase(rc.getName())) {
                                    rcFound = true;
                                    volatileStratEntry = vse;
                                    System.out.println("found...");
                                    break;
                                }
                            }
                            if (rcFound == false) {
                                // create a new stratentry (from the current altitude position)
                                volatileStratEntry = new VolatileStratEntry(rc);
                                System.out.println("just added:" + rc + " to volatilestratentry");
                                listVolatiles.add(volatileStratEntry);
                            }

                            // check we haven't been added to this entry already
                            // set default values
                            boolean corrRCFound = false;
                            if (volatileStratEntry.getListOlderRocks() != null) {
                                for (StratEntity rcCorr : volatileStratEntry.getListOlderRocks()) {
                                    if (eachCorr.getRockCode() != null && rcCorr.getName().equalsIgnoreCase(eachCorr.getRockCode())) {
                                        corrRCFound = true;
                                        break;
                                    }
                                }
                            }
                            // A line without a rock code adds nothing to the older lists.
                            if (corrRCFound == false && eachCorr.getRockCode() != null) {
                                // build a new one
                                StratEntity se = new StratEntity(eachCorr.getRockCode().toUpperCase());
                                volatileStratEntry.addItemToListOlderRocks(se);
                                System.out.println("Just added:" + eachCorr.getRockCode().toUpperCase() + " to older rocks for:" + volatileStratEntry.getRockCode());
                            }

                        }
                    }
                }
            }
        }
        System.out.println("List volatile entries after 3rd pass");
        for (VolatileStratEntry vse : listVolatiles) {

            // there may be more older rocks than just this - need to check them
            List<StratEntity> moreOlderRocks = new ArrayList<StratEntity>();
            // One step of older-of-older for each entry, in list order. An entry later in the list
            // can see rocks already added to earlier entries in this loop, so the result depends
            // on list order.
            moreOlderRocks = checkForMoreOlderRocks(vse);
            if (moreOlderRocks != null) {
                vse.addAllItemsToListOlderRocks(moreOlderRocks);
            }
        }

        for (VolatileStratEntry vse : listVolatiles) {
            System.out.println("Rock Code:" + vse.getRockCode());
            System.out.println("older rocks");
            if (vse.getListOlderRocks() != null) {
                for (StratEntity orc : vse.getListOlderRocks()) {
                    System.out.println(orc.getName());
                }
            }
            System.out.println("younger rocks");
            if (vse.getListYoungerRocks() != null) {
                for (StratEntity yrc : vse.getListYoungerRocks()) {
                    System.out.println(yrc.getName());
                }
            }
        }
    }

    /**
     * iterates through a list of VolatileStratEntry objects checking older and younger lists and constructs a stratigraphic list (unfaulted)
     * returns a StratColumn object i.e. a list of layers from young to old
     */
    private StratColumn buildStratColumn() {

        // Must run before ordering. Rocks with no relations, or with contradictory ones, are taken
        // out of listVolatiles here and placed separately at the end.
        checkListVolatilesForObviousAnomalies();

        String oldestRock = null;
        String youngestRock = null;

        List<StratEntity> orderedRockList = null;

        // go through the listVolatiles list and build a list of rocks from young to old in the model
        for (VolatileStratEntry vse : listVolatiles) {
            // check list has been created (for the first time?)
            if (orderedRockList == null) {
                orderedRockList = new ArrayList<StratEntity>();
            }
            // see if this rock already exists in the list
            boolean exists = false;
            for (StratEntity eachRock : orderedRockList) {
                if (eachRock.getName().equalsIgnoreCase(vse.getRockCode())) {
                    exists = true;
                }
            }
            // not found - add at correct position
            if (!exists) {
                // Entries are placed one at a time in listVolatiles order. Each one is placed only
                // against rocks already in the list, so later relations never move a rock that has
                // already been placed.
                int indPos = findPositionInList(orderedRockList, vse);
                // -1 means none of its related rocks are placed yet. It is appended, i.e. placed
                // as the oldest so far.
                if (indPos == -1) {
                    StratEntity se = new StratEntity(vse.getRockCode());
                    System.out.println("adding " + vse.getRockCode() + " to orderedRockList");
                    orderedRockList.add(se);
                } else {
                    StratEntity se = new StratEntity(vse.getRockCode());
                    orderedRockList.add(indPos, se);
                }
            }
            System.out.println("Rock Code:" + vse.getRockCode());
            System.out.println("older rocks");
            if (vse.getListOlderRocks() != null) {
                for (StratEntity orc : vse.getListOlderRocks()) {
                    System.out.println(orc.getName());
                }
            } else {
                // found oldest unit
                if (oldestRock == null) {
                    // Only the first entry with no older rocks is kept as oldest. Further claims
                    // are just logged; the variable does not affect the column.
                    oldestRock = vse.getRockCode();
                } else {
                    System.out.println("more than one rock claiming to be oldest rock - other rock is:" + oldestRock);
                }
            }
            System.out.println("younger rocks");
            if (vse.getListYoungerRocks() != null) {
                for (StratEntity yrc : vse.getListYoungerRocks()) {
                    System.out.println(yrc.getName());
                }
            } else {
                // found youngest unit
                if (youngestRock == null) {
                    // Same handling for the youngest: only logged.
                    youngestRock = vse.getRockCode();
                } else {
                    System.out.println("more than one rock claiming to be youngest rock - other rock is:" + youngestRock);
                }
            }
        }

        // now check the listAnomalies and add them to orderedRockList with an indeterminate vertical position
        for (VolatileStratEntry anomVSE : listAnomalies) {
            // check list has been created (for the first time?)
            if (orderedRockList == null) {
                orderedRockList = new ArrayList<StratEntity>();
            }
            // new one
            StratEntity anomSE = new StratEntity(anomVSE.getRockCode());
            // set its position in the stratigraphic column as undecided
            anomSE.setStratPositionUndecided(true);
            // Anomalies go after all ordered rocks, flagged as having an undecided position rather
            // than a real place in the sequence.
            System.out.println("adding (anom)" + anomVSE.getRockCode() + " to orderedRockList");
            orderedRockList.add(anomSE);
        }

        if (orderedRockList != null && orderedRockList.size() > 0) {
            sc = new StratColumn();
            for (StratEntity eachRock : orderedRockList) {
                StratColumnNode scn = new StratColumnNode(eachRock);
                sc.addNode(scn);
            }
        } else {
            // Returns null and leaves sc untouched when neither ordered nor anomalous rocks exist.
            return null;
        }
        return sc;

    }

    private void initialiseListVolatiles() {
        // Only listVolatiles is reset per build. listAnomalies is created once and kept for the
        // life of the builder.
        listVolatiles = new ArrayList<VolatileStratEntry>();
    }

    /**
     * Returns an insert index into ol, which runs young to old, or -1 to append. Related rocks not
     * yet in ol are ignored. Example: ol = [A, B, C], older {C}, younger {A} → min 2, max 0 → 2,
     * giving [A, B, X, C]. With older {A}, younger {C} → min 0 < max 2 → 3, i.e. after C.
     */
    private int findPositionInList(List<StratEntity> ol, VolatileStratEntry vse) {
        // what is the lowest index of the oldest rocks in the ol list?
        int minIndex = Integer.MAX_VALUE;
        if (vse.getListOlderRocks() != null) {
            for (StratEntity eachOlderRock : vse.getListOlderRocks()) {
                boolean exists = false;
                for (StratEntity eachRock : ol) {
                    if (eachRock.getName().equalsIgnoreCase(eachOlderRock.getName())) {
                        exists = true;
                        int rockIndex = ol.indexOf(eachRock);
                        minIndex = Math.min(rockIndex, minIndex);
                    }
                }
            }
        }
        // what is the highest index of the youngest rocks in the ol list?
        int maxIndex = Integer.MIN_VALUE;
        if (vse.getListYoungerRocks() != null) {
            for (StratEntity eachYoungerRock : vse.getListYoungerRocks()) {
                boolean exists = false;
                for (StratEntity eachRock : ol) {
                    if (eachRock.getName().equalsIgnoreCase(eachYoungerRock.getName())) {
                        exists = true;
                        int rockIndex = ol.indexOf(eachRock);
                        maxIndex = Math.max(rockIndex, maxIndex);
                    }
                }
            }
        }
        System.out.println("rock: " + vse.getRockCode());
        System.out.println("min index:" + minIndex);
        System.out.println("max index:" + maxIndex);
        // can't do anything
        if (minIndex == Integer.MAX_VALUE && maxIndex == Integer.MIN_VALUE) {
            // Neither an older nor a younger rock is placed yet.
            return -1;
        } // insert before the first older rock, or else after the last younger rock
        else if (minIndex >= 0 && minIndex != Integer.MAX_VALUE && minIndex >= maxIndex) {
            // Goes before the highest-placed older rock, provided that is not above a younger one.
            return minIndex;
        } else if (maxIndex >= 0) {
            // Only younger rocks are placed, or the older and younger positions conflict. It goes
            // just after the lowest-placed younger rock.
            return maxIndex + 1;
        }
        return -1;
    }

    // find younger rocks of younger rocks
    private List<StratEntity> checkForMoreYoungerRocks(VolatileStratEntry vse) {
        // Collects younger rocks of vse's younger rocks that vse doesn't list yet, one level deep.
        // Returns null when there is nothing new. vse's younger list must not be null.
        List<StratEntity> youngerRocks = null;
        for (StratEntity se : vse.getListYoungerRocks()) {
            // find the matching entry and add its younger rocks
            for (VolatileStratEntry youngerVSE : listVolatiles) {
                if (youngerVSE.getRockCode().equalsIgnoreCase(se.getName())) {
                    // iterate through younger rocks and see if they exist
                    if (youngerVSE.getListYoungerRocks() != null) {
                        for (StratEntity youngerSE : youngerVSE.getListYoungerRocks()) {
                            boolean exists = false;
                            for (StratEntity origVSE : vse.getListYoungerRocks()) {
                                if (origVSE.getName().equalsIgnoreCase(youngerSE.getName())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (exists == false) {
                                if (youngerRocks == null) {
                                    youngerRocks = new ArrayList<StratEntity>();
                                }
                                // need to add to the list somehow
                                youngerRocks.add(youngerSE);
                            }
                        }
                    }
                }
            }
        }
        return youngerRocks;
    }

    // find older rocks of older rocks
    private List<StratEntity> checkForMoreOlderRocks(VolatileStratEntry vse) {
        // Older-side counterpart: one level of older-of-older. Returns null when vse has no older
        // list or nothing new is found.
        List<StratEntity> olderRocks = null;
        if (vse.getListOlderRocks() != null) {
            for (StratEntity se : vse.getListOlderRocks()) {
                // find the matching entry and add its older rocks
                for (VolatileStratEntry olderVSE : listVolatiles) {
                    if (olderVSE.getRockCode().equalsIgnoreCase(se.getName())) {
                        // iterate through older rocks and see if they exist
                        if (olderVSE.getListOlderRocks() != null) {
                            for (StratEntity olderSE : olderVSE.getListOlderRocks()) {
                                boolean exists = false;
                                for (StratEntity origVSE : vse.getListOlderRocks()) {
                                    if (origVSE.getName().equalsIgnoreCase(olderSE.getName())) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (exists == false) {
                                    if (olderRocks == null) {
                                        olderRocks = new ArrayList<StratEntity>();
                                    }
                                    // need to add to the list somehow
                                    olderRocks.add(olderSE);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            return olderRocks;
        }
        return olderRocks;
    }

    // add obvious anomalies to the list of anomalies
    private void checkListVolatilesForObviousAnomalies() {
        // if listAnomalies hasn't been set up then set it up
        if (listAnomalies == null) {
            // Created once and kept across builds on the same builder.
            listAnomalies = new ArrayList<VolatileStratEntry>();
        }
        // if both the older and younger rock lists are null then we have a problem - we don't know which rocks are older or younger than this
        // also, if the younger and older rock lists contain the same item, that rock must be an anomaly
        for (VolatileStratEntry eachVSE : listVolatiles) {
            // Two kinds of anomaly: a rock with no known older or younger rocks, and a rock whose
            // older and younger lists share a name. Each rock code is added only once.
            if (eachVSE.getListOlderRocks() == null && eachVSE.getListYoungerRocks() == null) {
                // make sure its not yet in the list
                boolean exists = false;
                for (VolatileStratEntry anomVSE : listAnomalies) {
                    if (anomVSE.getRockCode().equalsIgnoreCase(eachVSE.getRockCode())) {
                        exists = true;
                        break;
                    }
                }
                if (exists == false) {
                    System.out.println("adding " + eachVSE.getRockCode() + " to listAnomalies");
                    listAnomalies.add(eachVSE);
                }
            } else if (eachVSE.getListOlderRocks() != null && eachVSE.getListYoungerRocks() != null) {
                // the rock has both older and younger lists - if they contain the same rock code then it must be anomalous, add to anomList
                for (StratEntity eachOSE : eachVSE.getListOlderRocks()) {
                    for (StratEntity eachYSE : eachVSE.getListYoungerRocks()) {
                        if (eachYSE.getName().equalsIgnoreCase(eachOSE.getName())) {
                            // make sure its not yet in the list
                            boolean exists = false;
                            for (VolatileStratEntry anomVSE : listAnomalies) {
                                if (anomVSE.getRockCode().equalsIgnoreCase(eachVSE.getRockCode())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (exists == false) {
                                System.out.println("adding " + eachVSE.getRockCode() + " to listAnomalies");
                                listAnomalies.add(eachVSE);
                            }
                        }
                    }
                }
            }
        }

        // if we've decided that something is anomalous, we might have still have added it to the listVolatiles
        // for the moment these two lists are completely separate but we may want to do something with these anoms later
        // remove the anomalies from the list volatiles
        for (VolatileStratEntry eachAnom : listAnomalies) {
            // Taken out of listVolatiles so the ordering loop never places these rocks. They are
            // only appended later as undecided.
            if (listVolatiles.contains(eachAnom)) {
                System.out.println("removing " + eachAnom.getRockCode() + " from listVolatiles");
                listVolatiles.remove(eachAnom);
            }
        }
    }
}
