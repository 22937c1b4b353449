package ogms.api.chaffinch;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

public class EastNorthInterpolationGridMetadata extends InterpolationGridMetadata{
	public EastNorthInterpolationGridMetadata() {
		super(1);
	}

	
	/**
	 * FOR THIS _ONLY_, THE ORIGIN COORD IS THE CENTRE OF THE CELL!! 
	 * 
	 */
	@Override
	public PointXY[] getCoordsForGridSpace() {
		// Cell centres are stored in serpentine order, moving north one cellsize per row. Even
		// rows step west, odd rows step east. Example: origin centre (0,0), cellsize 10, 2 rows by
		// 3 columns gives (0,0),(-10,0),(-20,0),(-20,10),(-10,10),(0,10).
		PointXY[] cellCentrePositionArr = new PointXY[this.getNrows()*this.getNcols()];
		int m = 0;
		int arrayPosn = 0;
		
		PointXY position = this.getGridOriginCentre();
		
		// rows
		for (int k = 0; k < this.getNrows(); k++){
			// A row's first cell shares x with the previous row's last cell; only y has moved.
			cellCentrePositionArr[arrayPosn] = position; // first coord
			arrayPosn++;
			
			// columns
			for (m = 1; m < this.getNcols();m++){
				// this is a wiggly grid, the scan direction alternates from row to row
				if (k %2 == 0){
					position = new Coord(position.getX() - this.getCellsize(),
							position.getY()); // go west
				}else{
					position = new Coord(position.getX() + this.getCellsize(),
							position.getY()); // go east
				}
				
				// add point
				cellCentrePositionArr[arrayPosn] = position; // all coords
				arrayPosn++;
				
			}
			// after the column scan, move one row north
			position = new Coord(position.getX(), position.getY()+this.getCellsize());

		}
		
		return cellCentrePositionArr;
	}
}
