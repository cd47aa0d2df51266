/*
 * Resolves a context reference, an ID naming another log, into a subtree of the current log.
 * Construction labels the node "CONTEXT: <id>" and triggers the reference at once. loadReference
 * asks the STL DTO manager for that log and reports found or not found through the given callback.
 * addRefAsElement then parses the loaded log with an STLViewDtoParser registered as a child of
 * this node's parser, and attaches the parsed root when parsing finishes. A log whose ID equals
 * the current one is not parsed again, so a context chain cannot recurse into itself.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.stl.loadcallback.LoadCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

import java.util.List;

public class STLParserNodeRefContextImpl extends STLParserNodeRefBase<STLViewDto> implements STLParserNodeRefContext {

	/**
	 * ID of the referenced context log; it is also the key used for every lookup through the DTO
	 * manager.
	 */
	protected String contextRefId;
	
	public STLParserNodeRefContextImpl(STLViewDtoParser parser, String referenceId) {
		this(parser, 0, referenceId);
	}
	
	public STLParserNodeRefContextImpl(STLViewDtoParser parser, int depth, String referenceId) {
		// The label includes the reference ID, so the node has readable text before anything is
		// loaded.
		super(parser, depth, "CONTEXT: " + referenceId, Integer.MAX_VALUE);
		this.contextRefId = referenceId;
		addReference(null); // Force the node reference right away
	}
	
	@Override
	public String getReferenceId() {
		return contextRefId;
	}

	@Override
	public boolean referenceLoaded() {
		// Counts as loaded once the manager holds a view DTO for this ID; before the first load
		// the lookup returns null.
		return getStlViewDto().getStlDtoManager().getStlViewDto(getReferenceId()) != null;
	}

	@Override
	public STLViewDto getLoadedReference(String referenceId) {
		return getStlViewDto().getStlDtoManager().getStlViewDto(referenceId);
	}

	/**
	 * Callbacks registered here are never stored or invoked; load results reach the base class
	 * only through the callback handed to loadReference.
	 */
	@Override
	public void registerReferenceLoadedCallback(String referenceId, STLParserNodeRef.ReferenceLoadedCallback<STLViewDto> callbackReferenceLoaded) {
		// Intentionally empty
	}

	@Override
	protected void addRefAsElement(final STLViewDto referenceObject, final STLParserNodeRef.ReferenceAddedCallback<STLViewDto> referenceAddedCallback) {
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": Creating STLParserNodeRefContextImpl based on: " + referenceObject.getId());
		// For example, if log 7 has a context that resolves back to log 7, the node only gets a
		// warning text and the callback fires at once, with no child added.
		if(element.getStlViewDto().getId().equals(referenceObject.getId())) {
			// The context references the log itself: don't create it again, to avoid endless recursive log creation
			SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": RECURSION-WARNING! Would create log with ID: " + referenceObject.getStlDto().get("ID"));
			setText("CONTEXT: " + contextRefId + " WARNING! Would create log with Log-ID: " + referenceObject.getId());
			// The callback is still invoked, so the caller treats the reference as handled even
			// though no subtree was built.
			referenceAddedCallback.added(this, referenceObject);		
		}
		else {
			final STLViewDtoParser parser;
			// Only load a new parser if there isn't already one for the STLViewDto
			if(referenceObject.getStlViewDtoParser() != null) {
				 SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": STLViewDto  " + referenceObject.getId() + " has already a parser");
				parser = referenceObject.getStlViewDtoParser();	
			}
			else {
				 SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": STLViewDto  " + referenceObject.getId() + " creating a new parser");
				parser = new STLViewDtoParser(referenceObject);
			}
			
			// Add the parser as child to the "main" parser
			 SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": STLViewDto  " + referenceObject.getId() + " adding its parser to parent parser");
			// The parser is registered with the main parser before parsing starts.
			getParser().addChildParser(parser);
			
			 SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": STLViewDto  " + referenceObject.getId() + " starting to parse");
			// Children and label change only inside finished. Until it runs, the node keeps its
			// initial "CONTEXT: <id>" text.
			parser.parse(new STLViewDtoParser.ParserFinishedCallback() {
	
				@Override
				public void finished(STLParser stlParser) {
					 SpiritGwtApplicationAccess.get().log().debug(STLParserNodeRefContextImpl.this.getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": STLViewDto  " + referenceObject.getId() + " parsing finished");
					 
					 SpiritGwtApplicationAccess.get().log().debug(STLParserNodeRefContextImpl.this.getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": STLViewDto  " + referenceObject.getId() + " creating root element");
					final STLParserNodeTextLog rootElement = parser.getRootElement();
					 SpiritGwtApplicationAccess.get().log().debug(STLParserNodeRefContextImpl.this.getClass().getSimpleName() + "-addRefAsElement: CONTEXT_LOG_CREATION_PROCESS_" + getParser().getStlViewDto().getId() + ": STLViewDto  " + referenceObject.getId() + " adding the created root element to this context element");
					STLParserNodeRefContextImpl.this.addChild(rootElement);
					// The label is replaced by the parsed root's text, which drops the reference
					// ID from the display.
					setText("CONTEXT: " + rootElement.getText());
					// Reported only after the root is attached, so listeners see the complete
					// context subtree.
					referenceAddedCallback.added(STLParserNodeRefContextImpl.this, referenceObject);
				}
	
				@Override
				public void failed(Throwable caught) {
					SpiritGwtApplicationAccess.get().log().error("STLParserNodeRefContext-STLViewDtoParser-Failed", caught);
					// On failure the added-callback is never called. The node instead shows "
					// parsing failed!" and asks the parser to refresh its display.
					setText(getText() + " parsing failed!");
					getParser().updateNodeReference(STLParserNodeRefContextImpl.this);
				}
				
			});
		}
	}

	@Override
	protected void loadReference(final STLParserNodeRef.ReferenceLoadedCallback<STLViewDto> callback) {
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-loadReference: Loading Reference-Id: " + getReferenceId());
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-loadReference: For STLViewDto-Id: " + getStlViewDto().getId());
		SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-loadReference: For STLViewDto-ContextId: " + getStlViewDto().getContext());
		// The current view DTO is passed along with the reference ID, so the manager can resolve
		// the context relative to this log.
		element.getStlViewDto().getStlDtoManager().loadStlDto(getStlViewDto(), getReferenceId(), new LoadCallback<List<STLViewDto>>() {
			
			@Override
			public void notFound() {
				String msg = STLParserNodeRefContextImpl.this.getClass().getSimpleName() + "-loadReference-notFound!";
				SpiritGwtApplicationAccess.get().log().warn(msg);
				// A missing context is shown to the user as a notification as well as written to
				// the log before notLoaded is reported.
				SpiritGwtApplicationAccess.get().notification().warn(msg, msg);
				callback.notLoaded(STLParserNodeRefContextImpl.this);
			}
			
			@Override
			public void found(List<STLViewDto> loadedObject) {
				String msg = STLParserNodeRefContextImpl.this.getClass().getSimpleName() + "-loadReference-Found-amount: " + loadedObject.size();
				SpiritGwtApplicationAccess.get().log().debug(msg);
				// Only the first found view DTO is used and any further entries are ignored; an
				// empty list would make get(0) throw IndexOutOfBoundsException.
				callback.loaded(STLParserNodeRefContextImpl.this, loadedObject.get(0));
			}
		});
	}

}
