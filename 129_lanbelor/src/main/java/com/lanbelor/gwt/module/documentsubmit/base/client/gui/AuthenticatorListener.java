/*
 * Single-method callback for reacting when an authenticator is removed.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

public interface AuthenticatorListener {
    void onAuthenticatorRemove();
}
