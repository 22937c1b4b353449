package uk.ac.draviren.squirrel.api.geologicalobjects;

/**
 * The 'classic' (very simple) stratigraphic log is given by the 
 * IntervalBasedBoreholeInterpretation class. 
 *
 *                  +------------+-----+    depth = -1m
 *                  |A0          |     |
 *                  |            |     |
 *                  |            |     |
 *                  +------------+-----+    depth = -2.5m
 *                  |B1          |     |
 *                  |            |     |
 *                  |            |     |
 *                  |            |     |
 *                  +------------+     |    depth = -5m
 *                  |C2                |
 *                  |                  |
 *                  | More C2 could be |
 *                  | here..           |
 *                  |                  |
 *                  |                  |
 *                  +------------+-----+    depth = -10m
 *                  |D3          |     |
 *                  |            |     |
 *                  |            |     |
 *                  +------------+-----+    depth = -12m
 *                  |A4          |     |
 *                  |            |     |
 *                  |            |     |
 *                  +------------+     |    depth = -14m
 *                  |C5                |
 *                  |                  |
 *                  | More C5 could be |
 *                  | here..           |
 *                  |                  |
 *                  |                  |
 *                  +------------+-----+    depth = -24m
 *
 * Here we record the rock code (defined by GeologicalAttribution implementation) to 
 * depths that describes the start and end of the segment that is to certain rock code.  
 * The depth relative to the datum plate of the log is measured to the percussion surface. 
 * In its simple form, rock to a depth has a single interpretation.
 */
public class IntervalBasedBoreholeInterpretation extends BoreholeInterpretation
{
}
