package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.gui.client.widget.file.SpiritFileUpload;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.dframemultilic.DFrameMultiLic;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.dframemultilic.dialogframelc.DialogFrameLc;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercomponentpanel.FilterComponentPanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercreationdatepanel.FilterCreationDatePanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercustomerpanel.FilterCustomerPanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterissuerpanel.FilterIssuerPanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterproductpanel.FilterProductPanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterstatuspanel.FilterStatusPanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtervaliduntilpanel.FilterValidUntilPanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtervariouspanel.FilterVariousPanel;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable.LicResultTable;
import com.lanbelor.gwt.module.licensing.module.resources.css.ResourceCssLicensingModule;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

import java.util.Date;
import java.util.List;

/**
 * Implementation of LicensingManagementView interface.
 * 
 */
public class LicensingManagementViewImpl
		extends
		ViewResizeBase<LicensingManagementPresenter, ClientBundle>
		implements
		LicensingManagementView
{

	/**
	 * GWT.create generates the binder from the interface at the bottom of this class, so the
	 * interface has to keep extending UiBinder for this view type.
	 */
	private static LicensingManagementViewImplUiBinder uiBinder = (LicensingManagementViewImplUiBinder)GWT
			.create(LicensingManagementViewImplUiBinder.class);

	/** Date Time format. */
	protected final static String					DATETIME		= "yyyy-MM-dd";

	@UiField
	protected SplitLayoutPanel						layoutPanel;
	@UiField
	protected VerticalPanel							filterPanel;
	@UiField
	protected ScrollPanel							tablePanel;

	/**
	 * Schedule a delay of 500 milliseconds to check input for filtering
	 * licenselist.
	 */
	protected final static int						SCHEDULE_TIME	= 500;

	@UiField
	protected FilterVariousPanel					filterVariousPanel;
	@UiField
	protected FilterStatusPanel						filterStatusPanel;
	@UiField
	protected FilterIssuerPanel						filterIssuerPanel;
	@UiField
	protected FilterCustomerPanel					filterCustomerPanel;
	@UiField
	protected FilterCreationDatePanel				filterCreationDatePanel;
	@UiField
	protected FilterValidUntilPanel					filterValidUntilPanel;
	@UiField
	protected FilterProductPanel					filterProductPanel;
	@UiField
	protected FilterComponentPanel					filterComponentPanel;

	/**
	 * Table for displaying of licenses.
	 */
	protected LicResultTable							licTable;

	/**
	 * Whether the change handlers of the product and component list boxes are registered.
	 */
	private boolean									listBoxChangeHandlersAdded;

	/**
	 * Timer, which loads the licenses with the current filter values when it fires.
	 */
	protected final Timer							timer			= new Timer() {

																	// All key-up and date-change handlers share this
																	// single timer, so a burst of edits across several
																	// fields ends in one load once input has been quiet
																	// for SCHEDULE_TIME.
																	@Override
																	public void run()
																	{
																		// The filter is read when the timer fires, not when
																		// it was scheduled, so the load always uses the
																		// latest field contents.
																		presenter.loadLicenses(getFilterValues());
																	}
																};

	/**
	 * @param moduleContext
	 *            the context of the module this view belongs to.
	 */
	public LicensingManagementViewImpl(ModuleContext<LicensingManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		// No ClientBundle is passed here; the module's CSS is injected separately in
		// initButtonPanel.
		super(null, moduleContext);
	}

	/**
	 * This method will have the class specific initialize-functionality that
	 * will be needed for interaction with the users.
	 * 
	 * @param callback
	 *            Contains the callback information for the caller. This shall
	 *            not be used for initializing class specific data but should be
	 *            given to any initialize-method that is used within this method
	 *            or directly to any method that is used for GUI-actions
	 *            (activate the main-class, layout-alignment,...)
	 */
	protected void initializeInternal(final AsyncCallback<Boolean> callback)
	{
		// The table is built before binding because it is not a @UiField; it is only attached to
		// tablePanel once the bound fields exist.
		licTable = new LicResultTable();

		//Intitiates the GUI Components from UiBinder.
		initWidget(uiBinder.createAndBindUi(this));

		// Has to run after createAndBindUi, since it registers handlers on the bound filter
		// panels.
		initFilterPanel();

		filterPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		// The button row is appended after the UiBinder content, so it sits below the filter
		// panels.
		filterPanel.add(initButtonPanel());

		//add the table into the tablepanel filling it.
		tablePanel.add(licTable);

		//connect the callback.
		callback.onSuccess(true);
	}

	/**
	 * Gets the client configuration for the module this view relates to.
	 * 
	 * @return The <code>SpiritGwtApplicationModuleConfig</code> object of the
	 *         module.
	 */
	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}

	/**
	 * Creates a <code>ClickHandler</code> to react on clicks to check
	 * checkboxes for filtering licenselist.
	 * 
	 * @return
	 * 
	 */
	protected ClickHandler clickRefreshHandler()
	{
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event)
			{
				// Status checkbox clicks load right away instead of going through the timer.
				presenter.loadLicenses(getFilterValues());
			}
		};
	}

	/**
	 * Creates a <code>KeyDownHandler</code> to react on key down events of the
	 * "Enter" key or 13 and start filtering licenselist.
	 * 
	 * @return
	 * 
	 */
	protected KeyDownHandler keydownRefreshHandler()
	{
		return new KeyDownHandler() {

			@Override
			public void onKeyDown(KeyDownEvent event)
			{
				// 13 is the Enter key code; Enter loads immediately without waiting for the timer.
				// Its key-up still reaches the key-up handler on the same box and restarts the
				// timer.
				if (event.getNativeKeyCode() == 13)
				{
					presenter.loadLicenses(getFilterValues());
				}
			}
		};
	}

	/**
	 * Creates a <code>KeyUpHandler</code> to restart the timer for filtering
	 * licenselist.
	 * 
	 * @return
	 * 
	 */
	protected KeyUpHandler keyupRefreshHandler()
	{
		return new KeyUpHandler() {

			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				// Cancelling and then rescheduling means only the last key-up within a 500 ms
				// window triggers a load; typing "abc" quickly gives one load, 500 ms after the
				// "c".
				if (timer.isRunning())
				{
					/*
					 * Unschedule any pending request before the timer fires and matching values because pressing 
					 * two keys at (nearly) the same time won't restart it
					 */
					timer.cancel();
				}
				timer.schedule(SCHEDULE_TIME);
			}
		};
	}

	/**
	 * Creates a <code>ValueChangeHandler</code> to restart the timer for
	 * filtering licenselist.
	 * 
	 * @return
	 * 
	 */
	@SuppressWarnings("unused")
	protected ValueChangeHandler<Date> valuechangeRefreshHandler()
	{
		return new ValueChangeHandler<Date>() {

			@Override
			public void onValueChange(ValueChangeEvent<Date> event)
			{
				// Same debounce as the key-up handler, applied to the creation and valid-until
				// date boxes.
				if (timer.isRunning())
				{
					/*
					 * Unschedule any pending request before the timer fires and matching values because pressing 
					 * two keys at (nearly) the same time won't restart it
					 */
					timer.cancel();
				}
				timer.schedule(SCHEDULE_TIME);
			}
		};
	}

	/**
	 * Creates a <code>ChangeHandler</code> to load the licenselist with the
	 * current filter values.
	 * 
	 * @return
	 * 
	 */
	protected ChangeHandler changeRefreshHandler()
	{
		return new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event)
			{
				// List box selection changes load at once without debouncing.
				presenter.loadLicenses(getFilterValues());
			}
		};
	}

	/**
	 * Inits the filterPanel and assigns the handlers.
	 * 
	 */
	protected void initFilterPanel()
	{
		//assign filter and the handlers
		filterVariousPanel.addUpDownKeyHandlerTextBoxFullText(keyupRefreshHandler(), keydownRefreshHandler());
		// Each call creates new handler objects, but they all end up driving the shared timer or
		// calling the presenter directly.
		filterVariousPanel.addUpDownKeyHandlerTextBoxLicenseID(keyupRefreshHandler(), keydownRefreshHandler());
		filterVariousPanel.addUpDownKeyHandlerTextBoxHardwareKey(keyupRefreshHandler(), keydownRefreshHandler());

		filterStatusPanel.addClickHandlerCheckBoxValid(clickRefreshHandler());
		filterStatusPanel.addClickHandlerCheckBoxRunningOutTwoMonths(clickRefreshHandler());
		filterStatusPanel.addClickHandlerCheckBoxRunningOutTwoWeeks(clickRefreshHandler());
		filterStatusPanel.addClickHandlerCheckBoxInvalid(clickRefreshHandler());

		filterIssuerPanel.addUpDownKeyHandlerTextBoxIssuerName(keyupRefreshHandler(), keydownRefreshHandler());
		filterIssuerPanel.addUpDownKeyHandlerTextBoxIssuerAddress(keyupRefreshHandler(), keydownRefreshHandler());
		filterIssuerPanel.addUpDownKeyHandlerTextBoxIssuerMail(keyupRefreshHandler(), keydownRefreshHandler());

		filterCustomerPanel.addUpDownKeyHandlerTextBoxCustomerName(keyupRefreshHandler(), keydownRefreshHandler());
		filterCustomerPanel.addUpDownKeyHandlerTextBoxCustomerAddress(keyupRefreshHandler(), keydownRefreshHandler());
		filterCustomerPanel.addUpDownKeyHandlerTextBoxCustomerMail(keyupRefreshHandler(), keydownRefreshHandler());

		filterCreationDatePanel.addValueChangeHandlerDateBoxFrom(valuechangeRefreshHandler());
		filterCreationDatePanel.addValueChangeHandlerDateBoxTo(valuechangeRefreshHandler());
		// The date panels show dates in DATETIME form, e.g. 2020-03-07.
		filterCreationDatePanel.setDateFormat(DATETIME);

		filterValidUntilPanel.addValueChangeHandlerDateBoxFrom(valuechangeRefreshHandler());
		filterValidUntilPanel.addValueChangeHandlerDateBoxTo(valuechangeRefreshHandler());
		filterValidUntilPanel.setDateFormat(DATETIME);

		// Without a presenter or license map, the product and component boxes are filled from an
		// empty container.
		LicenseFilterContainer lfc = presenter == null || presenter.getLicenseMap() == null ? new LicenseFilterContainer() : new LicenseFilterContainer(presenter.getLicenseMap());
		filterProductPanel.setProductsListBox(lfc);
		filterProductPanel.addChangeHandlerSListBox(changeRefreshHandler());

		// The product and component boxes are filled from the same container instance.
		filterComponentPanel.setComponentSListBox(lfc);
		filterComponentPanel.addChangeHandlerSListBox(changeRefreshHandler());
		listBoxChangeHandlersAdded = true;
	}

	/**
	 * Refills the product and component list boxes from the presenter's
	 * license map.
	 */
	@Override
	public void reloadItemContainer()
	{
		// Same fallback as initFilterPanel: an empty container when there is no presenter or
		// license map.
		LicenseFilterContainer lfc = presenter == null || presenter.getLicenseMap() == null ? new LicenseFilterContainer() : new LicenseFilterContainer(presenter.getLicenseMap());
		filterProductPanel.setProductsListBox(lfc);
		// The change handlers on the product and component boxes are registered only once.
		if (!listBoxChangeHandlersAdded)
			filterProductPanel.addChangeHandlerSListBox(changeRefreshHandler());

		filterComponentPanel.setComponentSListBox(lfc);
		if (!listBoxChangeHandlersAdded)
			filterComponentPanel.addChangeHandlerSListBox(changeRefreshHandler());
		listBoxChangeHandlersAdded = true;
	}

	/**
	 * Inits the horizontalpanel with reload and new license buttons.
	 * 
	 * @return the horizontalpanel with filter buttons.
	 */
	private HorizontalPanel initButtonPanel()
	{
		HorizontalPanel hp = new HorizontalPanel();
		hp.setSpacing(7);
		hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		// The module CSS has to be injected before the styled widgets below are shown.
		ResourceCssLicensingModule.ACCESS.cssLicensingModule().ensureInjected();

		final SpiritFileUpload fileUpload = new SpiritFileUpload();
		final FileUpload documentFileUpload = fileUpload.getFileUpload();
		// This is the multipart field name under which the file reaches LoaderServlet.
		documentFileUpload.setName("uploadFormElement");
		final FormPanel uploadForm = new FormPanel();
		uploadForm.setEncoding(FormPanel.ENCODING_MULTIPART);
		uploadForm.setMethod(FormPanel.METHOD_POST);
		// Act=LicenseUpload is sent in the query string, and the form posts relative to the module
		// base URL.
		uploadForm.setAction(GWT.getModuleBaseURL() + "LoaderServlet?Act=LicenseUpload");
		uploadForm.addSubmitHandler(new FormPanel.SubmitHandler() {

			@Override
			public void onSubmit(FormPanel.SubmitEvent event)
			{
				// Only a non-empty filename ending in ".tslic" is submitted, and the check is
				// case-sensitive, so "x.TSLIC" is rejected. Cancelling the event stops the POST.
				if (fileUpload.getFilename().length() == 0 || !fileUpload.getFilename().endsWith(".tslic"))
				{
					new SpiritMessagePopup(true).showWarning("No license file selected!", null);
					event.cancel();
				}
			}
		});

		uploadForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {

			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event)
			{

			}
		});

		Button upload = new SpiritButton("Upload", SpiritButton.ButtonType.NAKED);
		upload.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event)
			{
				// submit() first fires the SubmitHandler above, which may cancel the upload.
				uploadForm.submit();
			}
		});

		uploadForm.add(fileUpload);
		hp.add(new Label("Choose License File:"));
		hp.add(uploadForm);
		hp.add(upload);

		//add reset-button.
		Button bt = new SpiritButton(
				"Reset Filter",
				new ClickHandler() {

					@Override
					public void onClick(ClickEvent event)
					{
						resetFilter();
					}
				},
				SpiritButton.ButtonType.NAKED);
		hp.add(bt);

		//add reload-button.
		bt = new SpiritButton(
				"Reload",
				new ClickHandler() {

					@Override
					public void onClick(ClickEvent event)
					{
						presenter.scheduleRefresh(getFilterValues());
					}
				},
				SpiritButton.ButtonType.NAKED);
		hp.add(bt);

		//add multi-update-button.
		bt = new SpiritButton(
				"Multi-Update",
				new ClickHandler() {

					@Override
					public void onClick(ClickEvent event)
					{
						// The dialog opens only when rows are visible, and it receives exactly the
						// rows currently visible in the table.
						if (licTable.getVisibleItemCount() > 0)
							new DFrameMultiLic(licTable.getVisibleItems());
					}
				},
				SpiritButton.ButtonType.NAKED);
		hp.add(bt);

		//add multi-request-button.
		bt = new SpiritButton(
				"Multi-Request",
				new ClickHandler() {

					@Override
					public void onClick(ClickEvent event)
					{
						// null is passed here instead of a row list; Multi-Update always passes
						// the visible rows.
						new DFrameMultiLic(null);
					}
				},
				SpiritButton.ButtonType.NAKED);
		hp.add(bt);

		//add license request button.
		bt = new SpiritButton(
				"New License",
				new ClickHandler() {

					@Override
					public void onClick(ClickEvent event)
					{
						// The dialog starts from a new, empty LicenseDto.
						new DialogFrameLc("Request for new License", new LicenseDto(), false, true);
					}
				},
				SpiritButton.ButtonType.NAKED);
		hp.add(bt);

		return hp;
	}

	/**
	 * Reads all input fields and fetches them in LicenseFilterContainer object.
	 * 
	 * @return the LicenseFilterContainer object containing the data inserted
	 *         through GUI.
	 */
	@Override
	public LicenseFilterContainer getFilterValues()
	{
		//getting filter - fulltext
		String[] ftxt = !filterVariousPanel.getFullText().trim().equals("") ? filterVariousPanel.getFullText().trim().split(";") : null;
		// Every text filter follows the same rule: blank or whitespace-only input becomes null,
		// meaning no filter. Otherwise the trimmed text is split on ";", so "a;b" gives ["a","b"].
		// Parts are not trimmed one by one ("a; b" gives "a" and " b"), and trailing empty parts
		// are dropped by String.split ("a;;" gives ["a"]).
		String[] ids = !filterVariousPanel.getLicenseID().trim().equals("") ? filterVariousPanel.getLicenseID().trim().split(";") : null;
		String[] hwks = !filterVariousPanel.getHardwareKey().trim().equals("") ? filterVariousPanel.getHardwareKey().trim().split(";") : null;
		String[] issName = !filterIssuerPanel.getIssuerName().trim().equals("") ? filterIssuerPanel.getIssuerName().trim().split(";") : null;
		String[] issAddress = !filterIssuerPanel.getIssuerAddress().trim().equals("") ? filterIssuerPanel.getIssuerAddress().trim().split(";") : null;
		String[] issMail = !filterIssuerPanel.getIssuerMail().trim().equals("") ? filterIssuerPanel.getIssuerMail().trim().split(";") : null;
		String[] cusName = !filterCustomerPanel.getCustomerName().trim().equals("") ? filterCustomerPanel.getCustomerName().trim().split(";") : null;
		String[] cusAddress = !filterCustomerPanel.getCustomerAddress().trim().equals("") ? filterCustomerPanel.getCustomerAddress().trim().split(";") : null;
		String[] cusMail = !filterCustomerPanel.getCustomerMail().trim().equals("") ? filterCustomerPanel.getCustomerMail().trim().split(";") : null;
		// An empty date box turns into -1, which stands for an open bound; a set date turns into
		// epoch milliseconds.
		long creationDateF = filterCreationDatePanel.getCreationDateFrom() != null ? filterCreationDatePanel.getCreationDateFrom().getTime() : -1;
		long creationDateT = filterCreationDatePanel.getCreationDateTo() != null ? filterCreationDatePanel.getCreationDateTo().getTime() : -1;
		long expireDateF = filterValidUntilPanel.getValidUntilFrom() != null ? filterValidUntilPanel.getValidUntilFrom().getTime() : -1;
		long expireDateT = filterValidUntilPanel.getValidUntilTo() != null ? filterValidUntilPanel.getValidUntilTo().getTime() : -1;

		// The selected product and component lists are passed on exactly as the panels return
		// them.
		List<String> prodList = filterProductPanel.getSelectedProductList();
		List<String> compList = filterComponentPanel.getSelectedComponentList();

		// The argument order must match the LicenseFilterContainer constructor exactly. Many
		// neighbouring parameters share a type, so a swap still compiles.
		return new LicenseFilterContainer(ftxt, ids, hwks, filterStatusPanel.isValidChecked(), filterStatusPanel.isRunningOutTwoMonthsChecked(), filterStatusPanel.isRunningOutTwoWeeksChecked(), filterStatusPanel.isInvalidChecked(), issName, issAddress, issMail, cusName, cusAddress, cusMail, creationDateF, creationDateT, expireDateF, expireDateT, prodList, compList);
	}

	/**
	 * Sets the data contained in LicenseFilterContainer object in GUI.
	 * 
	 * @param lfc
	 *            the LicenseFilterContainer object containing the license data
	 *            filtered.
	 * 
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setFilterValuesInGui(LicenseFilterContainer lfc)
	{
		// Every text field is the reverse of getFilterValues: the array is joined with ";" and no
		// trailing separator, so ["a","b"] becomes "a;b". A null array clears the field.
		if (lfc.getFTxt() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getFTxt().length; i++)
			{
				sbuff.append(lfc.getFTxt()[i]);
				if (i + 1 < lfc.getFTxt().length)
				{
					sbuff.append(";");
				}
			}
			filterVariousPanel.setFullText(sbuff.toString());
		}
		else
			filterVariousPanel.setFullText("");

		if (lfc.getIds() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getIds().length; i++)
			{
				sbuff.append(lfc.getIds()[i]);
				if (i + 1 < lfc.getIds().length)
				{
					sbuff.append(";");
				}
			}
			filterVariousPanel.setLicenseID(sbuff.toString());
		}
		else
			filterVariousPanel.setLicenseID("");

		if (lfc.getHwks() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getHwks().length; i++)
			{
				sbuff.append(lfc.getHwks()[i]);
				if (i + 1 < lfc.getHwks().length)
				{
					sbuff.append(";");
				}
			}
			filterVariousPanel.setHardwareKey(sbuff.toString());
		}
		else
			filterVariousPanel.setHardwareKey("");

		if (lfc.getIssName() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getIssName().length; i++)
			{
				sbuff.append(lfc.getIssName()[i]);
				if (i + 1 < lfc.getIssName().length)
				{
					sbuff.append(";");
				}
			}
			filterIssuerPanel.setIssuerName(sbuff.toString());
		}
		else
			filterIssuerPanel.setIssuerName("");

		if (lfc.getIssAddress() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getIssAddress().length; i++)
			{
				sbuff.append(lfc.getIssAddress()[i]);
				if (i + 1 < lfc.getIssAddress().length)
				{
					sbuff.append(";");
				}
			}
			filterIssuerPanel.setIssuerAddress(sbuff.toString());
		}
		else
			filterIssuerPanel.setIssuerAddress("");

		if (lfc.getIssMail() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getIssMail().length; i++)
			{
				sbuff.append(lfc.getIssMail()[i]);
				if (i + 1 < lfc.getIssMail().length)
				{
					sbuff.append(";");
				}
			}
			filterIssuerPanel.setIssuerMail(sbuff.toString());
		}
		else
			filterIssuerPanel.setIssuerMail("");

		if (lfc.getCusName() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getCusName().length; i++)
			{
				sbuff.append(lfc.getCusName()[i]);
				if (i + 1 < lfc.getCusName().length)
				{
					sbuff.append(";");
				}
			}
			filterCustomerPanel.setCustomerName(sbuff.toString());
		}
		else
			filterCustomerPanel.setCustomerName("");

		if (lfc.getCusAddress() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getCusAddress().length; i++)
			{
				sbuff.append(lfc.getCusAddress()[i]);
				if (i + 1 < lfc.getCusAddress().length)
				{
					sbuff.append(";");
				}
			}
			filterCustomerPanel.setCustomerAddress(sbuff.toString());
		}
		else
			filterCustomerPanel.setCustomerAddress("");

		if (lfc.getCusMail() != null)
		{
			StringBuffer sbuff = new StringBuffer();
			for (int i = 0; i < lfc.getCusMail().length; i++)
			{
				sbuff.append(lfc.getCusMail()[i]);
				if (i + 1 < lfc.getCusMail().length)
				{
					sbuff.append(";");
				}
			}
			filterCustomerPanel.setCustomerMail(sbuff.toString());
		}
		else
			filterCustomerPanel.setCustomerMail("");

		// Date values of -1 or lower are skipped, so the date box keeps whatever it currently
		// shows rather than being cleared.
		if (lfc.getCreationDateF() > -1)
			filterCreationDatePanel.setCreationDateFrom(new Date(lfc.getCreationDateF()));

		if (lfc.getCreationDateT() > -1)
			filterCreationDatePanel.setCreationDateTo(new Date(lfc.getCreationDateT()));

		if (lfc.getExpireDateF() > -1)
			filterValidUntilPanel.setValidUntilFrom(new Date(lfc.getExpireDateF()));

		if (lfc.getExpireDateT() > -1)
			filterValidUntilPanel.setValidUntilTo(new Date(lfc.getExpireDateT()));

		// A null product or component list leaves the current list box selection unchanged.
		if (lfc.getProductListAsString() != null)
		{
			filterProductPanel.setSelectedProducts(lfc.getProductListAsString());
		}
		if (lfc.getComponentListAsString() != null)
		{
			filterComponentPanel.setSelectedComponents(lfc.getComponentListAsString());
		}

		// The status checkboxes are always overwritten, unlike the dates and list boxes above.
		filterStatusPanel.setInvalidChecked(lfc.isInvalid());
		filterStatusPanel.setRunningOutTwoMonthsChecked(lfc.isTwoMon());
		filterStatusPanel.setRunningOutTwoWeeksChecked(lfc.isTwoWeek());
		filterStatusPanel.setValidChecked(lfc.isValid());
	}

	/**
	 * Sets the licenselist value inside the data provider.
	 * 
	 * @param list
	 *            holds the value of the filtered licenselist trough filterString
	 * 
	 */
	@Override
	public void setResultTableValues(List<LicenseDto> list)
	{
		// The old input is cleared first so rows from the previous result are not kept.
		licTable.clearInput();
		licTable.setInput(list);
		// The range covers the whole list, so every row is shown on one page. The list must not be
		// null, since size() is called on it.
		licTable.setVisibleRange(0, list.size());
	}

	/**
	 * Sets the filter Creation Date fromfield with the provided value.
	 * @param cDateF Creation Date value as long.
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setCreationDateFrom(long cDateF)
	{
		// The value is taken as epoch milliseconds.
		filterCreationDatePanel.setCreationDateFrom(new Date(cDateF));
	}

	/**
	 * Sets the filter Creation Date tofield with the provided value.
	 * @param cDateT Creation Date value as long.
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setCreationDateTo(long cDateT)
	{
		filterCreationDatePanel.setCreationDateTo(new Date(cDateT));
	}

	/**
	 * Sets the filter ValidUntil Date fromfield with the provided value.
	 * @param vDateF ValidUntil Date value as long.
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setValidUntilDateFrom(long vDateF)
	{
		filterValidUntilPanel.setValidUntilFrom(new Date(vDateF));
	}

	/**
	 * Sets the filter ValidUntil Date tofield with the provided value.
	 * @param vDateT ValidUntil Date value as long.
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setValidUntilDateTo(long vDateT)
	{
		filterValidUntilPanel.setValidUntilTo(new Date(vDateT));
	}

	/**
	 * Resets filterfields and loads all licenses.
	 * 
	 */
	@Override
	public void resetFilter()
	{
		// The fields must be reset before the getFilterValues call at the end, because that call
		// reads them back.
		filterVariousPanel.setFullText("");
		filterVariousPanel.setLicenseID("");
		filterVariousPanel.setHardwareKey("");
		filterIssuerPanel.setIssuerName("");
		filterIssuerPanel.setIssuerAddress("");
		filterIssuerPanel.setIssuerMail("");
		filterCustomerPanel.setCustomerName("");
		filterCustomerPanel.setCustomerAddress("");
		filterCustomerPanel.setCustomerMail("");

		//sets the license register date from/to and license due date from/to.
		presenter.setDateBoxWithActualData();

		// All four status boxes are checked, so no license is excluded by status.
		filterStatusPanel.setValidChecked(true);
		filterStatusPanel.setRunningOutTwoMonthsChecked(true);
		filterStatusPanel.setRunningOutTwoWeeksChecked(true);
		filterStatusPanel.setInvalidChecked(true);
		
		// Index 0 is selected in both list boxes.
		filterProductPanel.setProductSelection(0);
		filterComponentPanel.setComponentSelection(0);

		// The load after a reset is immediate rather than going through the timer.
		presenter.loadLicenses(getFilterValues());
	}

	interface LicensingManagementViewImplUiBinder
			extends
			UiBinder<Widget, LicensingManagementViewImpl>
	{
	}

}
