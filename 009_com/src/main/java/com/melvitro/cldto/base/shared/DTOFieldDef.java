/*
 * Describes one DTO field: names, Java and database types, length, slot index, object-type and
 * relation codes, and a list of packed group/element tags parsed from the dcm string by the full
 * constructor. Apart from that parsing, instances are plain serializable data. The setters that
 * take strings turn text flags and numbers into fields. DtoInfo keys these by name and reports
 * getIndex for slot lookups.
 */
package com.melvitro.cldto.base.shared;

import java.io.Serializable;
import java.util.Vector;

public class DTOFieldDef implements Serializable {
  private static final long serialVersionUID = 3596687463032739914L;
  private String name = "";
  private String dbname = "";
  private String jtype = "";
  private String dbtype = "";
  /**
   * Stays -1 until set; setLen turns blank input into 0, not -1.
   */
  private int len = -1;
  private int index = -1;
  private String contains = "";
  private String dcmgrp = "";
  private boolean primary = false;
  private String foreign = "";
  private String description = "";
  private String referenceClass = "";
  private String dbTable = "";
  private boolean dbindex = false;
  /**
   * Null unless the full constructor received a non-empty dcm string; getDcmTags returns it as is.
   */
  private Vector<DtoDcmTag> dcmTags = null;
  private int dtoDictIndex = -1;
  private int objTypeIndex = 0;
  /**
   * Filled from the constructor's vitalTag argument; toString labels it fieldType.
   */
  private int relationType = -1;
  
  public int dtoGroupIndex = -1;
  
  /**
   * Value 1 is not among these constants.
   */
  final static public int DBField = 0;
  final static public int NO_DBField = 2;
  final static public int CHILD = 3;
  final static public int PARENT = 4;
  
  /**
   * Object-type codes numbered 0 to 12 without gaps; the field default of 0 matches OBJ_TYPE_OBJ.
   */
  final static public int OBJ_TYPE_OBJ = 0;
  final static public int OBJ_TYPE_STRING = 1;
  final static public int OBJ_TYPE_INTEGER = 2;
  final static public int OBJ_TYPE_BOOLEAN = 3;
  final static public int OBJ_TYPE_SHORT = 4;
  final static public int OBJ_TYPE_LONG = 5;
  final static public int OBJ_TYPE_DATE = 6;
  final static public int OBJ_TYPE_DTO = 7;
  final static public int OBJ_TYPE_ARRAYLIST_WITH_DTO = 8;
  final static public int OBJ_TYPE_ARRAYLIST_WITH_STRING = 9;
  final static public int OBJ_TYPE_ARRAYLIST_WITH_BYTE_Arr = 10;
  final static public int OBJ_TYPE_STRING_Arr = 11;
  final static public int OBJ_TYPE_ABSOLUTE_DATE = 12;
  
  
  /**
   * Another field definition linked to this one; only stored and returned here.
   */
  private DTOFieldDef parentWith = null;

  public DTOFieldDef(String name, String dbname, String javaType, String mysqlType, int len, int index, String contains,
          String dcm, boolean vmPrimary, String vmForeign, String vmDesc, String vmRef, boolean dbindex, int objType,
          String vmDbTable,     int dtoDictIndex, 
          int dtoGroupIndex, int vitalTag, DTOFieldDef parentWith)
  {
    this.name = name;
    this.parentWith = parentWith;
    this.objTypeIndex = objType;
    this.dbname = dbname;
    this.jtype = javaType;
    this.dbtype = mysqlType;
    this.len = len;
    this.index = index;
    this.contains = contains;
    this.dcmgrp = dcm;
    this.primary = vmPrimary;
    this.foreign = vmForeign;
    this.description = vmDesc;
    this.referenceClass = vmRef;
    this.dbindex = dbindex;
    this.dbTable = vmDbTable;
    this.dtoDictIndex = dtoDictIndex;
    this.dtoGroupIndex = dtoGroupIndex;
    this.relationType = vitalTag;
    // A null or empty dcm leaves dcmTags null rather than an empty list.
    if (dcm != null && dcm.length() > 0) {
      // Any malformed piece (empty, no comma, bad digits) ends parsing with a printed stack trace;
      // tags parsed before it stay in the list and the constructor still completes.
      try {
        dcmTags = new Vector<DtoDcmTag>();
        // Example: "1A,2B.3" yields one piece with group 0x1A, element 0x2B and vmIndex 3; a
        // second tag would follow after a dash.
        String[] tags = dcm.split("-"); // split into single tags
        for (int i = 0; i < tags.length; i++) {
          String elem = tags[i];
          // Delete Last Comma if exist
          if (elem.charAt(elem.length() - 1) == ',') {
            elem = elem.substring(0, elem.length() - 1);
          }
          // Get Group Index
          int commaIndex = elem.indexOf(',');
          // The group is read as hex, so "1A" gives 26; a piece with no comma makes indexOf return
          // -1 and the substring throws.
          int grpInt = Integer.parseInt(elem.substring(0, commaIndex), 16);
          // Get Element/VM Index
          int vmIndex = -1;
          int el_InMass = -1;
          int dotIndex = elem.indexOf('.');
          String elemS = "";
          if (dotIndex != -1) {
            elemS = elem.substring(commaIndex + 1, dotIndex);
            el_InMass = Integer.parseInt(elem.substring(commaIndex + 1, dotIndex), 16);
            // Unlike group and element, the part after the dot is decimal.
            vmIndex = Integer.parseInt(elem.substring(dotIndex + 1));
          }
          else {
            elemS = elem.substring(commaIndex + 1);
            // Without a dot vmIndex stays -1, which DtoDcmTag also uses as its unset value.
            el_InMass = Integer.parseInt(elem.substring(commaIndex + 1), 16);
          }
          // Continuing the example, tagsValueOf(26, 43) packs 26 << 16 | 43 = 1703979.
          DtoDcmTag dcmTag = new DtoDcmTag(vmIndex, DtoUtil.tagsValueOf(grpInt, el_InMass));

          dcmTags.addElement(dcmTag);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  public String toString() {
    return "DTOFieldDef.toString() .........."
            + "\n name = >" + name + "<  dbname = >" + dbname + "<  jtype = >" + jtype + "<  dbtype = >"
            + dbtype + "<\n  // len = >" + len + "<  index = >" + index + "<  contains = >" + contains + "<  dcmgrp = >"
            + dcmgrp + "<\n  // primary = >" + primary + "<  foreign = >" + foreign + "<  description = >" + description
            + "<  referenceClass = >" + referenceClass + "<\n  // dbTable = >" + dbTable + "<  dbindex = >" + dbindex
            + "<  dcmTags = >" + dcmTags + "<  dtoDictIndex = >" + dtoDictIndex + "<  objTypeIndex = >" + objTypeIndex
            + "<  fieldType = >" + relationType;
  }

  public DTOFieldDef() {
  }

  public String getContains() {
    return contains;
  }

  public void setContains(String contains) {
    this.contains = contains;
  }

  /**
   * @return String
   */
  public String getDbname() {
    return dbname;
  }

  /**
   * @param string
   */
  public void setDbname(String string) {
    dbname = string;
  }

  /**
   * @return String
   */
  public String getDbtype() {
    return dbtype;
  }

  /**
   * @param string
   */
  public void setDbtype(String string) {
    dbtype = string;
  }

  /**
   * @return String
   */
  public String getDcmgrp() {
    return dcmgrp;
  }

  /**
   * @param string
   */
  public void setDcmgrp(String string) {
    dcmgrp = string;
  }

  /**
   * @return String
   */
  public String getForeign() {
    return foreign;
  }

  /**
   * @param string
   */
  public void setForeign(String string) {
    foreign = string;
  }

  public boolean isForeign() {
    return (foreign != null && foreign.length() > 0);
  }

  /**
   * @return int
   */
  public int getIndex() {
    return index;
  }

  /**
   * Blank-after-trim input passes the empty check but then fails parseInt with
   * NumberFormatException, as does any non-number.
   */
  public void setIndex(String string) throws Exception {
    if (string == null || string.length() == 0) {
        throw new Exception("!!! ERROR undefined Index for this Column !!");
    }
    index = Integer.parseInt(string.trim());
  }

  /**
   * @return String
   */
  public String getJtype() {
    return jtype;
  }

  /**
   * @param string
   */
  public void setJtype(String string) {
    jtype = string;
  }

  /**
   * @return int
   */
  public int getLen() {
    return len;
  }

  /**
   * Null, empty and all-whitespace input all set len to 0; other text is trimmed and parsed, so
   * non-numbers throw.
   */
  public void setLen(String string) {
    if (string == null || string.length() == 0 || string.trim().length() == 0) {
      len = 0;
      return;
    }
    len = Integer.parseInt(string.trim());
  }

  /**
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * @param string
   */
  public void setName(String string) {
    name = string;
  }

  /**
   * @return boolean
   */
  public boolean isPrimary() {
    return primary;
  }

  /**
   * Only "true" in any letter case sets the flag; a null argument throws NullPointerException.
   */
  public void setPrimary(String s) {
    if (s.equalsIgnoreCase("TRUE"))
      primary = true;
    else
      primary = false;
  }

  /**
   * @return String
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param string
   */
  public void setDescription(String string) {
    description = string;
  }

  /**
   * Same rule as setPrimary: case-insensitive "true" only, and null throws.
   */
  public void setDbindex(String s) {
    if (s.equalsIgnoreCase("TRUE"))
      dbindex = true;
    else
      dbindex = false;
  }

  public boolean isDbindex() {
    return dbindex;
  }

  public String getReferenceClass() {
    return referenceClass;
  }

  public void setReferenceClass(String referenceClass) {
    this.referenceClass = referenceClass;
  }

  /**
   * @return String
   */
  public String getDbTable() {
    return dbTable;
  }

  public void setDbTable(String dbtable) {
    this.dbTable = dbtable;
  }
  
  public Vector getDcmTags() {
    return dcmTags;
  }

  /**
   * Depends only on dbname being non-empty, not on relationType.
   */
  public boolean isDbField() {
    if (dbname == null || dbname.length() == 0)
      return false;
    return true;
  }

  public int getDtoDictIndex() {
    return dtoDictIndex;
  }

  public int getObjTypeIndex() {
    return objTypeIndex;
  }

  public void setObjTypeIndex(int objTypeIndex) {
    this.objTypeIndex = objTypeIndex;
  }

  public DTOFieldDef getParentWith()
  {
    return parentWith;
  }

  public void setParentWith(DTOFieldDef parentWith)
  {
    this.parentWith = parentWith;
  }

  public int getDtoGroupIndex() {
    return dtoGroupIndex;
  }

  /**
   * The short argument is widened into the int field.
   */
  public void setDtoGroupIndex(short dtoGroupIndex) {
    this.dtoGroupIndex = dtoGroupIndex;
  }

  public int getRelationType() {
    return relationType;
  }

  public void setRelationType(int relationType) {
    this.relationType = relationType;
  }
  
}
