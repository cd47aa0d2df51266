package com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser;

/**
 * A class used to parse a line specyfing an Buffer-ref in the format "4|*|3|*|Query|*|SEL|*|select * from..." 
 * and return a formated String.
 * Tries to display Buffer-refs of type "Exception" with specific informations based on the content in the fourth and fifth part of the 
 * Buffer-ref.
 *
 */
public class BufferRefParser {
	
	/**
	 * Fields in field order of a "ID|*|LEVEL|*|BUFFER-TYPE|*|BUFFER-TYPE-DSC|*|CONTENT" ref.
	 */
	protected String bufferID = null;
	
	protected String bufferMainType = null;
	
	/**
	 * Stays Integer.MAX_VALUE if the level field cannot be parsed.
	 */
	protected int level = Integer.MAX_VALUE;
	
	protected String bufferSpecificType = null;
	
	protected String bufferSpecificDsc = null;

	/**
	 * Constructor
	 * @param buffer - the buffer-ref to handle. Format "ID|*|LEVEL|*|BUFFER-TYPE|*|BUFFER-TYPE-DSC|*|CONTENT"
	 */
	public BufferRefParser(String buffer){
		// The pattern escapes the regex meta characters, so it splits on the literal "|*|". For
		// example "4|*|3|*|Query|*|SEL" gives id "4", level 3, type "Query" and specific type
		// "SEL". At least three fields are required.
		String[] args = buffer.split("\\|\\*\\|");

		bufferID = args[0];
		try {
			level=Integer.parseInt(args[1]);
		} catch (Exception e) {
			//ignore any parsing errors (e.g. when level couldn't be parsed)
		}
		
		bufferMainType = args[2];
		
		if (args.length>3) {
			bufferSpecificType= args[3];
		}
		if(args.length>4){
			bufferSpecificDsc= args[4];
		}

	}
	
	public String getBufferID() {
		return bufferID;
	}

	public String getBufferMainType() {
		return bufferMainType;
	}

	public String getBufferSpecificType() {
		return bufferSpecificType;
	}

	public String getBufferSpecificDsc() {
		return bufferSpecificDsc;
	}

	/**
	 * @return an info String that contains information about the buffer-refs main/specific types 
	 *         and the specific descritpion (if available)
	 */
	public String toFullDisplayString(){
		if(bufferMainType.equals("Exception")){//e.g. Exception[java.sql.BatchUpdateException,ORA-01422: exact fetch returns more than requested number of rows]
			return bufferSpecificType;
		} else {
			String s= bufferMainType+(bufferSpecificType!=null ? ("."+bufferSpecificType) : "" )+(bufferSpecificDsc!=null ? ("."+bufferSpecificDsc) : "" );
			if(s.length() > 150){
				// The result is cut to 150 characters plus "...", so at most 153.
				return s.substring(0,150)+"...";
			}
			return s;
		}
	}
	
	public int getLevel() {
		return level;
	}
	
	/**
	 * @return a short info String displayed in the Buffer-ref Nodes
	 */
	public String toDisplayString(){
		if(bufferSpecificType==null) return bufferMainType;
		if(bufferMainType.equals("Exception")){//e.g. SQLException[ORA-01422: exact fetch returns more than requested number of rows]
			// Keeps only the text after the last dot, so "java.sql.SQLException" with description
			// "ORA-..." gives "SQLException[ORA-...]".
			return bufferSpecificType.substring(bufferSpecificType.lastIndexOf(".")+1)+"["+bufferSpecificDsc+"]";
		}else{
			return bufferSpecificDsc!=null ? bufferSpecificDsc : bufferSpecificType;
		}
	}

}
