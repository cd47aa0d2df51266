/*
 * Turns each private slot name from the `XdsOnFhir` configuration into a multi-value slot tag,
 * built once in the constructor. It then exposes that list and whether any names were configured.
 */
package com.lanbelor.cdr.transformation.engines.cfg;

import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.ArrayList;
import java.util.List;

public class PrivateSlotHandler {

  private List<XdsTagStringList> privateSlots = new ArrayList<XdsTagStringList>();

  public PrivateSlotHandler(XdsOnFhir cfg) {
    _init(cfg);
  }

  private void _init(XdsOnFhir cfg) {
    String values[] = cfg.getPrivateSlotNames();
    for (String name : values) {
      // The slot name is passed for both name arguments of the tag.
      XdsTagStringList tmp = new XdsTagStringList(name, name, XdsTagReaderFac.getTagReaderSlotMulti());
      privateSlots.add(tmp);
    }
  }

  public boolean isActive() {
    // Returns true only when the configuration listed at least one private slot name.
    return privateSlots.size() > 0;
  }

  public List<XdsTagStringList> getPrivateXDSSlotNameTag() {
    return privateSlots;
  }

}
