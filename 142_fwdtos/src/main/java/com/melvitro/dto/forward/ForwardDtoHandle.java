/*
 * Maps ForwardDto onto table PFW and writes one DTO's row through DBConnect. The constructor
 * passes 26 column definitions, for slots 0 to 25, to DTOBaseHandle and registers the primary-key
 * definition with the DtoKeyHolder singleton; readObject repeats that registration after
 * deserialization. Both insert paths first fill null primary keys with GUIDs and null foreign keys
 * from a parent DTO. The HashMap passed through _insert and _insertOrUpdate receives the prepared
 * DTO under "ForwardDto", and foreign-key lookups that use the same map can find it there.
 */
package com.melvitro.dto.forward;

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

/**
 * Describes table PFW (the forward queue) for ForwardDto and performs its insert, update and delete. Each
 * operation acts only while handle index 0 is in dtoHandles, then removes it, so repeated calls
 * with the same vector do nothing and return 0.
 */
public class ForwardDtoHandle extends DTOBaseHandle
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each new handle runs the constructor again, so initDtoKeyHolder registers the key definition
	 * once more.
	 */
	public DTOBaseHandle getNewHandle()
	{
		return new ForwardDtoHandle();
	}
	
	public ForwardDtoHandle() 
	{
		// Field definitions are listed in slot order, and the sixth argument of each, 0..10, must
		// equal the matching ForwardDto constant. The trailing {0} marks Id as the only primary
		// key.
		super(	"ForwardDto",
				"com.melvitro.dto.forward",
				"PFW",
				"",
				0,
				new Object[]{

						new DTOFieldDef(
							"pk",
							"PFW_PK",
							"java.lang.String",
							"char",
							128,
							0,
							"",
							"",
							true,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"UID",
							"PFW_UID",
							"java.lang.String",
							"varchar",
							256,
							1,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"forwardType",
							"PFW_FT",
							"java.lang.String",
							"varchar",
							64,
							2,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"forwardChain",
							"PFW_FC",
							"java.lang.String",
							"varchar",
							256,
							3,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"destination",
							"PFW_DST",
							"java.lang.String",
							"varchar",
							512,
							4,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"serviceCfgName",
							"PFW_SCN",
							"java.lang.String",
							"varchar",
							256,
							5,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"transactionID",
							"PFW_TID",
							"java.lang.String",
							"varchar",
							256,
							6,
							"",
							"",
							false,
							"",
							"",
							"",
							true,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"creationNode",
							"PFW_CN",
							"java.lang.String",
							"varchar",
							256,
							7,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"creationDateTime",
							"PFW_CDT",
							"java.lang.Long",
							"LONG",
							1,
							8,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							5,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"forwardGroup",
							"PFW_GR",
							"java.lang.String",
							"varchar",
							256,
							9,
							"",
							"",
							false,
							"",
							"",
							"",
							true,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"touchedDateTime",
							"PFW_TDT",
							"java.util.Date",
							"DATE",
							1,
							10,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							6,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"retry",
							"PFW_RET",
							"java.lang.Integer",
							"INT",
							1,
							11,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							2,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"instCnt",
							"PFW_IC",
							"java.lang.Integer",
							"INT",
							1,
							12,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							2,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"orderStatus",
							"PFW_OST",
							"java.lang.String",
							"varchar",
							64,
							13,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"lastErr",
							"PFW_LE",
							"java.lang.String",
							"LONGTEXT",
							1,
							14,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"dataFile",
							"PFW_IL",
							"byte[]",
							"BLOB",
							1,
							15,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							0,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"statusHistory",
							"PFW_SH",
							"java.lang.String",
							"LONGTEXT",
							1,
							16,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"calling",
							"PFW_CALLING",
							"java.lang.String",
							"varchar",
							256,
							17,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"called",
							"PFW_CALLED",
							"java.lang.String",
							"varchar",
							256,
							18,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"patUid",
							"PFW_PAT",
							"java.lang.String",
							"varchar",
							256,
							19,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"styUid",
							"PFW_STY",
							"java.lang.String",
							"varchar",
							256,
							20,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"serUid",
							"PFW_SER",
							"java.lang.String",
							"varchar",
							256,
							21,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"errorStatus",
							"PFW_EST",
							"java.lang.String",
							"varchar",
							64,
							22,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"propsAsMap",
							"PFW_PM",
							"byte[]",
							"BLOB",
							1,
							23,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							0,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"props",
							"PFW_PRP",
							"byte[]",
							"BLOB",
							1,
							24,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							0,
							"PFW",
							-1,
							18,
							0,
							null),
						new DTOFieldDef(
							"active",
							"PFW_ACT",
							"java.lang.Integer",
							"INT",
							1,
							25,
							"",
							"",
							false,
							"",
							"",
							"",
							false,
							2,
							"PFW",
							-1,
							18,
							0,
							null)
						},
				
				/* Array with keys building index of primarykey */				
				new int[]{ 0});	

		// Runs on every construction, so DtoKeyHolder knows ForwardDto's key as soon as any handle
		// exists. What a repeated registration does depends on addPrimary.
		initDtoKeyHolder();
	}
	
	/**
	 * Builds a fresh copy of the slot 0 definition from the constructor. If the pk column name,
	 * type or size changes there, this copy must change too, or the key holder and the handle will
	 * disagree.
	 */
	public static void initDtoKeyHolder()
	{
		DtoKeyHolder.getInstance().addPrimary("ForwardDto", 
			new DTOFieldDef(
							"pk",
							"PFW_PK",
							"java.lang.String",
							"char",
							128,
							0,
							"",
							"",
							true,
							"",
							"",
							"",
							false,
							1,
							"PFW",
							-1,
							18,
							0,
							null)
				);	
	}
	
	/**
	 * Java serialization calls this private method when a handle is read back. State reached
	 * through DtoKeyHolder.getInstance() is not part of this object's stream, so the key is
	 * registered again in the receiving JVM.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{		
		initDtoKeyHolder();		
	}

	/**
	 * Fills every slot from 0 to 25 with a placeholder: a new GUID for the key, the field's own
	 * name for text columns, zero for number columns, the current time for touchedDateTime, and
	 * null for the byte[] slots 15, 23 and 24. For example, slot 2 ends up holding "forwardType"
	 * and slot 11 holds Integer 0. The slot numbers follow the constructor's order, so reordering
	 * the definitions means reordering these calls too.
	 */
	public static void setDtoDefValues(ForwardDto dto) throws Exception
	{
		// ** values set for att: Pk **
		dto.setDtoValueFast(0
			,Utilities.generateGUID(new Object()));
		// ** values set for att: UID **
		dto.setDtoValueFast(1
			,"UID");
		// ** values set for att: ForwardType **
		dto.setDtoValueFast(2
			,"forwardType");
		// ** values set for att: ForwardChain **
		dto.setDtoValueFast(3
			,"forwardChain");
		// ** values set for att: Destination **
		dto.setDtoValueFast(4
			,"destination");
		// ** values set for att: ServiceCfgName **
		dto.setDtoValueFast(5
			,"serviceCfgName");
		// ** values set for att: TransactionID **
		dto.setDtoValueFast(6
			,"transactionID");
		// ** values set for att: CreationNode **
		dto.setDtoValueFast(7
			,"creationNode");
		// ** values set for att: CreationDateTime **
		dto.setDtoValueFast(8
			,Long.valueOf(0));
		// ** values set for att: ForwardGroup **
		dto.setDtoValueFast(9
			,"forwardGroup");
		// ** values set for att: TouchedDateTime **
		dto.setDtoValueFast(10
			,new Date());
		// ** values set for att: Retry **
		dto.setDtoValueFast(11
			,Integer.valueOf(0));
		// ** values set for att: InstCnt **
		dto.setDtoValueFast(12
			,Integer.valueOf(0));
		// ** values set for att: OrderStatus **
		dto.setDtoValueFast(13
			,"orderStatus");
		// ** values set for att: LastErr **
		dto.setDtoValueFast(14
			,"lastErr");
		// ** values set for att: DataFile **
		dto.setDtoValueFast(15
			,null);
		// ** values set for att: StatusHistory **
		dto.setDtoValueFast(16
			,"statusHistory");
		// ** values set for att: Calling **
		dto.setDtoValueFast(17
			,"calling");
		// ** values set for att: Called **
		dto.setDtoValueFast(18
			,"called");
		// ** values set for att: PatUid **
		dto.setDtoValueFast(19
			,"patUid");
		// ** values set for att: StyUid **
		dto.setDtoValueFast(20
			,"styUid");
		// ** values set for att: SerUid **
		dto.setDtoValueFast(21
			,"serUid");
		// ** values set for att: ErrorStatus **
		dto.setDtoValueFast(22
			,"errorStatus");
		// ** values set for att: PropsAsMap **
		dto.setDtoValueFast(23
			,null);
		// ** values set for att: Props **
		dto.setDtoValueFast(24
			,null);
		// ** values set for att: Active **
		dto.setDtoValueFast(25
			,Integer.valueOf(0));
		
	}


	
	/**
	 * Also stores the new DTO in the inherited dto field, replacing whatever it held.
	 */
	public DtoBase getNewDto() throws Exception
	{
		dto =  new ForwardDto();
		return dto;
	}
	
	/**
	 * The map starts empty, and _insert adds this DTO only after the foreign-key loop, so parents
	 * for this DTO come from dto.getParentDto.
	 */
	public int insert(DBConnect dbconn, DtoBase dto, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles) throws Exception 
	{
		return _insert(dbconn,dto,dtoHandles,baseHandles,new HashMap<String,DtoBase>());
	}

	/**
	 * Starts an empty parent map just as insert does, so parents again come from dto.getParentDto.
	 */
	public int insertOrUpdate(DBConnect dbconn, DtoBase dto, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles) throws Exception 
	{
		return _insertOrUpdate(dbconn,dto,dtoHandles,baseHandles,new HashMap<String,DtoBase>());
	}

	/**
	 * Returns the sum of executeInsertUpdate results, or 0 when index 0 is absent. An exception
	 * during key filling or SQL leaves index 0 in dtoHandles, because removal is the last step.
	 */
	public int _insert(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles, HashMap<String,DtoBase> map) throws Exception 
	{
		ForwardDto dto = (ForwardDto) dtoB;
		int modified = 0;
		
		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			// generate missing primary keys
			for (int i = 0; i < pKIndexes.length; i++) 
			{
				// Only null slots get a GUID; any non-null key is kept as it is.
				if (dto.getDtoValue(pKIndexes[i]) == null) 
				{
					dbconn.stl().debug("One of the PrimaryKey(s) is empty -> generate it for (DTO.index >" + i + ")");
					dto.setDtoValueFast(pKIndexes[i],Utilities.generateGUID(new Object()));
				}
			}

			// For each inherited ForeignHolder whose slot is still null, the parent is looked up
			// by DTO name in the map first, then through dto.getParentDto with the holder's
			// dictionary index. For example, myIndex 3 with parentIndex 0 copies
			// parent.getValues()[0] into slot 3.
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
						// A missing parent, or a parent whose key slot is null, stops the call
						// with an exception before any SQL is built.
						throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") not found. ");
					}
					
					// getParentIndex indexes the parent's values array directly, so it must lie
					// within that parent's slot count.
					Object objForeign = parent.getValues()[foreignHolder.getParentIndex()];
					if (objForeign == null)
						throw new Exception("ParentDTO (" + foreignHolder.getDtoName() + ") found but PrimaryKey (index:" + foreignHolder.getParentIndex() + " for this ForeignKey is empty");
					
					dto.setDtoValueFast(foreignHolder.getMyIndex(), objForeign);
				}
			}

			// The flags are cleared before the insert, and the insert writes every value from
			// getValues() whatever the flags say.
			dto.setAllModifiedFields(false);
			/* now at this state DTO is ready and valid -> push DTO into Map for recursion */
			map.put("ForwardDto",dto);
			 
			// The DTO is already in the map at this point, so it stays there even if the statement
			// below throws.
			PreparedStatement sql = createInsertSql(dbconn,dto.getValues(),getFields());			
			modified += dbconn.executeInsertUpdate(sql);
						
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		return modified;
	}
	
	/**
	 * Chooses insert when any primary key is null or a PreferedInsertPkValue, and update
	 * otherwise; foreign keys are filled as in _insert. For example, a pk of "abc" leads to an
	 * update of the modified fields. A PreferedInsertPkValue in slot 0 is swapped for its
	 * getPkFor() result, and the row is then inserted with that key.
	 */
	public int _insertOrUpdate(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles, HashMap<String,DtoBase> map) throws Exception 
	{
		ForwardDto dto = (ForwardDto) dtoB;		
		int modified = 0;

		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			// Starts true and turns false as soon as one key needs a value, so a single missing
			// column in a multi-column key makes the whole call an insert.
			boolean isUpdate = true;
			// check primary Keys -> if a key is missing insert, else update
			for (int i = 0; i < pKIndexes.length; i++) {
				
				Object pkObj = dto.getDtoValue(pKIndexes[i]);
				// A PreferedInsertPkValue lets the caller choose the key of a new row. It is
				// replaced by its getPkFor() value, so the insert statement receives that value
				// rather than the wrapper.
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
			map.put("ForwardDto",dto);
			
			if (isUpdate)
			{
				// A null key column or an unmodified DTO writes nothing and returns 0. Index 0 is
				// still removed, so repeated calls with the same vector skip this DTO.
				if ((!areKeysNotNull(dto.getValues(),"ForwardDto"))||(!dto.isDtoModified()))
				{
					dbconn.stl().trace("No ForwardDto.update " +
							"  Dto Primary or Foreign null or DTO has not been modified." +
							"  and remove Dto from vecDtoHandles !!!! ");
					dtoHandles.remove(0);
					return 0;
				}
				
				// The modified-field flags go to createUpdateSql. Unlike the insert branch, this
				// branch leaves the flags set afterwards.
				PreparedStatement sql = createUpdateSql(dbconn,dto.getValues(),getFields(),dto.getAllModifiedFields());
				modified += dbconn.executeInsertUpdate(sql);
			
			}
			else
			{
				// -----------------------  I N S E R T 	HERE !! -----------------------
				dto.setAllModifiedFields(false);
				// The flags were cleared just above, as in _insert, and the statement writes all
				// values.
				PreparedStatement sql = createInsertSql(dbconn,dto.getValues(),getFields());
				modified += dbconn.executeInsertUpdate(sql);
			}
			
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		return modified;
	}
	
	/**
	 * Unlike _insertOrUpdate, this method neither generates keys nor fills foreign keys. A null
	 * primary key or an unmodified DTO skips the statement and returns 0 after index 0 is removed.
	 */
	public int updateWithPk(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles)
	throws Exception 
	{
		ForwardDto dto = (ForwardDto) dtoB;
		int modified = 0;
		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			dbconn.stl().debug("Start SQL-updateWithPk at:ForwardDto");
			
			if ((!arePrimaryKeysNotNull(dto.getValues(),"ForwardDto"))||(!dto.isDtoModified()))
			{
				dbconn.stl().debug("No ForwardDto.updateWithPk " +
						"  Dto Primary or Foreign null or DTO has not been modified." +
						"  and remove Dto from vecDtoHandles !!!! ");
				dtoHandles.remove(0);
				return 0;
			}
			
			PreparedStatement sql = createUpdateSql(dbconn,dto.getValues(),getFields(),dto.getAllModifiedFields());
			// Adds whatever executeInsertUpdate returns for the single update statement.
			modified += dbconn.executeInsertUpdate(sql);
			
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		
		return modified;
	}

	/**
	 * Checks only the primary key, not whether the DTO was modified, so an unchanged DTO still
	 * produces a delete statement.
	 */
	public int deleteWithPk(DBConnect dbconn, DtoBase dtoB, FastVecInt dtoHandles,DTOBaseHandle[] baseHandles)
	throws Exception 
	{
		ForwardDto dto = (ForwardDto) dtoB;
		int modified = 0;
		// is this Handle (index) found in FastIntVector ..
		if (dtoHandles.contains(0)) 
		{
			dbconn.stl().debug("Start SQL-deleteWithPk at:ForwardDto");
			
			if (!arePrimaryKeysNotNull(dto.getValues(),"ForwardDto")) 
			{
				dbconn.stl().debug("No ForwardDto.deleteWithPk " +
						"Dto Primary null " +
						" and remove Dto from vecDtoHandles !!!! ");
				dtoHandles.remove(0);
				return 0;
			} 
			
			// createDeleteSql receives all values and field definitions; the only check before it
			// is the primary-key check above.
			PreparedStatement sql = createDeleteSql(dbconn,dto.getValues(),getFields());
			modified += dbconn.executeInsertUpdate(sql);
			
			// remove Handle from vector
			dtoHandles.remove(0);
		}
		
		return modified;
	}

	
	/**
	 * Appends the name on every call, so two calls with the same vector add "ForwardDto" twice.
	 */
	public void fillAllDefault(ForwardDto dto,Vector<String> vec ) throws Exception
	{
		setDtoDefValues(dto);
		vec.add("ForwardDto");
	}

	
}
