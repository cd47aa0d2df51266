package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * Told when the selection of a SComboDataProvider changes: the provider, the new and the old
 * selected object, the new display text, and whether the change came from code (not the user).
 */
public interface DataProviderSelectionListener<P extends SComboDataProvider<A, B>, A, B> {
  public void selectionChanged(P dataProvider, A newSelected, A oldSelected, String newDisplay, boolean changedExternal);
}
