/*
 * Notifications that selected mails were marked seen or unseen, or deleted.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

public interface MailModificationListener {

    public void onMailSeen();
    public void onMailUnSeen();
    public void onMailDelete();
}
