/*
 * Holds four private static string lists that start empty, and an entry point whose body is empty,
 * so running it performs no work.
 */
package ogms.spike;

import java.util.ArrayList;

public class Mission {
		private static ArrayList<String> list1 = new ArrayList<String>();
		private static ArrayList<String> list2 = new ArrayList<String>();
		private static ArrayList<String> list3 = new ArrayList<String>();
		private static ArrayList<String> list4 = new ArrayList<String>();
		public static void main(String[] args){
		}
		
}
