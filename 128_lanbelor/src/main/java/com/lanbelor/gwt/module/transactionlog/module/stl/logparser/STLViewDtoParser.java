/*
 * Turns one STLViewDto into a display tree after its buffers, or its whole context, have been
 * loaded asynchronously through the STLDtoManager, and tracks when it and its child parsers are
 * done. parse(callback) stores the callback and starts the load, and the load callback runs
 * parse(), which builds the root, metadata, stored-contents and log nodes, sets readyToFinish and
 * calls tryFinishParse. tryFinishParse calls finishParse, which notifies and drains the stored
 * listeners, only once every child parser reports isFinished. Children report back through one
 * shared listener that re-runs tryFinishParse. Node lookups go to an optional STLLogBufferParser
 * and recurse through the children, and reference updates are passed on to registered render
 * hierarchies.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.loadcallback.LoadCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodePart;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferContentImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferLogImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferSubthread;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLogImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy.STLLogRenderHierarchy;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds a display tree for one STLViewDto: a root with metadata, stored contents and log
 * children. It counts as finished once its loading failed, or once its own tree is built and
 * every child parser added through addChildParser is finished.
 */
public class STLViewDtoParser implements STLParser
{
	/**
	 * The constructor registers this parser on the dto, so the dto and the parser refer to each
	 * other.
	 */
	protected STLViewDto stlViewDto;
	/**
	 * Taken from STLLogLevelManager.get() when the parser is constructed; this class only hands it
	 * out through its getter.
	 */
	protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

	/**
	 * The four tree fields stay null until a load has succeeded and parse() has run;
	 * parse(callback) reloads when rootElement is null.
	 */
	protected STLParserNodeTextLog rootElement;
	protected STLParserNodeText metadataElement;
	protected STLParserNodeText storedContentsElement;
	protected STLParserNodeTextLog logElement;

	/**
	 * Filled by createElementStoredContents with every BREF entry whose specific type is
	 * "LogBuffer"; createElementLog reads only index 0.
	 */
	protected List<BufferRefParser> logBufferReference = new ArrayList<BufferRefParser>();
	/**
	 * Holds the last BREF entry whose display string is "ReferencedLogContent"; a later match
	 * overwrites an earlier one.
	 */
	protected BufferRefParser referencedLogsLoadedReference;

	/**
	 * Callbacks waiting for this parser; finishParse, failParse and callParserFinishedListeners
	 * remove each one after calling it, so one registration fires once.
	 */
	protected List<ParserFinishedCallback> parserFinishedListeners = new ArrayList<ParserFinishedCallback>();
	/**
	 * Set to true by finishParse and also by failParse, so isFinished alone cannot tell success
	 * from failure; that is why parse(callback) also checks rootElement.
	 */
	protected boolean finished = false;


	/**
	 * Keyed by each child's getId, in insertion order; a second child with the same id is ignored
	 * by addChildParser.
	 */
	protected LinkedHashMap<String, STLViewDtoParser> childParsers = new LinkedHashMap<String, STLViewDtoParser>();

	/**
	 * Set by every call of parse(callback); parse() measures from the latest value, so the logged
	 * duration includes the load time.
	 */
	protected long start;
	/**
	 * Becomes true once parse() has built this parser's own tree; until then tryFinishParse does
	 * nothing, so child notifications that arrive earlier are dropped and the children are checked
	 * again when parse() calls tryFinishParse.
	 */
	protected boolean readyToFinish = false;

	/**
	 * Set from outside; while it is null, getNodes, getNodeParts and the other lookups return
	 * empty lists.
	 */
	protected STLLogBufferParser stlLogBufferParser;
	/**
	 * Render hierarchies that updateNodeReference notifies, kept free of duplicates by
	 * addLogHierarchy.
	 */
	protected List<STLLogRenderHierarchy<?>> stlLogRenderHierarchies = new ArrayList<STLLogRenderHierarchy<?>>();


	public STLViewDtoParser(STLViewDto stlViewDto)
	{
		this.stlViewDto = stlViewDto;
		stlViewDto.setStlViewDtoParser(this);
	}


	public STLViewDto getStlViewDto() {
		return stlViewDto;
	}


	public STLLogLevelManager getLogLevelManager() {
		return logLevelManager;
	}


	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Delegates to the dto; both load paths in parse(callback) go through this manager.
	 */
	public STLDtoManager getStlDtoManager()
	{
		return stlViewDto.getStlDtoManager();
	}
	
	public void setStlLogBufferParser(STLLogBufferParser stlLogBufferParser)
	{
		this.stlLogBufferParser = stlLogBufferParser;
	}
	public STLLogBufferParser getStlLogBufferParser()
	{
		return stlLogBufferParser;
	}



	/**
	 * Loading is asynchronous, and the tree is built later in parse() from the load callback. Each
	 * call made before finishing adds the callback again and starts another load. A null callback
	 * is only tolerated once the parser is finished. If loading fails, an error is logged, the
	 * parser counts as finished and the stored callbacks get failed(); a later call, finding no
	 * root, loads again.
	 */
	public void parse(final ParserFinishedCallback callback)
	{
		// Example: after a failed load finished is true but rootElement is null, so this branch
		// runs and loads again; after a successful build both checks fail and the callback is
		// answered at once.
		if(!finished || rootElement == null)
		{
			// Resets the flag so a parser that failed before counts as unfinished while it
			// reloads.
			finished = false;
			SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser starting parsing");
			// Unlike addParserFinishedListener there is no duplicate check here, so a callback
			// passed twice before finishing is called twice.
			parserFinishedListeners.add(callback);
			start = System.currentTimeMillis();


			final String contextId = stlViewDto.getContextId();
			// With a context id the whole context and its log buffers are loaded; without one only
			// this dto's own log buffers.
			if(contextId != null)
			{
				// load the whole context together with its log buffers before parsing
				SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDto to parse has ContextId: "+contextId);
				SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": Loading whole Context "+contextId);
				
				SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": Telling the STLDtoManager to load the whole Context: "+contextId);

				// The loaded list is not used; found only triggers the build, which reads
				// everything from stlViewDto.
				stlViewDto.getStlDtoManager().loadContextAndLogBuffers(stlViewDto, contextId, new LoadCallback<List<STLViewDto>>(){
					
					@Override
					public void found(List<STLViewDto> loadedObject)
					{
						SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": loadBuffers: finished!");
						parse();
					}

					@Override
					public void notFound() {
						SpiritGwtApplicationAccess.get().log().error("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": loadContextAndLogBuffers: failed!");						
						// The exception names the context id so the stored callbacks can report
						// which load failed.
						failParse(new RuntimeException("loadContextAndLogBuffers failed for Context: "+contextId));
					}
				});
			}
			else
			{
				SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDto to parse has NO ContextId");
				// The callback is built with the dto's log buffer ids; on success
				// bufferIdsNotFound is ignored, so missing buffers do not stop the build.
				stlViewDto.getStlDtoManager().loadBuffersStlViewDto(stlViewDto, new BuffersLoadedCallback(stlViewDto.getLogBufferIds()){
					@Override
					public void buffersLoadSuccess(List<STLBuffer> buffersLoaded, List<String> bufferIdsNotFound)
					{
						SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": loadBuffers: finished!");
						parse();
					}

					@Override
					public void buffersLoadFailed(Throwable caught) {
						SpiritGwtApplicationAccess.get().log().error("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": loadBuffers: failed!", caught);						
						failParse(caught);
					}
				});
			}
		}
		else
		{
			SpiritGwtApplicationAccess.get().log().debug("CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser is already finished!");
			if(callback != null)
			{
				callback.finished(this);
			}
		}
	}


	/**
	 * Marks the parser finished without building a tree, so rootElement stays null; each stored
	 * callback gets failed() once and is removed through the iterator.
	 */
	private synchronized void failParse(Throwable caught)
	{
		finished = true;
		Iterator<ParserFinishedCallback> it = parserFinishedListeners.iterator();
		while(it.hasNext())
		{
			ParserFinishedCallback currentCallback = it.next();
			currentCallback.failed(caught);
			it.remove();
		}
	}


	/**
	 * Runs only after the load has succeeded and builds the tree from the dto's tags.
	 */
	protected void parse()
	{
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser starting REAL parsing");


		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser starting to load all my buffers");


		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser Creating Logical Elements now");
		// Each create method also assigns its own field; this order matters because
		// createElementLog reads logBufferReference, which createElementStoredContents fills, so
		// swapping them would always give the "No LogBuffer" node.
		rootElement = createElementRoot();
		metadataElement = createElementMetadata();
		storedContentsElement = createElementStoredContents();
		logElement = createElementLog();


		// structure:
		// Root
		// - Metadata Attributes
		// - Stored Contents
		// - Log of the Stored Contents
		rootElement.addChild(metadataElement);
		rootElement.addChild(storedContentsElement);
		rootElement.addChild(logElement);


		// Despite its name this is a duration in milliseconds, measured from the start recorded in
		// parse(callback).
		long end = System.currentTimeMillis() - start;
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName()+"Parse-Duration (ms): "+end);
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName()+"Waiting for finish ...");

		
		// These ids are only logged here; nothing in this method loads them.
		for(String currentId: stlViewDto.getBufferIdsToLoad()) {
			SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName()+"Id to load: " + currentId);
		}

		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser Logic finished! I am ready to finish!");
		// Must be set before tryFinishParse, which ignores calls while it is false.
		readyToFinish = true;
		tryFinishParse();
	}

	/**
	 * Called both at the end of parse() and from the shared child listener; synchronized together
	 * with finishParse so the child check and the finishing happen as one step.
	 */
	protected synchronized void tryFinishParse()
	{
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser trying to finish ...");

		if(readyToFinish)
		{
			// I am already finished, what about my children? Are they also all ready?
			SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser I am already finished ... are my children?");
			boolean allChildrenFinished = true;
			// Example: with children A and B where B is still loading, the finish is denied; when
			// B finishes or fails, its listener calls tryFinishParse again and this time
			// finishParse runs. With no children the loop is skipped and the parser finishes at
			// once.
			for(STLParser currentStlParser : childParsers.values())
			{
				if(!currentStlParser.isFinished())
				{
					// at least one child is not yet finished
					allChildrenFinished = false;
					break;
				}
			}
			
			if(allChildrenFinished)
			{
				// I am valid to call finishParse
				finishParse();
			}
			else
			{
				SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser finish was denied by unfinished children");
				return;
			}
		}
	}

	/**
	 * Also reached again if a child reports later, but by then the listener list has normally been
	 * drained, so only the flag is set again.
	 */
	protected synchronized void finishParse()
	{
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser finishing now ...");
		finished = true;
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser official finished!!");


		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"CONTEXT_LOG_CREATION_PROCESS_"+stlViewDto.getId()+": STLViewDtoParser inform my listeners");
		Iterator<ParserFinishedCallback> it = parserFinishedListeners.iterator();
		while(it.hasNext())
		{
			ParserFinishedCallback currentCallback = it.next();
			currentCallback.finished(this);
			it.remove();
		}
	}



	// created by createElementRoot
	public STLParserNodeTextLog getRootElement() {
		return rootElement;
	}

	// created by createElementStoredContents
	// each referenced buffer becomes a child of this element
	public STLParserNodeText getStoredContentsElement() {
		return storedContentsElement;
	}

	// created by createElementMetadata
	// every attribute of the dto is a child element
	public STLParserNodeText getMetadataElement() {
		return metadataElement;
	}

	// created by createElementLog
	public STLParserNodeTextLog getLogElement() {
		return logElement;
	}



	protected void loadReferences()
	{
		stlViewDto.getBufferIdsToLoad();
	}




	

	/**
	 * Reads the "LV" multi tag and parses every value as an int, so a non-numeric value throws
	 * NumberFormatException. Example: values "3", "1", "5" give 1; with no tag or no values the
	 * result is Integer.MAX_VALUE.
	 */
	protected int getLowestLogLevel(STLDto stlDto)
	{
		String[] stlDtoLogLevels = stlDto.getMultiTag("LV");

		// find lowest logLevel and use it as the displayed log level
		int lowestLogLevel = Integer.MAX_VALUE;
		if(stlDtoLogLevels != null)
		{
			for(String stringLogLevel : stlDtoLogLevels)
			{
				int currentlogLevel = Integer.parseInt(stringLogLevel);
				if(currentlogLevel < lowestLogLevel)
				{
					lowestLogLevel = currentlogLevel;
				}
			}
		}

		return lowestLogLevel;
	}

	/**
	 * Builds the root text as "STL:" then the DEV, ACT, ACI and ACTI tags joined by "/", then the
	 * DUR tag as " [DUR.ms]" and the converted CD date in brackets; a missing single tag appears
	 * as "null" in the text.
	 */
	protected STLParserNodeTextLog createElementRoot()
	{
		STLDto stlDto = stlViewDto.getStlDto();

		// its the root element
		String stlElementText = "STL:"+(String)stlDto.get("DEV")+"/"+(String)stlDto.get("ACT")+"/"+(String)stlDto.get("ACI")+"/"+(String)stlDto.get("ACTI")
				+" ["+(String)stlDto.get("DUR")+".ms] - ["+UtilTransactionlog.get().convertDtoDateToString((String)stlDto.get("CD"))+"]";


		rootElement = new STLParserNodeTextLogImpl(this, 0, stlElementText, getLowestLogLevel(stlDto));
		return rootElement;
	}

	/**
	 * Lists each single tag as a "key: value" leaf first, then each multi tag as a node named
	 * after the key with one leaf per value; example: DEV set to "x" gives the leaf "DEV: x".
	 */
	protected STLParserNodeText createElementMetadata()
	{
		metadataElement = new STLParserNodeTextImpl(this, "Metadata Attributes");

		STLDto stlDto = stlViewDto.getStlDto();
		Iterator<String> iterator = stlDto.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			metadataElement.addChild(new STLParserElementTextImpl(this, key+": "+(String)stlDto.get(key)));            
		}

		iterator = stlDto.getMultiTags().keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();

			STLParserNodeText attributeElement = new STLParserNodeTextImpl(this, key);
			String[] attributeValues = (String[])stlDto.getMultiTags().get(key);
			for(String value : attributeValues)
			{
				attributeElement.addChild(new STLParserElementTextImpl(this, value));
			}

			metadataElement.addChild(attributeElement);
		}

		return metadataElement;
	}

	/**
	 * Every BREF entry becomes a content node whatever its type; the null checks before equals
	 * keep entries without a specific type or display string from throwing.
	 */
	protected STLParserNodeText createElementStoredContents()
	{
		storedContentsElement = new STLParserNodeTextImpl(this, "Stored Contents");

		STLDto stlDto = stlViewDto.getStlDto();

		String[] bufferReferences = stlDto.getMultiTag("BREF");
		if(bufferReferences != null)
		{
			for(String reference : bufferReferences)
			{
				BufferRefParser bufferRefParser = new BufferRefParser(reference);
				
				// A reference that is a "LogBuffer" is never also taken as the
				// "ReferencedLogContent" reference, because of the else.
				if(bufferRefParser.getBufferSpecificType() != null && bufferRefParser.getBufferSpecificType().equals("LogBuffer"))
				{
					logBufferReference.add(bufferRefParser);
				}
				else if(bufferRefParser.toDisplayString() != null && bufferRefParser.toDisplayString().equals("ReferencedLogContent"))
				{
					referencedLogsLoadedReference = bufferRefParser;
				}
				storedContentsElement.addChild(new STLParserNodeRefBufferContentImpl(this, bufferRefParser));
			}
		}

		return storedContentsElement;
	}

	/**
	 * The local variable shadows the field; parse() assigns the returned node to the field.
	 */
	protected STLParserNodeTextLog createElementLog()
	{
		STLDto stlDto = stlViewDto.getStlDto();

		STLParserNodeTextLog logElement;
		// Only the first LogBuffer reference is used for the log; further ones appear only under
		// Stored Contents.
		if(logBufferReference != null && logBufferReference.size() > 0)
		{
			// its an stlLog, create a log node referencing the first LogBuffer
			logElement = new STLParserNodeRefBufferLogImpl(this, logBufferReference.get(0), getLowestLogLevel(stlDto));
		}
		else
		{
			logElement = new STLParserNodeTextLogImpl(this, "No LogBuffer available to create the log from");
		}

		return logElement;
	}






	/**
	 * If the parser is already finished, even after a failed load, the callback gets finished() at
	 * once and is not stored; otherwise an equal callback is stored only once.
	 */
	public void addParserFinishedListener(ParserFinishedCallback callbackParserFinished)
	{
		if(isFinished())
		{
			// call parser finished immediately, no adding needed
			callbackParserFinished.finished(this);
		}
		else if(!parserFinishedListeners.contains(callbackParserFinished))
		{
			parserFinishedListeners.add(callbackParserFinished);
		}
	}
	/**
	 * Iterates over a copy so callbacks may add or remove listeners without breaking the loop;
	 * listeners added during the loop are not called in this pass. The finished flag is left
	 * unchanged.
	 */
	public void callParserFinishedListeners()
	{
		// save the listeners state at this point and remove each called listener from the current listener list.
		List<ParserFinishedCallback> callbacks = new ArrayList<ParserFinishedCallback>(parserFinishedListeners);
		for(ParserFinishedCallback currentParserFinishedCallback : callbacks)
		{
			currentParserFinishedCallback.finished(this);
			parserFinishedListeners.remove(currentParserFinishedCallback);
		}
	}


	// child management
	public void addChildParser(STLViewDtoParser parser)
	{
		// If the child is already finished, addParserFinishedListener calls the shared listener
		// immediately, which can finish this parser right away when its own tree is ready.
		String id = parser.getId();
		if(!childParsers.containsKey(id))
		{
			childParsers.put(id, parser);
			parser.addParserFinishedListener(parserFinishedCallbackForChilds);
		}
	}

	/**
	 * One shared instance for all children, so the contains check in each child's
	 * addParserFinishedListener keeps it from being registered twice on the same child.
	 */
	protected ParserFinishedCallback parserFinishedCallbackForChilds = new ParserFinishedCallback()
	{
		@Override
		public void finished(STLParser stlParser) {
			tryFinishParse();
		}

		@Override
		public void failed(Throwable caught) {
			SpiritGwtApplicationAccess.get().log().error("STLParserNodeRefContext-STLViewDtoParser: failed!", caught);
			tryFinishParse();
		}
	};

	/**
	 * Copies the values of the buffer parser's map into a new list, so callers can change the
	 * result freely.
	 */
	public List<STLParserNodeRefContext> getNodeRefContexts()
	{
		if(checkStlLogBufferParserAvailability())
		{
			return new ArrayList<STLParserNodeRefContext>(getStlLogBufferParser().getParserNodeRefContexts().values());
		}
		return new ArrayList<STLParserNodeRefContext>();
	}
	/**
	 * Collects this parser's entries first, then each child's recursively, depth first in
	 * insertion order; example: a parent with children A and B, where A has child C, yields
	 * parent, A, C, B. The other *All methods below follow the same order.
	 */
	public List<STLParserNodeRefContext> getNodeRefContextsAll()
	{
		List<STLParserNodeRefContext> foundNodes = new ArrayList<STLParserNodeRefContext>();
		foundNodes.addAll(getNodeRefContexts());
		for(STLViewDtoParser currentChildParser : getChildParsers())
		{
			foundNodes.addAll(currentChildParser.getNodeRefContextsAll());
		}
		return foundNodes;
	}


	public List<STLParserNode> getNodes()
	{
		if(checkStlLogBufferParserAvailability())
		{
			return new ArrayList<STLParserNode>(getStlLogBufferParser().getParserNodes().values());
		}
		return new ArrayList<STLParserNode>();
	}   
	public List<STLParserNode> getNodesAll()
	{
		List<STLParserNode> foundNodes = new ArrayList<STLParserNode>();
		foundNodes.addAll(getNodes());
		for(STLViewDtoParser currentChildParser : getChildParsers())
		{
			foundNodes.addAll(currentChildParser.getNodesAll());
		}
		return foundNodes;
	}

	public List<STLParserNodePart> getNodeParts()
	{
		if(checkStlLogBufferParserAvailability())
		{
			return new ArrayList<STLParserNodePart>(getStlLogBufferParser().getParserNodeParts().values());
		}
		return new ArrayList<STLParserNodePart>();
	}  
	public List<STLParserNodePart> getNodePartsAll()
	{
		List<STLParserNodePart> foundNodes = new ArrayList<STLParserNodePart>();
		foundNodes.addAll(getNodeParts());
		for(STLViewDtoParser currentChildParser : getChildParsers())
		{
			foundNodes.addAll(currentChildParser.getNodePartsAll());
		}
		return foundNodes;
	}

	public List<STLParserNodeRefBufferContent> getNodeRefBufferContents()
	{
		if(checkStlLogBufferParserAvailability())
		{
			return new ArrayList<STLParserNodeRefBufferContent>(getStlLogBufferParser().getParserNodeRefBufferContents().values());
		}
		return new ArrayList<STLParserNodeRefBufferContent>();
	}  
	public List<STLParserNodeRefBufferContent> getNodeRefBufferContentsAll()
	{
		List<STLParserNodeRefBufferContent> foundNodes = new ArrayList<STLParserNodeRefBufferContent>();
		foundNodes.addAll(getNodeRefBufferContents());
		for(STLViewDtoParser currentChildParser : getChildParsers())
		{
			foundNodes.addAll(currentChildParser.getNodeRefBufferContentsAll());
		}
		return foundNodes;
	}

	public List<STLParserNodeRefBufferSubthread> getNodeRefBufferSubthreads()
	{
		if(checkStlLogBufferParserAvailability())
		{
			return new ArrayList<STLParserNodeRefBufferSubthread>(getStlLogBufferParser().getParserNodeRefBufferSubthreads().values());
		}
		return new ArrayList<STLParserNodeRefBufferSubthread>();
	}     
	public List<STLParserNodeRefBufferSubthread> getNodeRefBufferSubthreadsAll()
	{
		List<STLParserNodeRefBufferSubthread> foundNodes = new ArrayList<STLParserNodeRefBufferSubthread>();
		foundNodes.addAll(getNodeRefBufferSubthreads());
		for(STLViewDtoParser currentChildParser : getChildParsers())
		{
			foundNodes.addAll(currentChildParser.getNodeRefBufferSubthreadsAll());
		}
		return foundNodes;
	}
	


	/**
	 * Returns a copy, so changing the list does not touch childParsers.
	 */
	public List<STLViewDtoParser> getChildParsers()
	{
		return new ArrayList<STLViewDtoParser>(childParsers.values());
	}


	



	// node references
	public <R> void loadAndUpdateNodeReference(final STLParserNodeRef<R> parserNodeReference)
	{
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-loadAndUpdateNodeReference-Id: "+parserNodeReference.getReferenceId());
		parserNodeReference.loadAndAddReference(new STLParserNodeRef.ReferenceLoadedCallback<R>(){

			@Override
			public void loaded(STLParserNodeRef<R> parserNodeReference, R referenceObject)
			{
				SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-loadAndUpdateNodeReference-Id: "+parserNodeReference.getReferenceId()+" ReferenceLoadedCallback.loaded");
			}

			@Override
			public void notLoaded(STLParserNodeRef<R> parserNodeReference)
			{
				SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-loadAndUpdateNodeReference-Id: "+parserNodeReference.getReferenceId()+" ReferenceLoadedCallback.notLoaded");
				updateNodeReference(parserNodeReference);
			}
		}, new STLParserNodeRef.ReferenceAddedCallback<R>()
		{
			@Override
			public void added(STLParserNodeRef<R> parserNodeReference, R referenceObject)
			{
				SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-loadAndUpdateNodeReference-Id: "+parserNodeReference.getReferenceId()+" ReferenceAddedCallback.added");
				updateNodeReference(parserNodeReference);
			}
		});
	}

	/**
	 * Passes the reference to each registered hierarchy in the order they were added; with none
	 * registered only the log lines run.
	 */
	public void updateNodeReference(STLParserNodeRef<?> parserNodeReference)
	{
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-updateNodeReference-Id: "+parserNodeReference.getReferenceId());
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-updateNodeReference-Text: "+parserNodeReference.getText());

		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-updateNodeReference: Informing all LogHierarchies...");
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-updateNodeReference: Parser has LogHierarchies: "+stlLogRenderHierarchies.size());
		for(STLLogRenderHierarchy<?> currentLogHierarchy : stlLogRenderHierarchies)
		{
			SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-updateNodeReference: Informing LogHierarchy");
			currentLogHierarchy.updateNodeReference(parserNodeReference);
		}
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName()+"-updateNodeReference: Informing all LogHierarchies done");
	}

	/**
	 * Uses contains, so a hierarchy equal to one already present is not added twice and is
	 * notified once per update.
	 */
	public void addLogHierarchy(STLLogRenderHierarchy<?> logHierarchy)
	{
		if(!stlLogRenderHierarchies.contains(logHierarchy))
		{
			stlLogRenderHierarchies.add(logHierarchy);
		}
	}




	// check if everything needed is available in the parser
	protected boolean checkStlLogBufferParserAvailability()
	{
		if(getStlLogBufferParser() != null)
		{
			return true;
		}
		return false;
	}





	/**
	 * The dto's id is also the key under which a parent stores this parser in its childParsers.
	 */
	@Override
	public String getId()
	{
		return stlViewDto.getId();
	}







    // =============================================================================================
    //
    //							I N T E R F A C E S
    //
    // =============================================================================================
    // informed when a parser has finished or failed
	public interface ParserFinishedCallback {
		void finished(STLParser stlParser);
		void failed(Throwable caught);
	}
}
