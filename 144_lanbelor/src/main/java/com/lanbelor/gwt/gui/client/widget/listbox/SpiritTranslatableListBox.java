package com.lanbelor.gwt.gui.client.widget.listbox;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.List;

/**
 * SpiritTranslatableListBox.java
 * This class extends the SpiritSortableListBox.
 * The Sorting function is enabled by default. This can be disabled with setSortEnabled(false).
 * All labels from the ListBox are replaced by the labels from the current Language File.
 */
public class SpiritTranslatableListBox extends SpiritSortableListBox implements LanguageChangeListener
{
	private boolean sortEnabled = true;

	/**
	 * Constructor of a new SpiritListBox
	 * @param elment Element of the SpiritListBox to be created
	 */
	public SpiritTranslatableListBox() {
		super();
	}

	public SpiritTranslatableListBox(Element elment) {
		super(elment);
	}

	/**
	 * Constructor of a new SpiritListBox
	 * @param id id of the SpiritListBox to be created
	 * @param isMultipleSelect true, if the SpiritListBox is capable of multiple selection
	 * @param items List of Items to be added
	 */
	public SpiritTranslatableListBox(String id, boolean isMultipleSelect, List<SpiritListBoxItem> items) {
		super(id, isMultipleSelect, items);
	}

	public void setSortEnabled(boolean sortEnabled)
	{
		this.sortEnabled = sortEnabled;
	}

	/**
	 * This method returns the label of the correlating value.
	 * @param value This is the value which is selected
	 * @return The label should be display.
	 */
	public String getTranslatedLabel(String value)
	{
		// Despite the name, this only returns the current text of the option with this value. It
		// does no lookup in the language file.
		if(value == null)
			return null;

		int items = getItemCount();
		for (int i = 0; i < items; i++) {
			String v = getValue(i);
			if (value.equals(v)) {
				return getItemText(i);
			}
		}

		return null;
	}


	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		changeLanguage(languageProperties);
	}

	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		changeLanguage(languageProperties);
	}

	/**
	 * This method changes the label text of the items in the SpiritListBox to new one from the language file.
	 * @param language This is the current language from which the item labels are used.
	 */
	public void changeLanguage(LanguageProperties language)
	{
		// The selection is saved first because sort() clears it; it is restored by value after
		// relabeling.
		String selectedValue = getSelectedValue();

		Element select = getElement();

		NodeList<Element> nl = select.getElementsByTagName("option");

		int childs = nl.getLength();
		for (int i = 0; i < childs; i++) {
			Element option = nl.getItem(i);

			// Option values are the translation keys, so values stay stable while only the visible
			// text changes.
			String value = option.getAttribute("value");

			String translatedValue = language.getString(value);

			if(!value.equals(translatedValue)) {
				// Keep the label the option had before any translation, so it can be shown again
				// for a language that maps the key to itself.
				if(!option.hasAttribute("data-label"))
					option.setAttribute("data-label", option.getInnerText());
				option.setInnerText(translatedValue);
			} else if(option.hasAttribute("data-label"))
				option.setInnerText(option.getAttribute("data-label"));
		}

		if(sortEnabled)
			sort();

		// A null saved value (nothing selected) makes this a no-op.
		setSelectedValue(selectedValue);
	}

}
