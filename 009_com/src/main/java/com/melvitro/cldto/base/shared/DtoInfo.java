/*
 * Holds the metadata of one DTO type: its field definitions, names, dictionary and group indexes,
 * value count and child-parent dictionary map. The constructor builds a name-to-definition map
 * that getFieldDef(String) and getFieldDefIndex use, while getFieldDef(int) reads the array by
 * position. A null fields array makes the constructor throw NullPointerException.
 */
package com.melvitro.cldto.base.shared;

import java.util.HashMap;

public class DtoInfo {

  private DTOFieldDef[] fields = null; 
  private String dtoName = null;
  private short dtoDictIndex = -1;
  private short dtoGroupIndex = -1;
  /**
   * Taken as given from the constructor, not derived from fields.length.
   */
  private int valueslen = 0;
  private short[] childsParentsDictMap = null;
  private short childEndIndex = -1;
  private int childParentLen = -1;
  private String packageName = null;
  
  /** All DTOFieldDefs of this DTO by field name */
  private HashMap<String, DTOFieldDef> mapFieldNameToIndex = new HashMap<String, DTOFieldDef>();

  public DtoInfo(short dtoDictIndex, short groupIndex, String dtoName, String packageName, DTOFieldDef[] fields, int valuesLen,
          short[] childsParentsDictMap, short childEndIndex) {
    this.dtoName = dtoName;
    this.packageName = packageName;
    this.dtoDictIndex = dtoDictIndex;
    this.dtoGroupIndex = groupIndex;    
    this.fields = fields;
    this.valueslen = valuesLen;
    this.childEndIndex = childEndIndex;
    this.childsParentsDictMap = childsParentsDictMap;
    // childParentLen stays -1 for a null map, so -1 tells a missing map from an empty one, whose
    // length is 0.
    if (childsParentsDictMap != null) {
      this.childParentLen = childsParentsDictMap.length;
    }
    
    // duplicate names are reported but the later field def wins
    for (int i = 0; i < fields.length; i++) {
      DTOFieldDef fdef = fields[i];
      if (this.mapFieldNameToIndex.containsKey(fdef.getName())) {
        try {
          // Throwing and catching at once only prints the stack trace; construction carries on
          // with the put below.
          throw new Exception("Error ( unable to throw ) Duplicate DTOFieldDef name in one DTO :" + dtoName 
                  + ", \n new :" + fdef + ", existing :" + this.mapFieldNameToIndex.get(fdef.getName()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      this.mapFieldNameToIndex.put(fdef.getName(), fdef);
    }

  }
  /**
   * Indexes the array by position, which need not equal the field's own getIndex; out of range
   * throws ArrayIndexOutOfBoundsException.
   */
  public DTOFieldDef getFieldDef(int index) {
    return fields[index];
  }
  
  /**
   * Returns the definition's own index, not its array position; an unknown name throws, unlike
   * getFieldDef(String), which returns null.
   */
  public int getFieldDefIndex(String name) throws Exception {
    DTOFieldDef fDef = this.mapFieldNameToIndex.get(name);
    if (fDef == null) {
      throw new Exception("DtoInfo.getFieldDefIndex ... FieldDef not found >" + name);
    }
    return fDef.getIndex();
  }

  public DTOFieldDef getFieldDef(String fieldName) {
    return this.mapFieldNameToIndex.get(fieldName);
  }

  /**
   * Returns the live map, so changes made through it affect later name lookups.
   */
  public HashMap<String, DTOFieldDef> getMapFieldNameToIndex() {
    return mapFieldNameToIndex;
  }
  public DTOFieldDef[] getFields() {
    return fields;
  }
  
  public String getDtoName() {
    return dtoName;
  }
  
  public short getDtoDictIndex() {
    return dtoDictIndex;
  }
  public int getValueslen() {
    return valueslen;
  }
  
  public short[] getChildsParentsDictMap() {
    return childsParentsDictMap;
  }
  public short getChildEndIndex() {
    return childEndIndex;
  }
  public int getChildParentLen() {
    return childParentLen;
  }
  public short getDtoGroupIndex() {
    return dtoGroupIndex;
  }
  public void setDtoGroupIndex(short dtoGroupIndex) {
    this.dtoGroupIndex = dtoGroupIndex;
  }
  
  public String getPackageName() {
    return packageName;
  }
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

}
