package uk.ac.draviren.squirrel.api.geologicalobjectcollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;

/**
 * A <code>GeologicalObjectCollection</code> object is just a container form manipulating
 * <code>GeologicalObject</code>s (and implementations such as Borehole) in an
 * ArrayList
 * 
 */
public class GeologicalObjectCollection<T extends GeologicalObject> {
	/**
	 * The actual object collection is held here. Use the various <code>add</code> and get() methods to access it.
	 * <b>DO NOT ACCESS THIS LIST DIRECTLY FROM USING CLIENT</b>
	 */
	private List<T> objectCollection = new ArrayList<>();

	private String source;
	/**
	 * The no-argument constructor leaves source null and keeps this default name.
	 */
	private String name = "NO NAME";
	private boolean isDatabaseAware = false;

	/**
	 * 
	 * @param source Specifies the Source of the Database.
	 * @param name Specifies the Name of this collection.
	 */
	public GeologicalObjectCollection(final String source, final String name) {
		this.source = source;
		this.name = name;
	}

	/**
	 * 
	 * @param source Specifies the Source of the Database.
	 * @param name Specifies the Name of this collection.
	 * @param isDbAware specifies whether this is currently in sync with a database of objects. 
	 */
	public GeologicalObjectCollection(final String source, final String name, final boolean isDbAware) {
		this.source = source;
		this.name = name;
		this.isDatabaseAware = isDbAware;
	}

	/**
	 * Creates an empty collection with the default name and no source.
	 */
	public GeologicalObjectCollection() {
	}
	
	/**
	 * Empties the object collection.
	 */
	public void clear() {
		// Replaces the list rather than emptying it, so a list obtained earlier from getObjects()
		// keeps its old contents and is no longer linked to this collection.
		objectCollection = new ArrayList<>();
	}

	/**
	 * Returns the object collection as a List
	 * 
	 * @return Returns the List of GeologicalObject objects.
	 */
	public List<T> getObjects() {
		// Returns the live list, not a copy; changes made through it change this collection.
		return objectCollection;
	}

	/**
	 * Returns the object collection as a List
	 * 
	 * uses the objectCollection member.
	 * 
	 * @return Returns the List of GeologicalObject objects.
	 */
	public List<T> getGeologicalObjects() {
		return objectCollection;
	}

	/**
	 * Sets the list of objects in the collection.
	 * 
	 * @param object
	 *            A <code>List</code> of <code>Object</code>s
	 */
	public void setObjects(final List<T> object) {
		// Stores the given list itself, so later changes to it show up here. A null list is
		// tolerated by the add methods, which create a new one, and by hasObjects() and
		// getCount().
		this.objectCollection = object;
	}

	/**
	 * Returns the name of the data-source that owns this object
	 * 
	 * @return Returns a string indicating the data source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Sets the data source the Object belongs to.
	 * 
	 * @param source
	 *            The source to set.
	 */
	public void setSource(final String source) {
		this.source = source;
	}

	/**
	 * Gets a string-based interpretation of the name of the object collection
	 * 
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of this Collection of objects.
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Adds a GeologicalObject to the list if it is an instance of {@code GeologicalObject}.
	 * 
	 * @param go Object to be Added
	 * @return True or False depending on whether Add was successful or not.
	 */
	public boolean add(final T go) {
		boolean isOK = false;

		if (objectCollection == null) {
			objectCollection = new ArrayList<>();
		}

		// With T bounded by GeologicalObject this test is false only for null, so a null argument
		// returns false and is not stored.
		if (go instanceof GeologicalObject) {
			objectCollection.add(go);
			isOK = true;
		}

		return isOK;
	}
	
	/**
	 * 
	 * Adds a GeologicalObject to the list.
	 * 
	 * @return {@code true} or {@code false} depending on whether sub-method {@code add} was used successfully.
	 */
	public boolean addGeologicalObject(final T go) {
		return add(go);
	} 

	/**
	 * Adds a GeologicalObject to the list at a particular position.
	 * 
	 * @param posn
	 *            Position in list where element needs to be added.
	 * @param go
	 *            Object to be Added
	 * @return True or False depending on whether Add was successful or not.
	 */
	public boolean add(final int posn, final T go) {
		boolean isOK = false;

		if (objectCollection == null) {
			objectCollection = new ArrayList<>();
		}

		if (go instanceof GeologicalObject) {
			// posn must be between 0 and size() inclusive, or ArrayList throws
			// IndexOutOfBoundsException.
			objectCollection.add(posn, go);
			isOK = true;
		}


		return isOK;
	}

	/**
	 * Adds all the Objects in a Collection to the local collection
	 * 
	 * @param collectionOfGo
	 *            <code>Collections</code> list of <code>GeologicalObjects</code>
	 *            to be added
	 * @return <code>true</code> if the operation was successful
	 */
	public boolean addAll(final List<? extends T> collectionOfGo) {
		
		if (objectCollection == null) {
			objectCollection = new ArrayList<>();
		}		
		
		// Returns false when the given list is empty; a null list throws NullPointerException.
		return objectCollection.addAll(collectionOfGo);
	}

	/**
	 * Indicates whether there are any objects in this collection
	 * 
	 * @return <code>TRUE</code> if local collection has at least one object.
	 */
	public boolean hasObjects() {
		// False for both a null list and an empty one.
		if ((objectCollection != null) && (objectCollection.size() > 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns a boolean submethod about if this collection contains the 
	 * GeologicalObject object.
	 * @param go Object that need compatible identification, casting and 
	 * equivalent normal method <code>equals()</code>.
	 * @return Boolean version representing whether or <code>not</code> go
	 * already exists in this collection. 
	 */
	public <E extends GeologicalObject> boolean hasObject(final E go) {
		// Membership uses the elements' equals(), so an equal but distinct object counts as
		// present.
		return objectCollection.contains(go);
	}
	
	/**
	 * Indicates whether there are the type of object in this collection
	 * that has the name <code>classTypeStr</code>.
	 * @param classTypeStr Class/Object type that is post-fixed with on the class name, such as <code>Borehole</code>.
	 * @return <code>TRUE</code> if local collection has an object of that type.
	 */
	public boolean hasObjectOfType(final String classTypeStr) {
		T singleObject;
		boolean hasType = false;
		if (hasObjects()) {
			for (final Iterator<T> iterator = (objectCollection.iterator()); 
					iterator.hasNext();) {
				singleObject = iterator.next();
				// Case is ignored, so "borehole" and "Borehole" find the same objects.
				if (singleObject.getObjectTypeHandle().equalsIgnoreCase(classTypeStr)) {
					hasType = true;
					break;
				}
			}
		}
		return hasType;
	} 

	/**
	 * Indicates whether there is a data-set connection associated with this
	 * collection. This is a boolean flag that is used to indicate whether
	 * this feature collection really links to an external data-set.
	 * 
	 * @return <code>true</code> if the collection is flagged as database aware
	 */
	public boolean isDatabaseAware() {
		return isDatabaseAware;
	}

	/**
	 * Used to set the connectedness variable <code>isDatbaseAware</code> .
	 * @param isDatabaseAware <code>true</code> or <code>false</code>
	 */
	public void setDatabaseAware(final boolean isDatabaseAware) {
		this.isDatabaseAware = isDatabaseAware;
	}

	/**
	 * Returns the number of objects stored in the collection.
	 * 
	 * @return Returns the number of objects stored in the collection.
	 */
	public int getCount() {

		if (hasObjects()) {
			return getObjects().size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the total number of objects in the collection
	 * 
	 * @return Number of items in collection. <code>0</code> if no items present.
	 */
	public int size() {
		return getCount();
	} 

	/**
	 * Returns the full coded name of the object collection. The format of the
	 * representative string=
	 * 
	 * Collection_name + "/" + source-string
	 * 
	 * @return Returns a string containing a concatenation of the name and source fields.
	 */
	public String getFullName() {
		// A null source prints as "null", so the default name gives "NO NAME/null".
		return name + "/" + source;
	}

	/**
	 * Sorts all the items in the list of objects by the Type first then by UID.
	 */
	public void sortByID() {

		Collections.sort(objectCollection, new Comparator<T>() {

			@Override
			public int compare(final T first, final T second) {
				String as = first.getObjectTypeHandle();
				String bs = second.getObjectTypeHandle();
				// Type handles compare case-sensitively here, unlike the case-insensitive matching
				// in the search methods. Objects group by handle, then by ascending UID.
				int compareA = as.compareTo(bs);
				if (compareA == 0) {
					// Same-handle objects are ordered by Long.compareTo, so UIDs 10, 1, 5 sort as
					// 1, 5, 10.
					Long uidA = first.getGeoObjectIdentifier().getUid();
					Long uidB = second.getGeoObjectIdentifier().getUid();
					compareA = uidA.compareTo(uidB);
				}

				return (compareA);

			}
		});

	}

	/**
	 * Sorts all the items in the list of objects by the Type first then by uppercase name.
	 */
	public void sortByName() {

		Collections.sort(objectCollection, new Comparator<T>() {

			@Override
			public int compare(final T first, final T second) {
				String as = first.getObjectTypeHandle();
				String bs = second.getObjectTypeHandle();
				int compareA = as.compareTo(bs);
				if (compareA == 0) {
					String nameA = first.getName();
					String nameB = second.getName();

					if (nameA != null) {
						// Upper-casing makes the name order case-insensitive, so "beta" sorts
						// after "Alpha".
						nameA = nameA.toUpperCase();
					}

					if (nameB != null) {
						nameB = nameB.toUpperCase();
					}

					compareA = (nameA == null) ? ((nameB == null) ? 0 : -1)
							: ((nameB == null) ? 1 : nameA.compareTo(nameB));
				}

				return (compareA);

			}
		});

	}

	/**
	 * Searches for a Borehole of a particular location ID but if that ID
	 * doesn't exist returns null.
	 * 
	 * @param val
	 *            String value of the borehole
	 * @return Borehole object found
	 */
	public T searchByID(final String val) {

		T match = null;

		for (T go : getObjects()) {
			// Only Borehole objects are examined, and they match on location ID, not UID; objects
			// of other types are never returned.
			if (go instanceof Borehole) {
				Borehole borehole = (Borehole) go;
				String uid = borehole.getLocationID();
				if (uid != null && uid.equalsIgnoreCase(val)) {
					match = go;
					break;
				}
			}
		}

		return (match);
	}

	/**
	 * Places the object with the particular string-based ID at the top of the list
	 * 
	 * @param val
	 *            String value of the borehole
	 */
	public void placeObjectAtTopOfList(final String val) {
		T theObjectInList;

		theObjectInList = searchByID(val);

		if (theObjectInList != null) {
			// Remove and re-add to front of list..
			objectCollection.remove(theObjectInList);
			objectCollection.add(0, theObjectInList);
		}
	}

	/**
	 * Searches for an object of a particular UID, looking at both UID and
	 * type as matching fields. The object found is moved to the front of the list.
	 * Returns null if no object was found.
	 * 
	 * @param classTypeStr
	 *            Type of the class of the Object. the "Object" is assumed in
	 *            the postfix
	 * @param val
	 *            String value of the UID
	 * @return Returns the First Object found that resembles the values
	 *         searched.
	 */
	public T searchByTypeAndID(final String classTypeStr, final String val) {

		T match = null;

		for (T go : getObjects()) {
			// The UID becomes its decimal text, e.g. 10L gives "10", and is compared to val
			// ignoring case.
			String uid = "" + go.getGeoObjectIdentifier().getUid();
			if ((go.getObjectTypeHandle().equalsIgnoreCase(classTypeStr)) 
					&& (("" + uid).equalsIgnoreCase(val))
					) {
				match = go;
				break;
			}
		}

		if (match != null) {
			// Remove and re-add to front of list..
			getObjects().remove(match);
			getObjects().add(0, match);
		}

		return (match);
	}

	/**
	 * Removes an object from the collection. <b>This is not destructive of the
	 * underlying data in the database (where externally referenced.)</b>
	 * 
	 * @param go A value of type {@code T} extending GeologicalObject
	 * @return Value {@code true} or {@code false} depending on whether found item in
	 *         the collection was found or not and thus removed.
	 */
	public boolean remove(final T go) {
		return (objectCollection.remove(go));
	}

	/**
	 * Removes a borehole whose location ID matches the given id. <b>This is not destructive of the
	 * underlying data in the database (where externally referenced.)</b>
	 * 
	 * @param id ID to be found and removed. This value is <code>long</code>.
	 * @return <code>true</code> or <code>false</code> depending on whether found item in
	 *         the collection was found or not and thus removed.
	 */
	public boolean remove(final long id) {
		boolean removed = false;

		// The long becomes its decimal text, e.g. 42 gives "42", and is matched against borehole
		// location IDs rather than UIDs.
		T go = searchByID(Long.valueOf(id).toString());

		if (go == null) {
			return removed;
		} else {
			removed = remove(go);
			return removed;
		}

	}

	/**
	 * Removes an extendable set of objects from the local object collection.
	 * 
	 * @param goList
	 *            List of objects to remove (if they are in the genericized list
	 *            of objects that extend <code>GeologicalObject</code>s.
	 */
	public void removeFromList(final List<? extends T> goList) {
		// removeAll drops every element equal to any entry of goList, duplicates included.
		objectCollection.removeAll(goList);
	}

	/**
	 * 
	 * @param classTypeStr Type handle of the objects to select
	 * @return List containing matching objects.
	 */
	public List<? extends T> getSubsetByType(final String classTypeStr) {
		// A raw list, so the caller can cast the result to a list of the concrete subtype. The
		// elements are the same objects held by this collection.
		List retList = new ArrayList<>();

		// Only this exact, case-sensitive string returns the empty list before scanning; other
		// spellings go through the loop.
		if (classTypeStr.equals("GeologicalObject")) {// the base type yields an empty list
			return (retList);
		}

		for (T go : objectCollection) {
			if (go.getObjectTypeHandle().equalsIgnoreCase(classTypeStr)) {
				retList.add(go);
			}
		}

		return retList;
	}

	/**
	 * Returns a list of all objects understood to be 
	 * {@code AtomicGeologicalObjects} objects.
	 * 
	 * @return Retives a list of AtomicGeologicalObject of type 
	 * (but not {@code class}) imported from API package.
	 */
	public List<AtomicGeologicalObject> getAtomicGeologicalObjects() {
		List<AtomicGeologicalObject> atomicObjects = new ArrayList<>();

		// A null list yields an empty result rather than an exception.
		if (objectCollection != null) {
			for (T theObject : objectCollection) {
				if (theObject instanceof AtomicGeologicalObject) {
					atomicObjects.add((AtomicGeologicalObject) theObject);
				}
			}

			return atomicObjects;
		} else {
			return new ArrayList<>();
		}

	} // getAtomicGeologicalObjects

	/**
	 * 
	 * Returns a list of all objects understood to be other than
	 * {@code AtomicGeologicalObjects} objects.
	 * 
	 * @return List of the objects that are not atomic
	 */
	public List<GeologicalObject> getNonAtomicGeologicalObjects() {
		List<GeologicalObject> nonAtomicObjects = new ArrayList<>();
		
		if (objectCollection != null) {
			for (GeologicalObject theObject : objectCollection) {
				if (!(theObject instanceof AtomicGeologicalObject)) {
					nonAtomicObjects.add(theObject);
				}
			}
			
			return nonAtomicObjects;
		} else {
			return new ArrayList<>();
		}
		
	} 

	/**
	 * 
	 * @return Creates a new collection holding this collection's objects with duplicates removed.
	 */
	public GeologicalObjectCollection<T> convertToUniqueSet() {
		// The copy keeps this collection's source, name and database flag.
		GeologicalObjectCollection<T> newGOC = new GeologicalObjectCollection<T>(source, name, isDatabaseAware);
		// Duplicates are decided by each element's equals() and hashCode(). Because of the
		// HashSet, the order of the new collection need not follow this one.
		Set<T> newSetOfGo = new HashSet<>();
		
		for (T object : objectCollection) {
			newSetOfGo.add(object);
		}
		newGOC.addAll(new ArrayList<T>(newSetOfGo));
		
		return newGOC;
	}
	
	
	/**
	 * 
	 * Merges 2 inhomogeneous collections into a new generic collection (duplicates are kept).
	 * @param otherCollection Some other polymorphic or extended subList of a G.O.
	 * @return GOColl
	 */
	public GeologicalObjectCollection<GeologicalObject> mergeToGenericCollection(
			final GeologicalObjectCollection<? extends GeologicalObject> otherCollection) {
		
		GeologicalObjectCollection<GeologicalObject> newGOC = new GeologicalObjectCollection<GeologicalObject>(source, name, isDatabaseAware);
		// Objects of this collection come first, then those of otherCollection. References are
		// shared, so the merged collection holds the same objects as both inputs.
		newGOC.addAll(objectCollection);
		newGOC.addAll(otherCollection.getObjects());
		
		return newGOC;
	} // mergeToGenericCollection
	
	/**
	 * Selects the objects of an external list of {@code GeologicalObject}
	 * objects that are also contained in this collection.
	 * 
	 * @param externalList Some superset or super-object-class
	 * 		which is going be used as the template in the matching.
	 * @see List
	 * @see GeologicalObjectCollection
	 * 
	 * @return The matching objects, or {@code null} if this collection
	 *         or the external list is empty.
	 */
	public List<T> matchListToCollection(
			final List<? extends GeologicalObject> externalList) {
		
		// Returns null, not an empty list, when either side is empty, so callers must check for
		// null before use.
		if ((!hasObjects()) 
				|| (externalList == null) 
				|| (externalList.size() == 0)) {
			return null;
		}
		
		List<T> selection = new ArrayList<>();
		for (GeologicalObject go : externalList) {
			if (hasObject(go)) {
				// Result order follows externalList, and an entry listed twice there appears
				// twice.
				selection.add((T) go);
			}
		}
		
		return selection;
	} // matchListToCollection

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Output spans several lines: a header with source, name and flag, then the list's own
		// toString().
		String strA = "[GeologicalObjectCollection [source=" + source + ", " + "name=" + name + ", "
				+ "isDatabaseAware=" + isDatabaseAware + "\n";

		String strB = objectCollection.toString() + "]\n\n";

		return strA + strB;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Only name and source feed the hash, matching equals(). Changing either while the
		// collection is a HashSet member or HashMap key leaves it filed under the old hash.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());

		return result;
	}

	/**
	 * Note; does not take into account contents of the collection,
	 * only its name and source.
	 * 
	 * @param someOtherObject
	 *            Another instance of the ub-class that is compared for
	 *            equality
	 * @return <code>true</code> if the objects have the same name and source.
	 */
	@Override
	public boolean equals(final Object someOtherObject) {
		if (this == someOtherObject) {
			return true;
		}
		if (someOtherObject == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance never equals a base instance even with
		// the same name and source.
		if (getClass() != someOtherObject.getClass()) {
			return false;
		}

		GeologicalObjectCollection<?> other = (GeologicalObjectCollection<?>) someOtherObject;

		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}

		if (source == null) {
			if (other.source != null) {
				return false;
			}
		} else if (!source.equals(other.source)) {
			return false;
		}
		return true;
	}

}
