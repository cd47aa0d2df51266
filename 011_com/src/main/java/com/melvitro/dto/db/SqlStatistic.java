/*
 * Keeps a process-wide record of SQL execution times, one entry per prepared SQL text, and renders
 * it as an HTML table. add looks up or creates the entry for a statement and updates its count and
 * its minimum, maximum and last time while holding the instance lock. prompt reads the collected
 * entries and prints them with the largest maximum time and the largest repeat count highlighted,
 * followed by JVM memory figures. The single instance is built when the class loads; its
 * constructor calls _read and registers a shutdown hook that calls _save.
 */
package com.melvitro.dto.db;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A singleton sqlStatistic object.
 */
public class SqlStatistic implements Serializable {
	
	 private static final long serialVersionUID = 10L;
     
	 private Hashtable container =  new Hashtable();
	 
	  /** Private singleton constructor */
     private SqlStatistic()
     {	   
		  // shutdown task saving the statistic
		  Thread exitth = new Thread() {
				// Runs only as a shutdown hook; errors are printed rather than propagated.
				public void run() {
				    try { _save( ".sqlstat" ); }
				    catch( Exception ex ) { ex.printStackTrace(); }  
				}
		  };
		  
		  // read the stored statistic
		  try { _read(".sqlstat"); }
		  catch( Exception ex ) { ex.printStackTrace( ); container = new Hashtable(); }
		  
		  // add exit proc
	      Runtime.getRuntime().addShutdownHook(exitth);	
     }

     /** methode um die instanz zu bekommen */
     public static SqlStatistic getInstance() {
         return instance;
     }

     /** wir verwenden nur eine Instanz */
     private static final SqlStatistic instance = new SqlStatistic();
     
     /**
      * Reads the statistic; currently does nothing.
      */
     public void _read( String name ) throws Exception {
     }  

     /**
      * Saves the statistic; currently does nothing.
      */
     synchronized public void _save( String name ) throws Exception {
     }  
     
     /**
      * add a sql to the sql event statistic
      *
      * @param prepareSql
      * @param executeTime
      */
     synchronized public void add( String prepareSql,  long executeTime) {

         try {
	        // Created only to capture the caller's stack; it is turned into text only when a new
	        // entry is made, so the stored trace belongs to the first call for that SQL.
	        Exception e = new Exception("Stack trace");
       	 
         	sqlEvent ev = (sqlEvent)container.get( prepareSql );
           
         	if (ev!=null) {
         	ev.append(executeTime,e);
	        }
	        else {
	        	// start over when more than 200 statements are collected
	        	if (container.size()>200) container = new Hashtable();
	        	// With the size check above, the table peaks at 201 entries; the next new SQL then
	        	// starts alone in a fresh table.
	        	container.put( prepareSql, new sqlEvent(executeTime,e) );
         	}
         }
         catch( Exception ex) { ex.printStackTrace(); } 
     }
     
     /**
      * 
      * @param out - the stream to write to .
      */
     public void prompt( PrintWriter out ) {
    	 try  { _prompt( out ); }
         catch( Exception ex) { ex.printStackTrace(); }
     }
     
     /**
      * 
      * @param out - the stream to write to .
      * @throws Exception
      */
     private void _prompt( PrintWriter out ) throws Exception {
            // The first pass finds the highest maximum time and the highest count among entries
            // seen more than once; cnt stays -1 when every entry ran only once, so no count cell
            // is highlighted then.
            double max = 0; long cnt=-1;
         	Enumeration en = container.elements();
         	while( en.hasMoreElements() ) {
         		sqlEvent ev = (sqlEvent)en.nextElement();
         		if (max < ev.maxExecuteTime) max= ev.maxExecuteTime;
         		if (ev.counter>1 && cnt < ev.counter) cnt = ev.counter;
         	}
         	
        	 
        	// print table
        	out.println("<TABLE border=1 cellpadding=2 cellspacing=0 bordercolor=#999999 >");
        	out.println("<CAPTION ALIGN=top>Spirit Archive Sql Statistics</CAPTION>");
            out.println("<TR><TH> Cnt </TH><TH> Min </TH><TH> Max </TH><TH> Last </TH><TH> SQL </TH></TR>");
         	
            en = container.keys();
            while( en.hasMoreElements() ){
            	String sql = (String)en.nextElement();
            	sqlEvent ev = (sqlEvent)container.get( sql );
            	String c="D", m="D";
            	// H makes the cell a TH header cell for emphasis; every entry that ties the
            	// highest maximum is highlighted and gets its call-site trace appended, which
            	// means every row when all maxima are 0.
            	if (max==ev.maxExecuteTime)   m="H";
            	if (cnt==ev.counter)  c="H";
            	
            	String s = _formatSql( sql );
            	if (max==ev.maxExecuteTime) s=s.concat( ev.exS );
            	
            	out.println("<TR><T"+c+" VALIGN=top>"+ev.counter+" </T"+c+"><TD VALIGN=top> "+ _printTime(ev.minExecuteTime)+" </TD><T"+m+" VALIGN=top> "+_printTime(ev.maxExecuteTime)+" </T"+m+"><TD VALIGN=top> "+_printTime(ev.lastExecuteTime)+" </TD><TD> "+ s +" </TD></TR>");	
            }
            out.println("</TABLE>");
            
            // memory usage
        	Runtime run = Runtime.getRuntime();
        	// Used heap is total minus free; integer division shows whole megabytes, so 1572864
        	// bytes prints as 1 MB.
        	long used = run.totalMemory() - run.freeMemory();
        	out.println("<br>-------------- usedMemory --------------");
    		out.println("<br>usedMemory  :" + (used/1024/1024) + " MB");
        	out.println("<br>totalMemory :" + (run.totalMemory()/1024/1024) + " MB");
        	out.println("<br>freeMemory  :" + (run.freeMemory()/1024/1024) + " MB");
        	out.println("<br>maxMemory   :" + (run.maxMemory()/1024/1024) + " MB");
        	out.println("<br>---------------------------------------" );
     }
     
     private static int slen = 100;
     /**
      * Inserts a <br> after every 100 characters so long SQL wraps in the table; 250 characters
      * become chunks of 100, 100 and 50, while exactly 200 give two chunks with no trailing break.
      */
     private String _formatSql( String sql ) {
    	 int len=sql.length();
    	 StringBuffer sb = new StringBuffer();
    	 int start=0;
    	 while (start+slen<len) {
    		 sb.append(sql.substring(start,start+slen));
    		 sb.append("<br>");
    		 start=start+slen;
    	 }
    	 if (len>0) sb.append(sql.substring(start));
    	 return sb.toString();
     }
     
     /**
      * Divides by 1000, so 1500 is shown as 1.5.
      */
     private double _printTime( long t ) {
    	 if (t==0) return t;
    	 else return t/1000d;
     }
     
     // ---------------------------------------------------------------

     private class sqlEvent implements Serializable {
    	 private String version = "1.0";
    	
    	 public long lastExecuteTime = 0;
    	 public long minExecuteTime =0;
    	 public long maxExecuteTime =0;
    	 public long counter = 1;
    	 public String exS = "";
    	  
    	 /**
    	  * The first time fills min, max and last alike, and this is the only place the stack
    	  * trace is turned into text.
    	  */
    	 public sqlEvent( long time,  Exception ex) {
    		 minExecuteTime = time;
    		 maxExecuteTime = time;
    		 lastExecuteTime = time;
    		 exS=_writeEx( ex );
    	 }
    	 
    	 public void append( long time, Exception ex) {
    		 lastExecuteTime=time;
    		 if (time>maxExecuteTime) maxExecuteTime=time;
    		 if (time<minExecuteTime) minExecuteTime=time;
    		 // The counter stops at Long.MAX_VALUE instead of wrapping to a negative value.
    		 if (counter<Long.MAX_VALUE) counter++;
    	 }
    	 
    	 /**
    	  * Keeps only frames whose class name starts with com.melvitro, each preceded by <br>, so
    	  * the HTML cell lists only that package's call path.
    	  */
    	 private String _writeEx( Exception ex ) {
   		 	StringBuffer sb = new StringBuffer();
   		 	sb.append("<br>Called from: ");
   		 	StackTraceElement[] elem = ex.getStackTrace();
   		 	for( int i=0; i<elem.length; i++) {
   		 		// NUR com.melvitro wird formatistert
   		 		if (elem[i].getClassName().startsWith("com.melvitro") ) {
    		 	   sb.append("<br>"+elem[i].toString());
   		 		}
    	 	}
   		 	return sb.toString();   		
    	 }
     }
}
