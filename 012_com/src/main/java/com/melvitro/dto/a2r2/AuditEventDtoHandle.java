/*
 * Describes the AUDIT_EVENT table as seventeen field definitions, with indexes 0 to 16, and writes
 * AuditEventDto instances to it through insert, insert-or-update, update and delete statements
 * built by the inherited create*Sql helpers. Each write method acts only when the shared
 * FastVecInt of pending handles contains 0. Once its branch completes without throwing, it removes
 * 0 from that vector, whether or not any SQL ran. The insert paths fill empty primary keys with
 * generated GUIDs and fill empty foreign keys from a parent found in a name-keyed map or through
 * the DTO's parent links. They then put this DTO into that map under "AuditEventDto" so later
 * handles sharing the map can read its keys. The primary key definition is also registered with
 * the DtoKeyHolder singleton at construction and after deserialization.
 */
package com.melvitro.dto.a2r2;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoKeyHolder;
import com.melvitro.dto.base.FastVecInt;
import com.melvitro.dto.base.ForeignHolder;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.db.DBConnect;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Vector;

/** The basic handle for the DTO.
 * Contains all information for the AUDIT_EVENT DTO.
 */
public class AuditEventDtoHandle extends DTOBaseHandle {
	
	private static final long serialVersionUID = 1L;

    /**
     * Factory used where the base class needs a fresh, unconfigured handle of the same concrete
     * type; each call builds a new instance, so it also re-runs initDtoKeyHolder through the
     * constructor.
     */
    public DTOBaseHandle getNewHandle() { return new AuditEventDtoHandle(); }


	/**
	 * Passes the DTO name, package, table name, description and the full field list to the base
	 * handle. The dtoindex values 0 to 16 must match the positions used by setDtoValueFast and
	 * getDtoValue in this class. The trailing int array lists index 0, the only field flagged
	 * primary.
	 */
	public AuditEventDtoHandle() {
		super(
			"AuditEventDto",
			"com.melvitro.dto.a2r2",
			"AUDIT_EVENT",
			"****** The A2R2 Audit Event  DTO ******",
			0,
			new Object[] {
			new DTOFieldDef(
							/*name          */ "Pk",
							/*dbfieldname   */ "AUDIT_EVENT_PK",
							/*type          */ "java.lang.String",
							/*dbtype        */ "char",
							/*length        */ 128,
							/*dtoindex      */ 0,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ true,
							/*foreign       */ "",
							/*description   */ "The primary key",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "msgID",
							/*dbfieldname   */ "AUDIT_EVENT_MSGID",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 1,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Message ID",
							/*comment       */ "",
							/*queryfield    */ true,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "patID",
							/*dbfieldname   */ "AUDIT_EVENT_PATID",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 2,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Patient ID",
							/*comment       */ "",
							/*queryfield    */ true,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "datetime",
							/*dbfieldname   */ "AUDIT_EVENT_DATETIME",
							/*type          */ "java.util.Date",
							/*dbtype        */ "Date",
							/*length        */ 0,
							/*dtoindex      */ 3,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Date and Time",
							/*comment       */ "",
							/*queryfield    */ true,
							/*querylabel    */ 6,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "eventType",
							/*dbfieldname   */ "AUDIT_EVENT_EVENTTYPE",
							/*type          */ "java.lang.Integer",
							/*dbtype        */ "INT",
							/*length        */ 0,
							/*dtoindex      */ 4,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Event Type",
							/*comment       */ "",
							/*queryfield    */ true,
							/*querylabel    */ 2,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "result",
							/*dbfieldname   */ "AUDIT_EVENT_RESULT",
							/*type          */ "java.lang.Integer",
							/*dbtype        */ "INT",
							/*length        */ 0,
							/*dtoindex      */ 5,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Result: 0,1,2",
							/*comment       */ "",
							/*queryfield    */ true,
							/*querylabel    */ 2,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "srcID",
							/*dbfieldname   */ "AUDIT_EVENT_SRCID",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 6,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Source ID",
							/*comment       */ "",
							/*queryfield    */ true,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "auditSrcType",
							/*dbfieldname   */ "AUDIT_EVENT_AUDITSRCTYPE",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 7,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Audit Source Type",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "siteID",
							/*dbfieldname   */ "AUDIT_EVENT_SITEID",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 8,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Site ID",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "srcIPAddrChain",
							/*dbfieldname   */ "AUDIT_EVENT_SRCIPADDRCHAIN",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 9,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Source IP-Address Chain",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "destID",
							/*dbfieldname   */ "AUDIT_EVENT_DESTID",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 10,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Destination ID",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "destIPAddr",
							/*dbfieldname   */ "AUDIT_EVENT_DESTIPADDR",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 11,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Destination IP-Address",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "userID",
							/*dbfieldname   */ "AUDIT_EVENT_USERID",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 12,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "User ID",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "userRole",
							/*dbfieldname   */ "AUDIT_EVENT_USERROLE",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 13,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "User Role",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "trID",
							/*dbfieldname   */ "AUDIT_EVENT_TRID",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 128,
							/*dtoindex      */ 14,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Transaction ID",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "errorMsg",
							/*dbfieldname   */ "AUDIT_EVENT_ERRORMSG",
							/*type          */ "java.lang.String",
							/*dbtype        */ "varchar",
							/*length        */ 64,
							/*dtoindex      */ 15,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Error Message",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 1,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			,
			new DTOFieldDef(
							/*name          */ "xml",
							/*dbfieldname   */ "AUDIT_EVENT_XML",
							/*type          */ "byte[]",
							/*dbtype        */ "BLOB",
							/*length        */ 0,
							/*dtoindex      */ 16,
							/*own           */ "",
							/*init          */ "",
							/*primary       */ false,
							/*foreign       */ "",
							/*description   */ "Audit Event as byte[]",
							/*comment       */ "",
							/*queryfield    */ false,
							/*querylabel    */ 0,
							/*tablename     */ "AUDIT_EVENT",
							/*dbFieldLength */ -1,
							/*auditPolicy   */ 17,
							/*optionalState */	0,
							/*mpath         */ null
			)
			},
			new int[] {0});
	// Registers the primary key each time a handle is constructed, so DtoKeyHolder knows the key
	// before any DTO of this type is written.
	initDtoKeyHolder();
    }



    /**
     * Adds a copy of the Pk definition under the name "AuditEventDto" to the singleton key holder.
     * The arguments duplicate the constructor's first field definition, so a change to the Pk
     * column must be made in both places to keep them consistent.
     */
    public static void initDtoKeyHolder()
    {
    	
        DtoKeyHolder.getInstance().addPrimary("AuditEventDto",
        	new DTOFieldDef(
				/*name          */ "Pk",
				/*dbfieldname   */ "AUDIT_EVENT_PK",
				/*type          */ "java.lang.String",
				/*dbtype        */ "char",
				/*length        */ 128,
				/*dtoindex      */ 0,
				/*own           */ "",
				/*init          */ "",
				/*primary       */ true,
				/*foreign       */ "",
				/*description   */ "The primary key",
				/*comment       */ "",
				/*queryfield    */ false,
				/*querylabel    */ 1,
				/*tablename     */ "AUDIT_EVENT",
				/*dbFieldLength */ -1,
				/*auditPolicy   */ 17,
				/*optionalState */	0,
				/*mpath         */ null 
							));
        }

    /**
     * Custom deserialization hook; it re-registers the primary key so a handle read back from a
     * stream leaves the key holder populated, just as construction does.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException
	{
		initDtoKeyHolder();
	}

    /**
     * Fills indexes 0 to 15 with placeholder values: a new GUID key, the current time, 0 for both
     * integer fields, and each string field set to its own field name, for example index 1 becomes
     * "msgID". Index 16, the xml byte array, is not set here.
     */
    public static void setDtoDefValues(AuditEventDto dto) throws Exception
    {
    	// A fresh GUID on every call, so two DTOs filled with defaults never share a primary key.
    	dto.setDtoValueFast(0, Utilities.generateGUID(new Object()));
		dto.setDtoValueFast(1, "msgID");
		dto.setDtoValueFast(2, "patID");
		dto.setDtoValueFast(3, new java.util.Date());
		// Integer fields at indexes 4 and 5 start at 0; index 5's description lists 0, 1 and 2 as
		// its values.
		dto.setDtoValueFast(4, new Integer(0));
		dto.setDtoValueFast(5, new Integer(0));
		dto.setDtoValueFast(6, "srcID");
		dto.setDtoValueFast(7, "auditSrcType");
		dto.setDtoValueFast(8, "siteID");
		dto.setDtoValueFast(9, "srcIPAddrChain");
		dto.setDtoValueFast(10, "destID");
		dto.setDtoValueFast(11, "destIPAddr");
		dto.setDtoValueFast(12, "userID");
		dto.setDtoValueFast(13, "userRole");
		dto.setDtoValueFast(14, "trID");
		dto.setDtoValueFast(15, "errorMsg");
	}


    /**
     * Creates an empty AuditEventDto, stores it in the inherited dto field, and returns that same
     * instance, so a later call replaces the stored reference.
     */
    public DtoBase getNewDto() throws Exception
    {
        dto = new AuditEventDto();
        return dto;
    }

	/**
	 * Entry point for a single-DTO insert; a new empty map is passed, so foreign keys can only
	 * come from the DTO's own parent links, not from DTOs written earlier in the same call chain.
	 */
	public int insert(DBConnect dbconn,
	                     DtoBase dto,
						 FastVecInt dtoHandles,
						 DTOBaseHandle[] baseHandles) throws Exception
	{
		return _insert(dbconn, dto, dtoHandles, baseHandles, new HashMap<String, DtoBase>());
	}

	/**
	 * Same as insert but decides per DTO between UPDATE and INSERT; it also starts with an empty
	 * reference map.
	 */
	public int insertOrUpdate(DBConnect dbconn,
	                     DtoBase dto,
						 FastVecInt dtoHandles,
						 DTOBaseHandle[] baseHandles) throws Exception
	{
		return _insertOrUpdate(dbconn, dto, dtoHandles, baseHandles, new HashMap<String, DtoBase>());
	}
	
	/**
	 * Inserts the DTO when index 0 is pending and returns the count reported by
	 * executeInsertUpdate, or 0 when 0 is not in dtoHandles. The map is shared with other handles
	 * during one write so children can copy keys from parents inserted before them.
	 */
	public int _insert(DBConnect dbconn,
	                     DtoBase dtoB,
	                     FastVecInt dtoHandles,
	                     DTOBaseHandle[] baseHandles,
	                     HashMap<String, DtoBase> map ) throws Exception
	{
		AuditEventDto dto = (AuditEventDto)dtoB;
		int modified = 0;
		// The pending-handle check makes repeated calls harmless: after a successful run 0 is
		// removed, so a second call returns 0 without touching the database.
		if(dtoHandles.contains(0))
		{
			// Any primary key still null gets a GUID before the insert; keys that are already set
			// are kept unchanged.
			for(int i=0; i<pKIndexes.length; i++)
			{
				if(dto.getDtoValue(pKIndexes[i]) == null)
				{
					dbconn.stl().debug("One of the PrimaryKey(s) is empty -> generate it for (DTO.index >" + i + ")");
					dto.setDtoValueFast(pKIndexes[i], Utilities.generateGUID(new Object()) );
				}
			}

			// Each foreign key that is still null is copied from the matching parent's value at
			// the parent index; keys that are already set are left unchanged.
			for(int i=0; i < vecForeign.size(); i++)
			{
				ForeignHolder foreignHolder = (ForeignHolder)vecForeign.elementAt(i);
			    if(dto.getDtoValue(foreignHolder.getMyIndex()) == null )
			    {
					dbconn.stl().debug("One of the ForeignKey(s) is empty -> generate it for (DTO.index >" + foreignHolder.getMyIndex()+ ")");
			    	dbconn.stl().debug("Try to get ForeignKey from refMap: >" + foreignHolder.getDtoName()+ " with index >" + foreignHolder.getParentIndex() );
					// The map takes precedence over the DTO's parent link. A parent inserted
					// earlier in the same call chain therefore supplies the key it just received,
					// even when that key was generated moments ago.
					DtoBase parent = map.get(foreignHolder.getDtoName());
					if(parent == null)
					{
						dbconn.stl().trace("Parent from refMap is null ! ParentDTO: >" + foreignHolder.getDtoName()+ " with index >" + foreignHolder.getParentIndex() + " try to get it from ParentDTO ...");
						parent = dto.getParentDto(foreignHolder.getDtoDictIndex());
					}
					// Both failures throw before any SQL is built, so the DTO stays pending in
					// dtoHandles and nothing is written for it.
					if(parent == null) throw new Exception("ParentDTO (" + foreignHolder.getDtoName() +") not found. ");
					Object objForeign = parent.getValues()[foreignHolder.getParentIndex()];
					if(objForeign == null) throw new Exception("ParentDTO (" + foreignHolder.getDtoName() +") found but PrimaryKey (index:"+  foreignHolder.getParentIndex() + " for this ForeignKey is empty");
					dto.setDtoValueFast(foreignHolder.getMyIndex(), objForeign);
			    }
			}
			// Insert writes all values, so the modified flags are cleared
			dto.setAllModifiedFields(false);
			// Registers this DTO after its keys are complete, so a handle processed later in the
			// same call chain can resolve its foreign keys from it.
			map.put("AuditEventDto", dto);
			PreparedStatement sql;
			// The INSERT is built from all current values and the field list, not from the
			// modified flags cleared just above.
			sql = createInsertSql(dbconn, dto.getValues(), getFields());
			modified  += dbconn.executeInsertUpdate(sql);
			// Removal happens only after the statement runs; if execution throws, 0 stays in
			// dtoHandles.
			dtoHandles.remove(0);
		}
		return modified;
	}
	
	/**
	 * Chooses UPDATE when every primary key already holds a real value, otherwise INSERT. For
	 * example, Pk "abc" on a modified DTO yields an UPDATE. A null Pk gets a GUID and yields an
	 * INSERT. Pk "abc" on an unmodified DTO yields no statement, a return of 0, and 0 still
	 * removed from dtoHandles.
	 */
	public int _insertOrUpdate(DBConnect dbconn,
	                     DtoBase dtoB,
	                     FastVecInt dtoHandles,
	                     DTOBaseHandle[] baseHandles,
	                     HashMap<String, DtoBase> map ) throws Exception
	{
		AuditEventDto dto = (AuditEventDto)dtoB;
		int modified = 0;
		if(dtoHandles.contains(0))
		{
			
			// Starts as an update and switches to insert as soon as any key is missing or marked
			// as a preferred insert value.
			boolean isUpdate = true;
			
			for(int i=0; i<pKIndexes.length; i++)
			{
				Object pkObj =  dto.getDtoValue(pKIndexes[i]) ;
				// A PreferedInsertPkValue marks a key that the caller wants used for an insert; it
				// forces the insert path even though the slot is not null.
				if(pkObj == null || pkObj instanceof com.melvitro.dto.base.PreferedInsertPkValue )
				{
				    if( pkObj == null )
				    {
						dbconn.stl().debug("One of the PrimaryKey(s) is empty -> generate it for (DTO.index >" + i + ")");
						dto.setDtoValueFast(pKIndexes[i], Utilities.generateGUID(new Object()) );
				    }
				    else
				    {
				    	dbconn.stl().debug("PreferedInsertPkValue found for (DTO.index >" + i + ")");
				    	// Unwraps the marker so the row is written with the key returned by
				    	// getPkFor rather than with the marker object itself.
				    	dto.setDtoValueFast(pKIndexes[i], com.melvitro.dto.base.PreferedInsertPkValue.class.cast(pkObj).getPkFor() );
				    }
				    // One missing or marked key is enough to insert the whole row; the loop keeps
				    // running so every other key slot is still filled.
				    isUpdate = false;
				}
			}
			
			for(int i=0; i < vecForeign.size(); i++)
			{
				ForeignHolder foreignHolder = (ForeignHolder)vecForeign.elementAt(i);
			    if(dto.getDtoValue(foreignHolder.getMyIndex()) == null )
			    {
			    	dbconn.stl().debug("One of the ForeignKey(s) is empty -> generate it for (DTO.index >" + foreignHolder.getMyIndex()+ ")");
			    	dbconn.stl().debug("Try to get ForeignKey from refMap: >" + foreignHolder.getDtoName()+ " with index >" + foreignHolder.getParentIndex() );
					DtoBase parent = map.get(foreignHolder.getDtoName());
					if(parent == null)
					{
						dbconn.stl().trace("Parent from refMap is null ! ParentDTO: >" + foreignHolder.getDtoName()+ " with index >" + foreignHolder.getParentIndex() + " try to get it from ParentDTO ...");
						parent = dto.getParentDto(foreignHolder.getDtoDictIndex());
					}
					if(parent == null) throw new Exception("ParentDTO (" +foreignHolder.getDtoName() +") not found. ");
					Object objForeign = parent.getValues()[foreignHolder.getParentIndex()];
					if(objForeign == null) throw new Exception("ParentDTO (" + foreignHolder.getDtoName()+") found but PrimaryKey (index:"+  foreignHolder.getParentIndex() + " for this ForeignKey is empty");
					dto.setDtoValueFast(foreignHolder.getMyIndex(), objForeign);
			    }
			}
			
			// Registered before the SQL runs, even on the update path where the statement may then
			// be skipped, so dependent DTOs can still read its keys.
			map.put("AuditEventDto", dto);
	
			PreparedStatement sql;
			if(isUpdate)
			{
				// Unlike updateWithPk, this check uses areKeysNotNull rather than
				// arePrimaryKeysNotNull. An unmodified DTO produces no statement.
				if( areKeysNotNull(dto.getValues(), "AuditEventDto") && dto.isDtoModified())
				{
					// The modified-field flags are passed to the statement builder and are not
					// cleared on this path.
					sql = createUpdateSql(dbconn, dto.getValues(), getFields(), dto.getAllModifiedFields());
					modified += dbconn.executeInsertUpdate(sql);
					dtoHandles.remove(0);
				}
				else
				{
					// When the update is skipped, the handle is still removed, so the DTO is
					// treated as handled and returns 0.
					dbconn.stl().trace("No AuditEventDto.update   Dto Primary or Foreign null or DTO has not been modified.  and remove Dto from vecDtoHandles !!!! ");
					dtoHandles.remove(0);
				}
			}
			else
			{
				// Insert writes all values, so the modified flags are cleared
				dto.setAllModifiedFields(false);
				// Flags were cleared just above, so after a successful insert the DTO reports no
				// pending modifications.
				sql = createInsertSql(dbconn, dto.getValues(), getFields());
				modified += dbconn.executeInsertUpdate(sql);
				dtoHandles.remove(0);
			}
		}
		// Holds at most one executeInsertUpdate result, because each path runs a single statement
		// or none.
		return modified;
	}

	
	/**
	 * Updates an existing row identified by its primary key; no keys are generated and no foreign
	 * keys are resolved. It returns 0 when 0 is not pending, when a primary key is null, or when
	 * the DTO is unmodified.
	 */
	public int updateWithPk(DBConnect dbconn,
	                     DtoBase dtoB,
	                     FastVecInt dtoHandles,
	                     DTOBaseHandle[] baseHandles) throws Exception
	{
		AuditEventDto dto = (AuditEventDto)dtoB;
		int modified = 0;
		if(dtoHandles.contains(0))
		{
			dbconn.stl().debug("Start SQL-updateWithPk at:AuditEventDto");
			// Both branches remove 0, so a skipped update is not retried by a later call.
			if(arePrimaryKeysNotNull(dto.getValues(),"AuditEventDto") && dto.isDtoModified())
			{
				PreparedStatement sql = createUpdateSql(dbconn, dto.getValues(), getFields(),dto.getAllModifiedFields());
				modified  += dbconn.executeInsertUpdate(sql);
				dtoHandles.remove(0);
			}
			else
			{
				dbconn.stl().debug("No AuditEventDto.updateWithPk   Dto Primary or Foreign null or DTO has not been modified.  and remove Dto from vecDtoHandles !!!! ");
				dtoHandles.remove(0);
			}
		}
		return modified;
	}
	
	/**
	 * Deletes the row for the DTO's primary key and returns the executeInsertUpdate count. A null
	 * primary key skips the statement but still removes 0 from dtoHandles.
	 */
	public int deleteWithPk(DBConnect dbconn,
	                     DtoBase dtoB,
	                     FastVecInt dtoHandles,
	                     DTOBaseHandle[] baseHandles) throws Exception
	{
		AuditEventDto dto = (AuditEventDto)dtoB;
		int modified = 0;
		if(dtoHandles.contains(0))
		{
			dbconn.stl().debug("Start SQL-deleteWithPk at:AuditEventDto");
			// The negated check sends the null-key case to the skip branch first; only complete
			// keys reach the DELETE.
			if(!arePrimaryKeysNotNull(dto.getValues(),"AuditEventDto"))
			{
				dbconn.stl().debug("No AuditEventDto.deleteWithPk Dto Primary null  and remove Dto from vecDtoHandles !!!! ");
				dtoHandles.remove(0);
			}
			else
			{
				PreparedStatement sql;
				// Only the values and field list are passed; modified flags play no part in a
				// delete.
				sql = createDeleteSql(dbconn, dto.getValues(), getFields());
				modified  += dbconn.executeInsertUpdate(sql);
				dtoHandles.remove(0);
			}
		}
		return modified;
	}
	
	/**
	 * Loads the default placeholder values into the given DTO and then records its DTO name in the
	 * caller's vector.
	 */
	public void fillAllDefault( AuditEventDto dto, Vector<String> vec) throws Exception
    {
		AuditEventDtoHandle.setDtoDefValues(dto);
		// The name is appended on every call, so the vector can hold "AuditEventDto" more than
		// once.
		vec.add("AuditEventDto");
    }


}
