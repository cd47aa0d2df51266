/*
 * Shows DSUB notification rows (IhesubsorderDto) in a paged, sortable, multi-select GWT cell table
 * built on TableDsubBase. The constructor first sets styles, the empty-table label, two info
 * windows and a checkbox selection model keyed by notification id, then adds the columns, the
 * ListDataProvider and the comparators for the sortable columns. Clicks leave the table in three
 * ways. The Show button fetches notification data from the server once, caches it on the row and
 * then opens a window; the error text opens its full text; Retry and Delete pass the row to
 * handlers given through the setters. A row's status text and style both come from comparing its
 * error counter with maxRetries.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.table;

import com.google.gwt.cell.client.ActionCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.ProvidesKey;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetNotificationDataRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetNotificationDataRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.client.EhrRS_DsubManagementGwtModule;
import com.lanbelor.gwt.gui.client.cell.SpiritActionCell;
import com.lanbelor.gwt.gui.client.cell.SpiritButtonCell;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.window.WindowDsubInfo;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Dsub Notifications table.
 */
public class TableDsubNotifications extends TableDsubBase<IhesubsorderDto>
{
    /**
     * Handles retry click actions.
     */
    protected ActionHandler<IhesubsorderDto> actionHandlerRetry;
    
    /**
     * Handles delete click actions.
     */
    protected ActionHandler<IhesubsorderDto> actionHandlerDelete;
    
    /**
     * The number maximum of failed attempts to process a notification allowed by the system.
     * It is used to determine whether a notification has failed at processing. The default
     * value is 3.
     */
    protected int maxRetries = 3;
    
    /**
     * Shared window for the error text of any row; showInfoWindow overwrites its title and text on
     * each call, so it only ever shows the last row clicked.
     */
    protected WindowDsubInfo windowInfo;
    /**
     * Separate window for notification data, filled with preformatted text so the layout of the
     * fetched data is kept.
     */
    protected WindowDsubInfo windowInfoNotificationData;
    
    /**
     * Initializes table with 10 rows per page.
     */
    public TableDsubNotifications()
    {
        // Defaults to ten rows per page and then runs the same setup as the sized constructor.
        this(10);
    }
    
    /**
     * Initializes table with custom rows per page.
     * 
     * @param pageSize  rows per page.
     */
    public TableDsubNotifications(final int pageSize)
    {
        // The base class is given the page size before any column exists; initTable and
        // initColumns then call inherited members such as resources, setSelectionModel and
        // addColumn.
        super(pageSize);
        
        // Must run before initColumns: the checkbox column reads getSelectionModel() when it
        // renders, and the windows it creates are used by the column click handlers.
        initTable();
        initColumns();
        
    }
    
    /**
     * Initialize table properties.
     */
    protected void initTable()
    {
        // Add styles 
        addStyleName(resources.gss().dsubTable());
        // Both style names stay on the widget together: the shared DSUB table style plus the
        // notification-specific one.
        addStyleName(resources.gss().tableNotification());
        
        // Add empty widget
        emptyTableWidget = new Label("No notifications");
        // The label gets its style before it is handed to the table; it is shown whenever the data
        // provider's list is empty.
        emptyTableWidget.addStyleName(resources.gss().emptyTableWidget());
        setEmptyTableWidget(emptyTableWidget);
        
        // Add info window
        windowInfo = new WindowDsubInfo();
        // Constructed with a fixed title and empty text; showNotificationData later sets only its
        // preformatted text, so the title stays the same.
        windowInfoNotificationData = new WindowDsubInfo("Notification Data", "");
        
        // Add selection model
        final SelectionModel<IhesubsorderDto> selectionModel = new MultiSelectionModel<IhesubsorderDto>(new ProvidesKey<IhesubsorderDto>()
        {
            // Rows are identified by their id, so selection survives re-rendering and re-sorting,
            // and two DTO objects with equal ids count as the same selected row.
            @Override
            public Object getKey(IhesubsorderDto item)
            {
                return item.getId();
            }
        });
        // With the checkbox manager, clicks in the checkbox column change the selection, while
        // clicks on other cells go to their own cells instead of selecting the row.
        setSelectionModel(selectionModel, DefaultSelectionEventManager.<IhesubsorderDto> createCheckboxManager());
        
    }
    
    /**
     * Initialize table columns and headers.
     */
    protected void initColumns()
    {
        // Checkbox
        Column<IhesubsorderDto, Boolean> checkColumn = new Column<IhesubsorderDto, Boolean>(new CheckboxCell(true, false))
        {
            // CheckboxCell(true, false) tells the table the cell handles selection itself; the
            // checked state is read from the selection model on every render, not stored in the
            // row.
            @Override
            public Boolean getValue(IhesubsorderDto object)
            {
                return TableDsubNotifications.this.getSelectionModel().isSelected(object);
            }
        };
        addColumn(checkColumn);
        
        // Id
        TextColumn<IhesubsorderDto> columnId = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                // Ids go through getStringDisplay like the other text columns, so every text
                // column formats missing values the same way.
                return TableDsubNotifications.this.getStringDisplay(object.getId());
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                // Ids, URLs, topics and subscription ids share the long-text style because these
                // values can be long.
                return resources.gss().longText();
            }
        };
        addColumn(columnId, "Notification ID");
        
        // Odatetime
        TextColumn<IhesubsorderDto> columnOdatetime = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                // Shown through getDateDisplay; the matching comparator below sorts with getDate
                // on the same field, so display and order use the same parsing.
                return TableDsubNotifications.this.getDateDisplay(object.getOdatetime());
            }
        };
        addColumn(columnOdatetime, "Processing Date");
        
        // Ref
        TextColumn<IhesubsorderDto> columnCurl = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                return TableDsubNotifications.this.getStringDisplay(object.getCurl());
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                return resources.gss().longText();
            }
        };
        addColumn(columnCurl, "Consumer Reference");
        
        // Show
        final SpiritButtonCell cell1 = new SpiritButtonCell(buttonCssClasses);
        // The button label is always "Show"; the cell never displays the data itself, it only
        // triggers the field updater below.
        Column<IhesubsorderDto, String> columnReso = new Column<IhesubsorderDto, String>(cell1)
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                return "Show";
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                return "actionCell";
            }
        };
        
        // Add the field updater to show the results.
        columnReso.setFieldUpdater(new FieldUpdater<IhesubsorderDto, String>()
        {
            @Override
            public void update(int index, final IhesubsorderDto object, String value)
            {
                // reso acts as a per-row cache: null means the data has not been fetched for this
                // row yet.
                String notificationData = object.getReso();
                
                // Only the first click on a row reaches the server; later clicks find reso set and
                // open the window straight away.
                if (notificationData == null)
                {
                    // Notification data are not loaded yet, request them from the server.
                    EhrRS_DsubManagementGwtModule.Util.getInstance().getNotificationData(new GetNotificationDataRq(object.getId()),
                            new AsyncCallbackNotification<GetNotificationDataRsp>(new AsyncCallback<GetNotificationDataRsp>()
                            {
                                @Override
                                public void onSuccess(GetNotificationDataRsp result)
                                {
                                    // The result is normalised before it is stored: a null or
                                    // blank payload becomes "Not available", so reso is not null
                                    // after any successful call.
                                    String notificationDataFromResult = result.getNotificationData();
                                    
                                    if (notificationDataFromResult == null || notificationDataFromResult.trim().isEmpty())
                                    {
                                        notificationDataFromResult = "Not available";
                                    }
                                    
                                    // Set notification data.
                                    object.setReso(notificationDataFromResult);
                                    
                                    // Called only after the reply arrives, because the RPC is
                                    // asynchronous and reso is empty until then.
                                    showNotificationData(object);
                                }
                                
                                // Nothing is stored on failure, so reso stays null and the next
                                // click on Show sends the request again; no window opens for this
                                // click.
                                @Override
                                public void onFailure(Throwable caught)
                                {
                                    
                                }
                            }, "GetNotificationData"));
                }
                else
                {
                    // Cached path: when reso was set earlier, whether by a previous fetch or by
                    // whoever loaded the row, the window opens without a server call.
                    showNotificationData(object);
                }
            }
        });
        addColumn(columnReso, "Notification Data");
        
        // ErrTxt
        ActionTextCell<IhesubsorderDto> actionTextCellErrortxt = new ActionTextCell<IhesubsorderDto>(new ActionTextHtmlRenderer.ActionTextProvider<IhesubsorderDto>()
        {
            public String getText(IhesubsorderDto object)
            {
                // The cell shows errtxt cut down by getReducedTextDisplay with a limit of 100, so
                // long error messages take little space in the grid.
                return TableDsubNotifications.this.getReducedTextDisplay(object.getErrtxt(), 100);
            }
        }, new ActionTextCell.ActionTextDelegate<IhesubsorderDto>()
        {
            @Override
            public void execute(IhesubsorderDto object)
            {
                // A click shows the whole error text in the shared info window, formatted by
                // getStringDisplay instead of cut down.
                showInfoWindow("Error Text", getStringDisplay(object.getErrtxt()));
            }
        });
        Column<IhesubsorderDto, IhesubsorderDto> columnErrortxt =
                new Column<IhesubsorderDto, IhesubsorderDto>(actionTextCellErrortxt)
        {
            @Override
            public IhesubsorderDto getValue(IhesubsorderDto object)
            {
                // The column passes the whole DTO to the cell, because both the text provider and
                // the click delegate need the row object, not a single field.
                return object;
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                return "actionTextCell";
            }
        };
        addColumn(columnErrortxt, "Error Text");
        
        // ErrStat
        TextColumn<IhesubsorderDto> columnErrstat = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                // getNotificationStatus maps errstat to 0, 1 or 2. With maxRetries 3, errstat 0
                // shows "Open", 2 shows "Retrying (2)" and 3 or more shows "Failed".
                int status = getNotificationStatus(object);
                
                StringBuilder sbStatus = new StringBuilder();
                if (status == 0)
                {
                    sbStatus.append("Open");
                }
                else if (status == 1)
                {
                    sbStatus.append("Retrying (");
                    // The raw errstat is appended only in the retrying case, so the shown number
                    // is always between 1 and maxRetries - 1.
                    sbStatus.append(object.getErrstat());
                    sbStatus.append(")");
                }
                else
                {
                    sbStatus.append("Failed");
                }
                
                
                return sbStatus.toString();
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                StringBuilder sbStyleNames = new StringBuilder();
                
                // Uses the same status as getValue, so each status always has its own colour
                // style: open, retrying or failed.
                int status = getNotificationStatus(object);
                if (status == 0)
                {
                    sbStyleNames.append(resources.gss().tableNotificationStatusOpen());
                }
                else if (status == 1)
                {
                    sbStyleNames.append(resources.gss().tableNotificationStatusRetrying());
                }
                else
                {
                    sbStyleNames.append(resources.gss().tableNotificationStatusFailed());
                }
                
                return sbStyleNames.toString();
            }
        };
        addColumn(columnErrstat, "Status");
        
        // Changeurl
        TextColumn<IhesubsorderDto> columnChangeurl = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                return TableDsubNotifications.this.getStringDisplay(object.getChangeurl());
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                return resources.gss().longText();
            }
        };
        addColumn(columnChangeurl, "SubscriptionReference");
        
        // Subpol
        TextColumn<IhesubsorderDto> columnSubpol = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                return TableDsubNotifications.this.getStringDisplay(object.getSubpol());
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                return resources.gss().longText();
            }
        };
        addColumn(columnSubpol, "Topic Expression");
        
        // Subid
        TextColumn<IhesubsorderDto> columnSubid = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                return TableDsubNotifications.this.getStringDisplay(object.getSubid());
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                return resources.gss().longText();
            }
        };
        addColumn(columnSubid, "Subscription ID");
        
        // Terminationdt
        TextColumn<IhesubsorderDto> columnTerminationdt = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                // The termination time uses the ISO date helpers, both for display and in its
                // comparator, unlike the other two date columns.
                return TableDsubNotifications.this.getDateIsoDisplay(object.getTerminationdt());
            }
        };
        addColumn(columnTerminationdt, "Subscription Termination Time");
        
        // Ptime
        TextColumn<IhesubsorderDto> columnPtime = new TextColumn<IhesubsorderDto>()
        {
            @Override
            public String getValue(IhesubsorderDto object)
            {
                return TableDsubNotifications.this.getDateDisplay(object.getPtime());
            }
        };
        addColumn(columnPtime, "Processing Value");
        
        // Actions
        List<HasCell<IhesubsorderDto, ?>> cells = new ArrayList<HasCell<IhesubsorderDto, ?>>();
        // Retry notification button.
        cells.add(new ActionHasCell("Retry", new ActionCell.Delegate<IhesubsorderDto>()
        {
            @Override
            public void execute(IhesubsorderDto notification)
            {
                // Handlers are optional: until setActionHandlerRetry is called, clicking Retry
                // does nothing.
                if (actionHandlerRetry != null)
                {
                    actionHandlerRetry.onAction(notification);
                }
            }
        }));
        // Delete notification button.
        cells.add(new ActionHasCell("Delete", new ActionCell.Delegate<IhesubsorderDto>()
        {
            @Override
            public void execute(IhesubsorderDto notification)
            {
                // Same guard for Delete; the table never removes the row itself and leaves that to
                // the handler.
                if (actionHandlerDelete != null)
                {
                    actionHandlerDelete.onAction(notification);
                }
            }
        }));
        CompositeCell<IhesubsorderDto> cell2 = new CompositeCell<IhesubsorderDto>(cells);
        Column<IhesubsorderDto, IhesubsorderDto> columnActions = new Column<IhesubsorderDto, IhesubsorderDto>(cell2)
        {
            @Override
            public IhesubsorderDto getValue(IhesubsorderDto object)
            {
                // CompositeCell needs the whole row as its value, because each ActionHasCell
                // passes that same object on to its delegate.
                return object;
            }
            
            @Override
            public String getCellStyleNames(Cell.Context context, IhesubsorderDto object)
            {
                return "actionCell";
            }
        };
        addColumn(columnActions, "Actions");
        
        
        // Add the data provider
        dataProvider = new ListDataProvider<IhesubsorderDto>();
        // Connecting the provider makes the table render whatever is in dataProvider.getList();
        // changes to that list refresh the display.
        dataProvider.addDataDisplay(this);
        
        // Add a ColumnSortEvent.ListHandler to connect sorting to the java.util.List.
        ColumnSortEvent.ListHandler<IhesubsorderDto> sortHandler = new ColumnSortEvent.ListHandler<IhesubsorderDto>(dataProvider.getList());
        addColumnSortHandler(sortHandler);
        
        columnId.setSortable(true);
        sortHandler.setComparator(columnId, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                // Text columns compare their raw field values through compareStrings, not the
                // display strings, so the order follows the stored values.
                return compareStrings(o1.getId(), o2.getId());
            }
        });
        
        columnOdatetime.setSortable(true);
        sortHandler.setComparator(columnOdatetime, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                // Dates are parsed from the raw field with getDate before compareDates, so rows
                // sort by time and not by the text of the date.
                return compareDates(getDate(o1.getOdatetime()), getDate(o2.getOdatetime()));
            }
        });
        
        columnCurl.setSortable(true);
        sortHandler.setComparator(columnCurl, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                return compareStrings(o1.getCurl(), o2.getCurl());
            }
        });
        
        // Sorting here compares the cached reso values, so rows whose data has not been fetched
        // yet hold null and sort by that null value.
        columnReso.setSortable(true);
        sortHandler.setComparator(columnReso, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                return compareStrings(o1.getReso(), o2.getReso());
            }
        });
        
        columnErrstat.setSortable(true);
        sortHandler.setComparator(columnErrstat, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                // The status column sorts by the raw error counter, not by the 0/1/2 status; with
                // maxRetries 3, errstat 5 and 3 both show "Failed" but still sort apart.
                int errstat1 = o1.getErrstat();
                int errstat2 = o2.getErrstat();
                
                // Plain three-way comparison of two ints; it returns -1, 0 or 1 instead of a
                // subtraction result, which cannot overflow.
                if (errstat1 < errstat2)
                {
                    return -1;
                }
                else if (errstat1 == errstat2)
                {
                    return 0;
                }
                else
                {
                    return 1;
                }
            }
        });
        
        columnChangeurl.setSortable(true);
        sortHandler.setComparator(columnChangeurl, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                return compareStrings(o1.getChangeurl(), o2.getChangeurl());
            }
        });
        
        columnSubpol.setSortable(true);
        sortHandler.setComparator(columnSubpol, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                return compareStrings(o1.getSubpol(), o2.getSubpol());
            }
        });
        
        columnSubid.setSortable(true);
        sortHandler.setComparator(columnSubid, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                return compareStrings(o1.getSubid(), o2.getSubid());
            }
        });
        
        columnTerminationdt.setSortable(true);
        sortHandler.setComparator(columnTerminationdt, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                // Parsed with getDateIso to match getDateIsoDisplay used by this column's cell.
                return compareDates(TableDsubNotifications.this.getDateIso(o1.getTerminationdt()), TableDsubNotifications.this.getDateIso(o2.getTerminationdt()));
            }
        });
        
        columnPtime.setSortable(true);
        sortHandler.setComparator(columnPtime, new Comparator<IhesubsorderDto>()
        {
            @Override
            public int compare(IhesubsorderDto o1, IhesubsorderDto o2)
            {
                // The processing value column is shown with getDateDisplay and sorted with the
                // same getDate parsing as the processing date.
                return compareDates(getDate(o1.getPtime()), getDate(o2.getPtime()));
            }
        });
        
    }
    
    /**
     * Sets the actionHandlerRetry.
     * 
     * @param actionHandlerRetry
     */
    public void setActionHandlerRetry(ActionHandler<IhesubsorderDto> actionHandlerRetry)
    {
        // Read on every Retry click, so a handler set after construction takes effect without
        // rebuilding the columns.
        this.actionHandlerRetry = actionHandlerRetry;
    }
    
    /**
     * Sets the actionHandlerDelete.
     * 
     * @param actionHandlerDelete
     */
    public void setActionHandlerDelete(ActionHandler<IhesubsorderDto> actionHandlerDelete)
    {
        // Also read at click time; passing null turns the Delete button into a no-op again.
        this.actionHandlerDelete = actionHandlerDelete;
    }
    
    /**
     * The number maximum of failed attempts to process a notification allowed by the system.
     * It is used to determine whether a notification has failed at processing.
     * 
     * @return the maxRetries.
     */
    public int getMaxRetries()
    {
        return maxRetries;
    }
    
    /**
     * The number maximum of failed attempts to process a notification allowed by the system.
     * It is used to determine whether a notification has failed at processing.
     * 
     * @param maxRetries the maxRetries to set.
     */
    public void setMaxRetries(int maxRetries)
    {
        // Only stores the value; status text and styles of rows already drawn change the next time
        // the table redraws them.
        this.maxRetries = maxRetries;
    }
    
    /**
     * Helper method to determine whether a notification is open, being processed (retrying) or 
     * has failed at processing (failed).
     * 
     * @param notification  the IhesubsorderDto instance.
     * @return 0 for open, 1 for retrying and 2 for failed.
     */
    public int getNotificationStatus(IhesubsorderDto notification)
    {
        // Status is derived from errstat alone; the error text and dates play no part in it.
        int errorstat = notification.getErrstat();
        
        // Zero failed attempts means the notification is still open.
        if (errorstat == 0)
        {
            // Open
            return 0;
        }
        else if (errorstat > 0 && errorstat < maxRetries)
        {
            // Retrying
            return 1;
        }
        else
        {
            // Failed
            return 2;
        }
    }
    
    /**
     * HasCell for actions.
     */
    public static class ActionHasCell implements HasCell<IhesubsorderDto, IhesubsorderDto>
    {
        /**
         * One action cell per instance, built once in the constructor and handed out by getCell
         * for every row.
         */
        private ActionCell<IhesubsorderDto> cell;

        public ActionHasCell(String text, ActionCell.Delegate<IhesubsorderDto> delegate)
        {
            // SpiritActionCell renders a button with the given label and calls the delegate with
            // the row object when clicked; buttonCssClasses is used from this static nested class,
            // so it has to be reachable without a table instance.
            cell = new SpiritActionCell<IhesubsorderDto>(text, delegate, buttonCssClasses);
        }

        @Override
        public Cell<IhesubsorderDto> getCell()
        {
            return cell;
        }

        @Override
        public FieldUpdater<IhesubsorderDto, IhesubsorderDto> getFieldUpdater()
        {
            // No field updater is needed, because the click is handled entirely by the action
            // cell's delegate.
            return null;
        }

        @Override
        public IhesubsorderDto getValue(IhesubsorderDto object)
        {
            // Returns the row itself, which becomes the value the delegate receives on click.
            return object;
        }
    }
    
    /**
     * Shows information window.
     * 
     * @param title
     * @param message
     */
    protected void showInfoWindow(String title, String message)
    {
        // The title and text are set before open, so the window always shows the latest request
        // even if it was already open for another row.
        windowInfo.setWindowTitle(title);
        windowInfo.setText(message);
        windowInfo.open();
    }
    
    /**
     * Shows notification data extracted from notification IhesubsorderDto instance.
     * 
     * @param dto
     */
    protected void showNotificationData(IhesubsorderDto dto)
    {
        // A null row is ignored; otherwise the cached reso string decides whether anything is
        // shown.
        if (dto != null)
        {
            showNotificationData(dto.getReso());
        }
    }
    
    /**
     * Shows notification data window.
     * 
     * @param message
     */
    protected void showNotificationData(String message)
    {
        // Null or blank text opens no window. After a fetch reso is never blank, because "Not
        // available" replaced it, so only data loaded elsewhere can be skipped here.
        if (message != null && !message.trim().isEmpty())
        {
            windowInfoNotificationData.setPreformattedText(message);
            windowInfoNotificationData.open();
        }
    }
    
}
