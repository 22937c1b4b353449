/*
 * Supplies Block instances with one of ten fixed boolean cell patterns, chosen at random and
 * rotated at random. The static initializer fills the patterns, init puts them into the shapes
 * list, and getNewBlock picks one, wraps it in a Block and rotates it zero to three times.
 * Block.rotate90 builds a new array, so the shared patterns stay unchanged.
 */
package ogms.spikesolutions;

import java.util.ArrayList;

class BlockFactory {
		/**
		 * Each pattern is an array of rows; the block below sets only the true cells, and the rest
		 * keep Java's default of false.
		 */
		static boolean blockShape1[][] = new boolean[2][];
		static boolean blockShape2[][] = new boolean[2][];
		static boolean blockShape3[][] = new boolean[2][];
		static boolean blockShape4[][] = new boolean[2][];
		static boolean blockShape5[][] = new boolean[3][];
		static boolean blockShape6[][] = new boolean[3][];
		static boolean blockShape7[][] = new boolean[2][];
		static boolean blockShape8[][] = new boolean[2][];
		static boolean blockShape9[][] = new boolean[2][];
		static boolean blockShape10[][] = new boolean[2][];
		/**
		 * This class only assigns false here, so getNewBlock calls init on every call and rebuilds
		 * shapes from the same ten arrays.
		 */
		static boolean inited;
		/**
		 * Raw list of boolean[][] patterns; getNewBlock casts each entry back.
		 */
		static ArrayList shapes;
		
		static { 
				inited = false;
				// Example: pattern 1 is true,true,true over false,true,false.
				blockShape1[0] = new boolean[3];
				blockShape1[0][0] = true;
				blockShape1[0][1] = true;
				blockShape1[0][2] = true;

				blockShape1[1] = new boolean[3];
				blockShape1[1][1] = true;
				
				

				blockShape2[0] = new boolean[3];
				blockShape2[0][0] = true;
				blockShape2[1] = new boolean[3];
				blockShape2[1][0] = true;
				blockShape2[1][1] = true;	
				blockShape2[1][2] = true;	
				
				blockShape3[0] = new boolean[3];
				blockShape3[0][1] = true;
				blockShape3[0][2] = true;
				blockShape3[1] = new boolean[3];
				blockShape3[1][0] = true;
				blockShape3[1][1] = true;	
				
				blockShape4[0] = new boolean[2];
				blockShape4[0][0] = true;
				blockShape4[0][1] = true;
				blockShape4[1] = new boolean[2];
				blockShape4[1][0] = true;
				blockShape4[1][1] = true;	

				blockShape5[0] = new boolean[3];
				blockShape5[0][0] = true;
				blockShape5[0][1] = true;
				blockShape5[0][2] = true;
				blockShape5[1] = new boolean[3];
				blockShape5[1][1] = true;
				blockShape5[2] = new boolean[3];
				blockShape5[2][1] = true;
				
				blockShape6[0] = new boolean[3];
				blockShape6[0][0] = true;
				blockShape6[0][2] = true;
				
				blockShape6[1] = new boolean[3];
				blockShape6[1][0] = true;
				blockShape6[1][2] = true;
		      
				blockShape6[2] = new boolean[3];
				blockShape6[2][0] = true;
				blockShape6[2][1] = true;
				blockShape6[2][2] = true;
		
				blockShape7[0] = new boolean[3];
				blockShape7[0][2] = true;
				blockShape7[1] = new boolean[3];
				blockShape7[1][0] = true;
				blockShape7[1][1] = true;
				blockShape7[1][2] = true;
				
				blockShape8[0] = new boolean[3];
				blockShape8[0][0] = true;
				blockShape8[0][1] = true;
				blockShape8[1] = new boolean[3];
				blockShape8[1][1] = true;
				blockShape8[1][2] = true;

				blockShape9[0] = new boolean[3];
				blockShape9[0][0] = true;
				blockShape9[0][1] = true;
				blockShape9[1] = new boolean[3];
				blockShape9[1][1] = true;
				blockShape9[1][2] = true;

				blockShape10[0] = new boolean[3];
				blockShape10[0][0] = true;
				blockShape10[1] = new boolean[3];
				blockShape10[1][2] = true;
				
		}
	
		/**
		 * The order of the adds fixes the index getNewBlock draws; index 0 is blockShape1.
		 */
		public static void init(){
				shapes = new ArrayList();	
				shapes.add(blockShape1);
				shapes.add(blockShape2);
				shapes.add(blockShape3);
				shapes.add(blockShape4);
				shapes.add(blockShape5);
				shapes.add(blockShape6);
				shapes.add(blockShape7);
				shapes.add(blockShape8);
				shapes.add(blockShape9);
				shapes.add(blockShape10);
		}
		
		/**
		 * Returns a block with a randomly chosen predetermined shape, rotated a random number of times
		 */
		public static Block getNewBlock(){
				if(!inited){
						init();
				}
				double rand = Math.random();
				// Math.random returns a value in [0,1), so with ten shapes the index is 0 to 9;
				// for example, 0.37 gives 3, which is blockShape4.
				int shapeChoice = (int) (rand * shapes.size());
				// Zero to three quarter turns; a fourth turn would bring the pattern back to its
				// start.
				int numRotations = (int) (Math.random() * 4); // possible number of turns
				System.out.println("Will rotate " + numRotations + " times");
				// The Block starts with the shared pattern array, but rotate90 assigns it a newly
				// built array, so the static pattern is not altered.
				Block b = new Block((boolean[][]) shapes.get(shapeChoice));
				for(int i = 0; i < numRotations; i++){
						System.out.println("rotate");
						b.rotate90();
				}
				
				return b;
		}
}
