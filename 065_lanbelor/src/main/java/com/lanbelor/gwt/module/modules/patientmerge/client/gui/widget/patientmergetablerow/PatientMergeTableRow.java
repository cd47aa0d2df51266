package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow.resources.PatientMergeTableRowResources;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.js.JsMaterialElement;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;

import java.util.Date;

/**
 * The patient row widget for displaying the summary of a patient.
 *
 */
public class PatientMergeTableRow extends Composite implements HasClickHandlers, DtoSortableObject, LanguageListener {
    /**
     * The DTO representing the patient with all the required data.
     */
    private EhrPatientClientDto patient;

    /**
     * EventBus for events for communication with the builder.
     */
    private EventBus eventBus;

    /**
     * [UI entity]
     * The name label.
     */
    @UiField
    MaterialLabel name;

    /**
     * [UI entity]
     * The fathers name label.
     */
    @UiField
    MaterialLabel fathersname;

    /**
     * [UI entity]
     * The address label.
     */
    @UiField
    MaterialLabel address;

    /**
     * [UI entity]
     * The birthdate label.
     */
    @UiField
    MaterialLabel birthdate;

    /**
     * [UI entity]
     * The PID label.
     */
    @UiField
    MaterialLabel pid;

    /**
     * [UI entity]
     * The representation image of the patient.
     */
    @UiField
    MaterialImage image;

    /**
     * [UI entity]
     * The gender image.
     */
    @UiField
    MaterialImage genderImage;

    /**
     *[UI entity]
     * Small button for the context menu.
     */
    @UiField
    MaterialButton documentButtonSmall;

    // Other components
    /**
     * The context menu of the patient.
     */

    private MaterialDropDown patientContextMenu = null;

    /**
     * Link to open the {@link EhrPatientClientDto patient detail}.
     */
    protected MaterialLink linkPatientDetail;

    /**
     * Link to set the patient as the survivor.
     */
    protected MaterialLink linkSetPatientAsSurvivor;

    /**
     * Link to set the patient as the donor.
     */
    protected MaterialLink linkSetPatientAsDonor;

    /**
     * Configuration object.
     */
    protected PatientMergeTableRowConfig config;

    /**
     * The {@link LanguageEvent language data} assambled by the {@link LanguageManager}.
     */
    private LanguageEvent language = null;

    /**
     * Handler relabelling the context menu on {@link LanguageChangeEvent language changes}.
     */
    private LanguageChangeEventHandler languageChangeHandler = null;

    /**
     * Registration of the language handler on the event bus while the row is attached.
     */
    private HandlerRegistration languageChangeRegistration = null;

    // Handler
    /**
     * {@link ActionHandler Handler} to set the patient as the survivor.
     */
    protected ActionHandler<EhrPatientClientDto> handlerOnSetAsSurvivor = null;

    /**
     * {@link ActionHandler Handler} to set the patient as the donor.
     */
    protected ActionHandler<EhrPatientClientDto> handlerOnSetAsDonor = null;

    /**
     * The UiBinder creating the UI of this widget.
     */
    private static PatientMergeTableRowUiBinder uiBinder = GWT.create(PatientMergeTableRowUiBinder.class);

    /**
     * Enable to interact with the UI for the {@link PatientMergeTableRow}.
     */
    interface PatientMergeTableRowUiBinder extends UiBinder<Widget, PatientMergeTableRow> { }

    /**
     * Empty constructor.
     *
     * The full construction is done by the {@link PatientMergeTableRow#PatientMergeTableRow(EhrPatientClientDto patient, EventBus eventBus, PatientMergeTableRowConfig config)}.
     */
    public PatientMergeTableRow()
    {
    }

    /**
     * Constructor
     *
     * @param patient   The patient for the table row.
     * @param eventBus	EventBus for events for communication with the builder.
     */
    public PatientMergeTableRow(EhrPatientClientDto patient, EventBus eventBus)
    {
        // The default config leaves patient detail off, so this row offers only the survivor and
        // donor actions.
        this(patient, eventBus, new PatientMergeTableRowConfig());
    }

    /**
     * Constructor
     *
     * @param patient   The patient for the table row.
     * @param eventBus	EventBus for events for communication with the builder.
     * @param config    Configs for the patient merge table row.
     */
    public PatientMergeTableRow(EhrPatientClientDto patient, EventBus eventBus, PatientMergeTableRowConfig config)
    {
    	// Styles must be injected before the UiBinder template below is bound; a repeat call on
    	// later rows does not inject them again.
    	PatientMergeTableRowResources.INSTANCE.gss().ensureInjected();
    	
        // Set the patient
    	this.patient = patient;

    	// Must not be null: the language handler is registered on it, and the detail link fires on
    	// it.
    	this.eventBus = eventBus;
        // Create UI
    	Widget _widget = uiBinder.createAndBindUi(this);
        // The UI fields are filled by createAndBindUi, and initTableRow and initContextMenu read
        // them, config and language, so those calls must stay after this point and after config
        // and language are set.
        initWidget( _widget.asWidget() );

        // Set the config
        this.config = config;

        // Language data
        language = LanguageManager.getInstance().getLanguageAsEvent();

        // Init the row
        initTableRow();

    	// Init the context menu
        initContextMenu(language);

        /*
         * The LanguageChangeEvent handler, registered on the EventBus while the row is attached
         */
        languageChangeHandler = new LanguageChangeEventHandler() {
            /**
             * @see com.lanbelor.gwt.events.language.LanguageChangeEventHandler#onLanguageChange(com.lanbelor.gwt.events.language.LanguageChangeEvent)
             */
            @Override
            public void onLanguageChange(LanguageChangeEvent event) {
                // Delegates to the LanguageListener method, which only relabels the existing links
                // and does not rebuild the menu.
                PatientMergeTableRow.this.onLanguageChange(event);
            }
        };
    }

    @Override
    protected void onLoad()
    {
        super.onLoad();
        if (languageChangeRegistration == null && languageChangeHandler != null) {
            languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler);
            // Language changes made while detached were not received.
            onLanguageChange(LanguageManager.getInstance().getLanguageAsEvent());
        }
    }

    @Override
    protected void onUnload()
    {
        if (languageChangeRegistration != null) {
            languageChangeRegistration.removeHandler();
            languageChangeRegistration = null;
        }
        super.onUnload();
    }

    /**
     * Initializes the Patient summary row.
     */
    private void initTableRow()
    {
        // Set the data
        setPatientData();

        // Click handling of the context menu
        documentButtonSmall.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event)
            {
                // Stops the DOM click from bubbling up to the row's root element, so opening the
                // menu does not also fire handlers added through addClickHandler.
                event.stopPropagation();
            }
        });
    }

    /**
     * Sets the given patient data into the widget.
     */
    protected void setPatientData() {
        // Image
        if (patient.getBase64Photo() != null) {
            // The photo is expected to be bare base64 PNG data; the data URL prefix is added here.
            image.setUrl("data:image/png;base64," + patient.getBase64Photo());
        } else if (patient != null 
        		&& patient.getSex() != null
        		&& patient.getSex().equals("F") ) {
            // Only an exact "F" picks the female avatar. Null, "M" or any other value falls back
            // to the male avatar.
            image.setResource(PatientMergeTableRowResources.INSTANCE.unknownAvatarImageFemale());
        } else {
            image.setResource(PatientMergeTableRowResources.INSTANCE.unknownAvatarImageMale());
        }
        image.setCircle(true);

        // genderImage
        if (patient.getSex() != null && patient.getSex().equals("M")) {
            genderImage.setResource(PatientMergeTableRowResources.INSTANCE.maleIcon());
        } else if (patient.getSex() != null && patient.getSex().equals("F")) {
            genderImage.setResource(PatientMergeTableRowResources.INSTANCE.femaleIcon());
        } else {
            // Any sex other than an exact "M" or "F", including null, shows the unknown icon.
            genderImage.setResource(PatientMergeTableRowResources.INSTANCE.unknownGenderIcon());
        }

        // PatientName
        name.setText(patient.getFamilyName()  + " " + patient.getGivenName());

        // FatherData
        if( isValid(patient.getFatherFamilyName()) && isValid(patient.getFatherGivenName()) ) {
            // Shown only when both parts of the father's name hold data; otherwise the label is
            // cleared.
            fathersname.setText(patient.getFatherFamilyName()  + " " + patient.getFatherGivenName());
        } else {
            fathersname.setText("");
        }

        // Address
        if( isValid(patient.getStreetAddress()) ) {
            address.setText(patient.getStreetAddress());
        } else {
            address.setText("");
        }
        if( isValid(patient.getZip()) || isValid(patient.getCity()) ) {
            // One comma goes after the street if a zip or a city follows, e.g. street "Main St 1",
            // zip "1010", city "Town", country "AT" gives "Main St 1, 1010 Town, AT".
            address.setText(address.getText() + ",");

            if( isValid(patient.getZip()) ) {
                address.setText(address.getText() + " " + patient.getZip());
            }

            if( isValid(patient.getCity()) ) {
                address.setText(address.getText() + " " + patient.getCity());
            }
        }
        if( isValid(patient.getCountry()) ) {
            address.setText(address.getText() + ", " + patient.getCountry());
        }

        // Birthdate
        String stringBirthdate = "No birthdate given";
        // A null or empty birthdate keeps the default text.
        if (patient.getBirthdate() != null && !patient.getBirthdate().isEmpty()) {
            Date dateBirthdate = null;
            try {
                dateBirthdate = DateTimeFormater.parseDateString(patient.getBirthdate());
            } catch (Exception e) {
                // Any parse failure is only logged; dateBirthdate stays null and the default text
                // is shown.
                GWT.log("Could not parse the date string '" + patient.getBirthdate() + "'");
            }
            if (dateBirthdate != null) {
                stringBirthdate = DateFormater.formatDate(dateBirthdate);
            }
        }
        birthdate.setText(stringBirthdate);

        // Pid
        if (patient.getPid() != null && !patient.getPid().isEmpty() && patient.getPid().get(0) != null) {
            // Only the first PID entry is shown. A null or empty list, or a null first entry,
            // shows "N/A".
            pid.setText(patient.getPid().get(0).getPatientID());
        } else {
            pid.setText("N/A");
        }
    }

    /**
     * Returns if the given {@link String} contains data.
     *
     * @param value The {@link String} to check.
     *
     * @return  True, if data are present; False otherwise.
     */
    private boolean isValid(String value)
    {
        // Whitespace-only strings count as no data.
        return value != null && value.trim().length() != 0;
    }

    /**
     * Initialize the context menu.
     *
     * @param language  The {@link LanguageEvent language data} assambled by the {@link LanguageManager}.
     */
    private void initContextMenu(LanguageEvent language) {
        // 1.  Remove if present
        if (patientContextMenu != null) {
            // Drops the old dropdown first, so rebuilding from updatePatient does not stack a
            // second menu under the button.
            documentButtonSmall.remove(patientContextMenu);
        }

        // 2. Create a new Dropdown/contextmenu
        patientContextMenu = new MaterialDropDown();
        // In gwt-material this value must match the activates value of the element that opens the
        // dropdown.
        patientContextMenu.setActivator("patientContextMenu");
        // Lets the menu grow wider than the small button that opens it.
        patientContextMenu.setConstrainWidth(false);
        documentButtonSmall.add(patientContextMenu);

        // 3. Patient detail
        if (config.isPatientDetailAvailable()) {
            linkPatientDetail = new MaterialLink();
            linkPatientDetail.setText(language.getLanguageProperties().getString("general.detail"));
            linkPatientDetail.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event)
                {
                    // Keeps this click from reaching the row's own click handlers.
                    event.stopPropagation();
                    // Close the dropdown
                    JsMaterialElement.$(patientContextMenu.getActivatorElement()).trigger("close", null);

                    // Fire the PatientSelectionEvent
                    eventBus.fireEvent(new PatientSelectionEvent(patient, null));

                    // The selection event is fired before navigating. Passing true makes History
                    // fire its change event for the new token.
                    History.newItem(ModuleResource.MODULE_PATIENT_DETAIL.getName(), true);
                }
            });
            patientContextMenu.add(linkPatientDetail);
        } else {
            // Cleared so that onLanguageChange skips a link that is not in the menu.
            linkPatientDetail = null;
        }

        // 4. Make patient as survivor
        linkSetPatientAsSurvivor = new MaterialLink();
        linkSetPatientAsSurvivor.setText(
                language.getLanguageProperties().getString("general.patient.survivor")
        );
        linkSetPatientAsSurvivor.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event)
            {
                // Raise the handler
                if (handlerOnSetAsSurvivor != null) {
                    // The handler is optional and is read at click time, so it can be set before
                    // or after the menu is built. With none set, the click only closes the menu.
                    handlerOnSetAsSurvivor.onAction(patient);
                }

                // Propagation is stopped after the handler has run, so the row's click handlers
                // never see this click.
                event.stopPropagation();
                // Close the dropdown
                JsMaterialElement.$(patientContextMenu.getActivatorElement()).trigger("close", null);
            }
        });
        patientContextMenu.add(linkSetPatientAsSurvivor);

        // 5. Make patient as donor
        linkSetPatientAsDonor = new MaterialLink();
        linkSetPatientAsDonor.setText(
                language.getLanguageProperties().getString("general.patient.donor")
        );
        linkSetPatientAsDonor.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event)
            {
                // Raise the handler
                if (handlerOnSetAsDonor != null) {
                    handlerOnSetAsDonor.onAction(patient);
                }

                event.stopPropagation();
                // Close the dropdown
                JsMaterialElement.$(patientContextMenu.getActivatorElement()).trigger("close", null);
            }
        });
        patientContextMenu.add(linkSetPatientAsDonor);
    }

    /**
     * @see com.google.gwt.event.dom.client.HasClickHandlers#addClickHandler(com.google.gwt.event.dom.client.ClickHandler)
     */
    public HandlerRegistration addClickHandler(ClickHandler handler)
    {
        // The handler sits on the row's root element, so it gets clicks from every child too,
        // unless a child stops propagation, as the menu button and its links do.
        return addDomHandler(handler, ClickEvent.getType());
    }

    /**
     * @return The patient.
     */
	public EhrPatientClientDto getPatient() {
		return patient;
	}

	/**
    * @param patient The patient to set.
     */
	public void setPatient(EhrPatientClientDto patient) {
		// This only replaces the field; the labels keep the old data until updatePatient. Menu
		// actions read the field at click time, so they act on the new value.
		this.patient = patient;
	}

	/**
	 * @return The event bus.
	 */
	public EventBus getEventBus() {
		return eventBus;
	}

    /**
     * @see com.melvitro.cldto.base.DtoSortableObject#getDto()
     */
	@Override
	public EhrPatientClientDto getDto() {
		// Sorting works on the patient DTO of this row.
		return getPatient();
	}

	/**
	 * Updates the row with the given patient.
     *
	 * @param updatedPatient
     */
	public void updatePatient(EhrPatientClientDto updatedPatient) {
		// A null patient is ignored, and the row keeps showing its current patient.
		if (updatedPatient == null) {
			// Cannot update with a null parameter
			return;
		}

		// Set the patient
		this.patient = updatedPatient;

        // Set the data
        // => This will set and replace the picture
        setPatientData();

        // Update the context menu
        if (language != null) {
            // Rebuilding discards the old links. The survivor and donor handlers are fields read
            // at click time, so they survive the rebuild.
            initContextMenu(language);
        }
	}

    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        // A null event is ignored. Each link is checked on its own because the detail link is null
        // when the config turns it off.
        if (languageEvent!= null) {
            language = languageEvent;
            if (linkPatientDetail != null) {
                linkPatientDetail.setText(
                        languageEvent.getLanguageProperties().getString("general.detail")
                );
            }
            if (linkSetPatientAsSurvivor != null) {
                linkSetPatientAsSurvivor.setText(
                        languageEvent.getLanguageProperties().getString("general.patient.survivor")
                );
            }
            if (linkSetPatientAsDonor != null) {
                linkSetPatientAsDonor.setText(
                        languageEvent.getLanguageProperties().getString("general.patient.donor")
                );
            }
        }
    }

    /**
     * Sets the handler when a patient is label as the survivor.
     *
     * @param handlerOnSetAsSurvivor
     */
    public void setOnSetAsSurvivor(ActionHandler<EhrPatientClientDto> handlerOnSetAsSurvivor)
    {
        this.handlerOnSetAsSurvivor = handlerOnSetAsSurvivor;
    }

    /**
     * Sets the handler when a patient is label as the donor.
     *
     * @param handlerOnSetAsDonor
     */
    public void setOnSetAsDonor(ActionHandler<EhrPatientClientDto> handlerOnSetAsDonor)
    {
        this.handlerOnSetAsDonor = handlerOnSetAsDonor;
    }
}
