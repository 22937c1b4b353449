package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * This class is used to store and retrieve information on the horizon positions
 * for a specific fault stick. The horizon positions are held as a set of
 * contacts at the resolution of the input fault stick. This class provides
 * information on horizon positions along a specific FaultStick.
 *
 * The set of contacts for each horizons are found using a search method over
 * the whole of the fault. These actual horizon positions are then be used to
 * hold contact information, and encompassing information, like vertical throw,
 * heave etc.
 */
public class FaultStickHorizonProperties {

    /**
     * Each contact list stays null until the first contact on that side is added, so the list
     * getters can return null. The hasHorizon methods treat null and empty alike.
     */
    private String rockCode;
    private List<WZVertex> leftSideContacts;
    private List<WZVertex> rightSideContacts;

    //Deduced once and then held
    private List<FaultStickHorizonInstance> instances;

    /**
     * Constructor for the FaultStickHorizonProperties class that takes the rock
     * code of the horizon
     *
     * @param rockCode
     */
    public FaultStickHorizonProperties(String rockCode) {
        setRockCode(rockCode);
    }

    /**
     * Set the rock code in the fault stick properties object
     *
     * @param rockCode the name of the rock to be used
     */
    public void setRockCode(String rockCode) {
        this.rockCode = rockCode;
    }

    /**
     * Get the rock code from the fault stick properties object
     *
     * @return The code name for the rock
     */
    public String getRockCode() {
        return rockCode;
    }

    /**
     * Add a left side position for a horizon
     *
     * @param contactPosition the position to add
     */
    public void addLeftSideContact(WZVertex contactPosition) {
        if (leftSideContacts == null) {
            leftSideContacts = new ArrayList<WZVertex>();
        }

        // The list is re-sorted after every add, so index 0 is always the highest contact and the
        // last index the lowest. The bottom-contact getters rely on this order. Duplicates are
        // kept.
        addPosition(contactPosition, leftSideContacts);
    }

    /**
     * Add a right side position for a horizon
     *
     * @param contactPosition the position to add
     */
    public void addRightSideContact(WZVertex contactPosition) {
        if (rightSideContacts == null) {
            rightSideContacts = new ArrayList<WZVertex>();
        }

        addPosition(contactPosition, rightSideContacts);
    }

    /**
     * Get the element side (left) contact positions
     *
     * @return The left side contact positions
     */
    public List<WZVertex> getLeftSideContacts() {
        return leftSideContacts;
    }

    /**
     * Get the element side (right) contact positions
     *
     * @return The right side contact positions
     */
    public List<WZVertex> getRightSideContacts() {
        return rightSideContacts;
    }

    /**
     * Get the bottom contact on the left side of the fault. This method assumes
     * that the list is sorted from top to bottom.
     *
     * @return The bottom left side contact, or null if there is no contact on
     * this side
     */
    public WZVertex getBottomLeftSideContact() {
        if (hasHorizonOnLeft()) {
            return getLeftSideContacts().get(getLeftSideContacts().size() - 1);
        }

        return null;
    }

    /**
     * Get the bottom contact on the right side of the fault. This method
     * assumes that the list is sorted from top to bottom.
     *
     * @return The bottom right side contact, or null if there is no contact on
     * this side
     */
    public WZVertex getBottomRightSideContact() {
        if (hasHorizonOnRight()) {
            return getRightSideContacts().get(getRightSideContacts().size() - 1);
        }

        return null;
    }

    /**
     * Method to add a horizon position to the given list.
     *
     * Once a contact has been added then a sort method will be executed to
     * ensure the contacts are vertically sorted. In this instance we are
     * sorting from top to bottom. i.e descending Zee
     *
     * @param contactPosition The position of the horizon to add
     * @param contactsList The list to add to
     */
    private void addPosition(WZVertex contactPosition, List<WZVertex> contactsList) {

        //Add the contact without checking if it is redundant
        contactsList.add(contactPosition);

        //Sort the contacts to ensure they are always vertically computed
        sortSideContactListByZ(contactsList);
    }

    /**
     * Check if the horizon exists on both sides of the fault
     *
     * @return True if the horizon information exists on both sides, false
     * otherwise
     */
    public boolean hasHorizonBothSides() {
        if (hasHorizonOnLeft() && hasHorizonOnRight()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Check if the horizon exists on the left side of the snapped fault
     *
     * @return True if the horizon information exists on the left side,
     * false otherwise
     */
    public boolean hasHorizonOnLeft() {
        if (getLeftSideContacts() == null || getLeftSideContacts().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if the horizon exists on the right side of the snapped fault
     *
     * @return True if the horizon information exists on the right side,
     * false otherwise
     */
    public boolean hasHorizonOnRight() {
        if (getRightSideContacts() == null || getRightSideContacts().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sort a contact list vertically using the Z field. This method wil sort
     * the list in descending order of Z, top to bottom
     *
     * @param contactsList
     */
    private void sortSideContactListByZ(List<WZVertex> contactsList) {

        Comparator<WZVertex> zComparator = new Comparator<WZVertex>() {

            public int compare(WZVertex lhs, WZVertex rhs) {

                // Returning 1 when rhs is higher puts higher Z first, giving descending order.
                // Example: z values -50, -10, -30 sort to -10, -30, -50.
                if (rhs.getZ() > lhs.getZ()) {
                    return 1;
                } else if (rhs.getZ() < lhs.getZ()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

        // Collections.sort is stable, so contacts with equal Z keep their insertion order.
        Collections.sort(contactsList, zComparator);
    }

    /**
     * Get a list of horizon instances. This list is calculated just once and is
     * then held internally. The purpose of this method is to provide a list of
     * contact positions for the same horizon. There may be instances where
     * there are multiple contacts for the same horizon on the same side -
     * ONAIs, multiple beds etc. If this is deemed the case then multiple
     * instances will be added the list returned.
     *
     * If the is only one contact on the left side, then is is assumed to belong
     * to the same horizon as a similar sole contact on the right side if this
     * exists.
     *
     * @return The list of horizon instances, or an empty list if there are no
     * instances
     */
    public List<FaultStickHorizonInstance> getHorizonInstances() {
        // The result is computed on the first call and then cached, so contacts added later are
        // not reflected. The cached list itself is returned, not a copy.
        deduceHorizonInstances();
        return instances;
    }

    /**
     * Method used to deduce the horizon instance on both sides of the fault.
     * This method will return an empty list if there are no horizons to deduce.
     *
     * @return The lit of horizon instances
     */
    private List<FaultStickHorizonInstance> deduceInstances() {
        System.out.println("\n\n***** Deduce instances for " + getRockCode() + " *****");

        List<FaultStickHorizonInstance> instancesTMP = new ArrayList<FaultStickHorizonInstance>();

        //Check what horizon situation exists..
        if (hasHorizonBothSides()) {
            System.out.println("Horizon " + getRockCode() + " exists on both sides");

            //Check if the horizon contact is singular on both sides
            if (getLeftSideContacts().size() == getRightSideContacts().size()) {
                // With equal counts, contacts are paired by rank from the top, because both lists
                // are sorted by descending Z. Example: left z -10, -60 and right z -25, -90 make
                // two instances, (-10, -25) and (-60, -90).
                System.out.println("There are an equal number of contacts on each side");

                if (getLeftSideContacts().size() == 1 && getRightSideContacts().size() == 1) {
                    //Then there is a singular contact on each side. As they are equal we will take this to represent the
                    //same horizon. and thus create an instance
                    System.out.println("There is one, and only one, contact on each side");

                    FaultStickHorizonInstance fshi = new FaultStickHorizonInstance(this);
                    fshi.setLeftSideContact(getLeftSideContacts().get(0));
                    fshi.setRightSideContact(getRightSideContacts().get(0));

                    instancesTMP.add(fshi);
                } else {
                    System.out.println("There are " + getLeftSideContacts().size() + " of contacts on each side");

                    //Add an instance of horizon based for each of the items on the left
                    int numContacts = getLeftSideContacts().size();
                    for (int i = 0; i < numContacts; i++) {
                        FaultStickHorizonInstance fshi = new FaultStickHorizonInstance(this);
                        fshi.setLeftSideContact(getLeftSideContacts().get(i));
                        fshi.setRightSideContact(getRightSideContacts().get(i));
                        instancesTMP.add(fshi);
                    }
                }
            } else {
                // With unequal counts, only the lowest contact on each side is paired and the rest
                // are left out.
                System.out.println("The horizon exists on both sides, not not equally. So will just take the lowest contact on each side");
                
                //Take the lowest contact instances on each side and make this the same horizon
                FaultStickHorizonInstance fshi = new FaultStickHorizonInstance(this);
                fshi.setLeftSideContact(getBottomLeftSideContact());
                fshi.setRightSideContact(getBottomRightSideContact());

                instancesTMP.add(fshi);
            }

        } else if (hasHorizonOnLeft() || hasHorizonOnRight()) {
            // For a one-sided horizon the instance gets only the lowest contact. Its type is
            // therefore 0 and its measurements are NaN.
            System.out.println("Horizon only exists on one side");

            //Check if the horizon exists on the left size
            if (hasHorizonOnLeft()) {
                System.out.println("Horizon exists on the left only");

                if (getLeftSideContacts().size() > 1) {
                    System.out.println("Horizon exists multiple times on left, but will only take the lowest contacty");
                }

                //Only the lowest contact on the left side is used
                FaultStickHorizonInstance fshi = new FaultStickHorizonInstance(this);
                fshi.setLeftSideContact(getBottomLeftSideContact());
                instancesTMP.add(fshi);
            } else {
                System.out.println("Horizon exists on the right only");

                if (getRightSideContacts().size() > 1) {
                    System.out.println("Horizon exists multiple times on right, but will only take the lowest contacty");
                }

                //Only the lowest contact on the right side is used
                FaultStickHorizonInstance fshi = new FaultStickHorizonInstance(this);
                fshi.setRightSideContact(getBottomRightSideContact());
                instancesTMP.add(fshi);
            }
        } else {
            // With no contacts on either side, the returned list is empty, not null.
            System.out.println("Horizon exists on NEITHER side!");
        }

        return instancesTMP;
    }

    /**
     * Method to deduce and set the instances
     */
    public void deduceHorizonInstances() {
        // Only the first call does any work; later calls keep the cached list.
        if (instances == null) {
            instances = deduceInstances();
        }
    }

    /**
     * Method to get the bottom horizon instance, i.e. the one whose contacts are
     * lower on both sides than those of the other instances
     *
     * @return
     */
    public FaultStickHorizonInstance getBottomInstance() {

        // Returns null when there are no instances. Only the equal-count case yields more than one
        // instance, and there both contacts are always set, so the comparisons below never meet a
        // null contact.
        FaultStickHorizonInstance fshi = null;

        for (FaultStickHorizonInstance f : getHorizonInstances()) {

            if (fshi == null) {
                fshi = f;
            } else {
                // An instance replaces the current one only if it is strictly lower on both sides.
                // On a tie or a mixed result the earlier instance is kept.
                if (f.getLeftSideContact().getZ() < fshi.getLeftSideContact().getZ() && f.getRightSideContact().getZ() < fshi.getRightSideContact().getZ()) {
                    fshi = f;
                }
            }
        }

        return fshi;
    }
}
