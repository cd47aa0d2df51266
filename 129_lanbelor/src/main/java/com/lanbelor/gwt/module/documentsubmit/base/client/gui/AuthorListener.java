/*
 * Single-method callback for reacting when an author changes.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

public interface AuthorListener {
    void onAuthorChange();
}
