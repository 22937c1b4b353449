package uk.ac.draviren.squirrel.api.geometry.tests;

import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.OutcropSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SnapObject;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Apply the Unconformity derivation code to some mocked up examples.
 * Aim to replicate the 3 main scenarios for unconformities.
 * Discontinuity within outcrop
 * Discontinuity within subsurface
 * Discontinuity partly subsurface & partly at outcrop. 
 */
public class UnconformityDerivationTest {

	/**
	 * Test the main derivation code.
	 * 
	 * @param args - not used
	 */

	public static final void main(final String args[]) {
		// The same few variables are reassigned for every vertex. A vertex only carries the snap
		// object that setSnapObject is called with before addVertex.
		WZVertex testVertex = null;
		SnapObject testSnapObject = null;
		Unconformity testUnconformity1 = null;
		Unconformity testUnconformity2 = null;
		Unconformity testUnconformity3 = null;
		
		CrossSection section1 = new CrossSection();
		// This rockhead unconformity is shared by cl1, cl2 and cl3, so the derivation has to
		// gather pieces from three lines for one discontinuity.
		testUnconformity1 = new Unconformity();
		testUnconformity1.setName("testUc1");
		testUnconformity1.setType(Unconformity.UNCONFORMITYTYPE.ROCKHEAD);
		
		CorrelationLine cl1 = new CorrelationLine();
		
		/**
		 * Show a top that starts on section extent lines, has 1 subsurface correlation line
		 */
		testVertex = new WZVertex(50, 22.3);
		// The first vertex snaps to the section extent, which ties this top to the edge of the
		// section.
		testSnapObject = new SectionExtentSnapObject();
		((SectionExtentSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity1);
		testVertex.setSnapObject(testSnapObject);
		cl1.addVertex(testVertex);
		testVertex = new WZVertex(58, 32.3);
		cl1.addVertex(testVertex);
		testVertex = new WZVertex(65.2, 33.3);
		cl1.addVertex(testVertex);
		
		testVertex = new WZVertex(70, 38.21);
		cl1.addVertex(testVertex);

		testVertex = new WZVertex(76.1, 33.3);
		// The snapped vertex at (76.1, 33.3) is where cl2 starts, so the two lines share this
		// point.
		testSnapObject = new CorrelationLineSnapObject();
		((CorrelationLineSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity1);
		testVertex.setSnapObject(testSnapObject);
		cl1.addVertex(testVertex);
		
		testVertex = new WZVertex(80, 31.51);
		testSnapObject = new OutcropSnapObject();
		cl1.addVertex(testVertex);
		
		section1.addCorrelationLine(cl1);
		
		CorrelationLine cl2 = new CorrelationLine();
		
		/**
		 * Start a 2nd correlation line with on the first; show that the Uc properly partitions
		 */
		testVertex = new WZVertex(76.1, 33.3);
		// These coordinates and this unconformity match cl1's snapped end vertex, which is what
		// links cl2 to cl1.
		testSnapObject = new CorrelationLineSnapObject();
		((CorrelationLineSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity1);
		testVertex.setSnapObject(testSnapObject);
		cl2.addVertex(testVertex);
		
		testVertex = new WZVertex(88, 32.3);
		cl2.addVertex(testVertex);
		
		testVertex = new WZVertex(95.2, 43.3);
		cl2.addVertex(testVertex);
		
		testVertex = new WZVertex(100, 48.21);
		cl2.addVertex(testVertex);
		
		testVertex = new WZVertex(106.1, 55.3);
		testSnapObject = new CorrelationLineSnapObject();
		((CorrelationLineSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity1);
		testVertex.setSnapObject(testSnapObject);
		cl2.addVertex(testVertex);
		
		testVertex = new WZVertex(120, 30.51);
		testSnapObject = new OutcropSnapObject();
		cl2.addVertex(testVertex);
		
		section1.addCorrelationLine(cl2);
		
		/**
		 * Mock up a scenario whereby we get the same top sandwiched between
		 * strata from 2 different correlation lines
		 */
		CorrelationLine cl3 = new CorrelationLine();

		// cl3 is also tagged with the rockhead unconformity. It does not share a point with cl2's
		// snapped vertex at (106.1, 55.3).
		testVertex = new WZVertex(106, 17.9);
		testSnapObject = new CorrelationLineSnapObject();
		((CorrelationLineSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity1);
		testVertex.setSnapObject(testSnapObject);
		cl3.addVertex(testVertex);
		
		testVertex = new WZVertex(160, 12.3);
		cl3.addVertex(testVertex);
		
		testVertex = new WZVertex(166.1, 15.3);
		// An outcrop snap tagged with the unconformity marks where this top reaches outcrop.
		testSnapObject = new OutcropSnapObject();
		((OutcropSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity1);
		testVertex.setSnapObject(testSnapObject);
		cl3.addVertex(testVertex);
		
		testVertex = new WZVertex(172, 30.51);
		testSnapObject = new OutcropSnapObject();
		cl3.addVertex(testVertex);
		
		section1.addCorrelationLine(cl3);

		/// 2nd Uc
		testUnconformity2 = new Unconformity();
		testUnconformity2.setName("testUc2");
		// A second, erosional unconformity means the result should hold lines for more than one
		// discontinuity.
		testUnconformity2.setType(Unconformity.UNCONFORMITYTYPE.INSOLIDGEOLOGYEROSIONAL);
		
		CorrelationLine cl5 = new CorrelationLine();
		
		/**
		 * Show a top that starts on section extent lines, has 1 subsurface correlation line
		 */
		testVertex = new WZVertex(50, 122.3);
		// cl5 reuses cl1's x positions but with z above 100, which keeps it apart from the first
		// set.
		testSnapObject = new SectionExtentSnapObject();
		((SectionExtentSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity2);
		testVertex.setSnapObject(testSnapObject);
		cl5.addVertex(testVertex);
		testVertex = new WZVertex(58, 152.3);
		cl5.addVertex(testVertex);
		testVertex = new WZVertex(65.2, 153.3);
		cl5.addVertex(testVertex);
		
		testVertex = new WZVertex(70, 158.21);
		cl5.addVertex(testVertex);

		testVertex = new WZVertex(76.1, 153.3);
		testSnapObject = new CorrelationLineSnapObject();
		((CorrelationLineSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity2);
		testVertex.setSnapObject(testSnapObject);
		cl5.addVertex(testVertex);
		
		testVertex = new WZVertex(80, 151.51);
		testSnapObject = new OutcropSnapObject();
		cl5.addVertex(testVertex);
		
		section1.addCorrelationLine(cl5);
		
		/**
		 * Mock up a scenario whereby we get a top sandwiched between
		 * strata just from a correlation line that is not connected 
		 * to the section end lines
		 */
		CorrelationLine cl4 = new CorrelationLine();

		// cl4 starts at x 56, inside cl5's span. Neither of its ends touches a section extent.
		testVertex = new WZVertex(56, 147.9);
		testSnapObject = new CorrelationLineSnapObject();
		((CorrelationLineSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity2);
		testVertex.setSnapObject(testSnapObject);
		cl4.addVertex(testVertex);
		
		testVertex = new WZVertex(60, 152.3);
		cl4.addVertex(testVertex);
		
		testVertex = new WZVertex(66.1, 155.3);
		testSnapObject = new OutcropSnapObject();
		((OutcropSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity2);
		testVertex.setSnapObject(testSnapObject);
		cl4.addVertex(testVertex);
		
		testVertex = new WZVertex(72, 160.51);
		testSnapObject = new OutcropSnapObject();
		cl4.addVertex(testVertex);
		
		section1.addCorrelationLine(cl4);

		/**
		 * throw in what should be an ill defined Uc, which should be excluded from the usual processing
		 */
		testUnconformity3 = new Unconformity();
		testUnconformity3.setName("testUc3");
		testUnconformity3.setType(Unconformity.UNCONFORMITYTYPE.INSOLIDGEOLOGYEROSIONAL);
		// cl7 gets a single vertex, too few to form a line, and is the case expected to be
		// excluded.
		CorrelationLine cl7 = new CorrelationLine();

		testVertex = new WZVertex(36, 247.9);
		testSnapObject = new CorrelationLineSnapObject();
		((CorrelationLineSnapObject)testSnapObject).setDiscontinuityRepresentation(testUnconformity3);
		testVertex.setSnapObject(testSnapObject);
		cl7.addVertex(testVertex);
		
		section1.addCorrelationLine(cl7);	
		
		
		List<CorrelationLine> unconformityLines = section1.getImpliedUnconformityLines();
		for(CorrelationLine ucLine : unconformityLines) {
			// Both branches call getDiscontinuityRepresentation().getName(). Every returned line
			// must therefore carry a representation, or this throws NullPointerException.
			if(!ucLine.getVertices().isEmpty()) {
				System.out.print("Unconformity Line: "+ucLine.getDiscontinuityRepresentation().getName()+";\n\n"+ucLine.toString()+"\n\n");
			} else {
				System.out.print("Unconformity Line:\n\n"+ucLine.getDiscontinuityRepresentation().getName()+";\n\n"+"Has no vertices"+"\n\n");
			}
		}
	}
}
