/*
 * Declares a node that points at an object held elsewhere under a reference id. It can report
 * whether that object is loaded, fetch it, register for its arrival, and load and add it as
 * content, reporting through the two callback interfaces.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

public interface STLParserNodeRef<T> extends STLParserNodeTextLog 
{

	// XXX:Loading/setup
	String getReferenceId();
	void loadAndAddReference(ReferenceLoadedCallback<T> callback, ReferenceAddedCallback<T> referenceAddedCallback);

	// XXX:Loaded
	boolean referenceLoaded();
	T getLoadedReference(String referenceId);
	void registerReferenceLoadedCallback(String referenceId, ReferenceLoadedCallback<T> callback);
	
	// XXX: Callback interface
	interface ReferenceLoadedCallback<T>
	{
		
		// XXX:Success/Failure callback
		void loaded(STLParserNodeRef<T> parserNodeReference, T referenceObject);
		void notLoaded(STLParserNodeRef<T> parserNodeReference);
		
	}
	interface ReferenceAddedCallback<T>
	{
		
		// XXX:Added callback
		void added(STLParserNodeRef<T> parserNodeReference, T referenceObject);
		
	}

}
