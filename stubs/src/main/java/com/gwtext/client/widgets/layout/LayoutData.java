/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.layout.LayoutData), which no reachable registry
 * serves: where an item goes in its panel's layout.
 */
package com.gwtext.client.widgets.layout;

public class LayoutData {
}
