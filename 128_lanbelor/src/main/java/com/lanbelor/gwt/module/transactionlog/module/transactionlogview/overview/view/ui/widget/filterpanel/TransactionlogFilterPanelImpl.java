/*
 * Builds the transaction log filter sidebar as a GWT UiBinder composite. It holds a growing list
 * of distinct-field filter panels, plus date, index segment, text/id and two preset panels, and
 * passes their changes to handlers that the caller sets. The constructor binds the template, wires
 * the child panels and then loads the configured distinct fields from the overview module config.
 * Every add, remove or re-choice of a filter panel runs through distinctFieldChanged. That
 * recomputes the active and left-over field lists shared by all panels and can fire the distinct
 * filter handler. Segment selection rewrites the dates, and date changes can reselect segments
 * while synchronization is on.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.clickabletext.ClickableText;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.TransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel.FilterDatePanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.FilterDistinctPanelComposite;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.FilterDistinctValuePanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel.FilterTextAndIdPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.FilterIndexSegmentPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.partialerror.PartialErrorIndicator;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.resources.ResourcesFilterPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Callers talk to it only through the TransactionlogFilterPanel methods. Each distinct filter
 * panel is tracked by its position in filterDistinctPanels, and those positions form the inclusive
 * index ranges that the helper methods below pass to one another.
 */
public class TransactionlogFilterPanelImpl extends ResizeComposite implements TransactionlogFilterPanel {

	/**
	 * Receives each FilterDistinctValuePanel and the "Add" ClickableText links.
	 * removeAllFilterValuePanels and applyFilterPresetFields treat the last child as the add link
	 * when one is present.
	 */
	@UiField protected ComplexPanel filterPanel;

	private static TransactionlogFilterPanelImplUiBinder uiBinder = 
		GWT.create(TransactionlogFilterPanelImplUiBinder.class);

	/**
	 * Created in the initializer so that its css can be injected in the constructor before the
	 * template is bound.
	 */
	@UiField protected ResourcesFilterPanel resources = GWT.create(ResourcesFilterPanel.class);
	
	/**
	 * Panels in the order they were added. A panel's position here is the index passed to
	 * distinctFieldChanged, distinctValueChanged and the range helpers.
	 */
	protected List<FilterDistinctValuePanel> filterDistinctPanels = new ArrayList<FilterDistinctValuePanel>();
	
	/**
	 * All configured fields, keyed by index 1 of each config array. The LinkedHashMap keeps config
	 * order, which is the order in which left-over fields are offered. Its size caps the number of
	 * filter panels.
	 */
	protected LinkedHashMap<String, DistinctField> distinctFields = new LinkedHashMap<String, DistinctField>();
	/**
	 * Configured fields that no panel has chosen. determineActiveDistinctFields rebuilds it in
	 * place, and every panel is handed this same list instance through
	 * setSelectableDistinctValues.
	 */
	protected List<DistinctField> distinctFieldsLeftOver = new ArrayList<DistinctField>();
	
	/**
	 * Cleared and refilled by every determineActiveDistinctFields call. A caller that keeps the
	 * result must copy it, as getActiveDistinctFields does.
	 */
	protected List<DistinctField> distinctFieldsActive = new ArrayList<DistinctField>();
	
	@UiField protected FilterPresetPanel filterPresetPanel;
	@UiField protected FilterIndexSegmentPanel filterIndexSegmentPanel;
	@UiField protected FilterDatePanel filterDatePanel;
	@UiField protected FilterTextAndIdPanel filterTextAndIdPanel;
	/**
	 * Preset of distinct values. When its getter returns non-null values and ignorePreset is
	 * false, those values replace the panels' own selections in getSelectedDistinctFilterValues.
	 * New panels copy its isActive state into their value list boxes.
	 */
	@UiField protected FilterPresetPanelDistinctValues filterPresetPanelDistinctValues;
	
	//
	// Handlers
	//
	protected ClickHandler clickHandlerButtonQuery;
	protected ClickHandler clickHandlerButtonResetFilterValues;
	
	@UiField protected Button buttonQuery;
	@UiField protected Button buttonResetFilterValues;
	
	/**
	 * Read by isAutoQueryOverview. No handler is attached to it in this class, and
	 * initCheckBoxAutoQueryOverview has an empty body.
	 */
	@UiField protected CheckBox checkBoxAutoQueryOverview;
	
	/**
	 * Caller callbacks, null until their setters run. Every place that fires one of them checks
	 * for null first.
	 */
	protected DistinctFilterChangeHandler distinctFilterChangeHandler;
	protected DateChangeHandler dateChangeHandler;
	protected IndexSegmentsChangeHandler indexSegmentsChangeHandler;
	
	//
	// Other Widgets
	//
	@UiField protected FlowPanel panelStlEndpoint;
	/**
	 * Written by displayStlEndpoint, which also colours the enclosing panelStlEndpoint.
	 */
	@UiField protected Label labelStlEndpoint;
	
	/**
	 * One indicator per load stage. Each starts hidden and keeps the subject and text of its first
	 * partial error until it is reset.
	 */
	@UiField protected PartialErrorIndicator partialErrorsIndicatorLoadIndexAndSegments;
	@UiField protected PartialErrorIndicator partialErrorsIndicatorLoadDistinctValues;
	@UiField protected PartialErrorIndicator partialErrorsIndicatorQueryOverview;
	
	//
	// Predefined STL distinct fields
	//
	protected final DistinctField STL_DISTINCT_FIELD_LEVEL 			= new DistinctField("LevelName",  	"LN");
	protected final DistinctField STL_DISTINCT_FIELD_TYPE 			= new DistinctField("Type",  		"TYP");
	protected final DistinctField STL_DISTINCT_FIELD_ORGANISATION	= new DistinctField("Organization",	"ORG");
	protected final DistinctField STL_DISTINCT_FIELD_RSPHOST 		= new DistinctField("RspHost",  	"RHO");
	protected final DistinctField STL_DISTINCT_FIELD_INITHOST 		= new DistinctField("InitHost",  	"IHO");
	protected final DistinctField STL_DISTINCT_FIELD_DEVICE  		= new DistinctField("Device",  		"DEV");
	protected final DistinctField STL_DISTINCT_FIELD_ACTOR 			= new DistinctField("Actor",  		"ACT");
	protected final DistinctField STL_DISTINCT_FIELD_INSTANCE 		= new DistinctField("Instance",  	"ACI");
	protected final DistinctField STL_DISTINCT_FIELD_ACTION	 		= new DistinctField("Action",  		"ACTI");
	
	public TransactionlogFilterPanelImpl() {
		super();
		
		// Inject custom style
		resources.css().ensureInjected();
		
		// createAndBindUi fills the @UiField fields and returns the root widget. The init calls
		// below dereference those fields, so they must run after it.
		initWidget(uiBinder.createAndBindUi(this));
		
		//
		// Init Panels
		//
		initPanelFilterIndexSegment();
		// Its handlers read filterIndexSegmentPanel, which is already wired by the call just
		// above.
		initPanelFilterDate();
		
		// No filter value panels exist yet, so these preset handlers first see empty panel lists.
		initPanelFilterPresetDistinctFields();
		initPanelFilterPresetDistinctValues();
		
		initCheckBoxAutoQueryOverview();
		initButtonQuery();
		
		// Hides the three indicators and attaches their click handlers before any error can be
		// reported.
		initPartialErrorsIndicators();
		
		//
		// distinctFields are set after panel initialization
		//
		setDistinctFields(((TransactionlogOverviewModule)SpiritGwtApplicationAccess.get().getModuleManager().getModule(TransactionlogOverviewModule.ID))
				.getModuleConfig().getDistinctFields());
	}
	
	/**
	 * Creates one filter panel and appends it to filterPanel and to filterDistinctPanels, then
	 * refreshes the selectable fields of every panel. addAddButton appends an Add link after the
	 * new panel. issueDistinctValueChange decides whether the change handler fires.
	 * distinctFieldToPreselect may be null. Example: with 3 configured fields and 3 panels the
	 * guard returns at once, so the panel count never exceeds the field count.
	 */
	public void addFilterValuePanel(boolean addAddButton, boolean issueDistinctValueChange, DistinctField distinctFieldToPreselect)
	{
		// If present filters already equals amount of possible filters then don't add more filter value panels
		if(distinctFields.size() == filterDistinctPanels.size()) return;
		
		// The handlers below capture this final reference. Each one looks up the panel's current
		// index when it fires, so a later removal of earlier panels is taken into account.
		final FilterDistinctValuePanel filterDistinctValuePanel = new FilterDistinctPanelComposite();
		
		filterDistinctValuePanel.addClickHandlerButtonClose(new ClickHandler() 
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				removeFilterValuePanel(filterDistinctValuePanel);
			}
		});
		
		// A field change passes index-1, so the handler receives the selected values of the panels
		// before this one and the active fields from this panel onward. For example, a panel at
		// index 2 gives the values of panels 0..1 and the fields of 2..last.
		filterDistinctValuePanel.setDistinctFieldChangeHandler(new FilterDistinctValuePanel.DistinctFieldChangeHandler()
		{
			@Override
			public void onChange(FilterDistinctValuePanel filterDistinctValuePanel) 
			{
				// The index of the modified filterDistinctValuePanel marks from which position onwards the following panels are updated
				distinctFieldChanged(getIndexOfFilterDistinctPanel(filterDistinctValuePanel)-1, true);
			}
		});
		
		// A value change passes the panel's own index, so the handler receives the values of
		// panels 0..index and the active fields after it. For example, index 1 of 4 panels gives
		// the values of 0..1 and the fields of 2..3.
		filterDistinctValuePanel.setDistinctValueChangeHandler(new FilterDistinctValuePanel.DistinctValueChangeHandler()
		{
			@Override
			public void onChange(FilterDistinctValuePanel filterDistinctValuePanel) 
			{
				distinctValueChanged(getIndexOfFilterDistinctPanel(filterDistinctValuePanel));
			}
		});
		
		// The panel is appended after every existing child, including an Add link that was
		// clicked. That link removes itself afterwards, which leaves the new panel's own link as
		// the last child.
		filterPanel.add(filterDistinctValuePanel);
		
		// Save filter distinct value panel reference
		filterDistinctPanels.add(filterDistinctValuePanel);
		
		// Add button to filterPanel -> Adds possibility to add more FilterValuePanels
		if(addAddButton)addButtonAddFilterValuePanel();
		
		//
		// Pass currently possible distinct fields to filterDistinctValuePanel with default value -> Automatically set
		//
		// Passing that list here is okay at this state, because the new panel hasn't been used yet
		//
		filterDistinctValuePanel.setSelectableDistinctValues(distinctFieldsLeftOver);
		
		//
		// If specific filter has been given, pre-select it!
		//
		if(distinctFieldToPreselect != null) filterDistinctValuePanel.setSelectedDistinctField(distinctFieldToPreselect);
		
		//
		// Iterate over updated List<FilterDistinctValuePanel> and adjust each FilterDistinctValuePanel and the list of available distinctFields
		//
		distinctFieldChanged(getIndexOfFilterDistinctPanel(filterDistinctValuePanel)-1, issueDistinctValueChange);
		
		//
		// If distinct value preset is selected new adjusted panel must be disabled as well!
		//
		filterDistinctValuePanel.disableListBoxDistinctValues(filterPresetPanelDistinctValues.isActive());
	}
	
	/**
	 * Used by each panel's close button, so closing a panel fires the distinct filter handler.
	 */
	public void removeFilterValuePanel(FilterDistinctValuePanel filterValuePanel)
	{
		// Issue the distinct value change by default
		removeFilterValuePanel(filterValuePanel, true);
	}
	
	/**
	 * The index is read before the panel leaves the list, because it can no longer be found
	 * afterwards. An Add link is re-appended only when the count falls from the cap to one below
	 * it. Example: with 4 fields and 4 panels there is no link; after one removal 3 == 4-1, so a
	 * link is added. Below that, a link already exists.
	 */
	public void removeFilterValuePanel(FilterDistinctValuePanel filterValuePanel, boolean issueDistinctValueChange)
	{
		// Remove filter value panel from parent
		filterPanel.remove(filterValuePanel);
		
		//
		// Get the index of the panel to be removed so that all FilterValuePanels below it will be updated!
		//
		// Before REMOVING it from the list, get the index so that we can call the actions correctly
		//
		final int indexOfChangedFilterDistinctPanel = getIndexOfFilterDistinctPanel(filterValuePanel)-1;
		
		// Remove FilterDistinctValuePanel from list
		filterDistinctPanels.remove(filterValuePanel);
		
		//
		// If a filter became available again, put the AddFilterValuePanel Button back
		//
		if(filterDistinctPanels.size() == distinctFields.size()-1) addButtonAddFilterValuePanel();
		
		// Passing the old index minus one gives the handler the values of the panels above the
		// removed one and the active fields of those that followed it. Removing index 0 passes -1,
		// which gives no values and all fields.
		distinctFieldChanged(indexOfChangedFilterDistinctPanel, issueDistinctValueChange);
	}
	
	/**
	 * Removes every panel without firing the handler for each one. The caller fires once
	 * afterwards if needed.
	 */
	public void removeAllFilterValuePanels() 
	{
		// Iterates over a copy because removeFilterValuePanel changes filterDistinctPanels during
		// the loop.
		final List<FilterDistinctValuePanel> copy = new ArrayList<FilterDistinctValuePanel>(filterDistinctPanels);
		
		for(FilterDistinctValuePanel currentFilterDistinctValuePanel : copy)
		{
			SpiritGwtApplicationAccess.get().log().debug("Filter with the following field will be removed: " + currentFilterDistinctValuePanel.getSelectedDistinctField().getName());
			removeFilterValuePanel(currentFilterDistinctValuePanel, false);
		}

		// With no panels there is no add link to drop, and remove on an empty ComplexPanel would
		// throw IndexOutOfBoundsException.
		if(copy.size()>0)
		{
			// Example: with 3 fields and 3 panels, the first removal drops the count to 2 and
			// re-adds an Add link, and the later removals add none. That link is now the last
			// child, and it is removed here.
			final int indexExceptAddButton = filterPanel.getWidgetCount()-1;
			
		    filterPanel.remove(indexExceptAddButton);
		}
	}
	
	/**
	 * Each call builds a fresh link. Clicking it appends a panel with its own link and then
	 * removes this link, so exactly one link stays after the last panel.
	 */
	protected ClickableText createButtonAddFilterValuePanel()
	{
		final ClickableText buttonAddFilterValuePanel = new ClickableText("Add");
		buttonAddFilterValuePanel.getElement().getStyle().setMarginLeft(5, Style.Unit.PX);
		buttonAddFilterValuePanel.setTitle("Add a new FilterPanel");
		buttonAddFilterValuePanel.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) 
			{
				// Add new FilterPanelValues with addition to AddFilterValuePanelButton and don't preselect a DistinctField
				addFilterValuePanel(true, true, null);
				// Remove the AddFilterValuePanelButton
				buttonAddFilterValuePanel.removeFromParent();
			}
		});
		
		return buttonAddFilterValuePanel;
	}
	
	/**
	 * Appends a link only while there are fewer panels than configured fields. At the cap no link
	 * is shown, so no further panel can be requested.
	 */
	protected void addButtonAddFilterValuePanel()
	{
		if(filterDistinctPanels.size() < distinctFields.size())
		{
			filterPanel.add(createButtonAddFilterValuePanel());
		}
	}
	
	/**
	 * Splits the panels at one index. It collects the selected values of panels 0..index, keeping
	 * only panels with at least one selected value, and a copy of the active fields of panels
	 * index+1..last. It does nothing when no handler is set. The call also leaves
	 * distinctFieldsActive holding just that sub-range.
	 */
	protected void distinctValueChanged(int indexOfChangedFilterDistinctPanel)
	{
		if(distinctFilterChangeHandler != null)
		{
			//
			// No check for removing has to be made here, so indexFrom == 0 !!!
			//
			final List<STLDistinct> distinctValues = getSelectedDistinctFilterValues(0, indexOfChangedFilterDistinctPanel);
			
			// size()-1 as the upper bound means that index == last gives an empty field list. For
			// example, index 2 of 3 panels gives fields from 3..2, which is none.
			distinctFilterChangeHandler.onChange(distinctValues, getActiveDistinctFields(indexOfChangedFilterDistinctPanel+1, filterDistinctPanels.size()-1));
		}
	}
	
	/**
	 * Recomputes the shared lists over all panels first, then hands the new left-over list to
	 * every panel, so each panel offers only fields that no panel has taken. The handler fires
	 * only when asked to, and it uses the given split index.
	 */
	protected void distinctFieldChanged(int indexOfChangedFilterDistinctPanel, boolean issueDistinctValueChange)
	{
		// Update list of active DistinctFields
		determineActiveDistinctFields();
		
		//
		// Pass currently possible distinct fields to each filterDistinctValuePanel with default value -> Automatically set
		//
		for(FilterDistinctValuePanel currentFilterValuePanel : filterDistinctPanels)
		{
			// Every panel receives the same list instance. The first panel's own selection is not
			// in it, because the left-over list excludes every used field.
			currentFilterValuePanel.setSelectableDistinctValues(distinctFieldsLeftOver);
		}
		
		if(issueDistinctValueChange)
		{
			// Fire distinctFilterChangeHandler on relevant filterDistinctValuePanel
			distinctValueChanged(indexOfChangedFilterDistinctPanel);
		}
	}
	
	/**
	 * indexOf compares with equals and returns -1 for a panel that is not in the list. Callers
	 * then subtract one more.
	 */
	protected int getIndexOfFilterDistinctPanel(FilterDistinctValuePanel filterDistinctValuePanel)
	{
		return filterDistinctPanels.indexOf(filterDistinctValuePanel);
	}
	
	/**
	 * Full range 0..last. With no panels the range is 0..-1, so the active list comes back empty
	 * and the left-over list holds every configured field.
	 */
	protected List<DistinctField> determineActiveDistinctFields()
	{
		return determineActiveDistinctFields(0, filterDistinctPanels.size()-1);
	}
	
	/**
	 * Visits every panel. The field of each panel counts as used for the left-over list, even
	 * outside the range, on a closed panel or when null. Only open panels inside
	 * indexFrom..indexTo with a non-null field count as active. Example: configured fields
	 * A,B,C,D, with panels choosing B and D, and range 1..1, give active [D] and left over [A,C].
	 * The shared distinctFieldsActive list itself is returned.
	 */
	protected List<DistinctField> determineActiveDistinctFields(int indexFrom, int indexTo)
	{
		distinctFieldsActive.clear();
		
		List<DistinctField> distinctFieldsUsed = new ArrayList<DistinctField>();
		
		FilterDistinctValuePanel currentDistinctValuePanel = null;
		
		for(int k=0; k<filterDistinctPanels.size(); k++)
		{
			currentDistinctValuePanel = filterDistinctPanels.get(k);
			
			final DistinctField distinctField = currentDistinctValuePanel.getSelectedDistinctField();
			
			distinctFieldsUsed.add(distinctField);
			
			// Only put active DistinctFields into active list -> We need to check again if panel was closed etc.!
			if(k>=indexFrom && k<=indexTo && 
					currentDistinctValuePanel.isOpen() && 
					distinctField != null)
			{
				distinctFieldsActive.add(distinctField);
			}
		}
		
		// Get the list of distinct fields left over
		distinctFieldsLeftOver.clear();
		// Refilled from the map values before the used fields are removed, so the left-over list
		// keeps config order. removeAll matches entries with DistinctField.equals.
		distinctFieldsLeftOver.addAll(distinctFields.values());
		distinctFieldsLeftOver.removeAll(distinctFieldsUsed);
		
		return distinctFieldsActive;
	}
	
	protected FilterDistinctValuePanel getFilterDistinctPanel(String distinctValue)
	{
		return getFilterDistinctPanel(distinctValue, filterDistinctPanels);
	}
	
	/**
	 * Compares the given key with each panel's selected field key and returns the first match, or
	 * null when none matches.
	 */
	protected FilterDistinctValuePanel getFilterDistinctPanel(String distinctValue, List<FilterDistinctValuePanel> filterDistinctValuePanels)
	{
		for(FilterDistinctValuePanel currentDistinctValuePanel : filterDistinctValuePanels)
		{
			System.out.println("Comparing: " + distinctValue + " || " + currentDistinctValuePanel.getSelectedDistinctField().getKey());
			
			if(currentDistinctValuePanel.getSelectedDistinctField().getKey().equals(distinctValue))
			{
				System.out.println("Found: " + distinctValue + " || " + currentDistinctValuePanel.getSelectedDistinctField().getKey());
				return currentDistinctValuePanel; 
			}
		}
		
		return null;
	}
	
	/**
	 * Fills panels with the values the server returned for their field key. The method works on a
	 * copy of the panel list and drops each panel once it has been filled. A second result entry
	 * for the same field therefore goes to the next panel with that key, or is only logged. Panels
	 * with no matching entry keep their current values.
	 */
	protected void populateDistinctItems(List<STLDistinct> stlDistincts, boolean keepOldSelectedValuesSelected)
	{
		List<FilterDistinctValuePanel> filterDistinctValuePanels = new ArrayList<FilterDistinctValuePanel>(filterDistinctPanels);
		
		FilterDistinctValuePanel foundFilterDistinctPanel = null;
		
		// An empty result list changes no panel.
		for(STLDistinct currentDistinctValue : stlDistincts)
		{
			SpiritGwtApplicationAccess.get().log().debug("currentDistinctValue: " + currentDistinctValue.getField() + " || " + currentDistinctValue.getItems().size());
			
			// DistinctValue that is contained in the given list has a specific field!
			foundFilterDistinctPanel = getFilterDistinctPanel(currentDistinctValue.getField(), filterDistinctValuePanels);
			
			if(foundFilterDistinctPanel != null)
			{
				// Found FilterPanel that must be populated with DistinctValue data -> Find values and populate it
				foundFilterDistinctPanel.setFilterValues(currentDistinctValue.getItems(), keepOldSelectedValuesSelected);
				// Remove from list after success
				filterDistinctValuePanels.remove(foundFilterDistinctPanel);
			}
			else
			{
				SpiritGwtApplicationAccess.get().log().debug("populateDistinctItems: No FilterDistinctPanel found for given DistinctValue " + currentDistinctValue.getField());
			}
				
		}
	}
	
	/**
	 * The range is inclusive. When from > to, as with split index -1, the result is an empty list.
	 * Panels with no selected value are skipped, so the result can be shorter than the range.
	 */
	protected List<STLDistinct> getSelectedDistinctFilterValues(int indexFrom, int indexTo)
	{
		List<STLDistinct> selectedDistinctFilterValues = new ArrayList<STLDistinct>();
		
		FilterDistinctValuePanel currentDistinctValuePanel = null;
		
		for(int i=indexFrom; i<=indexTo; i++)
		{
			currentDistinctValuePanel = filterDistinctPanels.get(i);
			
			final List<STLDistinctItem> selectedFilterValues = currentDistinctValuePanel.getSelectedFilterValues();
			
			if(selectedFilterValues.size() > 0)
			{
				// Each entry is a new STLDistinct keyed by the panel's field key and holding a new
				// list of the selected items. Changing the result does not touch the panel's own
				// list.
				final STLDistinct selectedDistinctValue = new STLDistinct(currentDistinctValuePanel.getSelectedDistinctField().getKey());
				selectedDistinctValue.setItems(new ArrayList<STLDistinctItem>(selectedFilterValues));
			
				selectedDistinctFilterValues.add(selectedDistinctValue);
			}
		}
		
		return selectedDistinctFilterValues;
	}
	
	protected List<DistinctField> getActiveDistinctFields(int indexFrom, int indexTo)
	{
		// Copies the shared active list, so a later recomputation cannot change the list the
		// caller holds.
		final List<DistinctField> activeDistinctFields = new ArrayList<DistinctField>(determineActiveDistinctFields(indexFrom, indexTo));
		
		return activeDistinctFields;
	}
	
	@Override	
	public List<DistinctField> getActiveDistinctFields()
	{
		// Full range, so the result holds the open panels with a field, in panel order.
		return getActiveDistinctFields(0, filterDistinctPanels.size()-1);
	}
	
	@UiHandler("buttonQuery")
	public void clickHandlerButtonQuery(ClickEvent event) 
	{
		if(clickHandlerButtonQuery != null) clickHandlerButtonQuery.onClick(event);
	}
	
	/**
	 * Same forwarding for the reset button; with no handler set the click has no effect.
	 */
	@UiHandler("buttonResetFilterValues")
	public void clickHandlerButtonResetFilterValues(ClickEvent event) 
	{
		if(clickHandlerButtonResetFilterValues != null) clickHandlerButtonResetFilterValues.onClick(event);
	}

	/**
	 * Replaces any earlier handler instead of adding a second one.
	 */
	@Override
	public void setClickHandlerButtonQuery(ClickHandler clickHandler) 
	{
		clickHandlerButtonQuery = clickHandler;
	}
	
	@Override
	public void setClickHandlerButtonResetFilterValues(ClickHandler clickHandler)
	{
		clickHandlerButtonResetFilterValues = clickHandler;
		
	}

	@Override
	public void setClickHandlerButtonRefreshIndexSegments(ClickHandler clickHandler)
	{
		filterIndexSegmentPanel.setClickHandlerButtonRefreshIndexSegments(clickHandler);
	}
	
	@Override
	public Date getDateFrom()
	{
		return filterDatePanel.getDateFrom();
	}
	
	@Override
	public Date getDateTo()
	{
		return filterDatePanel.getDateTo();
	}

	@Override
	public List<STLSegmentInfo> getSelectedSegmentInfos()
	{
		return filterIndexSegmentPanel.getSelectedSegmentInfos();
	}
	
	/**
	 * Both flags pass through unchanged to the segment panel.
	 */
	@Override
	public void setSelectedSegmentInfos(ArrayList<STLSegmentInfo> segmentInfosToSelect, boolean fireChangeEvent, boolean keepOldSelected)
	{
		filterIndexSegmentPanel.setSelectedSegmentInfos(segmentInfosToSelect, fireChangeEvent, keepOldSelected);
	}
	
	@Override
	public List<STLIndexSplit> getSelectedIndexSplits()
	{
		return filterIndexSegmentPanel.getSelectedIndexSplits();
	}
	
	@Override
	public String getIndexText() 
	{
		return filterTextAndIdPanel.getText();
	}
	
	@Override
	public void setIndexText(String indexText, boolean fireValueChangeEvent)
	{
		filterTextAndIdPanel.setText(indexText, fireValueChangeEvent);
	}
	
	@Override
	public String getIndexId() 
	{
		return filterTextAndIdPanel.getId();
	}
	
	@Override
	public void setIndexId(String indexId, boolean fireValueChangeEvent)
	{
		filterTextAndIdPanel.setId(indexId, fireValueChangeEvent);
	}

	@Override
	public String getIndexSplitLogic()
	{
		return filterIndexSegmentPanel.getIndexSplitLogic();
	}
	
	@Override
	public void setIndexSegmentTreeInput(List<STLIndexSplit> stlIndexSplits)
	{
		filterIndexSegmentPanel.setIndexSegmentTreeInput(stlIndexSplits);
	}
	
	@Override
	public void setDistinctFilterValues(List<STLDistinct> stlDistincts, boolean keepOldSelectedValuesSelected) 
	{
		populateDistinctItems(stlDistincts, keepOldSelectedValuesSelected);
	}
	
	@Override
	public List<STLDistinct> getSelectedDistinctFilterValues()
	{
		// While the value preset is active, ignorePreset is false, so preset values can win.
		// Otherwise the panels' own selections are returned.
		return getSelectedDistinctFilterValues(!filterPresetPanelDistinctValues.isActive());
	}

	@Override
	public List<STLDistinct> getSelectedDistinctFilterValues(boolean ignorePreset)
	{
		// A non-null preset result is returned even when it is empty. Only null falls through to
		// the panels.
		if(!ignorePreset && filterPresetPanelDistinctValues.getSelectedPresetDistinctValues() != null) return filterPresetPanelDistinctValues.getSelectedPresetDistinctValues();
		
		return getSelectedDistinctFilterValues(0, filterDistinctPanels.size()-1);
	}
	
	/**
	 * Clears the selected values in every panel but keeps the panels and their chosen fields.
	 */
	@Override
	public void clearSelectedDistinctFilterValues()
	{
		for(FilterDistinctValuePanel currentFilterDistinctValuePanel : filterDistinctPanels)
		{
			currentFilterDistinctValuePanel.clearSelectedFilterValues();
		}
	}
	
	@Override
	public void setDistinctFilterChangeHandler(DistinctFilterChangeHandler distinctFilterChangeHandler)
	{
		this.distinctFilterChangeHandler = distinctFilterChangeHandler;
	}
	
	@Override
	public boolean isAutoQueryOverview()
	{
		return checkBoxAutoQueryOverview.getValue();
	}

	@Override
	public void setIndexSegmentsChangeHandler(IndexSegmentsChangeHandler indexSegmentsChangeHandler)
	{
		this.indexSegmentsChangeHandler = indexSegmentsChangeHandler;
	}

	@Override
	public void setDateChangeHandler(DateChangeHandler dateChangeHandler)
	{
		this.dateChangeHandler = dateChangeHandler;
	}
	
	/**
	 * A selection change first rewrites the date range from the selected segments without firing a
	 * date event, and only then informs the caller. Endpoint URLs and split logics are read from
	 * the overview module's config.
	 */
	protected void initPanelFilterIndexSegment()
	{
		// Add default selection change handler to index segment panel
		filterIndexSegmentPanel.addIndexSegmentsSelectionChangeHandler(new SelectionChangeEvent.Handler() 
		{
			@Override
			public void onSelectionChange(SelectionChangeEvent event) 
			{
				// Update start and end date
				updateDates(getSelectedSegmentInfos());
				
				// getSelectedSegmentInfos is read a second time here, after updateDates has
				// already used it.
				if(indexSegmentsChangeHandler != null)
				{
					indexSegmentsChangeHandler.onChange(getSelectedSegmentInfos());
				}
			}
		});
		
		// The module is looked up by its ID and cast to TransactionlogOverviewModule. The same
		// lookup is repeated for the split logics below.
		filterIndexSegmentPanel.setEndpointUrls(((TransactionlogOverviewModule)SpiritGwtApplicationAccess.get().getModuleManager().getModule(TransactionlogOverviewModule.ID))
				.getModuleConfig().getStlEndpoints());
		
		filterIndexSegmentPanel.setIndexSplitLogics(((TransactionlogOverviewModule)SpiritGwtApplicationAccess.get().getModuleManager().getModule(TransactionlogOverviewModule.ID))
				.getModuleConfig().getSegmentSplitConfigs());
	}
	
	/**
	 * Registers two handlers. A date change reselects the segments inside the new range while sync
	 * is on and then notifies the caller. Switching sync on reselects segments from the current
	 * dates.
	 */
	protected void initPanelFilterDate()
	{
		// Add default value change handler to date panel
		filterDatePanel.setValueChangeHandler(new ValueChangeHandler<String>() {
			
			@Override
			public void onValueChange(ValueChangeEvent<String> event)
			{
				SpiritGwtApplicationAccess.get().log().debug("filterDatePanel-valueChangeHandlerDates-onValueChange");
				
				//
				// When the dates change, the selected index segments follow them if synchronization is on
				//
				if(filterIndexSegmentPanel != null && filterDatePanel.isSynchronizeSegments())
				{
					SpiritGwtApplicationAccess.get().log().debug("filterDatePanel-valueChangeHandlerDates-onValueChange-setSelectedSegmentInfos");
					// Passes false for the change event. The sync toggle handler below passes true
					// instead.
					filterIndexSegmentPanel.setSelectedSegmentInfos(
							STLDtoManager.get().getIndexSegmentsWithinDateRange(getDateFrom(), getDateTo()), false, false);
				}
				
				if(dateChangeHandler != null)
				{
					SpiritGwtApplicationAccess.get().log().debug("filterDatePanel-valueChangeHandlerDates-onValueChange-dateChangeHandler-onChange");
					dateChangeHandler.onChange(getDateFrom(), getDateTo());
				}
			}
		});
		
		// Add default value change handler to the synchronize segments option
		filterDatePanel.setValueChangeHandlerSynchronizeSegments(new ValueChangeHandler<Boolean>() {
			
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) 
			{
				SpiritGwtApplicationAccess.get().log().debug("filterDatePanel-valueChangeHandlerSynchronizeSegments-onValueChange");
				
				if(filterDatePanel.isSynchronizeSegments() && filterIndexSegmentPanel != null)
				{
					SpiritGwtApplicationAccess.get().log().debug("filterDatePanel-valueChangeHandlerSynchronizeSegments-onValueChange-setSelectedSegmentInfos");
					// Unlike the date handler above, this call passes true as the change flag, and
					// false for keepOldSelected, so the selection is replaced.
					filterIndexSegmentPanel.setSelectedSegmentInfos(
							STLDtoManager.get().getIndexSegmentsWithinDateRange(getDateFrom(), getDateTo()), true, false);
				}
			}
		});
		
		// Sync is switched on only after both handlers are registered.
		filterDatePanel.setSynchronizeSegments(true, false);
	}
	
	protected void initCheckBoxAutoQueryOverview()
	{
		
	}

	protected void initButtonQuery()
	{
		
	}
	
	/**
	 * A field preset is stored as the ordered names of the active panels' fields. Selecting a
	 * preset, or clicking apply, rebuilds the panels from such a name list.
	 */
	protected void initPanelFilterPresetDistinctFields()
	{
		// Add default click handler to preset panel - saving preset distinct field names
		filterPresetPanel.setButtonAddPresetClickHandlerDistinctFields(new ClickHandler() 
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				final List<String> presetToAdd = new ArrayList<String>();
				
				// getActiveDistinctFields leaves out closed panels and panels without a field, so
				// they are not saved in the preset.
				for(DistinctField currentDistinctField : getActiveDistinctFields())
				{
					presetToAdd.add(currentDistinctField.getName());
				}
				
				filterPresetPanel.addPresetDistinctFields(presetToAdd, true);
			}
		});
		
		// Add default selection handler to preset panel - Open preset distinct fields 
		filterPresetPanel.setPresetSelectionChangedHandlerDistinctFields(new FilterPresetPanel.PresetSelectionChangedHandler<List<String>>() 
		{
			@Override
			public void onSelectionChanged(final List<String> selectedValue) 
			{
				applyFilterPresetFields(selectedValue);
			}
		});
		
		// Add default click handler to preset panel - Open preset distinct fields 
		filterPresetPanel.addButtonApplyPresetClickHandler(new ClickHandler() 
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				// The names are logged one by one before they are applied.
				final List<String> selectedPreset = filterPresetPanel.getSelectedPresetDistinctFields();
				
				for(String current : selectedPreset)
				{
					SpiritGwtApplicationAccess.get().log().debug(current);
				}
				
				applyFilterPresetFields(selectedPreset);
			}
		});
	}

	/**
	 * Does nothing when the panels already show exactly these names in this order. Otherwise it
	 * removes all panels and adds one per name, without firing for each, then fires once with
	 * index -1. The handler therefore gets no selected values and all active fields. A name
	 * missing from distinctFields gives a null preselect, so that panel keeps its default field.
	 */
	private void applyFilterPresetFields(List<String> selectedValue)
	{
		//
		// Only change something when the fields differ -> Check for different order or field
		//
		if(!compareSelectedFilterFields(filterDistinctPanels, selectedValue))
		{
			//
			// First remove all filter value panels
			//
			removeAllFilterValuePanels();
			
			//
			// If filter add button has been placed on top and there are filters to add remove it
			//
			final Iterator<String> iterator = selectedValue.iterator();
			
			if(iterator.hasNext() && filterPanel.getWidgetCount() > 0)
			{
				// If an add button is still the last child, it is removed because the last panel
				// added below brings its own. With an empty preset nothing is removed or added; the
				// filter panel is empty on first open and after all panels and the button are removed.
				Widget button = filterPanel.getWidget(filterPanel.getWidgetCount()-1);
				// The instanceof check keeps a filter panel from being removed when the last child
				// is not an Add link.
				if(button instanceof ClickableText) filterPanel.remove(button);	
			}
			
			//
			// Next go thru new field list and add filter value panels with preselected value
			//
			String currentDistinctFieldName = null;
			// !iterator.hasNext() is true only for the last name, so only the final panel asks for
			// an Add link. Example: names [A,B,C] add A and B without a link and C with one,
			// provided the field count is above 3.
			while(iterator.hasNext())
			{
				currentDistinctFieldName = iterator.next();
				
				// No handler fires per panel, but each add still recomputes the shared lists, so
				// later panels cannot offer fields chosen earlier.
				addFilterValuePanel(!iterator.hasNext(), false, distinctFields.get(currentDistinctFieldName));
			}
			
			// Set changed to ignore stored distinct values
			distinctFieldChanged(-1, true);
		}
	}
	
	/**
	 * Applies the preset currently selected in the field preset panel. A null or empty selection
	 * leaves the panels untouched.
	 */
	@Override
	public void applyPresetDistinctFieldInitial() 
	{
		final List<String> selectedPreset = filterPresetPanel.getSelectedPresetDistinctFields();
		
		if(selectedPreset != null && !selectedPreset.isEmpty()) 
		{
			applyFilterPresetFields(selectedPreset);
		}
	}

	/**
	 * Compares each panel's field name with the preset name at the same position. Null on either
	 * side, or a size difference, counts as different and makes the caller rebuild. Example:
	 * panels [A,B] against preset [B,A] differ, so a change of order alone triggers a rebuild. Two
	 * empty lists compare equal.
	 */
	protected boolean compareSelectedFilterFields(List<FilterDistinctValuePanel> filterDistinctValuePanels, List<String> selectedPresetDistinctFields)
	{
		if(filterDistinctValuePanels == null || selectedPresetDistinctFields == null) return false;
		
		if(filterDistinctValuePanels.size() != selectedPresetDistinctFields.size()) return false;
		
		for(int i=0; i<filterDistinctValuePanels.size(); i++)
		{
			// A panel whose selected field is null would throw here when getName() is called.
			if(!filterDistinctValuePanels.get(i).getSelectedDistinctField().getName().equals(selectedPresetDistinctFields.get(i))) return false;
		}
		
		return true;
	}
	
	/**
	 * Selecting a value preset, or maximizing its panel, disables the value list boxes of all
	 * current panels when a preset is selected. Minimizing enables them. A save stores the panels'
	 * own selections.
	 */
	protected void initPanelFilterPresetDistinctValues()
	{
		// Add default selection handler to preset panel - preset selection handler
		filterPresetPanelDistinctValues.setPresetSelectionChangedHandlerDistinctValues(new FilterPresetPanelDistinctValues.PresetSelectionChangedHandler<List<STLDistinct>>() 
		{
			@Override
			public void onSelectionChanged(final List<STLDistinct> selectedValue) 
			{
				//
				// Preset selected -> disable filter panels listbox
				//
				System.out.println("filterPresetPanelDistinctValues.setPresetSelectionChangedHandlerDistinctValues");
				disableFilterPanelsDistinctValuesListBox(filterPresetPanelDistinctValues.isPresetSelected());
			}
		});
		
		// Add default click handler to preset panel - saving preset distinct values
		filterPresetPanelDistinctValues.setButtonAddPresetClickHandlerDistinctValues(new ClickHandler() 
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				final List<STLDistinct> presetToAdd = new ArrayList<STLDistinct>();
				
				// true ignores any active preset, so the saved preset is built from what the
				// panels themselves have selected.
				for(STLDistinct currentDistinctValue : getSelectedDistinctFilterValues(true))
				{
					presetToAdd.add(currentDistinctValue);
				}
				
				filterPresetPanelDistinctValues.addPresetDistinctValues(presetToAdd);
			}
		});
		
		// Add default click handler to preset panel - Minimize preset distinct values 
		filterPresetPanelDistinctValues.addClickHandlerButtonMinimize(new ClickHandler() 
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				// Minimize -> always enable
				disableFilterPanelsDistinctValuesListBox(false);
			}
		});
		
		// Add default click handler to preset panel - Maximize preset distinct values 
		filterPresetPanelDistinctValues.addClickHandlerButtonMaximize(new ClickHandler() 
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				// If preset is selected then disable panels if maximized
				disableFilterPanelsDistinctValuesListBox(filterPresetPanelDistinctValues.isPresetSelected());
			}
		});
	}
		
	/**
	 * All three indicators start hidden and show the same warning icon, loaded from the module
	 * base URL. Clicking one shows its stored message again, even if it was already shown.
	 */
	protected void initPartialErrorsIndicators()
	{
		// Load Index and segments partial errors
		partialErrorsIndicatorLoadIndexAndSegments.setVisible(false);
		
		partialErrorsIndicatorLoadIndexAndSegments.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				displayPartialErrorNotification(partialErrorsIndicatorLoadIndexAndSegments, true);
			}
		});
		
		partialErrorsIndicatorLoadIndexAndSegments.setUrl(GWT.getModuleBaseURL() + "images/iconWarning.svg");
		
		
		// Load distinct values partial errors
		partialErrorsIndicatorLoadDistinctValues.setVisible(false);
		
		partialErrorsIndicatorLoadDistinctValues.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				displayPartialErrorNotification(partialErrorsIndicatorLoadDistinctValues, true);
			}
		});
		
		partialErrorsIndicatorLoadDistinctValues.setUrl(GWT.getModuleBaseURL() + "images/iconWarning.svg");
		
		// Query overview partial errors
		partialErrorsIndicatorQueryOverview.setVisible(false);
		
		partialErrorsIndicatorQueryOverview.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				displayPartialErrorNotification(partialErrorsIndicatorQueryOverview, true);
			}
		});
		
		partialErrorsIndicatorQueryOverview.setUrl(GWT.getModuleBaseURL() + "images/iconWarning.svg");
	}
	
	/**
	 * Affects only the panels that exist now. A panel added later takes its state from the preset
	 * panel's isActive in addFilterValuePanel.
	 */
	protected void disableFilterPanelsDistinctValuesListBox(boolean disable)
	{
		for(FilterDistinctValuePanel currentFilterValuePanel : filterDistinctPanels)
		{
			currentFilterValuePanel.disableListBoxDistinctValues(disable);
		}
	}
	
	@Override
	public void disableFilterPanelsDistinctValuesListBox() 
	{
		disableFilterPanelsDistinctValuesListBox(true);
	}
	
	@Override
	public void enableFilterPanelsDistinctValuesListBox() 
	{
		//
		// Only enable if the preset distinct values is not selected -> Activiating make no sense then
		//
		disableFilterPanelsDistinctValuesListBox(filterPresetPanelDistinctValues.isPresetSelected());
	}

	/**
	 * Sets the date range to cover all selected segments. Each segment's start and end come from
	 * its millisecond time strings when present, otherwise from the date in its name, and the
	 * minimum start and maximum end are kept. An empty or null selection gives now..now. The
	 * result is written to the date panel without firing events.
	 */
	protected void updateDates(List<STLSegmentInfo> stlSegmentInfos)
	{
		SpiritGwtApplicationAccess.get().log().trace("updateDates");
		
		// These zeros are replaced in both branches below: the list branch seeds them from the
		// first segment, the else branch with the current time.
		long earliestDateMillisecs = 0;
		long latestDateMillisecs = 0;
		
		//
		// Only find earliest and latest start and end date if one or more are selected
		// else set dates to default of current date.
		//
		if(stlSegmentInfos != null && stlSegmentInfos.size() > 0)
		{
			//
			// Working date to compare all selected segments with
			// Start with first segment
			//
			STLSegmentInfo firstSegmentInfo = stlSegmentInfos.get(0);
			
			// 
			// Get earliestDate with satisfying data given by the STL 
			//
			if(firstSegmentInfo.getSegStartTime() != null && !firstSegmentInfo.getSegStartTime().isEmpty())
			{
				// If start TIME available then get it first as working date for all other segments to compare
				earliestDateMillisecs = Long.parseLong(firstSegmentInfo.getSegStartTime());
			}
			else
			{
				// Else try to get the date from the segment NAME!
				earliestDateMillisecs = convertSegmentNameToMilliseconds(firstSegmentInfo.getSegName());
			}
			
			// 
			// Get latestDate with satisfying data given by the STL 
			//
			if(firstSegmentInfo.getSegEndTime() != null && !firstSegmentInfo.getSegEndTime().isEmpty())
			{
				// If end TIME available then get it first as working date for all other segments to compare
				latestDateMillisecs = Long.parseLong (firstSegmentInfo.getSegEndTime());
			}
			else
			{
				// Else try to get the date from the segment NAME!
				latestDateMillisecs = convertSegmentNameToMilliseconds(firstSegmentInfo.getSegName());
			}
			
			// The first segment is compared again against the values taken from it, which changes
			// nothing. A time string that is not a decimal number makes Long.parseLong throw out
			// of this method.
			for(STLSegmentInfo segmentInfo : stlSegmentInfos)
			{
				// Example: segments with start/end 1000/2000 and 500/1500 yield earliest 500 and
				// latest 2000.
				long segmentStartDate = 0;
				
				// 
				// Get startDate with satisfying data given by the STL 
				//
				if(segmentInfo.getSegStartTime() != null && !segmentInfo.getSegStartTime().isEmpty())
				{
					// If start TIME available then get it first as decision maker to update the current start date
					segmentStartDate = Long.parseLong(segmentInfo.getSegStartTime());
				}
				else
				{
					// Else try to get the date from the segment NAME!
					segmentStartDate = convertSegmentNameToMilliseconds(segmentInfo.getSegName());
				}
				
				SpiritGwtApplicationAccess.get().log().debug("updateDates: CompareStartDates: CURRENT || NEW");
				SpiritGwtApplicationAccess.get().log().debug("updateDates: CompareStartDates: " + new Date(earliestDateMillisecs).toLocaleString() + " || " + new Date(segmentStartDate).toLocaleString());
				
				// Finally compare segments start date and set startDate to the earliest date of both
				if(segmentStartDate <  earliestDateMillisecs)
				{
					earliestDateMillisecs =  segmentStartDate;
				}

				long segmentEndDate = 0;
				
				// 
				// Get endDate with satisfying data given by the STL 
				//
				if(segmentInfo.getSegEndTime() != null && !segmentInfo.getSegEndTime().isEmpty())
				{
					// If end TIME available then get it first as decision maker to update the current end date
					segmentEndDate = Long.parseLong(segmentInfo.getSegEndTime());
				}
				else
				{
					// Else try to get the date from the segment NAME!
					segmentEndDate = convertSegmentNameToMilliseconds(segmentInfo.getSegName());
				}
				
				SpiritGwtApplicationAccess.get().log().debug("updateDates: CompareStartDates: CURRENT || NEW");
				SpiritGwtApplicationAccess.get().log().debug("updateDates: CompareEndDates: " + new Date(latestDateMillisecs).toLocaleString() + " || " + new Date(segmentEndDate).toLocaleString());
				
				// Finally compare segments end date and set end date  to the latest date of both
				if(segmentEndDate >  latestDateMillisecs)
				{
					latestDateMillisecs =  segmentEndDate;
				}
			}
		}
		else
		{
			// With no selection both ends become the current time. They then fall in the same
			// minute and are widened below to the whole current day.
			earliestDateMillisecs = new Date().getTime();
			latestDateMillisecs = new Date().getTime();
		}
		
		final Date earliestDate = new Date(earliestDateMillisecs);
		final Date latestDate = new Date(latestDateMillisecs);
		
		SpiritGwtApplicationAccess.get().log().debug("updateDates: StartDate " + earliestDate.toLocaleString());
		SpiritGwtApplicationAccess.get().log().debug("updateDates: EndDate " + latestDate.toLocaleString());
		
		//
		// Check if start date and end date are still the same!
		// Seconds are reset so that only the minute level is compared
		//
		final Date earliestDateToCheck = new Date(earliestDate.getTime());
		// Copies are compared so that zeroing the seconds does not alter the dates that are
		// written out below.
		earliestDateToCheck.setSeconds(0);
		final Date latestDateToCheck = new Date(latestDate.getTime());
		latestDateToCheck.setSeconds(0);
		
		SpiritGwtApplicationAccess.get().log().debug("updateDates: Check if they would be the same");
		SpiritGwtApplicationAccess.get().log().debug("updateDates: StartDate " + earliestDateToCheck.toLocaleString());
		SpiritGwtApplicationAccess.get().log().debug("updateDates: EndDate   " + latestDateToCheck.toLocaleString());
		
		//
		// Same dates -> expand to the whole day
		//
		if(earliestDateToCheck.toLocaleString().equals(latestDateToCheck.toLocaleString()))
		{
			// The two ends fell in the same minute, which happens for a lone segment without time
			// strings: its start and end both come from its name at the current time of day. The
			// range is then widened to 00:00:00..23:59:59 of that local day.
			earliestDate.setHours(0);
			earliestDate.setMinutes(0);
			earliestDate.setSeconds(0);
			
			latestDate.setHours(23);
			latestDate.setMinutes(59);
			latestDate.setSeconds(59);
		}
		
		//
		// Set dates but don't fire the value change to avoid loops
		//
		filterDatePanel.setDates(earliestDate, latestDate, false, false);
	}
	
	/**
	 * Reads the text before the first underscore as yy.MM.dd and returns that day at the current
	 * local time of day. Any failure (null, empty, no underscore, wrong format) is logged and
	 * reported as an error notification, and the current time is returned.
	 */
	protected long convertSegmentNameToMilliseconds(String segmentName)
	{
		SpiritGwtApplicationAccess.get().log().trace("convertSegmentNameToMilliseconds");
		
		Date currentDate = new Date();
		
		try
		{
			if(segmentName == null)
			{
				throw new IllegalArgumentException("Given SegmentName to create Milliseconds from it is NULL!");
			}
			
			if(segmentName.length() == 0)
			{
				throw new IllegalArgumentException("Given SegmentName to create Milliseconds from it is EMPTY!");
			}
			
			// Without an underscore indexOf gives -1, and substring(0, -1) throws. That exception
			// is caught below like the others.
			final String datePart = segmentName.substring(0, segmentName.indexOf("_"));
			
			// The pattern checks ranges only: month 01..12 and day 01..31. A day of 31 in a 30-day
			// month passes the check, and Date then rolls it into the first day of the next month.
			if(!datePart.matches("^\\d\\d[.](0[1-9]|1[012])[.](0[1-9]|[12][0-9]|3[01])$"))
			{
				throw new IllegalArgumentException("Given SegmentName to create Milliseconds from has an INVALID FORMAT! " + datePart);
			}
			
			// Date.getYear counts years since 1900. When it has three digits starting with 1,
			// prefixing that digit to segment year "07" gives 107, which setYear reads as
			// 1900+107.
			final String thisYear = String.valueOf(currentDate.getYear());
			
			final String[] splittedSegmentName = datePart.split("\\.");
			
			if(splittedSegmentName.length != 3)
			{
				throw new IllegalArgumentException("Was not able to parse the date part of given SegmentName! " + datePart);
			}
			
			String year 	= splittedSegmentName[0];
			final String month 	= splittedSegmentName[1];
			final String day 	= splittedSegmentName[2];
			
			//
			// Prefix the two-digit year with the first digit of this year's value (years since 1900)
			//
			year = thisYear.substring(0, 1) + year;		
			
			//
			// Set values to current date (month is zero based)
			//
			currentDate.setDate(1);
			// setDate(1) above runs before the year and month change, so a current day that the
			// target month lacks cannot roll the date over. The real day is applied last.
			currentDate.setYear(Integer.valueOf(year));
			currentDate.setMonth (Integer.valueOf(month) - 1);
			currentDate.setDate(Integer.valueOf(day));
		}
		catch(Exception e)
		{
			final String errorMsg = "There was an error parsing the name of the selected SegmentInfo(s)!";

			SpiritGwtApplicationAccess.get().log().error("There was an error parsing the name of the selected SegmentInfo(s)!", e, segmentName);
			SpiritGwtApplicationAccess.get().notification().error("SegmentInfoName-Parsing", "There was an error parsing the name of the selected SegmentInfo(s)!", e);
		}
		
		// When any check above threw, currentDate was never changed, so the current time is
		// returned.
		return currentDate.getTime();
	}
	
	@Override
	public void setDates(Date dateFrom, Date dateTo, boolean fireValueChangeEvent) 
	{
		// Forwards to the date panel, with false in the last argument, as updateDates also passes.
		filterDatePanel.setDates(dateFrom, dateTo, fireValueChangeEvent, false);
	}
	
	@Override
	public void setDateFrom(Date dateFrom, boolean fireValueChangeEvent) 
	{
		filterDatePanel.setDateFrom(dateFrom, fireValueChangeEvent, false);
	}
	
	@Override
	public void setDateTo(Date dateTo, boolean fireValueChangeEvent) 
	{
		filterDatePanel.setDateTo(dateTo, fireValueChangeEvent, false);
	}
	
	@Override
	public void setKeyUpHandlerTextAndIdPanel(KeyUpHandler keyUpHandler)
	{
		// The same handler instance is attached to both the text widget and the id widget.
		filterTextAndIdPanel.setKeyUpHandlerTextWidget(keyUpHandler);
		filterTextAndIdPanel.setKeyUpHandlerIdWidget(keyUpHandler);
	}
	
	/**
	 * In each config array, index 1 is the map key and the first DistinctField argument, and index
	 * 0 is the second argument, so each array needs at least two entries. A repeated index 1
	 * replaces the earlier field but keeps its first position in the map. Existing panels and
	 * distinctFieldsActive are not updated.
	 */
	@Override
	public void setDistinctFields(ArrayList<String[]> distinctFields)
	{
		SpiritGwtApplicationAccess.get().log().debug("setDistinctFields: " + distinctFields.size());
		
		clearDistinctFields();
		
		for(String[] currentDistinctField : distinctFields)
		{
			SpiritGwtApplicationAccess.get().log().debug("Adding DistinctField: " + currentDistinctField[1] + " || " + currentDistinctField[0]);
			
			this.distinctFields.put(currentDistinctField[1], new DistinctField(currentDistinctField[1], currentDistinctField[0]));
		}

		// Pass extracted distinct fields to distinctfieldsleftover list -> so that each panel get all nice left over list to choose from
		distinctFieldsLeftOver.addAll(this.distinctFields.values());
	}

	/**
	 * Empties both lists in place. The panels hold the left-over list instance, so they see it
	 * empty.
	 */
	protected void clearDistinctFields() 
	{
		distinctFields.clear();
		distinctFieldsLeftOver.clear();
	}
	
	@Override
	public void addChangeHandlerFilterPresetPanelDistinctValuesListBox(ChangeHandler changeHandler)
	{
		filterPresetPanelDistinctValues.addChangeHandlerListBoxPreset(changeHandler);
	}
	
	@Override
	public void addEndpointSelectionChangeHandler(ChangeHandler selectionChangeHandler)
	{
		filterIndexSegmentPanel.addEndpointSelectionChangeHandler(selectionChangeHandler);
	}
	
	@Override
	public WSE getSelectedEndpointUrl()
	{
		return filterIndexSegmentPanel.getSelectedEndpointUrl();
	}
	
	@Override
	public void setClickHandlerButtonQueryIndexSegments(ClickHandler clickHandler) 
	{
		filterIndexSegmentPanel.setClickHandlerButtonQueryIndexSegments(clickHandler);
	}
	
	@Override
	public void addClickHanderFilterPresetPanelDistinctValuesMinimizeButton(ClickHandler clickHandler)
	{
		filterPresetPanelDistinctValues.addClickHandlerButtonMinimize(clickHandler);
	}
	
	@Override
	public void addClickHanderFilterPresetPanelDistinctValuesMaximizeButton(ClickHandler clickHandler)
	{
		filterPresetPanelDistinctValues.addClickHandlerButtonMaximize(clickHandler);
	}
	
	@Override
	public void addClickHanderFilterPresetPanelDistinctValuesCloseButton(ClickHandler clickHandler)
	{
		filterPresetPanelDistinctValues.addClickHandlerButtonClose(clickHandler);
	}
	
	@Override
	public boolean isPresetDistinctValuesSelected()
	{
		return filterPresetPanelDistinctValues.isPresetSelected();
	}
	
	@Override
	public void clearDistinctFilterValues()
	{
		for(FilterDistinctValuePanel currentFilterDistinctValuePanel : filterDistinctPanels)
		{
			currentFilterDistinctValuePanel.clearDistinctFilterValues();
		}
 	}
	
	@Override
	public void clearId(boolean fireValueChangeEvent)
	{
		filterTextAndIdPanel.clearId(fireValueChangeEvent);
	}

	@Override
	public void clearText(boolean fireValueChangeEvent)
	{
		filterTextAndIdPanel.clearText(fireValueChangeEvent);
	}

	@Override
	public void clearTextAndId(boolean fireValueChangeEvent)
	{
		filterTextAndIdPanel.clearTextAndId(fireValueChangeEvent);
	}
	
	@Override
	public void setClickHandlerButtonApplyTextAndIdPanel(ClickHandler clickHandler)
	{
		filterTextAndIdPanel.setClickHandlerButtonApplyTextAndIdPanel(clickHandler);
	}
	
	@Override
	public void setClickHandlerButtonResetTextAndIdPanel(ClickHandler clickHandler)
	{
		filterTextAndIdPanel.setClickHandlerButtonResetTextAndIdPanel(clickHandler);
	}

	@Override
	public void setIndexSplitLogics(List<String> indexSplitLogics)
	{
		filterIndexSegmentPanel.setIndexSplitLogics(indexSplitLogics);
	}

	@Override
	public void showIndexSegmentDataStatusEmpty() 
	{
		filterIndexSegmentPanel.showIndexSegmentDataStatusEmpty();
	}

	@Override
	public void showIndexSegmentDataStatusNoResult()
	{
		filterIndexSegmentPanel.showIndexSegmentDataStatusNoResult();
	}

	@Override
	public void showIndexSegmentDataStatusFailed()
	{
		filterIndexSegmentPanel.showIndexSegmentDataStatusFailed();
	}
	
	@Override
	public void showIndexSegmentLoadingState()
	{
		filterIndexSegmentPanel.showIndexSegmentLoadingState();
	}
	
	/**
	 * Does nothing when the label is not bound. Null or empty text clears the label, and null or
	 * empty color removes the inline color so the inherited colour applies.
	 */
	@Override
	public void displayStlEndpoint(String text, String color)
	{
		if(labelStlEndpoint != null)
		{
			labelStlEndpoint.setText("");
			if(!(text == null || text.isEmpty())) labelStlEndpoint.setText(text);
			
			panelStlEndpoint.getElement().getStyle().clearColor();
			if(!(color == null || color.isEmpty())) panelStlEndpoint.getElement().getStyle().setColor(color);
		}
	}
	
	@Override
	public void setHandlerFilterPresetPanelDistinctFieldsSave(
			ActionHandler<List<String>> handlerSave) 
	{
		filterPresetPanel.setHandlerSavePresets(handlerSave);
	}
	
	@Override
	public void addPresetDistinctFields(List<String> preset, boolean setSelected)
	{
		filterPresetPanel.addPresetDistinctFields(preset, setSelected);
	}
	
	@Override
	public void addPresetDistinctFields(String preset, boolean setSelected)
	{
		filterPresetPanel.addPresetDistinctFields(preset, setSelected);
	}
	
	@Override
	public void addPresetDistinctValues(STLDistinctPresetItem distinctPresetItem, boolean setSelected, boolean fireChangeEvent)
	{
		filterPresetPanelDistinctValues.addPresetDistinctValues(distinctPresetItem, setSelected, fireChangeEvent);
	}
	
	@Override
	public void setHandlerFilterPresetPanelDistinctValuesSave(
			ActionHandler<List<STLDistinctPresetItem>> handlerSave) 
    {
    	filterPresetPanelDistinctValues.setHandlerSavePresets(handlerSave);
    }

	/**
	 * Only the first error since the last reset is stored. While the indicator is visible, later
	 * calls keep the earlier texts.
	 */
	protected void showPartialError(PartialErrorIndicator partialErrorIndicator, String subject, String errorText, String errorToolTip)
	{
		if(!partialErrorIndicator.isVisible())
		{
			// Set text
			partialErrorIndicator.setTextPartialErrorsSubject(subject);
			partialErrorIndicator.setTextPartialErrors(errorText);
			partialErrorIndicator.setTextPartialErrorsToolTip(errorToolTip);
			
			partialErrorIndicator.show();
		}
	}
	
	/**
	 * Clears all three texts, so displayPartialErrorNotification stays silent until
	 * showPartialError stores new ones.
	 */
	protected void resetPartialError(PartialErrorIndicator partialErrorIndicator)
	{
		// Reset whole data
		partialErrorIndicator.setTextPartialErrorsSubject(null);
		partialErrorIndicator.setTextPartialErrors(null);
		partialErrorIndicator.setTextPartialErrorsToolTip(null);
		
		partialErrorIndicator.reset();
	}

	protected void displayPartialErrorNotification(PartialErrorIndicator partialErrorIndicator)
	{
		displayPartialErrorNotification(partialErrorIndicator, false);
	}
	
	/**
	 * Shows a notification only when subject and text are both set and the message was not shown
	 * yet, or the caller forces it, as the indicator clicks do. The indicator is marked as shown
	 * before the notification is raised.
	 */
	protected void displayPartialErrorNotification(PartialErrorIndicator partialErrorIndicator, boolean ignoreAlreadyShown)
	{
		if((!partialErrorIndicator.isShownToUser() || ignoreAlreadyShown) &&
				partialErrorIndicator.getTextPartialErrorsSubject() != null && 
				partialErrorIndicator.getTextPartialErrors() != null)
		{
			partialErrorIndicator.setShownToUser(true);
			//
			// Display the GUI friendly error message
			//
			SpiritGwtApplicationAccess.get().notification().error(partialErrorIndicator.getTextPartialErrorsSubject(), partialErrorIndicator.getTextPartialErrors(), null);
		}
	}
	
	/**
	 * Stores the error if none is pending, then notifies unless the stored message was already
	 * shown.
	 */
	@Override
	public void showPartialErrorsLoadIndexSegments(String subject, String errorText, String errorToolTip)
	{
		showPartialError(partialErrorsIndicatorLoadIndexAndSegments, subject, errorText, errorToolTip);
		displayPartialErrorNotification(partialErrorsIndicatorLoadIndexAndSegments);
	}
	
	@Override
	public void resetPartialErrorsLoadIndexSegments()
	{
		resetPartialError(partialErrorsIndicatorLoadIndexAndSegments);
	}
	
	@Override
	public void showPartialErrorsLoadDistinctValues(String subject, String errorText, String errorToolTip)
	{
		showPartialError(partialErrorsIndicatorLoadDistinctValues, subject, errorText, errorToolTip);
		displayPartialErrorNotification(partialErrorsIndicatorLoadDistinctValues);
	}
	
	@Override
	public void resetPartialErrorsLoadDistinctValues()
	{
		resetPartialError(partialErrorsIndicatorLoadDistinctValues);
	}
	
	@Override
	public void showPartialErrorsQueryOverview(String subject, String errorText, String errorToolTip)
	{
		showPartialError(partialErrorsIndicatorQueryOverview, subject, errorText, errorToolTip);
		displayPartialErrorNotification(partialErrorsIndicatorQueryOverview);
	}
	
	@Override
	public void resetPartialErrorsQueryOverview()
	{
		resetPartialError(partialErrorsIndicatorQueryOverview);
	}
	
	/**
	 * Resets the indicators in a fixed order: index segments, distinct values, then query
	 * overview.
	 */
	@Override
	public void resetPartialErrorsAll()
	{
		resetPartialErrorsLoadIndexSegments();
		resetPartialErrorsLoadDistinctValues();
		resetPartialErrorsQueryOverview();
	}

	/**
	 * GWT.create on this interface generates the binder that builds the widget tree for this owner
	 * class.
	 */
	interface TransactionlogFilterPanelImplUiBinder extends UiBinder<Widget, TransactionlogFilterPanelImpl> {}
	
	/**
	 * distinctValues holds the selections of the panels up to the split index, and distinctFields
	 * holds the active fields after it.
	 */
	public interface DistinctFilterChangeHandler 
	{
		void onChange(List<STLDistinct> distinctValues, List<DistinctField> distinctFields);
	}
	
	/**
	 * Receives both ends of the range as they stand after a change made in the date panel.
	 */
	public interface DateChangeHandler
	{
		void onChange(Date dateFrom, Date dateTo);
	}
	
	/**
	 * Receives the segment selection as read after updateDates has already adjusted the dates.
	 */
	public interface IndexSegmentsChangeHandler
	{
		void onChange(List<STLSegmentInfo> segmentInfos);
	}
}
