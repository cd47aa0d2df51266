package com.lanbelor.gwt.gui.client.widget.navigation;

/**
 * Folgende Methoden sind erforderlich, damit eine einzelne Listitem (z.B. Table) in der Liste der zusätzliche Selektionen behandelt werden koennen.
 */
public interface SpiritSelectableListEntry {

   /**
    * Shows or hides the selection control of one entry in the list.
    */
   void setListEntrySelectionVisible(boolean visible);
   
   boolean isListEntrySelectionVisible();
   
   boolean isListEntrySelected();
   
   void setListEntrySelected(boolean selected);
} // SpiritSelectableListEntry
