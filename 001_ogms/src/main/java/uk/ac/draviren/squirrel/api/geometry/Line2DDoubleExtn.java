/*
 * Line segment whose equality and hash depend on the exact coordinates of both end points in
 * stored order, so it can act as a key in hash-based collections. A segment with its ends swapped
 * is not equal.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Line2D;

public class Line2DDoubleExtn extends Line2D.Double  {
	
    /**
	 * Version of uid
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Arguments go straight to Line2D.Double in its order: first point x and y, then second point
	 * x and y.
	 */
	public Line2DDoubleExtn(double x1, double x2, double x3, double x4)
    {
            super(x1, x2, x3, x4);


    }

    public boolean equals(Object otherLine2D)
    {
    	
            boolean isEqual = false;





            //check for self-comparison
            if ( this == otherLine2D ) return true;

            // Accepts any Line2D.Double, not only this subclass, so a plain segment with the same
            // ends compares equal.
            if ( !(otherLine2D instanceof Line2D.Double) ) return false;

            Line2D.Double otherLine =  (Line2D.Double) otherLine2D;

            double x1A  = super.getX1();
            double x2A  = super.getX2();
            double y1A  = super.getY1();
            double y2A  = super.getY2();


            double x1B  = otherLine.getX1();
            double x2B  = otherLine.getX2();
            double y1B = otherLine.getY1();
            double y2B  = otherLine.getY2();




            //use equals where possible
            java.lang.Double X1A = new java.lang.Double(x1A);
            java.lang.Double X2A = new java.lang.Double(x2A);
            java.lang.Double X1B = new java.lang.Double(x1B);
            java.lang.Double X2B = new java.lang.Double(x2B);
            java.lang.Double Y1A = new java.lang.Double(y1A);
            java.lang.Double Y2A = new java.lang.Double(y2A);
            java.lang.Double Y1B = new java.lang.Double(y1B);
            java.lang.Double Y2B = new java.lang.Double(y2B);

            if ( X1A.equals(X1B) && Y1A.equals(Y1B) && X2A.equals(X2B) && Y2A.equals(Y2B) )
            {
                    isEqual = true;
            }
            return isEqual;
    }

    public int hashCode()
    {
	    double x1A  = super.getX1();
	    double x2A  = super.getX2();
	    double y1A  = super.getY1();
	    double y2A  = super.getY2();
	    
	    
		// Folds each coordinate's 64-bit pattern into 32 bits by XOR of its halves and combines
		// them with prime 31 in x1, y1, x2, y2 order, so lines equal under equals hash alike.
		final int prime = 31;
		int result = 1;
		long temp1 = java.lang.Double.doubleToLongBits(x1A);
		result = prime * result + (int) (temp1 ^ (temp1 >>> 32));
		temp1 = java.lang.Double.doubleToLongBits(y1A);
		result = prime * result + (int) (temp1 ^ (temp1 >>> 32));
		temp1 = java.lang.Double.doubleToLongBits(x2A);
		result = prime * result + (int) (temp1 ^ (temp1 >>> 32));
		temp1 = java.lang.Double.doubleToLongBits(y2A);
		result = prime * result + (int) (temp1 ^ (temp1 >>> 32));
		return result;
		
    }
	
	
}
