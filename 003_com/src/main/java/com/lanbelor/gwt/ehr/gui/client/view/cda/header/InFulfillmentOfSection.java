/*
 * Provides a GWT form section for editing the "in fulfillment of" entries of a CDA header, each
 * holding one identifier. The identifier root is taken from a value-set combo box and the
 * extension from a text box. The add button reads the form through getEntry and checks it with
 * validateEntry, then addEntry inserts a new row or replaces the edited row. The overview table
 * and objInFulfillmentOfMap are kept in step, keyed by the row id the table returns. Edit and
 * remove push buttons in the table reach onClick, and strEditId decides whether the next add
 * updates a row or inserts one.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.header;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.access.VSAccessAsynch;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InFulfillmentOfSection extends HeaderBase implements SpiritPushListener {

	/**
	 * Serves as the label text before any language is loaded and as the LanguageProperties key
	 * prefix in changeLanguage.
	 */
	private static String strLabelPrefix = "section.inFulfillmentOf.";
	/**
	 * Appended to the labels of required fields, both at construction and after every language
	 * change.
	 */
	private static String strRequiredFlag = " *";

	/**
	 * Table row id of the entry being edited; the empty string means add mode. editEntry sets it,
	 * clearComponents resets it, and the add handler reads it to choose between update and insert.
	 */
	private String strEditId;

	/**
	 * Maps each table row id to its entry; getEntryList, hasContent and editEntry read from it, so
	 * every table change must be mirrored here.
	 */
	private HashMap<String, InFulfillmentOf> objInFulfillmentOfMap = new HashMap<String, InFulfillmentOf>();

	// ****************************************************
	// ********** UI objects **********
	// ****************************************************
	private SpiritEntryTable tblOverview;

	// Entry
	private Label lblType;
	/**
	 * Its data provider is cast to ValueSetDataProvider wherever it is used; the selected code's
	 * key becomes the identifier root.
	 */
	private SValueSetComboConceptDescriptor cbxType;
	private Label lblNumber;
	private TextBox tbxNumber;

	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;

	
	public InFulfillmentOfSection(boolean bolRequiredSection) throws Exception {
		super("section.inFulfillmentOf", bolRequiredSection);
		// Starts the section in add mode.
		this.strEditId = "";
		init();
		initSectionStatus();
	}

	private void init() throws Exception {
		// The table gets this section as its listener, so its edit and remove buttons call onClick
		// below.
		tblOverview = new SpiritEntryTable(this, getTableHeader());
		
		// Create the UI objects
		lblType = new Label(strLabelPrefix + "type" + strRequiredFlag);
		cbxType = FormsComboBoxUtilities.getInstance().createInFulfillmentOfTypeCombobox(true);

		lblNumber = new Label(strLabelPrefix + "number" + strRequiredFlag);
		tbxNumber = ComponentUtilities.createTextBox(strLabelPrefix + "number");

		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");

		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// Both buttons are disabled while the entry is processed; they are re-enabled
					// on invalid input, on an exception, or by clearComponents after a successful
					// add.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);

					InFulfillmentOf objInFulfillmentOf = getEntry();
					if (validateEntry(objInFulfillmentOf)) {
						boolean bolIsUpdate = false;
						// A non-empty edit id means the form was loaded by editEntry, so the row
						// is replaced instead of appended.
						if (strEditId != null && !strEditId.equals("")) {
							bolIsUpdate = true;
						}
						addEntry(objInFulfillmentOf, bolIsUpdate);
						clearComponents();
					} else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The stack trace is shown in a popup and the buttons are re-enabled so the
					// user can retry.
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + InFulfillmentOfSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + InFulfillmentOfSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);

		pnlSection.addCenter(tblOverview);
		pnlSection.addLeft(lblType, cbxType);		
		pnlSection.addRight(lblNumber, tbxNumber);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);

		// Loads the default type asynchronously, so the combo may still be empty right after
		// construction.
		this.setDefaultValues();
	}

	private void setDefaultValues() throws Exception {

		// Preselect the first code of the InFulfillmentOf type value set
		VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.InFulfillmentOfType,
		        new VSAccessAsynch<SchemeSet>() {
			        @Override
			        public void loaded(SchemeSet obj) {
				        try {
							// Only the first code of the value set is used; a null set selects
							// nothing, and an empty iterator throws from next(), which the catch
							// below logs.
							Code objCode = obj != null ? (Code) obj.iteratorCodes().next() : null;
							if (objCode != null) {
								((ValueSetDataProvider) cbxType.getDataProvider()).setSelected(objCode.getKey());
							}
                        } catch (Throwable e) {
                        	e.printStackTrace();

                        	MainForm.getInstance().logger.severe("InFulfillmentOfSection: setDefaultValues: Setting first value from valueSet '" + SchemeSetDefinition.InFulfillmentOfType + "' failed." + e.getMessage());
                        }
			        }

			        // A loading failure is ignored, leaving the combo without a default selection.
			        @Override
			        public void failed(Throwable loadingError) {
			        }
		        });
	}

	/**
	 * Appends the given entries to those already shown; a null or empty list changes nothing, and
	 * the section status is updated only when at least one entry was added.
	 */
	public void setSectionEntries(List<InFulfillmentOf> objInFulfillmentOfList) throws Exception {
		if (objInFulfillmentOfList != null && objInFulfillmentOfList.isEmpty() == false) {
			for (InFulfillmentOf objInFulfillmentOf : objInFulfillmentOfList) {
				String strId = this.tblOverview.addEntry(this.getTableEntry(objInFulfillmentOf));
				this.objInFulfillmentOfMap.put(strId, objInFulfillmentOf);
			}

			this.changeSectionStatus();
		}
	}

	private List<String> getTableHeader() throws Exception {
		List<String> objHeaderList = new ArrayList<String>();

		objHeaderList.add(strLabelPrefix + "type");
		objHeaderList.add(strLabelPrefix + "number");

		return objHeaderList;
	}

	/**
	 * Builds a table row from the first order id only: the type column shows the combo text for
	 * the root key, and the number column shows the extension. An entry without ids gives an empty
	 * row.
	 */
	private List<String> getTableEntry(InFulfillmentOf objInFulfillmentOf) throws Exception {
		List<String> objValueList = new ArrayList<String>();

		if (objInFulfillmentOf != null && objInFulfillmentOf.getOrderIdList() != null && objInFulfillmentOf.getOrderIdList().size() > 0) {
			Identifier objId = (Identifier) objInFulfillmentOf.getOrderIdList().get(0);

			objValueList.add(((ValueSetDataProvider) this.cbxType.getDataProvider()).textForKey(objId.getRoot()));
			objValueList.add(objId.getExtension());
		}

		return objValueList;
	}

	@Override
	protected InFulfillmentOf getEntry() throws Exception {
		// The new entry always carries exactly one identifier, filled from the current form
		// values.
		InFulfillmentOf objInFulfillmentOf = new InFulfillmentOf();
		Identifier objId = new Identifier();
		objInFulfillmentOf.getOrderIdList().add(objId);

		Code objType = (Code) ((ValueSetDataProvider) this.cbxType.getDataProvider()).selected();
		// With no selection the root is null, and validateEntry then rejects the entry.
		objId.setRoot(objType != null ? objType.getKey() : null);

		// Trimming makes whitespace-only input count as empty; for example "  " becomes "" and
		// fails validation.
		String strExtension = this.tbxNumber.getText().trim();
		objId.setExtension(strExtension);

		return objInFulfillmentOf;
	}

	@Override
	protected boolean validateEntry(Object object) throws Exception {
		InFulfillmentOf objInFulfillmentOf = (InFulfillmentOf) object;
		boolean bolIsValid = true;
		String strValidationResult = "";

		if (objInFulfillmentOf.getOrderIdList() != null && objInFulfillmentOf.getOrderIdList().isEmpty() == false) {
			for (Identifier objId : objInFulfillmentOf.getOrderIdList()) {
				// Validate root
				if (objId.getRoot() != null && !objId.getRoot().equals("")) {
					lblType.removeStyleName("header6_invalid");
				} else {
					lblType.addStyleName("header6_invalid");
					bolIsValid = false;
				}

				// Validate extension
				if (objId.getExtension() != null && !objId.getExtension().equals("")) {
					lblNumber.removeStyleName("header6_invalid");
				} else {
					lblNumber.addStyleName("header6_invalid");
					bolIsValid = false;
				}
			}
		} else {
			strValidationResult += "&nbsp;&nbsp;&nbsp;* no identifiaction for infulfillment of<br/>";
			bolIsValid = false;
		}

		htmlValidation.setHTML(strValidationResult);

		return bolIsValid;
	}

	private void clearStyles() throws Exception {
		lblType.removeStyleName("header6_invalid");
		lblNumber.removeStyleName("header6_invalid");
	}

	@Override
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception {
		InFulfillmentOf objInFulfillmentOf = (InFulfillmentOf) object;

		if (bolIsUpdate) {
			this.tblOverview.updateEntry(this.strEditId, this.getTableEntry(objInFulfillmentOf));
			this.objInFulfillmentOfMap.put(this.strEditId, objInFulfillmentOf);
		} else {
			String strId = this.tblOverview.addEntry(this.getTableEntry(objInFulfillmentOf));
			this.objInFulfillmentOfMap.put(strId, objInFulfillmentOf);
		}
	}

	@Override
	protected boolean editEntry(String strId) throws Exception {
		InFulfillmentOf objInFulfillmentOf = this.objInFulfillmentOfMap.get(strId);
		if (objInFulfillmentOf != null) {
			Identifier objId = objInFulfillmentOf.getOrderIdList() != null && objInFulfillmentOf.getOrderIdList().size() > 0 ? (Identifier) objInFulfillmentOf.getOrderIdList().get(0) : null;
			if (objId != null) {
				((ValueSetDataProvider) this.cbxType.getDataProvider()).setSelected(objId.getRoot());
				this.tbxNumber.setText(objId.getExtension());

				this.strEditId = strId;
				return true;
			}
		}

		return false;
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception {
		// The map is changed only after the table confirms the removal; otherwise an exception is
		// thrown and both stay as they were.
		boolean bolRemoved = this.tblOverview.removeEntry(strId);
		if (bolRemoved) {
			this.objInFulfillmentOfMap.remove(strId);
			// Update section status
			this.changeSectionStatus();
		} else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}

		return bolRemoved;
	}

	public List<InFulfillmentOf> getEntryList() throws Exception {
		// Returns a new list in HashMap iteration order, which need not match the table row order.
		return new ArrayList<InFulfillmentOf>(objInFulfillmentOfMap.values());
	}

	@Override
	public void clearComponents() throws Exception {
		// Leaving edit mode here means the next add inserts a new row.
		this.strEditId = "";
		((ValueSetDataProvider) this.cbxType.getDataProvider()).clearSelection();
		this.tbxNumber.setText("");

		this.btnClear.setEnabled(true);
		this.btnAdd.setEnabled(true);
		this.htmlValidation.setHTML("");

		this.changeSectionStatus();

		this.clearStyles();
	}

	@Override
	public void reset() throws Exception {
		// Empties the table and the map together so they stay in step, then clears the form.
		this.tblOverview.clearTable();
		this.objInFulfillmentOfMap.clear();

		this.clearComponents();
	}

	@Override
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction = objPushButton.getAction();

		if (strButtonAction.equals("remove")) {
			this.removeEntry(objPushButton.getId());
			// If the removed row was being edited, the form is cleared so a stale strEditId cannot
			// make the next add update a row that no longer exists.
			if (objPushButton.getId().equals(this.strEditId)) {
				this.clearComponents();
			}
		} else if (strButtonAction.equals("edit")) {
			// Clearing first resets invalid-label styles and any previous edit id before the
			// chosen entry is loaded.
			this.clearComponents();

			this.editEntry(objPushButton.getId());
		} else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	@Override
	public void onStatusContextSelect(String strItemValue) {
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");
	}

	@Override
	public boolean hasContent() {
		// Only committed entries count; values typed into the form but not yet added do not.
		if (this.objInFulfillmentOfMap.isEmpty() == false) {
			return true;
		}
		return false;
	}

	@Override
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		this.changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		this.changeLanguage(objLanguageProperties);
	}

	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);
		// Uses the same keys as the construction-time labels and re-appends the required flag to
		// the translated text.
		this.lblType.setText(objLanguageProperties.getString(strLabelPrefix + "type") + strRequiredFlag);
		this.lblNumber.setText(objLanguageProperties.getString(strLabelPrefix + "number") + strRequiredFlag);

		this.btnAdd.setText(objLanguageProperties.getString("button.add"));
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
