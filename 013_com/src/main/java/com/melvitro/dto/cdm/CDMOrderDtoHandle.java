/*
 * Describes how CDMOrderDto maps to the CDM_ORDER columns and writes it through DBConnect. The
 * constructor hands DTOBaseHandle one field definition per DTO slot plus the primary-key index
 * list {0}, and registers the id key with the shared DtoKeyHolder. The write methods each act only
 * when dtoHandles contains 0, the dtoDictIndex that CDMOrderDto sets. Each builds a prepared
 * statement with the base class helpers, runs it and removes 0, so the same DTO is not written
 * twice. The insert paths first fill empty keys, taking foreign keys from a name-keyed map of DTOs
 * already written in the same call, or else from the DTO's parent.
 */
package com.melvitro.dto.cdm;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoKeyHolder;
import com.melvitro.dto.base.FastVecInt;
import com.melvitro.dto.base.ForeignHolder;
import com.melvitro.dto.base.PreferedInsertPkValue;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.db.DBConnect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class CDMOrderDtoHandle extends DTOBaseHandle
{
	private static final long serialVersionUID = 1L;

	/**
	 * Goes through the constructor, so the new handle also re-registers the id key with
	 * DtoKeyHolder.
	 */
	public DTOBaseHandle getNewHandle()
	{
		return new CDMOrderDtoHandle();
	}
	
	public CDMOrderDtoHandle() 
	{
		// Passes the DTO name and package, the CDM_ORDER name that prefixes every column, and one
		// DTOFieldDef per slot. The sixth argument of each DTOFieldDef runs 0 to 10 in the same
		// order as the slot constants in CDMOrderDto; keeping both in the same order is what lets
		// values[i] line up with field definition i.
		super(	"CDMOrderDto",
				"com.melvitro.dto.cdm",
				"CDM_ORDER",
				"",
				0,
				new Object[]{

						new DTOFieldDef(
							"id",
							"CDM_ORDER_ID",
							"java.lang.String",
							"char",
							128,
							0,
							"",
							"",
							true,
							"",
							"Eindeutiger Identifier des Loeschauftrags (primary key) ",
							"",
							false,
							1,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"orderid",
							"CDM_ORDER_ORDERID",
							"java.lang.String",
							"varchar",
							128,
							1,
							"",
							"",
							false,
							"",
							"Gemeinsamer identifier aller Loeschauftrae_ge, welche aus einem Auftrag des PAP - ueber die addOrder Schnittstelle - entstanden sind. ",
							"",
							true,
							1,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"status",
							"CDM_ORDER_STATUS",
							"java.lang.Integer",
							"INT",
							1,
							2,
							"",
							"",
							false,
							"",
							"Status des Loeschauftrags ",
							"",
							false,
							2,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"bpkgh",
							"CDM_ORDER_BPKGH",
							"java.lang.String",
							"varchar",
							128,
							3,
							"",
							"",
							false,
							"",
							"Die bPK-GH des Patienten ",
							"",
							false,
							1,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"homecomid",
							"CDM_ORDER_HOMECOMID",
							"java.lang.String",
							"varchar",
							128,
							4,
							"",
							"",
							false,
							"",
							"Die HomeCommunityId zu der die lpid gehoert",
							"",
							false,
							1,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"lpid",
							"CDM_ORDER_LPID",
							"java.lang.String",
							"varchar",
							128,
							5,
							"",
							"",
							false,
							"",
							"Die L-PID des Patienten ",
							"",
							false,
							1,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"type",
							"CDM_ORDER_TYPE",
							"java.lang.Integer",
							"INT",
							1,
							6,
							"",
							"",
							false,
							"",
							"Auftragtyp, d.h. Was soll geloescht werden",
							"",
							false,
							2,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"docid",
							"CDM_ORDER_DOCID",
							"java.lang.String",
							"varchar",
							256,
							7,
							"",
							"",
							false,
							"",
							"Eine ownDocument_setId eines Dokuments, wenn @tpye=-1 sonst leer (null)",
							"",
							false,
							1,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"timestamp",
							"CDM_ORDER_TIMESTAMP",
							"java.util.Date",
							"DATE",
							3,
							8,
							"",
							"",
							false,
							"",
							"Wird vom PAP bereitgestellt ",
							"",
							false,
							6,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"cddstatus",
							"CDM_ORDER_CDDSTATUS",
							"java.lang.Integer",
							"INT",
							1,
							9,
							"",
							"",
							false,
							"",
							"Der Status Code, welcher vom CDD bei der Bestaetigung eines Loe_schauftrags (confirmOrder) zurueckgeliefert wird ",
							"",
							false,
							2,
							"CDM_ORDER",
							-1,
							19,
							0,
							null),
						new DTOFieldDef(
							"cddrqcnt",
							"CDM_ORDER_CDDRQCNT",
							"java.lang.Integer",
							"INT",
							1,
							10,
							"",
							"",
							false,
							"",
							"Ein ganzzahliger Wert, welcher angibt, wie oft der Auftrag bereits vom CDM zur Verfuegung gestellt wurde ",
							"",
							false,
							2,
							"CDM_ORDER",
							-1,
							19,
							0,
							null
						)
						},
				
				/* Array with keys building index of primarykey */				
				new int[]{ 0});	

		// Runs on every construction, so each new handle, including those from getNewHandle,
		// repeats the registration.
		initDtoKeyHolder();
	}
	
	/**
	 * Registers id as the primary key of CDMOrderDto in the DtoKeyHolder singleton. Its
	 * DTOFieldDef repeats the first entry in the constructor and must be changed along with it.
	 */
	public static void initDtoKeyHolder()
	{
		DtoKeyHolder.getInstance().addPrimary("CDMOrderDto", 
			new DTOFieldDef(
							"id",
							"CDM_ORDER_ID",
							"java.lang.String",
							"char",
							128,
							0,
							"",
							"",
							true,
							"",
							"Eindeutiger Identifier des Loeschauftrags (primary key) ",
							"",
							false,
							1,
							"CDM_ORDER",
							-1,
							19,
							0,
							null)
				);	
	}
	
	/**
	 * Java serialization calls this hook when a handle is deserialized, so the key registration is
	 * redone in the process that reads it.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{		
		initDtoKeyHolder();		
	}

	/**
	 * Fills every slot with a default: a newly generated GUID for id, the field's own name as text
	 * for the string slots, 0 for the integer slots and the current time for timestamp. It goes
	 * through setDtoValueFast rather than the typed setters.
	 */
	public static void setDtoDefValues(CDMOrderDto dto) throws Exception
	{
		// ** values set for att: Id **
		dto.setDtoValueFast(0
			,Utilities.generateGUID(new Object()));
		// ** values set for att: Orderid **
		dto.setDtoValueFast(1
			,"orderid");
		// ** values set for att: Status **
		dto.setDtoValueFast(2
			,new Integer(0));
		// ** values set for att: Bpkgh **
		dto.setDtoValueFast(3
			,"bpkgh");
		// ** values set for att: Homecomid **
		dto.setDtoValueFast(4
			,"homecomid");
		// ** values set for att: Lpid **
		dto.setDtoValueFast(5
			,"lpid");
		// ** values set for att: Type **
		dto.setDtoValueFast(6
			,new Integer(0));
		// ** values set for att: Docid **
		dto.setDtoValueFast(7
			,"docid");
		// ** values set for att: Timestamp **
		dto.setDtoValueFast(8
			,new Date());
		// ** values set for att: Cddstatus **
		dto.setDtoValueFast(9
			,new Integer(0));
		// ** values set for att: Cddrqcnt **
		dto.setDtoValueFast(10
			,new Integer(0));
		
	}


	
	/**
	 * Keeps the new DTO in the inherited dto field as well as returning it, so each call replaces
	 * that reference.
	 */
	public DtoBase getNewDto() throws Exception
	{
		dto =  new CDMOrderDto();
		return dto;
	}
	
	/**
	 * Both public entry points start with an empty map, so foreign keys are looked up only among
	 * DTOs stored in the map during this one call.
	 */
	public int insert(DBConnect dbconn, DtoBase dto, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles) throws Exception 
	{
		return _insert(dbconn,dto,dtoHandles,baseHandles,new HashMap<String,DtoBase>());
	}

	public int insertOrUpdate(DBConnect dbconn, DtoBase dto, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles) throws Exception 
	{
		return _insertOrUpdate(dbconn,dto,dtoHandles,baseHandles,new HashMap<String,DtoBase>());
	}

	/**
	 * If dtoHandles does not contain 0, nothing is written and 0 is returned.
	 */
	public int _insert(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles, HashMap<String,DtoBase> map) throws Exception 
	{
		CDMOrderDto dto = (CDMOrderDto) dtoB;
		int modified = 0;
		
		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			// generate missing primary keys
			for (int i = 0; i < pKIndexes.length; i++) 
			{
				// Each null primary-key slot listed in pKIndexes gets a new GUID before the insert
				// statement is built.
				if (dto.getDtoValue(pKIndexes[i]) == null) 
				{
					dbconn.stl().debug("One of the PrimaryKey(s) is empty -> generate it for (DTO.index >" + i + ")");
					dto.setDtoValueFast(pKIndexes[i],Utilities.generateGUID(new Object()));
				}
			}

			// Each empty foreign-key slot is copied from a parent's key slot; the parent is looked
			// up in map by DTO name first and through getParentDto second. Example: a holder
			// naming DTO X with parent index 0 takes X's values[0]. If X is found in neither
			// place, or its values[0] is null, an exception is thrown before any SQL runs.
			for (int i = 0; i < vecForeign.size(); i++) 
			{
				ForeignHolder foreignHolder = (ForeignHolder) vecForeign.elementAt(i);
				if (dto.getDtoValue(foreignHolder.getMyIndex()) == null) 
				{
					dbconn.stl().debug("One of the ForeignKey(s) is empty -> generate it for (DTO.index >" + foreignHolder.getMyIndex() + ")");
					dbconn.stl().debug("Try to get ForeignKey from refMap: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex());
					
					DtoBase parent = map.get(foreignHolder.getDtoName());
					if (parent == null) 
					{
						dbconn.stl().trace("Parent from refMap is null ! ParentDTO: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex() + " try to get it from ParentDTO ...");
						parent = dto.getParentDto(foreignHolder.getDtoDictIndex());
					}
					if (parent == null) 
					{
						throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") not found. ");
					}
					
					Object objForeign = parent.getValues()[foreignHolder.getParentIndex()];
					if (objForeign == null)
						throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") found but PrimaryKey (index:" + foreignHolder.getParentIndex() + " for this ForeignKey is empty");
					
					dto.setDtoValueFast(foreignHolder.getMyIndex(), objForeign);
				}
			}

			// The flags are cleared because the insert statement is built from all values, not
			// from the flags, and the DTO then starts with no pending changes.
			dto.setAllModifiedFields(false);
			/* now at this state DTO is ready and valid -> push DTO into Map for recursion */
			map.put("CDMOrderDto",dto);
			 
			// The count returned by executeInsertUpdate is added to modified, which becomes the
			// return value.
			PreparedStatement sql = createInsertSql(dbconn,dto.getValues(),getFields());			
			modified += dbconn.executeInsertUpdate(sql);
						
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		return modified;
	}
	
	public int _insertOrUpdate(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles, HashMap<String,DtoBase> map) throws Exception 
	{
		CDMOrderDto dto = (CDMOrderDto) dtoB;		
		int modified = 0;

		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			// Starts as an update and switches to an insert as soon as any key slot is null or
			// holds a PreferedInsertPkValue.
			boolean isUpdate = true;
			// check primary Keys -> if a key is missing insert, else update
			for (int i = 0; i < pKIndexes.length; i++) {
				
				Object pkObj = dto.getDtoValue(pKIndexes[i]);
				// A null key gets a new GUID, and a PreferedInsertPkValue is replaced by the
				// result of its getPkFor. Example: an id holding a PreferedInsertPkValue takes
				// that value, and the row is inserted rather than updated.
				if ((pkObj == null) || (pkObj instanceof PreferedInsertPkValue) )
				{
					if (pkObj == null)
					{
						dbconn.stl().debug("One of the PrimaryKey(s) is empty -> generate it for (DTO.index >" + i + ")");
						dto.setDtoValueFast(pKIndexes[i],Utilities.generateGUID(new Object()));
					}
					else
					{
						dbconn.stl().debug("PreferedInsertPkValue found for (DTO.index >" + i + ")");
						dto.setDtoValueFast(pKIndexes[i],((PreferedInsertPkValue)pkObj).getPkFor() );
					}
					isUpdate = false;
				}
			}

			// Fills foreign keys the same way as _insert and throws the same exceptions.
			for (int i = 0; i < vecForeign.size(); i++) 
			{
				ForeignHolder foreignHolder = (ForeignHolder) vecForeign.elementAt(i);
				if (dto.getDtoValue(foreignHolder.getMyIndex()) == null) 
				{
					dbconn.stl().debug("One of the ForeignKey(s) is empty -> generate it for (DTO.index >" + foreignHolder.getMyIndex() + ")");
					dbconn.stl().debug("Try to get ForeignKey from refMap: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex());
					
					DtoBase parent = map.get(foreignHolder.getDtoName());
					if (parent == null) 
					{
						dbconn.stl().trace("Parent from refMap is null ! ParentDTO: >" + foreignHolder.getDtoName() + " with index >" + foreignHolder.getParentIndex() + " try to get it from ParentDTO ...");
						parent = dto.getParentDto(foreignHolder.getDtoDictIndex());
					}

					if (parent == null)
						throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") not found. ");

					Object objForeign = parent.getValues()[foreignHolder.getParentIndex()];
					if (objForeign == null)
						throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") found but PrimaryKey (index:" + foreignHolder.getParentIndex() + " for this ForeignKey is empty");
					
					dto.setDtoValueFast(foreignHolder.getMyIndex(), objForeign);
				}
			}

			/* now at this state DTO is ready and valid -> push DTO into Map for recursion */
			map.put("CDMOrderDto",dto);
			
			if (isUpdate)
			{
				// The update is skipped, and the handle still removed, when areKeysNotNull fails
				// or no slot is flagged modified; the caller then gets 0.
				if ((!areKeysNotNull(dto.getValues(),"CDMOrderDto"))||(!dto.isDtoModified()))
				{
					dbconn.stl().trace("No CDMOrderDto.update " +
							"  Dto Primary or Foreign null or DTO has not been modified." +
							"  and remove Dto from vecDtoHandles !!!! ");
					dtoHandles.remove(0);
					return 0;
				}
				
				// The modified flags are passed along with the values; unlike the insert branch,
				// this branch does not clear them.
				PreparedStatement sql = createUpdateSql(dbconn,dto.getValues(),getFields(),dto.getAllModifiedFields());
				modified += dbconn.executeInsertUpdate(sql);
			
			}
			else
			{
				// -----------------------  I N S E R T 	HERE !! -----------------------
				dto.setAllModifiedFields(false);
				PreparedStatement sql = createInsertSql(dbconn,dto.getValues(),getFields());
				modified += dbconn.executeInsertUpdate(sql);
			}
			
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		return modified;
	}
	
	/**
	 * Generates no keys and checks arePrimaryKeysNotNull rather than areKeysNotNull. A null key or
	 * an unmodified DTO returns 0 and removes the handle.
	 */
	public int updateWithPk(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles)
	throws Exception 
	{
		CDMOrderDto dto = (CDMOrderDto) dtoB;
		int modified = 0;
		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			dbconn.stl().debug("Start SQL-updateWithPk at:CDMOrderDto");
			
			if ((!arePrimaryKeysNotNull(dto.getValues(),"CDMOrderDto"))||(!dto.isDtoModified()))
			{
				dbconn.stl().debug("No CDMOrderDto.updateWithPk " +
						"  Dto Primary or Foreign null or DTO has not been modified." +
						"  and remove Dto from vecDtoHandles !!!! ");
				dtoHandles.remove(0);
				return 0;
			}
			
			PreparedStatement sql = createUpdateSql(dbconn,dto.getValues(),getFields(),dto.getAllModifiedFields());
			modified += dbconn.executeInsertUpdate(sql);
			
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		
		return modified;
	}

	/**
	 * Needs only non-null primary keys; the modified flags are not checked, so a DTO with no
	 * changes is still deleted.
	 */
	public int deleteWithPk(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles)
	throws Exception 
	{
		CDMOrderDto dto = (CDMOrderDto) dtoB;
		int modified = 0;
		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			dbconn.stl().debug("Start SQL-deleteWithPk at:CDMOrderDto");
			
			if (!arePrimaryKeysNotNull(dto.getValues(),"CDMOrderDto")) 
			{
				dbconn.stl().debug("No CDMOrderDto.deleteWithPk " +
						"Dto Primary null " +
						" and remove Dto from vecDtoHandles !!!! ");
				dtoHandles.remove(0);
				return 0;
			} 
			
			PreparedStatement sql = createDeleteSql(dbconn,dto.getValues(),getFields());
			modified += dbconn.executeInsertUpdate(sql);
			
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		
		return modified;
	}

	
	/**
	 * Fills defaults through setDtoDefValues and then appends the DTO name to vec, adding one
	 * entry per call even if the name is already there.
	 */
	public void fillAllDefault(CDMOrderDto dto,Vector<String> vec ) throws Exception
	{
		setDtoDefValues(dto);
		vec.add("CDMOrderDto");
	}

	
}
