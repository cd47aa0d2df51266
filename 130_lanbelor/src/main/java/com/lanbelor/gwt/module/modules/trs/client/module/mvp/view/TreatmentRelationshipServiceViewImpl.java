/*
 * Builds the GWT Material view that lists treatment contacts in two collapsible panels: the single
 * most recent active contact and all contacts. The view also forwards the user's search, add and
 * invalidate actions to the presenter. initializeInternal binds the UiBinder template, wires the
 * buttons, creates the table, and then removes every add button whose contact type is not
 * configured. The presenter pushes data in through setTreatmentData and
 * setTreatmentDataLastActive. The view keeps the sorted, unfiltered row list so the show-ignored
 * switch can re-filter without a new query. Each add button opens a lazily created confirmation
 * dialog whose yes handler sends the picked date to the presenter.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.treatmentrelationshipservice.TreatmentRelationshipServiceModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatarow.TreatmentDataTableRow;
import com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatatable.TreatmentDataTable;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.resources.ResourcesTreatmentRelationshipServiceView;
import com.lanbelor.gwt.module.modules.trs.client.util.TrsUtil;
import com.lanbelor.gwt.mvp.view.ViewBase;

import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TreatmentRelationshipServiceViewImpl extends ViewBase<TreatmentRelationshipServicePresenter, ResourcesTreatmentRelationshipServiceView> implements TreatmentRelationshipServiceView {

	interface TreatmentRelationshipServiceViewImplUiBinder extends UiBinder<IsWidget, TreatmentRelationshipServiceViewImpl> {
	}

	private static TreatmentRelationshipServiceViewImplUiBinder uiBinder = GWT.create(TreatmentRelationshipServiceViewImplUiBinder.class);

	protected static final String LANGUAGE_KEY_RESULT_NO_RESULT = "ModuleTreatmentRelationshipService.treatmentData.noResultsFound";
	protected static final String LANGUAGE_KEY_RESULT_EMPTY = "ModuleTreatmentRelationshipService.treatmentData.empty";
	@UiField
	protected ResourcesTreatmentRelationshipServiceView resources = null;
	@UiField
	protected MaterialPanel viewPanel = null;
	@UiField
	protected MaterialRow panelContactLastActive = null;
	@UiField
	protected MaterialCollapsible collapsibleContactLastActive = null;
	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeaderContactLastActive;
	@UiField
	protected MaterialRow contentCollapsibleContactLastActive = null;
	@UiField
	protected MaterialRow panelContactsAll = null;
	@UiField
	protected MaterialCollapsible collapsibleContactsAll = null;
	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeaderContactsAll;
	@UiField
	protected MaterialRow contentCollapsibleContactsAll = null;
	@UiField
	protected MaterialButton buttonSearch = null;
	@UiField
	protected MaterialButton buttonBack = null;
	@UiField
	protected MaterialSwitch switchShowIgnored = null;
	@UiField
	protected MaterialButton buttonAddAmbulant = null;
	@UiField
	protected MaterialButton buttonAddAdmission = null;
	@UiField
	protected MaterialButton buttonAddDischarge = null;
	/**
	 * The date in this picker is copied into every add-contact request; initializeInternal sets
	 * its allowed range and clearData resets it to null.
	 */
	@UiField
	protected SpiritMaterialDatePicker pastDate = null;		
	/**
	 * Null until the first non-null last-active contact arrives, then replaced on each one. The
	 * field is also the handle used to remove the old widget from its panel.
	 */
	protected TreatmentDataTableRow treatmentDataLastActive = null;
	/**
	 * Not part of the template; it is created in initTable and added to or removed from
	 * contentCollapsibleContactsAll by hand.
	 */
	protected TreatmentDataTable tableTreatmentData = null;
	/**
	 * Built in initLabels and swapped into the panels in place of the table or row when there is
	 * nothing to show.
	 */
	protected MaterialLabel labelNoDataContactLastActive = null;
	protected MaterialLabel labelNoDataContactsAll = null;	
	/**
	 * Each confirmation dialog is created on first use and then reused for later clicks.
	 */
	protected SpiritMaterialWindowConfirmation dialogAskForAdmission = null;
	protected SpiritMaterialWindowConfirmation dialogAskForDischarge = null;
	protected SpiritMaterialWindowConfirmation dialogAskForAmbulant = null;
	protected String labelStatusTextEmpty = "Empty";
	protected String labelStatusTextNoResults = "No results found";
	/**
	 * Every row from the last setTreatmentData call, ignored ones included, sorted newest first.
	 * It is null after clearData, and the switch handler re-filters from it.
	 */
	protected List<TreatmentDataTableRow> treatmentDataListUnfiltered = null;
	protected SpiritMaterialWindowInfo windowTreatmentInfo;
	/**
	 * Stays false unless the module config enables invalidation and the module grants access for
	 * "isInvalidationActive". Its value is passed into each row built afterwards.
	 */
	private boolean isInvalidationActive = false;

	/**
	 * Registered on the row class in initTable so that rows can hand an invalidation request back
	 * to the presenter.
	 */
	protected ActionHandler<TreatmentData> handlerOnInvalidate = new ActionHandler<TreatmentData>() {
		@Override
		public void onAction(TreatmentData treatmentData) {
			presenter.invalidateTreatment(treatmentData);
		}
	};

	/**
	 * The resources are created here and handed to the base class; no widget exists until
	 * initializeInternal runs.
	 */
	public TreatmentRelationshipServiceViewImpl(ModuleContext<TreatmentRelationshipServicePresenter, SpiritGwtApplicationModuleConfig> module) {
		super(GWT.<ResourcesTreatmentRelationshipServiceView>create(ResourcesTreatmentRelationshipServiceView.class), module);
	}

	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		// Assigned before createAndBindUi, and the styles are injected before any bound widget is
		// shown.
		resources = super.resources;
		resources.gss().ensureInjected();
		// The labels are built before binding and the buttons wired after it, because the @UiField
		// buttons are still null until createAndBindUi returns.
		initLabels();
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		initButtons();
		initTable();
		// Without a module config all three add buttons stay in place and invalidation stays off.
		if (presenter.getModule().getModuleClientConfig() != null) {
			TreatmentRelationshipServiceModuleConfig config = (TreatmentRelationshipServiceModuleConfig) presenter.getModule().getModuleClientConfig();
			if (config.getContactTypeAdmission() == null) {
				buttonAddAdmission.removeFromParent();
			}
			if (config.getContactTypeAmbulant() == null) {
				buttonAddAmbulant.removeFromParent();
			}
			if (config.getContactTypeDischarge() == null) {
				buttonAddDischarge.removeFromParent();
			}			
			// Invalidation needs both the config flag and the access check; either one false
			// leaves it off.
			isInvalidationActive = config.isInvalidationActive() && presenter.getModule().getAuthorizationForAccess("isInvalidationActive");
		}
		// selectable contact dates: from 90 days ago up to yesterday
		pastDate.setDateMax(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));
		// One day is 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int. Ninety days is
		// 7,776,000,000 ms, which does not, so the 90L forces long arithmetic here.
		pastDate.setDateMin(new Date(System.currentTimeMillis() - 90L * 24 * 3600 * 1000));
		// This method has no failure path, so the callback is always told true.
		callback.onSuccess(true);
	}


	@Override
	protected TreatmentRelationshipServiceModuleConfig getModuleClientConfig() {
		return (TreatmentRelationshipServiceModuleConfig) super.getModuleClientConfig();
	}

	public void onLanguageChange(LanguageEvent languageEvent) {
		// The event is stored so that rows built later by createTreatmentDataTableRow get the
		// current language.
		this.languageEvent = languageEvent;
		LanguageProperties language = languageEvent.getLanguageProperties();
		buttonSearch.setText(language.getString("general.search"));
		buttonAddAdmission.setText(language.getString("ModuleTreatmentRelationshipService.module.addAdmission"));
		buttonAddAmbulant.setText(language.getString("ModuleTreatmentRelationshipService.module.addAmbulant"));
		buttonAddDischarge.setText(language.getString("ModuleTreatmentRelationshipService.module.addDischarge"));
		labelNoDataContactLastActive.setText(language.getString("ModuleTreatmentRelationshipService.module.resultlist.noResult"));
		labelNoDataContactsAll.setText(language.getString("ModuleTreatmentRelationshipService.module.resultlist.noResult"));		
		collapsibleHeaderContactLastActive.setText(language.getString("ModuleTreatmentRelationshipService.module.resultlist.lastActive.headerText"));
		collapsibleHeaderContactsAll.setText(language.getString("ModuleTreatmentRelationshipService.module.resultlist.all.headerText"));
		switchShowIgnored.setOffLabel(language.getString("ModuleTreatmentRelationshipService.module.checkbox.showIgnored"));
		// The last-active row exists only after a non-null contact was set, hence the check; the
		// table is created in initTable and needs none.
		if (treatmentDataLastActive != null) {
			treatmentDataLastActive.onLanguageChange(languageEvent);
		}
		tableTreatmentData.onLanguageChange(languageEvent);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		buttonAddAdmission.setEnabled(isEnabled);
		buttonAddAmbulant.setEnabled(isEnabled);
		buttonAddDischarge.setEnabled(isEnabled);
		pastDate.setEnabled(isEnabled);
		buttonSearch.setEnabled(isEnabled);
		buttonBack.setEnabled(isEnabled);
		switchShowIgnored.setEnabled(isEnabled);
	}

	@Override
	public void setTreatmentData(List<TreatmentData> treatmentData) {
		clientFactory.getLogger().debug("SetTreatmentData");
		clientFactory.getLogger().debug("Populating TreatmentDataTable");

		treatmentDataListUnfiltered = createTreatmentDataTableRow(treatmentData);
		Collections.sort(treatmentDataListUnfiltered, new Comparator<TreatmentDataTableRow>() {
			@Override
			public int compare(TreatmentDataTableRow o1, TreatmentDataTableRow o2) {
				return (-1 * o1.getTreatmentData().getCreationDate().compareTo(o2.getTreatmentData().getCreationDate()));
			}
		});
		updateTreatmentDataTable(treatmentDataListUnfiltered);
	}

	/**
	 * When the switch is off, ignored rows are dropped first. If nothing remains, the no-result
	 * label replaces the table: for example, two rows that are both ignored show the label even
	 * though data exists.
	 */
	protected void updateTreatmentDataTable(List<TreatmentDataTableRow> tableData) {
		List<TreatmentDataTableRow> treatmentDataToUse = tableData;
		if (!switchShowIgnored.getValue()) {
			treatmentDataToUse = filterOutIgnored(tableData);
		}
		if (treatmentDataToUse == null || treatmentDataToUse.isEmpty()) {
			showNoResultContactsAll();
		} else {
			// The table is attached before its rows are cleared and its list is replaced; refresh
			// then redraws it from that list.
			attachTableContactsAll();
			tableTreatmentData.clearRowsAndCategories(true);
			tableTreatmentData.getTreatmentDataList().clear();
			tableTreatmentData.getTreatmentDataList().addAll(treatmentDataToUse);
			tableTreatmentData.refresh();
		}
	}

	/**
	 * Always returns a new list, never null; null or empty input yields an empty list.
	 */
	protected List<TreatmentDataTableRow> filterOutIgnored(List<TreatmentDataTableRow> tableData) {
		List<TreatmentDataTableRow> filteredList = new ArrayList<>();
		if (tableData != null && !tableData.isEmpty()) {
			for (TreatmentDataTableRow currentTreatment : tableData) {
				if (!TrsUtil.isStatusIgnored(currentTreatment.getTreatmentData())) {
					filteredList.add(currentTreatment);
				}
			}
		}
		return filteredList;
	}

	@Override
	public void setTreatmentDataLastActive(TreatmentData treatmentData) {
		clientFactory.getLogger().debug("setTreatmentDataLastActive");
		clientFactory.getLogger().debug("Treatment: " + treatmentData);
		clientFactory.getLogger().debug("Populating TreatmentDataLastActive");
		// A null contact shows the no-result label in the last-active panel instead of a row.
		if (treatmentData == null) {
			showNoResultContactLastActive();
		} else {
			// The old row must be removed while the field still points at it; once the field is
			// replaced, the old widget could no longer be found and would stay in the panel.
			dettachTableContactLastActive();
			treatmentDataLastActive = createTreatmentDataTableRow(treatmentData);
			attachTableContactLastActive();
		}
	}

	/**
	 * A null list gives an empty list. Null elements are passed on and still become rows.
	 */
	protected List<TreatmentDataTableRow> createTreatmentDataTableRow(List<TreatmentData> treatmentData) {
		List<TreatmentDataTableRow> treatmentDataTableRows = new ArrayList<TreatmentDataTableRow>();
		if (treatmentData != null) {
			for (TreatmentData currentTreatmentData : treatmentData) {
				treatmentDataTableRows.add(createTreatmentDataTableRow(currentTreatmentData));
			}
		}
		return treatmentDataTableRows;
	}

	/**
	 * Logs the contact's fields, then builds a row with the current invalidation flag and the last
	 * stored language event. A null contact still yields a row.
	 */
	protected TreatmentDataTableRow createTreatmentDataTableRow(TreatmentData treatmentData) {
		if (treatmentData != null) {
			clientFactory.getLogger().debug("-----------------------------------------------------");
			clientFactory.getLogger().debug("getTrid: " + treatmentData.getID());
			clientFactory.getLogger().debug("getTrdate: " + treatmentData.getCreationDate());
			clientFactory.getLogger().debug("getPatientId: " + treatmentData.getPatientId());
			clientFactory.getLogger().debug("getProviderOid: " + treatmentData.getProviderOid());
			clientFactory.getLogger().debug("getProviderDelegatorOid: " + treatmentData.getProviderDelegatorOid());
			clientFactory.getLogger().debug("getTrstatus: " + treatmentData.getStatus());
			clientFactory.getLogger().debug("getTrtype" + treatmentData.getType());
			clientFactory.getLogger().debug("getIdentMethod: " + treatmentData.getIdentMethod());
			clientFactory.getLogger().debug("getExpirationDate: " + treatmentData.getExpirationDate());
			clientFactory.getLogger().debug("isExpired: " + treatmentData.isExpired());
		} else {
			clientFactory.getLogger().debug("treatmentData: NULL");
		}
		return new TreatmentDataTableRow(treatmentData, isInvalidationActive, languageEvent);
	}

	protected void initLabels() {
		// This default text stays until onLanguageChange sets the translated no-result text.
		String textNoResult = "No treatment relationships";
		TextAlign labelTextAlign = TextAlign.CENTER;

		labelNoDataContactLastActive = new MaterialLabel(textNoResult);
		labelNoDataContactLastActive.setTextAlign(labelTextAlign);
		labelNoDataContactsAll = new MaterialLabel(textNoResult);
		labelNoDataContactsAll.setTextAlign(labelTextAlign);
	}

	protected void initButtons() {
		// The config is read once. If it is null, the switch keeps its template value.
		final TreatmentRelationshipServiceModuleConfig config = getModuleClientConfig();
		buttonSearch.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				presenter.queryTreatmentRelationships();
			}
		});
		switchShowIgnored.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				clientFactory.getLogger().debug("switchShowIgnored-onValueChange: " + event.getValue());
				// Re-filters only when data is loaded. With a null or empty list, toggling the
				// switch changes nothing on screen.
				if (treatmentDataListUnfiltered != null && !treatmentDataListUnfiltered.isEmpty()) {
					updateTreatmentDataTable(treatmentDataListUnfiltered);
				}
			}
		});
		if (config != null) {
			// Passing false sets the value without firing a ValueChangeEvent, so the initial value
			// does not trigger the handler above.
			switchShowIgnored.setValue(config.isShowIgnored(), false);
		}
		buttonAddAdmission.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				askForAddAdmission();
			}
		});
		buttonAddAmbulant.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				askForAddAmbulant();
			}
		});
		buttonAddDischarge.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				askForAddDischarge();
			}
		});
	}

	protected void initTable() {
		tableTreatmentData = new TreatmentDataTable();
		// Called on the row class rather than on a row, so one handler serves every row.
		TreatmentDataTableRow.setHandlerOnInvalidate(handlerOnInvalidate);
	}

	@Override
	public void clearData() {
		clientFactory.getLogger().debug("Clearing all data");
		pastDate.setDate(null);
		clearTreatmentData();
		clearTreatmentDataLastActive();
	}

	private void clearTreatmentData() {
		clientFactory.getLogger().debug("Clearing TreatmentDataTable");
		tableTreatmentData.clearRowsAndCategories(true);
		// With this null, the switch handler skips re-filtering until new data arrives.
		treatmentDataListUnfiltered = null;
		dettachTableContactsAll();
	}

	private void clearTreatmentDataLastActive() {
		clientFactory.getLogger().debug("Clearing TreatmentDataLastActive");
		dettachTableContactLastActive();
	}

	@Override
	public void showNoResultContactsAll() {
		// The table is removed first so that the label takes its place.
		dettachTableContactsAll();
		contentCollapsibleContactsAll.add(labelNoDataContactsAll);
	}

	@Override
	public void showNoResultContactLastActive() {
		dettachTableContactLastActive();
		contentCollapsibleContactLastActive.add(labelNoDataContactLastActive);
	}

	protected void dettachTableContactsAll() {
		contentCollapsibleContactsAll.remove(tableTreatmentData);
	}

	protected void attachTableContactsAll() {
		// The label is removed first, and the index check keeps the table from being added to the
		// panel twice.
		contentCollapsibleContactsAll.remove(labelNoDataContactsAll);
		if (contentCollapsibleContactsAll.getWidgetIndex(tableTreatmentData) == -1) {
			contentCollapsibleContactsAll.add(tableTreatmentData);
		}
	}

	protected void dettachTableContactLastActive() {
		// Before the first contact arrives there is no row to remove.
		if (treatmentDataLastActive != null) {
			contentCollapsibleContactLastActive.remove(treatmentDataLastActive);
		}
	}

	protected void attachTableContactLastActive() {
		contentCollapsibleContactLastActive.remove(labelNoDataContactLastActive);
		if (treatmentDataLastActive != null && contentCollapsibleContactLastActive.getWidgetIndex(treatmentDataLastActive) == -1) {
			contentCollapsibleContactLastActive.add(treatmentDataLastActive);
		}
	}

	protected void askForAddAdmission() {
		if (dialogAskForAdmission == null) {
			dialogAskForAdmission = new SpiritMaterialWindowConfirmation(null, "ModuleTreatmentRelationshipService.module.addAdmission.dialog.description", null, null);
			dialogAskForAdmission.setHandlerOnYes(new ActionHandlerSimple() {
				@Override
				public void onAction() {
					TrsClientAddContactRq request = new TrsClientAddContactRq();
					// The date is read when the user confirms, not when the dialog is built, so a
					// date picked after the first opening is still used. After clearData it may be
					// null.
					request.setContactDate(pastDate.getDate());
					presenter.addAdmission(request);
				}

			});
		}
		dialogAskForAdmission.open();
	}

	protected void askForAddAmbulant() {
		if (dialogAskForAmbulant == null) {
			// Unlike the admission and discharge dialogs, this one passes header and question keys
			// to the five-argument constructor.
			dialogAskForAmbulant = new SpiritMaterialWindowConfirmation("ModuleTreatmentRelationshipService.module.addAmbulant.dialog.header", "ModuleTreatmentRelationshipService.module.addAmbulant.dialog.description", "ModuleTreatmentRelationshipService.module.addAmbulant.dialog.question", null, null);
			dialogAskForAmbulant.setHandlerOnYes(new ActionHandlerSimple() {
				@Override
				public void onAction() {
					TrsClientAddContactRq request = new TrsClientAddContactRq();
					request.setContactDate(pastDate.getDate());
					presenter.addAmbulant(request);
				}

			});
		}
		dialogAskForAmbulant.open();
	}

	protected void askForAddDischarge() {
		if (dialogAskForDischarge == null) {
			dialogAskForDischarge = new SpiritMaterialWindowConfirmation(null, "ModuleTreatmentRelationshipService.module.addDischarge.dialog.description", null, null);
			dialogAskForDischarge.setHandlerOnYes(new ActionHandlerSimple() {
				@Override
				public void onAction() {
					TrsClientAddContactRq request = new TrsClientAddContactRq();
					request.setContactDate(pastDate.getDate());
					presenter.addDischarge(request);
				}

			});
		}
		dialogAskForDischarge.open();
	}

	@Override
	public void showWindowContactNotAvailable(String treatmentType) {
		String title = "Kein Kontakt vorhanden";
		String message = "Zu dem ausgewählten Patienten besteht kein Kontakt. Bitte stellen Sie einen neuen aus.";
		if (module.getModuleManager().getLanguage() != null) {
			String treatmentTypeDisplay = TrsUtil.getType(treatmentType, module.getModuleManager().getLanguage());
			if (treatmentTypeDisplay != null && !treatmentTypeDisplay.isEmpty()) {
				treatmentTypeDisplay = " (" + treatmentTypeDisplay + ")";
			}
			title = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.missing.warning.title", new String[]{treatmentTypeDisplay});
			message = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.missing.warning.message", new String[]{treatmentTypeDisplay});
		}
		openInfoWindow(title, message);
	}

	@Override
	public void showWindowContactExpired(TreatmentData treatmentData) {
		if (treatmentData != null) {
			String title = "Kontakt (" + TrsUtil.getType(treatmentData, module.getModuleManager().getLanguage()) + ") abgelaufen";
			String message = "Der " + TrsUtil.getType(treatmentData, module.getModuleManager().getLanguage()) + " Kontakt ist nicht länger gültig. Bitte stellen Sie einen neuen aus.";
			if (module.getModuleManager().getLanguage() != null) {
				title = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.time.warning.title", new String[]{TrsUtil.getType(treatmentData, module.getModuleManager().getLanguage())});
				message = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.time.warning.message", new String[]{TrsUtil.getType(treatmentData, module.getModuleManager().getLanguage())});
			}
			openInfoWindow(title, message);
		}
	}

	/**
	 * Creates the info window once and reuses it; each call only replaces its title and text
	 * before opening it.
	 */
	protected void openInfoWindow(String title, String text) {
		if (windowTreatmentInfo == null) {
			windowTreatmentInfo = new SpiritMaterialWindowInfo("", "");
			// The window is not closed on history changes, so the footer button closes it
			// explicitly after navigating.
			windowTreatmentInfo.setCloseOnHistoryChange(false);
			// The button text is resolved at first creation and stays empty if no language is set
			// at that moment. Later language changes do not update it.
			MaterialButton trsCreate = new MaterialButton(module.getModuleManager().getLanguage() != null ? module.getModuleManager().getLanguage().getLanguageProperties().getString("patient.registration.dialog.register.patient.switch") : "");
			trsCreate.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Navigates to the "ModuleTreatmentRelationshipService" history token before
					// closing the window.
					History.newItem("ModuleTreatmentRelationshipService");
					windowTreatmentInfo.close();
				}
			});
			// Inserted at index 0, so this button comes before any buttons already in the footer.
			windowTreatmentInfo.getFooter().insert(trsCreate, 0);
		}
		windowTreatmentInfo.setTitle(title);
		windowTreatmentInfo.setText(text);
		windowTreatmentInfo.open();
	}
}
