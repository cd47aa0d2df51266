/*
 * Adds row-click and checkbox callbacks to the seen, unseen and delete notifications.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

public interface MailListActionListener extends MailModificationListener {

    public void onMailListEntrySelection(MailListEntry entry);
    public void onMailListCheckboxSelection();
    public void onMailListCheckboxDeSelection();

}
