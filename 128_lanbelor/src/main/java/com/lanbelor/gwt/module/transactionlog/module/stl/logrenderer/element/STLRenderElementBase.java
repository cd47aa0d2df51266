/*
 * Holds the common state of a rendered log entry and implements the STLRenderElement accessors as
 * plain field reads and writes. Visibility is the one hook: setVisible stores the new value and
 * calls changedVisibleState only when the value differs, so a subclass updates the display once
 * per real change and never for a repeated call.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element;

import com.google.gwt.dom.client.Element;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;

public abstract class STLRenderElementBase<T extends STLParserElementText> implements STLRenderElement {
	protected long renderId = 0;
	protected T parserElement;
	protected STLRenderNodeText renderParent;
	protected STLLogRenderer stlLogRenderer;
	protected int depth = 0;
	protected Element element = null;
	/**
	 * Starts false, so a new element counts as hidden and the first setVisible(true) does trigger
	 * changedVisibleState.
	 */
	protected boolean visible = false;
	
	public STLRenderElementBase( long renderElementId, STLLogRenderer stlLogRenderer, T parserElement)
	{
		this.renderId = renderElementId;
		this.stlLogRenderer = stlLogRenderer;
		this.parserElement = parserElement;
	}
	
	@Override
	public long getRenderId() {
		return renderId;
	}
	
	@Override
	public boolean hasRenderParent() {
		if( renderParent == null )
		{
			return false;
		}
		return true;
	}
	@Override
	public STLRenderNodeText getRenderParent() {
		return renderParent;
	}
	@Override
	public void setRenderParent(STLRenderNodeText renderParent) {
		this.renderParent = renderParent;
	}
	@Override
	public T getParserElement() {
		return parserElement;
	}

	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public void setDomElement(Element element) {
		this.element = element;
	}

	@Override
	public Element getDomElement() {
		return element;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible ) {
		if( this.visible != visible )
		{
			this.visible = visible;
			// The field is updated before the hook runs, so implementations can read isVisible to
			// learn the new state.
			changedVisibleState();
		}
	}
	
	/**
	 * Runs only on an actual change; calling setVisible with the current value never reaches it.
	 */
	protected abstract void changedVisibleState( );
}
