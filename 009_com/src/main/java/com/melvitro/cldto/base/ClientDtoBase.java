/*
 * A generic client data transfer object whose field values sit in an Object array indexed by tag,
 * sized from the DtoInfo that DtoGroupInfoFac returns for the pair (dtoGroupIndex, dtoDictIndex).
 * A parallel byte array records a per-field modified flag, and childsParents holds links to other
 * DTOs: child slots come first, up to childEndIndex, and parent slots follow. setChildParent and
 * addChild store a link and, when the field definition names a parentWith field, write this object
 * into the matching back slot of the linked DTO. The values and link arrays are transient and are
 * written by hand during Java serialization, while toString dumps values and links and masks
 * fields with certain names.
 */
package com.melvitro.cldto.base;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;

import com.google.gwt.core.shared.GwtIncompatible;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ClientDtoBase implements Serializable,Cloneable, SpiritDto {
	private static final long     serialVersionUID = -7445103200732876757L;
	
	private WhiteListTypeDef def = WhiteListTypeDef.getInstance();
	/**
	 * Transient, but writeObject and readObject carry it explicitly after the default fields.
	 */
	protected transient Object[] values = null;
	protected byte[] modified = null; // one flag per value: 1 = modified, -1 = not modified
	/**
	 * Neither extension object is written by writeObject, so both are null after Java
	 * deserialization.
	 */
	private   transient Object extObj = null, extObj2=null;
	protected short dtoDictIndex = -1; // index identifies the dto to itself
	protected short childEndIndex = -1; // last index from valueLenth to the childsParentIndex
	protected transient Object[] childsParents = null; // first children have to be at the start (Index 0) and than the parents
	/**
	 * Trace level for console output: 0 prints nothing, above 0 prints linking steps, above 1 also
	 * reports list creation, and above 2 also reports links that have no parentWith.
	 */
	private static int logL = 0;
	/**
	 * Together with dtoDictIndex this selects the DtoInfo used for sizing, printing and linking;
	 * it stays -1 until init or the setter runs.
	 */
	protected short dtoGroupIndex = -1;
	protected HashMap<String, Object> additionalDataMap = new HashMap<>();
	
	
	/**
	 * Leaves values, modified and childsParents null, so they must be supplied through setValues,
	 * setModified and setChildsParents before the value or flag methods are used; otherwise those
	 * methods throw a NullPointerException.
	 */
	public ClientDtoBase() {
	}
	
	/** Java serialization writes the transient value slots and child/parent links after the other fields. */
	@GwtIncompatible
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		// The order matters: readObject reads the default fields first, then values, then
		// childsParents, exactly as they are written here.
		out.defaultWriteObject();
		out.writeObject(values);
		out.writeObject(childsParents);
	}
	
	@GwtIncompatible
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		// Must mirror the write order in writeObject, or the two casts receive the wrong arrays.
		in.defaultReadObject();
		values = (Object[]) in.readObject();
		childsParents = (Object[]) in.readObject();
	}
	
	public ClientDtoBase(short dtoDictIndex, short dtoGroup) throws Exception {
		init(dtoDictIndex,dtoGroup);
	}
	
	/**
	 * Sizes the value and flag arrays from DtoInfo. A child/parent length of -1 means the type has
	 * no links, which leaves childsParents null and childEndIndex at -1. New flags start at 0,
	 * which is neither 1 nor -1 and reads as not modified.
	 */
	private void init(short dictIndex, short dtoGroupIndex) throws Exception {
		DtoInfo info = DtoGroupInfoFac.getInfoFac(dtoGroupIndex).getDtoInfo(dictIndex);
		values = new Object[info.getValueslen()];
		modified = new byte[info.getValueslen()];
		if(info.getChildParentLen() != -1) {
			childsParents = new Object[info.getChildParentLen()];
			childEndIndex = info.getChildEndIndex();
		}
		this.dtoGroupIndex = dtoGroupIndex;
		this.dtoDictIndex = dictIndex;
	}
	
	
	@Override
	public String toString() {
		// A failed DtoInfo lookup is printed and its message is returned, so toString does not
		// throw.
		try {
			return toString(false);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	public String toStringHeader() throws Exception {
		DtoInfo dtoInfo = DtoGroupInfoFac.getInfoFac(dtoGroupIndex).getDtoInfo(dtoDictIndex);
		return "****** ClientDtoBase Name: ["+dtoInfo.getDtoName()
		     + "], dictIndex: ["+dtoDictIndex
		     + "], childEndIndex: ["+childEndIndex
		     + "], valLen: ["+dtoInfo.getValueslen()
		     + "], chPaLen: ["+dtoInfo.getChildParentLen()
		     + "], hash:["+hashCode()+"] ***** ,class: " + this.getClass().getName();
	}

	/**
	 * Field definitions are laid out as value fields first and then link fields, so the name of
	 * link slot i is read at getFields()[values.length+i].
	 */
	public String toString(boolean calledAsParent) throws Exception {
		DtoInfo dtoInfo = DtoGroupInfoFac.getInfoFac(dtoGroupIndex).getDtoInfo(dtoDictIndex);
		StringBuffer sb = new StringBuffer();
		sb.append("ClientDtoBase.additionalDataMap: " + additionalDataMap + "\n");
		sb.append("****** ClientDtoBase Name: ["+dtoInfo.getDtoName()
		     + "], dictIndex: ["+dtoDictIndex
		     + "], childEndIndex: ["+childEndIndex
		     + "], valLen: ["+dtoInfo.getValueslen()
		     + "], chPaLen: ["+dtoInfo.getChildParentLen()
		     + "], hash:["+hashCode()+"] *****, class: " + this.getClass().getName()+"\n");
		// mark sensitive fields ...
		for(int i=0; i<values.length; i++) {
			// String arrays whose field name is uid, userPassword or one of the two assertion
			// names are masked; other string arrays are listed one element per line.
			if(values[i] != null && values[i] instanceof String[]) {
				
				if( dtoInfo.getFields()[i].getName().equalsIgnoreCase("uid")) {
					sb.append("*** " + dtoInfo.getFields()[i].getName() + ": sensitive Field");
				} else if( dtoInfo.getFields()[i].getName().equalsIgnoreCase("userPassword")) {
					sb.append("*** " + dtoInfo.getFields()[i].getName() + ": sensitive Field");
				} else if( dtoInfo.getFields()[i].getName().equalsIgnoreCase("base64IdentityAssertion")) {
					sb.append("*** " + dtoInfo.getFields()[i].getName() + ": sensitive Field");
				} else if( dtoInfo.getFields()[i].getName().equalsIgnoreCase("base64TreatmentRelationshipAssertion")) {
					sb.append("*** " + dtoInfo.getFields()[i].getName() + ": sensitive Field");
				} else {
					sb.append("*** " + dtoInfo.getFields()[i].getName() + ": String[]");
					String[] v = (String[]) values[i];
					for(int x = 0; x<v.length; x++) {
						sb.append("\n\t " + v[x]);
					}
					sb.append("\n");
				}
			} else if(values[i] != null && dtoInfo.getFields()[i].getName().equalsIgnoreCase("base64Photo") ) {
				sb.append("*** " + dtoInfo.getFields()[i].getName() + ": sensitive Field (" + values[i].toString().getBytes().length+" bytes)\n");
			} else if(values[i] != null && (dtoInfo.getFields()[i].getName().equalsIgnoreCase("userPassword")
					|| dtoInfo.getFields()[i].getName().equalsIgnoreCase("base64IdentityAssertion")
					|| dtoInfo.getFields()[i].getName().equalsIgnoreCase("base64TreatmentRelationshipAssertion"))) {
				sb.append("*** " + dtoInfo.getFields()[i].getName() + ": sensitive Field\n");
			} else {
				sb.append("*** " + dtoInfo.getFields()[i].getName() + " *** : '"  + values[i] + "'\n");
			}
		}
		// Children are rendered with toString(false), so their own children are printed as well.
		// Parents are mostly only named, because each child holds its parent and a full dump of
		// the parent would lead back to the child.
		if(calledAsParent == false) {
			// childDTO Size: dtoInfo.getChildEndIndex()
			for(int i=0; i<dtoInfo.getChildEndIndex(); i++) {
				if(childsParents[i] == null) {
					sb.append("### C H I L D (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+ " #### IS NULL \n");
				} else {
					
					Object o = childsParents[i];
					if(o instanceof ClientDtoBase) {
						sb.append("### C H I L D (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+ " #### " + ((ClientDtoBase) o).toString(false));
					} else if(o instanceof ArrayList<?>) {
						
						ArrayList<?> list = (ArrayList<?>) o;
						for(int j=0; j<list.size();j++) {
							if(list.get(j) instanceof ClientDtoBase) {
								sb.append("### C H I L D '" + j +"' (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+ " #### " + ((ClientDtoBase) list.get(j)).toString(false));
							} else {
								sb.append("### C H I L D '" + j + "' (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+ " #### \n" + list.get(j) + "\n");
							}
						}
					} else {
						sb.append("### C H I L D (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+ " #### \n" + o + "\n");
					}
				}
			}
			// parentDTO Size: dtoInfo.getChildParentLen()-dtoInfo.getChildEndIndex()
			for(int i=dtoInfo.getChildEndIndex(); i<dtoInfo.getChildParentLen(); i++) {
				if(childsParents[i] == null) {
					sb.append("### P A R E N T (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+ " #### IS NULL \n");
				} else {
					// The one parent that is printed belongs to the type whose DtoInfo reports
					// group 2 and dictionary 1, and only at slot 0, which the loop reaches only
					// when childEndIndex is 0. The parent is printed with toString(true), which
					// stops it from walking its own links.
					if(dtoInfo.getDtoGroupIndex() == 2 && dtoInfo.getDtoDictIndex() == 1 && i == 0) {
						sb.append("### P A R E N T (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+ " #### " + ((ClientDtoBase) childsParents[i]).toString(true));
				    } else {
				    	sb.append("### DO NOT PRINT P A R E N T (" + dtoInfo.getFields()[values.length+i].getName()+") of "+dtoInfo.getDtoName()+"\n");
				    }
				}
			}
		}
		return sb.toString();
	}

	public String toStringDto(boolean dumpChilds, boolean dumpAll) {
		return "toStringDto()";
	}
	
	public void clearExtObj() {
		// delete for gc
		extObj = null;
	}
	
	public void setExtObj(Object extObj) {
		// store extended data
		this.extObj = extObj;
	}
	
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public Object getExtObj() {
		// get extended data
		return extObj;
	}
	
	/**
	 * Returns the first parent, at childEndIndex, which is the one with the smallest hierarchy;
	 * null when there is no parent slot.
	 */
	public ClientDtoBase getParentDto() {
		if (childsParents != null && childEndIndex != childsParents.length){
			return (ClientDtoBase) childsParents[childEndIndex];
		}
		return null;
	}
	
	/**
	 * Scans the parent slots for a matching dictionary index; empty parent slots are skipped.
	 */
	public ClientDtoBase getParentDto(int dtoDictParentIndex) {
		if (childsParents == null || childEndIndex == childsParents.length){
			return null;
		}
		// Only the parent region is scanned, and the first match wins. For example, with
		// childEndIndex 2 and a length of 4, slots 2 and 3 are checked.
		for (int i = childEndIndex; i < childsParents.length; i++) {
			ClientDtoBase dtoBase = (ClientDtoBase) childsParents[i];
			if (dtoBase != null && dtoBase.getDtoDictIndex() == dtoDictParentIndex){
				return dtoBase;
			}
		}
		return null;
	}

	

	@Override
	public Object[] getValues() {
		return values;
	}
	
	@Override
	public Object getValue(int index) {
		return values[index];
	}
	
	@Override
	public Object getDtoValue(int index) {
		return values[index];
	}
	
	/**
	 * Joins the non-null values with ", " and then trims the trailing separator. For example,
	 * {"a", null, 5} builds "a, 5, " and returns "a, 5". When every value is null the buffer stays
	 * empty.
	 */
	public StringBuffer toStringNotNullValues() {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<values.length; i++) {
			if(values[i] != null) {
				 sb.append(values[i] + ", ");
			}
		}
		if(sb.length() > 2) {
			sb.delete(sb.length()-2,sb.length());
		} 
		return sb;
	}

	@Override
	public void setValue(int tag, Object value) {
		// The flag is set even when the new value is null or equal to the old one.
		modified[tag] = 1; // always set modified
		values[tag] = value;
	}
	
	// copy differing non-null values of dto; only into empty fields unless overWrite
	public void mergeValues(ClientDtoBase dto, boolean overWrite) throws Exception{
		for(int i=0; i<values.length;i++) {
			// Example with overWrite false: this holds {null,"x"} and dto holds {"a","y"}; slot 0
			// becomes "a" and is flagged, while slot 1 stays "x". With overWrite true, slot 1
			// becomes "y" as well. Equal values are skipped, so they are not flagged. The loop
			// walks this DTO's length, so dto needs at least as many slots.
			if((overWrite || values[i] == null) && 
				 dto.getDtoValue(i) != null &&
				 dto.getDtoValue(i).equals(values[i]) == false) {
				setValue(i, dto.getDtoValue(i));
			}
		}
	}
	
	public boolean equalsDto(ClientDtoBase dto) {
		return equalsDto(dto,(ClientDtoBase)null);
	}
	
	public boolean equalsDto(ClientDtoBase dto, boolean treatEmptyStrgAsNull) {
		return equalsDto(dto,(ClientDtoBase)null, treatEmptyStrgAsNull);
	}
	
	
	public boolean equalsDto(ClientDtoBase checkDto,  ClientDtoBase notCheckNotNullTagsDto) {
		return equalsDto(checkDto, notCheckNotNullTagsDto, false);
	}
	
	/**
	 * Compares only value slots; links are not compared. A slot is skipped when the third DTO has
	 * a non-null value there. Two null-like values count as equal. For example, with
	 * treatEmptyStrgAsNull set, "  " against null passes.
	 */
	public boolean equalsDto(ClientDtoBase checkDto,  ClientDtoBase notCheckNotNullTagsDto, boolean treatEmptyStrgAsNull) {
		// tags set in notCheckNotNullTagsDto are skipped
		for(int i=0; i<values.length;i++) {
			if(notCheckNotNullTagsDto != null && notCheckNotNullTagsDto.getDtoValue(i) != null){
				continue;
			}
			if (isNull(checkDto.getDtoValue(i), treatEmptyStrgAsNull) && isNull(values[i], treatEmptyStrgAsNull)){
				continue;
			}
			if (isNull(checkDto.getDtoValue(i), treatEmptyStrgAsNull) && !isNull(values[i], treatEmptyStrgAsNull) ){
				return false;
			} else if (!isNull(checkDto.getDtoValue(i), treatEmptyStrgAsNull) && isNull(values[i], treatEmptyStrgAsNull)){
				return false;
			} else if (checkDto.getDtoValue(i) instanceof Date) {
				Date date = (Date) checkDto.getDtoValue(i);
				if (date.getTime() != ((Date) values[i]).getTime()){
					return false;
				}
			} else {
				if(checkDto.getDtoValue(i).equals(values[i]) == false ){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A whitespace-only string counts as null only when the flag is set; any other non-null object
	 * never does.
	 */
	private boolean isNull(Object val, boolean treatEmptyStrgAsNull) {
		if (val instanceof String){
			if (treatEmptyStrgAsNull && (val == null || ((String) val).trim().length() == 0)) {
				return true;
			} else {
				return val == null;
			}
		}
		return val == null;
	}
	
	/**
	 * Unlike isNull, this test does not trim, so with the flag set a value of "  " still makes the
	 * DTO non-empty, while "" does not.
	 */
	public boolean isDtoEmpty(boolean treatEmptyStrgAsNull) {
		boolean isEmpty = true;
		for(int i=0; i<values.length;i++) {
			Object val = values[i];
			if(val != null) {
				if (!treatEmptyStrgAsNull || (!(val instanceof String) || !((String) val).equals(""))) {
					isEmpty = false;
					break;
				}
			}
		}	
		return isEmpty;
	}
	
	@Override
	public short getDtoDictIndex() {
		return dtoDictIndex;
	}
	
	/**
	 * Returns at the first flag equal to 1; flags of 0 or -1 both read as unmodified.
	 */
	public boolean isDtoModified() {
		boolean b = false;
		for(int i=0; i<modified.length; i++) {
			if(modified[i] == 1) {
				return true;
			}
		}
		return b;
	}
	
	public byte[] getAllModifiedFields() {
		// Returns the live array, so changes a caller makes to it alter this DTO's flags.
		return modified;
	}
	
	public boolean isFieldModified(int tag) {
		if(modified[tag] == 1) return true;
		return false;
	}

	/**
	 * Passing false writes -1 into every slot, which differs from the 0 that init leaves.
	 */
	public void setAllModifiedFields(boolean b) {
	   for(int i=0; i<modified.length; i++) {
		   if(b == true) {
			  modified[i] = 1;
		   } else {
			  modified[i] = -1;
		   }
	   }
	}
	
	public void setModifiedField(int index, boolean b) {
		if(b == true) {
			modified[index] = 1;
		} else {
			modified[index] = -1;
		}
	}

	
	/**
	 * The index counts link slots, not field tags; the field definition sits at index plus the
	 * value count. A null object clears this slot only, and any back link held by the previous
	 * object is left in place.
	 */
	public void setChildParent(int index, Object o) throws Exception {
		childsParents[index] = o;
		// Set ParentWIth !
		DtoInfo info = DtoGroupInfoFac.getInfoFac(dtoGroupIndex).getDtoInfo(dtoDictIndex);
		DTOFieldDef fieldDef = info.getFields()[index+info.getValueslen()];
		if(logL > 0) System.out.println("## ClientDtoBase("+info.getDtoName()+").setChildParent: "+fieldDef.getName());
		if(o != null && fieldDef.getParentWith() != null) {
			// This DtoInfo describes the linked DTO's type. Subtracting its value count turns the
			// parentWith field index into a slot index: with 5 values and a parentWith index of 7,
			// the back link lands in slot 2.
			DtoInfo infoParent = DtoGroupInfoFac.getInfoFac(fieldDef.getDtoGroupIndex()).getDtoInfo(fieldDef.getDtoDictIndex());
			
			// single dto, otherwise a list of dtos
			if(fieldDef.getObjTypeIndex() == 7) {
				 if(logL > 0) System.out.println("## ClientDtoBase("+info.getDtoName()+").setParent :"+fieldDef.getParentWith().getName()+" -> to -> :"+fieldDef.getName());
				((ClientDtoBase)o).setChildParent(fieldDef.getParentWith().getIndex()-infoParent.getValueslen(), this);
			} else {
				// Every object type index other than 7 is treated as an ArrayList of DTOs, and
				// each element receives the back link.
				@SuppressWarnings("unchecked")
				ArrayList<ClientDtoBase> list = (ArrayList<ClientDtoBase>) o;
				for(int i=0; i<list.size(); i++) {
					 if(logL > 0) System.out.println("## ClientDtoBase("+info.getDtoName()+").setParent fromArrayList  :"+fieldDef.getParentWith().getName()+" -> to -> :"+fieldDef.getName());
					list.get(i).setChildParent(fieldDef.getParentWith().getIndex()-infoParent.getValueslen(), this);
				}
			}
		}
	}
	
	public Object getChildParent(int index) {
		if(childsParents == null) {
			return null;
		} else {
			return childsParents[index];
		}
	}
	
	/**
	 * The slot's list is created the first time it is needed. The back link is set on obj before
	 * obj is appended. infoChild is used only for the trace output.
	 */
	public void addChild(int index, ClientDtoBase obj) throws Exception {
		DtoInfo info      = DtoGroupInfoFac.getInfoFac(dtoGroupIndex).getDtoInfo(dtoDictIndex);
		DtoInfo infoChild = DtoGroupInfoFac.getInfoFac(obj.getDtoGroupIndex()).getDtoInfo(obj.getDtoDictIndex());
		if(logL > 0) System.out.println("## ClientDtoBase("+info.getDtoName()+").addChild: "+infoChild.getDtoName());
		
		ArrayList<ClientDtoBase> list = (ArrayList<ClientDtoBase>) childsParents[index];
		if(list == null) {
			list = new ArrayList<ClientDtoBase>();
			childsParents[index] = list;
			if(logL > 1) System.out.println("## ClientDtoBase("+info.getDtoName()+").addChild arrayList is null ...... create it ...");
		}
		DTOFieldDef fieldDef = info.getFields()[index+info.getValueslen()];
		if(fieldDef.getParentWith() != null) {
			 DtoInfo infoParent = DtoGroupInfoFac.getInfoFac(fieldDef.getDtoGroupIndex()).getDtoInfo(fieldDef.getDtoDictIndex());
			if(logL > 0) System.out.println("## ClientDtoBase("+info.getDtoName()+").setParent :"+fieldDef.getParentWith().getName()+" -> to -> :"+fieldDef.getName());
			obj.setChildParent(fieldDef.getParentWith().getIndex()-infoParent.getValueslen(), this);
		} else {
			if(logL > 2) System.out.println("## ClientDtoBase do not set Parent -> ParentWith is null for parent: "+info.getDtoName()+" & child :"+fieldDef.getName());
		}
		list.add(obj);
	}


	@Override
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public Object[] getChildsParents() {
		return childsParents;
	}

	@Override
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public short getChildEndIndex() {
		return childEndIndex;
	}
	
	@Override
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public void setValues(Object[] values) {
		this.values = values;
	}
	
	public void overwriteValues(Object[] values) {
		this.values = values;
	}

	/**
	 * extObj2 getter
	 */
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public Object getExtObj2() {
		return extObj2;
	}

	/**
	 * extObj2 setter
	 * @param extObj2
	 */
	public void setExtObj2(Object extObj2) {
		this.extObj2 = extObj2;
	}

	
	public void setChildEndIndex(short childEndIndex) {
		this.childEndIndex = childEndIndex;
	}
	
	/**
	 * @param dtoDictIndex the dtoDictIndex to set
	 */
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public void setDtoDictIndex(short dtoDictIndex) {
		this.dtoDictIndex = dtoDictIndex;
	}
	
	/**
	 * @param childsParents the childsParents to set
	 */
	public void setChildsParents(Object[] childsParents) {
		this.childsParents = childsParents;
	}
	
	/**
	 * @return the modified
	 */
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public byte[] getModified() {
		return modified;
	}
	
	/**
	 * @param modified the modified to set
	 */
	public void setModified(byte[] modified) {
		this.modified = modified;
	}
	
	/**
	 * @return the dtoGroupIndex
	 */
	@Override
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public short getDtoGroupIndex() {
		return dtoGroupIndex;
	}
	
	public void setDtoGroupIndex(short dtoGroupIndex) {
		this.dtoGroupIndex = dtoGroupIndex;
	}


	/**
	 * AdditionalData for this specific dto
	 * 
	 * @param additionalDataMap
	 */
	public void setAdditionalData(HashMap<String, Object> additionalDataMap) {
		this.additionalDataMap = additionalDataMap;
	}

	/**
	 * AdditionalData for this specific dto
	 * 
	 * @return additionalDataMap
	 */
	public HashMap<String, Object> getAdditionalData() {
		return additionalDataMap;
	}

	/**
	 * Add data to additionalData-Map with specific key; null objects are ignored.
	 * 
	 * @param key
	 * @param o
	 */
	public void addAdditionalData(String key, Object o) {
		if (o != null) {
			additionalDataMap.put(key, o);
		}
	}
	
	/**
	 * 
	 * Get the objects for the key in AdditionalData UserObject Map. 
	 * 
	 * @param key
	 * @return Obj
	 */
	public Object getAdditionalData(String key) {
		if (key != null) {
			return additionalDataMap.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Removes the objects for the key from AdditionalData UserObject Map.
	 *  
	 * @param key
	 */
	public void removeAdditionalData(String key) {
		if (key != null) {
			additionalDataMap.remove(key);
		}
	}
}
