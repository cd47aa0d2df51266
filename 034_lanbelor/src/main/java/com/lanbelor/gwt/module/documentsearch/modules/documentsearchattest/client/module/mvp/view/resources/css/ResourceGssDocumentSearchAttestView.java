/*
 * Style interface for the attest view, adding two class accessors to the base document search
 * styles.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.view.resources.css;

import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

public interface ResourceGssDocumentSearchAttestView extends ResourceGssDocumentSearchBaseView {

	@ClassName("root-margin")
	public String rootMarging();
	
	@ClassName("combobox")
	public String combobox();
}
