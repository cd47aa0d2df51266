package com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite;

import com.google.gwt.user.client.ui.Composite;

/**
 * A widget in the MVP pattern: the composite holds the logic and shows its view, which has it as
 * presenter.
 *
 * @param <V> The type of its view.
 */
public abstract class SpiritWidgetComposite<V extends SpiritCompositeView<?>> extends Composite
{
    protected V view;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SpiritWidgetComposite(V view)
    {
        this.view = view;
        ((SpiritCompositeView) view).setPresenter(this);
        initWidget(view.asWidget());
    }
}
