/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Editor), which no reachable registry serves:
 * edits a text in its field; Enter completes (when set), Escape cancels (when set), leaving the field
 * completes.
 */
package com.gwtext.client.widgets;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.ExtElement;
import com.gwtext.client.widgets.event.EditorListener;
import com.gwtext.client.widgets.form.Field;

import java.util.ArrayList;
import java.util.List;

public class Editor extends Component {
	private final Field field;
	private final List<EditorListener> listeners = new ArrayList<EditorListener>();
	private boolean completeOnEnter = false;
	private boolean cancelOnEsc = false;
	private boolean editing = false;
	private Object startValue = null;

	public Editor(final Field field) {
		this.field = field;
		initWidget(field);
		field.addKeyDownHandler(new KeyDownHandler() {
			public void onKeyDown(KeyDownEvent event) {
				int key = event.getNativeKeyCode();
				// Only Enter and Escape reach the listeners' onSpeciakKey here, while the GWT-Ext
				// Editor also reports other special keys such as Tab and the arrows.
				if (key != KeyCodes.KEY_ENTER && key != KeyCodes.KEY_ESCAPE) {
					return;
				}
				for (EditorListener listener : new ArrayList<EditorListener>(listeners)) {
					listener.onSpeciakKey(field, new EventObject(event.getNativeEvent()));
				}
				if (key == KeyCodes.KEY_ENTER && completeOnEnter) {
					completeEdit();
				} else if (key == KeyCodes.KEY_ESCAPE && cancelOnEsc) {
					cancelEdit();
				}
			}
		});
		field.addBlurHandler(new BlurHandler() {
			public void onBlur(BlurEvent event) {
				completeEdit();
			}
		});
	}

	public void addListener(EditorListener listener) {
		listeners.add(listener);
	}

	public void setCompleteOnEnter(boolean completeOnEnter) {
		this.completeOnEnter = completeOnEnter;
	}

	public void setCancelOnEsc(boolean cancelOnEsc) {
		this.cancelOnEsc = cancelOnEsc;
	}

	/**
	 * Starts editing value unless a listener vetoes; boundEl is the element being edited.
	 */
	protected boolean startEdit(Element boundEl, String value) {
		for (EditorListener listener : new ArrayList<EditorListener>(listeners)) {
			if (!listener.doBeforeStartEdit(this, new ExtElement(boundEl), value)) {
				return false;
			}
		}
		startValue = value;
		field.setText(value);
		editing = true;
		return true;
	}

	public void completeEdit() {
		if (!editing) {
			return;
		}
		String value = field.getText();
		for (EditorListener listener : new ArrayList<EditorListener>(listeners)) {
			if (!listener.doBeforeComplete(this, value, startValue)) {
				return;
			}
		}
		editing = false;
		onComplete(value);
		for (EditorListener listener : new ArrayList<EditorListener>(listeners)) {
			listener.onComplete(this, value, startValue);
		}
	}

	/**
	 * Cancelling only ends editing and calls onCancel; the field keeps its edited text, unlike the
	 * GWT-Ext Editor, which puts the start value back.
	 */
	public void cancelEdit() {
		if (editing) {
			editing = false;
			onCancel();
		}
	}

	/**
	 * What a subclass does with the completed value before the listeners hear of it.
	 */
	protected void onComplete(String value) {
	}

	protected void onCancel() {
	}

	protected Field getField() {
		return field;
	}
}
