package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.table;

import com.google.gwt.cell.client.AbstractSafeHtmlCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.BrowserEvents;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Action text cell: shows the text of the provider for the row and hands the row to the delegate
 * when the text is clicked.
 */
public class ActionTextCell<C> extends AbstractSafeHtmlCell<C> {

  /**
   * The delegate called on click.
   */
  protected ActionTextDelegate<C> delegate;

  /**
   * Constructor.
   */
  public ActionTextCell(ActionTextHtmlRenderer.ActionTextProvider<C> provider, ActionTextDelegate<C> delegate) {
    super(new ActionTextHtmlRenderer<C>(provider), BrowserEvents.CLICK);

    this.delegate = delegate;
  }

  @Override
  public void onBrowserEvent(Context context, Element parent, C value, NativeEvent event, ValueUpdater<C> valueUpdater) {
    super.onBrowserEvent(context, parent, value, event, valueUpdater);

    if (BrowserEvents.CLICK.equals(event.getType()) && delegate != null) {
      delegate.execute(value);
    }
  }

  @Override
  protected void render(Context context, SafeHtml data, SafeHtmlBuilder sb) {
    if (data != null) {
      sb.append(data);
    }
  }

  /**
   * Action text delegate.
   */
  public interface ActionTextDelegate<T> {

    public void execute(T object);
  }
}
