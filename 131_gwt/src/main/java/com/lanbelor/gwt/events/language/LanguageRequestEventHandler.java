/*
 * Called once for each dispatched LanguageRequestEvent, by the code that answers language
 * requests.
 */
package com.lanbelor.gwt.events.language;

import com.google.gwt.event.shared.EventHandler;

public interface LanguageRequestEventHandler extends EventHandler
{
    void onLanguageRequest(LanguageRequestEvent event);
}
