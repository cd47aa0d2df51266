/*
 * A FlowPanel rooted in a fieldset element; added widgets go inside it.
 */
package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

public class Fieldset extends FlowPanel {

    public Fieldset() {

        super( "fieldset" );
    }
}
