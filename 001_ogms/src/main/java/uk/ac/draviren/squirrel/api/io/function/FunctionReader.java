package uk.ac.draviren.squirrel.api.io.function;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.math.DepthFunction;
import uk.ac.draviren.squirrel.api.math.Function;
import uk.ac.draviren.squirrel.api.math.LineEquation;
import uk.ac.draviren.squirrel.api.math.NaturalLogLineEquation;

/**
 * This class can read a file for all functions defined in the file.
 * The file must be correctly formated.
 */
public class FunctionReader {
	
	/**
	 * Expected block: "START_FUNCTION name", optional "LAYER x" and "DESCRIPTION x", "y = m *
	 * VAR_X + c", then "END_FUNCTION name". Returns whatever was read before any error.
	 */
	public static List<Function> loadFunctions(String path){
		List<Function> functions = new ArrayList<Function> ();
		try{
		    
		    FileReader filer = new FileReader(path);
		    BufferedReader buffr = new BufferedReader(filer);
		    
		    //now loop over all the lines of the file
		    //variables to preserve infomation across lines within one openning and closing tag
		    boolean readingFunction = false;
		    String fName = null;
		    String layerName = null;
		    String description = null;
		    double m = 0.0,c=0.0;
		    boolean isLog = false;
		    
		    String line;
		    while( (line = buffr.readLine()) != null ){
			       // Lines are trimmed, so tags may be indented. A tag must still be followed by
			       // text after its space: a bare "END_FUNCTION" is ignored.
			       line = line.trim();// to remove any whitespace around the line
			       System.out.println("> "+line);
			        if(line.startsWith("START_FUNCTION ")){
			            System.out.println("< Starting function");
			            //start reading a function, so reset variables
			            readingFunction = true;
			            fName = null;
			            layerName = null;
			            description = null;
			            m = 0.0; c = 0.0; isLog = false;

			            String fName_TMP = line.substring("START_FUNCTION ".length());
			            if(fName_TMP.length()>0) fName=fName_TMP; // don't allow a function with no name!
			            
			            continue;
			        }
			        if(line.startsWith("LAYER ")){
			        	System.out.println("< Setting layer");
			        	String layerName_TMP = line.substring("LAYER ".length());
			        	// An empty value keeps the earlier layer name.
			        	if(layerName_TMP.length()>0) layerName=layerName_TMP;
			        	continue;
			        }
			        if(line.startsWith("DESCRIPTION ")){
			        	System.out.println("< Setting description");
			        	String desc_TMP = line.substring("DESCRIPTION ".length());
			        	if(desc_TMP.length()>0) description=desc_TMP;
			        	continue;
			        }
			        if(line.startsWith("y = ")){
			        	System.out.println("< The expression: "+ line);
			        	String func_TMP = line.substring("y = ".length());
			        	System.out.println("expression is: "+ func_TMP);
			        	
			        	if(func_TMP.length()==0){
			        		//reset the function, because we don't know what we are reading anymore
			        		readingFunction = false;
				            fName = null;
				            layerName = null;
				            description = null;
				            m = 0.0; c = 0.0; isLog = false;
				            continue;//with the next line
			        	}
			        	System.out.println("< Setting terms");
			        	//now split the expression into its terms
			        	System.out.println("< Function loading for layer "+layerName );
			        		
				            // Terms are split on single spaces. For "y = 2.5 * VAR_X + 10",
				            // terms[0] gives m=2.5, terms[2] is the variable and terms[4] gives
				            // c=10. With fewer than five terms or a non-number, the catch clears
				            // the whole function.
				            String terms[] = func_TMP.split(" ");
				            System.out.println( "< there are "+terms.length+" terms"  );
				            try{
				            	m = Double.parseDouble(terms[0]);
				            	String var = terms[2];
				            	// The match is case-insensitive. Any other variable gives a plain
				            	// straight line.
				            	if(var.equalsIgnoreCase("log(VAR_X)")) isLog = true;
				            	c = Double.parseDouble(terms[4]);
				            	if(terms[3].equals("-")) c = -c;
				            	
				            	System.out.println("y = "+m+"."+var+" + "+c);
				            }
				            catch(Exception e){
				            	//reset the function, because we don't know what we are reading anymore
			        		readingFunction = false;
				            fName = null;
				            layerName = null;
				            description = null;
				            m = 0.0; c = 0.0; isLog = false;

			        	}
			        	continue;
			        }
			        // Builds the function from whatever values are current when the end tag is
			        // seen while a function is being read.
			        if(line.startsWith("END_FUNCTION ") && readingFunction){
			            //stop reading the function
			            readingFunction = false;
			            
			            
			            //make a function from the details read so far
			                LineEquation eqn;
					// NaturalLogLineEquation is used where the variable was log(VAR_X).
					if(isLog) eqn=new NaturalLogLineEquation();
					else eqn=new LineEquation();
					
					
					eqn.setGradient(m);
					eqn.setIntercept(c);
					DepthFunction func = new DepthFunction(eqn,layerName);
					func.setDescription(description);
					func.setName(fName);
					functions.add(func);
			           
			        }
			    }
		    buffr.close();
		    filer.close();
	}
	catch(Exception e){
	    // I/O and parse errors end the read and only print a trace, so a partial list is returned.
	    e.printStackTrace();
	}
		return functions;
	}
}
