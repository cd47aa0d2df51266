/*
 * Describes how TRSDto is stored in the TRS table and runs its insert, insert-or-update, update
 * and delete statements. The constructor passes the base class one DTOFieldDef per DTO slot, in
 * slot order, and registers Pk as the primary key in the DtoKeyHolder singleton. Each write method
 * acts only when 0 is in dtoHandles, and afterwards removes it so a repeated call does nothing.
 * Before inserting, it fills missing primary keys with GUIDs and missing foreign keys from a
 * parent DTO found in the shared map or through getParentDto. SQL statements are built by
 * inherited helpers from the DTO's values, the field definitions and, for updates, the modified
 * flags.
 */
package com.lanbelor.dto.trs;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.FastVecInt;
import com.melvitro.dto.base.ForeignHolder;
import com.melvitro.dto.base.PreferedInsertPkValue;
import com.melvitro.dto.db.DBConnect;

import java.util.HashMap;
import java.util.Vector;

public class TRSDtoHandle extends DTOBaseHandle
  {
    private static final long serialVersionUID = 1L;

    public DTOBaseHandle getNewHandle()
      {
        // Gives the caller a new, independent handle instead of sharing this one.
        return new TRSDtoHandle();
      }

    public TRSDtoHandle()
      {
        // The arguments are the DTO name, its package, the table TRS, a description, the field
        // definitions and the int array {0}, which names slot 0 (Pk), the only definition whose
        // ninth argument is true. In each definition the sixth argument is the TRSDto slot and the
        // second is the column, so Pk maps to TRS_PK and forwardState to TRS_FSTA; reordering or
        // renumbering breaks that mapping.
        super("TRSDto", "com.lanbelor.dto.trs", "TRS", "****** The Treatment Relation Service DTO ******", 0, new Object[] {
        new DTOFieldDef("Pk", "TRS_PK", "java.lang.String", "char", 128, 0, "", "", true,
        "",
        "The primary key", "",
        false, 1,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("providerID", "TRS_PRID", "java.lang.String", "varchar", 128, 1, "", "", false,
        "",
        "The ID of the provider having the treatment relation with a patient ", "",
        false, 1,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("patientID", "TRS_PID", "java.lang.String", "varchar", 128, 2, "", "", false,
        "",
        "The ID of the patient ", "",
        false, 1,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("date", "TRS_DAT", "java.util.Date", "Date", 0, 3, "", "", false,
        "",
        "Date of the contact ", "",
        false, 6,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("contactType", "TRS_CTY", "java.lang.Integer", "TINYINT", 0, 4, "", "", false,
        "",
        "Type of contact ", "",
        false, 2,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("identificationMethod", "TRS_IME", "java.lang.Integer", "TINYINT", 0, 5, "", "", false,
        "",
        "Method of patient identification  ", "",
        false, 2,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("state", "TRS_STA", "java.lang.Integer", "TINYINT", 0, 6, "", "", false,
        "",
        "The state of the treatment relation ", "",
        false, 2,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("delegatorProvider", "TRS_DPRID", "java.lang.String", "varchar", 128, 7, "", "", false,
        "",
        "The ID of the provider that delegated the contact ", "",
        false, 1,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("delegatorPk", "TRS_DID", "java.lang.String", "varchar", 128, 8, "", "", false,
        "",
        "The ID of the contact which was the root for the new delegated contact ", "",
        false, 1,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("caseID", "TRS_CID", "java.lang.String", "varchar", 128, 9, "", "", false,
        "",
        "Case record ID of the received contact ", "",
        false, 1,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("forwardID", "TRS_FID", "java.lang.String", "varchar", 128, 10, "", "", false,
        "",
        "The ID of a contact forwarded to a superior system", "",
        false, 1,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("forwardDate", "TRS_FDAT", "java.util.Date", "Date", 0, 11, "", "", false,
        "",
        "The date the local contact was successfully forwarded to a superior system ", "",
        false, 6,
        "TRS", -1, 11, 0, null),
        new DTOFieldDef("forwardState", "TRS_FSTA", "java.lang.Integer", "TINYINT", 0, 12, "", "", false,
        "",
        "The state of the treatment relation forwarded to a superior system ", "",
        false, 2,
        "TRS", -1, 11, 0, null) }, new int[] { 0 });
         // Registers the key on each construction, so the singleton has the TRSDto entry before
         // any statement is built.
         initDtoKeyHolder();
      }

    public static void initDtoKeyHolder()
      {
        // Repeats the Pk definition from the constructor, so a change to the key column must be
        // made in both places.
        com.melvitro.dto.base.DtoKeyHolder.getInstance().addPrimary("TRSDto", new com.melvitro.cldto.base.shared.DTOFieldDef("Pk", "TRS_PK", "java.lang.String", "char", 128, 0, "", "", true, "", "The primary key", "", false, 1, "TRS", -1, 11, 0, null));
      }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException
      {
        // Runs during Java deserialization, so a handle read from a stream also registers the key.
        // This covers a process where the constructor never ran.
        initDtoKeyHolder();
      }

    public static void setDtoDefValues(TRSDto dto) throws Exception
      {
        // Fills every slot with placeholder data: a new GUID for Pk, the field's own name as text
        // for the string slots, the current time for both dates, and 0 for the integer slots.
        dto.setDtoValueFast(0, com.melvitro.dto.base.Utilities.generateGUID(new Object()));
        dto.setDtoValueFast(1, "providerID");
        dto.setDtoValueFast(2, "patientID");
        dto.setDtoValueFast(3, new java.util.Date());
        dto.setDtoValueFast(4, new java.lang.Integer(0));
        dto.setDtoValueFast(5, new java.lang.Integer(0));
        dto.setDtoValueFast(6, new java.lang.Integer(0));
        dto.setDtoValueFast(7, "delegatorProvider");
        dto.setDtoValueFast(8, "delegatorPk");
        dto.setDtoValueFast(9, "caseID");
        dto.setDtoValueFast(10, "forwardID");
        dto.setDtoValueFast(11, new java.util.Date());
        dto.setDtoValueFast(12, new java.lang.Integer(0));
      }

    public DtoBase getNewDto() throws Exception
      {
        // Also stores the new DTO in the inherited dto field, so the handle refers to the last DTO
        // it created.
        dto = new TRSDto();
        return dto;
      }

    public int insert(DBConnect dbconn, DtoBase dto, FastVecInt dtoHandles, DTOBaseHandle[] baseHandles) throws Exception
      {
        // Each top-level call starts with an empty map. _insert fills it with this DTO so that
        // later steps can find it as a parent.
        return _insert(dbconn, dto, dtoHandles, baseHandles, new HashMap<String, DtoBase>());
      }

    public int insertOrUpdate(DBConnect dbconn, DtoBase dto, FastVecInt dtoHandles, DTOBaseHandle[] baseHandles) throws Exception
      {
        return _insertOrUpdate(dbconn, dto, dtoHandles, baseHandles, new HashMap<String, DtoBase>());
      }

    /**
     * Returns the sum of the row counts from executeInsertUpdate, or 0 when slot 0 is not in
     * dtoHandles.
     */
    public int _insert(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles, DTOBaseHandle[] baseHandles, HashMap<String, DtoBase> map) throws Exception
      {
        TRSDto dto = (TRSDto) dtoB;
        java.sql.PreparedStatement sql;
        int modified = 0;
        if (dtoHandles.contains(0))
          {
            // Set Primary keys if not set, and set Foreign key Values of childs
            DtoBase parent;
            ForeignHolder foreignHolder;
            Object objForeign;
            // A null key slot gets a generated GUID, so a DTO without a Pk is still inserted. The
            // debug text shows the loop position i, not the slot number.
            for (int i = 0; i < pKIndexes.length; i++)
              {
                if (dto.getDtoValue(pKIndexes[i]) == null)
                  {
                    dbconn.stl().debug("One of the PrimaryKey(s) is empty -> generate it for (DTO.index >" + i + ")");
                    dto.setDtoValueFast(pKIndexes[i], com.melvitro.dto.base.Utilities.generateGUID(new Object()));
                  }
              }
            // For each foreign key left null, the parent is looked up in map by DTO name, then
            // through getParentDto. The value at the parent's getParentIndex slot is copied into
            // this DTO's getMyIndex slot. Example: a holder with my index 2 and parent index 0
            // copies the parent's values[0] into slot 2.
            for (int i = 0; i < vecForeign.size(); i++)
              {
                foreignHolder = (ForeignHolder) vecForeign.elementAt(i);
                if (dto.getDtoValue(foreignHolder.getMyIndex()) == null)
                  {
                    dbconn.stl().debug("One of the ForeignKey(s) is empty -> generate it for (DTO.index >" + foreignHolder.getMyIndex() + ")");
                    dbconn.stl().debug("Try to get ForeignKey from refMap: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex());
                    parent = (DtoBase) map.get(foreignHolder.getDtoName());
                    if (parent == null)
                      {
                        dbconn.stl().trace("Parent from refMap is null ! ParentDTO: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex() + " try to get it from ParentDTO ...");
                        parent = dto.getParentDto(foreignHolder.getDtoDictIndex());
                      }
                    // Stops the insert with an exception if no parent is found, or if the parent's
                    // key slot is still null.
                    if (parent == null)
                      {
                        throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") not found. ");
                      }
                    objForeign = ((Object[]) ((DtoBase) parent).getValues())[((int) foreignHolder.getParentIndex())];
                    if (objForeign == null)
                      {
                        throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") found but PrimaryKey (index:" + foreignHolder.getParentIndex() + " for this ForeignKey is empty");
                      }
                    dto.setDtoValueFast(foreignHolder.getMyIndex(), objForeign);
                  }
              }
            // Clears the modified flags before the statement is built. The insert is built from
            // all values, not just the flagged ones.
            dto.setAllModifiedFields(false);
            // Put the Dto into the Map for possible childs
            map.put("TRSDto", dto);

            // Builds and executes the insert. Removing 0 from dtoHandles afterwards marks this DTO
            // as done.
            sql = createInsertSql(dbconn, dto.getValues(), getFields());
            modified += dbconn.executeInsertUpdate(sql);
            dtoHandles.remove(0);
          }
        return (modified);
      }

    public int _insertOrUpdate(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles, DTOBaseHandle[] baseHandles, HashMap<String, DtoBase> map) throws Exception
      {
        TRSDto dto = (TRSDto) dtoB;
        java.sql.PreparedStatement sql;
        int modified = 0;
        if (dtoHandles.contains(0))
          {
            // Starts by assuming an update. Any primary key that is null or a
            // PreferedInsertPkValue turns the operation into an insert.
            boolean isUpdate = true;
            // Set Primary keys if not set; if PreferedInsertPkValue found use its key - so an insert will take place
            // Set, Set Foreign key Values of child
            DtoBase parent;
            ForeignHolder foreignHolder;
            Object objForeign;
            for (int i = 0; i < pKIndexes.length; i++)
              {
                Object pkObj = dto.getDtoValue(pKIndexes[i]); 
                // A null key gets a GUID, and a PreferedInsertPkValue is replaced by the key it
                // carries from getPkFor. Example: a Pk slot holding such a marker ends up with the
                // real key and is inserted, not updated.
                if (pkObj == null || pkObj instanceof PreferedInsertPkValue)
                  {
                    if (pkObj == null)
                      {
                        dbconn.stl().debug("One of the PrimaryKey(s) is empty -> generate it for (DTO.index >" + i + ")");
                        dto.setDtoValueFast(pKIndexes[i], com.melvitro.dto.base.Utilities.generateGUID(new Object()));
                      }
                    else
                      {
                        dbconn.stl().debug("PreferedInsertPkValue found for (DTO.index >" + i + ")");
                        dto.setDtoValueFast(pKIndexes[i], ((PreferedInsertPkValue) pkObj).getPkFor());
                      }
                    isUpdate = false;
                  }
              }

            // Foreign keys are filled the same way as in _insert, and a missing parent or a null
            // parent key throws before any SQL is run.
            for (int i = 0; i < vecForeign.size(); i++)
              {
                foreignHolder = (ForeignHolder) vecForeign.elementAt(i);
                if (dto.getDtoValue(foreignHolder.getMyIndex()) == null)
                  {
                    dbconn.stl().debug("One of the ForeignKey(s) is empty -> generate it for (DTO.index >" + foreignHolder.getMyIndex() + ")");
                    dbconn.stl().debug("Try to get ForeignKey from refMap: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex());
                    parent = (DtoBase) map.get(foreignHolder.getDtoName());
                    if (parent == null)
                      {
                        dbconn.stl().trace("Parent from refMap is null ! ParentDTO: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex() + " try to get it from ParentDTO ...");
                        parent = dto.getParentDto(foreignHolder.getDtoDictIndex());
                      }
                    if (parent == null)
                      {
                        throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") not found. ");
                      }
                    objForeign = ((Object[]) ((DtoBase) parent).getValues())[((int) foreignHolder.getParentIndex())];
                    if (objForeign == null)
                      {
                        throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") found but PrimaryKey (index:" + foreignHolder.getParentIndex() + " for this ForeignKey is empty");
                      }
                    dto.setDtoValueFast(foreignHolder.getMyIndex(), objForeign);
                  }
              }
            // Put the Dto into the Map for possible childs
            map.put("TRSDto", dto);
            if (isUpdate)
              {
                // The update runs only if areKeysNotNull accepts the values and the DTO is
                // modified. The statement is built with the modified flags, and those flags are
                // not cleared afterwards.
                if (this.areKeysNotNull(dto.getValues(), "TRSDto") && dto.isDtoModified())
                  {
                    sql = createUpdateSql(dbconn, dto.getValues(), getFields(), dto.getAllModifiedFields());
                    modified += dbconn.executeInsertUpdate(sql);
                    dtoHandles.remove(0);
                  }// end (Check PK and FK")
                else
                  {
                    // An unmodified DTO or one with null keys is skipped without SQL, but it is
                    // still removed from dtoHandles.
                    dbconn.stl().trace("No TRSDto.update   Dto Primary or Foreign null or DTO has not been modified. " + " and remove Dto from vecDtoHandles !!!! ");
                    dtoHandles.remove(0);
                  }
              }
            else
              {
                // The insert path clears the flags and builds the insert from all values, as
                // _insert does.
                dto.setAllModifiedFields(false);
                sql = createInsertSql(dbconn, dto.getValues(), getFields());
                modified += dbconn.executeInsertUpdate(sql);
                dtoHandles.remove(0);
              }
          }
        return (modified);
      }

    public int updateWithPk(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles, DTOBaseHandle[] baseHandles) throws Exception
      {
        TRSDto dto = (TRSDto) dtoB;
        java.sql.PreparedStatement sql;
        int modified = 0;
        // Does not generate keys or fill foreign keys; it updates only when the primary key is set
        // and something was modified.
        if (dtoHandles.contains(0))
          {
            dbconn.stl().debug("Start SQL-updateWithPk at:TRSDto");
            // check primary keys
            if (this.arePrimaryKeysNotNull(dto.getValues(), "TRSDto") && dto.isDtoModified())
              {
                sql = createUpdateSql(dbconn, dto.getValues(), getFields(), dto.getAllModifiedFields());
                modified += dbconn.executeInsertUpdate(sql);
                dtoHandles.remove(0);
              }
            else
              {
                // In the skip case the DTO is still taken out of dtoHandles and the method returns
                // 0.
                dbconn.stl().debug("No TRSDto.updateWithPk   Dto Primary or Foreign null or DTO has not been modified. " + " and remove Dto from vecDtoHandles !!!! ");
                dtoHandles.remove(0);
              }
          }
        return (modified);
      }

    public int deleteWithPk(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles, DTOBaseHandle[] baseHandles) throws Exception
      {
        TRSDto dto = (TRSDto) dtoB;
        java.sql.PreparedStatement sql;
        int modified = 0;
        if (dtoHandles.contains(0))
          {
            dbconn.stl().debug("Start SQL-deleteWithPk at:TRSDto");
            // check primary keys
            if (!arePrimaryKeysNotNull(dto.getValues(), "TRSDto"))
              {
                dbconn.stl().debug("No TRSDto.deleteWithPk Dto Primary null " + " and remove Dto from vecDtoHandles !!!! ");
                dtoHandles.remove(0);
              }
            else
              {
                sql = createDeleteSql(dbconn, dto.getValues(), getFields());
                modified += dbconn.executeInsertUpdate(sql);
                dtoHandles.remove(0);
              }
          }
        return (modified);
      }

    public void fillAllDefault(TRSDto dto, Vector<String> vec) throws Exception
      {
        // Calls the static setDtoDefValues through the instance, then appends the name TRSDto to
        // the caller's list.
        this.setDtoDefValues(dto);
        vec.add("TRSDto");
      }
  }
