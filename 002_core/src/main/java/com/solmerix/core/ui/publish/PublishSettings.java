/*
 * Static fields hold session state that clearDataset resets together, and IntervalPanel reads the
 * dataset and page from here to decide which page buttons to show. Each instance carries one
 * publish run's options, all fixed in the constructor and afterwards only read through getters.
 */
package com.solmerix.core.ui.publish;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

/**
 * The session's loaded dataset, selected location and GEOL summary page (static), and the
 * options of one publish run as chosen in the PublishOptionsPanel (instance).
 */
public final class PublishSettings {

	/**
	 * When this is null, IntervalPanel.rebuild adds no page buttons.
	 */
	private static BoreholeDataset dataset;
	/**
	 * Written by setBorehole and set back to null by clearDataset.
	 */
	private static Borehole borehole;
	/** GEOL summary page of the selected location, from 1. */
	private static int page = 1;

	/**
	 * Options of one publish run, in the same order as the constructor's parameters.
	 */
	private final String outputFolder;
	private final boolean colour;
	private final boolean singlePdf;
	private final boolean boreholesIncluded;
	private final boolean trialPitsIncluded;
	private final boolean dynamicProbesIncluded;
	private final boolean draftWatermark;
	private final boolean statusFinal;
	private final boolean combinedTemplate;
	private final boolean keyPageIncluded;
	private final boolean photosIncluded;
	private final boolean fourPhotosPerPage;
	private final boolean supplementaryInfoIncluded;
	/**
	 * Kept as the text chosen in the options panel and not parsed here.
	 */
	private final String outputScale;
	/**
	 * Must not be null, because isShowStatus calls length on it; an empty string means that no
	 * name is given.
	 */
	private final String checkedBy;
	private final String approvedBy;

	public PublishSettings(String outputFolder, boolean colour, boolean singlePdf,
			boolean boreholesIncluded, boolean trialPitsIncluded, boolean dynamicProbesIncluded,
			boolean draftWatermark, boolean statusFinal, boolean combinedTemplate,
			boolean keyPageIncluded, boolean photosIncluded, boolean fourPhotosPerPage,
			boolean supplementaryInfoIncluded, String outputScale, String checkedBy, String approvedBy) {
		this.outputFolder = outputFolder;
		this.colour = colour;
		this.singlePdf = singlePdf;
		this.boreholesIncluded = boreholesIncluded;
		this.trialPitsIncluded = trialPitsIncluded;
		this.dynamicProbesIncluded = dynamicProbesIncluded;
		this.draftWatermark = draftWatermark;
		this.statusFinal = statusFinal;
		this.combinedTemplate = combinedTemplate;
		this.keyPageIncluded = keyPageIncluded;
		this.photosIncluded = photosIncluded;
		this.fourPhotosPerPage = fourPhotosPerPage;
		this.supplementaryInfoIncluded = supplementaryInfoIncluded;
		this.outputScale = outputScale;
		this.checkedBy = checkedBy;
		this.approvedBy = approvedBy;
	}

	public static BoreholeDataset getDataset() {
		return dataset;
	}

	public static void setDataset(BoreholeDataset dataset) {
		PublishSettings.dataset = dataset;
	}

	/**
	 * Clears the dataset and the location, and puts the page back to 1, so the next dataset's
	 * summary opens on its first page.
	 */
	public static void clearDataset() {
		dataset = null;
		borehole = null;
		page = 1;
	}

	public static void setBorehole(Borehole borehole) {
		PublishSettings.borehole = borehole;
	}

	public static int getPage() {
		return page;
	}

	/**
	 * No range check is made here. IntervalPanel offers UP while the page is above 1, and DOWN
	 * while page × 10 is less than the interval count.
	 */
	public static void setPage(int page) {
		PublishSettings.page = page;
	}

	public String getOutputFolder() { return outputFolder; }
	public boolean isColour() { return colour; }
	public boolean isSinglePdf() { return singlePdf; }
	public boolean isBoreholesIncluded() { return boreholesIncluded; }
	public boolean isTrialPitsIncluded() { return trialPitsIncluded; }
	public boolean isDynamicProbesIncluded() { return dynamicProbesIncluded; }
	public boolean isDraftWatermark() { return draftWatermark; }
	public boolean isStatusFinal() { return statusFinal; }
	public boolean isCombinedTemplate() { return combinedTemplate; }
	public boolean isKeyPageIncluded() { return keyPageIncluded; }
	public boolean isPhotosIncluded() { return photosIncluded; }
	public boolean isFourPhotosPerPage() { return fourPhotosPerPage; }
	public boolean isSupplementaryInfoIncluded() { return supplementaryInfoIncluded; }
	public String getOutputScale() { return outputScale; }
	public String getCheckedBy() { return checkedBy; }
	public String getApprovedBy() { return approvedBy; }

	/** True when the status line has a checked-by or approved-by name to show. */
	public boolean isShowStatus() {
		// If checkedBy is empty and approvedBy is "X", the result is true; it is false only when
		// both are empty.
		return checkedBy.length() > 0 || approvedBy.length() > 0;
	}
}
