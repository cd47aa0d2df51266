/*
 * Presents the detail view of one transaction log. Selecting a log through setActiveLog runs an
 * asynchronous chain: it resolves the parent overview presenter, gets a view DTO for the log,
 * parses it, renders it to div HTML, then shows the log, duration statistics, histogram, hierarchy
 * and jump targets. The parser, renderer and duration statistic are cached on the view DTO, so
 * returning to a log reuses them. The activeStlViewDto field is the shared state for every other
 * operation. Filtering, opening and text export do nothing until the active log has a renderer.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.loadcallback.LoadCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter.STLRenderFilter;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy.STLLogRenderHierarchy;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.STLLogRendererDivComplete;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.STLLogRenderHierarchyDiv;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.STLLogRendererText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic.STLHistogram;
import com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic.STLLogDurationStatistic;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context.STLContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context.STLContextEntry;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.TransactionlogDetailView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.TransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter of the transactionlog detail module
 *
 *
 */
public class TransactionlogDetailPresenterImpl extends PresenterBase<TransactionlogDetailPresenter, TransactionlogDetailView> implements TransactionlogDetailPresenter {

    /**
     * Configuration handed in by the constructor; it is only stored here.
     */
    protected TransactionlogConfig moduleConfig = null;
    /**
     * Shared manager obtained once from STLDtoManager.get(); bind and onFirstActivate read
     * endpoint data from it.
     */
    protected STLDtoManager stlDtoManager = STLDtoManager.get();
    /**
     * The log currently selected, or null before the first setActiveLog. It is replaced as soon as
     * a switch starts, before parsing finishes, so it can point to a log that has no renderer yet.
     */
    protected STLViewDto activeStlViewDto;
    protected STLViewDtoParser stlViewDtoParser;

    /**
     *
     * @param moduleContext The context of this module -> eventBus, parent
     * EventBus etc
     * @param view The views assigned to this presenter
     * @param moduleConfig The configuration of the transactionlog module
     */
    public TransactionlogDetailPresenterImpl(ModuleContext<TransactionlogDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext, TransactionlogDetailView view, TransactionlogConfig moduleConfig) throws Exception {
        super(moduleContext, view);
        this.moduleConfig = moduleConfig;
    }

    /**
     * First initialization step: connects the view to this presenter and reports success straight
     * away.
     */
    protected void initializeInternal(final AsyncCallback<Boolean> callback) {
        getView().setPresenter(this);
        callback.onSuccess(true);
    }

    /**
     * Runs after initialization and wires up the handlers through bind before reporting success.
     */
    public void afterInitialized(AsyncCallback<Boolean> callback) {
        bind();
        callback.onSuccess(true);
    }

    @Override
    protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return super.getModuleClientConfig();
    }

    /**
     * Sets the presenter on the view again and forwards every endpoint change from the shared
     * manager to the view as a name and a color.
     */
    public void bind() {
        getView().setPresenter(this);

        stlDtoManager.addStlEndpointChangeHandlerDisplay(new ActionHandlerTwoTypes<String, String>() {
            @Override
            public void onAction(String type, String color) {
                getView().displayStlEndpoint(type, color);
            }
        });

    }

    @Override
    public TransactionlogDetailView getView() {
        return view;
    }

    public void onActivate() {
        SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnActivate");
    }

    /**
     * Shows the current endpoint name and color at once. Endpoint changes reach the view through
     * the handler registered in bind.
     */
    public void onFirstActivate() {
        SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnFirstActivate");

        getView().displayStlEndpoint(stlDtoManager.getNameFromCurrentEndpoint(), stlDtoManager.getColorFromCurrentEndpoint());
    }

    /**
     * The overview presenter is resolved asynchronously, so the switch happens later; a failure to
     * resolve it is logged and reported.
     */
    @Override
    public void setActiveLog(final STLDto stlDto) {
        // Everything below runs in the callback, because the overview presenter owns the manager
        // used to look up the log.
        getTransactionlogOverviewPresenter(new AsyncCallback<TransactionlogOverviewPresenter>() {
            @Override
            public void onSuccess(TransactionlogOverviewPresenter result) {
                // This local manager comes from the overview presenter and hides the field of the
                // same name inside this callback.
                STLDtoManager stlDtoManager = result.getStlDtoManager();
                final STLViewDto stlViewDto = stlDtoManager.getCreateStlViewDto(stlDto);
                // Selecting the log that is already active does nothing. For example, clicking the
                // same entry twice leaves the displayed log and its loading state untouched.
                if (!stlViewDto.equals(activeStlViewDto)) {
                    SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "Setting active STLViewDto to: " + stlViewDto.getId());
                    // The old log is cleared and loading indicators are shown before any
                    // asynchronous work. The user then sees progress rather than the previous log
                    // while parsing runs.
                    getView().resetLogData();
                    getView().displayLoadingIndicatorLog();
                    getView().displayLoadingIndicatorDurationStatistics();
                    // The callbacks below work on the local view DTO they were started for, not on
                    // this field, and show nothing once another log has become active.
                    activeStlViewDto = stlViewDto;

                    SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Checking if active STLViewDto has already a STLViewDtoParser");
                    final STLViewDtoParser stlViewDtoParser;
                    // A parser already stored on the view DTO is reused. Otherwise a new parser is
                    // built for this log.
                    if (activeStlViewDto.getStlViewDtoParser() != null) {
                        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Active STLViewDto has already a STLViewDtoParser");
                        stlViewDtoParser = activeStlViewDto.getStlViewDtoParser();
                    } else {
                        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Active STLViewDto has no STLViewDtoParser yet --> creating new one");
                        stlViewDtoParser = new STLViewDtoParser(activeStlViewDto);
                    }

                    SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "Starting parsing of STLViewDtoParser");

                    stlViewDtoParser.parse(new STLViewDtoParser.ParserFinishedCallback() {
                        @Override
                        public void finished(STLParser stlParser) {
                            SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "Parsing finished!");
                            // A parse that finishes after the user has picked another log is
                            // dropped. This keeps stale results out of the view.
                            if (!stlViewDto.equals(activeStlViewDto)) {
                                return;
                            }

                            SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Adding active STLViewDto to the LogHistory");
                            getView().addLogToHistory(stlViewDto);

                            SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Displaying the hierarchy of active STLViewDto");
                            // The hierarchy is loaded separately and may appear before or after
                            // the rendered log.
                            getAndDisplayLogHierarchy(stlViewDto);

                            SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Checking if active STLViewDto has already a STLLogRenderer");
                            STLLogRenderer logRenderer = stlViewDto.getStlLogRenderer();
                            // A missing renderer means this log has not been rendered yet. A
                            // renderer that is already present goes straight to the display step.
                            if (logRenderer == null) {
                                SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Active STLViewDto has no STLLogRenderer yet");

                                SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Creating a new STLLogRenderHierarchyDiv");
                                // The div hierarchy is built from the finished parser, and the
                                // complete div renderer renders from it.
                                STLLogRenderHierarchyDiv stlLogRenderHierarchyDiv = new STLLogRenderHierarchyDiv(stlViewDtoParser);

                                SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Creating a new STLLogRenderer");
                                logRenderer = new STLLogRendererDivComplete(stlLogRenderHierarchyDiv);

                                SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Rendering STLLogRenderer now");
                                logRenderer.render(new STLLogRenderer.RenderFinishedCallback() {
                                    @Override
                                    public void finished(STLLogRenderer stlRenderer) {
                                        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Presenter: STLLogRenderer rendering on finished");

                                        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Setting the newly created STLLogRenderer for the active STLViewDto");
                                        // The renderer is stored on its own view DTO even if that
                                        // log is no longer active. Switching back later then takes
                                        // the cached path instead of rendering again.
                                        stlViewDto.setStlLogRenderer(stlRenderer);

                                        // The result is only displayed if this log is still the
                                        // active one when rendering completes.
                                        if (stlViewDto.equals(activeStlViewDto)) {
                                            stlLogRendererFinished(stlViewDtoParser, stlRenderer);
                                        }

                                    }

                                    @Override
                                    public void failed(Throwable caught) {
                                        // Rendering failures are logged and shown as a
                                        // notification. The view is not reset here.
                                        SpiritGwtApplicationAccess.get().log().error("setActiveLog-STLLogRenderer: Rendering log failed!", caught);
                                        SpiritGwtApplicationAccess.get().notification().error("setActiveLog-STLLogRenderer: Rendering log failed!", caught);
                                    }
                                });

                            } else {
                                SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Presenter: STLLogRenderer already available");
                                // Cached renderer: display proceeds synchronously, right after the
                                // staleness check above.
                                stlLogRendererFinished(stlViewDtoParser, logRenderer);
                            }
                        }

                        @Override
                        public void failed(Throwable caught) {
                            // Parse failures are logged and shown as a notification.
                            SpiritGwtApplicationAccess.get().log().error("setActiveLog-STLViewDtoParser: Parsing log failed!", caught);
                            SpiritGwtApplicationAccess.get().notification().error("setActiveLog-STLViewDtoParser: Parsing log failed!", caught);
                        }
                    });

                }
            }

            @Override
            public void onFailure(Throwable caught) {
                // If the overview presenter cannot be created, no log switch takes place and
                // activeStlViewDto stays unchanged.
                SpiritGwtApplicationAccess.get().log().error("setActiveLog: Loading overview presenter failed!", caught);
                SpiritGwtApplicationAccess.get().notification().error("setActiveLog: Loading overview presenter failed!", caught);
            }
        });

    }

    /**
     * Fills the view for the active log once it has a renderer. Both call sites check beforehand
     * that the log being processed equals activeStlViewDto, so reading the field here gives that
     * same log.
     */
    protected void stlLogRendererFinished(STLViewDtoParser stlViewDtoParser, STLLogRenderer logRenderer) {
        // Create the duration statistic of the active log if it is not available yet
        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Checking if active STLViewDto has already a STLLogDurationStatistic");
        STLLogDurationStatistic durationStatistic = activeStlViewDto.getStlLogDurationStatistic();
        // The duration statistic is created once per view DTO from the parser and cached. Later
        // visits to the log display the stored one.
        if (durationStatistic == null) {
            SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Creating new STLLogDurationStatistic of the active STLViewDto");
            durationStatistic = new STLLogDurationStatistic(stlViewDtoParser);
            durationStatistic.create();

            SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Setting the newly created STLLogDurationStatistic for the active STLViewDto");
            activeStlViewDto.setStlLogDurationStatistic(durationStatistic);
        }

        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Displaying log now");
        getView().displayLog(logRenderer);

        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Displaying STLLogDurationStatistic now");
        getView().displayDurationStatistic(durationStatistic);

        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Displaying STLHistogram now");
        // A new histogram is built from the active view DTO on every display.
        getView().displaHistogram(new STLHistogram(activeStlViewDto));

        SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "Setting Context-Jumps now");
        // Jump targets are the parser's context references followed by its subthread buffer
        // references, in that order.
        List<STLParserNodeText> jumpElements = new ArrayList<>();
        jumpElements.addAll(logRenderer.getStlViewDtoParser().getNodeRefContexts());
        jumpElements.addAll(logRenderer.getStlViewDtoParser().getNodeRefBufferSubthreads());
        getView().setJumpElements(jumpElements);
    }

    @Override
    public void getTransactionlogOverviewPresenter(final AsyncCallback<TransactionlogOverviewPresenter> callback) {
        // The cast requires the parent module to be a TransactionlogOverviewModule. Any other
        // parent throws a ClassCastException here.
        TransactionlogOverviewModule transactionlogOverviewModule = (TransactionlogOverviewModule) getModule().getParentModule();
        // The module creates its presenter asynchronously. Only the create result and the failure
        // are passed to the caller's callback.
        transactionlogOverviewModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {
            public void onLoadStart() {
                // Nothing to do
            }

            public void onLoadFinished() {
                // Nothing to do
            }

            @Override
            public void onCreated(Presenter<?, ?> createdInstance) {
                // The created presenter is cast to the overview presenter type before it is handed
                // on.
                callback.onSuccess((TransactionlogOverviewPresenter) createdInstance);
            }

            public void onCreateFailed(Throwable reason) {
                callback.onFailure(reason);
            }
        });
    }

    @Override
    public STLViewDto getActiveLog() {
        return activeStlViewDto;
    }

    @Override
    public void filterActiveLog(List<STLRenderFilter> stlRenderFilters) {
        // Does nothing when no log is active or its rendering has not finished. Otherwise the
        // filters go to the active log's renderer.
        if (activeStlViewDto != null && activeStlViewDto.getStlLogRenderer() != null) {
            activeStlViewDto.getStlLogRenderer().filter(stlRenderFilters);
        }
    }

    @Override
    public void resetFilterActiveLog() {
        // Same guard as filtering: the reset only reaches a log that has finished rendering.
        if (activeStlViewDto != null && activeStlViewDto.getStlLogRenderer() != null) {
            activeStlViewDto.getStlLogRenderer().resetFilter();
        }
    }

    @Override
    public void activeLogToText(boolean forceLogNodesOpen) {
        if (activeStlViewDto != null && activeStlViewDto.getStlLogRenderer() != null) {
            // The unchecked cast treats the renderer's hierarchy as one of STLRenderElement so
            // that the plain-text renderer can walk it.
            STLLogRenderHierarchy<STLRenderElement> logHierarchy = (STLLogRenderHierarchy<STLRenderElement>) activeStlViewDto.getStlLogRenderer().getLogRenderHierarchy();

            STLLogRendererText stlLogRendererText = new STLLogRendererText();
            // Renders the same hierarchy as plain text. forceLogNodesOpen is passed through so
            // that collapsed nodes can be included.
            String logText = stlLogRendererText.render(logHierarchy, forceLogNodesOpen);

            // Print the plain text to the console
            System.out.println(logText);

            // Display the plain text in a dialog
            getView().displayLogToTextDialogBox(logText);

        }
    }

    public void onPassivate() {
        SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-onPassivate");

    }

    @Override
    public void openLog(boolean open) {
        // Passes the open or closed state to the active renderer, and does nothing while no
        // rendered log is active.
        if (activeStlViewDto != null && activeStlViewDto.getStlLogRenderer() != null) {
            activeStlViewDto.getStlLogRenderer().openLog(open);
        }
    }

    @Override
    public void openCloseLog() {
        if (activeStlViewDto != null && activeStlViewDto.getStlLogRenderer() != null) {
            // Toggles the state: a log the renderer reports as open is closed, and one reported as
            // closed is opened.
            activeStlViewDto.getStlLogRenderer().openLog(!activeStlViewDto.getStlLogRenderer().isOpen());
        }
    }

    /**
     * Shows the logs that belong to the same context as the given log. It falls back to just that
     * log when there is no context id, the context cannot be loaded, or the manager has no context
     * for the id.
     */
    protected void getAndDisplayLogHierarchy(final STLViewDto currentActiveLog) {
        final ArrayList<STLDto> stlDtos = new ArrayList<>();
        String contextId = currentActiveLog.getContextId();
        // A null or empty context id skips loading and shows a one-element hierarchy.
        if (contextId != null && !contextId.isEmpty()) {
            currentActiveLog.getStlDtoManager().loadContext(currentActiveLog, currentActiveLog.getContextId(), new LoadCallback<List<STLViewDto>>() {
                @Override
                public void notFound() {
                    stlDtos.add(currentActiveLog.getStlDto());
                    getView().displayHierarchy(currentActiveLog, stlDtos);
                }

                @Override
                public void found(List<STLViewDto> loadedObject) {
                    // The entries come from the context kept in the log's own manager after
                    // loading, not from the list passed to this callback.
                    STLContext context = currentActiveLog.getStlDtoManager().getContext(currentActiveLog.getContextId());
                    if (context != null) {
                        for (STLContextEntry currentContextEntry : context) {
                            // Each context entry is resolved through the shared manager by id, and
                            // entries without a view DTO are skipped. If none resolves, the view
                            // receives an empty list.
                            STLViewDto foundStlViewDto = STLDtoManager.get().getStlViewDtoWithId(currentContextEntry.getId());
                            if (foundStlViewDto != null) {
                                stlDtos.add(foundStlViewDto.getStlDto());
                            }
                        }
                        getView().displayHierarchy(currentActiveLog, stlDtos);

                    } else {
                        stlDtos.add(currentActiveLog.getStlDto());
                        getView().displayHierarchy(currentActiveLog, stlDtos);
                    }
                }
            });

        } else {
            stlDtos.add(currentActiveLog.getStlDto());
            getView().displayHierarchy(currentActiveLog, stlDtos);
        }
    }
}
