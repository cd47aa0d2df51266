package com.lanbelor.gwt.configuration.client.widget;

import com.gwtext.client.data.Node;

/**
 * Listener for the selection of a node in the navigation/tree
 */
public interface ConfigurationNavigationListener {

  public void onNodeSelect(Node node);
  public void onNodeOpen(Node node);

}
