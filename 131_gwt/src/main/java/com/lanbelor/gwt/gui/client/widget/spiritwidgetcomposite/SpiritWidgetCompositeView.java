package com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite;

import com.google.gwt.user.client.ui.Composite;

/**
 * Base of the views of {@link SpiritWidgetComposite}s: a Composite whose subclass builds its widget
 * (initWidget) in its constructor.
 *
 * @param <P> The type of the composite.
 */
public abstract class SpiritWidgetCompositeView<P> extends Composite implements SpiritCompositeView<P>
{
    protected P presenter;

    @Override
    public void setPresenter(P presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public P getPresenter()
    {
        return presenter;
    }
}
