package ogms.uicomponents;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Class representing a borehole-related folder held in the properties tree area.
 */
public class BoreholeRelatedTreeFolder implements Named{

	/**THE TYPE OF FOLDER, IDENTIFIED BY THE NAME.**/
	private String name = null;
	/**THE BOREHOLE TO WHICH THIS FOLDER RELATES.**/
	private Borehole parentBorehole;
	
	/**
	 * Both values are stored as given, with no checks. The name identifies the folder type.
	 */
	public BoreholeRelatedTreeFolder(Borehole b, String name){
		setParentBorehole(b);
		setName(name);
	}

	/**RETURNS THE ASSOCIATED BOREHOLE.
	 * @return the parentBorehole
	 */
	public Borehole getParentBorehole() {
		return parentBorehole;
	}

	/**USED TO SET THE PARENT BOREHOLE ATTRIBUTE.
	 * @param parentBorehole the parentBorehole to set
	 */
	public void setParentBorehole(Borehole parentBorehole) {
		this.parentBorehole = parentBorehole;
	}

	/**
	 * getName and setName implement Named through the same field passed to the constructor.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
}
