/*
 * Shows a lazily loaded referenced object of type A as the children of a tree node. Expanding the
 * node calls loadAndAddReference: if the reference is not loaded yet, a loading indicator is added
 * and the subclass's loadReference is asked to fetch it, and its callback then removes the
 * indicator and calls addReference. addReference renders the object through addRefAsElement when
 * it can be looked up by getReferenceId, or else registers a listener that retries once the object
 * arrives. Subclasses supply the ID, the loaded check, the lookup, listener registration and the
 * rendering.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element.STLGuiTreeElementLoadingReference;

public abstract class STLGuiTreeNodeRefBase<A> extends STLGuiTreeNodeTextLog {
    private static final String urlReferenceLoadedNot = "baseImg/treeBufferNotLoaded4.png";
    private static final String imageExpandStateTooltipReferenceLoadedNot = "Reference is not loaded yet";

    private STLGuiTreeElementLoadingReference stlTreeElementLoadingReference = new STLGuiTreeElementLoadingReference();

    public STLGuiTreeNodeRefBase(String text, int logLevel) {
        super(text, logLevel);
    }

    @Override
    protected void changedExpandState(boolean changedExpandState) {
        // The base expand handling runs first, and a load is started only when the flag passed in
        // is true.
        super.changedExpandState(changedExpandState);

        if (changedExpandState) {
            loadAndAddReference(null);
        }
    }

    @Override
    protected String getImageExpandStateUrlNoChildren() {
        // A node with no children yet shows the "not loaded" image and tooltip; subclasses change
        // them by overriding the two ReferenceLoadedNot getters.
        return getImageExpandStateUrlReferenceLoadedNot();
    }

    @Override
    protected String getImageExpandStateTooltipNoChildren() {
        return getImageExpandStateTooltipReferenceLoadedNot();
    }

    protected String getImageExpandStateUrlReferenceLoadedNot() {
        return urlReferenceLoadedNot;
   }

    protected String getImageExpandStateTooltipReferenceLoadedNot() {
        return imageExpandStateTooltipReferenceLoadedNot;
    }

    public abstract String getReferenceId();

    public abstract boolean referenceLoaded();

    public abstract A getLoadedReference(String referenceId);

    /**
     * Re-evaluates referenceLoaded() and passes the result to changedHasChildrenState, so the
     * expand icon follows the current load state.
     */
    public void setReferenceLoaded() {
        changedReferenceLoadedState();
    }

    protected void changedReferenceLoadedState(boolean changedReferenceLoadedState) {
        changedHasChildrenState(changedReferenceLoadedState);
    }

    protected void changedReferenceLoadedState() {
        changedReferenceLoadedState(referenceLoaded());
    }

    public void loadAndAddReference(final STLParserNodeRef.ReferenceLoadedCallback<A> callback) {
        // If the reference is not loaded, this shows the indicator and asks the subclass to load
        // it. The outer callback is called once loading succeeds or fails.
        if (!referenceLoaded()) {
            // One shared indicator instance is added here and removed in both callback branches,
            // so it never stays after an answer.
            addLoadingIndicator();
            loadReference(new STLParserNodeRef.ReferenceLoadedCallback<A>() {
                @Override
                public void loaded(STLParserNodeRef<A> parserNodeReference, A referenceObject) {
                    // The indicator is removed on success and on failure.
                    removeLoadingIndicator();
                    // The indicator is removed before the reference is added, so the loaded
                    // elements are not shown next to it.
                    addReference();
                    if (callback != null)
                        callback.loaded(parserNodeReference, referenceObject);
                }

                @Override
                public void notLoaded(STLParserNodeRef<A> parserNodeReference) {
                    removeLoadingIndicator();
                    if (callback != null)
                        callback.notLoaded(parserNodeReference);
                }
            });
        } else {
            // If the reference is already loaded, the caller's callback gets loaded(null, null),
            // so callbacks must accept null arguments.
            addReference();
            if (callback != null)
                callback.loaded(null, null);
        }
    }

    protected void addReference() {
        // The hasChildren guard keeps repeated expansions and listener calls from adding the same
        // reference twice.
        if (!hasChildren()) {
            A loadedReferenceObject = getLoadedReference(getReferenceId());
            if (loadedReferenceObject != null)
                addRefAsElement(loadedReferenceObject);
            else {
                // When the lookup returns null, this listener calls addReference again once the
                // object is loaded; notLoaded does nothing, so the node then stays empty.
                registerReferenceLoadedListener(getReferenceId(), new STLParserNodeRef.ReferenceLoadedCallback<A>() {
                    @Override
                    public void loaded(STLParserNodeRef<A> parserNodeReference, A referenceObject) {
                        addReference();
                    }

                    @Override
                    public void notLoaded(STLParserNodeRef<A> parserNodeReference) {

                    }
                });
            }
        }
    }

    protected abstract void registerReferenceLoadedListener(String referenceId, STLParserNodeRef.ReferenceLoadedCallback<A> referenceLoadedListener);

    protected abstract void loadReference(STLParserNodeRef.ReferenceLoadedCallback<A> callback);

    protected abstract void addRefAsElement(A referenceObject);

    protected abstract void initRef();

    protected void addLoadingIndicator() {
        // Uses the instance created with the field, so removeLoadingIndicator removes exactly what
        // was added here.
        add(stlTreeElementLoadingReference);
    }

    protected void removeLoadingIndicator() {
        remove(stlTreeElementLoadingReference);
    }
}
