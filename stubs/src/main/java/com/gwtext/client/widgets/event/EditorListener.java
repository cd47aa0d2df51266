/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.event.EditorListener), which no reachable
 * registry serves. The stand-in's editor asks doBeforeStartEdit before it starts, doBeforeComplete
 * before it takes a value, tells onComplete after and onSpeciakKey for Enter and Escape; it has no
 * rendering, state or life-cycle steps of its own, so it calls none of the other methods.
 */
package com.gwtext.client.widgets.event;

import com.google.gwt.core.client.JavaScriptObject;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.ExtElement;
import com.gwtext.client.widgets.Component;
import com.gwtext.client.widgets.Editor;
import com.gwtext.client.widgets.form.Field;

public interface EditorListener {

	/** false vetoes the edit. */
	boolean doBeforeStartEdit(Editor source, ExtElement boundEl, Object value);

	/** false keeps the editor open. */
	boolean doBeforeComplete(Editor source, Object value, Object startValue);

	void onComplete(Editor source, Object value, Object startValue);

	void onSpeciakKey(Field field, EventObject e);

	boolean doBeforeDestroy(Component component);

	boolean doBeforeHide(Component component);

	boolean doBeforeRender(Component component);

	boolean doBeforeShow(Component component);

	boolean doBeforeStateRestore(Component component, JavaScriptObject state);

	boolean doBeforeStateSave(Component component, JavaScriptObject state);

	void onDestroy(Component component);

	void onDisable(Component component);

	void onEnable(Component component);

	void onHide(Component component);

	void onRender(Component component);

	void onShow(Component component);

	void onStateRestore(Component component, JavaScriptObject state);

	void onStateSave(Component component, JavaScriptObject state);
}
