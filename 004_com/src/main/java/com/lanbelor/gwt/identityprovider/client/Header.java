package com.lanbelor.gwt.identityprovider.client;

import com.google.gwt.user.client.ui.Grid;

/**
 * The Header panel contains the spirit headerbar.
 * 
 */
public class Header extends Grid {

    /**
     * The Header constructor which sets the background style of the header.
     * 
     * It uses the given theme, or "spirit" if none is set.
     * 
     * @wbp.parser.constructor
     */
    public Header(String theme) {
        super(1, 1);

        if (theme == null || theme.length() == 0)
            theme = "spirit";

        // Set the apropriate background image for the header
        this.setStyleName("bg_header_" + theme);

        this.setCellSpacing(0);
        this.setCellPadding(0);
    }
}
