/*
 * Loads forward queue overview entries over RPC, groups them by a field the user picks in the
 * view, and lets the view show either all groups or a single group picked as a filter. A query
 * clears all held state and calls the service. On success it stores the entries, regroups them and
 * reapplies the last filter choice. Grouping rebuilds two shared collections, the group map and
 * the list of distinct group names, and filtering reads the group map, so grouping must run before
 * filtering on fresh data. The filter choice is kept across reloads so the view can restore it.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.clientfactory.ClientFactoryForwardQueue;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.ForwardQueueOverviewFields;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.GroupByValueExtractor;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.GroupByValueExtractorActive;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.GroupByValueExtractorErrorStatus;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.GroupByValueExtractorForwardGroup;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.GroupByValueExtractorNoGroup;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.GroupByValueExtractorOrderStatus;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.GroupByValueExtractorRetry;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ForwardQueueOverviewView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtofw.creator.DtoCreatorFacClFW;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForwardQueueOverviewPresenterImpl
		extends PresenterBase<ForwardQueueOverviewPresenter, ForwardQueueOverviewView> implements ForwardQueueOverviewPresenter
{
	// Fields
	protected ClientFactoryForwardQueue clientFactoryForwardQueue = GWT.create(ClientFactoryForwardQueue.class);
	protected ForwardQueueGetConfigRsp moduleConfig;
	/**
	 * Last entries received from the service. It is null after clearAll() and until a non-null
	 * response arrives, and in that case group() leaves the view untouched.
	 */
	protected List<ForwardQueueOverviewClientDto> forwardQueueOverviewClientDtos;

	/**
	 * Chosen anew on each grouping from the view's group-by choice; when the view reports no
	 * choice, the previous extractor is kept.
	 */
	protected GroupByValueExtractor groupByValueExtractor;
	/**
	 * Distinct group names in the order they first appear in the data, offered to the view as
	 * filter options.
	 */
	protected List<String> filterValues = new ArrayList<String>();
	/**
	 * Maps each group name to its entries; rebuilt by each group() call and read by applyFilter().
	 * Being a HashMap, its key order is not defined.
	 */
	protected HashMap<String, List<ForwardQueueOverviewClientDto>> forwardQueueOverviewGroups = new HashMap<String, List<ForwardQueueOverviewClientDto>>();
	/**
	 * Filter value last read from the view. clearAll() does not reset it, so it outlives a reload
	 * and applyRecentFilter() can put it back.
	 */
	protected String lastSelectedFilterValue = null;

	/**
	 * Runs once when the class is loaded, before any instance exists: fetches the DTO info factory
	 * singleton and registers a client DTO creator factory with the group creator registry.
	 */
	static
	{
		DtoInfoFacFW.getInstance();
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());

	} // Constructor
	public ForwardQueueOverviewPresenterImpl(final ModuleContext<ForwardQueueOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
			final ForwardQueueOverviewView view, final ForwardQueueGetConfigRsp moduleConfig) throws Exception
	{
		super(moduleContext, view);

		this.moduleConfig = moduleConfig;

	}

	/**
	 * Hands the view this presenter and reports success at once; nothing here waits on the server.
	 */
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		view.setPresenter(this);
		// execute the callback to notify that this has succeeded
		callback.onSuccess(true);
	}

	/**
	 * Binds the view, runs init(), then reports success; data is loaded later on activation, not
	 * here.
	 */
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		bind();
		init();

		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}

	public void bind()
	{
		view.setPresenter(this);
	}

	/**
	 * Casts the inherited view field to the overview view type.
	 */
	@Override
	public ForwardQueueOverviewView getView()
	{
		return (ForwardQueueOverviewView) view;
	}

	private void init()
	{
		// intentionally empty
	}

	// View methods
	@Override
	public void queueOverviewQuery()
	{
		// Writes the current log level to the GWT development log, both as its name and as its
		// number.
		GWT.log(SpiritGwtApplicationAccess.get().log().getLogLevel().toString());
		GWT.log(String.valueOf(SpiritGwtApplicationAccess.get().log().getLogLevel().toInt()));
		SpiritGwtApplicationAccess.get().log().trace("QueueOverviewQuery");

		// The loading, finished and failed messages share this base text; only the base is passed
		// to the notification callback wrapper.
		String logAction = "Loading overview ForwardQueues";
		String logActionLoading = logAction + " ...";
		String logActionFinished = logAction + " finished!";
		String logActionError = logAction + " failed!";

		ForwardQueueOverviewQueryRq forwardQueueOverviewQueryRq = new ForwardQueueOverviewQueryRq();
		SpiritGwtApplicationAccess.get().log().info(logActionLoading, forwardQueueOverviewQueryRq);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, forwardQueueOverviewQueryRq);

		// Drops the old entries, groups, filter options and panel before the request, so stale
		// data is not shown while loading.
		this.clearAll();
		view.showLoadingIndicator();
		// The plain callback is wrapped in AsyncCallbackNotification together with the log action
		// text and a true flag.
		clientFactoryForwardQueue.getRpcService().queueOverviewQuery(forwardQueueOverviewQueryRq, new AsyncCallbackNotification<ForwardQueueOverviewQueryRsp>(
				new AsyncCallback<ForwardQueueOverviewQueryRsp>()
		{
			@Override
			public void onSuccess(ForwardQueueOverviewQueryRsp result)
			{
				// A null response leaves the state cleared by clearAll() as it is.
				if (result != null)
				{
					ForwardQueueOverviewPresenterImpl.this.setForwardQueueOverviewClientDtos(result.getListForwardQueueOverviewClientDto());
				}
			}

			@Override
			public void onFailure(Throwable caught)
			{
				// On failure nothing is stored; the view is only asked to show a failed data
				// status.
				view.showDataStatusFailed();
			}
		}, logAction, true));
	}

	/**
	 * Stores the new entries, rebuilds groups and filter options from them, then reapplies the
	 * last filter so the view keeps the user's selection after a reload.
	 */
	protected void setForwardQueueOverviewClientDtos(List<ForwardQueueOverviewClientDto> forwardQueueOverviewClientDtos)
	{
		SpiritGwtApplicationAccess.get().log().trace("SetForwardQueueOverviewClientDtos");
		this.forwardQueueOverviewClientDtos = forwardQueueOverviewClientDtos;
		this.group();
		this.applyRecentFilter();
	}

	/**
	 * Adds each entry to the list under its extracted group name and records that name as a filter
	 * value. Example: entries A, B, C with extracted values X, Y, X give groups X to [A, C] and Y
	 * to [B], and filter values [X, Y]. Expects clear() to have run first, because existing lists
	 * are appended to.
	 */
	protected void createGroups(List<ForwardQueueOverviewClientDto> forwardQueueOverviewClientDtos)
	{
		SpiritGwtApplicationAccess.get().log().trace("CreateGroups");
		for (ForwardQueueOverviewClientDto currentForwardQueueOverviewClientDto : forwardQueueOverviewClientDtos)
		{
			String groupName = groupByValueExtractor.getValue(currentForwardQueueOverviewClientDto);
			this.addFilterValue(groupName);

			List<ForwardQueueOverviewClientDto> forwardQueueOverviewDtos = forwardQueueOverviewGroups.get(groupName);
			if (forwardQueueOverviewDtos != null)
			{
				forwardQueueOverviewDtos.add(currentForwardQueueOverviewClientDto);
			}
			else
			{
				forwardQueueOverviewDtos = new ArrayList<ForwardQueueOverviewClientDto>();
				forwardQueueOverviewDtos.add(currentForwardQueueOverviewClientDto);
				forwardQueueOverviewGroups.put(groupName, forwardQueueOverviewDtos);
			}
		}
	}

	/**
	 * Maps the view's group-by name to an extractor by comparing it with the
	 * ForwardQueueOverviewFields constant names; any other non-null name falls back to the
	 * no-group extractor.
	 */
	protected void determineGroupByValueExtractor()
	{
		SpiritGwtApplicationAccess.get().log().trace("DetermineGroupByValueExtractor");
		SpiritGwtApplicationAccess.get().log().info("SelectedGroupByValue: " + view.getSelectedGroupByValue());
		String groupByValue;
		if ((groupByValue = view.getSelectedGroupByValue()) != null)
		{
			if (groupByValue.equals(ForwardQueueOverviewFields.ForwardGroup.name()))
			{
				this.groupByValueExtractor = new GroupByValueExtractorForwardGroup();
			}
			else if (groupByValue.equals(ForwardQueueOverviewFields.Active.name()))
			{
				this.groupByValueExtractor = new GroupByValueExtractorActive();
			}
			else if (groupByValue.equals(ForwardQueueOverviewFields.OrderStatus.name()))
			{
				this.groupByValueExtractor = new GroupByValueExtractorOrderStatus();
			}
			else if (groupByValue.equals(ForwardQueueOverviewFields.Retry.name()))
			{
				this.groupByValueExtractor = new GroupByValueExtractorRetry();
			}
			else if (groupByValue.equals(ForwardQueueOverviewFields.ErrorStatus.name()))
			{
				this.groupByValueExtractor = new GroupByValueExtractorErrorStatus();
			}
			else
			{
				this.groupByValueExtractor = new GroupByValueExtractorNoGroup();
			}
		}
		SpiritGwtApplicationAccess.get().log().info("determineGroupByValueExtractor::Finished");
	}

	/**
	 * Empties the group map and filter values but keeps the loaded entries, so group() can rebuild
	 * from them.
	 */
	protected void clear()
	{
		SpiritGwtApplicationAccess.get().log().trace("Clear");
		forwardQueueOverviewGroups.clear();
		filterValues.clear();
	}

	@Override
	public void group()
	{
		SpiritGwtApplicationAccess.get().log().trace("Group");
		// Clearing first means a regroup never mixes old and new group names.
		this.clear();

		// With no data the collections stay empty and the view is not updated.
		if (forwardQueueOverviewClientDtos != null && !forwardQueueOverviewClientDtos.isEmpty())
		{
			determineGroupByValueExtractor();

			this.createGroups(forwardQueueOverviewClientDtos);

			SpiritGwtApplicationAccess.get().log().info("setForwardQueueOverviewItems");
			// The view gets the full group map first; applyFilter() may then replace it with a map
			// holding only one group.
			view.setForwardQueueOverviewItems(forwardQueueOverviewGroups);

			SpiritGwtApplicationAccess.get().log().info("setFilterValues");
			view.setFilterValues(filterValues);
		}
	}

	protected void addFilterValue(String filterValue)
	{
		SpiritGwtApplicationAccess.get().log().trace("AddFilterValue");
		// Keeps filterValues free of duplicates; contains() is a linear scan for each entry.
		if (!filterValues.contains(filterValue))
		{
			filterValues.add(filterValue);
		}
	}

	@Override
	public void applyFilter()
	{
		SpiritGwtApplicationAccess.get().log().trace("ApplyFilter");
		// The value is recorded even when null, so choosing no filter is remembered too.
		String selectedFilterValue = view.getSelectedFilterValue();
		lastSelectedFilterValue = selectedFilterValue;
		if (selectedFilterValue != null)
		{
			// Builds a map with only the selected group and leaves the full group map intact for
			// later filter changes.
			HashMap<String, List<ForwardQueueOverviewClientDto>> filteredGroups = new HashMap<String, List<ForwardQueueOverviewClientDto>>();
			filteredGroups.put(selectedFilterValue, forwardQueueOverviewGroups.get(selectedFilterValue));
			view.setForwardQueueOverviewItems(filteredGroups);
		}
		else
		{
			// With no selection every group is shown.
			view.setForwardQueueOverviewItems(forwardQueueOverviewGroups);
		}
	}

	protected void applyRecentFilter()
	{
		SpiritGwtApplicationAccess.get().log().trace("ApplyRecentFilter");
		// The memory is cleared only when the view accepts the remembered value as its selection;
		// applyFilter() below then reads the view's selection and records it again.
		if (lastSelectedFilterValue != null && view.setSelectedFilterValue(lastSelectedFilterValue))
		{
			lastSelectedFilterValue = null; // Only apply once.
		}

		// Runs in every case, so the view shows either the restored filter or whatever selection
		// it already holds.
		this.applyFilter();
	}

	// Presenter methods
	public void onActivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnActivate");
		// reload the overview on every activation
		queueOverviewQuery();
	}

	public void onFirstActivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnFirstActivate");
	}

	public void onPassivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-onPassivate");
	}

	/**
	 * Resets to the state before any load: clear(), then dropping the entries and clearing the
	 * view's filter options and queue panel. The remembered filter value is left alone.
	 */
	protected void clearAll()
	{
		this.clear();

		this.forwardQueueOverviewClientDtos = null;
		view.clearFilterValues();
		view.clearForwardQueuePanel();
	}
}
