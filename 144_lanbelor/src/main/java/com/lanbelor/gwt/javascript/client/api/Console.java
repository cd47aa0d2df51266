package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * The Console object provides access to the browser's debugging console.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "console")
public class Console {
	
	/**
	 * Writes an error message to the console if the assertion is false. 
	 * If the assertion is true, nothing happens.
	 * 
	 * @param condition an assertion which will be evaluated
	 * @param data zero or more data to to print
	 */
	@JsMethod(name = "assert")
	public static native void _assert(boolean condition, Object... data);
	
	/**
	 * Clears the console.
	 */
	public static native void clear();
	
	/**
	 * Writes the number of times that the count() method has been called with the given label. 
	 */
	public static native void count();
	
	/**
	 * Writes the number of times that the count() method has been called 
	 * with a specific label to the console.
	 * 
	 * @param label a given label (e.g. for timer)
	 */
	public static native void count(String label);
	
	/**
	 * Resets the counter used by count().
	 */
	public static native void countReset();
	
	/**
	 * Resets the counter used by count().
	 * 
	 * @param label a given label (e.g. for timer)
	 */
	public static native void countReset(String label);
	
	/**
	 * Outputs a message to the console.
	 * 
	 * @param data zero or more data to to print
	 */
	public static native void debug(Object... data);
	
	/**
	 * Displays an interactive list of the properties of the specified JavaScript object.
	 * 
	 * @param item a given JavaScript item
	 */
	public static native void dir(Object item);
	
	/**
	 * Displays an XML/HTML Element representation of the specified object 
	 * if possible or the JavaScript Object view if it is not possible.
	 * 
	 * @param item a given JavaScript item
	 */
	public static native void dirxml(Object item);
	
	/**
	 * Outputs an error message to the console.
	 * 
	 * @param data zero or more data to to print
	 */
	public static native void error(Object... data);
	
	/**
	 * Creates a new inline group.
	 */
	public static native void group();
	
	/**
	 * Creates a new inline group with a specific label.
	 * 
	 * @param label a given label text
	 */
	public static native void group(String label);
	
	/**
	 * Creates a new inline group. Use the groupEnd() method to gain outdent.
	 */
	public static native void groupCollapsed();
	
	/**
	 * Creates a new inline group with a specific label. Use the groupEnd() method to gain outdent.
	 * 
	 * @param label a given label text
	 */
	public static native void groupCollapsed(String label);
	
	/**
	 * Exits the current inline group.
	 */
	public static native void groupEnd();
	
	/**
	 * Outputs an informational message to the console.
	 * 
	 * @param data zero or more data to to print
	 */
	public static native void info(Object... data);	
	
	/**
	 * Outputs the specified data to the console.
	 * 
	 * @param data zero or more data to to print
	 */
	public static native void log(Object... data);
	
	/**
	 * Displays an object in a tabular structure.
	 * 
	 * @param data the data to display
	 */
	public static native void table(Object data);
	
	/**
	 * Starts a timer (which can be used to track how long an operation takes). 
	 * To stop the timer and get the elapsed time, call timeEnd().
	 */
	public static native void time();
	
	/**
	 * Starts a timer (which can be used to track how long an operation takes). 
	 * To stop the timer and get the elapsed time, call timeEnd().
	 * 
	 * @param label a timer is started with the given label
	 */
	public static native void time(String label);
	
	/**
	 * Stops a timer that was previously started by calling time().
	 */
	public static native void timeEnd();
	
	/**
	 * Stops a timer that was previously started by calling time().
	 * 
	 * @param label a timer is stopped with the given label
	 */
	public static native void timeEnd(String label);
	
	/**
	 * Logs the current value of a timer that was previously started by calling time()
	 * and does not stop it.
	 */
	public static native void timeLog();
	
	/**
	 * Logs the current value of a timer that was previously started by calling time()
	 * with the given label and does not stop it.
	 * 
	 * @param label a timer is logged with the given label
	 */
	public static native void timeLog(String label);
	
	/**
	 * Adds the specified data to the Web Console output for a timer 
	 * initiated by a call to console.time().
	 * 
	 * @param label a timer is logged with the given label
	 * @param data zero or more data to to print
	 */
	public static native void timeLog(String label, Object... data);
	
	/**
	 * Outputs a stack trace.
	 */
	public static native void trace();
	
	/**
	 * Outputs a stack trace.
	 * 
	 * @param data zero or more data to to print
	 */
	public static native void trace(Object... data);
	
	/**
	 * Outputs a warning message to the console.
	 * 
	 * @param data zero or more data to to print
	 */
	public static native void warn(Object... data);

}
