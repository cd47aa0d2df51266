package com.lanbelor.gwt.events.language;

/**
 * Is told when the language of the application changes.
 */
public interface LanguageListener
{
    void onLanguageChange(LanguageEvent languageEvent);
}
