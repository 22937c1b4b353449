package com.solmerix.core.ui.fileimport;

/**
 * Display modes of the location list: previewing locations and picking them.
 */
public final class DisplayState {

	private static boolean previewMode = false;
	private static boolean selectionMode = false;

	public static void setPreviewMode(boolean previewMode) {
		DisplayState.previewMode = previewMode;
	}

	public static void setSelectionMode(boolean selectionMode) {
		DisplayState.selectionMode = selectionMode;
	}
}
