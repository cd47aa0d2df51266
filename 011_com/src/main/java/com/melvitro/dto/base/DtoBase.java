package com.melvitro.dto.base;

import com.melvitro.cldto.base.SpiritDto;
import com.melvitro.cldto.base.shared.DTOFieldDef;

import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * The DtoBase is the Base-Class for all Dto-Objects. It holds the values of the Dto-Fields. This class is externalizable, so existing modified Objects can be
 * persisted and reconstructed afterwards.
 */
@XmlType(namespace = "http://server.wsdl.lanbelor.com/", name = "dtoBase")
public abstract class DtoBase implements Externalizable, SpiritDto {
  /**
   * One slot per field, indexed by field tag; every tag based accessor assumes values and modified
   * are non-null and of the same length.
   */
  protected Object[] values = null;
  /**
   * Per field flag: 1 means modified, -1 means cleared by setModifiedField or
   * setAllModifiedFields; only 1 counts as modified.
   */
  protected byte[] modified = null;
  private Object extObj = null;// extra objekt for a custom specialized Com un Component
  private Object extObj2 = null;// extra objekt for a custom specialized Com un Component
  protected short dtoDictIndex = -1; // which Dto am I
  protected short dtoGroupIndex = -1;// which group of Dto am I
  /**
   * Entries of childsParents from this index onward are the parents, so an index equal to the
   * array length means there are none.
   */
  protected short childEndIndex = -1;// is using from xml-Format: where are the parents starting
  protected Object[] childsParents = null;// is using from xml-Format
  protected short[] childsParentsDictMap = null;// is using from xml-Format

  public abstract void addOrSetDto(DtoBase ndto)
    throws Exception;

  public abstract void setDto(int index, Object nvalue)
    throws Exception;

  public abstract Object getDto(int index)
    throws Exception;

  @Override
  public abstract String toString();

  public abstract String toStringDto(boolean withDbNamesToo, boolean printNotNullValuesOnly);

  public abstract void dumpDto(OutputStream stream, boolean withDbNamesToo,
    boolean printNotNullValuesOnly);

                                                                      /**
                                                                       * resets the extObject
                                                                       */
  public void clearExtObj() {
    extObj = null;
  }

  /**
   * You can set a external Object to this Dto to enhance the functionality
   */
  public void setExtObj(Object extObj) {
    this.extObj = extObj;
  }

  /**
   * get a external Object from this Dto to enhance the functionality. is set directly with setExtObj.
   */
  @XmlTransient
  public Object getExtObj() {
    return extObj;
  }

  /**
   * Is using from xml-Format: look at all pareny-dto's and returns the
   * parent-dto with the smallest hierachy... NOT THE EXACT PARENT IF YOU HAVE
   * MORE THEN ONE PARENT !!!. Use getParentDto(dtoDefIndex) if as well.
   * 
   * @return smallest parent-Dto, if one exist
   */
  public DtoBase getParentDto() {
    // Returns the first parent, at childEndIndex, which is the one with the smallest hierarchy.
    if((childsParents != null) && (childEndIndex != childsParents.length)) {
      return (DtoBase) childsParents[childEndIndex];
    }
    return null;
  }

  /**
   * Is using from xml-Format: look for a parent by dtoDefIndex.
   * 
   * @return searched parent-Dto, if one exist
   */
  public DtoBase getParentDto(int dtoDictParentIndex) {
    if((childsParents == null) || (childEndIndex == childsParents.length)) return null;
    DtoBase dto;
    // use array index bigger then childEndIndex (ie into other hierarchi)
    for(int i = childEndIndex; i < childsParents.length; i++) {
      dto = (DtoBase) childsParents[i];
      if(dto.getDtoDictIndex() == dtoDictParentIndex) return dto;
    }
    return null;
  } // end getParentDto()

  /**
   * get the values Vec direktly
   */
  @XmlTransient
  public Object[] getValues() {
    return values;
  }

  /**
   * check Value and return NULL or a value
   */
  public Object getValue(int tag) {
    return values[tag];
  }

  /**
   * only get the Value in the Field
   */
  public Object getDtoValue(int tag) {
    return values[tag];
  }

  /**
   * returns the values of this Dto only if they are not equal (null)
   */
  public StringBuffer toStringNotNullValues() {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < values.length; i++) {
      if(values[i] != null) sb.append(values[i] + ", ");
    }
    // Cuts the trailing ", " from the last value; an all-null Dto gives an empty buffer.
    if(sb.length() >= 2) sb.delete(sb.length() - 2, sb.length());
    return sb;
  }////// end toStringNotNullValues

  /**
   * returns all values of this Dto with their field names, one per line
   */
  public StringBuffer toStringForFileExport(DTOBaseHandle dtoDef) {
    return toStringForFileExport(dtoDef, "\n");
  }

  /**
   * returns all values of this Dto with their field names, each followed by delim
   */
  public StringBuffer toStringForFileExport(DTOBaseHandle dtoDef, String delim) {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < values.length; i++) {
      DTOFieldDef fielddef = dtoDef.getFieldDef(i);
      // Expects dtoDef to define a field for every index of values.
      sb.append(fielddef.getName() + "= " + values[i] + delim);
    }
    return sb;
  }////// end toStringForFileExport

  /**
   * returns a comma separated line of the values (null as "?") or, if justHead, of the field names;
   * if dtoOnlyExportFilled is given, only the fields that are set in it are exported
   */
  public StringBuffer toStringForCSVExport(DTOBaseHandle dtoDef, DtoBase dtoOnlyExportFilled, boolean justHead) {
    StringBuffer sb = new StringBuffer();
    boolean ignoreDtoExportFilled = (dtoOnlyExportFilled == null);
    boolean first = true;
    if(justHead) {// only the field names
      for(int i = 0; i < values.length; i++) {
        DTOFieldDef fd = dtoDef.getFieldDef(i);
        // Fields skipped by the filter leave no gap and no extra comma.
        if(!(ignoreDtoExportFilled || (dtoOnlyExportFilled.getDtoValue(i) != null))) continue;
        if(!first) sb.append(",");
        sb.append(fd.getName());
        first = false;
      }
    }else{// now the values
      for(int i = 0; i < values.length; i++) {
        if(ignoreDtoExportFilled || (dtoOnlyExportFilled.getDtoValue(i) != null)) {
          // Null values are written as "?" so the column count stays the same as the header.
          if(!first) sb.append(",");
          sb.append((values[i] == null ? "?" : values[i]));
          first = false;
        }
      }
    }
    return sb;
  }////// end toStringForCSVExport

  /**
   * sets the value and marks the field as modified.
   * In new code better use setValue(int,obj)
   */
  public void setDtoValueFast(int tag, Object nvalue) {
    // The flag is set even when the new value equals the old one.
    modified[tag] = 1;
    values[tag] = nvalue;
  }

  /**
   * does make the same as setDtoValueFast(int,obj), just another name
   */
  public void setValue(int tag, Object nvalue) {
    setDtoValueFast(tag, nvalue);
  }

  /**
   * merge values from an other Dto (fields of this Dto that are null are always filled,
   * the others only if overwrite)
   */
  public void mergeValues(DtoBase dtoSrc, boolean overwrite)
    throws Exception {
    mergeValues(dtoSrc, overwrite, false);
  }

  /**
   * merge values from an other Dto (if overwriteDestWithNull, null values of dtoSrc
   * overwrite the values of this Dto too)
   */
  public void mergeValues(DtoBase dtoSrc, boolean overwrite, boolean overwriteDestWithNull)
    throws Exception {
    mergeValues(dtoSrc, overwrite, overwriteDestWithNull, null);
  }

  /**
   * merge values from an other Dto; fields that are set in dtoNotSet are taken over
   * without being marked as modified
   */
  public void mergeValues(DtoBase dtoSrc, boolean overwrite, boolean overwriteDestWithNull,
    DtoBase dtoNotSet) throws Exception {
    // Merging needs the same dict and group index, because fields are matched by position only.
    if(getDtoDictIndex() != dtoSrc.getDtoDictIndex())
      throw new Exception("unable to merge dto's with different DtoDictIndex !!");
    if(getDtoGroupIndex() != dtoSrc.getDtoGroupIndex())
      throw new Exception("unable to merge dto's with different DtoGroupIndex !!");
    for(int i = 0; i < values.length; i++) {
      // Without overwrite only null fields of this Dto are filled.
      if(overwrite || (values[i] == null)) {
        if(dtoSrc.getDtoValue(i) == null) {
          if(overwriteDestWithNull && (values[i] != null)) {
            // Fields that are set in dtoNotSet change the value without touching the modified
            // flag.
            if((dtoNotSet != null) && (dtoNotSet.getDtoValue(i) != null))
              values[i] = dtoSrc.getDtoValue(i);
            else
              setDtoValueFast(i, dtoSrc.getDtoValue(i));
          }
        }else if(!dtoSrc.getDtoValue(i).equals(values[i])) {
          if((dtoNotSet != null) && (dtoNotSet.getDtoValue(i) != null))
            values[i] = dtoSrc.getDtoValue(i);
          else
            setDtoValueFast(i, dtoSrc.getDtoValue(i));
        }
      }
    }// for
  }////// end mergeValues

  /**
   * Returns TRUE if the internal DTO is equal to the DTO passed in by the
   * Parameter.
   * 
   * @param checkdto
   */
  public boolean equalsDto(DtoBase checkdto)
    throws Exception {
    return equalsDto(checkdto, null);
  }

  /**
   * Returns TRUE if the internal DTO is equal to the DTO passed in by the
   * Parameter.
   * 
   * @param checkdto
   */
  public boolean equalsDto(DtoBase checkdto, boolean treatEmptyStrgAsNull)
    throws Exception {
    return equalsDto(checkdto, null, treatEmptyStrgAsNull);
  }

  /**
   * Returns TRUE if the internal DTO is equal to the DTO passed in by the
   * Parameter.
   * 
   * @param checkdto
   */
  public boolean equalsDto(DtoBase checkdto, DtoBase notcheckNotNull) throws Exception {
    return equalsDto(checkdto, notcheckNotNull, false);
  }

  // if notcheckNotNull is not null then notcheckNotNull.getDtoValue(i)== not null, then do not check
  // ----> else do allways check
  public boolean equalsDto(DtoBase checkdto, DtoBase notcheckNotNull, boolean treatEmptyStrgAsNull)
    throws Exception {
    for(int i = 0; i < values.length; i++) {
      if((notcheckNotNull == null) || (notcheckNotNull.getDtoValue(i) == null)) {
        // check value
        if(isNull(checkdto.getDtoValue(i), treatEmptyStrgAsNull)
          && isNull(values[i], treatEmptyStrgAsNull)) continue;

        if(isNull(checkdto.getDtoValue(i), treatEmptyStrgAsNull)
          && !isNull(values[i], treatEmptyStrgAsNull)) return false;

        if(!isNull(checkdto.getDtoValue(i), treatEmptyStrgAsNull)
          && isNull(values[i], treatEmptyStrgAsNull)) return false;

        // Dates are compared by milliseconds, so Date subclasses with the same time compare equal.
        if(checkdto.getDtoValue(i) instanceof java.util.Date) {
          if(((Date) checkdto.getDtoValue(i)).getTime() != ((Date) values[i]).getTime()) return false;
        }else if(checkdto.getDtoValue(i) instanceof byte[]) {
          // ByteBuffers are automatically comparing its content ;)
          if(!(ByteBuffer.wrap((byte[]) checkdto.getDtoValue(i))
            .equals(ByteBuffer.wrap((byte[]) values[i])))) return false;
        }else {
          if(!(checkdto.getDtoValue(i)).equals(values[i])) return false;
        }
      }
    } // for
    return true;
  }////// end equalsDto

  private boolean isNull(Object val, boolean treatEmptyStrgAsNull) {
    if(val instanceof String) {
      // In this branch val is never null, so without treatEmptyStrgAsNull a String is never
      // treated as null.
      if(!treatEmptyStrgAsNull) return (val == null);
      return (val == null) || (((String) val).trim().length() == 0);
    }
    return (val == null);
  }

  /**
   * Returns TRUE if no field of this DTO has a value (empty Strings count as
   * null if treatEmptyStringAsNull).
   */
  public boolean isDtoEmpty(boolean treatEmptyStringAsNull) {
    boolean isempty = true;
    for(int i = 0; i < values.length; i++) {
      Object val = values[i];
      if((val == null)
        || (treatEmptyStringAsNull && (val instanceof String) && ((String) val).equals(""))) continue;
      isempty = false;
      break;
    }
    return isempty;
  }

  /** index of the DtoDict this Dto belongs to */
  public short getDtoDictIndex() {
    return dtoDictIndex;
  }

  /** is at least a field in this Dto modified ? */
  public boolean isDtoModified() {
    boolean result = false;
    for(int i = 0; i < modified.length; i++) {
      if(modified[i] == 1) return true;
    }
    return result;
  }

  /** get me the Array of modified flags */
  public byte[] getAllModifiedFields() {
    return modified;
  }

  /** sets the new Array of modified flags */
  public void setModifiedFields(byte[] nmod) {
    modified = nmod;
  }

  /** is this field modifeid or not */
  public boolean isFieldModified(int tag) {
    if(modified[tag] == 1) return true;
    return false;
  }

  /* set me modifed or not */
  public void setAllModifiedFields(boolean modded) {
    for(int i = 0; i < modified.length; i++) {
      if(modded)
        modified[i] = 1;
      else
        modified[i] = -1;
    }
  }

  /* set me modifed or not */
  public void setModifiedField(int fieldIndex, boolean modded) {
    if(modded)
      modified[fieldIndex] = 1;
    else
      modified[fieldIndex] = -1;
  }

  /******************************************************************
   * serialization interface methode writes the this object to the given stream
   ******************************************************************/
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    // Lengths are written as short, so more than 32767 fields would not round trip.
    out.writeShort((short) values.length);
    for(int i = 0; i < values.length; i++) {
      out.writeObject(values[i]);
    }

    out.writeShort((short) modified.length);
    for(int i = 0; i < modified.length; i++)
      out.writeByte(modified[i]);

    // Only values, modified and extObj are written; extObj2, the indexes and the parent data are
    // not restored by readExternal.
    out.writeObject(extObj);
  }/////////// end writeExternal

  /******************************************************************
   * serialization interface methode reads the this object to the given stream
   ******************************************************************/
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Must read in exactly the order writeExternal writes.
    short len = in.readShort();
    values = new Object[len];
    for(int i = 0; i < values.length; i++) {
      values[i] = in.readObject();
    }

    len = in.readShort();
    modified = new byte[len];
    for(int i = 0; i < modified.length; i++)
      modified[i] = in.readByte();

    extObj = in.readObject();

  }///////////// end readExternal

  /**
   * Is using from xml-Format: returns the parent DTO's
   */
  public Object[] getChildsParents() {
    return childsParents;
  }

  /** is using from xml-Format: returns the index where the parent DTO's start */
  public short getChildEndIndex() {
    return childEndIndex;
  }

  /** is using from xml-Format: returns map for unique DTO's in the parent DTO's */
  public short[] getChildsParentsDictMap() {
    return childsParentsDictMap;
  }

  /** dont use unless you know what your doing */
  public void setValues(Object[] nval) {
    values = nval;
  }

  /**
   * get Extra Object
   */
  @XmlTransient
  public Object getExtObj2() {
    return extObj2;
  }

  /**
   * set Extra Object
   */
  public void setExtObj2(Object extObj2) {
    this.extObj2 = extObj2;
  }///// end setExtObj2

  /**
   * which group of Dto am I
   */
  public short getDtoGroupIndex() {
    return dtoGroupIndex;
  }

  /**
   * Copy the internal values to a given DTO.
   * Can be used to simulate cloneing of DTO's.
   * Fields from sub-dtos (parents-childrens) not copied !!!
   * @param newDto
   */
  public void copyValuesTo(DtoBase newDto) {
    // values are copied by reference, not cloned !!!
    int i = 0;
    // Expects newDto to have at least as many fields as this Dto; every copied field is marked
    // modified in newDto.
    for(Object value : this.getValues()) {
      newDto.setValue(i, value);
      i++;
    }//for
  }//copyValuesTo

}
