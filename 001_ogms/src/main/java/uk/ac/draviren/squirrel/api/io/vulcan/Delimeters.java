package uk.ac.draviren.squirrel.api.io.vulcan;

/**
 * This Enum contains all the possible delimiters for the .csv and .txt files.
 * Each delimiter has a name and a character, from which
 * the regex used to split a line is built.
 */

public enum Delimeters {
		
	COMMA("", ','),
	COLUMN(":", ':'),
	SEMICOLUMN(";", ';'),
	PIPE("|", '|'),
	SPACE("(space)", ' '), 
	TAB("(tab)", '\t'); //have to use escape sequence to encode a tab char
	
	private final String name;
	private final char character;
	
	private Delimeters (String name, char delimeterCharacter) {
		this.name = name;
		this.character = delimeterCharacter;
	}
	
	/** Returns the delimeter name */
	public String delimeterName() { 
		return name;
	}
	
	/** Returns the character for the respective delimeter */
	public char delimeterCharacter() { 
		return character;
	}
	
	/**
	 * For COMMA this gives \s*,(?=(?:[^"]*"[^"]*")*[^"]*$)\s*, so a, "b,c" ,d splits into a, "b,c"
	 * and d. Quotes are kept and spaces around the delimiter are dropped.
	 */
	public String delimeterRegex() { 
		return escapeCharacter();
	}
	
	/*
	 * Builds the split regex for this delimeter: the character (escaped for PIPE),
	 * surrounded by optional whitespace and only matched outside double quotes.
	 */
	private String escapeCharacter() {
		
		String start = "";
		String end = "";
		
		//lookahead: only match when an even number of quotes follows, i.e. outside quotes
		String quotesEscape = "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
		
		
		if(character == ' ' && character == '\t') { //SPACE or TAB needs extra space after
			new StringBuilder(Character.toString(character)).append(quotesEscape).toString();
		} else if(character == '|') {/*PIPE*/ 		
			start = "\\s*" + "\\";
			end = "\\s*";
			
			new StringBuilder().append("\\s*")
				.append("\\")
				.append(Character.toString(character))
				.append(quotesEscape)
				.append("\\s*")
				.toString();
		} else {/*SEMI_COLON and others*/
			start = "\\s*";
			end = "\\s*";
		
			new StringBuilder()
				.append("\\s*").append(Character.toString(character)).append(quotesEscape).append("\\s*")	
				.toString();
		}
		// Only start, character, lookahead and end make up the result. The character goes in
		// unescaped here.
		return new StringBuilder().append(start).append(Character.toString(character)).append(quotesEscape).append(end).toString();
		
	}
	
	
	/**
	 * This static method deals with getting all the delimiters names which 
	 * are represented by a String ready for the JComboBox that displays the list of all the delimiters.
	 *
	 * @return the string[] - array of all the delimeter names
	 */
	public static String[] allDelimeterNames() {
		// The names follow values() order, so a chosen combo box index can be passed straight to
		// setDelimeterIndex().
		String[] result = new String[Delimeters.values().length];
		int i=0;
		for(Delimeters d : Delimeters.values()) {
			result[i] = d.delimeterName();
			i++;
		}
		return result;
	}
	
}
