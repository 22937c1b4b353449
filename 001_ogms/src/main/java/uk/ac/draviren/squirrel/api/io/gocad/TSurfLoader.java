/*
 * Reads a triangulated surface text file into a TriangleMesh, starting in the constructor.
 * VRTX/PVRTX and ATOM records are stored in a table keyed by index. TRGL lines are kept as
 * vertex-index triples, and a solid-colour line sets the mesh colour. After reading, positions are
 * built in index order from 1 upward, and each ATOM takes the position of the vertex it clones.
 * getMesh wraps the resulting vertex list, triangle list and colour.
 */
package uk.ac.draviren.squirrel.api.io.gocad;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import uk.ac.draviren.squirrel.api.geometry.Triangle3d;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

public class TSurfLoader {

	/**
	 * Loading happens here. Failures are printed rather than thrown, which can leave the lists
	 * partly filled.
	 */
	public TSurfLoader(String gocadFile) throws FileNotFoundException, IOException{
		this.gocadFile = gocadFile;
		load();
	}
	
	public TriangleMesh getMesh(){
		return new TriangleMesh(this.vertices, this.triangles, this.meshColour);
	}
	
	private void load(){
		try{
			vertices = new ArrayList<Vertex3d>();
			triangles = new ArrayList<Triangle3d>();
			meshColour = new Color(0,0,0);
			FileReader filer = new FileReader(gocadFile);
			BufferedReader buffr = new BufferedReader(filer);
			try{
			String currLine = "";
			while ((currLine = buffr.readLine()) != null){
				currLine = currLine.toUpperCase();
				// Keywords are matched anywhere in the upper-cased line. BEGIN and END lines are
				// excluded, and PVRTX lines also match because they contain "VRTX".
				if (currLine.indexOf("VRTX") != -1 && currLine.indexOf("BEGIN") == -1 && currLine.indexOf("END") == -1){
					Vrtx v = parseVrtx(currLine);
					addAtom(v);
				}
				else if (currLine.indexOf("ATOM") != -1 && currLine.indexOf("ATOMS") == -1 && currLine.indexOf("BEGIN") == -1 && currLine.indexOf("END") == -1){
					Atom a = parseAtom(currLine);
					addAtom(a);
				}
				else if (currLine.indexOf("TRGL") != -1){
					Triangle3d t = parseTrgl(currLine);
					addTriangle(t);
				}
				else if (currLine.indexOf("*SOLID*COLOR") != -1){
					System.out.println("getting colour");
					meshColour = parseColour(currLine);
				}
			}
			System.out.println(atomicElements.size() + " vertices read");
			}finally{
			buffr.close();
			filer.close();
			}
			// Assumes indices run from 1 to n without gaps, so that list position i-1 holds vertex
			// i. A gap, or an ATOM cloning another ATOM, raises an exception that ends the load
			// through the catch below. For example, "VRTX 1", "VRTX 2" and "ATOM 3 1" give three
			// positions, the third copying the first.
			for (int i = 1; i <= atomicElements.values().size(); i++){
				AtomicElement ae = atomicElements.get(i);
				Vrtx vrtx = null;
				if (ae instanceof Vrtx)
					vrtx = (Vrtx) ae;
				else{
					Atom atom = (Atom) ae;
					vrtx = (Vrtx) atomicElements.get(atom.getCloneOfIndex());
				}
				Vertex3d v3d = new Vertex3d(vrtx.getX(), vrtx.getY(), vrtx.getZ());
				vertices.add(v3d);
			}
			System.out.println("Tin built from GOCAD TSurf input with " + vertices.size() + " atomic elements and " + triangles.size() + " triangles");
		}catch(Exception e){
			loadOK = false;
			e.printStackTrace(System.out);
		}		
	}
	
	/**
	 * Strips the 6-character "PVRTX " or the 5-character "VRTX " prefix, then splits on single
	 * spaces into index, x, y and z. Any later fields are ignored. Repeated spaces produce empty
	 * fields, and parsing those fails.
	 */
	private Vrtx parseVrtx(String line){
		if (line.indexOf("PVRTX") != -1)
			line = line.substring(6,line.length());
		else
			line = line.substring(5,line.length());
		String indexS = "";
		String xS = "";
		String yS = "";
		String zS = "";
		String[] values = line.split(" ");
		indexS = values[0];
		xS = values[1];
		yS = values[2];
		zS = values[3];
		int index = Integer.parseInt(indexS);
		double x = Double.parseDouble(xS);
		double y = Double.parseDouble(yS);
		double z = Double.parseDouble(zS);
		return new Vrtx(index,x,y,z);
	}
	
	/**
	 * Strips "ATOM " and reads the index and the cloned index. The tokenizer skips repeated
	 * spaces.
	 */
	private Atom parseAtom(String line){
		System.out.println("About to parse ATOM: #" + line + "#");
		line = line.substring(5,line.length());
		String indexS = "";
		String cloneIndexS = "";
		StringTokenizer stok = new StringTokenizer(line, " ");
		indexS = stok.nextToken();
		cloneIndexS = stok.nextToken();
		int index = Integer.parseInt(indexS);
		int cloneIndex = Integer.parseInt(cloneIndexS);
		return new Atom(index, cloneIndex);
	}
	
	/**
	 * Strips "TRGL " and reads three vertex indices, separated by single spaces as in parseVrtx.
	 */
	private Triangle3d parseTrgl(String line){
		line = line.substring(5,line.length());
		String vertexAS = "";
		String vertexBS = "";
		String vertexCS = "";
		String[] values = line.split(" ");
		vertexAS = values[0];
		vertexBS = values[1];
		vertexCS = values[2];
		int vertexA = Integer.parseInt(vertexAS);
		int vertexB = Integer.parseInt(vertexBS);
		int vertexC = Integer.parseInt(vertexCS);
		return new Triangle3d(vertexA,vertexB,vertexC);
	}
	
	/**
	 * Fields 1 to 3 are fractions from 0 to 1, scaled by 255 and truncated, so 0.5 gives 127. With
	 * fewer than four fields the colour is gray. A fraction above 1 gives a value over 255, which
	 * the Color constructor rejects.
	 */
	private Color parseColour(String line){
		String rStr = "";
		String gStr = "";
		String bStr = "";
		String[] values = line.split("\\s+");
		if (values != null && values.length >= 4){
			rStr = values[1];
			gStr = values[2];
			bStr = values[3];
			Float rF = Float.parseFloat(rStr) * 255;
			Float gF = Float.parseFloat(gStr) * 255;
			Float bF = Float.parseFloat(bStr) * 255;
			int r = rF.intValue();
			int g = gF.intValue();
			int b = bF.intValue();
			System.out.println("Colour:" + r + "," + g + "," + b);
			return new Color(r,g,b);
		}
		else
			return Color.GRAY;
	}
	
	/**
	 * A later element with the same index replaces the earlier one.
	 */
	private void addAtom(AtomicElement ae){
		atomicElements.put(ae.getIndex(), ae);
	}
	
	private void addTriangle(Triangle3d t){
		triangles.add(t);		
	}
	
	private String gocadFile = "";
	
	private boolean loadOK = false;

	private Hashtable<Integer, AtomicElement> atomicElements = new Hashtable<Integer, AtomicElement>();
	
	private java.util.ArrayList<Triangle3d> triangles = new ArrayList<Triangle3d>();
	
	private java.util.ArrayList<Vertex3d> vertices = new ArrayList<Vertex3d>();	
	
	/**
	 * load() resets this to black before reading, so black is used when no colour line is present.
	 */
	private Color meshColour = null;
	
}
