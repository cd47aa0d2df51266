package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.gwt.base64.client.SpiritBase64Decoder;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Stacks the user info, patient info and patient administration panels in one 150px column and
 * passes authorization and language calls on to each of them.
 */
public class NaviPatientPanel extends SpiritBorderPanel implements LanguageChangeListener, CustomLayoutMirror {

	// the main layout
	private SpiritLayoutMirror mirror = null;
	private Grid gridPatientNavi = null;

	// the three different panels
	private UserInfoPanel userInformationPanel = null;
	private PatientInfoPanel patientInformationPanel = null;
	private PatientAdministrationPanel patientAdministrationPanel = null;

	public NaviPatientPanel(Configuration portalConfiguration, PatientDataLabelCreator patientDataLabelCreator, NaviMainPanel naviMainPanelReference) throws Exception {
		super("4", false);
		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

		// Fixed row order: 0 is user info, 1 is patient info, 2 is administration. mirror() moves
		// the content of this grid for right-to-left layouts.
		gridPatientNavi = new Grid(3,1);
		gridPatientNavi.setWidth("150px");
		gridPatientNavi.setCellPadding(0);
		gridPatientNavi.setCellSpacing(0);

		userInformationPanel = new UserInfoPanel();
		patientInformationPanel = new PatientInfoPanel(portalConfiguration, patientDataLabelCreator, naviMainPanelReference);
		patientAdministrationPanel = new PatientAdministrationPanel(portalConfiguration, naviMainPanelReference);

		gridPatientNavi.setWidget(0,0,userInformationPanel);
		gridPatientNavi.setWidget(1,0,patientInformationPanel);
		gridPatientNavi.setWidget(2,0,patientAdministrationPanel);

		setWidget(gridPatientNavi);
	}

	// setup the UI according to user's authorization
	public void setAuthorizationUser(Authorization authorization, SpiritUserClientDto user) {
		// to decide which additional navigation options to show in patient info panel
		boolean isElgaAssertion = isElgaAssertion(user);
		// The ELGA check runs once here and the result goes to both patient panels, so they always
		// agree on whether to show the ELGA-only options.
		userInformationPanel.setAuthorizationUser(authorization, user);
		patientInformationPanel.setAuthorizationUser(authorization, user, isElgaAssertion);
		patientAdministrationPanel.setAuthorizationUser(authorization, user, isElgaAssertion);
	}

	/**
	 * Checks the assertion given in the user object to decide if this assertion was issued by ELGA.
	 * @param user  the user object that might contain an ELGA assertion
	 * @return      true - if the saml assertion was created by ELGA; false - otherwise
	 */
	private boolean isElgaAssertion(SpiritUserClientDto user) {
		try {
			// A null user or a user without an assertion gives false without decoding anything.
			if (user != null && user.getBase64IdentityAssertion() != null) {
				// decode the base64 SAML assertion and create a DOCUMENT object
				String base64Assertion = user.getBase64IdentityAssertion();
				String assertion = SpiritBase64Decoder.decode(base64Assertion);
				Document xmlAssertion = XMLParser.parse(assertion);
				Element root = xmlAssertion.getDocumentElement();
				// go through all 'Issuer' child elements of the root until the ELGA issuer is found
				for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()){
					// contains() also matches prefixed names such as "saml:Issuer", because the
					// node name includes the namespace prefix. Only direct children of the root
					// element are checked.
					if (child.getNodeName().contains("Issuer")) {
						// An Issuer element with no child node makes getFirstChild() null. The
						// exception that follows is caught below and the result is false.
						String textValue = child.getFirstChild().getNodeValue();
						// Only letter case is ignored. The value must otherwise match exactly;
						// surrounding whitespace is not trimmed.
						if (textValue != null && textValue.equalsIgnoreCase("urn:elga:ets"))
							return true;
					}
				}
			}
			return false;
		}
		catch (Exception e) {
			// Any failure while decoding, parsing or walking the XML counts as a non-ELGA
			// assertion, so the ELGA-only options stay hidden.
			e.printStackTrace();
			return false;
		}
	}

	public void setPatientPanelVisible(boolean isVisible) {
		patientInformationPanel.setVisible(isVisible);
	}

	public void setPatientData(EhrPatientClientDto patientDto, int listIndex, int rowIndex)
	{
		patientInformationPanel.setPatientData(patientDto, listIndex, rowIndex);
	}

	public EhrPatientClientDto getSelectedPatient()
	{
		return patientInformationPanel.getSelectedPatient();
	}

	/**
	 *
	 * @return  the index of the selected patient in the arraylist
	 */
	public int getListIndex()
	{
		return patientInformationPanel.getListIndex();
	}

	/**
	 *
	 * @return  the index of the selected patient in the grid
	 */
	public int getRowIndex()
	{
		return patientInformationPanel.getRowIndex();
	}

	public EhrPatientClientDto getLastSelectedPatient()
	{
		return patientInformationPanel.getLastSelectedPatient();
	}

	public void removeSelection()
	{
		patientAdministrationPanel.removeSelection();
	}

	public void setPatientConsentSelected()
	{
		patientAdministrationPanel.setPatientConsentSelected();
	}

	public void setPatientSearchSelected()
	{
		patientAdministrationPanel.setPatientSearchSelected();
	}

	public void setPatientRegistrationSelected()
	{
		patientAdministrationPanel.setPatientRegistrationSelected();
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// make a correct structure
		mirror(direction);
		userInformationPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		patientInformationPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		patientAdministrationPanel.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// make a correct structure
		mirror(direction);
		userInformationPanel.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		patientInformationPanel.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		patientAdministrationPanel.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	public void mirror(HasDirection.Direction direction) {
		// The grid is mirrored only when the direction actually changes. Repeated notifications
		// with the same direction leave the layout as it is.
		if (!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(gridPatientNavi); // content is moved for right to left
		}
	}
}
