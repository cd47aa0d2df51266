package com.melvitro.cldto.base.xml;

import com.melvitro.cldto.base.SpiritDto;

import org.w3c.dom.Element;

/**
 *   Interface for extension of Dto2Xml in Specialized-Handling for application specific 
 *   DTO-Exports
 */
public interface Dto2XmlBaseSpecializer
{
  /**
   * called to enable specialized treatment of the childs of this dto
   * @param dto
   * @param parent
   * @param loopId
   * @throws Exception
   */
  public void processDtoChilds(SpiritDto dto, Element parent, String loopId, Dto2Xml d2x) throws Exception;
  
  
  /**
   * called to enable specialized treatment of the childElement
   * e.g. to add custom properties (attributes) to the childElement (normally a ChildDto) which is created
   * by means of the Element's properties (e.g. name)
   * @param child
   */
  public void createChildElementForChildDto(Element el_child, SpiritDto child, Dto2Xml d2x);
  
}
