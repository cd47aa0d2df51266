/*
 * Empty single-cell grid without padding or spacing, styled by colour: for example, red gives
 * progress_red progress.
 */
package com.lanbelor.gwt.ehr.gui.client.progress;

import com.google.gwt.user.client.ui.Grid;

public class ProgressGrid extends Grid {

    public ProgressGrid(String color) {
        super(1, 1);
        setStyleName("progress_" + color + " progress");
        setCellPadding(0);
        setCellSpacing(0);
    }
}
