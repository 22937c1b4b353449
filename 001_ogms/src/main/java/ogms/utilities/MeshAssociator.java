/*
 * Links triangle meshes and spatial coverages whose names match ignoring case, each request
 * running on a new background thread. buildSpatialCoverageAssociation may offer to reuse a loaded
 * coverage for a mesh. Chosen, that coverage moves from the workspace list onto the mesh, and the
 * mesh's previous coverage returns to the list. Otherwise the mesh generates its own.
 * associateSpatialCoverageToMesh goes the other way, attaching a coverage to the first loaded mesh
 * with its name. Dialogs go through SwingUtilities, and updateTree follows workspace list changes.
 */
package ogms.utilities;

import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;

public class MeshAssociator {
	public static void buildSpatialCoverageAssociation(
			final TriangleMesh tMesh) {
		Thread thread = new Thread() {
			public void run() {
				// need to provide an opportunity to choose from an existing
				// SpatialCoverage
				boolean coverageSet = false;

				if (SessionWorkspace.getCoverages() != null) {
					// The one-element array lets the inner Runnable hand the answer back. It
					// defaults to NO, so a failure in invokeAndWait counts as declining.
					final int[] reply = new int[] { JOptionPane.NO_OPTION };
					try {
						// invokeAndWait blocks this worker thread until the dialog is answered on
						// the event thread.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								reply[0] =
									JOptionPane
										.showConfirmDialog(
												null,
												"Do you wish to try to make an association with spatial coverage which is already loaded?",
												"Use existing coverage",
												JOptionPane.YES_NO_OPTION);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					final int answer = reply[0];

					if (answer == JOptionPane.YES_OPTION) {
						Iterator it = SessionWorkspace.getCoverages().iterator();

						SpatialCoverage remCov = null;

						while (it.hasNext()) {
							SpatialCoverage sc =
									(SpatialCoverage) it.next();

							// A match needs the same name ignoring case and a coverage that is not
							// already the mesh's own; the first match ends the loop.
							if (sc.getName().equalsIgnoreCase(
									tMesh.getName())
									&& (tMesh.getSpatialCoverage() == null || tMesh.getSpatialCoverage() != sc)) {
								coverageSet = true;
								if (tMesh.getSpatialCoverage() != null) {
									// The mesh's old coverage goes back into the workspace list
									// before it is replaced.
									SessionWorkspace.addCoverage(tMesh.getSpatialCoverage());
								}
								tMesh.setSpatialCoverage(sc);

								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										JOptionPane
												.showMessageDialog(
														SessionWorkspace.getMainWindow(),
														"Set new spatial coverage for "
																+ tMesh.getName(),
														"Coverage set",
														JOptionPane.INFORMATION_MESSAGE);
									}
								});

								remCov = sc;
								break;
							}
						}
						// The chosen coverage leaves the list only after iteration ends, so the
						// iterator is not in use when the list changes.
						if (remCov != null) {
							SessionWorkspace.getCoverages().remove(remCov);
							System.out
									.println("number of spatial coverages now = "
											+ SessionWorkspace
													.getCoverages().size());
							SessionWorkspace.updateTree();
						}
					}
				}

				// Reached when no coverages were loaded, the user said no, or no name matched.
				if (!coverageSet) {
					SpatialCoverage sc = tMesh.generateSpatialCoverage();
					SessionWorkspace.updateTree();
					// An empty or null polygon list counts as failure, but only a message is
					// shown; the generated coverage is not removed.
					if (sc.getCoveragePolygons() == null
							|| sc.getCoveragePolygons().size() <= 0) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane
										.showMessageDialog(
												SessionWorkspace.getMainWindow(),
												"No TIN coverage was generated ",
												"Problem generating coverage",
												JOptionPane.ERROR_MESSAGE);
							}
						});
					}
				}
			}
		};
		thread.start();
	}

	public static void associateSpatialCoverageToMesh(final SpatialCoverage sc) {
		Thread thread = new Thread () {
			public void run() {
				boolean associated = false;
				
				if (SessionWorkspace.getLoadedMeshes() != null) {
					for (TriangleMesh eachMesh : SessionWorkspace.getLoadedMeshes()) {
						if (sc.getName().equalsIgnoreCase(eachMesh.getName())) {
							// If the mesh already holds sc, nothing changes and associated stays
							// false, so the error branch below runs.
							if (eachMesh.getSpatialCoverage() != sc) {
								SessionWorkspace.addCoverage(eachMesh.getSpatialCoverage());
								eachMesh.setSpatialCoverage(sc);
								SessionWorkspace.getCoverages().remove(sc);
								SessionWorkspace.updateTree();
								
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Mesh Associated", "Mesh Association Made",
												JOptionPane.INFORMATION_MESSAGE);
									}
								});	
								associated = true;
							}
							// Stops at the first name match, whether or not that mesh was changed.
							break;
						}
					}
					
					if (!associated) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "No assocation ", "Problem finding an associated mesh",
										JOptionPane.ERROR_MESSAGE);
								// These run on the event thread after the modal message closes,
								// returning the unmatched coverage to the workspace list.
								SessionWorkspace.addCoverage(sc);
								SessionWorkspace.updateTree();
							}
						});
					}
				} else {
					// With no loaded meshes, the coverage simply joins the workspace list and no
					// message is shown.
					SessionWorkspace.addCoverage(sc);
					SessionWorkspace.updateTree();
				}
			}
		};
		thread.start();
	}
}
