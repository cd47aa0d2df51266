/*
 * Shows distinct values with their counts, sorted case-insensitively by value and headed by an ALL
 * entry whose count is the sum of the entries shown. Each setItems call records the full list in
 * valuesOriginal, keeps only the entries matching filterText, and then prepends ALL.
 * filterItems(String) and resetFilter rebuild the view from valuesOriginal as the text changes.
 * Choosing ALL makes getSelectedValues report an empty selection.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctitemlistbox;

import com.google.gwt.text.shared.Renderer;
import com.google.gwt.view.client.ProvidesKey;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.translog.query.obj.STLDistinctItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class DistinctItemObjectListBox extends ObjectListBox<STLDistinctItem>
{
	protected static final Comparator<STLDistinctItem> COMPARATOR_VALUES = new Comparator<STLDistinctItem>()
	{
		@Override
		public int compare(STLDistinctItem o1, STLDistinctItem o2)
		{
			return Objects.compare(o1.getValue(), o2.getValue(), String::compareToIgnoreCase);
		}
	};

	/**
	 * A single shared instance whose count setItems overwrites on every call.
	 */
	protected STLDistinctItem allItem = new STLDistinctItem("ALL", 0l);

	/**
	 * Kept across calls, so values loaded later through setItems are filtered by whatever text is
	 * active.
	 */
	protected String filterText = "";
	protected List<STLDistinctItem> valuesOriginal = new ArrayList<STLDistinctItem>();

	public DistinctItemObjectListBox()
	{
		super(new Renderer<STLDistinctItem>()
		{
			@Override
			public String render(STLDistinctItem object)
			{
				if (object != null)
				{
					// A value X with count 12 renders as "X [12]".
					return (object.getValue() + " [" + object.getCount() + "]");
				}
				else
				{
					return ("Empty");
				}
			}

			@Override
			public void render(STLDistinctItem object, Appendable appendable) throws IOException
			{
				appendable.append(render(object));
			}
		}, new ProvidesKey<STLDistinctItem>()
		{
			@Override
			public Object getKey(STLDistinctItem item)
			{
				// Keys by value string, so two items with the same value count as the same entry.
				return (item.getValue());
			}
		}, true);
	}

	@Override
	public void setItems(List<STLDistinctItem> newItems, boolean keepOldSelectedValues, boolean keepOldSelectedValuesSelected)
	{
		// Sorts the caller's list in place, so the argument must be mutable.
		Collections.sort(newItems, COMPARATOR_VALUES);

		// This call also stores the sorted, unfiltered list as valuesOriginal before filtering it.
		List<STLDistinctItem> filteredValues = filterItems(filterText, newItems);

		// Sums only the entries that passed the filter: visible counts 3 and 5 give ALL [8],
		// whatever the hidden entries hold.
		long allCount = 0l;
		for (STLDistinctItem currentItem : filteredValues)
		{
			allCount += currentItem.getCount();
		}

		allItem.setCount(allCount);

		// valuesOriginal was copied before this insertion, so it never holds ALL and a later
		// rebuild does not add it twice. With no filter text, this list is the caller's own list,
		// which now gains ALL at its head.
		filteredValues.add(0, allItem);

		super.setItems(filteredValues, keepOldSelectedValues, keepOldSelectedValuesSelected);
	}

	@Override
	public List<STLDistinctItem> getSelectedValues()
	{
		// Selecting the "ALL" entry means no restriction, so nothing is reported as selected
		if (valuesSelected.contains(allItem) == true)
		{
			List<STLDistinctItem> selectedValues = new ArrayList<STLDistinctItem>();
			return (selectedValues);
		}
		else
		{
			return (super.getSelectedValues());
		}
	}

	public void setFilterText(String filterText)
	{
		this.filterText = filterText;
	}

	public void filterItems(String filterText)
	{
		setFilterText(filterText);

		SpiritGwtApplicationAccess.get().log().debug("FilterItems-External-ValuesOriginal: " + valuesOriginal.size());

		// Rebuilds from the last full list rather than from the entries now shown, so widening the
		// filter text brings hidden values back.
		setItems(new ArrayList<STLDistinctItem>(valuesOriginal));
	}

	protected List<STLDistinctItem> filterItems(String filterText, List<STLDistinctItem> valuesToFilter)
	{
		SpiritGwtApplicationAccess.get().log().debug("FilterItems-Internal-FilterText: " + filterText);
		SpiritGwtApplicationAccess.get().log().debug("FilterItems-Internal-ValuesToFilter: " + valuesToFilter.size());
		SpiritGwtApplicationAccess.get().log().trace(this.getClass().getSimpleName() + "-filterItems");
		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-filterItems: FilterText: " + filterText);

		SpiritGwtApplicationAccess.get().log().debug("FilterItems-Internal-Creating ValuesOriginal");
		// Replaces valuesOriginal with the input on each call, which is why callers pass a copy.
		// Passing valuesOriginal itself would clear the very list being filtered.
		valuesOriginal.clear();
		valuesOriginal.addAll(valuesToFilter);

		SpiritGwtApplicationAccess.get().log().debug("FilterItems-Internal-ValuesOriginal: " + valuesOriginal.size());

		if ((filterText == null) || (filterText.isEmpty() == true))
		{
			// Returns the input list itself, not a copy.
			return (valuesToFilter);
		}
		else
		{
			// Lowercasing both the pattern and each value makes the match case-insensitive.
			String textFilter = filterText.toLowerCase();

			List<STLDistinctItem> valuesFiltered = new ArrayList<STLDistinctItem>();

			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-filterItems: Start filtering");

			// Spaces in the filter text act as wildcards
			textFilter = escapeRegex(textFilter).replaceAll(" ", ".*");
			for (int i = 0; i < valuesToFilter.size(); i++)
			{
				STLDistinctItem currentItem = valuesToFilter.get(i);
				String itemName = currentItem.getValue();

				// The wrapped pattern matches anywhere in the value. "new york" becomes
				// ".*new.*york.*" and matches "Newark to York". Other characters are matched
				// literally.
				if (itemName.toLowerCase().matches(".*" + textFilter + ".*") == true)
				{
					valuesFiltered.add(currentItem);
				}
			}

			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-filterItems: Finihed filtering");
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-filterItems: Values-Size: " + (valuesToFilter.size() - 1));
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-filterItems: ValuesOriginal-Size: " + valuesOriginal.size());
			SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-filterItems: ValuesFiltered-Size: " + valuesFiltered.size());

			return (valuesFiltered);
		}
	}

	/**
	 * Backslashes each regex metacharacter so it matches literally. For example, "a.b c" becomes
	 * "a\.b c", the space then turns into ".*", and the result ".*a\.b.*c.*" matches "A.B and C"
	 * but not "axb c". Escaping must come first, or the inserted ".*" would itself be escaped; the
	 * space is not in the set, so it survives for that replacement.
	 */
	private static String escapeRegex(String text)
	{
		StringBuilder escaped = new StringBuilder();
		for (char c : text.toCharArray())
		{
			if ("\\^$.|?*+()[]{}".indexOf(c) >= 0)
			{
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return (escaped.toString());
	}

	public void resetFilter()
	{
		setFilterText("");

		// The copy matters because setItems, through filterItems, clears valuesOriginal while
		// reading the list it was given.
		setItems(new ArrayList<STLDistinctItem>(valuesOriginal), false, true);
	}
}
