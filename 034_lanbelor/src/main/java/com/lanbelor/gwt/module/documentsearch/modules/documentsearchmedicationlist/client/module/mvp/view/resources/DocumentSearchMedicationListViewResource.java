/*
 * Declares the client bundle that styles the medication list document search view, and extends the
 * shared document search view resources. gss() is narrowed to the medication list CSS interface,
 * so the view reaches its class names without a cast.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.ResourcesDocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view.resources.css.DocumentSearchMedicationListViewCssResource;

/**
 * @title DocumentSearchMedicationListViewResource
 * Specializes the ResourcesDocumentSearchBaseView in the context of
 * Document Search Medication List.
 */
public interface DocumentSearchMedicationListViewResource extends ResourcesDocumentSearchBaseView
{
	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/modules/documentsearchmedicationlist/client/module/mvp/view/resources/css/DocumentSearchMedicationList.gss"; //$NON-NLS-1$
	/**
	 * Bundle implementation created by GWT when the module is compiled and shared through this
	 * constant.
	 */
	public static final DocumentSearchMedicationListViewResource INSTANCE = GWT.create(DocumentSearchMedicationListViewResource.class);

	/**
	 * Both source entries name the same stylesheet, and the return type binds it to the medication
	 * list CSS interface.
	 */
	@Override
	@ClientBundle.Source({ CSS_LOCATION_DEFAULT, CSS_LOCATION_DEFAULT })
	DocumentSearchMedicationListViewCssResource gss();

}
