/*
 * Shows subscription records (IhesubsDto) in a paged cell table with text columns for IDs,
 * references, times and topic, plus two button columns. The "Show" button in the Adhoc Query
 * column fetches the query text for the row's subscription ID with an asynchronous remote call on
 * the first click. It stores the text on the row object so later clicks skip the server, and then
 * opens one shared info window. The "Show notifications" button passes the row to the handler set
 * through setActionHandlerSelectSubscription. Sorting uses a list sort handler over the data
 * provider's backing list, with one comparator for each text or date column.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.table;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.view.client.ListDataProvider;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetAdhocQueryRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetAdhocQueryRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.client.EhrRS_DsubManagementGwtModule;
import com.lanbelor.gwt.gui.client.cell.SpiritButtonCell;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.window.WindowDsubInfo;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.lanbelor.xds.dsub.dto.IhesubsDto;

import java.util.Comparator;

public class TableDsubSubscriptions extends TableDsubBase<IhesubsDto>
{
    // Action handlers
    protected ActionHandler<IhesubsDto> actionHandlerSelectSubscription;

    protected ActionHandler<IhesubsDto> actionHandlerLoadAdhocQuery;

    // Widgets
    protected WindowDsubInfo windowInfoAdhocQuery;

    //////////////////////////////////////////////////
    //
    //                 TableDsubSubscriptions()
    //
    //////////////////////////////////////////////////
    /**
     * Default constructor. Does not initialize table or columns.
     */
    public TableDsubSubscriptions()
    {
        // Passes a default page size of 10 to the base. Until initTable and initColumns have run,
        // the table has no columns or data provider, and the adhoc query window does not exist
        // yet.
        super(10);
    }

    //////////////////////////////////////////////////
    //
    //                 TableDsubSubscriptions(int)
    //
    //////////////////////////////////////////////////
    /**
     * Constructor.
     *
     * @param pageSize specifies the page size
     */
    public TableDsubSubscriptions(int pageSize)
    {
        super(pageSize);
        // initTable creates the adhoc query window that the Adhoc Query button opens later, so
        // both init calls must finish before any row is clicked.
        initTable();
        initColumns();
    }

    //////////////////////////////////////////////////
    //
    //                 initTable()
    //
    //////////////////////////////////////////////////
    /**
     * Initializes table
     */
    protected void initTable()
    {
        // The style names here and in the columns come from the inherited resources bundle.
        addStyleName(resources.gss().dsubTable());

        // Init empty table widget
        emptyTableWidget = new Label("No subscriptions");
        emptyTableWidget.addStyleName(resources.gss().emptyTableWidget());

        // Set widget as empty table widget
        setEmptyTableWidget(emptyTableWidget);

        // Init adhoc query window
        windowInfoAdhocQuery = new WindowDsubInfo("Adhoc Query", "");
    }

    //////////////////////////////////////////////////
    //
    //                 initColumns()
    //
    //////////////////////////////////////////////////
    /**
     * Adds chosen columns to the table
     */
    protected void initColumns()
    {
        // SUBID
        TextColumn<IhesubsDto> columnSubid = new TextColumn<IhesubsDto>()
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                return getStringDisplay(object.getSubid());
            }
        };

        // Add column
        addColumn(columnSubid, "Subscription ID");

        // PATID
        TextColumn<IhesubsDto> columnPatid = new TextColumn<IhesubsDto>()
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                return getStringDisplay(object.getPatid());
            }

            // Columns holding long values (filter value, consumer reference, subscription
            // reference, topic expression) get the longText cell style.
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsDto object)
            {
                return resources.gss().longText();
            }
        };

        // Add column
        addColumn(columnPatid, "Filter Value");

        // SDATETIME
        TextColumn<IhesubsDto> columnSdatetime = new TextColumn<IhesubsDto>()
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                // Subscription time is shown through getDateDisplay, while termination time below
                // uses the ISO variant. Each date column sorts with the parser that matches its
                // display.
                return getDateDisplay(object.getSdatetime());
            }
        };

        // Add column
        addColumn(columnSdatetime, "Subscription Time");

        // CURL
        TextColumn<IhesubsDto> columnCurl = new TextColumn<IhesubsDto>()
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                return getStringDisplay(object.getCurl());
            }

            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsDto object)
            {
                return resources.gss().longText();
            }
        };

        // Add column
        addColumn(columnCurl, "Consumer Reference");

        // Adhoc Query
        // Init cell
        SpiritButtonCell cellAdhocQuery = new SpiritButtonCell(buttonCssClasses);

        // Init column
        Column<IhesubsDto, String> columnAdhocQuery = new Column<IhesubsDto, String>(cellAdhocQuery)
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                // The button label is constant; the field updater ignores this value and works
                // only with the row object.
                return "Show";
            }

            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsDto object)
            {
                // This style name is a literal, not one taken from the resource bundle.
                return "actionCell";
            }
        };

        // Set field updater
        columnAdhocQuery.setFieldUpdater(new FieldUpdater<IhesubsDto, String>()
        {
            // A null adquery means the query was never fetched for this row. After a successful
            // fetch it is never null again, because a blank result is replaced with a placeholder,
            // so later clicks go straight to the window.
            @Override
            public void update(int index, IhesubsDto object, String value)
            {
                // Get adhoc query
                String adhocQuery = object.getAdquery();

                // Check if adhoc query was already loaded
                if (adhocQuery == null)
                {
                    // Init request for the adhoc query
                    GetAdhocQueryRq getAdhocQueryRq = new GetAdhocQueryRq(object.getSubid());

                    // Init callback
                    AsyncCallback<GetAdhocQueryRsp> asyncCallbackAdhocQuery = new AsyncCallbackNotification<>(new AsyncCallback<GetAdhocQueryRsp>()
                    {
                        // The callback captures the row object, so the result is written to the
                        // same instance the table displays, even if the list was re-sorted in the
                        // meantime.
                        @Override
                        public void onSuccess(GetAdhocQueryRsp result)
                        {
                            // Init adhoc query
                            String adhocQueryFromResult = result.getAdhocQuery();

                            // Check if query is empty
                            if ((adhocQueryFromResult == null) || adhocQueryFromResult.trim().isEmpty())
                            {
                                // The placeholder is needed because showAdhocQuery skips blank
                                // text. If an empty or whitespace-only result were stored instead,
                                // the adquery would be non-null, no fetch would happen again, and
                                // the window would never open for this row.
                                adhocQueryFromResult = "Not available";
                            }

                            // Update dto
                            object.setAdquery(adhocQueryFromResult);

                            // Show query
                            showAdhocQuery(object);
                        }

                        // On failure, adquery stays null, so the next click on this row sends the
                        // request again.
                        @Override
                        public void onFailure(Throwable caught)
                        {

                        }
                    }, "GetAdhocQuery");

                    // Send request
                    EhrRS_DsubManagementGwtModule.Util.getInstance().getAdhocQuery(getAdhocQueryRq, asyncCallbackAdhocQuery);
                }
                else
                {
                    // Show query
                    showAdhocQuery(object);
                }
            }
        });

        // Add column
        addColumn(columnAdhocQuery, "Adhoc Query");

        // STOPDT
        TextColumn<IhesubsDto> columnStopdt = new TextColumn<IhesubsDto>()
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                // Termination time goes through the ISO date helpers for both display and sorting,
                // unlike subscription time.
                return getDateIsoDisplay(object.getStopdt());
            }
        };

        // Add column
        addColumn(columnStopdt, "Subscription Termination Time");

        // CHANGEURL
        TextColumn<IhesubsDto> columnChangeurl = new TextColumn<IhesubsDto>()
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                return getStringDisplay(object.getChangeurl());
            }

            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsDto object)
            {
                return resources.gss().longText();
            }
        };

        // Add column
        addColumn(columnChangeurl, "Subscription Reference");

        // SUBPOL
        TextColumn<IhesubsDto> columnSubpol = new TextColumn<IhesubsDto>()
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                return getStringDisplay(object.getSubpol());
            }

            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsDto object)
            {
                return resources.gss().longText();
            }
        };

        // Add column
        addColumn(columnSubpol, "Topic Expression");

        // Show notifications
        // Init cell
        SpiritButtonCell cellButton = new SpiritButtonCell(buttonCssClasses);

        // Init column
        Column<IhesubsDto, String> columnButton = new Column<IhesubsDto, String>(cellButton)
        {
            @Override
            public String getValue(IhesubsDto object)
            {
                return "Show notifications";
            }

            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsDto object)
            {
                return "actionCell";
            }
        };

        // Set field updater
        columnButton.setFieldUpdater(new FieldUpdater<IhesubsDto, String>()
        {
            @Override
            public void update(int index, IhesubsDto object, String value)
            {
                // Check if handler was defined
                if (actionHandlerSelectSubscription != null)
                {
                    actionHandlerSelectSubscription.onAction(object);
                }
            }
        });

        // Add column
        addColumn(columnButton, "Action");

        // Create list data provider
        dataProvider = new ListDataProvider<>();
        // Binding the provider to this table makes changes to its list show up in the rows. The
        // sort handler built next sorts that same list in place, so a header click reorders the
        // displayed rows without copying the data.
        dataProvider.addDataDisplay(this);

        // Create list handler
        ColumnSortEvent.ListHandler<IhesubsDto> sortHandler =  new ColumnSortEvent.ListHandler<>(dataProvider.getList());

        // Add column sort handler
        addColumnSortHandler(sortHandler);

        // Sort data
        // Subid
        columnSubid.setSortable(true);

        // Set comparator
        sortHandler.setComparator(columnSubid, new Comparator<IhesubsDto>()
        {
            // Only the text and date columns get comparators. The two button columns return
            // constant labels and stay unsortable.
            @Override
            public int compare(IhesubsDto o1, IhesubsDto o2)
            {
                return compareStrings(o1.getSubid(), o2.getSubid());
            }
        });

        // Patid
        columnPatid.setSortable(true);

        // Set comparator
        sortHandler.setComparator(columnPatid, new Comparator<IhesubsDto>()
        {
            @Override
            public int compare(IhesubsDto o1, IhesubsDto o2)
            {
                return compareStrings(o1.getPatid(), o2.getPatid());
            }
        });

        // Sdatetime
        columnSdatetime.setSortable(true);

        // Set comparator
        sortHandler.setComparator(columnSdatetime, new Comparator<IhesubsDto>()
        {
            @Override
            public int compare(IhesubsDto o1, IhesubsDto o2)
            {
                // Both values are turned into dates with getDate before comparing, so the order is
                // by time and not by the text of the value.
                return compareDates(getDate(o1.getSdatetime()), getDate(o2.getSdatetime()));
            }
        });

        // Curl
        columnCurl.setSortable(true);

        // Set comparator
        sortHandler.setComparator(columnCurl, new Comparator<IhesubsDto>()
        {
            @Override
            public int compare(IhesubsDto o1, IhesubsDto o2)
            {
                return compareStrings(o1.getCurl(), o2.getCurl());
            }
        });

        // Stopdt
        columnStopdt.setSortable(true);

        // Set comparator
        sortHandler.setComparator(columnStopdt, new Comparator<IhesubsDto>()
        {
            @Override
            public int compare(IhesubsDto o1, IhesubsDto o2)
            {
                // Stop times are parsed with getDateIso, the parser matching how this column is
                // displayed.
                return compareDates(getDateIso(o1.getStopdt()), getDateIso(o2.getStopdt()));
            }
        });

        // Changeurl
        columnChangeurl.setSortable(true);

        // Set comparator
        sortHandler.setComparator(columnChangeurl, new Comparator<IhesubsDto>()
        {
            @Override
            public int compare(IhesubsDto o1, IhesubsDto o2)
            {
                return compareStrings(o1.getChangeurl(), o2.getChangeurl());
            }
        });

        // Subpol
        columnSubpol.setSortable(true);

        // Set comparator
        sortHandler.setComparator(columnSubpol, new Comparator<IhesubsDto>()
        {
            @Override
            public int compare(IhesubsDto o1, IhesubsDto o2)
            {
                return compareStrings(o1.getSubpol(), o2.getSubpol());
            }
        });
    }

    //////////////////////////////////////////////////
    //
    //                 setActionHandlerSelectSubscription()
    //
    //////////////////////////////////////////////////
    /**
     * Sets the 'select subscription' action handler
     *
     * @param actionHandlerSelectSubscription action handler for 'select subscription' event
     */
    public void setActionHandlerSelectSubscription(ActionHandler<IhesubsDto> actionHandlerSelectSubscription)
    {
        // Can be set or replaced at any time, since the button's updater reads this field on each
        // click. Passing null turns the button into a no-op.
        this.actionHandlerSelectSubscription = actionHandlerSelectSubscription;
    }

    //////////////////////////////////////////////////
    //
    //                 showAdhocQuery()
    //
    //////////////////////////////////////////////////
    /**
     * Shows adhoc query
     *
     * @param dto adhoc query record
     */
    protected void showAdhocQuery(IhesubsDto dto)
    {
        // A null row is ignored and opens nothing.
        if (dto != null)
        {
            showAdhocQuery(dto.getAdquery());
        }
    }

    //////////////////////////////////////////////////
    //
    //                 showAdhocQuery()
    //
    //////////////////////////////////////////////////
    /**
     * Shows adhoc query
     *
     * @param text query text
     */
    protected void showAdhocQuery(String text)
    {
        // Null or whitespace-only text opens nothing. For example, "  " trims to "", so the window
        // stays closed.
        if ((text != null) && (!text.trim().isEmpty()))
        {
            // The same window instance is reused for every row, so each call replaces its text
            // before opening it.
            windowInfoAdhocQuery.setPreformattedText(text);

            // Open window
            windowInfoAdhocQuery.open();
        }
    }
}
