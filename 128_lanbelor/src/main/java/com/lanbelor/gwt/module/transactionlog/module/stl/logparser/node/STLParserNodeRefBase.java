/*
 * Implements the load-then-add flow for reference nodes. If referenceLoaded is false,
 * loadAndAddReference asks the subclass's loadReference to fetch the object. On success it calls
 * addReference and then the caller's loaded callback. On failure it marks the text as not found
 * and calls notLoaded. If the object is already loaded, it adds the object at once and reports the
 * stored object. addReference inserts content only while the node has no children, so repeated
 * calls add the reference once; the subclass builds the actual element in addRefAsElement.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;

public abstract class STLParserNodeRefBase<T> extends STLParserNodeTextLogImpl implements STLParserNodeRef<T>
{

	// Constants
	protected static final String TEXT_REFERENCE_NOT_FOUND = " not found!";

	// Constructor
	public STLParserNodeRefBase(STLViewDtoParser parser, int depth, String text, int logLevel)
	{
		// Super Class
		super(parser, depth, text, logLevel);
	}
	/**
	 * Convenience constructor placing the node at depth 0.
	 */
	public STLParserNodeRefBase(STLViewDtoParser parser, String text, int logLevel)
	{
		// 1. Indirection
		this(parser, 0, text, logLevel);
	}
	
	// XXX: Abstract
	abstract protected void loadReference(ReferenceLoadedCallback<T> callback);
	/**
	 * addReference always passes a freshly built wrapper here, never null, so implementations can
	 * call its added method directly even when the outer callback is null.
	 */
	abstract protected void addRefAsElement(T referenceObject, ReferenceAddedCallback<T> referenceAddedCallback);

	// XXX:Loading
	@Override
	public void loadAndAddReference(ReferenceLoadedCallback<T> callback, final ReferenceAddedCallback<T> referenceAddedCallback)
	{
		// Debug output only; the two callbacks appear through their toString.
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-Id: " + getReferenceId());
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-Id: Given ReferenceLoadedCallback " + callback);
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-Id: Given ReferenceAddedCallback " + referenceAddedCallback);
		
		// Check loaded
		if (!referenceLoaded())
		{
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-referenceNotLoaded: " + getReferenceId());
			
			// Load Reference
			loadReference(new ReferenceLoadedCallback<T>()
			{

				// Inside this anonymous callback, this refers to the callback, so the logged class
				// name is that of the anonymous class rather than the node.
				@Override
				public void loaded(STLParserNodeRef<T> parserNodeReference, T referenceObject)
				{
					// Loaded -> Add me 
					SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-loadReference-loaded: " + getReferenceId());
					SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-loadReference-loaded: Calling AddReference now");
					// addReference ignores referenceObject and reads the object again through
					// getLoadedReference, so content is added only if the store already holds it
					// at this point.
					addReference(referenceAddedCallback);

					// Notify if callback is available
					if (callback != null)
					{
						// Loaded callback
						SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-loadReference-loaded: Calling callback.loaded " + getReferenceId());
						callback.loaded(parserNodeReference, referenceObject);
					}
				}

				// Failure path: no content is added, and the node text gets the not-found suffix
				// before the caller is told.
				@Override
				public void notLoaded(STLParserNodeRef<T> parserNodeReference)
				{
					// Not loaded, mark this node
					SpiritGwtApplicationAccess.get().log().warn(this.getClass().getSimpleName() + "-loadAndAddReference-loadReference-NOTloaded: " + getReferenceId());

					// Not found
					referenceNotFound();

					// Not Loaded callback
					if (callback != null)
					{
						// Not loaded callback
						SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-loadReference-loaded: Calling callback.notLoaded " + getReferenceId());
						callback.notLoaded(parserNodeReference);
					}
				}
				
			});
		}
		else
		{
			// Loaded -> add
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-referenceLoaded: " + getReferenceId());
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-loadAndAddReference-referenceLoaded: Calling AddReference now");
			// Already loaded, so the node adds the reference now, which does nothing if children
			// exist, then reports the object read back through getLoadedReference.
			addReference(referenceAddedCallback);

			// Notify if callback is available
			if (callback != null)
			{
				// Loaded callback
				callback.loaded(this, getLoadedReference(getReferenceId()));
			}
		}
	}

	// XXX:Internal
	protected void addReference(final ReferenceAddedCallback<T> referenceAddedCallback)
	{
		// Parse
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference: " + getText());
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference: " + getReferenceId());

		// First check if there are children
		if (!hasChildren())
		{
			// No, so add this reference now
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference-hasNoChildrenYet: " + getReferenceId());
			
			// Load reference
			T loadedReferenceObject = getLoadedReference(getReferenceId());
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference-getLoadedReference: With Id '" + getReferenceId() + "'");
			// A null result means the store does not hold the object yet. Nothing is added and no
			// added callback fires, so a caller waiting on it hears nothing.
			if (loadedReferenceObject != null)
			{
				// Has the Reference
				SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference-getLoadedReference: Reference with Id '" + getReferenceId() + "' available!");
				SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + getId() + "-" + getReferenceId() + ": addRefAsElement");

				// Add Ref as Element
				addRefAsElement(loadedReferenceObject, new ReferenceAddedCallback<T>()
				{
					
					// The content and log subclasses call addReference(null) from their
					// constructors, so in that case this wrapper drops the notification.
					@Override
					public void added(STLParserNodeRef<T> parserNodeReference, T referenceObject)
					{
						// Notify if callback is available
						if (referenceAddedCallback != null)
						{
							// Added callback
							referenceAddedCallback.added(parserNodeReference, referenceObject);
						}
					}
					
				});

			}
			else
			{
				// Reference not loaded yet, nothing added
				SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference-getLoadedReference: Reference with Id '" + getReferenceId() + "' not loaded/available yet!");
			}
		}
		else
		{
			// Parse
			SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-addReference-hasAlreadyChildren: " + getReferenceId());
			// The child details are built only when debug logging is on, which avoids the list
			// copies made by getChildren and getChildrenText otherwise.
			if (SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
				SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference-hasAmountOfChildren: " + getChildren().size());
				// Only text children are itemised; child nodes are included in the count above but
				// not listed.
				for (STLParserElementText currentChildElement : getChildrenText())
				{
					// Parse
					SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference-hasChildrenId: " + currentChildElement.getId());
					SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-addReference-hasChildrenText: " + currentChildElement.getText());
				}
			}
			// Has already children, so nothing to do
		}
	}

	/**
	 * Marks the node as unresolved by appending TEXT_REFERENCE_NOT_FOUND to its text. For example,
	 * "CONTENT: X" becomes "CONTENT: X not found!". A second failure finds the suffix already
	 * there and leaves the text unchanged.
	 */
	protected void referenceNotFound()
	{
		// The reference could not be loaded
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-referenceNotFound: " + getReferenceId());
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-referenceNotFound: Current text: " + getText());
		
		// Appends the not found marker only once
		if (!getText().endsWith(TEXT_REFERENCE_NOT_FOUND))
		{
			// Set new text
			String newTextToSet = getText() + TEXT_REFERENCE_NOT_FOUND;
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-referenceNotFound: Setting new text: " + newTextToSet);
			setText(newTextToSet);
		}
		else
		{
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-referenceNotFound: Has already the text --> doing nothing");
		}
	}

}
