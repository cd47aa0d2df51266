/*
 * Read-only view of a selected language: its code, text direction and language properties.
 */
package com.lanbelor.gwt.events.language;

import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public interface LanguageEvent
{
    abstract String getLanguageCode();

    abstract HasDirection.Direction getDirection();

    abstract LanguageProperties getLanguageProperties();
}
