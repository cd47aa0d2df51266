/*
 * Receives each LanguageChangeEvent through that event's dispatch method.
 */
package com.lanbelor.gwt.events.language;

import com.google.gwt.event.shared.EventHandler;

public interface LanguageChangeEventHandler extends EventHandler
{
    void onLanguageChange(LanguageChangeEvent event);
}
