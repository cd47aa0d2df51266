/*
 * Builds the plain JS options object passed to MutationObserver.observe. The native type is the
 * global Object, so new MutationObserverOptions() yields {}, and each private field maps through
 * JsProperty to a property of the same name. The JsOverlay getters and setters are final Java-side
 * helpers that read and write those properties directly. A property that is never set is not added
 * to the object, so the browser applies its own default.
 */
package com.lanbelor.gwt.javascript.client.api.dom;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( name = "Object", namespace = "<global>", isNative = true )
public class MutationObserverOptions {

	/**
	 * When true, changes anywhere in the element's descendants are reported, not just changes on
	 * the element itself.
	 */
	@JsProperty( name = "subtree" )
	private boolean subtree;

	/**
	 * Requests records when child nodes are added to or removed from the observed node.
	 */
	@JsProperty( name = "childList" )
	private boolean childList;

	@JsProperty( name = "attributes" )
	private boolean attributes;

	/**
	 * Names of the attributes to watch; under the DOM standard, a filter implies attribute
	 * observation when attributes is left unset.
	 */
	@JsProperty( name = "attributeFilter" )
	private String[] attributeFilter;

	/**
	 * attributeOldValue and characterDataOldValue ask the browser to put the previous value in
	 * each record's oldValue.
	 */
	@JsProperty( name = "attributeOldValue" )
	private boolean attributeOldValue;

	@JsProperty( name = "characterData" )
	private boolean characterData;

	@JsProperty( name = "characterDataOldValue" )
	private boolean characterDataOldValue;

	@JsOverlay
	public final boolean isSubtree( ) {

		return subtree;
	}

	@JsOverlay
	public final void setSubtree( final boolean subtree ) {

		this.subtree = subtree;
	}

	@JsOverlay
	public final boolean isChildList( ) {

		return childList;
	}

	@JsOverlay
	public final void setChildList( final boolean childList ) {

		this.childList = childList;
	}

	@JsOverlay
	public final boolean isAttributes( ) {

		return attributes;
	}

	@JsOverlay
	public final void setAttributes( final boolean attributes ) {

		this.attributes = attributes;
	}

	@JsOverlay
	public final String[] getAttributeFilter( ) {

		return attributeFilter;
	}

	@JsOverlay
	public final void setAttributeFilter( final String[] attributeFilter ) {

		this.attributeFilter = attributeFilter;
	}

	@JsOverlay
	public final boolean isAttributeOldValue( ) {

		return attributeOldValue;
	}

	@JsOverlay
	public final void setAttributeOldValue( final boolean attributeOldValue ) {

		this.attributeOldValue = attributeOldValue;
	}

	@JsOverlay
	public final boolean isCharacterData( ) {

		return characterData;
	}

	@JsOverlay
	public final void setCharacterData( final boolean characterData ) {

		this.characterData = characterData;
	}

	@JsOverlay
	public final boolean isCharacterDataOldValue( ) {

		return characterDataOldValue;
	}

	@JsOverlay
	public final void setCharacterDataOldValue( final boolean characterDataOldValue ) {

		this.characterDataOldValue = characterDataOldValue;
	}
}
