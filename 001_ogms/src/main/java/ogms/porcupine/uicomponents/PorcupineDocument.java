package ogms.porcupine.uicomponents;

import java.util.ArrayList;

/**
 * A named log document of the older log viewer: the logs drawn side by side and the display
 * options shared by them.
 */
public class PorcupineDocument {

	private String name;
	private ArrayList<PorcupineGraphicsLog> logs = new ArrayList<PorcupineGraphicsLog>();
	private boolean showSteppings = true;
	private boolean showTexture = true;
	private boolean showDescriptions = true;

	public PorcupineDocument(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the live list of logs in the document, left to right
	 */
	public ArrayList<PorcupineGraphicsLog> getLogs() {
		return logs;
	}

	public boolean isShowSteppings() {
		return showSteppings;
	}

	public boolean isShowTexture() {
		return showTexture;
	}

	public boolean isShowDescriptions() {
		return showDescriptions;
	}
}
