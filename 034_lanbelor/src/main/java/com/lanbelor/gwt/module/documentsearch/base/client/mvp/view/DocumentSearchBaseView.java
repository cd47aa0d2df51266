package com.lanbelor.gwt.module.documentsearch.base.client.mvp.view;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementations must supply every method except setDeepLink, which has an empty default.
 */
public interface DocumentSearchBaseView extends View<DocumentSearchBasePresenter> {

	/**
	 * If the view needs the patient of datasource. Means: do the implementation
	 * needs a patient.
	 * 
	 * @return true if a patient is needed.
	 */
	boolean isPatientNeeded();

	void setEnabled(boolean enabled);

	/**
	 * Set the user because if user refers to healthcare organization
	 * the document search form will be configured accordingly if XDS
	 * search is enabled.
	 * @param spiritUserClientDto
	 */
	void onUserProvide(SpiritUserClientDto spiritUserClientDto);

	/**
	 * Set the default state for the form:
	 * <ul>
	 * <li>Enbale patient selection</li>
	 * <li>set values to default</li>
	 * </ul>
	 */
	void reset();

	void searchOnPatientSelect();

	void reSearch();

	void search();

	/**
	 * Failure counterpart of the setSearchResult overloads; it takes the wrapped throwable instead
	 * of a list of partial errors.
	 */
	void setSearchError(ThrowableWrapper throwableWrapper);

	/**
	 * set the search result and clear previous advanced filtering.
	 * @param errors
	 * @param resultFolder
	 * @param resultDocument
	 * @param result
	 */
	void setSearchResult(List<XdsQPartialError> errors, List<FolderTableRow> resultFolder,
			List<DocumentTableRow> resultDocument, DocumentSearchResultContainer result);

	/**
	 * set the search result and set some options like expanding/selecting the results.
	 * @param errors
	 * @param resultFolder
	 * @param resultDocument
	 * @param result
	 * @param destination
	 * @param expandFolders
	 * @param autoSelect
	 */
	void setSearchResult(List<XdsQPartialError> errors, List<FolderTableRow> resultFolder,
						 List<DocumentTableRow> resultDocument, DocumentSearchResultContainer result,
						 DocumentSearchDestination destination, boolean expandFolders, boolean autoSelect);

	void searchMultiple();

	/**
	 * Patient-level results. This overload takes only the rows; the next one adds a destination
	 * and an auto-select flag, as the document overloads do.
	 */
	void setSearchResult(List<PatientTableRow> resultPatients);

	void setSearchResult(List<PatientTableRow> resultPatients, DocumentSearchDestination destination, boolean autoSelect);

	void activateDocumentSelection(boolean selectionActivation);

	/**
	 * Takes one destination; the overload below takes a set of them.
	 */
	void selectDestinationContext(String selectDestination);

	void selectDestinationContext(Set<String> selectDestinations);

	void setDocumentArtifactSearch(boolean artifactSearch);

	void highlightDocument(String documentId);

	/**
	 * Passes deep link parameters to the view. Does nothing by default.
	 * @param deepLinkParameters the deep link query parameters
	 */
	default void setDeepLink(Map<String, ArrayList<String>> deepLinkParameters) {}
}
