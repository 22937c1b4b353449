package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Representation is WZ vectors
 *
 */
public class Profile
{
	private String profileSource;
	private ArrayList<ProfileLine> profileLines;
	private ProfileLine simplifiedProfileLine;
	
	public Profile()
	{
		this.profileSource = "UNKNOWN";
		this.profileLines = new ArrayList<ProfileLine>();
		this.simplifiedProfileLine = null;
	}
	
	public void setProfileSource( String source )
	{
		this.profileSource = source;
	}
	
	public String getProfileSource()
	{
		return this.profileSource;
	}
	
	public void addProfileLine(ProfileLine pLine)
	{
		this.profileLines.add(pLine);
	}
	
	public void removeProfileLines()
	{
		this.profileLines.clear();
	}
	
	/**
	 * Returns the live list, so adding or clearing through it changes this profile.
	 */
	public ArrayList<ProfileLine> getProfileLines()
	{
		return this.profileLines;
	}
	
	public ProfileLine getSimplifiedProfileLine()
	{
		return this.simplifiedProfileLine;	
	}
	
	public void addVertex(WZVertex wzv)
	{
		if(this.getProfileLines().size() == 0)
		{
			ProfileLine pLine = new ProfileLine();
			this.addProfileLine(pLine);	
		}
		this.getProfileLines().get(0).addVertex(wzv);		
	}
	
	public boolean hasGeometry()
	{
		if(this.getProfileLines().size() > 0)
		{
			return true;	
		}
		else
		{
			return false;	
		}
	}
	
	public ProfileLine getFirstProfileGeometry()
	{
		if(!this.hasGeometry())
		{
			return null;	
		}
		return this.getProfileLines().get(0);	
	}
}
