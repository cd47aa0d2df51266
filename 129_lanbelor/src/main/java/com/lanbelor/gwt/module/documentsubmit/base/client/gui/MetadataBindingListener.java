/*
 * Declares callbacks for binding metadata to an uploaded file by name, and for adding one upload,
 * removing one or removing all uploads.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

public interface MetadataBindingListener {
	public void onMetadataBinding(DocumentClientDto document, String fileName);
	public void onAdditionalUpload(int index);
	public void onRemoveUpload(DocumentClientDto document, int index);
	public void onRemoveAllUpload(DocumentClientDto document);
}
