/*
 * Builds and runs a three-panel screen for the Dsub management module: an overview of totals, a
 * paged subscription table, and a paged notification table with bulk and per-row retry and delete.
 * Button clicks and table actions call the presenter, which answers through the setters here by
 * pushing totals, lists, and loading or in-progress states back. Loaded lists are kept whole in
 * currentSubscriptions and currentNotifications, and filter changes re-derive the table contents
 * from them, so filtering needs no new query. Loading flags set by the presenter block repeated
 * queries and actions while one is running. currentSubscriptionId remembers the last notification
 * query so that refresh, retry and delete can refer back to it.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DsubNotificationStatus;
import com.lanbelor.gwt.gui.client.widget.html.Heading;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.javascript.client.api.JavaScriptUtil;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.dsubmanagement.DsubManagementModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.filter.TextBoxFilter;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.table.TableDsubNotifications;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.table.TableDsubSubscriptions;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.window.WindowDsubConfirmation;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.window.WindowDsubInfo;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter.DsubManagementPresenter;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.ResourcesDsubManagementView;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.util.UtilsDsub;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.text.UtilTextFormat;
import com.lanbelor.xds.dsub.dto.DsubOverviewDto;
import com.lanbelor.xds.dsub.dto.IhesubsDto;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.vectomatic.dom.svg.OMSVGSVGElement;
import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Owns the widgets bound from the UiBinder template plus the two tables and pagers built in code.
 * initializeInternal must complete before any presenter setter runs, because the setters use the
 * tables and lists it creates.
 */
public class DsubManagementViewImpl extends ViewBase<DsubManagementPresenter, ResourcesDsubManagementView> implements DsubManagementView { 
    
    private static DsubManagementViewImplUiBinder uiBinder = GWT.create(DsubManagementViewImplUiBinder.class);
    interface DsubManagementViewImplUiBinder extends UiBinder<IsWidget, DsubManagementViewImpl> {}
    
    
    /**
     * Texts shown in headerSubNotifications to tell which notification query is on screen. The
     * first is set at start-up before any query has run; the others are set by the overview total
     * buttons.
     */
    protected static final String TEXT_QUERY_NOTIFICATIONS_HEADER_NO_SUBSCRIPTION = "(nothing selected)";
    protected static final String TEXT_QUERY_NOTIFICATIONS_HEADER_ALL = "(all)";
    protected static final String TEXT_QUERY_NOTIFICATIONS_HEADER_OPEN = "(open)";
    protected static final String TEXT_QUERY_NOTIFICATIONS_HEADER_RETRYING = "(retrying)";
    protected static final String TEXT_QUERY_NOTIFICATIONS_HEADER_FAILED = "(failed)";
    
    
    /**
     * Assigned in initializeInternal from the bundle given to the base constructor, before the
     * template is bound.
     */
    @UiField
    protected ResourcesDsubManagementView resources;
    
    
    @UiField
    protected FlowPanel panelRoot;


    // panels
    @UiField
    protected FlowPanel panelOverview;
    @UiField
    protected FlowPanel panelSubscriptions;
    @UiField
    protected FlowPanel panelNotifications;
    // tables
    protected TableDsubSubscriptions tableSubscriptions;
    /**
     * Created in code by the init methods, not by the template, since their constructors need the
     * page sizes read from the config.
     */
    protected TableDsubNotifications tableNotifications;
    // refresh and overview buttons
    @UiField
    protected Button buttonRefreshOverview;
    @UiField
    protected Button buttonRefreshSubscriptions;
    @UiField
    protected Button buttonRefreshNotifications;
    @UiField
    protected Button buttonSelectAllNotifications;
    @UiField
    protected Button buttonDeselectAllNotifications;
    @UiField
    protected Button buttonTotalSubscriptions;
    @UiField
    protected Button buttonTotalNotifications;
    @UiField
    protected Button buttonTotalNotificationsOpen;
    @UiField
    protected Button buttonTotalNotificationsRetrying;
    @UiField
    protected Button buttonTotalNotificationsFailed;
    @UiField
    protected Label labelTotalSubscriptionsAmount;
    @UiField
    protected Label labelTotalNotificationsAmount;
    @UiField
    protected Label labelTotalNotificationsOpenAmount;
    @UiField
    protected Label labelTotalNotificationsRetryingAmount;
    @UiField
    protected Label labelTotalNotificationsFailedAmount;
    // buttons on notifications
    @UiField
    protected Button buttonRetryNotifications;
    @UiField
    protected Button buttonDeleteNotifications;
    // notification filter
    @UiField(provided = true)
    protected ObjectListBox<Integer> listBoxNotificationFilterStatus;
    @UiField
    protected TextBoxFilter textBoxNotificationFilterConsumerReference;
    // subscription filter
    @UiField
    protected TextBoxFilter textBoxSubscriptionFilterConsumerReference;
    /**
     * Both filter icons are provided fields, each built by wrapSvgResource from the same filter
     * SVG resource before binding.
     */
    @UiField(provided = true)
    protected HTML imageSubscriptionFilters;
    @UiField(provided = true)
    protected HTML imageNotificationFilters;
    // variables
    protected boolean subscriptionsLoading = false;
    protected boolean notificationsLoading = false;
    protected boolean overviewLoading = false;
    /**
     * Shared by retry and delete. retryNotifications and deleteNotifications do nothing while it
     * is set.
     */
    protected boolean notificationActionInProgress = false;
    /**
     * Holds either the subid of the subscription chosen in the table or one of ALL, OPEN,
     * RETRYING, FAILED set by the overview buttons. It is null until a query is started, and the
     * notification refresh button does nothing while it is null or blank.
     */
    protected String currentSubscriptionId;
    /**
     * Handed to the notification table once, when the table is created, so changing this field
     * later does not reach that table.
     */
    protected int maxRetries = 3;
    // module client config items
    protected int pageSizeSubscriptions;
    protected int pageSizeNotifications;


    //variables for loading indication on overview
    @UiField
    protected FlowPanel panelOverviewMessages;
    /**
     * Created in initOverview and shown in place of panelOverviewMessages while the overview is
     * loading.
     */
    protected FlowPanel loadingIndicatorOverview;
    
    // Headers
    @UiField
    protected Heading headerOverview;
    @UiField
    protected Heading headerSubscriptions;
    /**
     * Sub-heading of the notification panel whose text tells which query produced the rows below.
     */
    @UiField
    protected Heading headerNotifications;
    @UiField
    protected Heading headerSubNotifications;
    
    //currently loaded data
    protected List<IhesubsDto> currentSubscriptions;
    protected List<IhesubsorderDto> currentNotifications;
    
    // current filter settings
    protected int currentNotificationStatusFilter = -1;
    /**
     * Consumer reference texts typed into the filter boxes; null or blank means no filtering by
     * consumer reference.
     */
    protected String currentNotificationConsumerReferenceFilter;
    protected String currentSubscriptionConsumerReferenceFilter;
    
    //other variables
    @UiField
    protected Grid gridOverview;
    
    
    //windows for user interaction
    protected WindowDsubConfirmation windowConfirmation;



    /**
     * Creates the resource bundle through deferred binding and hands it, with the module context,
     * to the base view. Widgets are not built until initializeInternal runs.
     */
    public DsubManagementViewImpl(ModuleContext<DsubManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        super(GWT.create(ResourcesDsubManagementView.class), moduleContext);
    }
    
    

    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback) {
        // Cast here so later code can use the module-specific style and image accessors. The
        // stylesheet is injected before any widget adds its class names.
        this.resources = (ResourcesDsubManagementView)super.resources;
        this.resources.gss().ensureInjected();
        
        // Read before binding but applied after it. If it is null, the page size fields are not
        // set here.
        DsubManagementModuleConfig config = getModuleClientConfig();
        // Provided fields must be assigned before createAndBindUi, which places these existing
        // instances into the template instead of creating its own.
        this.listBoxNotificationFilterStatus = new ObjectListBox<>(new Renderer<Integer>() {
            @Override
            public String render(Integer status) {
                return getStatusDisplay(status);
            }
            @Override
            public void render(Integer status, Appendable appendable) throws IOException {
                // Gives the same text as the single-argument form, written to the given
                // appendable.
                appendable.append(getStatusDisplay(status.intValue()));
            }
        });
        this.imageSubscriptionFilters = wrapSvgResource(this.resources.images().filterSvgResource());
        this.imageNotificationFilters = wrapSvgResource(this.resources.images().filterSvgResource());
        
        // Binding fills the non-provided @UiFields, and the init calls below use those fields, so
        // they must run after this line.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        // Example: a configured page size of 25 is used as is, while 0 or -5 falls back to 10 rows
        // per page.
        if (config != null) {
            int pageSizeSubscriptionFromConfig = config.getPageSizeSubscriptions();
            this.pageSizeSubscriptions = (pageSizeSubscriptionFromConfig > 0) ? pageSizeSubscriptionFromConfig : 10;
            int pageSizeNotificationsFromConfig = config.getPageSizeNotifications();
            this.pageSizeNotifications = (pageSizeNotificationsFromConfig > 0) ? pageSizeNotificationsFromConfig : 10;
        }
        // These lists are reused for the life of the view; the setters clear and refill them
        // rather than replacing them, and the filter methods read them directly.
        this.currentSubscriptions = new ArrayList<>(0);
        this.currentNotifications = new ArrayList<>(0);
        // Each init method needs the bound widgets and the page sizes above. The table builders
        // are reached through initSubscription and initNotification.
        initOverview();
        initSubscription();
        initNotification();
        
        // initialization was successful
        callback.onSuccess(true);
    }
    
    @Override
    protected DsubManagementModuleConfig getModuleClientConfig() {
        return (DsubManagementModuleConfig)super.getModuleClientConfig();
    }
    
    
    /**
     * Sets tooltips and click handlers for the overview buttons and builds the loading indicator.
     * Each handler is ignored while the matching loading flag is set.
     */
    protected void initOverview() {
        // webelement initializations
        this.buttonRefreshOverview.setTitle("Re-Query the overview details");
        this.buttonTotalSubscriptions.setTitle("Query all subscriptions");
        this.buttonTotalNotifications.setTitle("Query all notifications");
        this.buttonTotalNotificationsOpen.setTitle("Query all notifications with the status 'open'");
        this.buttonTotalNotificationsRetrying.setTitle("Query all notifications with the status 'retrying'");
        this.buttonTotalNotificationsFailed.setTitle("Query all notifications with the status 'failed'");
        this.buttonRefreshOverview.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Guarded by the overview flag; the button is also disabled by
                // enableOverviewActions while loading.
                if (!overviewLoading) {
                    presenter.queryOverview();
                }
            }
        });
        this.buttonTotalSubscriptions.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Runs the same query as the subscription refresh button, guarded by the
                // subscription flag rather than the overview flag.
                if (!subscriptionsLoading) {
                    presenter.querySubscriptions();
                }
            }
        });
        this.buttonTotalNotifications.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Each notification total button stores a sentinel in currentSubscriptionId and
                // sets the header before querying. A later refresh, retry or delete then passes
                // the same sentinel to the presenter.
                if (!notificationsLoading) {
                    currentSubscriptionId = "ALL";
                    headerSubNotifications.setText(TEXT_QUERY_NOTIFICATIONS_HEADER_ALL);
                    presenter.queryNotificationsAll();
                    scrollToNotifications();
                }
            }
        });
        this.buttonTotalNotificationsOpen.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Same pattern as the all-notifications button, narrowed to one
                // DsubNotificationStatus value.
                if (!notificationsLoading) {
                    currentSubscriptionId = "OPEN";
                    headerSubNotifications.setText(TEXT_QUERY_NOTIFICATIONS_HEADER_OPEN);
                    presenter.queryNotificationsForStatus(DsubNotificationStatus.OPEN);
                    scrollToNotifications();
                }
            }
        });
        this.buttonTotalNotificationsRetrying.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (!notificationsLoading) {
                    currentSubscriptionId = "RETRYING";
                    headerSubNotifications.setText(TEXT_QUERY_NOTIFICATIONS_HEADER_RETRYING);
                    presenter.queryNotificationsForStatus(DsubNotificationStatus.RETRYING);
                    scrollToNotifications();
                }
            }
        });
        this.buttonTotalNotificationsFailed.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (!notificationsLoading) {
                    currentSubscriptionId = "FAILED";
                    headerSubNotifications.setText(TEXT_QUERY_NOTIFICATIONS_HEADER_FAILED);
                    presenter.queryNotificationsForStatus(DsubNotificationStatus.FAILED);
                    scrollToNotifications();
                }
            }
        });
        // indicator
        this.loadingIndicatorOverview = new FlowPanel();
        this.loadingIndicatorOverview.addStyleName(this.resources.gss().loadingIndicator());
        this.loadingIndicatorOverview.add(new Image(this.resources.images().loading()));
        this.loadingIndicatorOverview.setVisible(false);
        this.panelOverview.add(this.loadingIndicatorOverview);
        this.panelOverview.add(this.panelOverviewMessages);
    }
    
    
    
    
    /**
     * Wires the subscription refresh button, builds the subscription table with its pager, and
     * attaches the consumer reference filter.
     */
    protected void initSubscription() {
        // webelement initializations
        this.buttonRefreshSubscriptions.setTitle("Re-Query the subscriptions");
        this.buttonRefreshSubscriptions.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (!subscriptionsLoading) {
                    presenter.querySubscriptions();
                }
            }
        });
        initTableSubscription();
        // filter initializations
        initSubscriptionFilters();
    }
    
    
    /**
     * Sets tooltips and handlers for the notification buttons, builds the notification table and
     * attaches the status and consumer reference filters.
     */
    protected void initNotification() {
        // webelement initializations
        this.buttonRefreshNotifications.setTitle("Re-Query the notifications");
        this.buttonDeselectAllNotifications.setTitle("De-select all selected notifications");
        this.buttonSelectAllNotifications.setTitle("Select all notifications");
        this.buttonRetryNotifications.setTitle("Retry all selected notifications");
        this.buttonDeleteNotifications.setTitle("Delete all selected notifications");
        // Shown until the first notification query sets another header text.
        this.headerSubNotifications.setText(TEXT_QUERY_NOTIFICATIONS_HEADER_NO_SUBSCRIPTION);
        this.buttonRefreshNotifications.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Refresh repeats the last notification query through requeryNotifications.
                // Without a stored id or sentinel there is nothing to repeat, so the click is
                // ignored.
                if (!notificationsLoading && currentSubscriptionId != null && !currentSubscriptionId.trim().isEmpty()) {
                    presenter.requeryNotifications(currentSubscriptionId);
                }
            }
        });
        this.buttonSelectAllNotifications.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                GWT.log("Select all notification");
                // Marks each item of the table's data provider list as selected. The selection
                // model is fetched inside the loop, and a null model leaves the selection
                // unchanged.
                List<IhesubsorderDto> currentData = tableNotifications.getDataProvider().getList();
                for (IhesubsorderDto currentNotification : currentData) {
                    SelectionModel<? super IhesubsorderDto> selectionModel = tableNotifications.getSelectionModel();
                    if (selectionModel != null) {
                        selectionModel.setSelected(currentNotification, true);
                    }
                }
            }
        });
        this.buttonDeselectAllNotifications.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                GWT.log("Deselect all notification");
                // Mirror of select all; it clears the selection of each item in the data provider
                // list.
                List<IhesubsorderDto> currentData = tableNotifications.getDataProvider().getList();
                for (IhesubsorderDto currentNotification : currentData) {
                    SelectionModel<? super IhesubsorderDto> selectionModel = tableNotifications.getSelectionModel();
                    if (selectionModel != null) {
                        selectionModel.setSelected(currentNotification, false);
                    }
                }
            }
        });
        this.buttonRetryNotifications.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                GWT.log("Retry notifications");
                // Collects the selected items in list order. With no selection model, the list
                // stays empty and an info window is shown instead of a confirmation.
                List<IhesubsorderDto> selectedDtos = new ArrayList<>(0);
                SelectionModel<? super IhesubsorderDto> selectionModel = tableNotifications.getSelectionModel();
                if (selectionModel != null) {
                    List<IhesubsorderDto> currentData = tableNotifications.getDataProvider().getList();
                    for (IhesubsorderDto currentNotification : currentData) {
                        if (selectionModel.isSelected(currentNotification)) {
                            selectedDtos.add(currentNotification);
                        }
                    }
                }
                if (selectedDtos != null && !selectedDtos.isEmpty()) {
                    // The retry runs only when the user confirms. retryNotifications checks the
                    // flags again at that moment, since a load or another action may have started
                    // while the window was open.
                    askForConfirmation("Retry", "Do you really want to retry " + selectedDtos.size() + " notification/s?", new ActionHandlerSimple() {
                        @Override
                        public void onAction() {
                            retryNotifications(selectedDtos);
                        }
                    }, null);
                } else {
                    // Shown when nothing is selected, so the user gets feedback instead of a
                    // silent no-op.
                    WindowDsubInfo windowInfo = new WindowDsubInfo("Retry", "No notification/s selected!");
                    windowInfo.setCenterText(true);
                    windowInfo.open();
                }
            }
        });
        this.buttonDeleteNotifications.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Works like the retry button, but the confirmed list goes to deleteNotifications.
                GWT.log("Delete notifications");
                List<IhesubsorderDto> selectedDtos = new ArrayList<>(0);
                SelectionModel<? super IhesubsorderDto> selectionModel = tableNotifications.getSelectionModel();
                if (selectionModel != null) {
                    List<IhesubsorderDto> currentData = tableNotifications.getDataProvider().getList();
                    for (IhesubsorderDto currentNotification : currentData) {
                        if (selectionModel.isSelected(currentNotification)) {
                            selectedDtos.add(currentNotification);
                        }
                    }
                }
                if (selectedDtos != null && !selectedDtos.isEmpty()) {
                    askForConfirmation("Delete", "Do you really want to delete " + selectedDtos.size() + " notification/s?", new ActionHandlerSimple() {
                        @Override
                        public void onAction() {
                            deleteNotifications(selectedDtos);
                        }
                    }, null);
                } else {
                    WindowDsubInfo windowInfo = new WindowDsubInfo("Delete", "No notification/s selected!");
                    windowInfo.setCenterText(true);
                    windowInfo.open();
                }
            }
        });
        initTableNotifications();
        // filter initializations
        initNotificationFilters();
    }
    
    
    /**
     * Nests the table in panelTable and wrapperTable, with a SimplePager in its own wrapper below,
     * so the wrapper style classes lay out table and pager. The pager uses the table as its
     * display and pages through it.
     */
    protected void initTableSubscription() {
        FlowPanel panelTable = new FlowPanel();
        panelTable.addStyleName(this.resources.gss().panelTable());
        this.panelSubscriptions.add(panelTable);
        FlowPanel wrapperTable = new FlowPanel();
        wrapperTable.addStyleName(this.resources.gss().wrapperTable());
        panelTable.add(wrapperTable);
        this.tableSubscriptions = new TableDsubSubscriptions(this.pageSizeSubscriptions);
        wrapperTable.add(tableSubscriptions);
        FlowPanel wrapperPager = new FlowPanel();
        wrapperPager.addStyleName(this.resources.gss().wrapperPager());
        panelTable.add(wrapperPager);
        SimplePager pager = new SimplePager();
        pager.setDisplay(this.tableSubscriptions);
        wrapperPager.add(pager);
        
        // register actions
        this.tableSubscriptions.setActionHandlerSelectSubscription(new ActionHandler<IhesubsDto>() {
            @Override
            public void onAction(IhesubsDto subscription) {
                // Choosing a subscription while notifications are loading is ignored. A null or
                // blank subid is also ignored, leaving the previous id and header in place.
                if (!notificationsLoading) {
                    String subid = subscription.getSubid();
                    GWT.log("Query notifications for subid: " + subid);
                    if (subid != null && !subid.trim().isEmpty()) {
                        currentSubscriptionId = subid;
                        headerSubNotifications.setText("(selected subscription: " + currentSubscriptionId + ")");
                        presenter.queryNotifications(subid);
                    }
                }
            }
        }); 
    }
    
    
    /**
     * Builds the notification table and pager like the subscription table, gives the table
     * maxRetries, and hooks the per-row retry and delete actions to a confirmation window.
     */
    protected void initTableNotifications() {
        FlowPanel panelTable = new FlowPanel();
        panelTable.addStyleName(this.resources.gss().panelTable());
        this.panelNotifications.add(panelTable);
        FlowPanel wrapperTable = new FlowPanel();
        wrapperTable.addStyleName(this.resources.gss().wrapperTable());
        panelTable.add(wrapperTable);
        this.tableNotifications = new TableDsubNotifications(this.pageSizeNotifications);
        this.tableNotifications.setMaxRetries(maxRetries);
        wrapperTable.add(this.tableNotifications);
        FlowPanel wrapperPager = new FlowPanel();
        wrapperPager.addStyleName(this.resources.gss().wrapperPager());
        panelTable.add(wrapperPager);
        SimplePager pager = new SimplePager();
        pager.setDisplay(this.tableNotifications);
        wrapperPager.add(pager);
        
        // register actions
        this.tableNotifications.setActionHandlerRetry(new ActionHandler<IhesubsorderDto>() {
            @Override
            public void onAction(IhesubsorderDto notification) {
                // A single-row retry goes through the same list-based path as the bulk button,
                // after retryNotification wraps the row in a one-element list.
                askForConfirmation("Retry", "Do you really want to retry this notification?", new ActionHandlerSimple() {
                    @Override
                    public void onAction() {
                        retryNotification(notification);
                    }
                }, null);
            }
        });
        this.tableNotifications.setActionHandlerDelete(new ActionHandler<IhesubsorderDto>() {
            @Override
            public void onAction(IhesubsorderDto notification) {
                // Per-row delete follows the same path as per-row retry, ending in
                // deleteNotifications.
                askForConfirmation("Delete", "Do you really want to delete this notification?", new ActionHandlerSimple() {
                    @Override
                    public void onAction() {
                        deleteNotification(notification);
                    }
                }, null);
            }
        });
    }




    /**
     * Shows the totals of the given overview, or "-" for each value if it is null.
     * 
     * @param overview
     */
    @Override
    public void setOverview(DsubOverviewDto overview) {
        // Each value defaults to a dash, which the labels show when the overview is null; padding
        // only applies to the numbers from a real overview.
        String valueTotalSubscriptions = "-";
        String valueTotalNotifications = "-";
        String valueTotalNotificationsOpen = "-";
        String valueTotalNotificationsRetrying = "-";
        String valueTotalNotificationsFailed = "-";
        if (overview != null) {
            valueTotalSubscriptions = String.valueOf(overview.getTotalSubscriptions());
            valueTotalNotifications = String.valueOf(overview.getTotalNotifications());
            valueTotalNotificationsOpen = String.valueOf(overview.getTotalNotificationsOpen());
            valueTotalNotificationsRetrying = String.valueOf(overview.getTotalNotificationsRetrying());
            valueTotalNotificationsFailed = String.valueOf(overview.getTotalNotificationsFailed());
            // left padding the values, so that all values are aligning to the right
            int digits = UtilTextFormat.getMaxDigits(new String[] {valueTotalSubscriptions, valueTotalNotifications, valueTotalNotificationsOpen, valueTotalNotificationsRetrying, valueTotalNotificationsFailed});
            // Example: with totals 1200 and 35, the 35 is padded on the left to the four-character
            // width of 1200, so both line up on the right.
            valueTotalSubscriptions = UtilTextFormat.padLeft(valueTotalSubscriptions, digits);
            valueTotalNotifications = UtilTextFormat.padLeft(valueTotalNotifications, digits);
            valueTotalNotificationsOpen = UtilTextFormat.padLeft(valueTotalNotificationsOpen, digits);
            valueTotalNotificationsRetrying = UtilTextFormat.padLeft(valueTotalNotificationsRetrying, digits);
            valueTotalNotificationsFailed = UtilTextFormat.padLeft(valueTotalNotificationsFailed, digits);
        }
        this.labelTotalSubscriptionsAmount.setText(valueTotalSubscriptions);
        this.labelTotalNotificationsAmount.setText(valueTotalNotifications);
        this.labelTotalNotificationsOpenAmount.setText(valueTotalNotificationsOpen);
        this.labelTotalNotificationsRetryingAmount.setText(valueTotalNotificationsRetrying);
        this.labelTotalNotificationsFailedAmount.setText(valueTotalNotificationsFailed);
    }
    
    /**
     * Replaces the current subscriptions and shows them filtered in the table.
     * 
     * @param subscriptions
     */
    @Override
    public void setSubscriptions(List<IhesubsDto> subscriptions) {
        // The list is cleared and refilled, not replaced, because the filter methods read this
        // same field. A null or empty input leaves both the list and the table empty.
        this.currentSubscriptions.clear();
        this.tableSubscriptions.clearData();
        if (subscriptions != null && !subscriptions.isEmpty()) {
            this.currentSubscriptions.addAll(subscriptions);
            // The table receives a filtered copy, so the current consumer reference filter stays
            // applied to newly loaded subscriptions.
            this.tableSubscriptions.setData(filterSubscriptions());
        }
    }
    
    /**
     * Replaces the current notifications and shows them filtered in the table.
     * 
     * @param notifications
     */
    @Override
    public void setNotifications(List<IhesubsorderDto> notifications) {
        // Same replace-then-filter steps as setSubscriptions; both the status and consumer
        // reference filters are reapplied to the new notifications.
        this.currentNotifications.clear();
        this.tableNotifications.clearData();
        if (notifications != null && !notifications.isEmpty()) {
            this.currentNotifications.addAll(notifications);
            this.tableNotifications.setData(filterNotifications());
        }
    }
    
    
    @Override
    public void setOverviewLoading(boolean isLoading) {
        // The indicator and the messages panel are shown alternately, and the refresh button is
        // disabled while loading. The flag also blocks the overview refresh click.
        overviewLoading = isLoading;
        this.panelOverviewMessages.setVisible(!isLoading);
        this.loadingIndicatorOverview.setVisible(isLoading);
        enableOverviewActions(!isLoading);
    }
    
    @Override
    public void setSubscriptionsLoading(boolean isLoading) {
        // The flag stops the subscription buttons and table selection from starting a second
        // query, and the refresh button and filter box are disabled until loading ends.
        subscriptionsLoading = isLoading;
        enableSubscriptionsActions(!isLoading);
        tableSubscriptions.setLoading(isLoading);
    }
    
    @Override
    public void setNotificationsLoading(boolean isLoading) {
        // Loading disables every notification button and filter. The flag also makes
        // retryNotifications and deleteNotifications refuse to start.
        notificationsLoading = isLoading;
        enableNotificationsActions(!isLoading);
        tableNotifications.setLoading(isLoading);
    }
    
    @Override
    public void setNotificationRetryInProgress(boolean inProgress) {
        // Retry and delete share notificationActionInProgress and the same button set. While the
        // action runs, the table is told so with the text Retrying.
        notificationActionInProgress = inProgress;
        enableNotificationsActions(!inProgress);
        if (inProgress) {
            tableNotifications.setActionInProgress("Retrying", true);
        } else {
            tableNotifications.setActionInProgress(false);
        }
    }
    
    @Override
    public void setNotificationDeleteInProgress(boolean inProgress) {
        // Same as the retry variant, but the table is told that deleting is in progress.
        notificationActionInProgress = inProgress;
        enableNotificationsActions(!inProgress);
        if (inProgress) {
            tableNotifications.setActionInProgress("Deleting", true);
        } else {
            tableNotifications.setActionInProgress(false);
        }
    }
    
    /**
     * Disables or enables the webcomponents for overview panel
     * 
     * @param enabled
     */
    protected void enableOverviewActions(boolean enabled) {
        this.buttonRefreshOverview.setEnabled(enabled);
    }
    
    /**
     * Disables or enables the webcomponents for subscription panel
     * 
     * @param enabled
     */
    protected void enableSubscriptionsActions(boolean enabled) {
        // The consumer reference box is disabled together with the button, so the filter cannot
        // change while subscriptions load.
        this.buttonRefreshSubscriptions.setEnabled(enabled);
        this.textBoxSubscriptionFilterConsumerReference.setEnabled(enabled);
    }
    
    /**
     * Disables or enables the webcomponents for notification panel
     * 
     * @param enabled
     */
    protected void enableNotificationsActions(boolean enabled) {
        // Also covers select and deselect, so the selection cannot change through these buttons
        // while a load, retry or delete is running.
        this.buttonRefreshNotifications.setEnabled(enabled);
        this.buttonSelectAllNotifications.setEnabled(enabled);
        this.buttonDeselectAllNotifications.setEnabled(enabled);
        this.buttonRetryNotifications.setEnabled(enabled);
        this.buttonDeleteNotifications.setEnabled(enabled);
        this.listBoxNotificationFilterStatus.setEnabled(enabled);
        this.textBoxNotificationFilterConsumerReference.setEnabled(enabled);
    }
    
    
    protected void retryNotification(IhesubsorderDto notification) {
        // A null row is ignored. Otherwise the row is wrapped in a fixed-size one-element list for
        // the bulk path.
        if (notification != null) {
            retryNotifications(Arrays.asList(notification));
        }
    }
    
    protected void retryNotifications(List<IhesubsorderDto> notifications) {
        // Checked again here because confirmation is answered later and the flags may have changed
        // since the click. currentSubscriptionId is passed along with the items.
        if (!notificationActionInProgress && !notificationsLoading && notifications != null && !notifications.isEmpty()) {
            presenter.retryNotifications(notifications, currentSubscriptionId);
        }
    }
    
    protected void deleteNotification(IhesubsorderDto notification) {
        if (notification != null) {
            deleteNotifications(Arrays.asList(notification));
        }
    }
    
    protected void deleteNotifications(List<IhesubsorderDto> notifications) {
        // Same guards as retryNotifications, so no delete starts while a load or another action is
        // in progress.
        if (!notificationActionInProgress && !notificationsLoading && notifications != null && !notifications.isEmpty()) {
            presenter.deleteNotifications(notifications, currentSubscriptionId);
        }
    }
    
    
    
    
    /**
     * The text box reports each new filter value through its action handler, which stores the
     * value and refilters the loaded subscriptions.
     */
    protected void initSubscriptionFilters() {
        // text filter on consumer reference
        this.textBoxSubscriptionFilterConsumerReference.setActionHandlerOnFilterValueChange(new ActionHandler<String>() {
            @Override
            public void onAction(String value) {
                updateSubscriptionConsumerReferenceFilter(value);
            }
        });
    }
    
    protected void initNotificationFilters() {
        // combo-box statuses
        this.listBoxNotificationFilterStatus.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // getSelectedValue gives the Integer code of the chosen item, which is unboxed
                // into the status filter.
                updateNotificationStatusFilter(listBoxNotificationFilterStatus.getSelectedValue());
            }
        });
        // These codes are the ones getStatusDisplay names. -1 is added first and matches the
        // initial currentNotificationStatusFilter of -1, so no status filter is active at start.
        listBoxNotificationFilterStatus.addItem(-1);
        listBoxNotificationFilterStatus.addItem(0);
        listBoxNotificationFilterStatus.addItem(1);
        listBoxNotificationFilterStatus.addItem(2);
        // text filter on consumer reference
        this.textBoxNotificationFilterConsumerReference.setActionHandlerOnFilterValueChange(new ActionHandler<String>() {
            @Override
            public void onAction(String value) {
                updateNotificationConsumerReferenceFilter(value);
            }
        });
    }
    
    
    /**
     * Copies the consumer reference result into a fresh list; subscriptions have no other filter
     * stage.
     */
    protected List<IhesubsDto> filterSubscriptions() {
        List<IhesubsDto> filteredSubscriptions = new ArrayList<>();
        List<IhesubsDto> filteredByConsumerReference = new ArrayList<>(filterSubscriptionsByConsumerReference(this.currentSubscriptions));
        filteredSubscriptions.addAll(filteredByConsumerReference);
        return filteredSubscriptions;
    }
    
    protected List<IhesubsDto> filterSubscriptionsByConsumerReference(List<IhesubsDto> subscriptionsToFilter) {
        return filterSubscriptionsByConsumerReference(subscriptionsToFilter, this.currentSubscriptionConsumerReferenceFilter);
    }

    /**
     * Case-insensitive substring match on getCurl: with filter Abc, an entry whose value contains
     * xaBcY is kept. Entries with a null value are dropped while a filter is set, a null or blank
     * filter keeps everything, and a null or empty input gives an empty list.
     */
    protected List<IhesubsDto> filterSubscriptionsByConsumerReference(List<IhesubsDto> subscriptionsToFilter, String filterConsumerReference) {
        List<IhesubsDto> filteredSubscriptions = new ArrayList<>(0);
        if (subscriptionsToFilter != null && !subscriptionsToFilter.isEmpty()) {
            if (filterConsumerReference != null && !filterConsumerReference.trim().isEmpty()) {
                filteredSubscriptions.addAll(subscriptionsToFilter.stream().filter(n -> n.getCurl() != null ? n.getCurl().toLowerCase().contains(filterConsumerReference.toLowerCase()) : false).collect(Collectors.toList()));
            } else {
                filteredSubscriptions.addAll(subscriptionsToFilter);
            }
        }
        return filteredSubscriptions;
    }

    /**
     * Stores the value even when nothing is loaded, so the next setSubscriptions applies it. The
     * table is refreshed now only when data is loaded.
     */
    protected void updateSubscriptionConsumerReferenceFilter(String filterConsumerReference) {
        this.currentSubscriptionConsumerReferenceFilter = filterConsumerReference;
        if (this.currentSubscriptions != null && !this.currentSubscriptions.isEmpty()) {
            this.tableSubscriptions.setData(filterSubscriptions());
        }
    }
    
    
    
    /**
     * The status filter runs first and the consumer reference filter works on its result, so a row
     * must pass both. Each stage returns a new list, leaving currentNotifications untouched.
     */
    protected List<IhesubsorderDto> filterNotifications() {
        List<IhesubsorderDto> filteredNotifications = new ArrayList<>();
        List<IhesubsorderDto> filteredByStatus = new ArrayList<>(filterNotificationsByStatus(this.currentNotifications));
        List<IhesubsorderDto> filteredByConsumerReference = new ArrayList<>(filterNotificationsByConsumerReference(filteredByStatus));
        filteredNotifications.addAll(filteredByConsumerReference);
        return filteredNotifications;
    }
    
    protected List<IhesubsorderDto> filterNotificationsByStatus(List<IhesubsorderDto> notificationsToFilter) {
        return filterNotificationsByStatus(notificationsToFilter, this.currentNotificationStatusFilter);
    }

    /**
     * Negative codes keep all rows. Otherwise a row is kept when the table's getNotificationStatus
     * for it equals the code; for example, code 2 keeps only rows the table reports as 2, labelled
     * Failed.
     */
    protected List<IhesubsorderDto> filterNotificationsByStatus(List<IhesubsorderDto> notificationsToFilter, int statusToFilter) {
        List<IhesubsorderDto> filteredNotifications = new ArrayList<>(0);
        if (notificationsToFilter != null && !notificationsToFilter.isEmpty()) {
            if (statusToFilter >= 0) {
                filteredNotifications.addAll(notificationsToFilter.stream().filter(n -> tableNotifications.getNotificationStatus(n) == statusToFilter).collect(Collectors.toList()));
            } else {
                filteredNotifications.addAll(notificationsToFilter);
            }
        }
        return filteredNotifications;
    }
    
    /**
     * Labels for the filter codes used by the list box renderer. Any code outside -1 to 2 shows as
     * Unknown.
     */
    protected String getStatusDisplay(int status) {
        String statusDisplay = null;
        switch (status) {
            case -1:
                statusDisplay = "No Filter";
                break;
            case 0:
                statusDisplay = "Open";
                break;
            case 1:
                statusDisplay = "Retrying";
                break;
            case 2:
                statusDisplay = "Failed";
                break;
            default:
                statusDisplay = "Unknown";
                break;
        }
        return statusDisplay;
    }

    /**
     * Same store-then-refilter steps as the consumer reference filters; both notification filters
     * are reapplied, not just the status one.
     */
    protected void updateNotificationStatusFilter(int statusFilter) {
        this.currentNotificationStatusFilter = statusFilter;
        if (this.currentNotifications != null && !this.currentNotifications.isEmpty()) {
            this.tableNotifications.setData(filterNotifications());
        }
    }

    
    protected List<IhesubsorderDto> filterNotificationsByConsumerReference(List<IhesubsorderDto> notificationsToFilter) {
        return filterNotificationsByConsumerReference(notificationsToFilter, this.currentNotificationConsumerReferenceFilter);
    }
    
    /**
     * Same matching rule as the subscription version: lower-cased substring on getCurl, null
     * values dropped while filtering, blank filter keeps all.
     */
    protected List<IhesubsorderDto> filterNotificationsByConsumerReference(List<IhesubsorderDto> notificationsToFilter, String filterConsumerReference) {
        List<IhesubsorderDto> filteredNotifications = new ArrayList<>(0);
        if (notificationsToFilter != null && !notificationsToFilter.isEmpty()) {
            if (filterConsumerReference != null && !filterConsumerReference.trim().isEmpty()) {
                filteredNotifications.addAll(notificationsToFilter.stream().filter(n -> n.getCurl() != null ? n.getCurl().toLowerCase().contains(filterConsumerReference.toLowerCase()) : false).collect(Collectors.toList()));
            } else {
                filteredNotifications.addAll(notificationsToFilter);
            }
        }
        return filteredNotifications;
    }
    
    
    /**
     * Stored even with no data loaded, so the next setNotifications applies it.
     */
    protected void updateNotificationConsumerReferenceFilter(String filterConsumerReference) {
        this.currentNotificationConsumerReferenceFilter = filterConsumerReference;
        if (this.currentNotifications != null && !this.currentNotifications.isEmpty()) {
            this.tableNotifications.setData(filterNotifications());
        }
    }
    
    
    protected void updateNotificationDateFilter() {
        if (this.currentNotifications != null && !this.currentNotifications.isEmpty()) {
        }
    }
    
    /**
     * Filters straight from currentNotifications by date alone, without passing the rows through
     * the status and consumer reference filters.
     */
    protected void updateNotificationDateFilter(Date dateFrom, Date dateTo) {
        if (this.currentNotifications != null && !this.currentNotifications.isEmpty()) {
            this.tableNotifications.setData(filterNotificationsByDate(this.currentNotifications, dateFrom, dateTo));
        }
    }
    
    /**
     * Keeps rows whose getOdatetime string includeDate accepts. Unlike the other filters, it
     * expects a non-null input list.
     */
    protected List<IhesubsorderDto> filterNotificationsByDate(List<IhesubsorderDto> notificationsToFilter, Date dateFrom, Date dateTo) {
        List<IhesubsorderDto> filteredNotifications = new ArrayList<>(0);
        filteredNotifications.addAll(notificationsToFilter.stream().filter(n -> includeDate(n.getOdatetime(), dateFrom, dateTo)).collect(Collectors.toList()));
        return filteredNotifications;
    }
    
    /**
     * A row is included only when its date string parses through UtilsDsub.getDate and lies in the
     * range; missing or unparsable dates are excluded. A null bound is open. Each bound is met
     * when the date is strictly past it or on the same calendar day, so with dateTo at 00:00, an
     * entry at 14:30 that day compares as 1 but isSameDate still includes it.
     */
    protected boolean includeDate(String dateString, Date dateFrom, Date dateTo) {
        boolean include = false;
        if (dateString != null && !dateString.trim().isEmpty()) {
            Date date = UtilsDsub.getDate(dateString);
            if (date != null) {
                boolean isAfterDateFrom = true;
                boolean isBeforeDateTo = true;
                if (dateFrom != null) {
                    int compareDateFrom = date.compareTo(dateFrom);
                    isAfterDateFrom = compareDateFrom == 1 ||
                            CalendarUtil.isSameDate(date, dateFrom);
                }
                if (dateTo != null) {
                    int compareDateTo = date.compareTo(dateTo);
                    isBeforeDateTo = compareDateTo == -1 ||
                            CalendarUtil.isSameDate(date, dateTo);
                }
                include = isAfterDateFrom && isBeforeDateTo;
            }
        }
        return include;
    }


    /**
     * One window is shared: the title, description and both handlers are overwritten on each call,
     * so only the handlers of the latest request are attached when the user answers.
     */
    protected void askForConfirmation(String title, String description, ActionHandlerSimple handlerOnYes, ActionHandlerSimple handlerOnNo) {
        if (this.windowConfirmation == null) {
            this.windowConfirmation = new WindowDsubConfirmation();
        }
        this.windowConfirmation.setWindowTitle(title);
        this.windowConfirmation.setWindowDescription(description);
        this.windowConfirmation.setHandlerOnYes(handlerOnYes);
        this.windowConfirmation.setHandlerOnNo(handlerOnNo);
        this.windowConfirmation.open();
    }
    
    
    /**
     * Brings the notification panel into view after an overview button starts a query, since the
     * results appear there.
     */
    protected void scrollToNotifications() {
        JavaScriptUtil.scrollIntoView(this.panelNotifications.getElement());
    }
    
    
    /**
     * Sets focusable to false and adds the filter image class on the SVG root before serializing
     * it, so both are part of the markup the HTML widget receives. The HTML widget gets its own
     * panel style class.
     */
    protected HTML wrapSvgResource(SVGResource svgResource) {
        OMSVGSVGElement svgElement = svgResource.getSvg();
        svgElement.setAttribute("focusable", "false");
        svgElement.addClassNameBaseVal(this.resources.gss().imageFilter());
        // the markup comes from a bundled SVG resource, so it is treated as trusted
        SafeHtml safeHtml = SafeHtmlUtils.fromTrustedString(svgElement.getMarkup());
        HTML html = new HTML(safeHtml);
        html.addStyleName(this.resources.gss().panelImageFilter());
        return html;
    }

}
