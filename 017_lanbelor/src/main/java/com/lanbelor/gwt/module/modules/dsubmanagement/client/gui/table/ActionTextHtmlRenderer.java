/*
 * Renders a value as HTML text: the provider turns the value into a string, and
 * SafeHtmlUtils.fromString escapes it before output. The one-argument render returns empty HTML
 * for a null value without calling the provider.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.table;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.text.shared.SafeHtmlRenderer;

/**
 * Action Text html renderer.
 */
public class ActionTextHtmlRenderer<C> implements SafeHtmlRenderer<C> {

  /**
   * The action text provider.
   */
  protected ActionTextProvider<C> provider;

  /**
   * Constructor.
   */
  public ActionTextHtmlRenderer(ActionTextProvider<C> provider) {
    super();

    this.provider = provider;
  }

  @Override
  public SafeHtml render(C object) {
    return object == null ? SafeHtmlUtils.EMPTY_SAFE_HTML : SafeHtmlUtils.fromString(provider.getText(object));
  }

  @Override
  public void render(C object, SafeHtmlBuilder appendable) {
    // This form has no null check, so the provider receives null values.
    appendable.append(SafeHtmlUtils.fromString(provider.getText(object)));
  }

  /**
   * Action text provider.
   */
  public interface ActionTextProvider<T> {
    
    /**
     * The returned text is escaped on output, so any markup in it appears as literal characters.
     */
    public String getText(T object);
  }
}
