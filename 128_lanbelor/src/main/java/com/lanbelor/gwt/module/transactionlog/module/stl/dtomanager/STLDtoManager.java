/*
 * Keeps a client-side cache of STLViewDto wrappers around STLDto log entries, together with the
 * RPC calls that fill that cache and the content buffers each wrapper holds. Wrappers live in an
 * insertion-ordered map keyed by their ID tag and capped at maxSTLViewDtos. A second map points
 * context or context-ref ids at wrapper ids, and a third holds STLContext objects that loadContext
 * has built. Buffer loads first check what a wrapper already holds, fetch only the missing ids
 * through the transaction-log RPC service, store the fetched buffers on the wrapper, and then fire
 * the caller's callback followed by the wrapper's buffer listeners. Log and context lookups query
 * by id over a twelve-hour window narrowed to the cached index segments. Every outgoing request
 * gets the selected SOAP endpoint when it carries none, and changes to that endpoint are pushed to
 * registered handlers.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DefaultDateTimeFormatInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLEndpointRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLSegmentRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.module.transactionlog.clientfactory.ClientFactoryTransactionlog;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedMultiCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.loadcallback.LoadCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context.STLContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context.STLContextEntry;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.gwt.module.transactionlog.rpc.TransactionlogRpcService;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLBufferRq;
import com.lanbelor.translog.query.obj.STLBufferRqSegment;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLOverviewRq;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * One shared instance, reached through get(), holds every cache listed below. Any wrapper, context
 * or segment list one caller adds is therefore visible to all other callers, and an eviction
 * triggered by one caller can remove wrappers another caller still refers to.
 */
public class STLDtoManager {
    /**
     * Action labels handed to AsyncCallbackNotification, one per kind of RPC issued below. The
     * buffer-loading paths all share the first label, and both the id/context query and
     * queryOverview share the logs label.
     */
    protected final String RPC_ACTION_LOAD_BUFFERS = "STLDtoManager: Load log buffers";
    protected final String RPC_ACTION_LOAD_LOGS = "STLDtoManager: Load logs";
    protected final String RPC_ACTION_LOAD_INDEX_AND_SEGMENTS = "STLDtoManager: Load index and segments";
    protected final String RPC_ACTION_LOAD_DISTINCT_VALUES = "STLDtoManager: Load distinct values";
    protected final String RPC_ACTION_LOAD_HISTOGRAM_STATISTICS = "STLDtoManager: Load histogram statistic";
    /**
     * Joins the two parts in createUniqueContextId. For example, stl id "A" and context id "B"
     * give "A-B".
     */
    protected final String STL_UNIQUE_CONTEXT_ID_DELIMITER = "-";

    /**
     * GWT.create resolves the factory through deferred binding when the singleton is constructed.
     * The RPC service field below is read from it at that moment, so both are ready before any
     * load method runs. loadStlDtos asks the factory for its service again instead of using the
     * field.
     */
    protected ClientFactoryTransactionlog clientFactoryTransactionlog = GWT.create(ClientFactoryTransactionlog.class);
    protected TransactionlogRpcService transactionlogRpcService = clientFactoryTransactionlog.getRpcService();
    /**
     * The pattern yields a 17-character digit string: four-digit year, then month, day, hour,
     * minute, second and milliseconds. The empty anonymous subclass is required because this
     * DateTimeFormat constructor is protected in GWT. The id/context query formats its dates with
     * UtilTransactionlog's own format instead of this one.
     */
    protected DateTimeFormat dateTimeFormat = new DateTimeFormat("yyyyMMddHHmmssSSS", new DefaultDateTimeFormatInfo()) {};
    /**
     * Insertion order matters here. checkMaxStlViewDtos treats the first value of the iterator as
     * the oldest wrapper and evicts it. getCreateStlViewDto never re-puts a wrapper that already
     * exists, so fetching an existing wrapper again does not refresh its position.
     */
    protected LinkedHashMap<String, STLViewDto> stlViewDtos = new LinkedHashMap<>();
    /**
     * Key is the wrapper's context-ref id, or its context id when the ref id is null. Value is the
     * wrapper id. A later wrapper with the same key overwrites the earlier mapping, so each key
     * resolves to at most one wrapper.
     */
    protected HashMap<String, String> contextRefIdToStlViewDtoId = new HashMap<>();
    /**
     * Filled only by the found branch of loadContext, and only when the context was not cached
     * before. Emptied per context by removeStlViewDto when it cascades.
     */
    protected HashMap<String, STLContext> stlContexts = new HashMap<>();
    protected TransactionlogOverviewPresenter presenter;
    /**
     * Eviction happens before each insert whenever the map already holds this many entries. After
     * any addition through getCreateStlViewDto, the map therefore holds at most 75 wrappers.
     */
    protected int maxSTLViewDtos = 75;
    /**
     * Stays null until setStlSoapEndpoint is called. checkSetEndpoint reads url() from it for
     * every request that carries no endpoint of its own, so it must be set before any such request
     * goes out.
     */
    protected WSE stlSoapEndpoint = null;
    protected final String logPrefix = STLDtoManager.class.getSimpleName();
    /**
     * Index segments from the most recent loadIndexAndSegments answer, or from a direct
     * setIndexSegments call. They narrow the id/context query by date, and checkSetSegments hands
     * them to distinct-value requests that name no segments.
     */
    protected ArrayList<STLSegmentInfo> segmentInfos = new ArrayList<>();

    /**
     * Receive the raw WSE on each endpoint change, and once more on registration if the caller
     * asks for it.
     */
    protected ArrayList<ActionHandler<WSE>> changeHandlersStlEndpoint = new ArrayList<>();
    /**
     * Receive the display name and color of the current endpoint on each change. Both values are
     * computed once per change and shared by all handlers.
     */
    protected ArrayList<ActionHandlerTwoTypes<String, String>> changeHandlersStlEndpointDisplay = new ArrayList<>();

    //REMARK: Singleton!
    protected STLDtoManager() {}

    protected static STLDtoManager instance = null;

    /**
     * Creates the instance on first call and returns that same object on every later call. The
     * caches are therefore not reset until the page reloads.
     */
    public static STLDtoManager get() {
        //REMARK: Singleton-Pattern!
        if (instance == null) {
            instance = new STLDtoManager();
        }
        return instance;
    }

    /**
     * Looks the wrapper up by the dto's ID tag. On a miss it makes room, constructs the wrapper
     * with a back reference to this manager, and registers it in both maps. Two dtos with equal ID
     * tags yield the same wrapper. In that case the second dto is ignored, and the wrapper keeps
     * the STLDto it was first built from.
     */
    public synchronized STLViewDto getCreateStlViewDto(final STLDto stlDto) {
        if (stlDto == null) {
            throw new IllegalArgumentException("Given STLDto to get/create a STLViewDto is NULL!");
        }

        SpiritGwtApplicationAccess.get().log().debug("STLViewDtoManager: Current STLDtoMap-Size: "+this.stlViewDtos.size());

        String stlDtoId = stlDto.getStringTag("ID");
        SpiritGwtApplicationAccess.get().log().debug("STLDtoManager: getting: "+stlDtoId);

        //REMARK: Checks, if the STLViewDto already exists
        STLViewDto stlViewDto = null;
        // Lookup is by plain ID only. Context keys are not consulted here, unlike getStlViewDto.
        stlViewDto = getStlViewDtoWithId(stlDtoId);
        if (stlViewDto == null) {
            //REMARK: Creating a new STLViewDto
            checkMaxStlViewDtos();
            // Eviction runs before construction and insertion. That keeps the size within the cap,
            // and it means the wrapper being created can never be the oldest entry that gets
            // removed. The eviction may cascade and drop several wrappers of one context.
            stlViewDto = new STLViewDto(stlDto, this);
            // Registers the new wrapper under its id and under its context key in one step, so
            // that both lookups work immediately.
            addStlViewDto(stlViewDto);
        }

        return stlViewDto;
    }

    /**
     * Resolves every dto in list order, so the result has the same length and order as the input.
     * Duplicate dtos return the same wrapper at several positions. Each creation can evict older
     * wrappers, including ones returned earlier in this same loop.
     */
    public synchronized List<STLViewDto> getCreateStlViewDtos(final List<STLDto> stlDtos) {
        if (stlDtos == null) {
            throw new IllegalArgumentException("Given List of STLDtos to get/create a STLViewDtos is NULL!");
        }

        if (stlDtos.size() == 0) {
            throw new IllegalArgumentException("Given List of STLDtos to get/create a STLViewDtos is EMPTY!");
        }


        List<STLViewDto> stlViewDtos = new ArrayList<>();
        for (STLDto currentStlDto: stlDtos) {
            stlViewDtos.add(getCreateStlViewDto(currentStlDto));
        }

        return stlViewDtos;
    }

    /**
     * Resolves each id through getStlViewDto, trying the context key first and the plain id
     * second. Ids that match neither are logged and skipped, so the result can be shorter than the
     * input. For example, ids [a, b] where only b is cached give [B].
     */
    public synchronized List<STLViewDto> getStlViewDtosWithIds(final List<String> ids) {
        if (ids == null) {
            throw new IllegalArgumentException("Given List of Ids to get STLViewDtos is NULL!");
        }

        if (ids.size() == 0) {
            throw new IllegalArgumentException("Given List of Ids to get STLViewDtos is EMPTY!");
        }

        List<STLViewDto> stlViewDtos = new ArrayList<>();
        for (String currentId: ids) {
            STLViewDto foundStlViewDto = getStlViewDto(currentId);
            if (foundStlViewDto != null) {
                stlViewDtos.add(foundStlViewDto);
            } else {
                SpiritGwtApplicationAccess.get().log().warn(this.getClass().getSimpleName() + "-getStlViewDtosWithIds: STLViewDto not found with Id '" + currentId +"'");
            }
        }

        return stlViewDtos;
    }

    /**
     * Plain lookup in the id map. Nothing is created, and evicted wrappers are no longer found.
     */
    public STLViewDto getStlViewDtoWithId(String stlDtoId) {
        return this.stlViewDtos.get(stlDtoId);
    }

    /**
     * Two-step lookup: context key to wrapper id, then wrapper id to wrapper. A miss in the first
     * map passes null on to the id lookup.
     */
    public STLViewDto getStlViewDtoWithContextRefId(String contextRefId) {
        return getStlViewDtoWithId(this.contextRefIdToStlViewDtoId.get(contextRefId));
    }

    /**
     * Context mapping wins over plain id. If a string is both a context key and another wrapper's
     * id, the wrapper mapped to the context key is returned.
     */
    public STLViewDto getStlViewDto(String id) {
        STLViewDto foundStlViewDto = null;
        foundStlViewDto = getStlViewDtoWithContextRefId(id);
        if (foundStlViewDto != null) {
            return foundStlViewDto;
        }

        foundStlViewDto = getStlViewDtoWithId(id);
        return foundStlViewDto;
    }

    /**
     * Keyed by the wrapper's own getId. That matches the ID tag used for lookup only when the
     * wrapper reports the same value.
     */
    protected synchronized void addStlViewDtoToStlViewDtoMap(STLViewDto stlViewDto) {
        this.stlViewDtos.put(stlViewDto.getId(), stlViewDto);
    }

    /**
     * Picks the context-ref id over the context id as the key, and registers nothing when both are
     * null. For example, ref id "R1" with context id "C1" is stored under "R1" only. The context
     * id then cannot find the wrapper through this map.
     */
    protected synchronized void addStlViewDtoToContextMap(STLViewDto stlViewDto) {
        String stlDtoId = stlViewDto.getId();

        String contextId = stlViewDto.getContextId();
        String contextRefId = stlViewDto.getContextRefId();

        if (contextRefId != null) {
            this.contextRefIdToStlViewDtoId.put(contextRefId, stlDtoId);
        }else if (contextId != null) {
            this.contextRefIdToStlViewDtoId.put(contextId, stlDtoId);
        }
    }

    /**
     * Returns the empty string unless both parts are non-null and non-empty. Otherwise it returns
     * them joined by the delimiter, so "7" and "ctx" give "7-ctx", while "7" and "" give "".
     */
    protected String createUniqueContextId(String stlId, String contextId) {
        String uniqueContextId = "";

        if (stlId != null && !stlId.isEmpty() && contextId != null && !contextId.isEmpty()) {
            uniqueContextId =  stlId + this.STL_UNIQUE_CONTEXT_ID_DELIMITER + contextId;
        }

        return uniqueContextId;
    }

    /**
     * Uses UtilTransactionlog's id and context extraction, not the extract methods declared
     * further down in this class.
     */
    protected String createUniqueContextId(STLDto stlDto) {
        String stlId = UtilTransactionlog.get().extractId(stlDto);
        String contextId = UtilTransactionlog.get().extractContext(stlDto);

        return createUniqueContextId(stlId, contextId);
    }

    protected String createUniqueContextId(STLViewDto stlViewDto) {
        return  createUniqueContextId(stlViewDto.getStlDto());
    }

    /**
     * Always updates both maps together. The removal path undoes both entries, keeping id lookup
     * and context lookup consistent for a wrapper.
     */
    protected synchronized void addStlViewDto(STLViewDto stlViewDto) {
        addStlViewDtoToStlViewDtoMap(stlViewDto);
        addStlViewDtoToContextMap(stlViewDto);
    }

    /**
     * Reads the same map as getContext. Only contexts built by a successful loadContext are
     * present.
     */
    public STLContext getStlContext(String contextId) {
        return this.stlContexts.get(contextId);
    }

    /**
     * True when the id resolves either as a context key or as a wrapper id, following the lookup
     * order of getStlViewDto.
     */
    public boolean loaded(final String id) {
        //REMARK: Looks up the context-ref-id first, then the id itself
        return getStlViewDto(id) != null;

    }

    public void setPresenter(TransactionlogOverviewPresenter presenter) {
        this.presenter = presenter;
    }

    public TransactionlogOverviewPresenter getPresenter() {
        return presenter;
    }

    public void loadBuffersStlDto(final List<STLDto> stlDtos, final BuffersLoadedCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlDto(final List<STLDto> stlDtos, final BuffersLoadedCallback callbackBuffersLoaded)");

        // Wraps every dto first, creating wrappers as needed, and then hands the list to the
        // aggregating overload. That overload loads each wrapper's own getLogBufferIds, so the
        // given callback only receives the combined outcome; its id list is not used to choose
        // buffers.
        loadBuffersStlViewDto(getCreateStlViewDtos(stlDtos), callbackBuffersLoaded);
    }

    public void loadBuffersStlDto(final STLDto stlDto, final BuffersLoadedCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlDto(final STLDto stlDto, final BuffersLoadedCallback callbackBuffersLoaded)");

        // Single-wrapper path. The callback's getIds decides which buffers are loaded.
        loadBuffersStlViewDto(getCreateStlViewDto(stlDto), callbackBuffersLoaded);
    }

    /**
     * Answers from the wrapper's cache when it can. Otherwise it sends one request for the missing
     * ids. The callback is invoked exactly once: synchronously when everything is cached,
     * otherwise from the RPC response. Buffer listeners fire only after the callback.
     */
    public void loadBuffersStlViewDto(final STLViewDto stlViewDto, final BuffersLoadedCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlViewDto(final STLViewDto stlViewDto, final BuffersLoadedCallback callbackBuffersLoaded)");
        if (stlViewDto == null) {
            throw new IllegalArgumentException("Given STLViewDto to load its buffers is NULL!");
        }
        if (callbackBuffersLoaded == null) {
            throw new IllegalArgumentException("Given Callback(s) to call, when the BuffersLoad was successful are NULL!");
        }

        // Re-resolves through the cache instead of using the argument directly. If the given
        // wrapper was evicted, a fresh wrapper is registered for its dto, and fetched buffers are
        // stored on that registered wrapper rather than on the argument.
        STLViewDto foundStlViewDto = getCreateStlViewDto(stlViewDto.getStlDto());
        if (foundStlViewDto != null) {
            List<String> bufferIdsNotLoaded = new ArrayList<>();
            List<STLBuffer> loadedStlBuffers = new ArrayList<>();
            // Splits the requested ids into cached and missing. For example, with ids [a, b, c]
            // and only a cached, the loaded list becomes [a] and the missing list becomes [b, c].
            // Duplicate ids are checked and requested once per occurrence.
            List<String> bufferIdsToLoad = callbackBuffersLoaded.getIds();
            for (String currentBufferIdToLoad: bufferIdsToLoad) {
                //REMARK: Checks, if buffer is already loaded
                STLBuffer stlBuffer = foundStlViewDto.getLoadedBuffer(currentBufferIdToLoad);
                if (stlBuffer == null) {
                    //REMARK: Loading Buffer from server
                    bufferIdsNotLoaded.add(currentBufferIdToLoad);
                } else {
                    loadedStlBuffers.add(stlBuffer);
                }
            }

            // Everything is cached, so success is reported before this method returns, with an
            // empty not-found list and no RPC.
            if (bufferIdsNotLoaded.size() == 0) {
                //REMARK: All logBuffers were already loaded!
                SpiritGwtApplicationAccess.get().log().debug("loadBuffersStlViewDto: Loaded Buffers from cache!");
                callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsNotLoaded);

                //REMARK: Inform listeners
                for (STLBuffer currentStlBuffer: loadedStlBuffers) {
                    // Listeners run once for each reported buffer, after the caller's callback has
                    // seen the full list.
                    foundStlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
                }
            } else {
                STLSegmentInfo stlSegmentInfo = foundStlViewDto.getStlDto().getSegRef();
                // A single request segment carries this dto's segment reference and every missing
                // id, so one RPC covers the whole gap.
                String[] bufferIdsNotLoadedArray = bufferIdsNotLoaded.toArray(new String[bufferIdsNotLoaded.size()]);
                STLBufferRqSegment stlBufferRqSegment = new STLBufferRqSegment(stlSegmentInfo, bufferIdsNotLoadedArray);

                STLBufferRq stlBufferRq = new STLBufferRq(stlBufferRqSegment);
                TLBuffersRq tlBuffersRq = new TLBuffersRq(stlBufferRq);
                // Fills in the selected endpoint only when the request has none. A request built
                // here never has one, so this always applies the current endpoint.
                checkSetEndpoint(tlBuffersRq);


                // Asynchronous call. The method returns before the answer arrives, and the two
                // lists captured here are finished in the response handler.
                transactionlogRpcService.loadTLBuffers(
                    tlBuffersRq,
                    new AsyncCallbackNotification<TLBuffersRsp>(new AsyncCallback<TLBuffersRsp>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            // On failure the callback gets only the throwable. Buffers already
                            // found in the cache are not reported, and no listener fires.
                            callbackBuffersLoaded.buffersLoadFailed(caught);
                        }

                        @Override
                        public void onSuccess(TLBuffersRsp result) {
                            List<String> bufferIdsStillNotLoaded = new ArrayList<>();
                            for (String currentBufferIdNotLoaded: bufferIdsNotLoaded) {
                                // The response maps buffer id to buffer. Continuing the example,
                                // if the response holds b but not c, then b is stored on the
                                // wrapper and appended to give [a, b], and c is reported as not
                                // found.
                                STLBuffer stlBuffer = result.getData().getBuffers().get(currentBufferIdNotLoaded);
                                if (stlBuffer == null) {
                                    bufferIdsStillNotLoaded.add(currentBufferIdNotLoaded);
                                    SpiritGwtApplicationAccess.get().log().warn("loadBuffersStlViewDto-loadTLBuffers warning: Buffer with ID '"+currentBufferIdNotLoaded+"' NOT found");
                                } else {
                                    foundStlViewDto.addLoadedBuffer(stlBuffer);
                                    loadedStlBuffers.add(stlBuffer);
                                }
                            }

                            if (bufferIdsStillNotLoaded.size() == 0) {
                                SpiritGwtApplicationAccess.get().log().info("loadBuffersStlViewDto: All buffers were loaded via RPC");
                            } else {
                                SpiritGwtApplicationAccess.get().log().warn("loadBuffersStlViewDto: Not all buffers were loaded via RPC");
                            }
                            SpiritGwtApplicationAccess.get().log().info("loadBuffersStlViewDto: LoadedBuffers: "+loadedStlBuffers.size()+" NotLoadedBuffers: "+bufferIdsStillNotLoaded.size());
                            //REMARK: Calling all callback-listeners
                            callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsStillNotLoaded);

                            //REMARK: Inform listeners
                            for (STLBuffer currentStlBuffer: loadedStlBuffers) {
                                // Fires for cached and fetched buffers alike, so a listener cannot
                                // tell which of the two a buffer came from.
                                foundStlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
                            }
                        }
                    }, RPC_ACTION_LOAD_BUFFERS, false));
            }
        }
    }

    /**
     * Loads buffers for several wrappers using the same callback ids for each one. It issues one
     * RPC per wrapper that still needs something. The callback is invoked once per wrapper,
     * synchronously for fully cached wrappers and later for each RPC answer. With three wrappers,
     * two of them fully cached, success arrives twice during the call and once more when the
     * remaining response comes back.
     */
    public void loadBuffersStlViewDtoNew(final List<STLViewDto> stlViewDtos, final BuffersLoadedCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlViewDtoNew(final List<STLViewDto> stlViewDtos, final BuffersLoadedCallback callbackBuffersLoaded)");

        if (stlViewDtos == null) {
            throw new IllegalArgumentException("Given List of STLViewDtos to load their Buffers is NULL!");
        }

        if (stlViewDtos.size() == 0) {
            throw new IllegalArgumentException("Given List of STLViewDtos to load their Buffers is EMPTY!");
        }

        if (callbackBuffersLoaded == null) {
            throw new IllegalArgumentException("Given Callback to call, when the BuffersLoad was successful is NULL!");
        }

        HashMap<STLViewDto, BuffersLoadedCallback> stlViewDtoToCallback = new HashMap<>();
        for (STLViewDto currentStlViewDto: stlViewDtos) {
            // Re-resolves each wrapper through the cache, for the same eviction reason as in the
            // single-wrapper overload, so buffers land on the registered wrapper.
            STLViewDto foundStlViewDto = getCreateStlViewDto(currentStlViewDto.getStlDto());
            if (foundStlViewDto != null) {
                //REMARK: Checking if the logBuffers of the foundStlViewDto are already loaded
                List<String> bufferIdsNotLoaded = new ArrayList<>();
                List<STLBuffer> loadedStlBuffers = new ArrayList<>();
                List<String> bufferIdsToLoad = callbackBuffersLoaded.getIds();
                for (String currentBufferIdToLoad: bufferIdsToLoad) {
                    //REMARK: Checks, if buffer is already loaded
                    STLBuffer stlBuffer = foundStlViewDto.getLoadedBuffer(currentBufferIdToLoad);
                    if (stlBuffer == null) {
                        //REMARK: Loading Buffer from server
                        bufferIdsNotLoaded.add(currentBufferIdToLoad);
                    } else {
                        loadedStlBuffers.add(stlBuffer);
                    }
                }

                if (bufferIdsNotLoaded.size() == 0) {
                    //REMARK: All logBuffers were already loaded!
                    SpiritGwtApplicationAccess.get().log().debug("Loaded Buffers from cache!");
                    callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsNotLoaded);

                    //REMARK: Inform listeners
                    for (STLBuffer currentStlBuffer: loadedStlBuffers) {
                        foundStlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
                    }
                } else {
                    //REMARK: Load required:
                    STLSegmentInfo stlSegmentInfo = foundStlViewDto.getStlDto().getSegRef();

                    String[] bufferIdsNotLoadedArray = bufferIdsNotLoaded.toArray(new String[bufferIdsNotLoaded.size()]);
                    STLBufferRqSegment stlBufferRqSegment = new STLBufferRqSegment(stlSegmentInfo, bufferIdsNotLoadedArray);

                    STLBufferRq stlBufferRq = new STLBufferRq(stlBufferRqSegment);
                    TLBuffersRq tlBuffersRq = new TLBuffersRq(stlBufferRq);
                    // Each wrapper's request is sent on its own. Answers may come back in any
                    // order, and the callback sees each wrapper's lists separately.
                    checkSetEndpoint(tlBuffersRq);

                    transactionlogRpcService.loadTLBuffers(
                            tlBuffersRq,
                            new AsyncCallbackNotification<TLBuffersRsp>(new AsyncCallback<TLBuffersRsp>() {
                                @Override
                                public void onFailure(Throwable caught) {
                                    callbackBuffersLoaded.buffersLoadFailed(caught);
                                }

                                @Override
                                public void onSuccess(TLBuffersRsp result) {
                                    List<String> bufferIdsStillNotLoaded = new ArrayList<>();
                                    for (String currentBufferIdNotLoaded: bufferIdsNotLoaded) {
                                        STLBuffer stlBuffer = result.getData().getBuffers().get(currentBufferIdNotLoaded);
                                        if (stlBuffer == null) {
                                            bufferIdsStillNotLoaded.add(currentBufferIdNotLoaded);
                                            SpiritGwtApplicationAccess.get().log().warn("loadTLBuffers warning: Buffer with ID '"+currentBufferIdNotLoaded+"' NOT found");
                                        } else {
                                            foundStlViewDto.addLoadedBuffer(stlBuffer);
                                            loadedStlBuffers.add(stlBuffer);
                                        }
                                    }

                                    //REMARK: calling all callback-listeners
                                    if (bufferIdsStillNotLoaded.size() == 0) {
                                        SpiritGwtApplicationAccess.get().log().debug("Loaded Buffers from rpc!");
                                    }
                                    // Invoked per wrapper with only that wrapper's lists, and
                                    // invoked even when some ids came back missing.
                                    callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsStillNotLoaded);

                                    //REMARK: Inform listeners
                                    for (STLBuffer currentStlBuffer: loadedStlBuffers) {
                                        foundStlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
                                    }
                                }
                            }, RPC_ACTION_LOAD_BUFFERS, false));
                }
            }
        }
    }

    /**
     * Runs the single-wrapper load for every wrapper, using each wrapper's own getLogBufferIds,
     * and funnels the per-wrapper answers into the given callback exactly once. The call happens
     * when the last answer arrives: success with the combined lists if none failed, failure
     * otherwise. If every wrapper is fully cached, that final call happens before this method
     * returns.
     */
    public void loadBuffersStlViewDto(final List<STLViewDto> stlViewDtos, final BuffersLoadedCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlViewDto(final List<STLViewDto> stlViewDtos, final BuffersLoadedCallback callbackBuffersLoaded)");

        if (stlViewDtos == null) {
            throw new IllegalArgumentException("Given List of STLViewDtos to load their Buffers is NULL!");
        }

        if (stlViewDtos.size() == 0) {
            throw new IllegalArgumentException("Given List of STLViewDtos to load their Buffers is EMPTY!");
        }

        if (callbackBuffersLoaded == null) {
            throw new IllegalArgumentException("Given Callback to call, when the BuffersLoad was successful is NULL!");
        }

        //REMARK: The List will be filled, when all Requests were answered
        final List<String> allBufferIdsNotFound = new ArrayList<>();
        final List<STLBuffer> allBuffersLoaded = new ArrayList<>();

        // One expected answer per list element. A wrapper listed twice is loaded and counted
        // twice.
        final int expectedRpcCalls = stlViewDtos.size();
        // Mutable holders, because the anonymous callbacks below can only capture final locals,
        // yet each callback has to bump a shared count.
        final RpcFinishedCounter counterSucceeded = new RpcFinishedCounter(0);
        final RpcFinishedCounter counterFailed = new RpcFinishedCounter(0);
        final List<Throwable> throwables = new ArrayList<>();
        for (final STLViewDto currentStlViewDto: stlViewDtos) {
            this.loadBuffersStlViewDto(currentStlViewDto, new BuffersLoadedCallback(currentStlViewDto.getLogBufferIds()) {
                @Override
                public void buffersLoadSuccess(List<STLBuffer> buffersLoaded, List<String> bufferIdsNotFound) {
                    // Results accumulate across wrappers as they answer. For wrappers W1 and W2
                    // reporting [a] and [b, c], the combined list handed on at the end is [a, b,
                    // c].
                    allBuffersLoaded.addAll(buffersLoaded);
                    allBufferIdsNotFound.addAll(bufferIdsNotFound);

                    counterSucceeded.increase();

                    // Zero means answers are still outstanding. One means every wrapper answered
                    // without failure. Minus one means every wrapper answered but at least one
                    // failed.
                    int decision = STLDtoManager.this.decideLoadBuffersOutcome(counterSucceeded, counterFailed, expectedRpcCalls);
                    if (decision == 0) {
                        //REMARK: nothing to do
                    } else if (decision == 1) {
                        callbackBuffersLoaded.buffersLoadSuccess(allBuffersLoaded, allBufferIdsNotFound);
                    } else if (decision == -1) {
                        // Reached when this success was the last answer but an earlier wrapper
                        // failed. The most recently recorded throwable is reported, and the
                        // buffers gathered so far are dropped.
                        callbackBuffersLoaded.buffersLoadFailed(throwables.get(throwables.size()-1));
                    }
                }

                @Override
                public void buffersLoadFailed(Throwable caught) {
                    throwables.add(caught);
                    counterFailed.increase();

                    // A failure is reported only when it is the last answer to arrive. An earlier
                    // failure waits, so the outer callback still fires exactly once.
                    if (STLDtoManager.this.decideLoadBuffersOutcome(counterSucceeded, counterFailed, expectedRpcCalls) == -1) {
                        callbackBuffersLoaded.buffersLoadFailed(caught);
                    }
                }
            });
        }
    }

    /**
     * Aggregates per-wrapper buffer loads into one outcome. Each wrapper loads its own
     * getLogBufferIds, and the given callback fires once, when the last wrapper answers: success
     * with combined lists, or failure with a throwable.
     */
    public void loadBuffersStlViewDtoNew1(final List<STLViewDto> stlViewDtos, final BuffersLoadedCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlViewDtoNew1(final List<STLViewDto> stlViewDtos, final BuffersLoadedCallback callbackBuffersLoaded)");

        if (stlViewDtos == null) {
            throw new IllegalArgumentException("Given List of STLViewDtos to load their Buffers is NULL!");
        }

        if (stlViewDtos.size() == 0) {
            throw new IllegalArgumentException("Given List of STLViewDtos to load their Buffers is EMPTY!");
        }

        if (callbackBuffersLoaded == null) {
            throw new IllegalArgumentException("Given Callback to call, when the BuffersLoad was successful is NULL!");
        }

        //REMARK: The List will be filled, when all Requests were answered
        final List<String> allBufferIdsNotFound = new ArrayList<>();
        final List<STLBuffer> allBuffersLoaded = new ArrayList<>();

        final int expectedRpcCalls = stlViewDtos.size();
        final RpcFinishedCounter counterSucceeded = new RpcFinishedCounter(0);
        final RpcFinishedCounter counterFailed = new RpcFinishedCounter(0);
        final List<Throwable> throwables = new ArrayList<>();
        for (final STLViewDto currentStlViewDto: stlViewDtos) {
            // The callback's own id list is not consulted. Each wrapper contributes its
            // getLogBufferIds.
            this.loadBuffersStlViewDto(currentStlViewDto, new BuffersLoadedCallback(currentStlViewDto.getLogBufferIds()) {
                @Override
                public void buffersLoadSuccess(List<STLBuffer> buffersLoaded, List<String> bufferIdsNotFound) {
                    allBuffersLoaded.addAll(buffersLoaded);
                    allBufferIdsNotFound.addAll(bufferIdsNotFound);

                    counterSucceeded.increase();

                    int decision = STLDtoManager.this.decideLoadBuffersOutcome(counterSucceeded, counterFailed, expectedRpcCalls);
                    if (decision == 0) {
                        //REMARK: nothing to do
                    } else if (decision == 1) {
                        callbackBuffersLoaded.buffersLoadSuccess(allBuffersLoaded, allBufferIdsNotFound);
                    } else if (decision == -1) {
                        callbackBuffersLoaded.buffersLoadFailed(throwables.get(throwables.size()-1));
                    }
                }

                @Override
                public void buffersLoadFailed(Throwable caught) {
                    throwables.add(caught);
                    counterFailed.increase();

                    if (STLDtoManager.this.decideLoadBuffersOutcome(counterSucceeded, counterFailed, expectedRpcCalls) == -1) {
                        callbackBuffersLoaded.buffersLoadFailed(caught);
                    }
                }
            });
        }
    }


    /**
     * Decides only from the counts. For three expected calls: 2 succeeded and 0 failed gives 0; 2
     * succeeded and 1 failed gives -1; 3 succeeded gives 1. A count past the expected total also
     * gives 0.
     */
    protected int decideLoadBuffersOutcome(final RpcFinishedCounter counterSucceeded, final RpcFinishedCounter counterFailed, final int expectedRpcCalls) {
        if (counterFailed.get()+counterSucceeded.get() == expectedRpcCalls) {
            if (counterFailed.get()>0) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Mutates both arguments. Ids already cached under their plain id are removed from idsToLoad,
     * and their wrappers are appended to foundStlViewDtos. Context keys are not checked, so a
     * context id stays in idsToLoad even when it is mapped.
     */
    protected void determineStlViewDtosToLoad(final List<String> idsToLoad, final List<STLViewDto> foundStlViewDtos) {
        SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-determineStlViewDtosToLoad");

        // The guard avoids building one message per id when debug output is off.
        if (SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
            SpiritGwtApplicationAccess.get().log().debug("Given Ids to load:");
            for (int i=0; i<idsToLoad.size(); i++) {
                String currentId = idsToLoad.get(i);
                SpiritGwtApplicationAccess.get().log().debug(i+")"+currentId);
            }
        }

        //REMARK: Working on a copy, because elements will be removed
        List<String> idsToLoadCopy = new ArrayList<>(idsToLoad);
        SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-determineStlViewDtosToLoad: Determining now");
        for (String currentStlDtoId: idsToLoadCopy) {
            SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-determineStlViewDtosToLoad: Checking '"+currentStlDtoId+"'");
            STLViewDto stlViewDto = getStlViewDtoWithId(currentStlDtoId);
            if (stlViewDto != null) {
                //REMARK: Already loaded
                //NOTE: remember it and remove it from the list of id
                foundStlViewDtos.add(stlViewDto);
                idsToLoad.remove(currentStlDtoId);
                SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-determineStlViewDtosToLoad: Already loaded!");
            } else {
                //REMARK: STLViewDto not loaded yet
                SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-determineStlViewDtosToLoad: Not loaded yet!");
            }
        }
    }

    /**
     * Wraps the single id in a list. The given wrapper only supplies the date window and fallback
     * segment used for the query.
     */
    public void loadStlDto(final STLViewDto stlViewDto, final String id, final LoadCallback<List<STLViewDto>> loadCallback) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        loadStlDtos(stlViewDto, ids, loadCallback);
    }

    /**
     * Returns cached wrappers at once. Otherwise it queries the logs whose ID or context id equals
     * a requested id, within six hours either side of the given wrapper's creation date, and
     * reports every match wrapped through the cache. loadCallback may be null, in which case
     * results are only cached.
     */
    public void loadStlDtos(final STLViewDto stlViewDto, final List<String> ids, final LoadCallback<List<STLViewDto>> loadCallback) {
        if (stlViewDto == null) {
            throw new IllegalArgumentException("Given STLViewDto to load its Context is NULL!");
        }

        // Works on a copy so the caller's id list is never modified by the pruning below.
        List<String> idsToLoad = new ArrayList<>(ids);
        final List<STLViewDto> foundStlViewDtos = new ArrayList<>();

        /*
            check if the STLViewDtos of the given Ids are already loaded!
            -> if yes:
                -remove the given ids from idsToLoad
                -add the found STLViewDto into foundStlViewDtos
            -> if no:
                -nothing to do
        */
        determineStlViewDtosToLoad(idsToLoad, foundStlViewDtos);

        // Every id was cached, so found runs synchronously with those wrappers and no RPC is sent.
        if (idsToLoad.size() == 0) {
            //REMARK: Given Ids are already loaded!
            SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-loadStlDtos: Given Ids are already loaded!");
            if (loadCallback != null) {
                SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-loadStlDtos: Calling LoadCallback.found()!");
                loadCallback.found(foundStlViewDtos);
            }
        } else {
            //REMARK: Find Context of STLViewDto from given id
            String statement = "IDI:";
            statement += "(";
            for (String currentId: idsToLoad) {
                statement += UtilTransactionlog.prepareStringForQuery(currentId) + " ";
            }
            statement += ")";

            // Both bounds are copied from the creation date and shifted with setHours, which rolls
            // over day boundaries. A creation time of 03:00 gives 21:00 on the previous day
            // through 09:00 on the same day.
            final Date dateFrom = new Date(stlViewDto.getCreationDate().getTime());
            dateFrom.setHours(dateFrom.getHours()-6);
            final Date dateTo = new Date(stlViewDto.getCreationDate().getTime());
            dateTo.setHours(dateTo.getHours()+6);

            ArrayList<STLSegmentInfo> segmentInfo =new ArrayList<>();

            // Keeps only cached segments whose start-to-end span overlaps the window. The empty
            // list created just above is discarded.
            segmentInfo = getIndexSegmentsWithinDateRange(dateFrom, dateTo);
            SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-loadStlDtos: Amount of segments found witin date range: "+segmentInfo.size());
            // When no cached segment overlaps the window, the dto's own segment reference is used
            // instead, so the query always names at least one segment.
            if(segmentInfo.isEmpty()){
                SpiritGwtApplicationAccess.get().log().debug("STLDtoManager-loadStlDtos: No segments found witin date range -> using the segment of the STLDto itself");
                 segmentInfo.add(stlViewDto.getStlDto().getSegRef());
            }

            STLOverviewRq stlOverviewRq = new STLOverviewRq(
                    statement,
                    UtilTransactionlog.get().dateTimeFormat.format(dateFrom),
                    UtilTransactionlog.get().dateTimeFormat.format(dateTo),
                    null,
                    false,
                    true,
                    100);
            // The narrowed segment list goes on the overview request, and the request is then
            // wrapped for RPC and given the endpoint.
            stlOverviewRq.setSegments(segmentInfo);
            TLOverviewRq tlOverviewRq = new TLOverviewRq(stlOverviewRq);
            checkSetEndpoint(tlOverviewRq);

        //REMARK: Query STLViewDto with Context-Id found in STLViewDto from given id
        SpiritGwtApplicationAccess.get().log().debug("LoadContext (STLViewDtos) with Statement: "+statement);
        // Uses the factory's service rather than the cached field. Both come from the same factory
        // instance.
        clientFactoryTransactionlog.getRpcService().queryTLOverview(
                tlOverviewRq,
                new AsyncCallbackNotification<TLOverviewRsp>(new AsyncCallback<TLOverviewRsp>() {
                    @Override
                    public void onSuccess(TLOverviewRsp result) {
                        SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_STLDtoManager: Loaded STLDtos from rpc");
                        boolean found = false;

                        SpiritGwtApplicationAccess.get().log().info("QueryTLOverview: success");
                        if (result != null && result.getData() != null) {

                            // Converts the response data into dtos. A null result or null data
                            // skips matching entirely and ends up in the not-found decision below.
                            List<STLDto> listDtos = result.getData().toSTLDtoList();
                            SpiritGwtApplicationAccess.get().log().debug("QueryTLOverview: Number of found STLDtos: "+listDtos.size());

                            if (listDtos != null && listDtos.size() > 0) {
                                SpiritGwtApplicationAccess.get().log().debug("QueryTLOverview: Starting to go through all found STLDtos");
                                // Each returned dto is compared against every requested id,
                                // matching on its extracted ID or its context id. The first match
                                // stops the inner loop, so a dto is added at most once even if it
                                // matches several ids. Querying a context id adds every returned
                                // log of that context.
                                for (STLDto currentSTLDto : listDtos) {
                                    String stlDtoId = UtilTransactionlog.get().extractId(currentSTLDto);
                                    String stlDtoContextId = UtilTransactionlog.get().extractContextId(currentSTLDto);

                                    SpiritGwtApplicationAccess.get().log().debug("QueryTLOverview: Checking STLDto with ID/CXID: "+stlDtoId + " || " + stlDtoContextId);
                                    for (String currentId : idsToLoad) {
                                        SpiritGwtApplicationAccess.get().log().debug("QueryTLOverview: Checking for ID: "+currentId);
                                        if (currentId.equals(stlDtoId) || currentId.equals(stlDtoContextId)) {
                                            SpiritGwtApplicationAccess.get().log().debug("QueryTLOverview: Current STLDto contains ID/CXID! -> Adding it to foundlist");
                                            // Matches go through getCreateStlViewDto, so they are
                                            // cached, may evict older wrappers, and come back as
                                            // the cached instance when one with the same ID
                                            // already exists.
                                            foundStlViewDtos.add(STLDtoManager.this.getCreateStlViewDto(currentSTLDto));
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // found only reflects query results. If the query returns no match,
                        // notFound is called only when determineStlViewDtosToLoad had not already
                        // put cached logs into foundStlViewDtos.
                        if (!found && foundStlViewDtos.isEmpty()) {
                            if (loadCallback != null) {
                                SpiritGwtApplicationAccess.get().log().warn("QueryTLOverview: Calling NotFoundCallback");
                                loadCallback.notFound();
                            }
                        } else {
                            if (loadCallback != null) {
                                SpiritGwtApplicationAccess.get().log().info("QueryTLOverview: Calling FoundCallback");
                                // The found list holds the cached wrappers collected before the
                                // RPC, in front of the ones matched in the response.
                                loadCallback.found(foundStlViewDtos);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        SpiritGwtApplicationAccess.get().log().error("QueryTLOverview: onFailure", caught);
                        SpiritGwtApplicationAccess.get().notification().error("QueryTLOverview: onFailure", caught);
                        if (loadCallback != null) {
                            SpiritGwtApplicationAccess.get().log().warn("QueryTLOverview: Calling NotFoundCallback, because there was an error");
                            loadCallback.notFound();
                        }
                    }
                }, RPC_ACTION_LOAD_LOGS, false));
        }
    }

    /**
     * Answers from the cached STLContext when all its entries are still cached. Otherwise it loads
     * the missing entries, or the whole context by its id when nothing is known about it. Only
     * wrappers whose context id equals contextId are reported. On a first load it records a new
     * STLContext listing those entries.
     */
    public void loadContext(final STLViewDto stlViewDto, final String contextId, final LoadCallback<List<STLViewDto>> loadCallback) {
        if (stlViewDto == null) {
            throw new IllegalArgumentException("Given STLViewDto to load its Context is NULL!");
        }

        boolean loadRequired = false;

        //REMARK: Checking from contextId, if we have already queried the context
        SpiritGwtApplicationAccess.get().log().debug("loadContext: Checking if Context available: "+contextId);

        // Context lookup by the given id. Only contexts built by an earlier found branch of this
        // method exist.
        final STLContext foundContext = getContext(contextId);
        final List<STLViewDto> foundContextLogs = new ArrayList<>();
        final List<String> stlDtoIdsToLoad = new ArrayList<>();

        if (foundContext != null) {
            //REMARK: Context already found, checking if the logs contained in the context are already loaded by us
            SpiritGwtApplicationAccess.get().log().debug("loadContext: Context found from cache! "+contextId);
            // Entries whose wrapper was evicted since the context was built are collected for
            // reloading, while the others are reused as they are.
            for (STLContextEntry currentContextEntry: foundContext) {
                String stlDtoId = currentContextEntry.getId();
                STLViewDto foundStlViewDto = getStlViewDtoWithId(stlDtoId);
                if (foundStlViewDto != null) {
                    //REMARK: STLViewDto already loaded by us
                    foundContextLogs.add(foundStlViewDto);
                } else {
                    //REMARK: STLViewDto not loaded yet.
                    stlDtoIdsToLoad.add(stlDtoId);
                }
            }

            // Everything was cached, so found runs synchronously with a copy of the list and no
            // query is sent.
            if (stlDtoIdsToLoad.size() == 0) {
                SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_STLDtoManager: Loaded Context from cache: "+contextId);
                if (loadCallback != null) {
                    //REMARK: Context and the loaded STLViewDtos contained in it found -> nothing to query
                    loadCallback.found(new ArrayList<>(foundContextLogs));
                }
            } else {
                loadRequired = true;
            }
        } else {
            //REMARK: Context not found
            SpiritGwtApplicationAccess.get().log().debug("loadContext: Context not found! "+contextId);
            loadRequired = true;
        }

        if (loadRequired) {
            //REMARK: Query STLViewDto with Context-Id found in STLViewDto from given id
            //REMARK: Checking, if stlDtoIdsToLoad is empty, because contextRefIds cannot be considered for
            //REMARK: querying
            List<String> idsToUseForLoading = new ArrayList<>(stlDtoIdsToLoad);
            // An empty id list means the context is unknown. In that case the context id itself is
            // queried, and loadStlDtos matches it against each result's context id. A known
            // context with gaps queries just the missing entry ids.
            if (idsToUseForLoading.size() == 0) {
                idsToUseForLoading.add(contextId);
            }

            SpiritGwtApplicationAccess.get().log().debug("loadContext: Load is required! Need to load: "+idsToUseForLoading.size());
            loadStlDtos(stlViewDto, idsToUseForLoading, new LoadCallback<List<STLViewDto>>() {
                @Override
                public void found(List<STLViewDto> loadedObject) {
                    SpiritGwtApplicationAccess.get().log().debug("loadContext: found");

                    // A context is created and registered only on its first successful load. A
                    // cached context is not extended with entries found later.
                    STLContext newContext = null;
                    //REMARK: Context is not contained in our map -> creating and adding it
                    if (foundContext == null) {
                        newContext = new STLContext(contextId);
                        STLDtoManager.this.stlContexts.put(newContext.getId(), newContext);
                    }

                    //REMARK: Checking, if found STLViewDto is part of the given contextId
                    for (STLViewDto currentStlViewDto: loadedObject) {
                        SpiritGwtApplicationAccess.get().log().debug("Found STLDto: "+currentStlViewDto.getId());
                        // Filters every wrapper reported by loadStlDtos, cached ones included. For
                        // example, if the query returns wrappers with context ids C and D for
                        // contextId C, only the C wrapper is kept and recorded.
                        if (contextId.equals(currentStlViewDto.getContextId())) {
                            SpiritGwtApplicationAccess.get().log().debug("Is Part of Context: "+contextId);
                            if (newContext != null) {
                                SpiritGwtApplicationAccess.get().log().debug("Add-Status: "+newContext.add(new STLContextEntry(currentStlViewDto.getStlDto())));
                            }
                            foundContextLogs.add(currentStlViewDto);
                        }
                    }

                    if (loadCallback != null) {
                        // Passes a copy so that the accumulating list owned by this call is not
                        // shared with the callback.
                        loadCallback.found(new ArrayList<>(foundContextLogs));
                    }
                }

                @Override
                public void notFound() {
                    // No matching logs, or a failed query, leads here. The user sees a warning,
                    // and the caller receives notFound.
                    SpiritGwtApplicationAccess.get().notification().warn("QueryTLOverview: No logs found!", "QueryTLOverview: No logs found!");
                    SpiritGwtApplicationAccess.get().log().error("QueryTLOverview: No logs found");
                    if (loadCallback != null) {
                        SpiritGwtApplicationAccess.get().log().warn("QueryTLOverview: Calling NotFoundCallback");
                        loadCallback.notFound();
                    }
                }
            });
        }

    }

    /**
     * Chains loadContext with buffer loading. After the context is found, the buffers of all its
     * wrappers are loaded through the aggregating list overload. loadCallback must not be null
     * here, because both outcomes call it directly.
     */
    public void loadContextAndBuffers(final STLViewDto stlViewDto, final String contextId, final LoadCallback<List<STLViewDto>> loadCallback) {
        loadContext(
                stlViewDto,
                contextId,
                new LoadCallback<List<STLViewDto>>() {
                    @Override
                    public void notFound() {
                        loadCallback.notFound();
                    }

                    @Override
                    public void found(final List<STLViewDto> loadedObject) {
                        //REMARK: Loading buffers for found logs
                        List<String> bufferIdsToLoad = new ArrayList<>();
                        for (STLViewDto currentStlViewDto: loadedObject) {
                            bufferIdsToLoad.addAll(currentStlViewDto.getBufferIdsToLoad());
                        }

                        loadBuffersStlViewDto(loadedObject, new BuffersLoadedCallback(bufferIdsToLoad) {
                            @Override
                            public void buffersLoadSuccess(List<STLBuffer> buffersLoaded, List<String> bufferIdsNotLoaded) {
                                SpiritGwtApplicationAccess.get().log().info("loadContextAndBuffers-loadBuffers: success!");
                                // found receives the context wrappers, not the buffers. Their
                                // buffers are already stored on the wrappers by this point.
                                loadCallback.found(loadedObject);
                            }

                            @Override
                            public void buffersLoadFailed(Throwable caught) {
                                SpiritGwtApplicationAccess.get().log().error("loadContextAndBuffers-loadBuffers: failed!", caught);
                                // A failed buffer load is reported as notFound, even though the
                                // context logs themselves were found.
                                loadCallback.notFound();
                            }
                        });
                    }
                }

        );
    }

     /**
      * Same chaining as loadContextAndBuffers, but it sends one combined RPC through the map
      * overload, pairing each wrapper with its getLogBufferIds. A failure is also shown to the
      * user.
      */
     public void loadContextAndLogBuffers(final STLViewDto stlViewDto, final String contextId, final LoadCallback<List<STLViewDto>> loadCallback) {
        loadContext(
                stlViewDto,
                contextId,
                new LoadCallback<List<STLViewDto>>() {
                    @Override
                    public void notFound() {
                        loadCallback.notFound();
                    }

                    @Override
                    public void found(final List<STLViewDto> loadedObject) {
                        //REMARK: Loading buffers for found logs
                         HashMap<STLViewDto, List<String>> bufferIdsToLoad = new HashMap<>();
                        for (STLViewDto currentStlViewDto: loadedObject) {
                            bufferIdsToLoad.put(currentStlViewDto, currentStlViewDto.getLogBufferIds());
                        }

                         // Debug listing of the ids requested for each wrapper. It is written even
                         // when debug output is off, because the logger is called unconditionally.
                         for (STLViewDto currentStlViewDto: bufferIdsToLoad.keySet()) {
                            SpiritGwtApplicationAccess.get().log().debug("-----LogBufferIdsToLoad-----");
                            SpiritGwtApplicationAccess.get().log().debug("STLDto-Id: "+currentStlViewDto.getId());
                            for (String currentId: bufferIdsToLoad.get(currentStlViewDto)) {
                                SpiritGwtApplicationAccess.get().log().debug("LogBufferIdToLoad: "+currentId);
                            }
                            SpiritGwtApplicationAccess.get().log().debug("----------------------------");
                        }

                        loadBuffersStlViewDto(bufferIdsToLoad, new BuffersLoadedMultiCallback() {
                            @Override
                            public void buffersLoadFailed(Throwable caught) {
                                SpiritGwtApplicationAccess.get().log().error("loadContextAndBuffers-loadBuffers: failed!", caught);
                                SpiritGwtApplicationAccess.get().notification().error("loadContextAndBuffers-loadBuffers: failed!", caught);
                                loadCallback.notFound();
                            }

                            @Override
                            public void buffersLoadSuccess(HashMap<String, List<STLBuffer>> buffersLoaded, HashMap<String, List<String>> bufferIdsNotFound) {
                                SpiritGwtApplicationAccess.get().log().info("loadContextAndBuffers-loadBuffers: success! BuffersLoaded: "+buffersLoaded.size()+" BuffersNotLoaded: "+bufferIdsNotFound.size());
                                // Success is reported regardless of how many ids came back
                                // missing. The counts only reach the log.
                                loadCallback.found(loadedObject);
                            }
                        });
                    }
                }

        );
    }

    public STLContext getContext(final String contextId) {
        return this.stlContexts.get(contextId);
    }

    public List<STLViewDto> getContextStlViewDtos(final String contextId) {
        STLContext stlContext = this.stlContexts.get(contextId);
        if (stlContext != null) {
            List<STLViewDto> stlContextStlViewDtos = new ArrayList<>();

            return stlContextStlViewDtos;
        } else {
            return null;
        }
    }

    /**
     * Tag names are used as they stand: CTXID holds the context id.
     */
    protected String extractContextId(STLDto stlDto) {
        return stlDto.getStringTag("CTXID");
    }

    /**
     * CTXRID holds the context-ref id.
     */
    protected String extractContextRefId(STLDto stlDto) {
        return stlDto.getStringTag("CTXRID");
    }

    /**
     * Prefers the ref id and falls back to the context id, the same precedence
     * addStlViewDtoToContextMap uses when choosing a key.
     */
    protected String extractContext(STLDto stlDto) {
        String foundContextId = extractContextRefId(stlDto);
        if (foundContextId == null) {
            foundContextId = extractContextId(stlDto);
        }

        return foundContextId;
    }

    /**
     * Removes by the wrapper's id and cascades to its whole context.
     */
    public void removeStlViewDto(final STLViewDto stlViewDto) {
        removeStlViewDto(stlViewDto.getId());
    }

    public void removeStlViewDto(final String stlDtoId) {
        removeStlViewDto(stlDtoId, true);
    }

    /**
     * Removes the wrapper and its context-map key, again preferring the ref id. When alsoContext
     * is set and the wrapper's context is cached, every wrapper listed in that context and the
     * context itself are dropped too. The nested calls pass false, so a member cannot cascade
     * again. Example: W in context C with entries [W, X, Y] removes W, then X and Y, and then C.
     */
    protected void removeStlViewDto(final String stlDtoId, final boolean alsoContext) {
        STLViewDto removedStlViewDto = stlViewDtos.remove(stlDtoId);

        if (removedStlViewDto != null) {
            String contextRefId = removedStlViewDto.getContextRefId();
            String contextId = removedStlViewDto.getContextId();

            // Removes whatever is stored under that key, mirroring the key choice made when the
            // wrapper was registered.
            if (contextRefId != null) {
                contextRefIdToStlViewDtoId.remove(contextRefId);
            } else if (contextId != null) {
                contextRefIdToStlViewDtoId.remove(contextId);
            }

            if (alsoContext) {
                STLContext context = null;
                // Only the context id is used to find the STLContext. A wrapper with a null
                // context id never cascades.
                if (contextId != null) {
                    context = getContext(contextId);
                }

                if (context != null) {
                    for (STLContextEntry currentEntry : context) {
                        removeStlViewDto(currentEntry.getId(), false);
                    }
                    stlContexts.remove(contextId);
                }
            }

        }
    }

    /**
     * Makes room for one more wrapper before an insert. At most one oldest wrapper is chosen, but
     * removing it can drop its whole context, so several entries may go at once.
     */
    protected synchronized void checkMaxStlViewDtos() {
        SpiritGwtApplicationAccess.get().log().debug("checkMaxStlViewDtos: Start");
        //REMARK: Preventing memory-leaks!

        if (stlViewDtos.size()+1 > maxSTLViewDtos) {
            SpiritGwtApplicationAccess.get().log().debug("checkMaxStlViewDtos: Next addition would exceed maximum allowed!");
            //REMARK: When adding the next STLViewDtos we would exceed the maximum allowed
            if (stlViewDtos.size() > 0) {
                //REMARK: Removing oldest STLViewDto
                final STLViewDto oldestStlViewDto = stlViewDtos.values().iterator().next();
                SpiritGwtApplicationAccess.get().log().debug("checkMaxStlViewDtos: Removing oldest STLViewDto: "+oldestStlViewDto.getId());
                removeStlViewDto(oldestStlViewDto);
            }
        }
    }

    /**
     * Convenience overload that always notifies handlers when the value actually changes.
     */
    public void setStlSoapEndpoint(final WSE stlSoapEndpoint) {
        setStlSoapEndpoint(stlSoapEndpoint, true);
    }

    /**
     * Assigns and notifies only when the new value differs by Objects.equals, so setting the same
     * endpoint twice fires nothing. Null counts as a value: clearing a set endpoint notifies, with
     * a null WSE and an empty name.
     */
    public void setStlSoapEndpoint(final WSE stlSoapEndpoint, final boolean issueChangeEvent) {
        if (!Objects.equals(this.stlSoapEndpoint, stlSoapEndpoint)) {
            this.stlSoapEndpoint = stlSoapEndpoint;
            if (issueChangeEvent) {
                informStlEndpointChangeHandlers();
            }
        }
    }

    public WSE getStlSoapEndpoint() {
        return stlSoapEndpoint;
    }

    /**
     * An endpoint already on the request is kept. Otherwise the current endpoint's url() is
     * written onto it, so a caller can target a different endpoint per request.
     */
    protected void checkSetEndpoint(final TLEndpointRq tlEndpointRq) {
        if (tlEndpointRq.getEndpoint() == null) {
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetEndpoint: Given request has not set a STLSoapEndpoint");
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetEndpoint: Setting currently selected: " + stlSoapEndpoint.url());
            tlEndpointRq.setEndpoint(stlSoapEndpoint.url());
        } else {
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetEndpoint: Given request has STLSoapEndpoint: " + tlEndpointRq.getEndpoint());
        }
    }

    protected void checkSetIndexSegments(final TLEndpointRq tlEndpointRq) {
        if (tlEndpointRq.getEndpoint() == null) {
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetEndpoint: Given request has not set a STLSoapEndpoint");
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetEndpoint: Setting currently selected: " + stlSoapEndpoint.url());
            tlEndpointRq.setEndpoint(stlSoapEndpoint.url());
        } else {
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetEndpoint: Given request has STLSoapEndpoint: " + tlEndpointRq.getEndpoint());
        }
    }

    protected void checkSetSegments(final TLSegmentRq tlSegmentRq) {

        // Null and empty both count as unset. Either way the cached index segments are written
        // onto the request, and a non-empty list is left alone.
        if (tlSegmentRq.getSegmentInfos() == null || tlSegmentRq.getSegmentInfos().size() == 0) {
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetSegments: Given request has not set a STLSoapEndpoint");
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetSegments: Setting currently selected: " + segmentInfos.size());
            tlSegmentRq.setSegmentInfos(segmentInfos);
        } else {
            SpiritGwtApplicationAccess.get().log().debug(logPrefix + "-checkSetSegments: Given request has SegmentInfos: " + tlSegmentRq.getSegmentInfos().size());
        }
    }

    /**
     * Pass-through: fills the endpoint, sends the query, and relays both outcomes unchanged
     * through AsyncCallbackNotification to the caller's callback. Nothing is cached.
     */
    public void queryOverview(final TLOverviewRq tlOverviewRq, final AsyncCallback<TLOverviewRsp> asyncCallback) {
        String logPrefixMethod = "-queryOverview: ";

        checkSetEndpoint(tlOverviewRq);
        transactionlogRpcService.queryTLOverview(
                tlOverviewRq,
                new AsyncCallbackNotification<TLOverviewRsp>(new AsyncCallback<TLOverviewRsp>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        SpiritGwtApplicationAccess.get().log().debug(STLDtoManager.this.logPrefix + logPrefixMethod + "onFailue -> calling onFailure of given AsyncCallback");
                        asyncCallback.onFailure(caught);
                    }

                    @Override
                    public void onSuccess(TLOverviewRsp result) {
                        SpiritGwtApplicationAccess.get().log().debug(STLDtoManager.this.logPrefix + logPrefixMethod + "onSuccess -> calling onSuccess of given AsyncCallback");
                        asyncCallback.onSuccess(result);
                    }
                }, RPC_ACTION_LOAD_LOGS, false));
    }

    /**
     * On success the cached segment list is replaced before the caller's callback runs. Code
     * inside that callback already sees the new segments in date filtering and distinct-value
     * defaults.
     */
    public void loadIndexAndSegments(final TLIndexSegmentRq tlIndexSegmentRq, final AsyncCallback<TLIndexSegmentRsp> asyncCallback) {
        String logPrefixMethod = "-loadIndexAndSegments: ";

        checkSetEndpoint(tlIndexSegmentRq);
        transactionlogRpcService.getTLIndexesAndSegements(
                tlIndexSegmentRq,
                new AsyncCallbackNotification<TLIndexSegmentRsp>(new AsyncCallback<TLIndexSegmentRsp>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        SpiritGwtApplicationAccess.get().log().debug(STLDtoManager.this.logPrefix + logPrefixMethod + "onFailue -> calling onFailure of given AsyncCallback");
                        asyncCallback.onFailure(caught);
                    }

                    @Override
                    public void onSuccess(TLIndexSegmentRsp result) {
                        // Replaces the cache in place through setIndexSegments, so the list object
                        // held by the manager stays the same.
                        setIndexSegments(result.getData().getSegments());

                        SpiritGwtApplicationAccess.get().log().debug(STLDtoManager.this.logPrefix + logPrefixMethod + "onSuccess -> calling onSuccess of given AsyncCallback");
                        asyncCallback.onSuccess(result);
                    }
                }, RPC_ACTION_LOAD_INDEX_AND_SEGMENTS, false));
    }

    /**
     * Pass-through for statistics. The callback may be null, in which case the answer is dropped.
     */
    public void queryStatistics(final TLStatRq tlStatRq, final AsyncCallback<TLStatRsp> asyncCallback) {
        checkSetEndpoint(tlStatRq);
        transactionlogRpcService.getTLStatistic(
                tlStatRq,
                new AsyncCallbackNotification<TLStatRsp>(new AsyncCallback<TLStatRsp>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        if (asyncCallback != null) {
                            asyncCallback.onFailure(caught);
                        }
                    }

                    @Override
                    public void onSuccess(TLStatRsp result) {
                        if (asyncCallback != null) {
                            asyncCallback.onSuccess(result);
                        }
                    }
                }, RPC_ACTION_LOAD_HISTOGRAM_STATISTICS, false));
    }

    /**
     * Clears and refills the existing list instead of swapping in the argument. A null argument
     * makes addAll throw, after the old contents have already been cleared.
     */
    public void setIndexSegments(final ArrayList<STLSegmentInfo> stlSegmentInfos) {
        segmentInfos.clear();
        segmentInfos.addAll(stlSegmentInfos);
    }

    /**
     * Keeps the segments whose start and end times overlap the closed range from dateFrom to
     * dateTo, in their original order. Start and end are parsed as epoch-millisecond longs, and a
     * non-numeric value makes Long.parseLong throw NumberFormatException.
     */
    protected ArrayList<STLSegmentInfo> getIndexSegmentsWithinDateRange(final ArrayList<STLSegmentInfo> segmentInfos, final Date dateFrom, final Date dateTo) {
        ArrayList<STLSegmentInfo> segmentInfosFiltered = new ArrayList<>();

        SpiritGwtApplicationAccess.get().log().debug("getIndexSegmentsWithinDateRange: ");
        SpiritGwtApplicationAccess.get().log().debug("segmentInfos: "+segmentInfos.size());
        SpiritGwtApplicationAccess.get().log().debug("dateFrom: "+dateFrom.toLocaleString());
        SpiritGwtApplicationAccess.get().log().debug("dateTo: "+dateTo.toLocaleString());

        long timeFrom = dateFrom.getTime();
        long timeTo = dateTo.getTime();

        // Two reusable Date objects, set from each segment's bounds purely for readable log
        // output.
        Date dateToPrintStart = new Date();
        Date dateToPrintEnd = new Date();

        for (STLSegmentInfo currentSegmentInfo: segmentInfos) {
            long timeSegmentInfoStart = Long.parseLong(currentSegmentInfo.getSegStartTime());
            long timeSegmentInfoEnd = Long.parseLong(currentSegmentInfo.getSegEndTime());

            dateToPrintStart.setTime(timeSegmentInfoStart);
            dateToPrintEnd.setTime(timeSegmentInfoEnd);

            SpiritGwtApplicationAccess.get().log().debug("segmentStart: "+dateToPrintStart.toLocaleString());
            SpiritGwtApplicationAccess.get().log().debug("segmentEnd: "+dateToPrintEnd.toLocaleString());

            // Overlap test on milliseconds. A segment running from 0 to 5 against a window from 3
            // to 10 is kept; one running from 0 to 2 is not.
            if (checkDateRanges(timeSegmentInfoStart, timeSegmentInfoEnd, timeFrom, timeTo)) {
                //REMARK:Given segmentinfo ticks within given date range
                SpiritGwtApplicationAccess.get().log().debug("adding: "+dateToPrintStart.toLocaleString() + " TO " + dateToPrintEnd.toLocaleString());
                segmentInfosFiltered.add(currentSegmentInfo);
            }
        }

        SpiritGwtApplicationAccess.get().log().debug("getIndexSegmentsWithinDateRange: found "+segmentInfosFiltered.size());
        return segmentInfosFiltered;
    }

    /**
     * Both ends are inclusive. With range 10 to 20, the values 10 and 20 are inside and 21 is not.
     */
    protected boolean checkDateWithinRange(final long dateRangeFrom, final long dateRangeTo, final long dateToCheck) {
        if (dateToCheck >= dateRangeFrom && dateToCheck <= dateRangeTo) {
            return true;
        }

        return false;
    }

    /**
     * True when any endpoint of one range lies inside the other, which for two closed ranges with
     * from no later than to means they overlap. A window inside a segment is caught by the first
     * two checks, and a segment inside a window by the last two. Ranges that only touch, like 0 to
     * 5 and 5 to 9, count as overlapping.
     */
    protected boolean checkDateRanges(final long dateRange1From, final long dateRange1To, final long dateRange2From, final long dateRange2To) {
        if (checkDateWithinRange(dateRange1From, dateRange1To, dateRange2From)) {
            return true;
        }

        if (checkDateWithinRange(dateRange1From, dateRange1To, dateRange2To)) {
            return true;
        }

        if (checkDateWithinRange(dateRange2From, dateRange2To, dateRange1From)) {
            return true;
        }

        if (checkDateWithinRange(dateRange2From, dateRange2To, dateRange1To)) {
            return true;
        }

        return false;
    }

    /**
     * Filters the manager's cached segments, as filled by loadIndexAndSegments or
     * setIndexSegments.
     */
    public ArrayList<STLSegmentInfo> getIndexSegmentsWithinDateRange(final Date dateFrom, final Date dateTo) {
        return getIndexSegmentsWithinDateRange(segmentInfos, dateFrom, dateTo);
    }

    /**
     * Fills in both the endpoint and, when the request names none, the cached segments, then
     * relays both outcomes to the caller's callback unchanged.
     */
    public void loadDistinctValues(final TLDistinctRq tlDistinctRq, final AsyncCallback<TLDistinctRsp> callback) {
        String logPrefixMethod = "-loadDistinctValues: ";

        checkSetEndpoint(tlDistinctRq);
        checkSetSegments(tlDistinctRq);
        transactionlogRpcService.getTLDistinctValues(
                tlDistinctRq,
                new AsyncCallbackNotification<TLDistinctRsp>(new AsyncCallback<TLDistinctRsp>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        SpiritGwtApplicationAccess.get().log().debug(STLDtoManager.this.logPrefix + logPrefixMethod + "onFailue -> calling onFailure of given AsyncCallback");
                        callback.onFailure(caught);
                    }

                    @Override
                    public void onSuccess(TLDistinctRsp result) {
                        SpiritGwtApplicationAccess.get().log().debug(STLDtoManager.this.logPrefix + logPrefixMethod + "onSuccess -> calling onSuccess of given AsyncCallback");
                        callback.onSuccess(result);
                    }
                }, RPC_ACTION_LOAD_DISTINCT_VALUES, false));
    }

    /**
     * Wraps one buffer id into a list and goes through the dto-keyed map overload, ending in a
     * single combined RPC.
     */
    public void loadBuffersStlDto(final STLDto stlDto, final String stlDtoBufferIdToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlDto(final STLDto stlDto, final String stlDtoBufferIdToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded)");

        List<String> stlDtoBufferIdsToLoad = new ArrayList<>();
        stlDtoBufferIdsToLoad.add(stlDtoBufferIdToLoad);

        loadBuffersStlDto(stlDto, stlDtoBufferIdsToLoad, callbackBuffersLoaded);
    }

    /**
     * Builds a one-entry map so the single dto goes through the same map-based flow as a batch.
     */
    public void loadBuffersStlDto(final STLDto stlDto, final List<String> stlDtoBufferIdsToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlDto(final STLDto stlDto, final List<String> stlDtoBufferIdsToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded)");
        HashMap<STLDto, List<String>> stlDtoBuffersToLoad = new HashMap<>();
        stlDtoBuffersToLoad.put(stlDto, stlDtoBufferIdsToLoad);

        loadBuffersStlDto(stlDtoBuffersToLoad, callbackBuffersLoaded);
    }

    /**
     * Wrapper-keyed variant of the single-entry map wrapper, skipping the dto-to-wrapper
     * conversion.
     */
    public void loadBuffersStlViewDto(final STLViewDto stlViewDto, final List<String> stlDtoBufferIdToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlViewDto(final STLViewDto stlViewDto, final List<String> stlDtoBufferIdToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded)");
        HashMap<STLViewDto, List<String>> stlViewDtoBuffersToLoad =new HashMap<>();
        stlViewDtoBuffersToLoad.put(stlViewDto, stlDtoBufferIdToLoad);

        loadBuffersStlViewDto(stlViewDtoBuffersToLoad, callbackBuffersLoaded);
    }

    /**
     * Converts each dto key to its cached wrapper, creating wrappers as needed. Dtos with equal ID
     * tags may resolve to the same wrapper, in which case the later id list replaces the earlier
     * one.
     */
    public void loadBuffersStlDto(final HashMap<STLDto, List<String>> stlDtoBuffersToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlDto(final HashMap<STLDto, List<String>> stlDtoBuffersToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded)");
        HashMap<STLViewDto, List<String>> stlViewDtoBuffersToLoad = new HashMap<>();
        for (STLDto currentStlDto: stlDtoBuffersToLoad.keySet()) {
            STLViewDto stlViewDto = getCreateStlViewDto(currentStlDto);
            if (stlViewDto != null) {
                stlViewDtoBuffersToLoad.put(stlViewDto, stlDtoBuffersToLoad.get(currentStlDto));
            }
        }

        loadBuffersStlViewDto(stlViewDtoBuffersToLoad, callbackBuffersLoaded);
    }

    /**
     * Reports the final maps to the callback first and then fires buffer listeners per wrapper.
     * Both maps are keyed by wrapper id, and each wrapper is re-resolved through the cache so
     * listeners run on the registered instance.
     */
    protected void loadBuffersFinished(final HashMap<STLViewDto, List<String>> stlViewDtoBuffersToLoad, final HashMap<String, List<STLBuffer>> loadedStlBuffers, final HashMap<String, List<String>> bufferIdsToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("protected void loadBuffersFinished(final HashMap<STLViewDto, List<String>> stlViewDtoBuffersToLoad, final HashMap<String, List<STLBuffer>> loadedStlBuffers, final HashMap<String, List<String>> bufferIdsToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded)");
            //REMARK: calling all callback-listeners
            //REMARK: At this point the List loadedStlBuffers has been filled either completely
            //REMARK:       with data loaded from the rpc-call or partly with data from the
            //REMARK:       things in cache and some from the rpc-call

            callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsToLoad);

            //REMARK: Inform listeners -> of Success-Callback
            for (STLViewDto currentStlViewDto: stlViewDtoBuffersToLoad.keySet()) {
                // A wrapper with no entry, such as one whose id collided with another key, fires
                // no listeners.
                List<STLBuffer> localLoadedStlBuffers = loadedStlBuffers.get(currentStlViewDto.getId());
                if (localLoadedStlBuffers != null) {
                    for (STLBuffer currentStlBuffer : localLoadedStlBuffers) {
                        getCreateStlViewDto(currentStlViewDto.getStlDto()).callBufferLoadedListeners(currentStlBuffer.getId());
                    }
                }
            }
    }

    /**
     * Batched load for several wrappers. Cached buffers are split out per wrapper id, one request
     * with one segment per wrapper that still needs ids is sent, fetched buffers are merged into
     * the per-wrapper lists, and loadBuffersFinished is called once. An empty map reports success
     * synchronously with two empty maps.
     */
    public void loadBuffersStlViewDto(final HashMap<STLViewDto, List<String>> stlViewDtoBuffersToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffersStlViewDto(final HashMap<STLViewDto, List<String>> stlViewDtoBuffersToLoad, final BuffersLoadedMultiCallback callbackBuffersLoaded)");

        //REMARK: Will be filled, when all Requests were answered
        final HashMap<String, List<STLBuffer>> loadedStlBuffers = new HashMap<>();
        final HashMap<String, List<String>> bufferIdsToLoad = new HashMap<>();

        //REMARK: Check all selected items, if their buffers are already loaded
        for (STLViewDto currentStlViewDto: stlViewDtoBuffersToLoad.keySet()) {
            // Re-resolves every key through the cache, for the same eviction reason as the
            // single-wrapper path, so buffers land on the registered wrapper.
            STLViewDto stlViewDto = getCreateStlViewDto(currentStlViewDto.getStlDto());
            if (stlViewDto != null) {
                List<String> idsNotLoaded = new ArrayList<> ();
                List<STLBuffer> buffersLoaded = new ArrayList<> ();
                for (String currentBufferIdToLoad : stlViewDtoBuffersToLoad.get(currentStlViewDto)) {
                    //REMARK: Checks, if buffer is already loaded
                    STLBuffer stlBuffer = stlViewDto.getLoadedBuffer(currentBufferIdToLoad);
                    if (stlBuffer == null) {
                        //REMARK: Found buffer was not loaded yet
                        idsNotLoaded.add(currentBufferIdToLoad);
                    } else {
                        //REMARK: Found buffer was loaded already
                        buffersLoaded.add(stlBuffer);
                    }
                }

                // Only wrappers with missing ids get an entry here, so an empty map means
                // everything was cached.
                if (idsNotLoaded.size() > 0) {
                    bufferIdsToLoad.put(stlViewDto.getId(), idsNotLoaded);
                }

                // Every processed wrapper gets an entry, empty when nothing was cached. The merge
                // step relies on this to append fetched buffers without a null check.
                loadedStlBuffers.put(stlViewDto.getId(), buffersLoaded);
            }
        }

        // All cached, so success is reported synchronously with an empty not-found map, followed
        // by listeners.
        if (bufferIdsToLoad.size() == 0) {
            //REMARK: All logBuffers were already loaded!
            SpiritGwtApplicationAccess.get().log().info("loadBuffersStlViewDto: Buffers were loaded from cache");
            loadBuffersFinished(stlViewDtoBuffersToLoad, loadedStlBuffers, bufferIdsToLoad, callbackBuffersLoaded);
        } else {
            //REMARK: Load required:

            //REMARK: Creating STLBufferRq which contains the Buffers we need to get (= not yet loaded)
            STLBufferRq stlBufferRq = new STLBufferRq();
            for (STLViewDto currentStlViewDto: stlViewDtoBuffersToLoad.keySet()) {
                List<String> localBufferIdsToLoad = bufferIdsToLoad.get(currentStlViewDto.getId());
                if (localBufferIdsToLoad != null && !localBufferIdsToLoad.isEmpty()) {
                    SpiritGwtApplicationAccess.get().log().debug("loadBuffersStlViewDto-localBufferIdsToLoad for STLViewDto: "+currentStlViewDto.getId());
                    for (String currentBufferId: localBufferIdsToLoad) {
                        SpiritGwtApplicationAccess.get().log().debug("  loadBuffersStlViewDto-localBufferIdToLoad: "+currentBufferId);
                    }

                    STLSegmentInfo stlSegmentInfo = currentStlViewDto.getStlDto().getSegRef();
                    String[] bufferIdsNotLoadedArray = localBufferIdsToLoad.toArray(new String[localBufferIdsToLoad.size()]);
                    STLBufferRqSegment stlBufferRqSegment = new STLBufferRqSegment(stlSegmentInfo, bufferIdsNotLoadedArray);
                    stlBufferRq.add(stlBufferRqSegment);
                }
            }

            final TLBuffersRq tlBuffersRq = new TLBuffersRq(stlBufferRq);

            // Fills in the selected endpoint, since the request was built without one.
            checkSetEndpoint(tlBuffersRq);

            final String logAction = "Loading Log-Content-Buffers";
            final String logActionLoading = logAction + " ...";
            final String logActionFinished = logAction + " finished!";
            final String logActionError = logAction + " failed!";

            SpiritGwtApplicationAccess.get().log().info(logActionLoading, tlBuffersRq);
            transactionlogRpcService.loadTLBuffers(
                    tlBuffersRq,
                    new AsyncCallbackNotification<TLBuffersRsp>(new AsyncCallback<TLBuffersRsp>() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            // A transport failure reports only the throwable. Cached buffers found
                            // earlier are not passed on, and no listener fires.
                            callbackBuffersLoaded.buffersLoadFailed(throwable);
                        }

                        @Override
                        public void onSuccess(TLBuffersRsp result) {
                            // The debug listing checks the response for null. The merge below
                            // reads result.getData().getBuffers() without that check.
                            if (SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
                                if (result != null && result.getData() != null && result.getData().getBuffers() != null) {
                                    SpiritGwtApplicationAccess.get().log().debug("loadBuffersStlViewDto: Amount of loaded buffers: " + result.getData().getBuffers().size());
                                    for (STLBuffer currentBuffer : result.getData().getBuffers().values()) {
                                        SpiritGwtApplicationAccess.get().log().debug("loadBuffersStlViewDto: Buffer: " + currentBuffer.getId());
                                    }
                                }
                            }

                            // Merge example: wrapper W asked for [a, b] with a cached, giving
                            // loaded W:[a] and missing W:[b]. If the response holds b, loaded
                            // becomes W:[a, b] and this map stays empty, so the callback gets
                            // ({W:[a, b]}, {}).
                            HashMap<String, List<String>> bufferIdsStillNotLoaded = new HashMap<>();
                            for (STLViewDto currentStlViewDto: stlViewDtoBuffersToLoad.keySet()) {
                                List<String> localBufferIdsToLoad = bufferIdsToLoad.get(currentStlViewDto.getId());
                                if (localBufferIdsToLoad != null && !localBufferIdsToLoad.isEmpty()) {
                                    List<String> bufferIdsNotLoaded = new ArrayList<>();
                                    for (String currentBufferIdNotLoaded : localBufferIdsToLoad) {
                                        STLBuffer stlBuffer = result.getData().getBuffers().get(currentBufferIdNotLoaded);
                                        if (stlBuffer == null) {
                                            bufferIdsNotLoaded.add(currentBufferIdNotLoaded);
                                            SpiritGwtApplicationAccess.get().log().warn("loadBuffersStlViewDto: Buffer with ID '" + currentBufferIdNotLoaded + "' NOT found");
                                        } else {
                                            SpiritGwtApplicationAccess.get().log().info("loadBuffersStlViewDto: Buffer with ID '" + currentBufferIdNotLoaded + "' FOUND");
                                            //REMARK: The buffer was loaded via RPC
                                            getCreateStlViewDto(currentStlViewDto.getStlDto()).addLoadedBuffer(stlBuffer);
                                            loadedStlBuffers.get(currentStlViewDto.getId()).add(stlBuffer);
                                        }
                                    }

                                    //REMARK: Check if there are still buffers not loaded
                                    if (!bufferIdsNotLoaded.isEmpty()) {
                                        bufferIdsStillNotLoaded.put(currentStlViewDto.getId(), bufferIdsNotLoaded);
                                    }
                                }
                            }

                            if (bufferIdsStillNotLoaded.size() == 0) {
                                SpiritGwtApplicationAccess.get().log().info("loadBuffersStlViewDto: All buffers were loaded via RPC");
                            } else {
                                SpiritGwtApplicationAccess.get().log().warn("loadBuffersStlViewDto: Not all buffers were loaded via RPC");
                            }
                            SpiritGwtApplicationAccess.get().log().info("loadBuffersStlViewDto: LoadedBuffers: "+countBuffersOfMap(loadedStlBuffers)+" NotLoadedBuffers: "+countBuffersOfMap(bufferIdsStillNotLoaded));

                            // Success is reported even when some ids are still missing, and this
                            // map lists them per wrapper id.
                            loadBuffersFinished(stlViewDtoBuffersToLoad, loadedStlBuffers, bufferIdsStillNotLoaded, callbackBuffersLoaded);
                        }
                    }, RPC_ACTION_LOAD_BUFFERS, false));
        }
    }

    /**
     * Sums the sizes of all lists in the map. {W:[a, b], V:[c]} gives 3, and an empty map gives 0.
     */
    protected <T> int countBuffersOfMap(HashMap<String, List<T>> buffersMap) {
        int buffersCounter = 0;
        for (List<T> currentStlBufferList : buffersMap.values()) {
            buffersCounter += currentStlBufferList.size();
        }

        return buffersCounter;
    }

    /**
     * Single-dto load driven by the callback's ids. It creates the wrapper if needed, answers from
     * the cache when it can, and otherwise shows a loading notification and fetches only the
     * missing ids. The callback and then the listeners run exactly once per call.
     */
    public void loadBuffers(final STLDto stlDto, final BuffersLoadedCallback callbackBuffersLoaded) {
        SpiritGwtApplicationAccess.get().log().debug("public void loadBuffers(final STLDto stlDto, final BuffersLoadedCallback callbackBuffersLoaded)");
        if (stlDto == null) {
            throw new IllegalArgumentException("Given STLDto to load its buffers is NULL!");
        }
        if (callbackBuffersLoaded == null) {
            throw new IllegalArgumentException("Given Callback(s) to call, when the BuffersLoad was successful are NULL!");
        }

        STLViewDto stlViewDto = getCreateStlViewDto(stlDto);
        if (stlViewDto != null) {
            List<String> bufferIdsNotLoaded = new ArrayList<>();
            List<STLBuffer> loadedStlBuffers = new ArrayList<>();
            // Same split as in the other loaders. With ids [a, b] and a cached, only b is
            // requested.
            List<String> bufferIdsToLoad = callbackBuffersLoaded.getIds();
            for (String currentBufferIdToLoad: bufferIdsToLoad) {
                //REMARK: Checks, if buffer is already loaded
                STLBuffer stlBuffer = stlViewDto.getLoadedBuffer(currentBufferIdToLoad);
                if (stlBuffer == null) {
                    //REMARK: Loading Buffer from server
                    bufferIdsNotLoaded.add(currentBufferIdToLoad);
                } else {
                    loadedStlBuffers.add(stlBuffer);
                }
            }

            if (bufferIdsNotLoaded.size() == 0) {
                //REMARK: All logBuffers were already loaded!
                SpiritGwtApplicationAccess.get().log().info("loadBuffers: Buffers were loaded from cache");
                callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsNotLoaded);

                //REMARK: Inform listeners
                for (STLBuffer currentStlBuffer: loadedStlBuffers) {
                    stlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
                }
            } else {
                STLSegmentInfo stlSegmentInfo = stlViewDto.getStlDto().getSegRef();
                String[] bufferIdsNotLoadedArray = bufferIdsNotLoaded.toArray(new String[bufferIdsNotLoaded.size()]);
                STLBufferRqSegment stlBufferRqSegment = new STLBufferRqSegment(stlSegmentInfo, bufferIdsNotLoadedArray);
                STLBufferRq stlBufferRq = new STLBufferRq(stlBufferRqSegment);

                final TLBuffersRq tlBuffersRq = new TLBuffersRq(stlBufferRq);

                checkSetEndpoint(tlBuffersRq);

                final String logAction = "Loading Log-Content-Buffers";
                final String logActionLoading = logAction + " ...";
                final String logActionFinished = logAction + " finished!";
                final String logActionError = logAction + " failed!";

                SpiritGwtApplicationAccess.get().log().info(logActionLoading, tlBuffersRq);
                // A loading notification is raised in addition to the log entry, before the RPC is
                // sent.
                SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, tlBuffersRq);

                transactionlogRpcService.loadTLBuffers(
                        tlBuffersRq,
                        new AsyncCallbackNotification<TLBuffersRsp>(new AsyncCallback<TLBuffersRsp>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                callbackBuffersLoaded.buffersLoadFailed(caught);
                            }

                            @Override
                            public void onSuccess(TLBuffersRsp result) {
                                List<String> bufferIdsStillNotLoaded = new ArrayList<>();
                                for (String currentBufferIdNotLoaded: bufferIdsNotLoaded) {
                                    STLBuffer stlBuffer = result.getData().getBuffers().get(currentBufferIdNotLoaded);
                                    if (stlBuffer == null) {
                                        bufferIdsStillNotLoaded.add(currentBufferIdNotLoaded);
                                        SpiritGwtApplicationAccess.get().log().warn("loadBuffers: Buffer with ID '"+currentBufferIdNotLoaded+"' NOT found");
                                    } else {
                                        //REMARK: The buffer was loaded via RPC
                                        stlViewDto.addLoadedBuffer(stlBuffer);
                                        loadedStlBuffers.add(stlBuffer);
                                    }
                                }

                                if (bufferIdsStillNotLoaded.size() == 0) {
                                    SpiritGwtApplicationAccess.get().log().info("loadBuffers: Buffers were loaded via RPC");
                                }
                                // Invoked with cached and fetched buffers combined, and with any
                                // ids still missing. Listeners follow after the callback.
                                callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsStillNotLoaded);

                                //REMARK: Inform listeners
                                for (STLBuffer currentStlBuffer: loadedStlBuffers) {
                                    stlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
                                }
                            }
                        }, RPC_ACTION_LOAD_BUFFERS, false));
            }
        }
    }

    /**
     * Registers a handler at most once, judged by contains. With alsoCallItNow it is invoked
     * immediately with the current endpoint, which may be null, and this happens even if the
     * handler was already registered.
     */
    public void addStlEndpointChangeHandler(final ActionHandler<WSE> changeHandler, final boolean alsoCallItNow) {
        if (changeHandler != null && !changeHandlersStlEndpoint.contains(changeHandler)) {
            changeHandlersStlEndpoint.add(changeHandler);
        }
        if (changeHandler != null && alsoCallItNow) {
            changeHandler.onAction(getStlSoapEndpoint());
        }
    }

    /**
     * Display handlers are only called on later changes, never at registration.
     */
    public void addStlEndpointChangeHandlerDisplay(ActionHandlerTwoTypes<String,String> changeHandler) {
        if (changeHandler != null && !changeHandlersStlEndpointDisplay.contains(changeHandler)) {
            changeHandlersStlEndpointDisplay.add(changeHandler);
        }
    }

    /**
     * Calls the handlers in registration order. Name and color are computed once and handed to
     * every display handler.
     */
    protected void informStlEndpointChangeHandlers() {
        WSE currentStlEndpoint = getStlSoapEndpoint();

        if (changeHandlersStlEndpoint != null && !changeHandlersStlEndpoint.isEmpty()) {
            for (ActionHandler<WSE> currentHandler : changeHandlersStlEndpoint) {
                currentHandler.onAction(currentStlEndpoint);
            }
        }

        if (changeHandlersStlEndpointDisplay != null && !changeHandlersStlEndpointDisplay.isEmpty()) {
            String text = getNameFromCurrentEndpoint();
            String color = getColorFromCurrentEndpoint();
            for (ActionHandlerTwoTypes<String,String> currentHandler : changeHandlersStlEndpointDisplay) {
                currentHandler.onAction(text, color);
            }
        }
    }

    /**
     * Returns the empty string when no endpoint is set. Otherwise it returns UtilTransactionlog's
     * name for the endpoint.
     */
    public String getNameFromCurrentEndpoint() {
        String text = "";

        if (stlSoapEndpoint != null) {
            text = UtilTransactionlog.get().getNameFromWSE(stlSoapEndpoint);
        }

        return text;
    }

    /**
     * Returns null, not an empty string, when no endpoint is set, so display handlers must accept
     * a null color.
     */
    public String getColorFromCurrentEndpoint() {
        String color = null;

        if (stlSoapEndpoint != null) {
            color = UtilTransactionlog.get().getColorFromWSE(stlSoapEndpoint);
        }

        return color;
    }

    /**
     * Mutable int holder shared by the anonymous callbacks of the aggregating loaders. All access
     * goes through synchronized methods, which keeps every read and update on one monitor.
     */
    protected class RpcFinishedCounter {
        protected int counter = 0;

        public RpcFinishedCounter(int counter) {
            this.counter = counter;
        }

        public synchronized void set(int counter) {
            this.counter = counter;
        }

        public synchronized int get() {
            return this.counter;
        }

        public synchronized void decrease() {
            this.counter--;
        }

        public synchronized void increase() {
            this.counter++;
        }
    }
}
