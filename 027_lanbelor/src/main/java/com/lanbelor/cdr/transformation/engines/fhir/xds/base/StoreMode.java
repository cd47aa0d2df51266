/*
 * Lists three storage modes: update, select and create.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.base;

public enum StoreMode {
	
	UPDATE,
	SELECT,
	CREATE;
	

}
