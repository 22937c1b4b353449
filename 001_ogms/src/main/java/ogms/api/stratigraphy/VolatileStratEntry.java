/*
 * Records one stratigraphic entity together with lists of entities older and younger than it. Each
 * list is created on its first add.
 */
package ogms.api.stratigraphy;

import java.util.ArrayList;
import java.util.List;

public class VolatileStratEntry
{
	private StratEntity rockCode;
	private List<StratEntity> listOlderRocks = null;
	private List<StratEntity> listYoungerRocks = null;

	public VolatileStratEntry(StratEntity rc)
	{
		rockCode = rc;
	}

	/**
	 * Throws NullPointerException if the entry was built with a null entity.
	 */
	public String getRockCode()
	{
		return rockCode.getName();
	}

	public void addItemToListOlderRocks(StratEntity or)
	{
		if (listOlderRocks == null)
		{
			listOlderRocks = new ArrayList<StratEntity>();
		}
		listOlderRocks.add(or);
	}

	public void addAllItemsToListOlderRocks(List<StratEntity> ors)
	{
		if (listOlderRocks == null)
		{
			listOlderRocks = new ArrayList<StratEntity>();
		}
		// A null argument makes ArrayList.addAll throw NullPointerException, after the empty list
		// has already been created.
		listOlderRocks.addAll(ors);
	}

	public void addItemToListYoungerRocks(StratEntity yr)
	{
		if (listYoungerRocks == null)
		{
			listYoungerRocks = new ArrayList<StratEntity>();
		}
		listYoungerRocks.add(yr);
	}

	public void addAllItemsToListYoungerRocks(List<StratEntity> yrs)
	{
		if (listYoungerRocks == null)
		{
			listYoungerRocks = new ArrayList<StratEntity>();
		}
		listYoungerRocks.addAll(yrs);
	}

	/**
	 * Returns null, not an empty list, until something is added.
	 */
	public List<StratEntity> getListOlderRocks()
	{
		return listOlderRocks;
	}

	public List<StratEntity> getListYoungerRocks()
	{
		return listYoungerRocks;
	}
}
