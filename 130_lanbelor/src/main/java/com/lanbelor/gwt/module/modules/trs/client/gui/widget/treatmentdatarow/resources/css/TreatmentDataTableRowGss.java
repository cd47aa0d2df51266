/*
 * Maps the class names in the treatment data row stylesheet to Java accessors, each returning the
 * class name to put on an element; @ClassName ties each accessor to the exact name written in the
 * stylesheet.
 */
package com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatarow.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface TreatmentDataTableRowGss extends CssResource
{
	@ClassName("treatmentdata-row")
	String treatmentdataRow();
	
	@ClassName("treatmentdata-image")
	String treatmentdataImage();
	
	@ClassName("gender-image")
	String genderImage();
	
	@ClassName("treatmentdata-name")
	String treatmentdataName();
	
	@ClassName("vertical-align")
	String verticalAlign();
	
	@ClassName("document-button")
	String documentButton();
	
	@ClassName("treatmentStatus")
	String treatmentStatus();
	
	@ClassName("treatmentStatusActive")
	String treatmentStatusActive();
	
	@ClassName("treatmentStatusInactive")
	String treatmentStatusInactive();
	
	@ClassName("treatmentStatusExpired")
	String treatmentStatusExpired();
	
	@ClassName("invalidate-button")
	String invalidateButton();
}
