package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.language.SpiritMaterialLanguageChooserList;
import com.lanbelor.gwt.module.clientconfiguration.module.userprofile.UserProfileModuleConfig;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.WindowChangeEmail;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.WindowChangePassword;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.WindowChangePhoneNumber;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.WindowInformation;
import com.lanbelor.gwt.module.modules.userprofile.client.module.UserProfileModule;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter.UserProfilePresenter;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.resources.ResourcesUserProfileView;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.InputType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.Date;
import java.util.List;

/**
 * The default implementation of {@link UserProfileView}.
 */
public class UserProfileViewImpl extends Composite implements UserProfileView
{
	/**
	 * The presenter of this view.
	 */
	protected UserProfilePresenter presenter = null;

	/** The UIBinder interface generator. */
	private static UserProfileViewImplUiBinder uiBinder = GWT.create(UserProfileViewImplUiBinder.class);

	/** The interface to create this view from UI XML. */
    interface UserProfileViewImplUiBinder extends UiBinder<IsWidget, UserProfileViewImpl>
    {
    }

    /** The MVP resources which contain styles and other things. */
	@UiField(provided = true)
	protected ResourcesUserProfileView resources = null;

	/** The module client configuration. */
	protected UserProfileModuleConfig config = null;

	/** The main panel of this view. */
	@UiField
	protected MaterialPanel panel;
	/** The panel which contains the whole content. */
	@UiField
	protected MaterialPanel panelContainer;
	/** The panel which contains information about the person.  */
	@UiField
	protected MaterialPanel panelPersonalData;
	/** The panel which contains information about the user account. */
	@UiField
	protected MaterialPanel panelAccessData;
	/** The panel which contains specific settings. */
	@UiField
	protected MaterialPanel panelSettings;
	/** Personal data label. */
	@UiField
	protected MaterialLabel labelPersonalData;
	/** Access data label. */
	@UiField
	protected MaterialLabel labelAccessData;
	/** Specific settings label. */
	@UiField
	protected MaterialLabel labelSettings;
	/** The button for to do the logout. */
	@UiField
	protected MaterialButton buttonLogout;

	/** The patients name text box. */
	protected MaterialTextBox textBoxName;
	/** The patients birth date picker. */
	protected SpiritMaterialDatePicker datePickerBirthDate;
	/** The patients phone number text box. */
	protected MaterialTextBox textBoxPhoneNumber;
	/** The button for change the phone number. */
	protected MaterialButton buttonChangePhoneNumber;
	/** The patients email text box. */
	protected MaterialTextBox textBoxEmail;
	/** The button for change the email. */
	protected MaterialButton buttonChangeEmail;
	/** The user (patient) textbox for the insurance number assigned to the user. */
	protected MaterialTextBox textBoxInsuranceNumber;
	/** The username from the user account. */
	protected MaterialTextBox textBoxUserName;
	/** The password from the user account. */
	protected MaterialTextBox textBoxPassword;
	/** The button for change the user account password. */
	protected MaterialButton buttonChangePassword;

	/** The language chooser list. */
	protected SpiritMaterialLanguageChooserList languageChooser;

	/** The window which enables the change of the user account password. */
	protected WindowChangePassword windowChangePassword;
	/** The window which enables the change of the phone number. */
	protected WindowChangePhoneNumber windowChangePhoneNumber;
	/** The window which enables the change of the e-mail address. */
	protected WindowChangeEmail windowChangeEmail;
	/** The window which shows all information. */
	protected WindowInformation windowInformation;

	/** The panel which contains the password text box and the button to change the password. */
	protected MaterialPanel panelPassword;
	/** The panel which contains the phone number text box and the button to change the phone number. */
	protected MaterialPanel panelPhoneNumber;
	/** The panel which contains the email text box and the button to change the email. */
	protected MaterialPanel panelEmail;


	/**
	 * The default constructor of the UserProfileViewImpl instance.
	 * @param module The {@link UserProfileModule}
	 */
	public UserProfileViewImpl(final UserProfileModule module)
	{
		this(GWT.create(ResourcesUserProfileView.class), module);
	}

	/**
	 * Another constructor of the UserProfileViewImpl instance.
	 * @param resources The view resources
	 * @param module The {@link UserProfileModule}
	 */
	public UserProfileViewImpl(final ResourcesUserProfileView resources, final UserProfileModule module)
	{
		super();
		this.resources = resources;
		// The style sheet is injected before any of its class names are applied below, so the
		// changeable-field and password panels are styled the moment they are shown.
		this.resources.gss().ensureInjected();

		//get module client config
		this.config = module.getModuleClientConfig();

		// The UiBinder fields (panelPersonalData, panelAccessData, panelSettings, buttonLogout and
		// the labels) stay null until this call, so everything below that adds to them or
		// registers handlers must come after it.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		//init regexes
		String regexPassword = null;
		String regexSmsCode  = null;
		String regexPhoneNumber  = null;
		String regexEmail = null;

		//read regexes from configuration
		if (this.config != null)
		{
			regexPassword = this.config.getPasswordRegex();
			regexSmsCode  = this.config.getSmsCodeRegex();
			regexPhoneNumber = this.config.getPhoneNumberRegex();
			regexEmail = this.config.getEmailRegex();
		}

		// The windows are created once here and reused, so the null checks in onLanguageChange and
		// the open methods only matter if a subclass clears them.
		windowChangePassword = new WindowChangePassword(regexPassword, regexSmsCode);
		windowChangePhoneNumber = new WindowChangePhoneNumber(regexPhoneNumber, regexSmsCode);
		windowChangeEmail = new WindowChangeEmail(regexEmail, regexSmsCode);

		//---------------------------------------
		//personal data
		this.textBoxName = new MaterialTextBox();
		// The German labels set here are only defaults, shown until the first language event
		// replaces them with translated texts.
		this.textBoxName.setLabel("Name");

		this.datePickerBirthDate = new SpiritMaterialDatePicker();
		// Offers roughly 130 years back from today, and setDateMax forbids future dates; the
		// maximum is fixed when the view is built.
		this.datePickerBirthDate.setYearsToDisplay(130);
		this.datePickerBirthDate.setDateMax(new Date());
		this.datePickerBirthDate.setLabel("Geburtsdatum");

		this.textBoxPhoneNumber = new MaterialTextBox();
		this.textBoxPhoneNumber.setLabel("Telefonnummer");
		this.panelPhoneNumber = new MaterialPanel();
		this.panelPhoneNumber.addStyleName(this.resources.gss().panelChangeableField());
		this.panelPhoneNumber.add(this.textBoxPhoneNumber);

		// Icon-only button with empty text; its tooltip is filled in by onLanguageChange.
		this.buttonChangePhoneNumber = new MaterialButton("", IconType.EDIT);
		this.buttonChangePhoneNumber.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(final ClickEvent event) {
				// Open window to change the phone number
				openWindowChangePhoneNumber();
			}
		});
		this.panelPhoneNumber.add(this.buttonChangePhoneNumber);

		this.textBoxEmail = new MaterialTextBox();
		this.textBoxEmail.setLabel("E-Mail");
		this.panelEmail = new MaterialPanel();
		this.panelEmail.addStyleName(this.resources.gss().panelChangeableField());
		this.panelEmail.add(this.textBoxEmail);

		this.buttonChangeEmail = new MaterialButton("", IconType.EDIT);
		this.buttonChangeEmail.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(final ClickEvent event) {
				// Open window to change the email
				openWindowChangeEmail();
			}
		});
		this.panelEmail.add(this.buttonChangeEmail);

		this.textBoxInsuranceNumber = new MaterialTextBox();
		this.textBoxInsuranceNumber.setLabel("Versichertennummer");

		//set all to read only
		this.textBoxName.setReadOnly(true);
		this.datePickerBirthDate.setReadOnly(true);
		this.textBoxPhoneNumber.setReadOnly(true);
		this.textBoxEmail.setReadOnly(true);
		this.textBoxInsuranceNumber.setReadOnly(true);

		//add widgets to personal data panel
		final MaterialRow rowPersonalData = new MaterialRow();
		this.panelPersonalData.add(rowPersonalData);

		// Each column spans all 12 grid columns on small, medium and large screens, so the fields
		// stack vertically.
		final MaterialColumn columnName = new MaterialColumn(12, 12, 12);
		columnName.add(this.textBoxName);
		rowPersonalData.add(columnName);

		final MaterialColumn columnBirthDate = new MaterialColumn(12, 12, 12);
		columnBirthDate.add(this.datePickerBirthDate);
		rowPersonalData.add(columnBirthDate);

		final MaterialColumn columnPhoneNumber = new MaterialColumn(12, 12, 12);
		columnPhoneNumber.add(this.panelPhoneNumber);
		rowPersonalData.add(columnPhoneNumber);

		final MaterialColumn columnEmail = new MaterialColumn(12, 12, 12);
		columnEmail.add(this.panelEmail);
		rowPersonalData.add(columnEmail);

		final MaterialColumn columnInsuranceNumber = new MaterialColumn(12, 12, 12);
		columnInsuranceNumber.add(this.textBoxInsuranceNumber);
		rowPersonalData.add(columnInsuranceNumber);


		//---------------------------------------
		//access data
		this.textBoxUserName = new MaterialTextBox();
		this.textBoxUserName.setLabel("Benutzername");

		this.panelPassword = new MaterialPanel();
		this.panelPassword.addStyleName(this.resources.gss().panelChangeableField());
		this.panelPassword.addStyleName(this.resources.gss().panelPassword());

		this.textBoxPassword = new MaterialTextBox();
		this.textBoxPassword.setType(InputType.PASSWORD);
		this.textBoxPassword.setLabel("Passwort");
		// Fixed masked placeholder; the real password is never loaded into this view.
		this.textBoxPassword.setText("**********");
		this.buttonChangePassword = new MaterialButton("", IconType.EDIT);
		this.buttonChangePassword.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(final ClickEvent event) {
				// Open window to change the password
				openWindowChangePassword();
			}
		});
		this.panelPassword.add(this.textBoxPassword);
		this.panelPassword.add(this.buttonChangePassword);

		// Set all to read only
		this.textBoxUserName.setReadOnly(true);
		this.textBoxPassword.setReadOnly(true);

		//add widgets to access data panel
		final MaterialRow rowAccessData = new MaterialRow();
		this.panelAccessData.add(rowAccessData);

		final MaterialColumn columnUserName = new MaterialColumn(12, 12, 12);
		columnUserName.add(this.textBoxUserName);
		rowAccessData.add(columnUserName);

		final MaterialColumn columnPassword = new MaterialColumn(12, 12, 12);
		columnPassword.add(this.panelPassword);
		rowAccessData.add(columnPassword);

		//---------------------------------------
		//Settings
		this.languageChooser = new SpiritMaterialLanguageChooserList();

		//---------------------------------------
		this.buttonLogout.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(final ClickEvent event) {
				// Do the logout
				SpiritGwtApplicationAccess.get().logout();
			}
		});

		//finally add language chooser to panel
		this.panelSettings.add(this.languageChooser);
	}

	@Override
	public void setPresenter(final UserProfilePresenter presenter)
	{
		this.presenter = presenter;
	}

	@Override
	public UserProfilePresenter getPresenter()
	{
		return this.presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(final AsyncCallback<Boolean> callback)
	{
		callback.onSuccess(true);
	}

	/**
	 * Update the texts of this view and its windows to the new language.
	 * @param languageEvent The language event
	 */
	public void onLanguageChange(final LanguageEvent languageEvent)
	{
		// A null event is ignored and the current texts stay as they are.
		if(languageEvent == null) return;

		if(this.windowChangePassword != null) this.windowChangePassword.onLanguageChange(languageEvent);
		if(this.windowChangePhoneNumber != null) this.windowChangePhoneNumber.onLanguageChange(languageEvent);
		if(this.windowChangeEmail != null) this.windowChangeEmail.onLanguageChange(languageEvent);

		// Assumes getLanguageProperties() is non-null whenever the event itself is.
		this.labelPersonalData.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.personal.data"));
		this.labelAccessData.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.access.data"));
		this.labelSettings.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.settings"));

		// Data
		this.textBoxName.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.name"));
		this.datePickerBirthDate.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.birthdate"));
		this.textBoxPhoneNumber.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone"));
		this.textBoxEmail.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.mail"));
		this.textBoxInsuranceNumber.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.kvnr"));
		this.textBoxUserName.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.user.name"));
		this.textBoxPassword.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.password"));

		// Buttons
		this.buttonLogout.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.logout"));
		this.buttonChangeEmail.setTooltip(languageEvent.getLanguageProperties().getString("ModuleUserProfile.change.email"));
		this.buttonChangePassword.setTooltip(languageEvent.getLanguageProperties().getString("ModuleUserProfile.change.password"));
		this.buttonChangePhoneNumber.setTooltip(languageEvent.getLanguageProperties().getString("ModuleUserProfile.change.phone.number"));
	}

	@Override
	public void setUserData(final SpiritUserClientDto user)
	{
		if (user == null) return;

		// When there is no common name, the name is built as "surname givenName" from the first
		// array entries, e.g. surname {"A"} and given name {"B"} give "A B"; with only a given
		// name the result starts with a space (" B").
		if (user.getCommomName() != null)
		{
			this.textBoxName.setText(user.getCommomName());
		} else {
			String userName = "";
			if(user.getSurname() != null && user.getSurname().length != 0 && user.getSurname()[0] != null)
			{
				userName = user.getSurname()[0];
			}
			if(user.getGivenName() != null && user.getGivenName().length != 0 && user.getGivenName()[0] != null)
			{
				userName = userName + " " + user.getGivenName()[0];
			}
			this.textBoxName.setText(userName);
		}

		// Only the first entry of each array is shown; an empty or null array yields null here.
		this.textBoxPhoneNumber.setText(getFirstArrayElement(user.getTelephoneNumber()));
		this.textBoxEmail.setText(getFirstArrayElement(user.getMail()));
		this.textBoxUserName.setText(getFirstArrayElement(user.getUid()));
	}

	/**
	 * Get the first element of an array or null, if the array is null or has no elements.
	 * @param array The array
	 * @return First element or null
	 */
	protected String getFirstArrayElement(final String[] array)
	{
		// Returns null for a null array, an empty array, or a null first element alike.
		String firstElement = null;
		if (array != null && array.length > 0)
		{
			firstElement = array[0];
		}

		return firstElement;
	}

	@Override
	public void setPatientData(final EhrPatientClientDto patient)
	{
		if(patient == null) return;

		// The birth date is set before the domain lookup, so it is shown even if the insurance
		// number cannot be found.
		try
		{
			this.datePickerBirthDate.setDate(DateTimeFormater.parseDateString(patient.getBirthdate()));
		}
		catch(final IllegalArgumentException e)
		{
			GWT.log("UserProfileViewImpl-setPatientData-IllegalArgumentException: " + e.getMessage());
		}

		if(this.config != null && this.config.getDomain() != null)
		{
			final Domain domain = this.config.getDomain();

			// Any exception from the lookup is swallowed and the insurance number box keeps its
			// previous text.
			try
			{
				final List<EhrPIDClientDto> patientDomains = patient.getPIPIDForDomain(domain.domain());

				if(patientDomains != null && !patientDomains.isEmpty())
				{
					// Only the first identifier of the configured domain is shown.
					this.textBoxInsuranceNumber.setText(patientDomains.get(0).getPatientID());
				}
			}
			catch(final Exception e)
			{
				// Not found, do nothing
			}
		}
	}

	/**
	 * Fills every field from the Keycloak user, replacing earlier values; a null field from the
	 * response is passed on as is.
	 */
	@Override
	public void setUserData(final KeycloakUserResponse user)
	{
		if(user == null) return;

		//set name as "surname, name" if the data is available, if not only show surname
		final StringBuilder stringBuilder = new StringBuilder();

		// Builds "surname, name", e.g. "A" and "B" give "A, B"; only a name gives "B" without
		// comma, and neither gives an empty string that clears the box.
		if(user.getSurname() != null && !user.getSurname().isEmpty())
		{
			stringBuilder.append(user.getSurname());
		}

		if(user.getName() != null && !user.getName().isEmpty())
		{
			if(stringBuilder.length() > 0)
			{
				stringBuilder.append(", ");
			}

			stringBuilder.append(user.getName());
		}

		this.textBoxName.setText(stringBuilder.toString());

		//get phone number
		this.textBoxPhoneNumber.setText(user.getPhone());

		//get email
		this.textBoxEmail.setText(user.getMail());

		//get user name
		this.textBoxUserName.setText(user.getUid());

		//get birthdate
		try
		{
			final Date birthDate = DateTimeFormater.parseDateString(user.getBirthdate());
			this.datePickerBirthDate.setDate(birthDate);
		}
		catch(final IllegalArgumentException e)
		{
			GWT.log("UserProfileViewImpl-setUserData-IllegalArgumentException: " + e.getMessage());
		}

		//get insurance number assigned to this user
		this.textBoxInsuranceNumber.setText(user.getKvnr());
	}

	/**
	 * Open the window to change the password.
	 */
	protected void openWindowChangePassword()
	{
		if (this.windowChangePassword != null)
		{
			// Reset before opening so input from a previous use of the window is not shown again.
			this.windowChangePassword.resetWidgets();
			this.windowChangePassword.open();
		}
	}

	/**
	 * Open the window to change the phone number.
	 */
	protected void openWindowChangePhoneNumber()
	{
		if (this.windowChangePhoneNumber != null)
		{
			// Reset before opening so a previously entered number or SMS code is not shown again.
			this.windowChangePhoneNumber.resetWidgets();
			this.windowChangePhoneNumber.open();
		}
	}

	/**
	 * Open the window to change the email.
	 */
	protected void openWindowChangeEmail()
	{
		if (this.windowChangeEmail != null)
		{
			// Reset before opening so a previously entered address or SMS code is not shown again.
			this.windowChangeEmail.resetWidgets();
			this.windowChangeEmail.open();
		}
	}
}
