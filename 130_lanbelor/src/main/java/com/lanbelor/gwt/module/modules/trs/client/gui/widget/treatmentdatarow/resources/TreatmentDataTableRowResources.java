/*
 * Bundles the treatment data row stylesheet and its status icons into one GWT client bundle,
 * loaded from paths relative to this package.
 */
package com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatarow.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatarow.resources.css.TreatmentDataTableRowGss;

public interface TreatmentDataTableRowResources extends ClientBundle
{
	/**
	 * GWT.create generates the bundle implementation at compile time, and callers share this one
	 * instance instead of creating their own.
	 */
	public static final TreatmentDataTableRowResources INSTANCE = GWT.create(TreatmentDataTableRowResources.class);
	
	@Source("css/TreatmentDataTableRow.gss")
	TreatmentDataTableRowGss gss();
	
	@Source("images/iconTrsAdmission.png")
	ImageResource treatmentAdmission();
	
	@Source("images/iconTrsAmbulant.png")
	ImageResource treatmentAmbulant();
	
	@Source("images/iconTrsDischarge.png")
	ImageResource treatmentDischarge();
	
	@Source("images/iconTrsDischarge.png")
	ImageResource treatmentDelegation();
}
