package com.lanbelor.gwt.material.window;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;

/**
 * Window that shows an error: an icon before the title, and the message, with one button that
 * closes it.
 */
public class SpiritMaterialWindowErrorException extends SpiritMaterialWindowInfo
{
    public SpiritMaterialWindowErrorException(String title, IconType iconType, String message)
    {
        super(title, message);
        MaterialIcon icon = new MaterialIcon(iconType);
        icon.setIconColor(Color.RED);
        this.title.insert(icon, 0);
    }
}
