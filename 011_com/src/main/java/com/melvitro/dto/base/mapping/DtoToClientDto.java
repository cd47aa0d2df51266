/*
 * Turns a DtoBase tree into a ClientDtoBase tree, the reverse of ClientDtoToDto. For each dto it
 * copies the group and dict index, childEndIndex, values and modified fields, then converts child
 * slots recursively. A single child goes to setChildParent, and a list is appended entry by entry
 * with addChild. createOnlyBaseDtos is passed down unchanged, so the whole tree is either plain
 * ClientDtoBase objects or the group-specific client types. The list and array overloads convert
 * element by element and log the time taken.
 */
package com.melvitro.dto.base.mapping;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.base.DtoBase;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtoToClientDto {
	private static Logger sysLog = LogManager
			.getLogger(DtoToClientDto.class);

	public static ClientDtoBase convert(DtoBase dto,boolean createOnlyBaseDtos) throws Exception {
		DtoInfo dtoInfo=DtoGroupInfoFac.getInfoFac(dto.getDtoGroupIndex()).getDtoInfo(dto.getDtoDictIndex());
		ClientDtoBase webDto = null;
		// Without createOnlyBaseDtos, the client creator for the group and dict index supplies a
		// typed instance; with it, a plain ClientDtoBase is used.
		if (!createOnlyBaseDtos){
			DtoCreatorFacCl dtoCreaFac = DtoGroupCreatorFacCl.getCreatorFac(dto.getDtoGroupIndex());
			webDto= dtoCreaFac.getDtoCreatorCl(dto.getDtoDictIndex()).getNewDto();
		}
		else{
			webDto= new ClientDtoBase();
		}

		webDto.setDtoDictIndex(dto.getDtoDictIndex());
		webDto.setDtoGroupIndex(dto.getDtoGroupIndex());
		webDto.setChildEndIndex(dto.getChildEndIndex());
		webDto.setValues(dto.getValues());
		webDto.setModified(dto.getAllModifiedFields());
		// transfer all relation dtos
		Object[] childParents = dto.getChildsParents();
		if (dtoInfo.getChildParentLen() > 0 )
			webDto.setChildsParents(new Object[dtoInfo.getChildParentLen()]);
			
		int usedChildEndIndex=webDto.getChildEndIndex();
		// group 2, dict 1: only the first child slot is transferred
		if (webDto.getDtoGroupIndex()==2 && webDto.getDtoDictIndex()==1){
			usedChildEndIndex=1;
			// As in ClientDtoToDto, the first slot of the slot-0 child is cleared, here on the
			// source DtoBase, so the server-side tree loses those entries too.
			if (childParents[0] != null && ((DtoBase) childParents[0]).getChildsParents()[0] != null)
				((ArrayList)((DtoBase) childParents[0]).getChildsParents()[0]).clear();
		}
		// Iterates over the source dto's slots; empty slots stay null in the client array.
		for (int i = 0; i < usedChildEndIndex; i++) {

			Object child = childParents[i];

			if (child == null)
				continue;

			DTOFieldDef fieldDef = dtoInfo
					.getFields()[dtoInfo.getValueslen() + i];
			// 7: single child entry, 8: list of children
			if (fieldDef.getObjTypeIndex() == 7) {
				webDto.setChildParent(i, convert((DtoBase) child,createOnlyBaseDtos));
			} else if (fieldDef.getObjTypeIndex() == 8) {
				ArrayList<DtoBase> list=(ArrayList<DtoBase>)child;
				for (int j = 0; j< list.size();j++)
					webDto.addChild(i, convert (list.get(j),createOnlyBaseDtos));
			}
			else
				throw new Exception("DtoToWebDto.convert -> unknown ObjTypeIndex "
						+ fieldDef);
		}

		return webDto;
	}
	
	/**
	 * Returns a new list in input order; each element must be a DtoBase or the cast fails.
	 */
	public static ArrayList convert(ArrayList list,boolean createOnlyBaseDtos) throws Exception {
		long stop = System.currentTimeMillis();
		ArrayList<ClientDtoBase> listWebDtos = new ArrayList<ClientDtoBase>(list.size());
		for (int i = 0; i < list.size(); i++) {
			listWebDtos.add(convert((DtoBase)list.get(i),createOnlyBaseDtos));
		}
		sysLog.debug("convert in :"
				+ (System.currentTimeMillis() - stop) + "ms , ArrayList len '" + listWebDtos.size() + "'");
		return listWebDtos;
	}

	public static void convert(DtoBase[] db_Dtos,ClientDtoBase[] cl_Dtos,boolean createOnlyBaseDtos) throws Exception {
		long stop = System.currentTimeMillis();
		for (int i = 0; i < db_Dtos.length; i++) {
			cl_Dtos[i] = convert(db_Dtos[i],createOnlyBaseDtos);
		}
		sysLog.debug("convert in :"
				+ (System.currentTimeMillis() - stop) + "ms , Array len '" + cl_Dtos.length + "'");
	}

}
