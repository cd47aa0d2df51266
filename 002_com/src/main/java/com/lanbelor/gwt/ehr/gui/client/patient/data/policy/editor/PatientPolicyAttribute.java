/*
 * Builds the label-plus-input editor for one policy attribute and binds the input to that
 * attribute. The current value list pre-fills the input, and change or pick handlers write user
 * edits straight back through setValueList, so the Attribute itself is the edited model. The
 * attribute's component string picks the input type, compared case-insensitively; unknown types
 * get an empty label. The label shows the description, or the id when the description is null or
 * empty. The same text is the key that the language callbacks look up to relabel it.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.PolicyDatePicker;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.PolicyDateTimePicker;
import com.lanbelor.gwt.ehr.gui.client.utilities.CodeListComboBoxTool;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePicker;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePickerListener;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PatientPolicyAttribute extends Grid implements LanguageChangeListener
{
	/**
	 * Holds the label text, which is also the translation key: the description, or the id as
	 * fallback. It is kept so changeLanguage can look it up again.
	 */
	private String description = null;
	private Label label = null;
	/**
	 * The input built by createComponent. It is kept so language changes can be forwarded to it
	 * when it is a date picker.
	 */
	private Widget widget = null;
	
	public PatientPolicyAttribute(Attribute attribute) throws Exception
	{
		this(attribute, false);
	}
	
	public PatientPolicyAttribute(Attribute attribute, boolean isRepeatable) throws Exception
	{
		// Two-by-two grid: row 0 holds the label block in column 0 and the input in column 1. Row
		// 1 is not filled here.
		super(2, 2);
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		description = attribute.getDescription();
		
		if(description == null || description.length() == 0)
			description = attribute.getId();
		
		label = new Label(description);
		label.setStyleName("label_normal");

		Grid patientAttr = null;
		// A repeatable attribute gets a third cell, so its label block is indent, "+" button,
		// label; otherwise it is indent, label.
		if(isRepeatable == true)
			patientAttr = new Grid(1, 3);
		else
			patientAttr = new Grid(1, 2);
		
		patientAttr.setCellPadding(0);
		patientAttr.setCellSpacing(0);
		patientAttr.getCellFormatter().setWidth(0, 0, "20px");
		
		if(isRepeatable == true)
		{
			patientAttr.getCellFormatter().setWidth(0, 1, "20px"); // +
			
			Button addButton = new Button("+");
			addButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event) 
				{
				}
			});
			patientAttr.setWidget(0, 1, addButton);
			patientAttr.setWidget(0, 2, label);
		}
		else
			patientAttr.setWidget(0, 1, label);
		
		// The input is built before anything is placed. If a builder throws, the constructor exits
		// with neither row 0 cell set.
		widget = createComponent(attribute);
		this.setWidget(0, 0, patientAttr);
		this.setWidget(0, 1, widget);
		  
		// The fixed 250 width and top alignment keep labels lined up across stacked attributes,
		// even when the input is taller, such as a five-row list.
		this.getCellFormatter().setWidth(0, 0, "250");
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    }

	private Widget createComponent(final Attribute attribute) throws Exception
	{
		// Each branch reads getComponent again, and a null component string throws
		// NullPointerException at the first comparison. The three date-time variants all get the
		// same picker, so past and future are not told apart here.
		if(attribute.getComponent().equalsIgnoreCase("list") == true)
			return createList(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("comboBox") == true)
			return createComboBox(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("textField") == true)
			return createTextField(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("multiTextField") == true)
			return new MultiTextField(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("textArea") == true)
			return createTextArea(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("label") == true)
			return createLabel(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("datePicker") == true)
			return createDatePicker(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("dateTimePicker") == true)
			return createDateTimePicker(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("dateTimePickerPast") == true)
			return createDateTimePicker(attribute);
		else if(attribute.getComponent().equalsIgnoreCase("dateTimePickerFuture") == true)
			return createDateTimePicker(attribute);
		else
			return new Label("");
	}
	
	private ListBox createList(final Attribute attribute) throws Exception
	{
		// Multi-select list. On each change it rebuilds the whole value list from the selected
		// items, dropping items with null or empty values, so deselecting everything stores an
		// empty list. For example, items a, b and c with a and c selected store [a, c].
		final ListBox list = getList(attribute);
		list.setWidth("500px");
		list.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event) 
			{
				int items = list.getItemCount();
				
				ArrayList<String> valueList = new ArrayList<String>();
				
				for(int i = 0; i < items; i++)
				{
					if(list.isItemSelected(i) == true)
					{
						String value = list.getValue(i);
						if(value != null && value.length() != 0)
							valueList.add(value);
					}
				}
				attribute.setValueList(valueList);
			}
		});
		
		// Marks the stored values as selected, so the list opens showing the attribute's current
		// state.
		selectValues(attribute, list);
		
		return list;
	}
	
	private ListBox getList(Attribute attribute) throws Exception
	{
		SpiritListBox list = null;
		
		// With a code mapper key, the items come from CodeListComboBoxTool. Otherwise they come
		// from the attribute's resource list, with each string used as both text and value, then
		// sorted, with five rows visible.
		String cmkey = attribute.getCodeMapperKey();
		if(cmkey != null && cmkey.length() != 0)
		{
			list = CodeListComboBoxTool.createComboboxWithMappingValues(cmkey, true);
		}
		else
		{
			list = new SpiritSortableListBox("policyResource", true, null);
			((SpiritSortableListBox)(list)).setVisibleItemCount(5);
		
			Iterator<String> itr = attribute.getResourceList().iterator();
			while(itr.hasNext())
			{
				String temp = itr.next();
				((SpiritSortableListBox)(list)).addItem(temp, temp);
			}
			
			((SpiritSortableListBox)(list)).sort();
		}
		
		return (ListBox)list;
	}
	
	private ListBox createComboBox(final Attribute attribute) throws Exception
	{
		final ListBox combo = getComboBox(attribute);
		combo.setWidth("500px");
		combo.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event) 
			{
				// Passes only the value at the selected index, as a single string.
				attribute.setValueList(combo.getValue(combo.getSelectedIndex()));
			}
		});
				
		selectValues(attribute, combo);
		
		return combo;
	}
	
	/**
	 * Uses the same source choice as getList, but passes false instead of true as the flag to both
	 * builders and sets no visible item count.
	 */
	private ListBox getComboBox(Attribute attribute) throws Exception
	{
		SpiritListBox combo = null;
		
		String cmkey = attribute.getCodeMapperKey();
		if(cmkey != null && cmkey.length() != 0)
		{
			combo = CodeListComboBoxTool.createComboboxWithMappingValues(cmkey, false);
		}
		else
		{
			combo = new SpiritSortableListBox("policyResource", false, null);
		
			Iterator<String> itr = attribute.getResourceList().iterator();
			while(itr.hasNext())
			{
				String temp = itr.next();
				((SpiritSortableListBox)(combo)).addItem(temp, temp);
			}
			
			((SpiritSortableListBox)(combo)).sort();
		}
		
		((SpiritSortableListBox)(combo)).setWidth("500px");
		
		return (ListBox)combo;
	}
	
	/**
	 * For each stored value, selects every item whose value equals it exactly, case-sensitive.
	 * Stored values with no matching item are ignored, and equal items are all selected. The cost
	 * is stored values times items.
	 */
	private void selectValues(Attribute attribute, ListBox list)
	{
		List<String> valueList = attribute.getValueList();
		Iterator<String> itr = valueList.iterator();
		while(itr.hasNext())
		{
			String value = itr.next();
			
			for(int i = 0; i < list.getItemCount(); i++)
			{
				String temp = list.getValue(i);
				if(temp.equals(value) == true)
					list.setItemSelected(i, true);
			}
		}
	}
	
	/**
	 * Single-line text. It is pre-filled with the first stored value only, and each change stores
	 * the whole text as one value, including an empty string.
	 */
	private TextBox createTextField(final Attribute attribute)
	{
		final TextBox text = new TextBox();
		text.setWidth("500px");
		text.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event) 
			{
				String value = text.getText();
				
				attribute.setValueList(value);
			}
		});
		
		List<String> valueList = attribute.getValueList();
		if(valueList.size() != 0)
			text.setText(valueList.get(0));
		
		return text;
	}
	
	/**
	 * Same binding as createTextField, but multi-line.
	 */
	private TextArea createTextArea(final Attribute attribute)
	{
		final TextArea text = new TextArea();
		text.setWidth("500px");
		text.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event) 
			{
				String value = text.getText();
				
				attribute.setValueList(value);
			}
		});
		
		List<String> valueList = attribute.getValueList();
		if(valueList.size() != 0)
			text.setText(valueList.get(0));
		
		return text;
	}
	
	/**
	 * Read-only: shows the first stored value and registers no handler, so nothing here changes
	 * the attribute.
	 */
	private Label createLabel(final Attribute attribute)
	{
		Label label = new Label();
		label.setStyleName("label_normal");
		
		List<String> valueList = attribute.getValueList();
		if(valueList.size() != 0)
			label.setText(valueList.get(0));
		
		return label;
	}
	
	private PolicyDatePicker createDatePicker(final Attribute attribute)
	{
		final PolicyDatePicker datePicker = new PolicyDatePicker();
		datePicker.addDatePickerListener(new SpiritDatePickerListener()
		{
			// Reads the picker's own date rather than the argument, and writes nothing while that
			// date is null.
			public void onValidDate(Date d)
			{
				Date date = datePicker.getDate();
				// Values are written and read with one pattern: four-digit year, month, day,
				// hours, minutes, seconds, then the zone offset. A value saved here therefore
				// parses back in the pre-fill below, but a stored value in any other shape makes
				// parse throw while the editor is being built.
				DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmssZ");
				
				if(date != null)
					attribute.setValueList(dateFormater.format(date));
			}
		});
		
		List<String> valueList = attribute.getValueList();
		if(valueList.size() != 0)
		{
			DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmssZ");
			datePicker.setDate(dateFormater.parse(valueList.get(0)));
		}
		
		return datePicker;
	}
	
	private PolicyDateTimePicker createDateTimePicker(final Attribute attribute)
	{
		final PolicyDateTimePicker dateTimePicker = new PolicyDateTimePicker();
		// Uses the same storage pattern and round trip as createDatePicker, with the date-time
		// picker.
		dateTimePicker.addDatePickerListener(new SpiritDatePickerListener()
		{
			public void onValidDate(Date d)
			{
				Date date = dateTimePicker.getDate();
				DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmssZ");
				
				if(date != null)
					attribute.setValueList(dateFormater.format(date));
			}
		});
		
		List<String> valueList = attribute.getValueList();
		if(valueList.size() != 0)
		{
			DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmssZ");
			dateTimePicker.setDate(dateFormater.parse(valueList.get(0)));
		}
		
		return dateTimePicker;
	}
	
	/**
	 * The initial receipt and later changes share one path.
	 */
	public void onLanguageInitialRecieve(String languageCode, HasDirection.Direction languageDirection, LanguageProperties languageProperities)
	{
		changeLanguage(languageCode, languageDirection, languageProperities);
	}
	
	public void onLanguageChange(String languageCode, HasDirection.Direction languageDirection, LanguageProperties languageProperities)
	{
		changeLanguage(languageCode, languageDirection, languageProperities);
	}
	
	private void changeLanguage(String languageCode, HasDirection.Direction languageDirection, LanguageProperties languageProperities)
	{
		// Looks up the stored description or id as a key, so the label shows its translation. Only
		// date-picker inputs are told about the change; other inputs keep their text.
		label.setText(languageProperities.getString(description));
		
		if(widget instanceof SpiritDatePicker)
			((SpiritDatePicker)widget).onLanguageChange(languageCode, languageDirection, languageProperities);
	}
}
