/*
 * Tree widgets with visibility that also carry a filtered-out flag. Nodes skip flagged children
 * when they list them, and resetFilter clears the flag on every direct child.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget;

import com.google.gwt.user.client.ui.HasVisibility;

public interface STLGuiTreeFilterable extends HasVisibility
{
    public boolean getFilteredOut();

    public void setFilteredOut ( boolean filteredOut );

    public void resetFiltered();
}
