/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.ComboBox), which no reachable registry
 * serves. Written from its callers on plain GWT widgets: a text box with a drop-down list of the
 * store's records (local mode only), filtered by the typed prefix of the display field.
 */
package com.gwtext.client.widgets.form;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.gwtext.client.core.Template;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ComboBox extends TextField {
	/** Filter the store's records here in the browser. */
	public static final String LOCAL = "local";
	/** The trigger (a click into the field) lists all records, not only those matching the text. */
	public static final String ALL = "all";

	private Store store = null;
	private String displayField = null;
	private String triggerAction = null;
	private int minChars = 0;
	private boolean typeAhead = false;
	private boolean selectOnFocus = false;
	private boolean resizable = false;
	private Template tpl = null;
	private String valueField = null;
	private Record selected = null;
	private final List<ComboBoxListenerAdapter> listeners = new ArrayList<ComboBoxListenerAdapter>();
	private final PopupPanel list = new PopupPanel(true);
	private final List<Integer> shown = new ArrayList<Integer>();

	public ComboBox() {
		list.setStyleName("x-combo-list");
		addFocusHandler(new FocusHandler() {
			public void onFocus(FocusEvent event) {
				if (selectOnFocus) {
					selectAll();
				}
			}
		});
		addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				expand(ALL.equals(triggerAction) ? "" : getText());
			}
		});
		addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				int key = event.getNativeKeyCode();
				if (key == KeyCodes.KEY_ENTER) {
					if (list.isShowing() && !shown.isEmpty()) {
						select(shown.get(0).intValue());
					}
				} else if (key == KeyCodes.KEY_ESCAPE) {
					list.hide();
				} else if (key != KeyCodes.KEY_LEFT && key != KeyCodes.KEY_RIGHT && key != KeyCodes.KEY_SHIFT) {
					String typed = getText();
					if (typed.length() < minChars) {
						list.hide();
						return;
					}
					expand(typed);
					if (typeAhead && key != KeyCodes.KEY_BACKSPACE && key != KeyCodes.KEY_DELETE && !shown.isEmpty()) {
						String first = display(store.getRecords()[shown.get(0).intValue()]);
						setText(first);
						setSelectionRange(typed.length(), first.length() - typed.length());
					}
				}
			}
		});
	}

	private String display(Record record) {
		Object value = record.getAsObject(displayField);
		return value == null ? "" : value.toString();
	}

	/**
	 * Lists the records whose display value starts with prefix (case-insensitive) below the field.
	 */
	private void expand(String prefix) {
		FlowPanel items = new FlowPanel();
		shown.clear();
		Record[] records = store == null ? new Record[0] : store.getRecords();
		for (int i = 0; i < records.length; i++) {
			if (!display(records[i]).toLowerCase().startsWith(prefix.toLowerCase())) {
				continue;
			}
			final int index = i;
			HTML item = tpl != null ? new HTML(tpl.applyTemplate(records[i]))
					: new HTML("<div class=\"x-combo-list-item\">" + SafeHtmlUtils.htmlEscape(display(records[i])) + "</div>");
			item.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					select(index);
				}
			});
			items.add(item);
			shown.add(Integer.valueOf(i));
		}
		if (shown.isEmpty()) {
			list.hide();
			return;
		}
		if (resizable) {
			items.getElement().getStyle().setProperty("resize", "both");
			items.getElement().getStyle().setProperty("overflow", "auto");
		}
		list.setWidget(items);
		list.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop() + getOffsetHeight());
		list.show();
	}

	private void select(int index) {
		Record record = store.getRecords()[index];
		selected = record;
		list.hide();
		setValue(display(record));
		for (ComboBoxListenerAdapter listener : listeners) {
			listener.onSelect(this, record, index);
		}
	}

	public void addListener(ComboBoxListenerAdapter listener) {
		listeners.add(listener);
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}

	/**
	 * Only LOCAL exists in this stand-in: the records always come from the store as loaded.
	 */
	public void setMode(String mode) {
	}

	public void setTriggerAction(String triggerAction) {
		this.triggerAction = triggerAction;
	}

	/**
	 * Typed characters needed before the list is filtered and shown.
	 */
	public void setMinChars(int minChars) {
		this.minChars = minChars;
	}

	public void setEmptyText(String emptyText) {
		getElement().setAttribute("placeholder", emptyText);
	}

	/**
	 * Completes the typed text with the first matching record and selects the completed part.
	 */
	public void setTypeAhead(boolean typeAhead) {
		this.typeAhead = typeAhead;
	}

	public void setSelectOnFocus(boolean selectOnFocus) {
		this.selectOnFocus = selectOnFocus;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/**
	 * The HTML of one list item, its {field} placeholders filled from the record.
	 */
	public void setTpl(Template tpl) {
		this.tpl = tpl;
	}

	/**
	 * The field of the records that getValue gives for the selected record.
	 */
	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	/**
	 * The selected record's value field while its text is shown, else the text.
	 */
	@Override
	public String getValue() {
		if (valueField != null && selected != null && display(selected).equals(getText())) {
			return selected.getAsString(valueField);
		}
		return getText();
	}

	/**
	 * The text in the field as typed or selected.
	 */
	public String getRawValue() {
		return getText();
	}

	public Store getStore() {
		return store;
	}

	/**
	 * The text shown while a remote store loads: this stand-in's stores are local, so it never shows.
	 */
	public void setLoadingText(String loadingText) {
	}

	/**
	 * Hides the drop-down trigger: a click into the field still lists the records.
	 */
	public void setHideTrigger(boolean hideTrigger) {
		setStyleName("x-form-trigger-hidden", hideTrigger);
	}

	/**
	 * A linked combo box belongs to another one that filters its store (the callers filter it).
	 */
	public void setLinked(boolean linked) {
	}

	public void setWidth(int width) {
		setWidth(width + "px");
	}
}
