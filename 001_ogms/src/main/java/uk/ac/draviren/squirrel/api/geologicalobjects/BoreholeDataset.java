/*
 * A named collection of Borehole objects built on GeologicalObjectCollection, adding borehole
 * lookups (by location ID, by attribute value, nearest to a point), a map extent for layer
 * display, and dataset flags. Flags such as sampled-on-grid, UUID, AGS version and template or BBD
 * import are kept as string entries in an AuxiliaryAttributes object that is created on first use,
 * so they can be read without any setup. Tables live in a TableManager that is also created on
 * first request, alongside a separate list of table UUIDs. After the default constructor,
 * boreholes and tables are expected to be supplied through their setters.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.UUID;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.tabular.Tabular;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class BoreholeDataset extends GeologicalObjectCollection<Borehole> implements Writable,
        FlexibleAttribution, Layerable, ModelLayerInput, UUID, Layerable3D, Undoable, Tabular, Named
{
    /**
     * Stays null until getTableManager or setTableManager is called; containsTable reads this
     * field directly so that it does not create a manager as a side effect.
     */
    private TableManager tableManager = null;

    /**
     * TYPE_DEFAULT and TYPE_SOBI share the value 0, so a dataset built without an explicit type
     * reports the same type as TYPE_SOBI.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SOBI = 0;
    public static final int TYPE_GEOTECHNICAL = 1;
    public static final int TYPE_GEOPHYSICAL = 2;
    public static final int TYPE_SSD = 3;
    public static final int TYPE_MERGED = 9;

    private int type = TYPE_DEFAULT;


    private AuxiliaryAttributes auxiliaryAttributes;

    /**
     * Null until the first addTableUUID call, so getTableUUIDs can return null.
     */
    private List<String> tableUUIDs;
    /**
     * Attribute to distinguish Dataset imported from templates
     */
    public static final String GROUNDHOG_TEMPLATE_IMPORT_ATTRIBUTE = "GROUNDHOG_TEMPLATE_IMPORT";

    /**
     * Default constructor.
     * <p>
     * Ensure to also set boreholes with {@link BoreholeDataset#setBoreholes(List)} and tables with
     * {@link BoreholeDataset#setTableManager(TableManager)}.
     */
    public BoreholeDataset()
    {
        super();
    }

    public BoreholeDataset(String loadSource, String name)
    {
        super(loadSource, name);
    }

    public BoreholeDataset(String loadSource, String name, int type)
    {
        super(loadSource, name);
        // Only this constructor sets the type; the others leave it at TYPE_DEFAULT.
        this.type = type;
    }


    /**
     * Constructor that passes the database awareness flag to the collection.
     * 
     * @param loadSource
     */
    public BoreholeDataset(String loadSource, String name, boolean isDatabaseAware)
    {
        super(loadSource, name, isDatabaseAware);
    }

    public List<Borehole> getBoreholes()
    {
        return getObjects();
    }

    public boolean hasBoreholes()
    {
        return hasObjects();
    }

    public void setBoreholes(List<Borehole> boreholes)
    {
        setObjects(boreholes);
    }

    public void addBorehole(Borehole borehole)
    {
        add(borehole);
    }

    public void removeBorehole(Borehole borehole)
    {
        remove(borehole);
    }

    public int getBoreholeCount()
    {
        return getCount();
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String toString()
    {
        // With a name "North" the result is "Borehole Folder  - North", with two spaces because
        // both string pieces carry one.
        String s = "Borehole Folder ";
        if(getName() != null)
            s = s + " - " + getName();
        return s;
    }

    public AuxiliaryAttributes getAuxiliaryAttributes()
    {
        // Created lazily so that every flag accessor can call this without a null check.
        if(auxiliaryAttributes == null)
            auxiliaryAttributes = new AuxiliaryAttributes();

        return auxiliaryAttributes;
    }

    public void setSampledOnGrid(boolean isSampled)
    {
        // Clearing removes the attribute instead of storing "FALSE"; isSampledOnGrid treats a
        // missing attribute as false.
        if(isSampled)
            getAuxiliaryAttributes().setAuxiliaryAttribute("SAMPLED_ON_GRID", "TRUE");
        else
            getAuxiliaryAttributes().removeAuxiliaryAttribute("SAMPLED_ON_GRID");
    }


    public boolean isSampledOnGrid()
    {
        AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute("SAMPLED_ON_GRID");
        // The value is matched ignoring case, so "true" or "True" set elsewhere also counts.
        if((aa != null) && (aa.getValue().equalsIgnoreCase("TRUE")))
            return true;
        else
            return false;
    }

    public double[] getMinMaxXY()
    {
        return (BoreholeUtilities.getMinMaxXY(getBoreholes()));
    }

    /**
     * Returns the first borehole, in list order, whose auxiliary attribute named by field equals
     * id ignoring case; boreholes lacking that attribute are skipped, and the result is null if
     * nothing matches.
     */
    public Borehole getBoreholeByField(String field, String id)
    {
        if(hasBoreholes())
        {
            for(Borehole bh : getBoreholes())
            {
                AuxiliaryAttribute aa = bh.getAuxiliaryAttributes().getAuxiliaryAttribute(field);
                if(aa != null)
                    if(aa.getValue().equalsIgnoreCase(id))
                        return bh;
            }
        }
        return null;
    }

    // //////////////////
    // LAYERABLE METHODS
    // //////////////////

    @Override
    public String getLayerLabel()
    {
        return getName();
    }

    @Override
    public int getLayerType()
    {
        return WindowLayer.BOREHOLE;
    }

    /**
     * Returns {minX, minY, maxX, maxY} over boreholes not at (0,0). For a single borehole at (500,
     * 200) the padding below gives {490, 190, 510, 210}. If there are no boreholes, or all are at
     * (0,0), the sentinels stay untouched and every entry becomes NaN.
     */
    @Override
    public double[] getBounds()
    {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        if(hasBoreholes())
        {
            for(Borehole bh : getBoreholes())
            {
                // Boreholes at (0,0) are left out so that unlocated records do not stretch the
                // extent to the origin.
                if(bh.isAtZeroZero())
                    continue;
                minX = Math.min(minX, bh.getX());
                minY = Math.min(minY, bh.getY());
                maxX = Math.max(maxX, bh.getX());
                maxY = Math.max(maxY, bh.getY());
            }

            // A zero-width extent is widened by 10 on each side so that the layer has a drawable
            // area; when every borehole was skipped, min and max are still the opposite sentinels,
            // not equal, so no padding happens.
            if(minX == maxX)
            {
                minX -= 10.0;
                maxX += 10.0;
            }

            if(minY == maxY)
            {
                minY -= 10.0;
                maxY += 10.0;
            }
        }

        if(minX == Double.MAX_VALUE)
            minX = Double.NaN;
        if(minY == Double.MAX_VALUE)
            minY = Double.NaN;
        if(maxX == -Double.MAX_VALUE)
            maxX = Double.NaN;
        if(maxY == -Double.MAX_VALUE)
            maxY = Double.NaN;

        double[] extent = new double[] {minX, minY, maxX, maxY};

        return extent;
    }

    /**
     * Returns the borehole closest to (x, y) within the tolerance, or null if none is that close.
     * Unlike getBounds, boreholes at (0,0) are considered here.
     */
    public Borehole find(double x, double y, double tolerance)
    {
        Borehole match = null;
        double lastDistance = Double.MAX_VALUE;

        if(hasBoreholes())
        {
            Point2D.Double queryPoint = new Point2D.Double(x, y);
            for(Borehole bh : getBoreholes())
            {
                Point2D.Double dataPoint = new Point2D.Double(bh.getX(), bh.getY());
                double distance = PointLineUtils.detectDistanceBetweenPoints2D(queryPoint,
                        dataPoint);
                // The strict less-than keeps the earlier borehole on equal distances; with
                // tolerance 5, boreholes at distances 3 and 3 give the first one.
                if(distance <= tolerance && distance < lastDistance)
                {
                    match = bh;
                    lastDistance = distance;
                }
            }
        }

        return match;
    }

    @Override
    public String getUUID()
    {
        // Reading the UUID has a side effect: when none is stored, a new one is generated and
        // saved, so later calls return that same value.
        AuxiliaryAttribute uuidAttr = getAuxiliaryAttributes().getAuxiliaryAttribute("UUID");
        String uuidStr = "";
        if((uuidAttr != null) && (uuidAttr.getValue() != null))
            uuidStr = uuidAttr.getValue();
        else
        {
            String newUUID = IDGenerator.generateBasicUID();
            getAuxiliaryAttributes().setAuxiliaryAttribute("UUID", newUUID);
            uuidStr = newUUID;
        }
        return uuidStr;
    }

    public boolean contains(Borehole borehole)
    {
        // Membership is by reference identity, not equals, so a different Borehole instance with
        // the same data is not counted; containsByID compares location IDs instead.
        if(hasBoreholes() && (borehole != null))
        {
            for(Borehole bh : getBoreholes())
            {
                if(bh == borehole)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public double getMaxGroundLevel()
    {
        // Returns -Double.MAX_VALUE when the dataset is empty or no borehole has a collar height,
        // so callers must treat that value as "none".
        double maxVal = -Double.MAX_VALUE;

        if(hasBoreholes())
        {
            for(Borehole bh : getBoreholes())
            {
                if(bh.hasCollarHeight())
                {
                    maxVal = Math.max(maxVal, bh.getCollarHeight());
                }
            }
        }
        return maxVal;
    }

    public boolean hasZeroZeroLocations()
    {
        if(hasBoreholes())
        {
            for(Borehole bh : getBoreholes())
            {
                if(bh.isAtZeroZero())
                {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public TableManager getTableManager()
    {
        // Created on first access, so this never returns null unless setTableManager was given
        // null.
        if(tableManager == null)
            tableManager = TableManager.newInstance();
        return tableManager;
    }

    @Override
    public void setTableManager(TableManager tableManager)
    {
        this.tableManager = tableManager;
    }

    public void addTableUUID(String tableUUID)
    {
        // The list is created on first add; duplicates are not checked and are kept.
        if(tableUUIDs == null)
            tableUUIDs = new ArrayList<String>();
        tableUUIDs.add(tableUUID);
    }

    public List<String> getTableUUIDs()
    {
        return tableUUIDs;
    }


    public void sortByID()
    {
        // Sorts the list returned by getBoreholes with a case-sensitive compareTo on location IDs,
        // unlike the lookups below, which ignore case.
        Collections.sort(getBoreholes(), new Comparator<Borehole>()
        {
            public int compare(Borehole a, Borehole b)
            {
                return a.getLocationID().compareTo(b.getLocationID());
            }
        });

    }


    public Borehole getBoreholeByLocationID(String locationID)
    {
        if(hasBoreholes())
        {
            for(Borehole bh : getBoreholes())
            {
                // Boreholes without a location ID are skipped, and the first case-insensitive
                // match in list order is returned.
                if(bh.getLocationID() != null && bh.getLocationID().equalsIgnoreCase(locationID))
                    return bh;
            }
        }
        return null;
    }

    /**
     * Whether imported from AGS
     */
    public boolean isAGS()
    {
        // Counts as AGS when the AGS_VERSION attribute value has any characters;
        // isAGSImportedDataset applies the same test by comparing against the empty string.
        String agsVersion = this.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
        if(agsVersion.length() > 0)
            return true;
        return false;
    }

    public boolean isAGSExportable()
    {
        // AGS export is offered for datasets from the template import or the BBD import; a dataset
        // that only came from AGS does not qualify by this test.
        if(isGroundhogExcelDataset() || isBigBoreholDigDataset())
            return true;
        return false;
    }


    public boolean isGroundhogExcelDataset()
    {
        String excelImport = this.getAuxiliaryAttributes()
                .getAttributeValue(GROUNDHOG_TEMPLATE_IMPORT_ATTRIBUTE);
        // True only when the template-import attribute holds "TRUE", ignoring case.
        return excelImport.equalsIgnoreCase("TRUE");
    }


    public boolean isBigBoreholDigDataset()
    {
        String excelImport = this.getAuxiliaryAttributes().getAttributeValue("BBD");
        // The attribute keyed "BBD" must itself hold the value "BBD", ignoring case.
        return excelImport.equalsIgnoreCase("BBD");
    }

    /**
     * Whether imported from AGS
     */
    public boolean isAGSImportedDataset()
    {
        String excelImport = this.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
        return !excelImport.equalsIgnoreCase("");
    }

    public boolean containsByID(Borehole newBH)
    {
        // A null borehole, an empty dataset or a borehole without a location ID all give false,
        // and existing boreholes without an ID are skipped; IDs are compared ignoring case.
        if(newBH == null)
            return false;
        if(!hasBoreholes())
            return false;
        String newID = newBH.getLocationID();
        if(newID == null)
            return false;
        for(Borehole existingBorehole : getBoreholes())
        {
            if(existingBorehole.getLocationID() == null)
                continue;
            if(existingBorehole.getLocationID().equalsIgnoreCase(newID))
                return true;
        }
        return false;
    }

    /**
     * determine if this table is held by this dataset's table manager
     * 
     * @param table
     * @return
     */
    public boolean containsTable(Table table)
    {
        // A dataset whose manager was never created holds no tables, so this answers false without
        // creating one.
        if(this.tableManager == null)
            return false;
        return tableManager.containsTable(table);
    }
}
