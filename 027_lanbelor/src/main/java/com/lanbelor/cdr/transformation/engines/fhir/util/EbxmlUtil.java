/*
 * Sets the status attribute of a given ebXML DOM element to a new value, logging the change.
 */
package com.lanbelor.cdr.transformation.engines.fhir.util;

import com.lanbelor.translog.log.msg.STL;

import org.w3c.dom.Element;

public class EbxmlUtil
{
	
	public void updateStatus(String newStatus, Element el, STL log )
	{
		log.debug( "update Ebxml Status to:"+newStatus );
		el.setAttribute("status", newStatus);
	}
	
}
