/*
 * Builds an editable panel of a patient's personal data from a PatientDataBlock configuration,
 * plus a photo that can be uploaded. The constructor turns each configured column into a
 * MaterialColumn of field widgets, each a PatientParameter subclass bound either to a DTO slot by
 * index or to a patient-ID domain. The public methods walk personalDataRow, then each
 * MaterialColumn, then each PatientParameter, and hand the same call to every field: load, clear,
 * validate, write back, enable, read-only or relabel. The photo is held as a base64 string shared
 * by setPatient, the upload handler, clearData and populatePatient. Several validators and
 * getValue methods read the LanguageEvent stored by onLanguageChange, so that must run before
 * errors are shown.
 */
package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientDataColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientDataField;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.addins.client.fileuploader.MaterialFileUploader;
import gwt.material.design.addins.client.fileuploader.base.UploadFile;
import gwt.material.design.addins.client.fileuploader.base.UploadResponse;
import gwt.material.design.addins.client.fileuploader.constants.FileMethod;
import gwt.material.design.addins.client.fileuploader.events.CompleteEvent;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.DatePickerContainer;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.Date;
import java.util.List;

public class PatientDataPersonal extends Composite implements LanguageListener {

	protected static PatientDataPersonalUiBinder uiBinder = GWT.create(PatientDataPersonalUiBinder.class);

	/**
	 * Style and image bundle passed to the constructor; it also supplies the placeholder patient
	 * image that clearData restores.
	 */
	protected PatientDataResource resources;

	/**
	 * Last language event given to onLanguageChange. The date and value-list validators read their
	 * invalid messages from it.
	 */
	private 		LanguageEvent		language;

	@UiField
	protected 		MaterialFileUploader userPhotoUploader;
	@UiField
	protected 		Image 			     patientImage;
	@UiField
	protected 		SpiritMaterialCollapsibleHeader collapsibleHeader;
	@UiField
	protected 		MaterialRow 	     personalDataRow;

	/**
	 * Base64 body of the current photo, with no data-URL prefix. It is null when no photo is
	 * loaded, and populatePatient then leaves the DTO's photo as it is.
	 */
	protected       String				 patientImageBase64;

	@UiTemplate("PatientDataPersonalFlex.ui.xml")
	interface PatientDataPersonalUiBinder extends UiBinder<IsWidget, PatientDataPersonal> {
	}
	
	/**
	 * Uses the GWT-generated default resource bundle and delegates to the full constructor.
	 */
	public PatientDataPersonal(PatientDataBlock patientDataBlock) throws Exception {
		this(GWT.<PatientDataResource>create(PatientDataResource.class), patientDataBlock);
	}

	public PatientDataPersonal(PatientDataResource resources, PatientDataBlock patientDataBlock) throws Exception {

		this.resources = resources;

		// Both the supplied bundle's and the static INSTANCE's styles are injected, so the
		// template's style names resolve even when a caller passes a different bundle.
		this.resources.gss().ensureInjected();
		PatientDataResource.INSTANCE.gss().ensureInjected();

		// initWidget must run before any @UiField is touched, because the binder assigns
		// patientImage, userPhotoUploader and personalDataRow here.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		patientImage.setResource(this.resources.getImagePatient());
		// The empty alt attribute is set on the placeholder image.
		patientImage.getElement().setAttribute("alt", "");

		// Uploads are posted to a service path under the GWT module base URL; onComplete receives
		// that service's reply.
		userPhotoUploader.setUrl(GWT.getModuleBaseURL() + "UserPhotoUploadService");
		userPhotoUploader.setMethod(FileMethod.POST);
		
		// A block with no column list gives an empty row, and each list method then simply finds
		// no fields.
		List<PatientDataColumn>	columns       = patientDataBlock.getPatientDataColumns();
		
		if (columns != null)
			for (PatientDataColumn dataColumn : columns) {
				MaterialColumn		column = new MaterialColumn();
				
				column.setGrid(dataColumn.getGrid());
				// Grid comes from the configuration, while padding is the same 5.0 for every
				// column.
				column.setPadding(5.0);

				List<PatientDataField>		dataFields = dataColumn.getPatientDataFields();
				
				if (dataFields != null)
					for (PatientDataField dataField : dataFields) {

						// The type string is matched exactly and case-sensitively, for example
						// "TEXT" but not "text". An unknown type adds no widget, so that field
						// never takes part in loading, validation or write-back.
						if (dataField.getParameterType().equals("TEXT"))
							column.add(new PatientTextParameter(dataField));
						else if (dataField.getParameterType().equals("DATE"))
							column.add(new PatientDateParameter(dataField));
						else if (dataField.getParameterType().equals("DATETEXT"))
							column.add(new PatientDateTextParameter(dataField));
						else if (dataField.getParameterType().equals("VALUELIST"))
							column.add(new PatientValueListParameter(dataField));
						else if (dataField.getParameterType().equals("DOMAIN"))
							column.add(new PatientDomainParameter(dataField));
				}
				
				// Columns are added in configuration order, and every later traversal visits
				// fields in that same order.
				personalDataRow.add(column);
		}
		
	}
	
	public void setPatient(EhrPatientClientDto patient) throws Exception {

		// Resets the image and every field first, so values from a previous patient never carry
		// over into fields the new DTO leaves empty.
		clearData();
		
		if (patient == null)
			return;

		// The photo is shown as a PNG data URL built from the stored base64 text. Without a photo
		// the placeholder set by clearData stays.
		if (patient.getBase64Photo() != null) {
			patientImageBase64 = patient.getBase64Photo();
			patientImage.setUrl("data:image/png;base64," +	patientImageBase64);
		}

		// Each field reads its own value from the DTO, by dtoIndex or by PID domain.
		List<Widget>    widgets = personalDataRow.getChildrenList();
		
		if (widgets != null)
			for (Widget widget : widgets)
				if (widget instanceof MaterialColumn) {
					List<Widget>	columnWidgets = ((MaterialColumn) widget).getChildrenList();
					
					if (columnWidgets != null)
						for (Widget columnWidget : columnWidgets)
							if (columnWidget instanceof PatientParameter)
								((PatientParameter) columnWidget).setValue(patient);
				}
		
	}

	@UiHandler("userPhotoUploader")
	void onComplete(CompleteEvent<UploadFile> event) {
		// The upload service's response body is taken as the base64 photo as it stands, and is
		// only sent to the patient later, by populatePatient.
		UploadResponse response      = event.getResponse();
		
		patientImageBase64           = response.getBody();
		patientImage.setUrl("data:image/png;base64," +
							patientImageBase64);
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		
		if (languageEvent == null)
			return;
		
		// Stored for the validators that build their messages from the outer instance's language.
		language = languageEvent;
		
		// The header text and every field label are looked up by key in the event's language
		// properties.
		collapsibleHeader.setText(language.getLanguageProperties().getString("patient.personal.data"));

		List<Widget>    widgets = personalDataRow.getChildrenList();
		
		if (widgets != null)
			for (Widget widget : widgets)
				if (widget instanceof MaterialColumn) {
					List<Widget>	columnWidgets = ((MaterialColumn) widget).getChildrenList();
					
					if (columnWidgets != null)
						for (Widget columnWidget : columnWidgets)
							if (columnWidget instanceof PatientParameter)
								((PatientParameter) columnWidget).onLanguageChange(languageEvent);
				}

	}
	
	/*
	 * Remove all patient data
	 */
	
	public void clearData() {

		// Puts back the placeholder and drops the base64 text, so populatePatient will not
		// overwrite the DTO's photo after a clear.
		patientImage.setResource(resources.getImagePatient());
		
		patientImageBase64 = null;

		List<Widget>    widgets = personalDataRow.getChildrenList();
		
		if (widgets != null)
			for (Widget widget : widgets)
				if (widget instanceof MaterialColumn) {
					List<Widget>	columnWidgets = ((MaterialColumn) widget).getChildrenList();
					
					if (columnWidgets != null)
						for (Widget columnWidget : columnWidgets)
							if (columnWidget instanceof PatientParameter)
								((PatientParameter) columnWidget).clearValue();
				}

	}
	
	/*
	 * Validate patient data
	 */
	public boolean validateData() {

		// Starts true, so a panel with no fields counts as valid.
		boolean   isValid = true;
		
		List<Widget>    widgets = personalDataRow.getChildrenList();
		
		if (widgets != null)
			for (Widget widget : widgets)
				if (widget instanceof MaterialColumn) {
					List<Widget>	columnWidgets = ((MaterialColumn) widget).getChildrenList();
					
					if (columnWidgets != null)
						for (Widget columnWidget : columnWidgets)
							if (columnWidget instanceof PatientParameter)
								isValid = ((PatientParameter) columnWidget).validate() && isValid;
				}

		return isValid;

	}

	@Override
	protected void onLoad() {
		super.onLoad();
	}
	
	/*
	 * Copy the entered data into the patient; returns null if a field rejects its value
	 */
	public EhrPatientClientDto populatePatient(EhrPatientClientDto patient) throws Exception {

		// A null patient is returned as null without any work.
		if (patient != null) {
			
			if (patientImageBase64 != null)
				patient.setBase64Photo(UtilPatientData.getValidString(patientImageBase64));

			List<Widget>    widgets = personalDataRow.getChildrenList();
			
			if (widgets != null)
				for (Widget widget : widgets)
					if (widget instanceof MaterialColumn) {
						List<Widget>	columnWidgets = ((MaterialColumn) widget).getChildrenList();
						
						if (columnWidgets != null)
							for (Widget columnWidget : columnWidgets)
								if (columnWidget instanceof PatientParameter)
									if (!((PatientParameter) columnWidget).getValue(patient))
										return null;
					}
					
		}
		
		return patient;
	}
	
	
	/*
	 * Enable controls for editing data
	 */
	public void enable(boolean enable) {

		// Enabling also covers the photo uploader. readOnly below handles the uploader by
		// disabling it, because the uploader is only switched on or off here.
		userPhotoUploader.setEnabled(enable);
		
		List<Widget>    widgets = personalDataRow.getChildrenList();
		
		if (widgets != null)
			for (Widget widget : widgets)
				if (widget instanceof MaterialColumn) {
					List<Widget>	columnWidgets = ((MaterialColumn) widget).getChildrenList();
					
					if (columnWidgets != null)
						for (Widget columnWidget : columnWidgets)
							if (columnWidget instanceof PatientParameter)
								((PatientParameter) columnWidget).setEnabled(enable);
				}

	}
	
	public void readOnly(boolean readOnly) {
		// Read-only mode switches the uploader off, while fields get setReadOnly rather than
		// setEnabled.
		userPhotoUploader.setEnabled(! readOnly);
		
		List<Widget>    widgets = personalDataRow.getChildrenList();
		
		if (widgets != null)
			for (Widget widget : widgets)
				if (widget instanceof MaterialColumn) {
					List<Widget>	columnWidgets = ((MaterialColumn) widget).getChildrenList();
					
					if (columnWidgets != null)
						for (Widget columnWidget : columnWidgets)
							if (columnWidget instanceof PatientParameter)
								((PatientParameter) columnWidget).setReadOnly(readOnly);
				}
	}
	
	/*
	 * Abstract definition of patient parameter
	 */
	
	private abstract class PatientParameter extends Composite
											implements LanguageListener {

		/**
		 * Subclasses call initWidget in their own constructors with the control they wrap.
		 */
		public PatientParameter() {
		}

		public abstract void setEnabled(boolean isEnabled);
		
		public abstract void setReadOnly(boolean isReadOnly);
		
		/**
		 * Copies this field's value out of the DTO into the control.
		 */
		public abstract void setValue(EhrPatientClientDto patient) throws Exception;
		
		/**
		 * Writes the control's value into the DTO. It returns false when the value is rejected,
		 * and populatePatient then stops at this field.
		 */
		public abstract boolean getValue(EhrPatientClientDto patient) throws Exception;
		
		public abstract void clearValue();
		
		public abstract boolean validate();
		
	}

	/*
	 * Patient text parameter
	 */
	
	private class PatientTextParameter extends PatientParameter {

		/**
		 * Free text stored in the DTO slot at dtoIndex. The index stays -1 only until the
		 * constructor reads it from the configuration.
		 */
		private MaterialTextBox		textBox         = new SpiritMaterialTextBox();
		
		private String				label           = null;
		private Boolean				isMandatory     = false;
		private int					dtoIndex        = -1;

		private LanguageEvent		languageEvent   = null;

		public PatientTextParameter(PatientDataField dataField) throws CodeSystemException {
			super();
			
			initWidget(textBox);

			dtoIndex         = dataField.getDtoIndex();
			
			label            = dataField.getLabel();
			isMandatory      = dataField.isMandatory();

			// Rejects empty or whitespace-only text for mandatory fields. isValid saves the value
			// it saw so getInvalidMessage can pick the matching message.
			textBox.addValidator(new AbstractValidator<String>("") {

				private String  value;
				
				public int getPriority() {
					return 0;
				}

				@Override
				public boolean isValid(String value) {
					this.value = value;
					
					if ((PatientTextParameter.this.isMandatory) && ((value == null) || (value.trim().length() == 0)))
						return false;
					
					return true;
				}

				public String getInvalidMessage(String key) {
					
					if ((PatientTextParameter.this.isMandatory) && ((value == null) || (value.trim().length() == 0)))
						return PatientTextParameter.this.languageEvent.getLanguageProperties().getString("general.field.mandatory");
					else
						return "";
				}
			});
			
		}

		@Override
		public void setValue(EhrPatientClientDto patient) {
			// A null DTO value becomes an empty box. Any other value is cast to String.
			textBox.setText((String) (patient.getDtoValue(dtoIndex) == null ? "" : patient.getDtoValue(dtoIndex)));
		}

		@Override
		public boolean getValue(EhrPatientClientDto patient) {

			// After validating, blank text is stored as null and any other text is trimmed. For
			// example, "  abc " is stored as "abc" and "   " as null.
			if (! textBox.validate())
				return false;
			else if ((textBox.getText() == null) || (textBox.getText().trim().length() == 0))
				patient.setValue(dtoIndex, null);
			else
				patient.setValue(dtoIndex, textBox.getText().trim());

			return true;
		}
		
		@Override
		public void clearValue() {
			textBox.clear();
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			textBox.setEnabled(isEnabled);
		}
		
		@Override
		public void setReadOnly(boolean isReadOnly) {
			textBox.setReadOnly(isReadOnly);
		}
		
		@Override
		public boolean validate() {
			return textBox.validate();
		}

		@Override
		public void onLanguageChange(LanguageEvent languageEvent) {
			this.languageEvent = languageEvent;
			
			if ((isMandatory != null) && isMandatory)
				textBox.setLabel(languageEvent.getLanguageProperties().getString(label) + " *");
			else
				textBox.setLabel(languageEvent.getLanguageProperties().getString(label));

		}
		
	}

	/*
	 * Patient domain parameter
	 */
	
	private class PatientDomainParameter extends PatientParameter {

		/**
		 * Edits a patient ID tied to the configured Domain. The ID lives in the DTO's PID list,
		 * not in an indexed slot.
		 */
		private MaterialTextBox		textBox         = new SpiritMaterialTextBox();
		
		private String				label           = null;
		private Boolean				isMandatory     = false;
		private Domain			    domain          = null;

		private LanguageEvent		languageEvent   = null;

		public PatientDomainParameter(PatientDataField dataField) throws CodeSystemException {
			super();
			
			initWidget(textBox);

			label            = dataField.getLabel();
			isMandatory      = dataField.isMandatory();
			domain           = dataField.getDomain();

			// With a configured regex, a value must match the pattern as well as pass the
			// mandatory check. Without one, only the mandatory check applies.
			if (dataField.getRegex() != null) {
				textBox.addValidator(new AbstractValidator<String>("") {

					private String  value;
					private RegExp	regex = RegExp.compile(dataField.getRegex());
					
					public int getPriority() {
						return 0;
					}

					@Override
					public boolean isValid(String value) {
						this.value = value;
						
						// Empty text fails only when the field is mandatory. An empty optional
						// value then still has to satisfy the regex test below.
						if ((PatientDomainParameter.this.isMandatory) && ((value == null) || (value.trim().length() == 0)))
							return false;
						
						if ((value != null) && regex.test(value))
							return true;
						else
							return false;
					}

					public String getInvalidMessage(String key) {
						
						if ((PatientDomainParameter.this.isMandatory) && ((value == null) || (value.trim().length() == 0)))
							return PatientDomainParameter.this.languageEvent.getLanguageProperties().getString("general.field.mandatory");
						else if (! regex.test(value))
							try {
								// The message key comes from the field's regexMessage. A
								// CodeSystemException during lookup yields an empty message
								// instead of an error.
								return PatientDomainParameter.this.languageEvent.getLanguageProperties().getString(dataField.getRegexMessage());
							} catch (CodeSystemException exc) {
								return "";
							}
						else
							return "";
					}
				});
			} else
				textBox.addValidator(new AbstractValidator<String>("") {

					private String  value;
					
					public int getPriority() {
						return 0;
					}

					@Override
					public boolean isValid(String value) {
						this.value = value;
						
						if ((PatientDomainParameter.this.isMandatory) && ((value == null) || (value.trim().length() == 0)))
							return false;
						
						return true;
					}

					public String getInvalidMessage(String key) {
						
						if ((PatientDomainParameter.this.isMandatory) && ((value == null) || (value.trim().length() == 0)))
							return PatientDomainParameter.this.languageEvent.getLanguageProperties().getString("general.field.mandatory");
						else
							return "";

					}
				});
		}

		@Override
		public void setValue(EhrPatientClientDto patient) {
			
			// Shows the ID of the PID whose authority universal ID equals the configured domain.
			// If several PIDs match, the last one in the list is shown.
			if (patient.getPid() == null)
				return;
			
			for (EhrPIDClientDto currentPid : patient.getPid()) {
				
				if (currentPid.getDomain().getAuthUniversalID().equals(domain.domain()))
					textBox.setText(currentPid.getPatientID());
				
			}
			
		}

		@Override
		public boolean getValue(EhrPatientClientDto patient) {

			if (! textBox.validate())
				return false;
			else {
				// Looks for the first PID of this domain. Clearing the text removes that PID,
				// while new text updates its ID in place.
				EhrPIDClientDto		pidClientDto = null;
				
				if ((patient.getPid() != null) && (patient.getPid().size() > 0))
					for (EhrPIDClientDto currentPid : patient.getPid()) {
						
						if (currentPid.getDomain().getAuthUniversalID().equals(domain.domain())) {
							pidClientDto = currentPid;
							break;
						}
					}

				if (pidClientDto != null)
					if ((textBox.getText() == null) || (textBox.getText().trim().length() == 0))
						patient.removePid(pidClientDto);
					else
						pidClientDto.setPatientID(textBox.getText().trim());
				else if ((textBox.getText() != null) && (textBox.getText().trim().length() > 0))
					patient.addPid(createPidClientDto(textBox.getText().trim(), domain));
			}

			return true;
		}
		
		@Override
		public void clearValue() {
			textBox.clear();
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			textBox.setEnabled(isEnabled);
		}
		
		@Override
		public void setReadOnly(boolean isReadOnly) {
			textBox.setReadOnly(isReadOnly);
		}
		
		@Override
		public boolean validate() {
			return textBox.validate();
		}

		@Override
		public void onLanguageChange(LanguageEvent languageEvent) {
			this.languageEvent = languageEvent;
			
			if ((isMandatory != null) && isMandatory)
				textBox.setLabel(languageEvent.getLanguageProperties().getString(label) + " *");
			else
				textBox.setLabel(languageEvent.getLanguageProperties().getString(label));

		}
		
	}

	/*
	 * Patient date parameter
	 */
	
	private class PatientDateParameter extends PatientParameter {

		/**
		 * Date held in the DTO slot at dtoIndex. The picker is limited to dates up to the moment
		 * of construction and shows dd.MM.yyyy until onLanguageChange sets the display format.
		 */
		private SpiritMaterialDatePicker 		datePicker     = null;

		private String				label          = null;
		private Boolean				isMandatory    = false;
		private int					dtoIndex       = -1;
		private LanguageEvent		languageEvent  = null;

		public PatientDateParameter(PatientDataField dataField) throws CodeSystemException {
			super();

			dtoIndex         = dataField.getDtoIndex();

			label            = dataField.getLabel();
			isMandatory      = dataField.isMandatory();

			datePicker = new SpiritMaterialDatePicker();
		    datePicker.setContainer(DatePickerContainer.SELF);	
		    datePicker.setDateMax(new Date());

		    datePicker.setLabel(label);
			datePicker.setDetectOrientation(true);
			datePicker.setAutoClose(false);
			// Year, month and day selection with a year range of 130.
			datePicker.setSelectionType(MaterialDatePicker.MaterialDatePickerType.YEAR_MONTH_DAY, 130);
			datePicker.setFormat("dd.MM.yyyy");

			datePicker.addValidator(new AbstractValidator<Date> ("") {

				Date value = null;

				public int getPriority() {
					return 0;
				}
				
				@Override
				public boolean isValid(Date value) {

					// A missing date passes unless the field is mandatory.
					this.value = value;
					
					if (value == null)
						if (PatientDateParameter.this.isMandatory)
							return false;
						else
							return true;
					
					// Formatting today as yyyyMMdd and parsing it back gives today at midnight. A
					// chosen date passes only if it is not after that moment, so a date at today's
					// midnight is accepted and tomorrow's is rejected.
					DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
					String nowDateString        = dateFormater.format(new Date());
					Date nowDate                = dateFormater.parse(nowDateString);
					
					if (nowDate.compareTo(value) >= 0)
						return true;
						
					value = null;
					return false;
				}

				public String getInvalidMessage(String key) {
	
					// A null value gets the mandatory message and anything else the not-valid
					// message, using the outer panel's language.
					if (value == null)
						return PatientDataPersonal.this.language.getLanguageProperties().getString("general.field.mandatory");
					else
						return PatientDataPersonal.this.language.getLanguageProperties().getString("general.field.not.valid");

				}
			});

			initWidget(datePicker);
		}

		@Override
		public void setValue(EhrPatientClientDto patient) {
			
			// The DTO slot may hold a Date or a String. A String is parsed by
			// DateTimeFormater.parseDateString, and any other type leaves the picker unchanged.
			Object obj = patient.getDtoValue(dtoIndex);
			
			if (obj == null)
				datePicker.setDate(null);
			else if (obj instanceof java.util.Date)
				datePicker.setDate((Date) patient.getDtoValue(dtoIndex));
			else if (obj instanceof String)
				datePicker.setDate(DateTimeFormater.parseDateString((String) patient.getDtoValue(dtoIndex)));
				

		}

		@Override
		public boolean getValue(EhrPatientClientDto patient) throws Exception {

			// A missing mandatory date sets the picker's error text here and rejects the value.
			// Otherwise the date is stored as a yyyyMMdd string, for example 5 March 2020 becomes
			// "20200305", and an empty optional date is stored as null.
			if (datePicker.getDate() == null)
				if (isMandatory) {
					datePicker.setErrorText(languageEvent.getLanguageProperties().getString("general.field.mandatory"));
					return false;
				} else
					patient.setDtoValue(dtoIndex, null);
			else
				patient.setDtoValue(dtoIndex, DateTimeFormat.getFormat("yyyyMMdd").format(datePicker.getDate()));

			return true;
		}
		
		@Override
		public void clearValue() {
			// A date is set and then the picker is cleared, in that order.
			datePicker.setDate(new Date());
			datePicker.clear();
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			datePicker.setEnabled(isEnabled);
			
		}
		
		@Override
		public void setReadOnly(boolean isReadOnly) {
			datePicker.setReadOnly(isReadOnly);
		}
		
		@Override
		public boolean validate() {
			return datePicker.validate();
		}

		@Override
		public void onLanguageChange(LanguageEvent languageEvent) {
			this.languageEvent = languageEvent;
			
			if ((isMandatory != null) && isMandatory)
				datePicker.setLabel(languageEvent.getLanguageProperties().getString(label) + " *");
			else
				datePicker.setLabel(languageEvent.getLanguageProperties().getString(label));

			// The same localized format string is used as placeholder and display format, and the
			// picker also receives the event itself.
			datePicker.setPlaceholder(languageEvent.getLanguageProperties().getString("general.date.format"));
			datePicker.setDateFormatDisplay(languageEvent.getLanguageProperties().getString("general.date.format"));
			
			datePicker.onLanguageChange(languageEvent);
		}
		
	}
	
	/*
	 * Patient date text parameter
	 */
	
	private class PatientDateTextParameter extends PatientParameter {

		/**
		 * Display-only field. It shows a Date from the DTO with a time zone, never writes back and
		 * is never checked.
		 */
		private MaterialTextBox		textBox         = new SpiritMaterialTextBox();
		
		private String				label           = null;
		private int					dtoIndex        = -1;

		public PatientDateTextParameter(PatientDataField dataField) throws CodeSystemException {
			super();
			
			dtoIndex         = dataField.getDtoIndex();
			label            = dataField.getLabel();

			// Read-only from construction. setEnabled and setReadOnly below do nothing, so neither
			// enable nor readOnly can make it editable.
			textBox.setReadOnly(true);
			
			initWidget(textBox);
		}

		@Override
		public void setValue(EhrPatientClientDto patient) {
			
			Object obj = patient.getDtoValue(dtoIndex);
			
			// Only a null or a Date is shown. Any other type leaves the previous text in place.
			if (obj == null)
				textBox.setText("");
			else if (obj instanceof java.util.Date)
				textBox.setText(DateTimeFormater.formatDateWithTimeZone((Date) patient.getDtoValue(dtoIndex)));
		}

		@Override
		public boolean getValue(EhrPatientClientDto patient) throws Exception {
			// Always accepts, so this field can never make populatePatient return null.
			return true;
		}
		
		@Override
		public void clearValue() {
			textBox.clear();
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
		}
		
		@Override
		public void setReadOnly(boolean isReadOnly) {
		}
		
		@Override
		public boolean validate() {
			return true;
		}

		@Override
		public void onLanguageChange(LanguageEvent languageEvent) {
			textBox.setLabel(languageEvent.getLanguageProperties().getString(label));
		}
		
	}

	/*
	 * Patient value list parameter
	 */
	
	private class PatientValueListParameter extends PatientParameter {

		/**
		 * Combo box filled from the code system and scheme set named in the configuration. The
		 * selected code is stored as a String in the DTO slot at dtoIndex.
		 */
		private SpiritValueSetMaterialComboBox listBox    = null;

		private String				label          = null;
		private Boolean				isMandatory    = false;
		private int					dtoIndex       = -1;

		private LanguageEvent		languageEvent  = null;

		public PatientValueListParameter(PatientDataField dataField) throws CodeSystemException {
			super();

			dtoIndex         = dataField.getDtoIndex();

			label            = dataField.getLabel();
			isMandatory      = dataField.isMandatory();

			// valueOf requires the configured names to match the enum constants exactly; any other
			// name throws IllegalArgumentException while the panel is being built.
			listBox = new SpiritValueSetMaterialComboBox(CSDefinition.valueOf(dataField.getCodeSystem()),
										 				 SchemeSetDefinition.valueOf(dataField.getSchemeSet()));
			
			listBox.addValidator(new AbstractValidator<List<Code>>("") {

				private List<Code> value;
				
				public int getPriority() {					
					return 0;
				}
				
				@Override
				public boolean isValid(List<Code> value) {
					this.value = value;
					
					// An empty selection is a null or empty list, or a first entry with a null
					// code. It is valid only when the field is not mandatory.
					if ((value == null) || (value.size() == 0) || (value.get(0).getCode() == null))
						return ! PatientValueListParameter.this.isMandatory;
					
					return true;
				}

				public String getInvalidMessage(String key) {
					
					// Only a null list gets the mandatory message. An empty list or a null code
					// gets the not-valid message.
					if (value == null)
						return PatientDataPersonal.this.language.getLanguageProperties().getString("general.field.mandatory");
					else
						return PatientDataPersonal.this.language.getLanguageProperties().getString("general.field.not.valid");
				}
			});
			

			initWidget(listBox);
		}

		@Override
		public void setValue(EhrPatientClientDto patient) {
			listBox.setSelectedCode(patient.getDtoValue(dtoIndex) == null ? null : 
					                                                        (String)patient.getDtoValue(dtoIndex));
		}

		@Override
		public boolean getValue(EhrPatientClientDto patient) throws Exception {

			// A missing single value, or a null or empty code, counts as no selection. It is
			// rejected with an error text when mandatory and stored as null otherwise.
			if ((listBox.getSingleValue() == null) || (listBox.getSingleValue().getCode() == null) ||
			    listBox.getSingleValue().getCode().isEmpty()) {
				if (isMandatory) {
					listBox.setErrorText(languageEvent.getLanguageProperties().getString("general.field.mandatory"));
					return false;
				} else
					patient.setDtoValue(dtoIndex, null);
			} else
				patient.setDtoValue(dtoIndex, listBox.getSingleValue().getCode());

			return true;
		}
		
		@Override
		public void clearValue() {
			// Resetting selects the first entry rather than deselecting, and clears any status
			// text left by validation.
			listBox.setSelectedIndex(0);
			listBox.clearStatusText();
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			listBox.setEnabled(isEnabled);
		}
		
		@Override
		public void setReadOnly(boolean isReadOnly) {
			listBox.setReadOnly(isReadOnly);
		}
				
		@Override
		public boolean validate() {
			return listBox.validate();
		}

		@Override
		public void onLanguageChange(LanguageEvent languageEvent) {
			this.languageEvent = languageEvent;

			if ((isMandatory != null) && isMandatory)
				listBox.setLabel(languageEvent.getLanguageProperties().getString(label) + " *");
			else
				listBox.setLabel(languageEvent.getLanguageProperties().getString(label));

			// Also passes the language code on, so the combo box can relabel its entries.
			listBox.changeLanguage(languageEvent.getLanguageCode());
		}
		
	}
	
	/**
	 * Copies the domain's universal ID, its type and its namespace into a new DTO. A null domain
	 * gives an empty DTO.
	 */
	private EhrDomainClientDto createEhrDomain(Domain domain) {
		EhrDomainClientDto      ehrDomain = new EhrDomainClientDto();
		
		if (domain != null) {
			ehrDomain.setAuthUniversalID(domain.domain());
			ehrDomain.setAuthUniversalIDType(domain.domainType());
			ehrDomain.setAuthNamespaceID(domain.nameSpace());
		}

		return ehrDomain;
	}
	
	private EhrPIDClientDto createPidClientDto(String patientId, Domain domain) {
		
		EhrPIDClientDto newPid = new EhrPIDClientDto();
		
		// Only a non-empty ID together with a non-null domain fills the new PID. Otherwise an
		// empty PID object is returned, not null.
		if ((patientId != null) && (! patientId.isEmpty()) && (domain != null)) {
			newPid.setPatientID(patientId);
			newPid.setPatientIDType(domain.patientIDType());
			newPid.setDomain(createEhrDomain(domain));
		}
		
		return newPid;
	}
	
}
