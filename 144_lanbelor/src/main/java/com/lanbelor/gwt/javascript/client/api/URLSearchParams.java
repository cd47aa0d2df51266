/*
 * Binds the browser's global URLSearchParams, a list of name/value pairs; iterator methods pair
 * with Iterator and IteratorResult, and forEach calls a Java callback.
 */
package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class URLSearchParams
	{
	
	public URLSearchParams()
		{
		super();
		}
	
	/**
	 * For a native type this Java body does not run; the argument goes straight to the JavaScript
	 * constructor.
	 */
	public URLSearchParams(URLSearchParamsOptions searchParams)
		{
		super();
		}
	
	@JsProperty(name="size")
	public final native int getSize();

	public final native void append(String name,Object value);

	public final native void delete(String name);
	
	public final native void delete(String name,Object value);
	
    /**
     * Each element is a two-entry [name, value] array; step with next() until done.
     */
    public final native Iterator<String[]> entries();
    
    public final native void forEach(final ForEachCallback callback);
    
    public final native String get(String name);
    
    public final native String[] getAll(String name);
    
    public final native boolean has(String name);
    
    public final native Iterator<String> keys();

    public final native boolean has(String name,Object value);
    
    public final native void set(String name,Object value);

    public final native void sort();
    
    public final native Iterator<String> values();
    
    @JsFunction
    public interface ForEachCallback
    	{
    	
    	/**
    	 * Argument order follows the JavaScript forEach: value first, then key.
    	 */
    	void call(Object value,String key);
    	
    	}
	
	}
