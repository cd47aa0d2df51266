package com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * The view of a {@link SpiritWidgetComposite}. Its presenter is the composite widget that shows it.
 *
 * @param <P> The type of the composite.
 */
public interface SpiritCompositeView<P> extends IsWidget
{
    void setPresenter(P presenter);

    P getPresenter();
}
