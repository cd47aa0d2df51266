package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static factories for SpiritTranslatableListBox widgets; every box is 300px wide and shows five
 * rows when multi-selection is on.
 */
public class CodeListComboBoxTool extends CodeListTool
{
    
    /**
     * Erzeugt eine Auswahlbox mit Eintragungen der Konzept Tabelle.
     * 
     * @param codeMap Der Map Name, ueber den sich die Daten abgerufen werden sollen.
     * @param multi Gibt an, ob die Auswahlbox Multiselektion bedienen soll.
     * @return Gibt eine SpiritTranslatableListBox zurueck.
     */
    public static SpiritTranslatableListBox createComboboxWithMappingValues(String codeMap, boolean multi) throws Exception
    {
        // Delegates with HC and SS filtering switched on.
        return createComboboxWithMappingValues(codeMap, multi, true);
    }
    
    /**
     * Erzeugt eine leere Auswahlbox mit der Id "undefined".
     * 
     * @param codeMap Der Map Name, ueber den sich die Daten abgerufen werden sollen.
     * @param multi Gibt an, ob die Auswahlbox Multiselektion bedienen soll.
     * @param filterHCDomain Gibt an, ob der HC und SS Domaintwerte gefiltert werden.
     * @return Gibt eine leere SpiritTranslatableListBox zurueck.
     */
    public static SpiritTranslatableListBox createComboboxWithMappingValues(String codeMap, boolean multi, boolean filterHCDomain) throws Exception
    {
        // Auswahlbox erstellen
        return createCombBox("undefined", multi);
    }
    
    /**
     * Erzeugt eine Auswahlbox mit Eintragungen der Konzept Tabelle.
     * 
     * @param codeMap Der Map Name, ueber den sich die Daten abgerufen werden sollen.
     * @param codeItems Die Eintragungen der Codemap.
     * @param multi Gibt an, ob die Auswahlbox Multiselektion bedienen soll.
     * @param filterHCDomain Gibt an, ob der HC und SS Domaintwerte gefiltert werden.
     * @return Gibt eine SpiritTranslatableListBox mit den Codemapeintragungen zurueck.
     * @throws Exception
     */
    public static SpiritTranslatableListBox createComboboxWithMappingValues(String codeMap, Map<String, EhrCodeItem> codeItems, boolean multi, boolean filterHCDomain)
            throws Exception
    {
        // Auswahlbox erstellen
        SpiritTranslatableListBox combo = new SpiritTranslatableListBox(codeMap, multi,
                createSpiritListBoxItems(codeMap, codeItems, true, filterHCDomain));
        combo.setWidth("300px");
        if (multi)
        {
            // Five visible rows turn the multi-select box into a list; single-select keeps the
            // default row count.
            combo.setVisibleItemCount(5);
        }
        return combo;
    }
    
    /**
     * Erzeugt eine Auswahlbox ohne Eintraege
     * 
     * @param id Id der Auswahlbox
     * @param multi Multiselektion?
     * @return Gibt eine SpiritTranslatableListBox zurueck
     */
    public static SpiritTranslatableListBox createCombBox(String id, boolean multi)
    {
        return createComboBox(id, multi, null);
    }
    
    /**
     * Erzeugt eine Auswahlbox mit den uebergebenen Daten.
     * 
     * @param id Die ID der Auswahlbox.
     * @param multi Gibt an, ob die Auswahlbox Multiselektion bedienen soll.
     * @param items Eine Liste von SpiritListBoxItems.
     * @return Gibt eine SpiritTranslatableListBox mit den uebergebenen Daten zurueck.
     */
    public static SpiritTranslatableListBox createComboBox(String id, boolean multi, List<SpiritListBoxItem> items)
    {
        // Auswahlbox erstellen
        SpiritTranslatableListBox combo = new SpiritTranslatableListBox(id, multi, items);
        combo.setWidth("300px");
        if (multi)
        {
            combo.setVisibleItemCount(5);
        }
        return combo;
    }
    
    /**
     * Erzeugt eine Liste von Spirit Listbox Items aus einer uebergebenen Codemap.
     * 
     * @param bolSetEmptyItem Gibt an, ob ein leerer Eintrag an erster Stelle zur
     * Verfuegung stehen soll.
     * @return Gibt eine Liste Spirit Listbox Items zurueck.
     */
    protected static List<SpiritListBoxItem> createSpiritListBoxItems(String codeMap, Map<String, EhrCodeItem> codeItems, boolean bolSetEmptyItem, boolean filterHCDomain) throws Exception
    {
        // Die Code-Map wurde leer zur Verfuegung gestellt
        if (codeItems == null || codeItems.size() == 0)
        {
            // Returns null rather than an empty list, so callers and the list box must accept a
            // null item list.
            return null;
        }
        
        String display;
        String code;
        String classification;
        String scheme;
        
        IHEClassificationClientDto classificationdto;
        
        // ListBox-Items definieren
        List<SpiritListBoxItem> items = null;
        
        // Keyed by display text and code: TreeMap sorts by case-sensitive String order, and entries
        // sharing a display text are all kept, ordered by code.
        TreeMap<String, EhrCodeItem> sortedMap = new TreeMap<String, EhrCodeItem>();
        
        EhrCodeItem item;
        Map.Entry<String, EhrCodeItem> entry;
        
        // Sort the code items according to display (value)
        Iterator<Map.Entry<String, EhrCodeItem>> i = codeItems.entrySet().iterator();
        while (i.hasNext())
        {
            entry = i.next();
            item = entry.getValue();
            sortedMap.put(item.getDisplay() + "\u0000" + item.getCode(), item);
        }
        
        // The optional blank entry goes in before the sorted entries, so it always stays first; it
        // carries no classification.
        items = new ArrayList<SpiritListBoxItem>();
        // Einen leeren Eintrag hinzufuegen?
        if (bolSetEmptyItem)
        {
            // Leeres Element hinzu
            items.add(new SpiritListBoxItem("", "", null));
            
        }
        
        // Listbox-Items aus den sortierten Eintraegen erstellen
        i = sortedMap.entrySet().iterator();
        while (i.hasNext())
        {
            entry = i.next();
            item = entry.getValue();
            
            display = item.getDisplay();
            
            code = item.getCode();
            
            // Pruefen, ob Code Map richtig gefuellt ist
            if (display == null)
            {
                // A missing display or code aborts the whole list with an exception naming the
                // code map.
                throw new Exception(codeMap + " found entry where attribute display is null");
            }
            
            if (code == null)
            {
                throw new Exception(codeMap + " found entry where attribute code is null");
            }
            // With filtering on, entries classified HC or SS, or whose coding scheme is HC_ID, are
            // left out of the box.
            if (filterHCDomain)
            {
                classification = item.getClassification();
                scheme = item.getCodingScheme();
                
                if ((classification != null && (classification.equals(EhrConstants.HC) || (classification.equals(EhrConstants.SS)))) || (scheme != null && scheme.equals(EhrConstants.HC_ID)))
                {
                    continue;
                }
            }
            // Each item carries a classification DTO built from its code, display and coding
            // scheme.
            classificationdto = createIHEClassification(item);
            // ListBoxItems hinzufuegen
            items.add(new SpiritListBoxItem(display, code, classificationdto));
        }
        
        return items;
    }
}
