package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.mail.MailModificationListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * The <code>NaviMainPanel</code> contains all menu panels for the portal and forwards
 * selection, authorization and language changes to them.
 *  
 */
public class NaviMainPanel extends Grid implements LanguageChangeListener {

	private NaviPatientPanel naviPatientPanel = null;
	
	private NaviReportPanel naviReportPanel = null;
	private NaviInfoPanel naviInfoPanel = null;
	private NaviConfigPanel naviConfigPanel = null;
	
	private NaviViewerPanel naviViewerPanel = null;
	
	/**
	 * The outer navigation is 170px wide. Sub-panels and menus use the 150px cell width.
	 */
	public static final String NAVIGATION_WIDTH = "170px";
	public static final String NAVIGATION_CELL_WIDTH = "150px";

	/**
	 * Constructor.
	 * 
	 * @param portalConfiguration
	 * @param patientDataLabelCreator
	 * 
	 * @throws Exception
	 */
	public NaviMainPanel(Configuration portalConfiguration, PatientDataLabelCreator patientDataLabelCreator) throws Exception {
		// Five rows, one per sub-panel, in fixed order: patient, report, info, config, viewer.
		super(5, 1);

		this.setCellPadding(0);
		this.setCellSpacing(0);
		this.setWidth(NAVIGATION_WIDTH);

		naviPatientPanel = new NaviPatientPanel(portalConfiguration, patientDataLabelCreator, this);
		naviReportPanel = new NaviReportPanel(portalConfiguration, this);
		naviInfoPanel = new NaviInfoPanel(this);
		naviConfigPanel = new NaviConfigPanel(portalConfiguration, this);
		// The viewer panel is a shared single instance rather than one created here.
		naviViewerPanel = NaviViewerPanel.getInstance();
		
		this.setWidget(0, 0, naviPatientPanel);
		this.setWidget(1, 0, naviReportPanel);
		this.setWidget(2, 0, naviInfoPanel);		
		this.setWidget(3, 0, naviConfigPanel);		
		this.setWidget(4, 0, naviViewerPanel);
		
		// Without a configuration no decision is requested and the viewer panel stays.
		if (portalConfiguration != null) {
			decideWhichViewer(portalConfiguration.getStringValue(new String[] { "Document Display", "Dicom" }, "Dicom Viewer URL"));
		}
	}
	
	/**
	 * Asks the viewer decision service via {@link RequestBuilder} and removes the viewer panel
	 * if the service decides so.
	 * 
	 * @param viewerURL Viewer URL.
	 */
	private void decideWhichViewer(final String viewerURL) {
		// The service address is the configured viewer URL with "/ViewerDecisionService" appended.
		// For example, a value V gives "V/ViewerDecisionService".
		RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, viewerURL + "/ViewerDecisionService");
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");
		try {
			// The request is asynchronous. The viewer panel is shown until the response arrives
			// and may then be removed.
			builder.sendRequest("", new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (response.getStatusCode() != Response.SC_OK) {
						return;
					}
					String responseText = response.getText();
					if (getViewerDecision(responseText)) {
						// The panel is removed only when the response says "new" is true.
						remove(naviViewerPanel);
					}
				}

				public void onError(Request request, Throwable exception) {
					// On a transport error the viewer panel stays and the user sees an error
					// popup.
					new SpiritMessagePopup(true).showError("Reloading Configuration failed! " + exception.getMessage(), SpiritMessagePopup.convertStackTraceToString(exception));
				}
			});
		} catch (RequestException e) {
			// If the request cannot be sent, the viewer panel stays and nothing is shown to the
			// user.
			e.printStackTrace();
		}
	}

	/**
	 * Parses the viewer decision response.
	 * 
	 * @param eventMessage
	 *            JSON response string.
	 * @return The value of the "new" flag, or false if it is missing.
	 */
	private boolean getViewerDecision(String eventMessage) {
		if (eventMessage == null) {
			return false;
		}

		JSONValue value;
		try {
			value = JSONParser.parseStrict(eventMessage);
		} catch (RuntimeException e) {
			return false;
		}
		if (value == null) {
			return false;
		}

		// Only a JSON object counts. A top-level array, string or number yields false.
		JSONObject message = value.isObject();
		if (message == null) {
			return false;
		}

		if (message.containsKey("new")) {
			// The "new" value must be a JSON boolean.
			return message.get("new").isBoolean().booleanValue();
		}

		return false;
	}
	
	public void destroyViewerPanel() {
		// Hides the panel before its shared instance is destroyed.
		naviViewerPanel.setVisible(false);
		naviViewerPanel.destroyInstance();
	}	

	/**
	 * The report panel is the receiver of mail modifications.
	 */
	public MailModificationListener getMailModificationListener() {
		return naviReportPanel;
	}
	
	public NaviInfoPanel getNaviInfoPanel() {
		return naviInfoPanel;
	}

	/**
	 * Sets the logged in user, used for priviledge administration.
	 * 
	 * @param authorization The user's authorization.
	 * @param user The user's data.
	 * 
	 * @throws Exception
	 */
	public void setAuthorizationUser(Authorization authorization, SpiritUserClientDto user) throws Exception {
		// Each sub-panel rebuilds its links from the same authorization and user.
		naviPatientPanel.setAuthorizationUser(authorization, user);
		
		naviReportPanel.setAuthorizationUser(authorization, user);
		naviInfoPanel.setAuthorizationUser(authorization, user);
		
		naviConfigPanel.setAuthorizationUser(authorization, user);
	}

	
	/**
	 * Sets the patient panel either visible or not.
	 * 
	 * @param isVisible If true set the patient panel visible, otherwise invisible.
	 */
	public void setPatientPanelVisible(boolean isVisible) {
		naviPatientPanel.setPatientPanelVisible(isVisible);
	}

	/**
	 * Sets the patient data for a selected patient.
	 * 
	 * @param patientDto The selected patient.
	 * 
	 * @param listIndex List index extracted from the <code>PatientSearchResultPanel</code>.
	 * @param rowIndex Row index extracted from the <code>PatientSearchResultPanel</code>.
	 */
	public void setPatientData(EhrPatientClientDto patientDto, int listIndex, int rowIndex) {
		naviPatientPanel.setPatientData(patientDto, listIndex, rowIndex);
	}

	/**
	 * Returns the selected patient.
	 * 
	 * @return The selected patient.
	 */
	public EhrPatientClientDto getSelectedPatient() {
		return naviPatientPanel.getSelectedPatient();
	}

	/**
	 * Returns the list index extracted from the <code>PatientSearchResultPanel</code>.
	 * 
	 * @return List index extracted from the <code>PatientSearchResultPanel</code>.
	 */
	public int getListIndex() {
		return naviPatientPanel.getListIndex();
	}

	/**
	 * Returns the row index extracted from the <code>PatientSearchResultPanel</code>.
	 * 
	 * @return Row index extracted from the <code>PatientSearchResultPanel</code>.
	 */
	public int getRowIndex() {
		return naviPatientPanel.getRowIndex();
	}

	/**
	 * Returns the last selected patient.
	 * 
	 * @return The last selected patient.
	 */
	public EhrPatientClientDto getLastSelectedPatient() {
		return naviPatientPanel.getLastSelectedPatient();
	}

	/**
	 * Removes the selection highlight.
	 */
	public void removeSelection() {
		// Clears the highlight in all four panels. The select methods below call this first so
		// that only one entry stays highlighted.
		naviPatientPanel.removeSelection();
		
		naviReportPanel.removeSelection();
		naviInfoPanel.removeSelection();
		naviConfigPanel.removeSelection();
	}

	/**
	 * Sets the patient search panel in the center selected and to be displayed.
	 */
	public void setPatientSearchSelected() {
		removeSelection();
		naviPatientPanel.setPatientSearchSelected();
	}

	/**
	 * Sets the patient registration panel in the center selected and to be displayed.
	 */
	public void setPatientRegistrationSelected() {
		removeSelection();
		naviPatientPanel.setPatientRegistrationSelected();
	}

	/**
	 * Sets the patient consent panel in the center selected and to be displayed.
	 */
	public void setPatientConsentSelected() {
		removeSelection();
		naviPatientPanel.setPatientConsentSelected();
	}

		
	/**
	 * Sets the Report insert panel in the center selected and to be displayed.
	 */
	public void setReportInsertSelected() {
		removeSelection();
		naviReportPanel.setReportInsertSelected();
	}	
	
	/**
	 * Sets the EFA insert panel in the center selected and to be displayed.
	 */
	public void setEFAInsertSelected() {
		removeSelection();
		naviReportPanel.setEFAInsertSelected();
	}
	
	/**
	 * Sets the Workflow insert panel in the center selected and to be displayed.
	 */
	public void setWorkflowInsertSelected() {
		removeSelection();
		naviReportPanel.setWorkflowInsertSelected();
	}
	
	/**
	 * Sets the formfiller in the center selected and to be displayed.
	 */
	public void setFormFillerSelected() {
		removeSelection();
		naviReportPanel.setFormFillerSelected();
	}	

	/**
	 * Sets the Report search panel in the center selected and to be displayed.
	 */
	public void setReportSearchSelected() {
		removeSelection();
		naviReportPanel.setReportSearchSelected();
	}
	
	/**
	 * Sets the EFA search panel in the center selected and to be displayed.
	 */
	public void setEFASearchSelected() {
		removeSelection();
		naviReportPanel.setEFASearchSelected();
	}
	
	/**
	 * Sets the Workflow search panel in the center selected and to be displayed.
	 */
	public void setWorkflowSearchSelected() {
		removeSelection();
		naviReportPanel.setWorkflowSearchSelected();
	}

	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		naviPatientPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		
		naviReportPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		naviInfoPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		
		naviConfigPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Sub-panels receive onLanguageChange even for the initial language, so their own
		// onLanguageInitialRecieve is not called from here.
		naviPatientPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		
		naviReportPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		naviInfoPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		
		naviConfigPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
}
