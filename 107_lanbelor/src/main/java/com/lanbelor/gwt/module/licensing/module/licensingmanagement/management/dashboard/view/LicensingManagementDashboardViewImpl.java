/*
 * Renders a license dashboard from the presenter's status-keyed license map and turns clicks into
 * a filtered jump to the license manager. initializeInternal must run first, because it binds the
 * UiFields that buildWidgetWithData fills. buildWidgetWithData adds a clickable head label and
 * then one collapsible tree per non-empty status (GREEN, YELLOW, RED, GRAY), each with a header
 * and one child per entry. Every label gets a handler from generateLicHandler that builds a
 * LicenseFilterContainer at click time and hands it to setManagerWithExpirationData. That method
 * asynchronously obtains the manager presenter, adds a history entry for its module and loads
 * licenses with the filter.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDBValObject;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto.Status;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter.LicensingManagementDashboardPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.module.licensing.module.resources.css.ResourceCssLicensingModule;
import com.lanbelor.gwt.module.licensing.module.resources.images.ResourceImagesLicensingModule;
import com.lanbelor.gwt.mvp.view.ViewBase;

import java.util.List;

public class LicensingManagementDashboardViewImpl extends ViewBase<LicensingManagementDashboardPresenter, ClientBundle> implements LicensingManagementDashboardView {

	interface LicensingManagementDashboardViewImplUiBinder extends UiBinder<Widget, LicensingManagementDashboardViewImpl> {
	}

	// object used to create the ui binder
	private static LicensingManagementDashboardViewImplUiBinder uiBinder = GWT.create(LicensingManagementDashboardViewImplUiBinder.class);

	// references to all ui binder items used to display the data
	@UiField
	protected SimpleLayoutPanel layoutPanel;
	@UiField
	protected ScrollPanel licListPanel;
	/**
	 * Receives all dashboard content; code here only appends to it and never clears it.
	 */
	@UiField
	protected VerticalPanel dataPanel;

	/**
	 * @param moduleContext the context to show the dialog in
	 */
	public LicensingManagementDashboardViewImpl(
			ModuleContext<LicensingManagementDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		
		// No resource bundle is passed to the base view; the licensing CSS is injected directly in
		// buildWidgetWithData instead.
		super(null, moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {

		// Binding has to happen before buildWidgetWithData, since dataPanel stays null until
		// createAndBindUi assigns it.
		initWidget(uiBinder.createAndBindUi(this));

		// done with command execution, call the callback
		callback.onSuccess(true);
	}

	/**
	 * Delegates unchanged to the base class.
	 */
	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {

		return super.getModuleClientConfig();
	}

	@Override
	public void buildWidgetWithData() {

		// get the critical license list style
		ResourceCssLicensingModule.ACCESS.cssLicensingModule().ensureInjected();
		// setStyleName replaces any style names already on the panel. ensureInjected runs first so
		// the CSS rules exist when this class name is applied.
		this.dataPanel.setStyleName("CriticalLicenseList");
		
		// The else-if below calls size() on the YELLOW, RED and GRAY lists, and the GREEN block
		// does the same, so a non-null map must hold a list for every status. Only non-green lists
		// open the detailed view: a map with three GREEN entries and empty others falls to the
		// last branch and shows "No licenses in critical condition found!".
		if(this.presenter.getLicenseMap() == null) {

			// no licenses found
			this.dataPanel.add(new Label("No licenses found!"));
			
		} else if(this.presenter.getLicenseMap().get(LicenseDto.Status.YELLOW).size() > 0
				||  this.presenter.getLicenseMap().get(LicenseDto.Status.RED).size() > 0 ||  this.presenter.getLicenseMap().get(LicenseDto.Status.GRAY).size() > 0) {

			// build the datapanel
			// get the label for the head
			Label labelHead = new Label();
			
			// build the callback for the highest level
			labelHead.addClickHandler(this.generateLicHandler(null, null));

			// change the curser for the mouse
			labelHead.getElement().getStyle().setCursor(Style.Cursor.POINTER);

			// The head label is added first so it sits above the trees, but its text is set only
			// at the end, once both totals are known.
			this.dataPanel.add(labelHead);
			
			// create the details and the callbacks per level
			int licCount = 0; 		// licenses in total
			// Both totals sum getAmount() rather than counting entries. For example, GREEN amounts
			// 2 and 3 plus one YELLOW entry of amount 1 give licCount 6 and critical 1.
			int critical = 0; 		// licenses that are in critical condition
			Tree greenTree = null;
			if(this.presenter.getLicenseMap().get(LicenseDto.Status.GREEN).size() > 0) {
				
				greenTree = new Tree();
				
				// Header row for the status group: an icon next to a label whose click opens the
				// manager filtered by this status alone.
				HorizontalPanel itemPanel = new HorizontalPanel();
				itemPanel.setSpacing(5);
				
				itemPanel.add(new Image(ResourceImagesLicensingModule.ACCESS.iconStatusValid()));
				Label labelGreen = new Label();
				labelGreen.addClickHandler(this.generateLicHandler(null, LicenseDto.Status.GREEN));
				itemPanel.add(labelGreen);
				
				// add the details per level
				TreeItem greenItem = new TreeItem(itemPanel);
				
				int countGreen = 0;
				Label label;
				for(LicenseDBValObject lic : this.presenter.getLicenseMap().get(LicenseDto.Status.GREEN)) {

					// An entry may stand for several licenses, so its amount is added rather than
					// 1.
					countGreen += lic.getAmount();
					label = new Label(lic.getAsEntry());
					// Clicking a single entry filters by that entry as well as its status; see
					// generateLicHandler.
					label.addClickHandler(this.generateLicHandler(lic, LicenseDto.Status.GREEN));
					greenItem.addItem(new TreeItem(label));
				}
				
				// The header text is filled in only after the loop, because the count is not known
				// before it.
				labelGreen.setText("The following " + countGreen + " licenses won't run out for more than two months!");
				
				// Green licenses add to the total but not to critical, unlike every other status
				// below.
				licCount += countGreen;
				greenTree.addItem(greenItem);
				dataPanel.add(greenTree);
			}
			
			
			Tree yellowTree = null;
			if(this.presenter.getLicenseMap().get(LicenseDto.Status.YELLOW).size() > 0) {
				
				yellowTree = new Tree();
				
				HorizontalPanel itemPanel = new HorizontalPanel();
				itemPanel.setSpacing(5);
				
				itemPanel.add(new Image(ResourceImagesLicensingModule.ACCESS.iconStatusExpiring()));
				Label labelYellow = new Label();
				labelYellow.addClickHandler(this.generateLicHandler(null, LicenseDto.Status.YELLOW));
				itemPanel.add(labelYellow);
				
				// add the details per level
				TreeItem yellowItem = new TreeItem(itemPanel);
				
				int countYellow = 0;
				Label label;
				for(LicenseDBValObject lic : this.presenter.getLicenseMap().get(LicenseDto.Status.YELLOW)) {

					countYellow += lic.getAmount();
					label = new Label(lic.getAsEntry());
					label.addClickHandler(this.generateLicHandler(lic, LicenseDto.Status.YELLOW));
					yellowItem.addItem(new TreeItem(label));
				}
				
				labelYellow.setText("The following " + countYellow + " licenses are running out in less than two months!");
				
				licCount += countYellow;
				// Yellow, red and gray amounts all count as needing attention.
				critical += countYellow;
				yellowTree.addItem(yellowItem);
				dataPanel.add(yellowTree);
				
			}
			
			Tree redTree = null;
			if(this.presenter.getLicenseMap().get(LicenseDto.Status.RED).size() > 0) {
				
				redTree = new Tree();
				
				HorizontalPanel itemPanel = new HorizontalPanel();
				itemPanel.setSpacing(5);
				
				itemPanel.add(new Image(ResourceImagesLicensingModule.ACCESS.iconStatusWarn()));
				Label labelOrange = new Label();
				labelOrange.addClickHandler(this.generateLicHandler(null, LicenseDto.Status.RED));
				itemPanel.add(labelOrange);

				// add the details per level
				TreeItem redItem = new TreeItem(itemPanel);

				int countOrange = 0;
				Label label;
				for(LicenseDBValObject lic : this.presenter.getLicenseMap().get(LicenseDto.Status.RED)) {

					countOrange += lic.getAmount();
					label = new Label(lic.getAsEntry());
					label.addClickHandler(this.generateLicHandler(lic, LicenseDto.Status.RED));
					redItem.addItem(new TreeItem(label));
				}
				
				// Text for the RED group; the RED block otherwise follows the same steps as the
				// yellow one.
				labelOrange.setText("The following " + countOrange + " licenses are running out in less than two weeks!");

				licCount += countOrange;
				critical += countOrange;
				redTree.addItem(redItem);
				dataPanel.add(redTree);
				
			}
			
			Tree grayTree = null;
			if(this.presenter.getLicenseMap().get(LicenseDto.Status.GRAY).size() > 0) {
				
				grayTree = new Tree();
				
				HorizontalPanel itemPanel = new HorizontalPanel();
				itemPanel.setSpacing(5);
				
				itemPanel.add(new Image(ResourceImagesLicensingModule.ACCESS.iconStatusCritical()));
				Label labelRed = new Label();
				labelRed.addClickHandler(this.generateLicHandler(null, LicenseDto.Status.GRAY));
				itemPanel.add(labelRed);

				// add the details per level
				TreeItem grayItem = new TreeItem(itemPanel);

				int countRed = 0;
				Label label;
				for(LicenseDBValObject lic : this.presenter.getLicenseMap().get(LicenseDto.Status.GRAY)) {

					countRed += lic.getAmount();
					label = new Label(lic.getAsEntry());
					label.addClickHandler(this.generateLicHandler(lic, LicenseDto.Status.GRAY));
					grayItem.addItem(new TreeItem(label));
				}
				
				// Text for the GRAY group, which is shown with the critical icon.
				labelRed.setText("The following " + countRed + " licenses are no longer valid.");

				licCount += countRed;
				critical += countRed;
				grayTree.addItem(grayItem);
				dataPanel.add(grayTree);
				
			}
			
			// Example: with licCount 6 and critical 1 the head reads "6 license(s) found."
			// followed by the attention sentence with 1.
			labelHead.setText(licCount + " license(s) found. \nThere are " + critical + " license(s) that need(s) your attention, click to switch to the manager.");
			
		} else {

			// no critical licenses found
			this.dataPanel.add(new Label("No licenses in critical condition found!"));
		}
	}
	
	/**
	 * generates the clickhandler for the labels
	 * 
	 * @param entry the license entry to filter for, may be null
	 * @param status the status to filter for, null to load all licenses
	 * @return the click handler that opens the manager with the filter
	 */
	private ClickHandler generateLicHandler(final LicenseDBValObject entry, final Status status) {
		
		// Exactly one of the four branches assigns handler, so a handler is always returned.
		// Status null wins over entry, so the head label's (null, null) call and any call with a
		// null status open the manager with all four status flags set.
		ClickHandler handler = null;
		
		if(status == null) {

			handler = new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {

					LicenseFilterContainer lfc = new LicenseFilterContainer(null, null, null,
							true,
							true, 
							true, 
							true, 
							null, 
							null, 
							null, 
							null, 
							null, 
							null,
							-1L, 
							-1L, 
							-1L, 
							-1L,
							null,
							null); 					// load all licenses						
					
					LicensingManagementDashboardViewImpl.this.setManagerWithExpirationData(lfc);
				}
			};
			
		} else if(entry == null) {

			// Status-only filter: exactly one flag is true. For example, RED gives false, false,
			// true, false for GREEN, YELLOW, RED, GRAY.
			handler = new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {

					LicenseFilterContainer lfc = new LicenseFilterContainer(null, null, null,
							status.equals(Status.GREEN),
							status.equals(Status.YELLOW), 
							status.equals(Status.RED), 
							status.equals(Status.GRAY),
							null, 
							null, 
							null, 
							null, 
							null, 
							null,
							-1L, 
							-1L, 
							-1L, 
							-1L,
							null,
							null);
					
					LicensingManagementDashboardViewImpl.this.setManagerWithExpirationData(lfc);
				}
			};
			
		} else if(entry.getLicenseID() > -1) {

			// The arrays are built once, when the handler is created, and captured by the
			// anonymous class. String concatenation turns the numeric ID into text, e.g. 42
			// becomes {"42"}.
			final String[] ids = {entry.getLicenseID() + ""};
			final String[] cusName = {entry.getCustName()};

			handler = new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {

					// Same flags as the status-only case, plus the single ID in the second
					// argument and the customer name in the ninth.
					LicenseFilterContainer lfc = new LicenseFilterContainer(null, ids, null,
							status.equals(Status.GREEN),
							status.equals(Status.YELLOW), 
							status.equals(Status.RED), 
							status.equals(Status.GRAY),
							null, 
							null, 
							null, 
							cusName, 
							null, 
							null,
							-1L, 
							-1L, 
							-1L, 
							-1L,
							null,
							null);
					
					LicensingManagementDashboardViewImpl.this.setManagerWithExpirationData(lfc);
				}
			};
			
		} else {
			
			// Without a usable ID, only the customer name narrows the status filter.
			final String[] cusName = {entry.getCustName()};

			handler = new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {

					LicenseFilterContainer lfc = new LicenseFilterContainer(
							null, 
							null, 
							null,
							status.equals(Status.GREEN),
							status.equals(Status.YELLOW), 
							status.equals(Status.RED), 
							status.equals(Status.GRAY),
							null, 
							null, 
							null, 
							cusName, 
							null, 
							null,
							-1L, 
							-1L, 
							-1L, 
							-1L,
							null,
							null);
					
					LicensingManagementDashboardViewImpl.this.setManagerWithExpirationData(lfc);
				}
			};
		}
		

		return handler;
	}

	@Override
	public void setManagerWithExpirationData(final LicenseFilterContainer lfc) {

		// The manager presenter arrives asynchronously, so navigation happens in the callback
		// rather than when the click occurs.
		this.presenter.getLicensingManagementPresenter(new AsyncCallback<LicensingManagementPresenter>() {
			
			@Override
			public void onSuccess(LicensingManagementPresenter result) {
				
				// goto manager passing the filter list
				History.newItem(result.getModule().getId());
				result.loadLicenses(lfc);
			}
			
			@Override
			public void onFailure(Throwable caught) {
			}
		});
		
	}
}
