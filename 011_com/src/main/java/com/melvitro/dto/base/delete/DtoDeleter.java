/*
 * Deletes a DTO and, recursively, everything reachable through its child slots, sending each
 * prepared DELETE through DBConnect. deleteTree first deletes the root by primary key and then
 * walks the children. Each child list is removed either one row at a time by primary key or with
 * one statement on the foreign key that points at the parent, and then each element's own children
 * are walked. Handles come from a private DtoGroupCreatorHolder.
 */
package com.melvitro.dto.base.delete;

import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoOutputListner;
import com.melvitro.dto.base.ForeignHolder;
import com.melvitro.dto.base.creator.DtoGroupCreatorHolder;
import com.melvitro.dto.db.DBConnect;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Vector;

public class DtoDeleter
{
	private DeleteHandle deleteHandle;
	private DtoGroupCreatorHolder groupCreatorHolder = new DtoGroupCreatorHolder();
	private DBConnect connect ;
	private DtoOutputListner listener;
	private DeleteListener delListener ;
	
	public DtoDeleter(DBConnect connect)
	{
		this.connect = connect ;
	}
	
	/**
	 * The private steps read deleteHandle and delListener, so these must be set here first; the
	 * parent row goes before its children.
	 */
	public void deleteTree(DtoBase dto,DeleteHandle deleteHandle) throws Exception
	{
		this.deleteHandle = deleteHandle ;
		this.listener = deleteHandle.getOutputListener();
		this.delListener = deleteHandle.getDeleteListener();
		deleteWithPk(dto);
		deleteChilds(dto);
	}

	private void deleteChilds(DtoBase dto) throws Exception
	{
		// Entries of childs are used as slot indexes for getDto; a null array ends the walk for
		// this DTO.
		short[] childs = dto.getChildsParentsDictMap();
		if (childs == null)
		{
			return;
		}
		
		for (int i = 0; i < dto.getChildEndIndex(); i++)
		{
			Object o = dto.getDto(childs[i]);
			if (o instanceof ArrayList<?>)
			{
				if (o != null && ((ArrayList<?>) o).size() > 0)
				{
					ArrayList<?> list = (ArrayList<?>) o;
					// The first element's dictionary index picks the path for the whole list:
					// types listed in getNoForeighnDtoDicts get one DELETE per element, all others
					// get a single DELETE keyed on the parent.
					if (contains(deleteHandle.getNoForeighnDtoDicts(), ((DtoBase)list.get(0)).getDtoDictIndex()  ))
					{
						for (int j = 0; j < list.size(); j++)
						{
							deleteWithPk((DtoBase) list.get(j));
						}
					} else{
						deleteWithForeign(list, dto);
					}
					for (int j = 0; j < list.size(); j++)
					{
						deleteChilds((DtoBase) list.get(j));
					}
				}
			} else
			{
				if (o != null)
				{
					deleteWithPk((DtoBase) o);
					deleteChilds((DtoBase) o);
				}
			}
		}
	}



	private void deleteWithForeign(ArrayList childs, DtoBase parent) throws Exception
	{
		if (delListener != null)
		{
			boolean normalflow = delListener.deleteWithForeign(childs, parent, connect);
			if (!normalflow )
			{
				return;
			}
		}
		
		// The holder is found from the first child only; the parent's value at the holder's parent
		// index and the child's column index go into createDeleteSql.
		ForeignHolder fholder = getForeignKeyFromChildIndex((DtoBase) childs.get(0), parent);
		DtoBase dto = (DtoBase) childs.get(0);

		DTOBaseHandle handle = groupCreatorHolder.getCreatorFac(dto.getDtoGroupIndex()).getDtoCreator(dto.getDtoDictIndex()).getDtoHandle();
		PreparedStatement sql = handle.createDeleteSql(connect,parent.getDtoValue(fholder.getParentIndex()),fholder.getMyIndex());
		connect.executeInsertUpdate(sql);
	}

	/**
	 * Takes the parent's primary-key values in order and scans the child's foreign holders for the
	 * first one whose child column equals that value. For example, parent pk 42 matches a holder
	 * whose column in the child holds 42. Throws if a parent key is null or nothing matches.
	 */
	private ForeignHolder getForeignKeyFromChildIndex(DtoBase child, DtoBase parent) throws Exception
	{
		DTOBaseHandle handleChild = groupCreatorHolder.getCreatorFac(child.getDtoGroupIndex())
				.getDtoCreator(child.getDtoDictIndex()).getDtoHandle();
		Vector childForeign = handleChild.getVecForeign();

		DTOBaseHandle handleparent = groupCreatorHolder.getCreatorFac(parent.getDtoGroupIndex())
				.getDtoCreator(parent.getDtoDictIndex()).getDtoHandle();
		int[] parentPks = handleparent.getpKIndexes();

		for (int i = 0; i < parentPks.length; i++)
		{
			Object o = parent.getDtoValue(parentPks[i]);
			if (o == null)
			{
				throw new Exception("DtoDeleter getForeignKeyFromChildIndex parent pk null " + parent);
			}

			for (int foreignIndex = 0; foreignIndex < childForeign.size(); foreignIndex++)
			{
				ForeignHolder fholder = (ForeignHolder) childForeign.get(foreignIndex);
				Object oo = child.getDtoValue(fholder.getMyIndex());
				if (o.equals(oo))
				{
					return fholder;
				}
			}
		}
		throw new Exception(
				"DtoDeleter getForeignKeyFromChildIndex key found in child parent>" + parent + " child >" + child);
	}

	public void deleteWithPk(DtoBase dto) throws Exception
	{	
		if (delListener != null)
		{
			boolean normalflow = delListener.deleteWithPk(dto,connect);
			if (!normalflow )
			{
				return;
			}
		}
		DTOBaseHandle handle = groupCreatorHolder.getCreatorFac(dto.getDtoGroupIndex()).getDtoCreator(dto.getDtoDictIndex())
				.getDtoHandle();

		// Throws before any SQL is built when arePrimaryKeysNotNull reports false.
		if (!handle.arePrimaryKeysNotNull(dto.getValues()) )
		{
			throw new Exception("DtoDeleter.deleteWithPk Dto Primary null  !!!!"+dto);
		}
		
		PreparedStatement sql = handle.createDeleteSql(connect,dto.getValues(), handle.getFields());
		connect.executeInsertUpdate(sql);
	}



	/**
	 * Linear scan; an empty array gives false.
	 */
	private boolean contains(short[] nofore, short dtoDictIndex)
	{
		for (int i = 0; i < nofore.length; i++)
		{
			if (nofore[i] == dtoDictIndex)
			{
				return true;
			}
		}
		return false;
	}

	
	public void setListener(DtoOutputListner l )
	{
		this.listener = l ;
	}
	
}
