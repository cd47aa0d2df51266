/*
 * Resolves reference nodes against buffers held by the element's view DTO. The reference id is the
 * buffer id from the BufferRefParser. Loaded checks, lookups and listener registration are all
 * delegated to that DTO. When the buffer is missing, loadReference asks the DTO manager to load it
 * and turns the multi-buffer result into the single-object ReferenceLoadedCallback that
 * STLParserNodeRefBase expects.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedMultiCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.translog.query.obj.STLBuffer;

import java.util.HashMap;
import java.util.List;

public abstract class STLParserNodeRefBufferBase extends STLParserNodeRefBase<STLBuffer> implements STLParserNodeRefBuffer
{

	// Buffer Reference
	protected BufferRefParser bufferRefParser;
	
	// Constructor
	public STLParserNodeRefBufferBase(STLViewDtoParser parser, String prefix, BufferRefParser bufferRefParser)
	{
		// Self indirection
		this(parser, 0, prefix, bufferRefParser);
	}
	/**
	 * The display text is the prefix followed by the BufferRefParser's display string, and the log
	 * level comes from the BufferRefParser. The argument is dereferenced inside the super call, so
	 * a null bufferRefParser fails before the field is set.
	 */
	public STLParserNodeRefBufferBase(STLViewDtoParser parser, int depth, String prefix, BufferRefParser bufferRefParser)
	{
		// Super class
		super(parser, depth, prefix + bufferRefParser.toDisplayString(), bufferRefParser.getLevel());
		// Keep buffer ref
		this.bufferRefParser = bufferRefParser;
	}
	public STLParserNodeRefBufferBase(STLViewDtoParser parser, String prefix, BufferRefParser bufferRefParser, int logLevel)
	{
		// Self indirection
		this(parser, 0, prefix, bufferRefParser, logLevel);
	}
	/**
	 * Same as above, but with an explicit log level instead of the BufferRefParser's level.
	 */
	public STLParserNodeRefBufferBase(STLViewDtoParser parser, int depth, String prefix, BufferRefParser bufferRefParser, int logLevel)
	{
		// Super class
		super(parser, depth, prefix + bufferRefParser.toDisplayString(), logLevel);
		// Keep buffer ref
		this.bufferRefParser = bufferRefParser;
	}

	@Override
	public String getReferenceId()
	{
		// delegator
		return bufferRefParser.getBufferID();
	}

	@Override
	public boolean referenceLoaded()
	{
		// Delegate
		return element.getStlViewDto().bufferLoaded(getReferenceId()); 
	}
	@Override
	public STLBuffer getLoadedReference(String referenceId)
	{
		// Returns the loaded buffer
		return element.getStlViewDto().getLoadedBuffer(referenceId);
	}

	@Override
	public void registerReferenceLoadedCallback(String referenceId, ReferenceLoadedCallback<STLBuffer> callback)
	{
		// Register me at the SVD
		element.getStlViewDto().addBufferLoadedListener(referenceId, callback);
	}
	@Override
	protected void loadReference(final ReferenceLoadedCallback<STLBuffer> callback)
	{
		// Load the referenced buffer
		element.getStlViewDto().getStlDtoManager().loadBuffersStlDto(getStlViewDto().getStlDto(), getReferenceId(), new BuffersLoadedMultiCallback()
		{
			
			// Every outcome below is skipped when callback is null, including the warning
			// notification.
			@Override
			public void buffersLoadSuccess(HashMap<String,List<STLBuffer>> buffersLoaded, HashMap<String,List<String>> bufferIdsNotFound)
			{
				// Notify if callback is available
				if (callback != null)
				{
					// Loaded callback
					List<STLBuffer> foundSTLBuffers = buffersLoaded.get(getStlViewDto().getId());
					// The result map is keyed by the view DTO's id. Only the first buffer in that
					// list is passed on, and an absent or empty list counts as not found.
					if ((foundSTLBuffers != null) && (foundSTLBuffers.size() > 0)) {
						callback.loaded(STLParserNodeRefBufferBase.this, foundSTLBuffers.get(0));
					}
					else
					{
						// Besides the log entry, the user gets a warning notification before
						// notLoaded runs.
						String msg = STLParserNodeRefBufferBase.this.getClass().getSimpleName() + "-loadReference-warn! Was not able to load/find the desired content.";
						SpiritGwtApplicationAccess.get().log().warn(msg);
						SpiritGwtApplicationAccess.get().notification().warn("Problem loading the log content", msg);
						// No content
						callback.notLoaded(STLParserNodeRefBufferBase.this);
					}
				}
			}

			// On a failed request the error is logged and shown, but neither loaded nor notLoaded
			// is called, so the node text gets no not-found suffix.
			@Override
			public void buffersLoadFailed(Throwable caught)
			{
				String msg = STLParserNodeRefBufferBase.this.getClass().getSimpleName() + "-loadReference-failed! Was not able to load/find the desired content.";
				SpiritGwtApplicationAccess.get().log().error(msg, caught);
				SpiritGwtApplicationAccess.get().notification().error(msg, caught);
			}
			
		});
	}

}
