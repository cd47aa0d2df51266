/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.Label), which no reachable registry serves:
 * a plain GWT label.
 */
package com.gwtext.client.widgets.form;

public class Label extends com.google.gwt.user.client.ui.Label {
}
