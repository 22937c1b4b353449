/*
 * Walks the project wizard by clicking fixed points in its drawn chooser and step panels, setting
 * fields on the event thread and pressing named buttons. After each step it checks the session
 * state that the step changes. clickAt paints a panel before clicking it and posts the click
 * without waiting, so dialogs the click opens are handled by answer, click or waitFor afterwards.
 * Each test disposes of the wizard on the event thread once it has finished with it.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.uicomponents.wizard.ChooseWizardPanel;
import ogms.uicomponents.wizard.ProjectWizardDialog;
import ogms.uicomponents.wizard.SubWizardPanelGeologyCodes;
import ogms.uicomponents.wizard.WizardStepsPanel;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.session.GroundhogProject;

/**
 * Steps through the standard project wizard from the Configure Project button: project details, a bounding
 * box that becomes the project boundary in a map window, a fixed elevation grid made the surface layer,
 * and a new layer code in the project scheme.
 */
class ProjectWizardTest {

	@Test
	void standardWizardSetsDetailsBoundarySurfaceGridAndLayerCode() throws Exception {
		MainWindow mw = RunningProgram.start();
		click(mw, "Configure Project");
		// The chooser is recognised by the ChooseWizardPanel inside it, not by its window class.
		Window chooser = waitFor(w -> find(w, ChooseWizardPanel.class, p -> true) != null);
		// the "Standard Project" area of the chooser
		clickAt(find(chooser, ChooseWizardPanel.class, p -> true), 100, 75);
		Window wizard = waitFor(w -> w instanceof ProjectWizardDialog);
		assertEquals("Project Configuration Wizard [Standard]", ((ProjectWizardDialog) wizard).getTitle());

		// Project and Location: details, then the bounding box
		edt(() -> {
			// The exact-class match skips subclasses, such as the formatted text fields inside
			// JSpinner editors, so the first plain text field gets the name.
			find(wizard, JTextField.class, t -> t.getClass() == JTextField.class).setText("Wizard site");
			List<JSpinner> box = new ArrayList<>();
			// List.add returns true, so the predicate never matches. It only collects each spinner
			// that find tests into box.
			find(wizard, JSpinner.class, s -> !box.add(s));
			// The order is x minimum, x maximum, y minimum, y maximum, as the checks on the
			// boundary's maxX of 401000 and minY of 300000 confirm.
			box.get(0).setValue(400000);
			box.get(1).setValue(401000);
			box.get(2).setValue(300000);
			box.get(3).setValue(300500);
			return null;
		});
		click(wizard, "Apply Project Details");
		// Each Apply button is waited on through the session, since its work lands after the click
		// returns.
		waitUntil(() -> "Wizard site".equals(SessionWorkspace.getProject().getValue(GroundhogProject.NAME)), "project name set");
		click(wizard, "Apply Bounding Box");
		waitUntil(() -> ShapeLayerManager.getLayer("Project Boundary") != null, "boundary layer");
		MapShapeLayer boundary = ShapeLayerManager.getLayer("Project Boundary");
		assertEquals(401000, boundary.getMaxX());
		assertEquals(300000, boundary.getMinY());
		// The boundary must also be added to the layers of the active map window.
		assertTrue(edt(() -> SessionWorkspace.getActiveMapWindow().getMapWindowConfiguration().getLayers().stream()
				.anyMatch(l -> "Project Boundary".equals(l.getName()))));

		// Elevation Grid: a fixed value grid over the boundary, kept in the home folder
		clickAt(find(wizard, WizardStepsPanel.class, p -> true), 30, 145);
		edt(() -> {
			// The spinner is picked out by its tooltip.
			find(wizard, JSpinner.class, s -> "Set the elevation of the grid (metres)".equals(s.getToolTipText())).setValue(42.5);
			return null;
		});
		click(wizard, "Create the grid");
		// The grid is put in the home folder, and the two messages that follow are dismissed.
		answer(null, "Add to HOME folder");
		answer(null, "OK");
		answer(null, "OK");
		assertEquals("FIXED ELEVATION GRID.asc", SessionWorkspace.getModelCap().getName());
		// (400500, 300250) is the middle of the box, which runs 400000 to 401000 by 300000 to
		// 300500, so it lies inside the grid and reads 42.5.
		assertEquals(42.5, SessionWorkspace.getModelCap().getValueAt(new Coord(400500, 300250)), 1e-9);

		// Layers and Colours: a new code through the code editor
		clickAt(find(wizard, WizardStepsPanel.class, p -> true), 30, 185);
		waitUntil(() -> find(wizard, SubWizardPanelGeologyCodes.class, p -> true) != null, "layers and colours step");
		clickAt(find(wizard, SubWizardPanelGeologyCodes.class, p -> true), 30, 57);
		Window editor = waitFor(w -> w instanceof CodeEditingPanel);
		edt(() -> {
			find(editor, JTextField.class, t -> t.getClass() == JTextField.class).setText("WIZCLAY");
			return null;
		});
		click(editor, "Save");
		// The code saved in the editor must reach the project layer scheme.
		waitUntil(() -> RockCodeLibrary.getProjectLayerScheme().getEntryByCode("WIZCLAY") != null, "layer code added");
		edt(() -> {
			wizard.dispose();
			return null;
		});
	}

	@Test
	void gridFromBoreholeTopsHoldsTheTopLeftBoreholeAtItsPlace() throws Exception {
		// The small project supplies the borehole dataset the grid is built from.
		SmallProject.load();
		click(SessionWorkspace.getMainWindow(), "Configure Project");
		Window chooser = waitFor(w -> find(w, ChooseWizardPanel.class, p -> true) != null);
		clickAt(find(chooser, ChooseWizardPanel.class, p -> true), 100, 75);
		Window wizard = waitFor(w -> w instanceof ProjectWizardDialog);
		clickAt(find(wizard, WizardStepsPanel.class, p -> true), 30, 145);
		click(wizard, "Create the grid from the borehole tops in the selected borehole dataset");
		answer(null, "Add to HOME folder");
		answer(null, "OK");
		// BH1 (400100, 300010, 50) is the westernmost and northernmost borehole of the project
		assertEquals(50, edt(() -> SessionWorkspace.getModelCap().getValueAt(new Coord(400100, 300010))), 0.01);
		// back to the first step, where the wizard opens next time
		clickAt(find(wizard, WizardStepsPanel.class, p -> true), 30, 65);
		edt(() -> {
			wizard.dispose();
			return null;
		});
	}

	@Test
	void projectDetailsWithAnAmpersandComeBackWithTheSavedProject(@TempDir Path dir) throws Exception {
		MainWindow mw = RunningProgram.start();
		click(mw, "Configure Project");
		Window chooser = waitFor(w -> find(w, ChooseWizardPanel.class, p -> true) != null);
		clickAt(find(chooser, ChooseWizardPanel.class, p -> true), 100, 75);
		Window wizard = waitFor(w -> w instanceof ProjectWizardDialog);
		edt(() -> {
			find(wizard, JTextField.class, t -> t.getClass() == JTextField.class).setText("Smith & Sons site");
			return null;
		});
		click(wizard, "Apply Project Details");
		waitUntil(() -> "Smith & Sons site".equals(SessionWorkspace.getProject().getValue(GroundhogProject.NAME)), "project name set");
		edt(() -> {
			wizard.dispose();
			return null;
		});

		File gop = dir.resolve("site.gop").toFile();
		menu("Session", "Save Project (*.gop)");
		choose(gop);
		// Dismisses the message shown after saving.
		answer(null, "OK");
		menu("Session", "Clear Session");
		answer(null, "Yes");
		// The name must change when the session is cleared, so the final check can only pass if
		// loading brought it back.
		waitUntil(() -> !"Smith & Sons site".equals(SessionWorkspace.getProject().getValue(GroundhogProject.NAME)), "session cleared");
		menu("Session", "Load Project (*.gop)");
		choose(gop);
		// Loading counts as done once the main window title ends with the file name.
		waitUntil(() -> mw.getTitle().endsWith(" site.gop"), "project loaded");
		assertEquals("Smith & Sons site", edt(() -> SessionWorkspace.getProject().getValue(GroundhogProject.NAME)));
	}

	/** Paints the panel so its click areas exist, then clicks it at (x, y) without waiting. */
	private static void clickAt(JComponent panel, int x, int y) throws Exception {
		waitUntil(panel::isShowing, "panel shown");
		edt(() -> {
			panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
			return null;
		});
		// The click is posted with invokeLater because a click that opens a modal dialog would
		// keep invokeAndWait from returning until that dialog closed.
		SwingUtilities.invokeLater(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}
}
