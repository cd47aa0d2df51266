package com.lanbelor.gwt.module.transactionlog.module.stl.viewdto;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic.STLLogDurationStatistic;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The Class STLViewDto contains a STLDto and the according loaded STLBuffers.
 */
public class STLViewDto {

    /**
     * Obtained once per instance and used for every extraction from the wrapped STLDto.
     */
    protected UtilTransactionlog utilTransactionlog = UtilTransactionlog.get();
    /**
     * The loaded STLDto
     */
    protected STLDto stlDto = null;
    /**
     * LoadedSTLBuffers in that STLDto
     */
    protected HashMap<String, STLBuffer> stlBuffers = new HashMap<String, STLBuffer>();
    /**
     * Callbacks to inform listeners that a stlbuffer for this dto
     * was loaded, keyed by buffer id
     */
    protected HashMap<String, List<STLParserNodeRef.ReferenceLoadedCallback<?>>> bufferLoadedListeners = new HashMap<String, List<STLParserNodeRef.ReferenceLoadedCallback<?>>>();
    /**
     * The STLViewDtoParser for this dto
     */
    protected STLViewDtoParser stlViewDtoParser;
    /**
     * The STLLogRenderer for this dto
     */
    protected STLLogRenderer stlLogRenderer;
    /**
     * Initialized STLLogDurationStatistic for this dto
     */
    protected STLLogDurationStatistic stlLogDurationStatistic;
    /**
     * The stlDtoManager where this dto is aquired
     */
    protected STLDtoManager stlDtoManager = null;
    /**
     * The dto creation date
     */
    protected Date creationDate;

    /**
     * Instantiates a new stL view dto.
     * 
     * @param stlDto
     *            the stl dto
     */
    public STLViewDto(STLDto stlDto) {
        this.stlDto = stlDto;
    }

    /**
     * Instantiates a new stL view dto.
     * 
     * @param stlDto
     *            the stl dto
     * @param stlDtoManager
     *            the stl dto manager
     */
    public STLViewDto(STLDto stlDto, STLDtoManager stlDtoManager) {
        this(stlDto);
        this.stlDtoManager = stlDtoManager;

        // Only this constructor parses the creation date. An instance built with the
        // single-argument constructor returns null from getCreationDate until extractInformation
        // is called.
        extractInformation();
    }

    /**
     * Gets the stl dto.
     * 
     * @return the stl dto
     */
    public STLDto getStlDto() {
        return stlDto;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getId() {
        return utilTransactionlog.extractId(stlDto);
    }

    /**
     * Gets the context id.
     * 
     * @return the context id
     */
    public String getContextId() {
        return utilTransactionlog.extractContextId(stlDto);
    }

    /**
     * Gets the context ref id.
     * 
     * @return the context ref id
     */
    public String getContextRefId() {
        return utilTransactionlog.extractContextRefId(stlDto);
    }

    /**
     * Gets the creation date extracted from the stl dto.
     * 
     * @return the creation date
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Extracts the {@link #creationDate} attribute from the stl dto.
     */
    protected void extractInformation() {
        // Runs during construction, so the extracted creation string must match
        // utilTransactionlog.dateTimeFormat for the dto to be built.
        creationDate = utilTransactionlog.dateTimeFormat.parse(utilTransactionlog.extractCreationDate(stlDto));
    }

    /**
     * Gets the context id. Returns the context ref id if present, else the
     * context id.
     * 
     * @return the contextID
     */
    public String getContext() {

        // The context ref id takes precedence. The plain context id is used only when no ref id is
        // present.
        String foundContextId = getContextRefId();
        if (foundContextId == null) {
            foundContextId = getContextId();
        }
        return foundContextId;
    }

    /**
     * Gets the ids of the referenced buffers that are not loaded yet.
     * 
     * @return the buffer ids to load
     */
    public List<String> getBufferIdsToLoad() {
        List<String> bufferIdsToLoad = new ArrayList<String>();

        // Each reference string is parsed separately. If two references resolve to the same
        // unloaded id, that id appears twice in the result.
        for (String currentBuffer : utilTransactionlog.extractBufferReferences(stlDto)) {
            String bufferId = new BufferRefParser(currentBuffer).getBufferID();
            if (!stlBuffers.containsKey(bufferId)) {
                bufferIdsToLoad.add(bufferId);
            }
        }

        return bufferIdsToLoad;
    }

    /**
     * Gets the log buffer ids.
     * 
     * @return the log buffer ids
     */
    public List<String> getLogBufferIds() {
        List<String> logBbufferIds = new ArrayList<String>();

        for (String currentBuffer : utilTransactionlog.extractBufferReferences(stlDto)) {
            BufferRefParser buffer = new BufferRefParser(currentBuffer);
            // The null check keeps equals from being called on a missing type. Only an exact
            // "LogBuffer" match counts, whether or not the buffer is loaded yet.
            if (buffer.getBufferSpecificType() != null) {
                if (buffer.getBufferSpecificType().equals("LogBuffer")) {
                    logBbufferIds.add(buffer.getBufferID());
                }
            }
        }

        return logBbufferIds;
    }

    /**
     * Sets the stl view dto parser.
     * 
     * @param stlViewDtoParser
     *            the new stl view dto parser
     */
    public void setStlViewDtoParser(STLViewDtoParser stlViewDtoParser) {
        this.stlViewDtoParser = stlViewDtoParser;
    }

    /**
     * Gets the stl view dto parser.
     * 
     * @return the stl view dto parser
     */
    public STLViewDtoParser getStlViewDtoParser() {
        return stlViewDtoParser;
    }

    /**
     * Sets the stl log renderer.
     * 
     * @param stlLogRenderer
     *            the new stl log renderer
     */
    public void setStlLogRenderer(STLLogRenderer stlLogRenderer) {
        this.stlLogRenderer = stlLogRenderer;
    }

    /**
     * Gets the stl log renderer.
     * 
     * @return the stl log renderer
     */
    public STLLogRenderer getStlLogRenderer() {
        return stlLogRenderer;
    }

    /**
     * Sets the stl log duration statistic.
     * 
     * @param stlLogDurationStatistic
     *            the new stl log duration statistic
     */
    public void setStlLogDurationStatistic(STLLogDurationStatistic stlLogDurationStatistic) {
        this.stlLogDurationStatistic = stlLogDurationStatistic;
    }

    /**
     * Gets the stl log duration statistic.
     * 
     * @return the stl log duration statistic
     */
    public STLLogDurationStatistic getStlLogDurationStatistic() {
        return stlLogDurationStatistic;
    }

    /**
     * Gets the stl dto manager.
     * 
     * @return the stl dto manager
     */
    public STLDtoManager getStlDtoManager() {
        return stlDtoManager;
    }

    /**
     * Sets the stl dto manager.
     * 
     * @param stlDtoManager
     *            the new stl dto manager
     */
    public void setStlDtoManager(STLDtoManager stlDtoManager) {
        this.stlDtoManager = stlDtoManager;
    }

    /**
     * Checks if a buffer is loaded or not.
     * 
     * @param bufferId
     *            the buffer id
     * @return true, if is buffer loaded
     */
    public synchronized boolean bufferLoaded(String bufferId) {
        // Any present entry counts as loaded. Synchronized like the other accessors of stlBuffers.
        return (stlBuffers.get(bufferId) != null) ? true : false;
    }

    /**
     * Gets the loaded buffer. When the buffer was not found, it returns null.
     * Check the return value!
     * 
     * @param id
     *            the id
     * @return the loaded buffer or null
     */
    public synchronized STLBuffer getLoadedBuffer(String id) {
        return stlBuffers.get(id);
    }

    /**
     * Adds the loaded buffer.
     * 
     * @param stlBuffer
     *            the stl buffer
     */
    public synchronized void addLoadedBuffer(STLBuffer stlBuffer) {
        // Buffers are keyed by their own id. A later buffer with the same id replaces the earlier
        // one and notifies listeners again.
        String id = stlBuffer.getId();
        stlBuffers.put(id, stlBuffer);
        // Listeners run while this dto's lock is held, so a callback that waits on another thread
        // using this dto can block.
        callBufferLoadedListeners(id);
    }

    /**
     * Adds a BufferLoadCallBack listener to the bufferLoadedListeners map for a
     * defined buffer.
     * 
     * @param bufferRefId
     *            the buffer ref id
     * @param callbackReferenceLoaded
     *            the callback reference loaded
     */
    public void addBufferLoadedListener(String bufferRefId, STLParserNodeRef.ReferenceLoadedCallback<?> callbackReferenceLoaded) {
        // Registration does not check whether the buffer is already loaded. A callback added after
        // the load runs only when callBufferLoadedListeners is called again for this id.
        if (bufferRefId == null) {
            throw new IllegalArgumentException("Given BufferRefId to listen to the STLViewDto is NULL");
        }
        if (callbackReferenceLoaded == null) {
            throw new IllegalArgumentException("Given BufferLoadCallBack to listen to the STLViewDto is NULL");
        }

        List<STLParserNodeRef.ReferenceLoadedCallback<?>> bufferLoadCallBackList = bufferLoadedListeners.get(bufferRefId);
        if (bufferLoadCallBackList == null) {
            bufferLoadCallBackList = new ArrayList<STLParserNodeRef.ReferenceLoadedCallback<?>>();
        }
        // Duplicates are detected with equals and only per buffer id. The same callback may be
        // registered under different ids.
        if (!bufferLoadCallBackList.contains(callbackReferenceLoaded)) {
            bufferLoadCallBackList.add(callbackReferenceLoaded);
            // The put is needed because a newly created list is not yet in the map.
            bufferLoadedListeners.put(bufferRefId, bufferLoadCallBackList);
        } else {
            throw new IllegalArgumentException("Given BufferLoadCallBack is already registered to the STLViewDto! Avoid this!");
        }
    }

    /**
     * Removes a BufferLoadCallBack listener from the list registered for the
     * given buffer in the bufferLoadedListeners map.
     * 
     * @param bufferRefId
     *            the buffer ref id
     * @param callbackReferenceLoaded
     *            the callback reference loaded
     */
    public void removeBufferLoadedListener(String bufferRefId, STLParserNodeRef.ReferenceLoadedCallback<?> callbackReferenceLoaded) {
        if (bufferRefId == null) {
            throw new IllegalArgumentException("Given BufferRefId to remove from the BufferLoadedListenerMap is NULL");
        }
        if (callbackReferenceLoaded == null) {
            throw new IllegalArgumentException("Given BufferLoadCallBack to remove from the BufferLoadedListenerMap is NULL");
        }

        List<STLParserNodeRef.ReferenceLoadedCallback<?>> bufferLoadCallBackList = bufferLoadedListeners.get(bufferRefId);
        if (bufferLoadCallBackList != null) {
            // Removing an unknown callback does nothing. An emptied list stays in the map until
            // removeBufferIdListeners or a notification drops it.
            bufferLoadCallBackList.remove(callbackReferenceLoaded);
        }
    }

    /**
     * Removes ALL bufferLoadListeners from the bufferLoadedListeners map for the
     * defined bufferRefId.
     * 
     * @param bufferRefId
     *            the buffer ref id
     */
    public void removeBufferIdListeners(String bufferRefId) {
        if (bufferRefId == null) {
            throw new IllegalArgumentException("Given BufferRefId to remove from the BufferLoadedListenerMap is NULL");
        }

        // Drops every callback for this id at once.
        bufferLoadedListeners.remove(bufferRefId);
    }

    /**
     * Calls ALL the REGISTERED listeners to this stl viewdto in the bufferloadedlisteners 
     * field for that specific bufferRefId, if the buffer is loaded. Afterwards the
     * buffer id is removed from that map.
     * 
     * @param bufferRefId the buffer ref id
     */
    public void callBufferLoadedListeners(String bufferRefId) {
        // get the bufferloadCallbacks for that bufferRefId
        List<STLParserNodeRef.ReferenceLoadedCallback<?>> bufferLoadCallBackList = bufferLoadedListeners.get(bufferRefId);
        // only call them if listeners are registered
        if (bufferLoadCallBackList != null) {
            // If the buffer is not loaded, the listeners are kept and are called on a later
            // invocation.
            STLBuffer buffer = getLoadedBuffer(bufferRefId);
            // only notify when the buffer is loaded
            if (buffer != null) {
                // Callbacks must not add or remove listeners for this id while the loop runs,
                // because the list is iterated directly. Afterwards the whole list is dropped, so
                // each registration fires at most once.
                for (STLParserNodeRef.ReferenceLoadedCallback<?> bufferCallback : bufferLoadCallBackList) {
                    // Both arguments are always null. A callback has to fetch the buffer itself,
                    // for example through getLoadedBuffer.
                    bufferCallback.loaded(null, null);
                }
                // remove the listeners of that buffer id
                removeBufferIdListeners(bufferRefId);
            }
        }
    }

    /**
     * The Interface BufferLoadedCallback to be notified on buffer load for a stlviedto.
     */
    public static interface BufferLoadedCallback {

        /**
         * Buffer loaded.
         */
        public void bufferLoaded();
    }
}
