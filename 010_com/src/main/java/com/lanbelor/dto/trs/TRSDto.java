/*
 * Holds one treatment-relation record as thirteen positional slots in the inherited values array,
 * with a parallel modified array that every setter flags. The int constants name the slot
 * positions, and setDtoValue routes a tag to the typed setter for that slot. createFilterElement
 * turns the non-null slots into equality conditions for a query. dumpDto and toString print every
 * slot as text. Externalization is handed to DtoBase, and TRSDtoHandle maps the same slot numbers
 * to the TRS table's columns.
 */
package com.lanbelor.dto.trs;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;

import java.util.Date;
import java.util.HashMap;

@javax.xml.bind.annotation.XmlType(namespace = "http://server.wsdl.lanbelor.com/", name = "tRSDto")
public class TRSDto extends DtoBase implements java.io.Externalizable
  {
    private static final long    serialVersionUID     = 1L;
    /**
     * Slot indexes into values and modified, from 0 to 12. They must match the index passed to
     * each DTOFieldDef in TRSDtoHandle and the branches of setDtoValue, so a new field needs a new
     * index in all three places.
     */
    public static final int      Pk                   = 0;
    public static final int      ProviderID           = 1;
    public static final int      PatientID            = 2;
    public static final int      Date                 = 3;
    public static final int      ContactType          = 4;
    public static final int      IdentificationMethod = 5;
    public static final int      State                = 6;
    public static final int      DelegatorProvider    = 7;
    public static final int      DelegatorPk          = 8;
    public static final int      CaseID               = 9;
    public static final int      ForwardID            = 10;
    public static final int      ForwardDate          = 11;
    public static final int      ForwardState         = 12;

    public TRSDto()
      {
        super();
        // Both arrays get one entry per slot (thirteen), so getters return null and no field is
        // flagged until a setter runs.
        values = new Object[13];
        modified = new byte[13];
        dtoDictIndex = 0;
        dtoGroupIndex = 11;
      }

    /**
     * The given arrays are used as they are, not copied, so caller and DTO share them. Each must
     * have at least thirteen entries or the accessors fail with an index error.
     */
    public TRSDto(Object[] values, byte[] modified, Object childsParents[])
      {
        super();
        this.values = values;
        this.modified = modified;
        dtoDictIndex = 0;
        dtoGroupIndex = 11;
      }

    public String getPk()
      {
        // The slot is cast on the way out, so an object of another type placed in the array
        // through setValues or this constructor causes a ClassCastException here.
        return (String) values[0];
      }

    public void setPk(String Pk)
      {
        // Each setter raises the slot's flag before storing the value. It does so even when the
        // new value is null or equals the old one.
        modified[0] = 1;
        values[0] = Pk;
      }

    public String getProviderID()
      {
        return (String) values[1];
      }

    public void setProviderID(String ProviderID)
      {
        modified[1] = 1;
        values[1] = ProviderID;
      }

    public String getPatientID()
      {
        return (String) values[2];
      }

    public void setPatientID(String PatientID)
      {
        modified[2] = 1;
        values[2] = PatientID;
      }

    /**
     * Date of the contact
     * 
     * @return
     */
    public Date getDate()
      {
        // Date here means java.util.Date even though an int constant has the same name, because
        // Java looks up type names and variable names separately.
        return (Date) values[3];
      }

    /**
     * Date of the contact
     * 
     * @param Date
     */
    public void setDate(Date Date)
      {
        modified[3] = 1;
        values[3] = Date;
      }

    public int getContactTypeIntValue()
      {
        // Unboxes without a null check, so an unset contact type causes a NullPointerException;
        // getContactType returns the null instead.
        return ((Integer) values[4]).intValue();
      }

    public Integer getContactType()
      {
        return (Integer) values[4];
      }

    /**
     * Type of contact
     * 
     * @param ContactType
     */
    public void setContactType(int ContactType)
      {
        modified[4] = 1;
        // The int overload boxes the value and stores the same kind of object as the Integer
        // overload, so both getters work after either setter.
        values[4] = new Integer(ContactType);
      }

    /**
     * Type of contact
     * 
     * @param ContactType
     */
    public void setContactType(Integer ContactType)
      {
        modified[4] = 1;
        // A null is stored as it is and still counts as a modification.
        values[4] = ContactType;
      }

    public int getIdentificationMethodIntValue()
      {
        return ((Integer) values[5]).intValue();
      }

    public Integer getIdentificationMethod()
      {
        return (Integer) values[5];
      }

    /**
     * Method of patient identification
     * 
     * @param IdentificationMethod
     */
    public void setIdentificationMethod(int IdentificationMethod)
      {
        modified[5] = 1;
        values[5] = new Integer(IdentificationMethod);
      }

    /**
     * Method of patient identification
     * 
     * @param IdentificationMethod
     */
    public void setIdentificationMethod(Integer IdentificationMethod)
      {
        modified[5] = 1;
        values[5] = IdentificationMethod;
      }

    public int getStateIntValue()
      {
        return ((Integer) values[6]).intValue();
      }

    public Integer getState()
      {
        return (Integer) values[6];
      }

    public void setState(int State)
      {
        modified[6] = 1;
        values[6] = new Integer(State);
      }

    public void setState(Integer State)
      {
        modified[6] = 1;
        values[6] = State;
      }

    public String getDelegatorProvider()
      {
        return (String) values[7];
      }

    public void setDelegatorProvider(String DelegatorProvider)
      {
        modified[7] = 1;
        values[7] = DelegatorProvider;
      }

    public String getDelegatorPk()
      {
        return (String) values[8];
      }

    public void setDelegatorPk(String DelegatorPk)
      {
        modified[8] = 1;
        values[8] = DelegatorPk;
      }

    public String getCaseID()
      {
        return (String) values[9];
      }

    public void setCaseID(String CaseID)
      {
        modified[9] = 1;
        values[9] = CaseID;
      }

    /**
     * The ID of a contact forwarded to a superior system
     * 
     * @return
     */
    public String getForwardID()
      {
        return (String) values[10];
      }

    /**
     * The ID of a contact forwarded to a superior system
     * 
     * @param ForwardID
     */
    public void setForwardID(String ForwardID)
      {
        modified[10] = 1;
        values[10] = ForwardID;
      }

    /**
     * The date the local contact was successfully forwarded to a superior system
     * 
     * @return
     */
    public Date getForwardDate()
      {
        return (Date) values[11];
      }

    /**
     * The date the local contact was successfully forwarded to a superior system
     * 
     * @param ForwardDate
     */
    public void setForwardDate(Date ForwardDate)
      {
        modified[11] = 1;
        values[11] = ForwardDate;
      }

    public int getForwardStateIntValue()
      {
        return ((Integer) values[12]).intValue();
      }

    /**
     * The state of the treatment relation forwarded to a superior system
     * 
     * @return
     */
    public Integer getForwardState()
      {
        return (Integer) values[12];
      }

    /**
     * The state of the treatment relation forwarded to a superior system
     * 
     * @param ForwardState
     */
    public void setForwardState(int ForwardState)
      {
        modified[12] = 1;
        values[12] = new Integer(ForwardState);
      }

    /**
     * The state of the treatment relation forwarded to a superior system
     * 
     * @param ForwardState
     */
    public void setForwardState(Integer ForwardState)
      {
        modified[12] = 1;
        values[12] = ForwardState;
      }

    @Override
    public Object[] getValues()
      {
        // Returns the live array, not a copy, so writing into it changes the DTO without raising
        // any modified flag.
        return (Object[]) values;
      }

    public void setValues(Object[] values)
      {
        // Flags every field modified through the base class, then adopts the array as given,
        // without copying or checking its length.
        setAllModifiedFields(true);
        this.values = values;
      }

    /**
     * Dispatches a slot index to the matching setter, so every path raises that slot's modified
     * flag. String and Date slots are cast directly, while the four Integer slots also accept
     * other objects by way of their text form.
     */
    public void setDtoValue(int tag, Object value) throws Exception
      {
        if (tag == 0)
          {
            setPk((String) value);
          }
        else if (tag == 1)
          {
            setProviderID((String) value);
          }
        else if (tag == 2)
          {
            setPatientID((String) value);
          }
        else if (tag == 3)
          {
            setDate((Date) value);
          }
        else if (tag == 4)
          {
            if (value instanceof Integer)
              {
                setContactType((Integer) value);
              }
            else
              {
                // Converts via the string form: a Long 3 becomes "3" and then Integer 3, and the
                // String "7" becomes 7. A Double 2.0 gives "2.0", and a null gives "null"; both
                // throw NumberFormatException.
                setContactType(new Integer(value + ""));
              }
          }
        else if (tag == 5)
          {
            if (value instanceof Integer)
              {
                setIdentificationMethod((Integer) value);
              }
            else
              {
                setIdentificationMethod(new Integer(value + ""));
              }
          }
        else if (tag == 6)
          {
            if (value instanceof Integer)
              {
                setState((Integer) value);
              }
            else
              {
                setState(new Integer(value + ""));
              }
          }
        else if (tag == 7)
          {
            setDelegatorProvider((String) value);
          }
        else if (tag == 8)
          {
            setDelegatorPk((String) value);
          }
        else if (tag == 9)
          {
            setCaseID((String) value);
          }
        else if (tag == 10)
          {
            setForwardID((String) value);
          }
        else if (tag == 11)
          {
            setForwardDate((Date) value);
          }
        else if (tag == 12)
          {
            if (value instanceof Integer)
              {
                setForwardState((Integer) value);
              }
            else
              {
                setForwardState(new Integer(value + ""));
              }
          }
        else
          {
            // Any tag outside 0 to 12 ends up here. The message carries the tag for diagnosis.
            throw new Exception("Unknown TRSDto Tag:" + tag);
          }
      }

    public Object getDto(int dtoDictIndex) throws Exception
      {
        // No dictionary index is handled, so every call throws and reports the index it was given.
        throw new Exception("getDto .. Unknown dtoDictIndex" + dtoDictIndex);
      }

    public void addOrSetDto(DtoBase obj) throws Exception
      {
        // Reads the index only to put it in the message; every call throws.
        short dtoDictIndex = obj.getDtoDictIndex();
        throw new Exception("addDto .. Unknown dtoDictIndex" + dtoDictIndex);
      }

    public void setDto(int dtoDictIndex, Object obj) throws Exception
      {
        // Like getDto and addOrSetDto, every call throws.
        throw new Exception("addDto .. Unknown dtoDictIndex" + dtoDictIndex);
      }
    
    public FilterElement createFilterElement(Filter f, FilterElement parentfel, boolean isORRelation)
      {
        // Joins the new fetch element to parentfel when one is given, and otherwise starts a
        // standalone fetch. Either way it fetches through a new TRSDtoHandle.
        FilterElement fel;
        if (parentfel != null)
          {
            fel = f.createFetchResultAndRelationJoin(parentfel, new TRSDtoHandle());
          }
        else
          {
            fel = f.createFetchResultAndRelation(new TRSDtoHandle());
          }
        // now add all Fields set as Condition
        FilterGroup fgrp = null;

        // Every non-null slot becomes an equality FilterValue keyed by its slot index. The first
        // one opens the group as OR or AND according to isORRelation, and later ones are added
        // with setANDValue. Example: ProviderID "p1" and State 2 give FilterValue(1,"=","p1") to
        // open the group, then FilterValue(6,"=",2) added with setANDValue. When all slots are
        // null no group is created, and the element is returned without conditions.
        for (int i = 0; i < values.length; i++)
          {
            if (values[i] != null)
              {
                FilterValue fv = new FilterValue(i, "=", values[i]);
                if (fgrp == null)
                  {
                    if (isORRelation)
                      {
                        fgrp = fel.createORFilterGroup(fv);
                      }
                    else
                      {
                        fgrp = fel.createANDFilterGroup(fv);
                      }
                  }
                else
                  {
                    fgrp.setANDValue(fv);
                  }
              }
          }
        return (fel);
      }


    @Override
    public String toString()
      {
        return toStringDto(false, false);
      }

    public String toStringDto(boolean dumpChilds, boolean dumpAll)
      {
        // Dumps into an in-memory buffer. A failure is only printed, and whatever text was written
        // up to that point is still returned.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try
          {
            try
              {
                dumpDto(out, dumpChilds, dumpAll);
              }
            finally
              {
                out.close();
              }
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
        // Turns the bytes back into text with the platform default charset, the same one the
        // getBytes calls in dumpDto use.
        return out.toString();
      }

    public void dumpDto(java.io.OutputStream out, boolean dumpChilds, boolean dumpAll)
      {
        try
          {
            dumpDto(out, dumpChilds, dumpAll, new HashMap<String, DtoBase>());
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    public void dumpDto(java.io.OutputStream out, boolean dumpChilds, boolean dumpAll, HashMap<String, DtoBase> map) throws Exception
      {
        // Writes a header line, then one line per slot in index order, with null slots shown as
        // 'null'.
        out.write("*********************** d u m p D t o TRSDto ****** S T A R T ******\n".getBytes());
        out.write(("********  Pk = '" + values[0] + "'\n").getBytes());
        out.write(("********  providerID = '" + values[1] + "'\n").getBytes());
        out.write(("********  patientID = '" + values[2] + "'\n").getBytes());
        out.write(("********  date = '" + values[3] + "'\n").getBytes());
        out.write(("********  contactType = '" + values[4] + "'\n").getBytes());
        out.write(("********  identificationMethod = '" + values[5] + "'\n").getBytes());
        out.write(("********  state = '" + values[6] + "'\n").getBytes());
        out.write(("********  delegatorProvider = '" + values[7] + "'\n").getBytes());
        out.write(("********  delegatorPk = '" + values[8] + "'\n").getBytes());
        out.write(("********  caseID = '" + values[9] + "'\n").getBytes());
        out.write(("********  forwardID = '" + values[10] + "'\n").getBytes());
        out.write(("********  forwardDate = '" + values[11] + "'\n").getBytes());
        out.write(("********  forwardState = '" + values[12] + "'\n").getBytes());

        // Records the name TRSDto in the caller's map, with null as the value.
        map.put("TRSDto", null);
        if ((dumpChilds == true) || (dumpAll == true))
          {
            if (dumpAll == false)
              {
                dumpChilds = false;
              }
          }
      }

    // Serialisierung

    @Override
    public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
      {
        // The base class writes the state, and then the stream is flushed.
        super.writeExternal(out);
        out.flush();
      }

    @Override
    public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException
      {
        // Reading is left entirely to DtoBase, so it must mirror what DtoBase.writeExternal wrote.
        super.readExternal(in);
      }
  }
