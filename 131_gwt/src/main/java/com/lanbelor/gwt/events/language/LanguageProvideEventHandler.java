/*
 * Receives each LanguageProvideEvent, whether it was fired to all or to one requester.
 */
package com.lanbelor.gwt.events.language;

import com.google.gwt.event.shared.EventHandler;

public interface LanguageProvideEventHandler extends EventHandler
{
    void onLanguageProvide(LanguageProvideEvent event);
}
