/*
 * Builds an audit-event search screen with a collapsible filter panel and a result area. The
 * filter panel has a date-range combo, an action combo and two date pickers. The result area shows
 * either a table or a no-results label. setPresenter must run first: it stores the presenter and
 * reads table and sorting settings from the module config. onLanguageChange then fills both combos
 * from that config and localizes every label. search turns the filter state into a QueryRequest
 * for the presenter, and setA2R2QueryResult renders the rows it receives. The range combo and the
 * pickers exclude each other: choosing a range clears the pickers, and picking a from-date
 * disables the range combo.
 */
package com.lanbelor.gwt.module.a2r2.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.a2r2.client.event.A2R2ViewEvent;
import com.lanbelor.gwt.module.a2r2.client.event.A2R2ViewEventHandler;
import com.lanbelor.gwt.module.a2r2.client.gui.A2R2Table;
import com.lanbelor.gwt.module.a2r2.client.gui.A2R2TableRow;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter.A2R2Presenter;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.resources.ResourcesA2R2View;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2ModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilterAction;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilterDate;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilterItem;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultTable;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

import gwt.material.design.client.constants.DatePickerContainer;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialLoader;

import java.util.Date;
import java.util.List;

public class A2R2ViewImpl extends Composite implements A2R2View
{
	/**
	 * Rebuilt for each non-empty result and kept so that reset can detach it and later language
	 * changes can reach it.
	 */
	private A2R2Table a2r2Table = null;
	/**
	 * Read in setPresenter and passed to every new A2R2Table; it stays null when the module config
	 * is not an A2R2ModuleConfig.
	 */
	private A2R2SearchResultSorting sorting = null;
	private MaterialLabel noResultsLabel = null;
	protected A2R2Presenter presenter = null;
	@UiField
	MaterialColumn rootPanel = null;
	@UiField
	MaterialCollapsible searchCollabsible = null;
	@UiField
	MaterialCollapsibleItem searchCollapsibleItem = null;
	@UiField
	MaterialLink searchParameter = null;
	/**
	 * Provided to UiBinder, so the constructor has to create it before createAndBindUi runs.
	 */
	@UiField(provided=true)
	SpiritMaterialComboBox<String> listBoxDateRange = null;
	@UiField
	SpiritMaterialComboBox<String> actionComboBox = null;
	@UiField
	SpiritMaterialDatePicker datePickerFrom = null;
	@UiField
	SpiritMaterialDatePicker datePickerTo = null;	
	@UiField
	MaterialColumn buttonSearchColumn = null;
	@UiField
	MaterialButton buttonSearch = null;
	@UiField
	MaterialColumn buttonClearColumn = null;
	@UiField
	MaterialButton buttonClearFilter = null;
	private A2R2SearchResultTable tableConfig = null;
	/**
	 * Lowered by each setEnabled(true) call; while it is still above zero, the loader keeps
	 * running and the controls are left as they are.
	 */
	private int counter = 0;
	/**
	 * Holds the last language event so that results arriving later still get localized labels.
	 */
	private LanguageEvent languageEvent = null;
	/**
	 * Looked up again whenever the label is shown, so it always uses the current language.
	 */
	private String noResultsLabelLanguageKey = "general.no.a2r2.found";
	private static a2r2ViewImplUiBinder uiBinder = (a2r2ViewImplUiBinder) GWT.create(a2r2ViewImplUiBinder.class);
	interface a2r2ViewImplUiBinder extends UiBinder<IsWidget, A2R2ViewImpl> { }
	@UiField(provided = true)
	ResourcesA2R2View resources = null;
	List<AuditEventClientDto> audits;

	public A2R2ViewImpl() {
		this(GWT.<ResourcesA2R2View> create(ResourcesA2R2View.class));
	}

	/**
	 * Injects the CSS before binding. listBoxDateRange is created first because UiBinder expects
	 * it to be provided. The picker handlers are attached after initWidget because the pickers
	 * exist only once the template is bound.
	 */
	public A2R2ViewImpl(ResourcesA2R2View resources) {
		this.resources = resources;
		this.resources.css().ensureInjected();
		
		listBoxDateRange = new SpiritMaterialComboBox<String>();
		// Choosing a non-empty range clears both pickers, so a range and explicit dates are not
		// set at the same time. datePickerFrom is still null here, but it is only read when the
		// event fires, which is after binding.
		listBoxDateRange.addValueChangeHandler(new ValueChangeHandler<List<String>>(){
			@Override
			public void onValueChange(ValueChangeEvent<List<String>> event) {
				String singleValue = listBoxDateRange.getSingleValue();
				if(singleValue != null && !singleValue.isEmpty())
				{
					datePickerFrom.reset();
					datePickerTo.reset();
				}
			}
		});
		
		actionComboBox = new SpiritMaterialComboBox<String>();
		
		noResultsLabel = new MaterialLabel();
		noResultsLabel.setTextAlign(TextAlign.CENTER);
		noResultsLabel.setMarginTop(50.0D);
		noResultsLabel.setFontSize("20px");
		noResultsLabel.setFontWeight(Style.FontWeight.BOLD);
		
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// An empty from-date clears and disables the to-picker and re-enables the range combo. A
		// set from-date enables the to-picker with that date as its minimum and disables the range
		// combo.
		datePickerFrom.addCloseHandler(new CloseHandler<MaterialDatePicker>() {
			@Override
			public void onClose(CloseEvent<MaterialDatePicker> event) {
				if(datePickerFrom.getDate() == null)
				{
					datePickerTo.reset();
					datePickerTo.setDate(null);
					datePickerTo.setEnabled(false);
					
					listBoxDateRange.setEnabled(true);
				}
				else
				{
					datePickerTo.setEnabled(true);
					datePickerTo.setDateMin(datePickerFrom.getDate());
					
					listBoxDateRange.setEnabled(false);
				}
			}
		});
		
		// Repeats the close-handler logic on every key release, so a typed date toggles the
		// controls just like a picked one.
		datePickerFrom.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				if(datePickerFrom.getDate() == null)
				{
					datePickerTo.reset();
					datePickerTo.setDate(null);
					datePickerTo.setEnabled(false);
					
					listBoxDateRange.setEnabled(true);
				}
				else
				{
					datePickerTo.setEnabled(true);
					datePickerTo.setDateMin(datePickerFrom.getDate());
					
					listBoxDateRange.setEnabled(false);
				}
			}
		});
		
		// The to-picker starts disabled until a from-date exists. Both maximums are the moment of
		// construction, so they do not advance while the view stays open.
		datePickerTo.setEnabled(false);
		datePickerFrom.setYearsToDisplay(130);
		datePickerFrom.setDateMax(new Date());
		datePickerFrom.setContainer(DatePickerContainer.SELF);
		
		datePickerTo.setYearsToDisplay(130);
		datePickerTo.setDateMax(new Date());		
	}

	@Override
	public A2R2Presenter getPresenter()
	{
		return this.presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback)
	{
		callback.onSuccess(true);
	}

	@Override
	public void setPresenter(A2R2Presenter presenter)
	{
		this.presenter = presenter;
		
		// Dereferences the presenter, so this method needs a non-null presenter. If
		// getA2R2SearchResultTable throws, sorting may already be set while tableConfig stays
		// null.
		SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
		if(config != null && config instanceof A2R2ModuleConfig)
		{
			try
			{
				sorting = ((A2R2ModuleConfig) config).getA2R2SearchResultSorting();
				tableConfig = ((A2R2ModuleConfig) config).getA2R2SearchResultTable();
			}
			catch (CodeSystemException e)
			{
				GWT.log("CodeSystemException", e);
			}
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		this.languageEvent = languageEvent;
		LanguageProperties language = languageEvent.getLanguageProperties();
		
		// The config is read through the presenter, so setPresenter must have run before any
		// language change.
		SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
		
		List<A2R2SearchResultFilterDate> a2r2SearchResultFilterDates = null;
		List<A2R2SearchResultFilterAction> a2r2SearchResultFilterActions = null;
		if(config != null)
		{
			A2R2SearchResultFilter a2r2SearchResultFilter = null;
			try
			{
				A2R2SearchResultFilterItem a2r2SearchResultFilterItem = null;
				a2r2SearchResultFilter = ((A2R2ModuleConfig) config).getA2R2SearchResultFilter();
				
				List<A2R2SearchResultFilterItem> a2r2SearchResultFilterItems = a2r2SearchResultFilter.getA2R2SearchResultFilterItems();
				
				// The keys are matched exactly. If a key appears more than once, the last matching
				// item wins. The loops below skip a list that is not found here.
				for(int i = 0; i < a2r2SearchResultFilterItems.size(); i++)
				{
					if(a2r2SearchResultFilterItems.get(i).getKey().equals("Datum"))
					{
						a2r2SearchResultFilterItem = a2r2SearchResultFilterItems.get(i);
						a2r2SearchResultFilterDates = a2r2SearchResultFilterItem.getA2R2SearchResultFilterDates();
					}
					
					if(a2r2SearchResultFilterItems.get(i).getKey().equals("general.filter.action"))
					{
						a2r2SearchResultFilterItem = a2r2SearchResultFilterItems.get(i);
						a2r2SearchResultFilterActions = a2r2SearchResultFilterItem.getA2R2SearchResultFilterActions();
						actionComboBox.setLabel(a2r2SearchResultFilterItem.getLabel());
					}
				}
			}
			catch (CodeSystemException e) 
			{
				e.printStackTrace();
			}
		}
		
		// Everything from here on runs even when no config is found; the combos then end up empty
		// but still labelled.
		searchParameter.setText(language.getString("general.search.parameter"));
		
		try 
		{
			listBoxDateRange.setLabel(language.getString("general.daterange"));
			listBoxDateRange.clear();
			int index = 0;
			if(a2r2SearchResultFilterDates != null)
			for(A2R2SearchResultFilterDate a2r2SearchResultFilterDate : a2r2SearchResultFilterDates)
			{
				// Date-range entries are translated through their key. Each stored value is the
				// range string that search parses as milliseconds. If several entries are flagged
				// as default, the last one wins because each setSelectedIndex call overrides the
				// previous one.
				listBoxDateRange.addItem(language.getString(a2r2SearchResultFilterDate.getKey()), a2r2SearchResultFilterDate.getDateRange());
				if(a2r2SearchResultFilterDate.getDefaultValue())
				{
					listBoxDateRange.setSelectedIndex(index);
				}
				index++;
			}
		} 
		catch (CodeSystemException e) 
		{
			e.printStackTrace();
		}
		
		try
		{
			actionComboBox.clear();
			int index = 0;
			if(a2r2SearchResultFilterActions != null)
			for(A2R2SearchResultFilterAction a2r2SearchResultFilterAction : a2r2SearchResultFilterActions)
			{
				// Action labels are used as given, without lookup. The stored value is the event
				// type that search copies into the query.
				actionComboBox.addItem(a2r2SearchResultFilterAction.getLabel(), a2r2SearchResultFilterAction.getEventType());
				if(a2r2SearchResultFilterAction.getDefaultValue())
				{
					actionComboBox.setSelectedIndex(index);
				}
				index++;
			}
		}
		catch (CodeSystemException e)
		{
			e.printStackTrace();
		}
		
		datePickerFrom.setLabel(language.getString("general.daterange.from"));
		datePickerFrom.setPlaceholder(language.getString("general.date.format"));
		datePickerFrom.setDateFormatDisplay(language.getString("general.date.format"));
		// The pickers also receive the event so their own calendar text follows the language.
		datePickerFrom.onLanguageChange(languageEvent);
		
		datePickerTo.setLabel(language.getString("general.daterange.to"));
		datePickerTo.setPlaceholder(language.getString("general.date.format"));
		datePickerTo.setDateFormatDisplay(language.getString("general.date.format"));
		datePickerTo.onLanguageChange(languageEvent);
		
		buttonClearFilter.setText(language.getString("general.reset.search"));
		buttonSearch.setText(language.getString("general.search"));
		// Sets the label even when it is detached, so a later no-results display already has the
		// right text.
		noResultsLabel.setText(languageEvent.getLanguageProperties().getString(noResultsLabelLanguageKey));
		
		if(a2r2Table != null)
		{
			a2r2Table.onLanguageChange(languageEvent);
		}
	}

	@Override
	public void setA2R2QueryResult(List<A2R2TableRow> a2r2TableRows) {
		// Clears the previous output first, so at most one table or no-results label is shown.
		reset();
		if (a2r2TableRows == null || a2r2TableRows.size() == 0)
		{
			if (languageEvent != null)
			{
				noResultsLabel.setText(languageEvent.getLanguageProperties().getString(noResultsLabelLanguageKey));
			}
			rootPanel.add(noResultsLabel);
		}
		else
		{
			A2R2ViewEventHandler noDetails = new A2R2ViewEventHandler()
			{
				@Override
				public void onA2R2View(A2R2ViewEvent event)
				{
				}
			};
			
			// A fresh table is built for every result, using the table and sorting settings
			// captured in setPresenter.
			a2r2Table = new A2R2Table(tableConfig, sorting, true);
			a2r2Table.setSearchResult(a2r2TableRows);
			if (languageEvent != null)
			{
				a2r2Table.onLanguageChange(languageEvent);
			}
			SpiritMaterialDataPager pager = a2r2Table.getPager();
	
			// The page-number panel is removed, and the remaining pager panels get grid classes
			// that set their widths on small, medium and large screens.
			pager.removeNumPagePanel();
	
			pager.setSortingPanelGrid(null, "s12 m6 l6");
			pager.setLimitOptionsPanelGrid(null, "s12 m6 l3");
	
			pager.setActionPanelGrid(null, "s12 m12 l3");
	
			rootPanel.add(a2r2Table);
			setEnabled(true);
		}
	}
	
	@UiHandler("buttonSearch") 
	void onButtonSearch(ClickEvent callback)
	{
		search();
	}
	
	@UiHandler("buttonClearFilter")
	void onButtonClearFilter(ClickEvent callback)
	{
		// Moves each combo back to its first entry when it has values, and clears both pickers.
		// The to-picker is disabled again because no from-date remains. The method finishes with
		// the range combo enabled at index 2.
		if(listBoxDateRange.getValues().size() !=0)listBoxDateRange.setSelectedIndex(0);
		if(actionComboBox.getValues().size() !=0)actionComboBox.setSelectedIndex(0);
		datePickerFrom.reset();
		datePickerFrom.setDate(null);
		datePickerTo.reset();
		datePickerTo.setDate(null);
		datePickerTo.setEnabled(false);
		
		listBoxDateRange.setSelectedIndex(2);
		listBoxDateRange.setEnabled(true);
	}	

	@Override
	public void setEnabled(boolean isEnabled)
	{				
		// Example: with counter at 2, setEnabled(true) lowers it to 1, keeps the loader running
		// and returns; the next call brings it to 0, stops the loader and enables the controls.
		// setEnabled(false) leaves counter unchanged and disables everything.
		if (isEnabled)
		{
			counter--;
			if (counter > 0)
			{
				MaterialLoader.progress(true);
				return;
			}
			MaterialLoader.progress(false);
		}
		listBoxDateRange.setEnabled(isEnabled);
		actionComboBox.setEnabled(isEnabled);
		datePickerFrom.setEnabled(isEnabled);
		// the "to" picker stays disabled as long as no "from" date is set
		if(isEnabled && datePickerFrom.getDate() == null)
		{
			datePickerTo.setEnabled(false);
		}
		else
		{
			datePickerTo.setEnabled(isEnabled);
		}
		buttonClearFilter.setEnabled(isEnabled);
		buttonSearch.setEnabled(isEnabled);
	}

	@Override
	public void reset()
	{
		// The null checks cover calls made before any result exists. Detaching lets
		// setA2R2QueryResult add a new widget without stacking.
		if (a2r2Table != null)
		{
			a2r2Table.removeFromParent();
		}
		if (noResultsLabel != null)
		{
			noResultsLabel.removeFromParent();
		}
	}

	@Override
	public void search()
	{
		// Collapses the filter panel so the results below are visible.
		searchCollapsibleItem.collapse();
		A2R2ClientQueryAuditEventsRq a2r2ClientQueryAuditEventsRq = new A2R2ClientQueryAuditEventsRq();
		QueryRequest queryRequest = new QueryRequest();
		// Whatever the action combo returns, including null when nothing is selected, becomes the
		// query's event type.
		String singleValue = (String) actionComboBox.getSingleValue();
		queryRequest.setEventType(singleValue);
		
		TimeZone timeZoneUtc = TimeZone.createTimeZone(0);
		DateTimeFormat dateTimeFormatIso8601 = DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.ISO_8601);
		
		// the selected date range is a span in milliseconds back from now
		String dateRange = (String) listBoxDateRange.getSingleValue();
		if (dateRange != null && dateRange.length() != 0)
		{
			// Example: the range "86400000" sets from to one day before now and to to now, both
			// formatted as ISO 8601 in the browser's time zone.
			long millis = new Date().getTime();
			Long LongDateRange = Long.parseLong(dateRange);
			millis = Long.valueOf(millis).longValue() - Long.valueOf(LongDateRange).longValue();
			Date distanceDate = new Date(millis);
			String output = dateTimeFormatIso8601.format(distanceDate);
			Date date = new Date();
			String now = dateTimeFormatIso8601.format(date);
			queryRequest.setDateFrom(output);
			queryRequest.setDateTo(now);
		}
		
		// explicitly picked dates override the date range
		Date dateFrom = datePickerFrom.getDate();
		Date dateTo = datePickerTo.getDate();
		// A from-date replaces both range values; a to-date without a from-date is ignored.
		if(dateFrom != null)
		{	
			// The from-date is moved to local midnight and then formatted in UTC. The to-date
			// becomes 23:59:59 of its day, or the current time when no to-date is picked. Example:
			// a from-date alone gives a window from that midnight until now.
			dateFrom.setHours(0);
			dateFrom.setMinutes(0);
			dateFrom.setSeconds(0);
			
			String output = dateTimeFormatIso8601.format(dateFrom, timeZoneUtc);
			queryRequest.setDateFrom(output);
			
			if(dateTo != null)
			{
				dateTo.setHours(23);
				dateTo.setMinutes(59);
				dateTo.setSeconds(59);
			}
			else
			{
				dateTo = new Date();
			}
			String now = dateTimeFormatIso8601.format(dateTo, timeZoneUtc);
			queryRequest.setDateTo(now);
		}
		
		a2r2ClientQueryAuditEventsRq.setQueryRequest(queryRequest);
			
		// Passes the finished request to the presenter, which runs the query.
		presenter.queryA2R2(a2r2ClientQueryAuditEventsRq);
		
	}
}
