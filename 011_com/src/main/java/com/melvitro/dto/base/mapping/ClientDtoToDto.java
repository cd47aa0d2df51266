/*
 * Rebuilds a server-side DtoBase tree from a ClientDtoBase tree, recursing into child slots. Each
 * dto is created by the creator for its group and dict index and given the values and modified
 * flags. Child slots 0 to childEndIndex-1 are then converted and attached with addOrSetDto. The
 * list and array overloads map each element through the single-dto convert and log the elapsed
 * time.
 */
package com.melvitro.dto.base.mapping;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientDtoToDto {
	private static Logger sysLog = LogManager
			.getLogger(ClientDtoToDto.class);

	public static DtoBase convert(ClientDtoBase webDto) throws Exception {
		DtoBase dto = DtoGroupCreatorFac.getCreatorFac(
				webDto.getDtoGroupIndex())
				.getDtoCreator(webDto.getDtoDictIndex()).getNewDto(
						webDto.getValues(), webDto.getModified(), null);
		// transfer all values
		dto.setValues(webDto.getValues());
		// transfer all relation dtos
		Object[] childParents = webDto.getChildsParents();
		int usedChildEndIndex=webDto.getChildEndIndex();
		// group 2, dict 1: only the first child slot is transferred
		if (webDto.getDtoGroupIndex()==2 && webDto.getDtoDictIndex()==1){
			usedChildEndIndex=1;
			// This clears the list in the first slot of the slot-0 child on the incoming client
			// dto itself, so those entries are dropped from the input before it is converted.
			if (childParents[0] != null
					&& ((ClientDtoBase) childParents[0]).getChildsParents()[0]!=null)
				((ArrayList)((ClientDtoBase) childParents[0]).getChildsParents()[0]).clear();
		}
		DtoInfo dtoInfo =DtoGroupInfoFac.getInfoFac(dto.getDtoGroupIndex()).getDtoInfo(webDto.getDtoDictIndex());
		for (int i = 0; i < usedChildEndIndex; i++) {

			Object child = childParents[i];

			if (child == null)
				continue;

			// Child slots follow the plain values in the field definitions, so slot i is described
			// by field valueslen + i.
			DTOFieldDef fieldDef = dtoInfo
					.getFields()[dtoInfo.getValueslen() + i];
			// 7: single child entry, 8: list of children
			if (fieldDef.getObjTypeIndex() == 7) {
				dto.addOrSetDto(convert((ClientDtoBase) child));
			} else if (fieldDef.getObjTypeIndex() == 8) {
				ArrayList list=(ArrayList)child;
				for (int j = 0; j< list.size();j++)
					dto.addOrSetDto(convert((ClientDtoBase)list.get(j)));
			}
			else
				throw new Exception("DtoToWebDto.convert -> unknown ObjTypeIndex "
						+ fieldDef);
		}

		return dto;
	}

	public static ArrayList<DtoBase> convert(ArrayList<ClientDtoBase> list) throws Exception {
		long stop = System.currentTimeMillis();
		ArrayList<DtoBase> listWebDtos = new ArrayList<DtoBase>(list.size());
		for (int i = 0; i < list.size(); i++) {
			listWebDtos.add(convert((ClientDtoBase)list.get(i)));
		}
		sysLog.debug("convert in :"
				+ (System.currentTimeMillis() - stop) + "ms , ArrayList len '" + listWebDtos.size() + "'");
		return listWebDtos;
	}

	public static void convert(ClientDtoBase[] cl_Dtos, DtoBase[] db_Dtos) throws Exception {
		long stop = System.currentTimeMillis();
		for (int i = 0; i < cl_Dtos.length; i++) {
			// db_Dtos must be at least as long as cl_Dtos; each result is written at the same
			// position as its source.
			db_Dtos[i] = convert(cl_Dtos[i]);
		}
		sysLog.debug("convert in :"
				+ (System.currentTimeMillis() - stop) + "ms , Array len '" + db_Dtos.length + "'");
	}

}
