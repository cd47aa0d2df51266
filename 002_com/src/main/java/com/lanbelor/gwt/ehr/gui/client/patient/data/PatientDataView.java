/*
 * Builds a two-column patient form from the portal configuration. The constructor reads a header
 * flag and an ordered list of field keys for the name, address, private and contact sections, then
 * lays them out as label/value rows: name and address go in the left grid, private and contact in
 * the right. Each key is turned into a DataPackage holding a caption label, a read-only data
 * label, an input widget and a numeric index; keys with no match give null and are skipped.
 * changeToEdit and changeToView walk the same lists again and swap the data label and the input
 * widget in each row, so they rely on the rows having been laid out in the same order, with the
 * same headers and spacers. addPatientPhoto, addDayOfDeath and addLastUpdate append further rows
 * to the right grid after construction.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * 
 * Based on the definitions in the portal configuration this class creates the
 * GUI for a patient.
 * 
 */
public class PatientDataView extends PatientDataBase implements
		AuthorizationListener {
	/**
	 * Each header flag decides whether a section gets a styled title row; the edit and view passes
	 * skip that row by the same flag.
	 */
	private boolean isNameHeader = false;
	/**
	 * Ordered keys for the name section: either a fixed numeric index such as "1" or a healthcard
	 * domain. Its length is read directly, so the configuration must supply an array, which may be
	 * empty.
	 */
	private String[] nameData = null;

	private boolean isAddressHeader = false;
	private String[] addressData = null;

	private boolean isPrivateHeader = false;
	private String[] privateData = null;

	private boolean isContactHeader = false;
	private String[] contactData = null;

	/**
	 * isPhoto gates addPatientPhoto entirely, while isPhotoHeader only adds a title row above the
	 * photo.
	 */
	private boolean isPhotoHeader = false;
	private boolean isPhoto = false;

	/**
	 * Set by addDayOfDeath. Until then the row index stays -1, and the flag keeps changeToEdit and
	 * changeToView from touching that row.
	 */
	private boolean hasDayOfDeath = false;
	private int dayOfDeathRowIndex = -1;

	public PatientDataView(Configuration portalConfiguration,
			List<EhrPIDClientDto> hcPids) throws Exception {
		// The base constructor must run first because the lookups below use the labels and widgets
		// it provides.
		super(portalConfiguration, hcPids);

		// Read the patient data panel configuration settings
		isNameHeader = portalConfiguration.getBooleanValue(new String[] {
				"Patient Registration", "Patient Data" }, "NameHeader");
		nameData = portalConfiguration.getStringMultiValue(new String[] {
				"Patient Registration", "Patient Data" }, "NameData");

		isAddressHeader = portalConfiguration.getBooleanValue(new String[] {
				"Patient Registration", "Patient Data" }, "AddressHeader");
		addressData = portalConfiguration.getStringMultiValue(new String[] {
				"Patient Registration", "Patient Data" }, "AddressData");

		isPrivateHeader = portalConfiguration.getBooleanValue(new String[] {
				"Patient Registration", "Patient Data" }, "PrivateHeader");
		privateData = portalConfiguration.getStringMultiValue(new String[] {
				"Patient Registration", "Patient Data" }, "PrivateData");

		isContactHeader = portalConfiguration.getBooleanValue(new String[] {
				"Patient Registration", "Patient Data" }, "ContactHeader");
		contactData = portalConfiguration.getStringMultiValue(new String[] {
				"Patient Registration", "Patient Data" }, "ContactData");

		isPhotoHeader = portalConfiguration.getBooleanValue(new String[] {
				"Patient Registration", "Patient Data" }, "PhotoHeader");
		isPhoto = portalConfiguration.getBooleanValue(new String[] {
				"Patient Registration", "Patient Data" }, "PhotoData");

		// Layout must follow the configuration reads, since initData depends on every flag and key
		// list set above.
		initData();
	}

	/**
	 * Focuses the first mandatory name input field.
	 */
	public void setFocus() {
		// Walks the name keys in their configured order. The first entry whose index, compared as
		// a string (surname 1 becomes "1"), is in mandatoryPatientData and whose widget is a
		// TextBox, SuggestBox or ListBox gets focus. Other widget types, such as the birthdate
		// picker, are passed over and the loop continues.
		for (String dtoIndex : nameData) {
			DataPackage dataPackage = getNameData(dtoIndex);

			if ((dataPackage != null)
					&& mandatoryPatientData
							.contains("" + dataPackage.getDtoIndex())) {
				Widget w = dataPackage.getInputComponent();
				if (w instanceof TextBox) {
					((TextBox) w).setFocus(true);
					return;
				} else if (w instanceof SuggestBox) {
					((SuggestBox) w).setFocus(true);
					return;
				} else if (w instanceof ListBox) {
					((ListBox) w).setFocus(true);
					return;
				}
			}
		}
	}

	/**
	 * Initialize data
	 */
	private void initData() {
		// Name data
		createNameData();
		// Appends a blank spacer row between the name and address sections. The edit and view
		// passes step over it with row++.
		setLeftColumnWidget(leftGrid.getRowCount(), new Label(""), null);
		// Address data
		createAddressData();

		// Private data
		createPrivateData();
		// Appends the same kind of spacer between the private and contact sections in the right
		// grid.
		setRightColumnWidget(rightGrid.getRowCount(), new Label(""), null);
		// Contact data
		createContactData();
	}

	public void addPatientPhoto() {
		// Nothing is added when the photo is disabled
		if (!isPhoto) {
			return;
		}

		// Appends a spacer row before the photo block.
		setRightColumnWidget(rightGrid.getRowCount(), new Label(""), null);

		// Photo data
		if (isPhotoHeader) {
			int row = rightGrid.getRowCount();
			setRightColumnWidget(row, labelPhotoHeader, null);
			rightGrid.getCellFormatter().setStyleName(row, 0,
					"title_bg_4 bg_title");
		}

		// The photo widget starts with an empty patient object.
		patientPhoto.setPatient(new EhrPatientClientDto());

		int row = rightGrid.getRowCount();
		// Grows the grid by one row and fills both cells directly: the photo goes in column 0 and
		// the upload/webcam grid in column 1.
		rightGrid.resize(row + 1, 2);
		rightGrid.setWidget(row, 0, patientPhoto);
		rightGrid.setWidget(row, 1, gridUploadWebcam);
	}

	public void addDayOfDeath() {
		hasDayOfDeath = true;

		int row = rightGrid.getRowCount();
		setRightColumnWidget(row, new Label(""), null);
		// Read after the spacer row is appended, so the index names the row that holds the
		// day-of-death label and value.
		dayOfDeathRowIndex = rightGrid.getRowCount();
		setRightColumnWidget(dayOfDeathRowIndex, labelDayOfDeath,
				labelDataDayOfDeath);
	}

	public void addLastUpdate() {
		int row = rightGrid.getRowCount();
		setRightColumnWidget(row, labelLastUpdate, labelDataLastUpdate);
	}

	/**
	 * Name data row components creation
	 */
	private void createNameData() {
		// An empty list adds neither a header nor rows. createNameEdit and createNameView return 0
		// in the same case, which keeps the passes in step.
		if (nameData.length == 0) {
			return;
		}

		if (isNameHeader) {
			int row = leftGrid.getRowCount();
			setLeftColumnWidget(row, labelNameHeader, null);
			leftGrid.getCellFormatter().setStyleName(row, 0,
					"title_bg_4 bg_title");
		}

		for (String dtoIndex : nameData) {
			// The row is the next free one. A null package adds nothing, so unmatched keys leave
			// no gap in the grid.
			int row = leftGrid.getRowCount();
			DataPackage dataPackage = getNameData(dtoIndex);

			if (dataPackage != null) {
				setLeftColumnWidget(row, dataPackage.getLabel(),
						dataPackage.getDataLabel());
			}
		}
	}

	private DataPackage getNameData(String dtoIndex) {
		if (dtoIndex == null) {
			return null;
		}

		// Each fixed key maps to one base-class label/widget set, and the int passed matches the
		// key.
		if (dtoIndex.equals("6")) {
			return new DataPackage(labelDegree, labelDataDegree, textBoxDegree,
					6);
		} else if (dtoIndex.equals("1")) {
			return new DataPackage(labelSurname, labelDataSurname,
					textBoxSurname, 1);
		} else if (dtoIndex.equals("2")) {
			return new DataPackage(labelGivenName, labelDataGivenName,
					textBoxGivenName, 2);
		} else if (dtoIndex.equals("64")) {
			return new DataPackage(labelFatherGivenName,
					labelDataFatherGivenName, textBoxFatherGivenName, 64);
		} else if (dtoIndex.equals("3")) {
			return new DataPackage(labelMiddleName, labelDataMiddleName,
					textBoxMiddleName, 3);
		} else if (dtoIndex.equals("8")) {
			return new DataPackage(labelMaidenName, labelDataMaidenName,
					textBoxMaidenName, 8);
		} else if (dtoIndex.equals("21")) {
			return new DataPackage(labelSex, labelDataSex,
					listBoxGender, 21);
		} else if (dtoIndex.equals("20")) {
			return new DataPackage(labelBirthdate, labelDataBirthDate,
					dateTimePickerBirthdate, 20);
		} else if (dtoIndex.equals("38")) {
			return new DataPackage(labelBirthPlace, labelDataBirthPlace,
					textBoxBirthPlace, 38);
		} else {
			// Only dynamic healthcare pids. Only the selected domain is showed
			for (HealthcardID healthcardID : getHealthcardIDs()) {
				if (dtoIndex.equals(healthcardID.getDomain())) {
					return new DataPackage(healthcardID.getLabel(),
							healthcardID.getDataLabel(), healthcardID, -1);
				}
			}
		}

		// No data were found with the given dtoIndex
		return null;
	}

	/**
	 * Address data row components creation
	 */
	private void createAddressData() {
		if (addressData.length == 0) {
			return;
		}

		if (isAddressHeader) {
			int row = leftGrid.getRowCount();
			setLeftColumnWidget(row, labelAddressHeader, null);
			leftGrid.getCellFormatter().setStyleName(row, 0,
					"title_bg_4 bg_title");
		}

		for (String dtoIndex : addressData) {
			int row = leftGrid.getRowCount();
			DataPackage dataPackage = getAddressData(dtoIndex);

			if (dataPackage != null) {
				setLeftColumnWidget(row, dataPackage.getLabel(),
						dataPackage.getDataLabel());
			}
		}
	}

	private DataPackage getAddressData(String dtoIndex) {
		if (dtoIndex == null) {
			return null;
		}

		if (dtoIndex.equals("28")) {
			return new DataPackage(labelCountry, labelDataCountry,
					listBoxCountry, 28);
		} else if (dtoIndex.equals("26")) {
			// Records the state row only on the first lookup. That lookup comes from
			// createAddressData, where getRowCount is the row about to be filled. Later calls from
			// the edit and view passes leave it unchanged because it is then nonzero.
			if (statePosition == 0) {
				statePosition = leftGrid.getRowCount();
			}
			
			// Uses the text box when there is no state list box or the list is empty, and the list
			// box otherwise. This is decided on every call, so a later pass may pick a different
			// widget than the layout did if the list has been filled since.
			if (listBoxState == null || listBoxState.getItemCount() == 0) {
				return new DataPackage(labelState, labelDataState,
						textBoxState, 26);
			} else {
				return new DataPackage(labelState, labelDataState,
						listBoxState, 26);
			}
		} else if (dtoIndex.equals("24")) {
			return new DataPackage(labelStreetAddress, labelDataStreetAddress,
					textBoxStreetAddress, 24);
		} else if (dtoIndex.equals("25")) {
			// Records the city row on the first lookup, in the same way as statePosition.
			if (cityPosition == 0) {
				cityPosition = leftGrid.getRowCount();
			}
			return new DataPackage(labelCity, labelDataCity, suggestBoxCity, 25);
		} else if (dtoIndex.equals("27")) {
			return new DataPackage(labelZipCode, labelDataZipCode,
					textBoxZipCode, 27);
		}

		// no data
		return null;
	}

	/**
	 * Private data row components creation
	 */
	private void createPrivateData() {
		if (privateData.length == 0) {
			return;
		}

		if (isPrivateHeader) {
			int row = rightGrid.getRowCount();
			setRightColumnWidget(row, labelPrivateHeader, null);
			rightGrid.getCellFormatter().setStyleName(row, 0,
					"title_bg_4 bg_title");
		}

		for (String dtoIndex : privateData) {
			int row = rightGrid.getRowCount();
			DataPackage dataPackage = getPrivateData(dtoIndex);

			if (dataPackage != null) {
				setRightColumnWidget(row, dataPackage.getLabel(),
						dataPackage.getDataLabel());
			}
		}
	}

	private DataPackage getPrivateData(String dtoIndex) {
		if (dtoIndex == null) {
			return null;
		}

		if (dtoIndex.equals("43")) {
			return new DataPackage(labelNationality, labelDataNationality,
					listBoxNationality, 43);
		} else if (dtoIndex.equals("41")) {
			return new DataPackage(labelCitizenship, labelDataCitizenship,
					listBoxCitizenship, 41);
		} else if (dtoIndex.equals("33")) {
			return new DataPackage(labelReligion, labelDataReligion,
					listBoxReligion, 33);
		} else if (dtoIndex.equals("37")) {
			return new DataPackage(labelEthnicity, labelDataEthnicity,
					listBoxEthnicity, 37);
		} else if (dtoIndex.equals("32")) {
			return new DataPackage(labelMaritalStatus, labelDataMaritalStatus,
					listBoxMaritalStatus, 32);
		} else if (dtoIndex.equals("ProtectionIndicator")) {
			return new DataPackage(labelPatientProtection,
					labelDataPatientProtection, listBoxPatientProtection, -1);
		}

		// no data
		return null;
	}

	/**
	 * Contact data row components creation
	 */
	private void createContactData() {
		if (contactData.length == 0) {
			return;
		}

		if (isContactHeader) {
			int row = rightGrid.getRowCount();
			setRightColumnWidget(row, labelContactHeader, null);
			rightGrid.getCellFormatter().setStyleName(row, 0,
					"title_bg_4 bg_title");
		}

		for (String dtoIndex : contactData) {
			int row = rightGrid.getRowCount();
			DataPackage dataPackage = getContactData(dtoIndex);

			if (dataPackage != null) {
				setRightColumnWidget(row, dataPackage.getLabel(),
						dataPackage.getDataLabel());
			}
		}
	}

	private DataPackage getContactData(String dtoIndex) {
		if (dtoIndex == null) {
			return null;
		}

		if (dtoIndex.equals("29")) {
			return new DataPackage(labelHomePhone, labelDataHomePhone,
					textBoxHomePhone, 29);
		} else if (dtoIndex.equals("30")) {
			return new DataPackage(labelBusinessPhone, labelDataBusinessPhone,
					textBoxBusinessPhone, 30);
		} else if (dtoIndex.equals("48")) {
			return new DataPackage(labelEMailHome, labelDataEMailHome,
					textBoxEMailHome, 48);
		} else if (dtoIndex.equals("49")) {
			return new DataPackage(labelEMailBusiness, labelDataEMailBusiness,
					textBoxEMailBusiness, 49);
		}

		// no data
		return null;
	}

	/**
	 * Change to edit
	 */
	@Override
	public void changeToEdit(boolean write) {
		// Name data
		int row = createNameEdit(write);
		// Address data
		row++;
		// The name pass returns the row after the last name field, and row++ skips the spacer.
		// Example: with a name header and 3 fields, rows 0–3 are used and 4 is returned. The
		// spacer sits at row 4, so the address header is at row 5 and its fields start at row 6.
		row = createAddressEdit(row, write);
		// Private data
		row = createPrivateEdit(write);
		// Contact data
		row++;
		row = createContactEdit(row, write);

		if (hasDayOfDeath) {
			// Change from the labels to gui components
			changeInterface(labelDataDayOfDeath, dateTimePickerDayOfDeath,
					rightGrid, dayOfDeathRowIndex, 1, write);
		}

		if (gridUploadWebcam != null) {
			// The upload/webcam controls are shown only in edit mode; changeToView hides them
			// again.
			gridUploadWebcam.setVisible(true);
		}
	}

	private int createNameEdit(boolean write) {
		if (nameData.length == 0) {
			// Returns the row after the last changed field, which the caller uses to find the next
			// section.
			return 0;
		}

		int row = 0;
		// If the header was add
		if (isNameHeader) {
			row++;
		}

		for (String dtoIndex : nameData) {
			DataPackage dataPackage = getNameData(dtoIndex);
			// Only matched keys advance the row, which mirrors how createNameData skipped nulls
			// during layout.
			if (dataPackage != null) {
				// Change from the labels to gui components
				changeInterface(dataPackage.getDataLabel(),
						dataPackage.getInputComponent(), leftGrid, row++, 1,
						write);
			}
		}

		return row;
	}

	private int createAddressEdit(int row, boolean write) {
		if (addressData.length == 0) {
			// This early return yields 0; changeToEdit overwrites the value with the private pass,
			// so it is not used as a row position.
			return 0;
		}

		// If the header was add
		if (isAddressHeader) {
			row++;
		}

		for (String dtoIndex : addressData) {
			DataPackage dataPackage = getAddressData(dtoIndex);
			if (dataPackage != null) {
				// Change from the labels to gui components
				changeInterface(dataPackage.getDataLabel(),
						dataPackage.getInputComponent(), leftGrid, row++, 1,
						write);
			}
		}

		return row;
	}

	private int createPrivateEdit(boolean write) {
		if (privateData.length == 0) {
			return 0;
		}

		int row = 0;
		// If the header was add
		if (isPrivateHeader) {
			row++;
		}

		for (String dtoIndex : privateData) {
			// Swaps each private field's data label for its input widget in column 1 of the right
			// grid.
			DataPackage dataPackage = getPrivateData(dtoIndex);
			if (dataPackage != null) {
				// Change from the labels to gui components
				changeInterface(dataPackage.getDataLabel(),
						dataPackage.getInputComponent(), rightGrid, row++, 1,
						write);
			}
		}

		return row;
	}

	private int createContactEdit(int row, boolean write) {
		if (contactData.length == 0) {
			return 0;
		}

		// If the header was add
		if (isContactHeader) {
			// The contact header follows the spacer, and the caller has already added that spacer
			// to the row passed in.
			row++;
		}

		for (String dtoIndex : contactData) {
			DataPackage dataPackage = getContactData(dtoIndex);
			if (dataPackage != null) {
				// Change from the labels to gui components
				changeInterface(dataPackage.getDataLabel(),
						dataPackage.getInputComponent(), rightGrid, row++, 1,
						write);
			}
		}

		return row;
	}

	/**
	 * Change to view
	 */
	@Override
	public void changeToView(boolean rewrite) {
		// Name data
		int row = createNameView(rewrite);
		// Address data
		row++;
		row = createAddressView(row, rewrite);
		// Private data
		row = createPrivateView(rewrite);
		// Contact data
		row++;
		// Contact rows continue after the private section and the spacer that initData placed
		// between them.
		row = createContactView(row, rewrite);

		if (hasDayOfDeath) {
			// Change from the gui components to labels
			changeInterface(dateTimePickerDayOfDeath, labelDataDayOfDeath,
					rightGrid, dayOfDeathRowIndex, 1, rewrite);
		}

		if (gridUploadWebcam != null) {
			gridUploadWebcam.setVisible(false);
		}
	}

	private int createNameView(boolean rewrite) {
		if (nameData.length == 0) {
			return 0;
		}

		int row = 0;
		// If the header was add
		if (isNameHeader) {
			row++;
		}

		for (String dtoIndex : nameData) {
			DataPackage dataPackage = getNameData(dtoIndex);
			// Same traversal as createNameEdit, but the input widget is replaced by the data
			// label.
			if (dataPackage != null) {
				// Change from the gui components to labels
				changeInterface(dataPackage.getInputComponent(),
						dataPackage.getDataLabel(), leftGrid, row++, 1,
						rewrite);
			}
		}

		return row;
	}

	private int createAddressView(int row, boolean rewrite) {
		if (addressData.length == 0) {
			return 0;
		}

		// If the header was add
		if (isAddressHeader) {
			row++;
		}

		for (String dtoIndex : addressData) {
			DataPackage dataPackage = getAddressData(dtoIndex);
			if (dataPackage != null) {
				// Change from the gui components to labels
				changeInterface(dataPackage.getInputComponent(),
						dataPackage.getDataLabel(), leftGrid, row++, 1,
						rewrite);
			}
		}

		return row;
	}

	private int createPrivateView(boolean rewrite) {
		if (privateData.length == 0) {
			return 0;
		}

		int row = 0;
		// If the header was add
		if (isPrivateHeader) {
			row++;
		}

		for (String dtoIndex : privateData) {
			DataPackage dataPackage = getPrivateData(dtoIndex);
			if (dataPackage != null) {
				// Change from the gui components to labels
				changeInterface(dataPackage.getInputComponent(),
						dataPackage.getDataLabel(), rightGrid, row++, 1,
						rewrite);
			}
		}

		return row;
	}

	private int createContactView(int row, boolean rewrite) {
		if (contactData.length == 0) {
			return 0;
		}

		// If the header was add
		if (isContactHeader) {
			row++;
		}

		for (String dtoIndex : contactData) {
			DataPackage dataPackage = getContactData(dtoIndex);
			if (dataPackage != null) {
				// Change from the gui components to labels
				changeInterface(dataPackage.getInputComponent(),
						dataPackage.getDataLabel(), rightGrid, row++, 1,
						rewrite);
			}
		}

		return row;
	}

	/**
	 * Zero means the row has not been recorded yet; getAddressData sets these on its first state
	 * or city lookup.
	 */
	private int statePosition = 0;
	private int cityPosition = 0;
	
	@Override
	public int getStatePosition() {
		return statePosition;
	}

	@Override
	public int getCityPosition() {
		return cityPosition;
	}
	
	/**
	 * authorization
	 */
	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		// The day-of-death picker is enabled only when the authorization grants "PatientDeath".
		dateTimePickerDayOfDeath.setEnabled(authorization.get("PatientDeath"));
	}

	/**
	 * 
	 * Bean class
	 * 
	 */
	private class DataPackage {
		private Label label = null;
		private Label dataLabel = null;
		private Widget inputComponent = null;
		/**
		 * -1 marks entries without a numeric index, such as healthcard IDs and the protection
		 * indicator.
		 */
		private int dtoIndex = -1;

		public DataPackage(Label label, Label dataLabel, Widget inputComponent,
				int dtoIndex) {
			super();
			this.label = label;
			this.dataLabel = dataLabel;
			this.inputComponent = inputComponent;
			this.dtoIndex = dtoIndex;
		}

		public Label getLabel() {
			return label;
		}

		public Label getDataLabel() {
			return dataLabel;
		}

		public Widget getInputComponent() {
			return inputComponent;
		}

		public int getDtoIndex() {
			return dtoIndex;
		}
	}
}
