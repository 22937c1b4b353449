package ogms.spikesolutions;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * This class is used to represent a shape via "cells" that are either true or false.
 *
 */
class Block {

	/**
	 * Indexed shape[row][col], where true cells are filled. Rows are assumed to share the length
	 * of row 0.
	 */
	boolean shape[][];

	Block(boolean shape[][]){
			this.shape = shape;
	}
	
	/**
	 * Rotates the shape 90-degrees counter-clockwise
	 */
	void rotate90(){
			// Rotation swaps the dimensions, so a 2x3 shape becomes 3x2.
			boolean out[][] = new boolean[shape[0].length][shape.length];
			for (int i = 0; i < shape.length; i++) {
					for (int j = 0; j < shape[0].length; j++) {
							// The last source column becomes the first output row, which gives the
							// counter-clockwise turn.
							out[j][i] = shape[i][shape[0].length - 1 - j];
					}
			}
			// A new array replaces the reference, so the array passed to the constructor is never
			// modified by rotation.
			shape = out;	
	}
	
	/**
	 * Prints a header followed by one line break per row of the shape.
	 */
	void printBlock(){
			System.out.println("Printing block shape");
			for(int row = 0; row < shape.length; row++){
					for(int col = 0; col < shape[row].length; col++){
							boolean thisCell = shape[row][col];
					}
					System.out.print("\n"); // next row
			}
	}
	
	/**
	 * x and y are the top-left pixel. False cells still advance the position, which keeps gaps in
	 * the shape.
	 */
	void draw(Graphics2D g2d, int x, int y, int cellSize){
			int xPos = x;
			int yPos = y;
			for(int row = 0; row < shape.length; row++){
					for(int col = 0; col < shape[row].length; col++){
							boolean thisCell = shape[row][col];
							if(thisCell){
									Rectangle2D.Float cell = new Rectangle2D.Float(xPos, yPos, cellSize, cellSize);
									// add a little shine
									GradientPaint gradient = new GradientPaint(0, 0, Color.blue, 5, 5, Color.lightGray, true);
									g2d.setPaint(gradient);
									g2d.fill(cell);
									g2d.setPaint(Color.white);
									g2d.draw(cell);
									g2d.setPaint(Color.black);
									// dark bevel along the right and bottom edges
									Line2D.Float bevel1 = new Line2D.Float(xPos + cellSize - 1, yPos + 1, xPos + cellSize - 1, yPos + cellSize - 1);
									g2d.draw(bevel1);
									Line2D.Float bevel2 = new Line2D.Float(xPos + 1, yPos + cellSize - 1, xPos + cellSize - 1, yPos + cellSize - 1);
									g2d.draw(bevel2);
									g2d.setPaint(Color.white);
							}
							xPos += cellSize;
					}
					xPos = x;
					yPos += cellSize;
			}
	}

}
