/*
 * Shows a patient's identifiers as a table, with a bold header row and one row per identifier. The
 * constructor reads configuration flags that decide which of six columns exist. Header and data
 * rows each add a cell only for enabled flags, so the columns stay aligned. setPatientPids resets
 * the grid to the header row and appends rows, skipping identifiers whose domain is a configured
 * health-card ID or is in the display filter. Language callbacks store the direction and language
 * that later data labels and domain names use, so they must arrive before data is set for those to
 * apply.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.registration;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.i18n.shared.DirectionEstimator;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.main.DataCollector;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends Grid directly and starts with zero columns, so the header is row 0 and each identifier
 * row is appended below it.
 */
public class PatientIdInformation extends Grid implements LanguageChangeListener, CustomLayoutMirror {

	/**
	 * Tracks the layout direction currently applied and starts as left-to-right, so mirror acts
	 * only when a different direction is requested.
	 */
	private SpiritLayoutMirror mirror = null;
	
	private Label labelPatientId = null;
	private Label labelIdType = null;
	private Label labelDomainType = null;
	private Label labelNameSpace = null;
	private Label labelDomain = null;
	private Label labelEhrType = null;
	
	private LanguageProperties language = null;
	private Direction direction = null;
	/**
	 * Configuration entries whose "ID" value names a domain; identifiers in those domains are left
	 * out of the table.
	 */
	private ConfigEntry[] healthcardIDs = null;
	/**
	 * A health-card-flagged identifier gets a text box instead of a label only when this flag is
	 * set and the caller allows editing.
	 */
	private boolean editableId = false;
	
	/**
	 * Authority universal IDs to hide; setPatientPids iterates it for every listed identifier that
	 * is not a health-card ID.
	 */
	private String[] idFilter = null;
	/**
	 * Column switches: each true flag adds one column, in the fixed order id type, ID, domain,
	 * domain type, namespace, PID type.
	 */
	private boolean idType = true;
	private boolean id = true;
	private boolean idDomain = true;
	private boolean domainType = true;
	private boolean namespace = true;
	private boolean pidType = true;
	
	/**
	 * List box of XDS domain codes; this class only updates its language and never places it in
	 * the grid.
	 */
	private SpiritValueSetListBox domainCodes = null;
	
	/**
	 * Configuration read errors propagate out of the constructor.
	 */
	public PatientIdInformation(Configuration portalConfiguration) throws Exception {

		// Starts empty; each enabled column widens row 0 by one.
		super(0, 0);
		setWidth("100%");
		
		// init the mirror for this Grid
		mirror = new SpiritLayoutMirror(Direction.LTR);
		
		// Collects each classification entry that has an "ID Name" element; isHealthcardID
		// compares against their "ID" values.
		healthcardIDs = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[]{"Patient Registration", "Patient ID Classification"}, "ID Name");
		editableId = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "Editable ID");
		idFilter = portalConfiguration.getStringMultiValue(new String[]{"Patient Registration", "Patient ID"}, "IDDisplayFilter");

		idType = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "IDType");
		id = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "ID");
		idDomain = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "IDDomain");
		domainType = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "DomainType");
		namespace = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "Namespace");
		pidType = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "PidType");
		
		labelIdType = createDescriptionLabel("Id Type");
		labelPatientId = createDescriptionLabel("Patient ID");
		labelDomain = createDescriptionLabel("Domain");
		labelDomainType = createDescriptionLabel("Domain Type");
		labelNameSpace = createDescriptionLabel("Namespace");
		labelEhrType = createDescriptionLabel("EhrPIDType");
		
		// Each block widens row 0 by one column and puts its header in the new last column. For
		// example, with only id and idDomain enabled the grid becomes 1x2, with Patient ID at
		// column 0 and Domain at column 1.
		if (idType) {
			this.resize(1, getColumnCount()+1);
			setWidget(0, getColumnCount()-1, labelIdType);
		}

		if (id) {
			this.resize(1, getColumnCount()+1);
			setWidget(0, getColumnCount()-1, labelPatientId);
		}

		if (idDomain) {
			this.resize(1, getColumnCount()+1);
			setWidget(0, getColumnCount()-1, labelDomain);
		}
		
		if (domainType) {
			this.resize(1, getColumnCount()+1);
			setWidget(0, getColumnCount()-1, labelDomainType);
		}

		if (namespace) {
			this.resize(1, getColumnCount()+1);
			setWidget(0, getColumnCount()-1, labelNameSpace);
		}

		if (pidType) {
			this.resize(1, getColumnCount()+1);
			setWidget(0, getColumnCount()-1, labelEhrType);
		}
		
		domainCodes = new SpiritValueSetListBox(CSDefinition.Base, SchemeSetDefinition.XdsDomains, null, null);
	}
	
	/**
	 * Header labels share the bold style; changeLanguage later replaces their text.
	 */
	private Label createDescriptionLabel(String label_text) {

		Label label = new Label(label_text);
		label.setStyleName("label_normal_bold");
		
		return label;
	}
	
	/**
	 * A null patient hides the table but leaves its existing rows in place.
	 */
	public void setPatientData(EhrPatientClientDto patient_dto, boolean editable) {
		
		if (patient_dto == null) {
			
			setVisible(false);
			
		} else {
			
			setPatientPids(patient_dto.getPid(),editable);
		}
	}
	
	public void setPatientPids(ArrayList<EhrPIDClientDto> ids, boolean editable) {
	
		// Keeps the column count and drops every row except the header, so repeated calls replace
		// the identifier rows instead of adding to them.
		this.resize(1, getColumnCount());
		
		// Hides the whole table, header included, when there is nothing to list.
		if ((ids == null) || (ids.size() == 0)) {
			setVisible(false);
		} else {
			
			setVisible(true);
			
			for (int i=0; i<ids.size(); i++) {
				
				EhrPIDClientDto oneId = ids.get(i);
				
				// Health-card identifiers are skipped first. The rest are checked against the
				// display filter, which reads the domain without a null check.
				if (!isHealthcardID(oneId.getDomain())) {
					
					boolean isFiltered=false;
					
					// Checks every filter entry; for example, with two filter IDs an identifier is
					// hidden if its domain authority matches either one.
					for (String id: idFilter) {
						if (oneId.getDomain().getAuthUniversalID().equals(id)) {
							isFiltered=true;
						}
					}
					
					if (!isFiltered) {
						addID(oneId, editable);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when any configured entry's "ID" value equals the domain's authority universal
	 * ID. A null domain or no configured entries gives false, and an entry whose read fails is
	 * logged and skipped.
	 */
	private boolean isHealthcardID(EhrDomainClientDto domain) {
		
		if (domain == null) {
			return false;
		}
		
		if (healthcardIDs != null) {
			for (int x=0; x<healthcardIDs.length; x++) {
				
				try {
					if (healthcardIDs[x].getStringValue("ID").equals(domain.getAuthUniversalID())) {
						return true;
					}
				} catch (ConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}

	private void addID(EhrPIDClientDto oneId, boolean editable) {
		
		// The new row index equals the current row count, because row 0 is the header.
		// columnPosition advances only for enabled columns, so each cell sits under its header.
		int rows = getRowCount();
		int columnPosition = 0;
		
		if (idType) {
			this.resize(rows+1, getColumnCount());
			setWidget(rows, columnPosition++, createDataLabel(oneId.getPatientIDType()));
		}
		
		if (id) {
			this.resize(rows+1, getColumnCount());
			// A text box appears only when editing is allowed, the identifier has the health-card
			// flag and the configuration enables editable IDs; every other case shows a plain
			// label.
			if (editable && oneId.isFlagHCSet()) {
				if (editableId) {
					setWidget(rows, columnPosition++, createDataInput(oneId));
				} else {
					setWidget(rows, columnPosition++, createDataLabel(oneId.getPatientID()));
				}
			} else {
				setWidget(rows, columnPosition++, createDataLabel(oneId.getPatientID()));
			}
		}

		if (idDomain) {
			this.resize(rows+1, getColumnCount());
			// Shows a readable domain name, with the raw authority universal ID as the tooltip.
			setWidget(rows, columnPosition++, createTooltipDataLabel(getDomainDisplay(oneId), oneId.getDomain().getAuthUniversalID()));
		}
		
		if (domainType) {
			this.resize(rows+1, getColumnCount());
			setWidget(rows, columnPosition++, createDataLabel(oneId.getDomain().getAuthUniversalIDType()));
		}
		
		if (namespace) {
			this.resize(rows+1, getColumnCount());
			setWidget(rows, columnPosition++, createDataLabel(oneId.getDomain().getAuthNamespaceID()));
		}
		
		if (pidType) {
			this.resize(rows+1, getColumnCount());
			// Shows the PID type in decimal followed by its binary form; for example, 5 becomes "5
			// (101)".
			setWidget(rows, columnPosition++, createDataLabel(""+oneId.getEhrPIDTypeIntValue()+ " (" + Integer.toBinaryString(oneId.getEhrPIDTypeIntValue())+")"));
		}
	}
	
	/**
	 * Edits are written straight into the DTO. A blank entry marks it for removal and restores the
	 * original ID; any other text clears that mark and becomes the new ID.
	 */
	private TextBox createDataInput(final EhrPIDClientDto oneId) {
		
		// Captured before any edit, so that a blank entry can restore it.
		final String tmpPatientID = oneId.getPatientID();
		
		TextBox textBox = new TextBox();
		textBox.setWidth("150px");
		textBox.addChangeHandler(new ChangeHandler(){
			
			@Override
			public void onChange(ChangeEvent event) {
				
				TextBox textBox = (TextBox) event.getSource();
				
				if (textBox != null) {
					
					String id = textBox.getText();
					
					if (id.trim().length()==0) {
						oneId.setFlagADTREMOVE();
						oneId.setPatientID(tmpPatientID);
					} else {
						oneId.removeFlagADTREMOVE();
						oneId.setPatientID(id);
					}
				}
			}});
		textBox.setText(oneId.getPatientID());
		return textBox;
	}

	private Label createDataLabel(String label_text) {
		
		Label label = new Label(label_text);
		label.setStyleName("label_normal");
		
		// Once a direction has been received, the label reports that direction whatever its text;
		// before that, the default estimation applies.
		if (direction != null) {
    		label.setDirectionEstimator(new DirectionEstimator() {
				public Direction estimateDirection(String text) {
					return direction;
				}});
    	}
		
		return label;
	}

	private SpiritTooltipLabel createTooltipDataLabel(String label_text, String tooltip) {
		
		SpiritTooltipLabel label = new SpiritTooltipLabel(label_text, tooltip);
		label.setStyleName("label_normal");
		
		// Same fixed-direction rule as the plain data labels.
		if (direction != null) {
    		label.setDirectionEstimator(new DirectionEstimator() {
				public Direction estimateDirection(String text) {
					return direction;
				}});
    	}
		
		return label;
	}

	
	/**
	 * Finds the identifier's domain among the available domains. With language properties it uses
	 * the translation keyed by the domain code, unless the translation just echoes the key. With
	 * no match, or after an error shown in a popup, it returns the raw authority universal ID.
	 */
	private String getDomainDisplay(EhrPIDClientDto pid) {
		
		try {
			List<EhrDomain> availableDomains = DataCollector.getInstance(null).getAvailableDomains();
			if (availableDomains != null) {
				for (EhrDomain availableDomain : availableDomains) {
					if (availableDomain != null && availableDomain.getDomain().equals(pid.getDomain().getAuthUniversalID())) {

						if (language != null) {
							String display = language.getString(availableDomain.getDomain());
							// For example, if getString returns the domain code unchanged, meaning
							// no translation exists, the domain's own display text is used.
							return (display.equals(availableDomain.getDomain()) ? availableDomain.getDisplay() : display);
						} else {
							return availableDomain.getDisplay();
						}
					}
				}
			}
    	} catch (Exception e) {
			e.printStackTrace();
			SpiritMessagePopup messagePopup = new SpiritMessagePopup(true);
			messagePopup.showError("Error getting domain codes!", SpiritMessagePopup.convertStackTraceToString(e));
		}

		return pid.getDomain().getAuthUniversalID();
	}

	/**
	 * Stores the direction only for labels created later; existing data labels keep the estimator
	 * they were given.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties languageProperties) {

		this.direction = direction;
		changeLanguage(languageProperties);
		domainCodes.changeLanguage(selectedLanguageCode);
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties languageProperties) {

		this.direction = direction;
		changeLanguage(languageProperties);
		domainCodes.changeLanguage(selectedLanguageCode);
	}

	/**
	 * Stores the language used by getDomainDisplay and retitles five of the headers.
	 */
	private void changeLanguage(LanguageProperties language) {
		this.language = language;
		labelPatientId.setText(language.getString("patient.data.patient.id"));
		labelIdType.setText(language.getString("patient.data.id.type"));
		labelDomainType.setText(language.getString("patient.data.domain.type"));
		labelNameSpace.setText(language.getString("patient.data.name.space"));
		labelDomain.setText(language.getString("patient.data.domain"));
	}

	@Override
	public void mirror(Direction direction) {

		// Mirrors only when the direction actually changes, so repeated calls with the same
		// direction do nothing.
		if (!mirror.getDirection().equals(direction)) {

			// mirror this grid and all its components
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}
}
