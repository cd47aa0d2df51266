/*
 * Plain-text info window whose title is the localized "general.error" string.
 */
package com.lanbelor.patientportal.registration.client.base.window;

import com.lanbelor.gwt.language.LanguageManager;

public class SpiritMaterialWindowInfoTextError extends SpiritMaterialWindowInfoText
{

    public SpiritMaterialWindowInfoTextError(String text)
    {
        super(LanguageManager.getInstance().getLanguageProperties().getString("general.error"), text, false);
    }

}
