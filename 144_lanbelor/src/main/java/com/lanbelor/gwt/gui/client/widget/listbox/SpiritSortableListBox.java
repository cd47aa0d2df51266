/*
 * Reorders the list box's option elements in place, either by label text (sort) or by numeric
 * value (sortInt). Both read every option's label and value from the select element, order them,
 * and then replace the existing options slot by slot with newly created ones, so the option count
 * stays the same. updateListBox rebuilds through the parent and then sorts, so each full refresh
 * comes out ordered by label.
 */
package com.lanbelor.gwt.gui.client.widget.listbox;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.DOM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This ListBox has an additional method to sort the values on order them alphabetically.
 *
 */

public class SpiritSortableListBox extends SpiritListBox {

    public SpiritSortableListBox() {
        super();
    }

    public SpiritSortableListBox(Element elment) {
        super(elment);
    }

    public SpiritSortableListBox(String id, boolean isMultipleSelect, List<SpiritListBoxItem> items) {
        super(id, isMultipleSelect, items);
    }

    /**
     * The parent fills the options and the value-keyed object map first, so reordering the options
     * afterwards leaves object lookups by value intact.
     */
    @Override
    public void updateListBox(List<SpiritListBoxItem> items) {
        super.updateListBox(items);
        sort();
    }

    public void sort() {
        Element select = getElement();

        NodeList<Element> nl = select.getElementsByTagName("option");
        List<String[]> sortMap = new ArrayList<String[]>();

        int childs = nl.getLength();
        for (int i = 0; i < childs; i++) {
            Element option = nl.getItem(i);

            String label = option.getInnerText();
            String value = option.getAttribute("value");

            if(value == null) {
                value = label;
            }

            // Each option keeps its own label/value pair, so options sharing a label are all kept,
            // and the untranslated label a SpiritTranslatableListBox stored on it.
            sortMap.add(new String[] {label, value, option.getAttribute("data-label")});
        }

        // The labels are ordered by natural String order, which is case-sensitive: "Zebra"
        // comes before "apple".
        Collections.sort(sortMap, new Comparator<String[]>() {
            public int compare(String[] o1, String[] o2) {
                return o1[0].compareTo(o2[0]);
            }
        });
        Iterator<String[]> i = sortMap.iterator();
        int counter = 0;
        while (i.hasNext()) {
            String[] entry = i.next();

            String label = entry[0];
            String value = entry[1];

            Element option = DOM.createOption();
            option.setInnerText(label);

            option.setAttribute("value", value);
            if(entry[2] != null && entry[2].length() > 0) {
                option.setAttribute("data-label", entry[2]);
            }

            // The n-th sorted entry replaces the option at slot n, so the result occupies the same
            // positions as the options that were read.
            Element e = nl.getItem(counter++);
            select.replaceChild(option, e);

        }

        // Because the options are freshly created, any earlier selection is gone, and this clears
        // it explicitly. changeLanguage in the translatable subclass reselects its saved value
        // after calling sort.
        setSelectedIndex(-1);
    }

    public void sortInt() {
        Element select = getElement();
        NodeList<Element> nl = select.getElementsByTagName("option");
        boolean containsEmptyField = false;
        List<Integer> list = new ArrayList<Integer>();
        HashMap<Integer, String> hm = new HashMap<Integer, String>();

        int childs = nl.getLength();
        for (int i = 0; i < childs; i++) {
            Element option = nl.getItem(i);

            String label = option.getInnerText();
            String value = option.getAttribute("value");

            if(value == null) {
                value = label;
            }

            // Options with an empty value are only flagged, not sorted, and are not rewritten
            // below.
            if(value == null || value.equals("")) {
                containsEmptyField = true;
            }
            else {
                // A value that is not an integer makes this constructor throw
                // NumberFormatException, which ends the sort.
                Integer intValue = new Integer(value);
                list.add(intValue);
                hm.put(intValue, label);
            }
        }

        IntegerSorter sorter = new IntegerSorter();
        Collections.sort(list, sorter);

        int counter = 0;
        // With values "", "10" and "2", the first option is left in place, slot 1 becomes 2 and
        // slot 2 becomes 10.
        if(containsEmptyField) {
            counter = 1;
        }
        for (Integer integer : list) {
            String label = hm.get(integer);
            String value = integer.toString();
            Element option = DOM.createOption();
            option.setInnerText(label);
            option.setAttribute("value", value);

            Element e = nl.getItem(counter++);
            select.replaceChild(option, e);
        }

    }

    /**
     * Orders ascending by numeric value, so 2 comes before 10, whereas string order would put "10"
     * first.
     */
    class IntegerSorter implements Comparator<Integer>{

        public IntegerSorter(){

        }

        public int compare(Integer o1, Integer o2) {
            return o1.compareTo(o2);
        }

    }

}
