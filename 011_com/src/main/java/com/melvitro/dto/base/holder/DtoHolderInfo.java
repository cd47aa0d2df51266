/*
 * Parses one comma-separated holder config line with the keys DTO, IDS and INDEX into dictionary
 * indexes, which it resolves through DtoGroupCreatorFac. It then builds listDcmTags from every
 * field that has DcmTags, with the key fields named in IDS placed first. dcmIdsEndInex marks where
 * those key fields end in the array. ExtDtoObj reads idsIndex to build its id and reads
 * usedIndexRoutine to decide whether to create its map.
 */
package com.melvitro.dto.base.holder;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.creator.DtoCreatorFac;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;

import java.io.Serializable;
import java.util.ArrayList;

public class DtoHolderInfo implements Serializable {
	private static final long serialVersionUID = 301077366599181567L;
	
	/**
	 * Both dictionary indexes stay -1 when the constructor returns early, for a comment or for a
	 * line of three characters or fewer.
	 */
	int dtoDictIndex = -1;
	int groupDictIndex = -1;
	private String dtoName = "";
	private String groupName ="";
	private String[] ids = null;
	int[] idsIndex = null;
	private String indexRoutine = "normal";
	public int dcmIdsEndInex = 0;
	public DTOFieldDef[] listDcmTags = null;
	/**
	 * Set to 1 only for INDEX=map; any other INDEX value leaves it 0, while indexRoutine still
	 * keeps the text.
	 */
	int usedIndexRoutine = 0;

	public DtoHolderInfo(String tmp) throws Exception {
		// dont parse comments or empty lines
		if (tmp.startsWith("//") || tmp.length() <= 3)
			return;
		String[] str = tmp.trim().split(",");
		for (int i = 0; i < str.length; i++) {
			if (str[i].trim().startsWith("DTO")) {
				// For "DTO=grp.Person" the group is the text between '=' and the first '.', which
				// is "grp". The remainder after '.' is "Person", which has no '=', so indexOf
				// gives -1 and the whole remainder becomes dtoName.
				groupName=str[i].substring(str[i].indexOf("=") + 1, str[i].indexOf("."));
				str[i]=str[i].substring(str[i].indexOf(".") + 1, str[i].length());
				dtoName = str[i].substring(str[i].indexOf("=") + 1, str[i].length()).toString();
				DtoCreatorFac creaFac= DtoGroupCreatorFac.getCreatorFac(groupName);
				groupDictIndex=creaFac.getDtoGroup();
				dtoDictIndex=creaFac.getDtoCreator(dtoName).getDtoHandle().getDtoDictIndex();
			} else if (str[i].trim().startsWith("IDS")) {
				// IDS values are split on '-', so "IDS=name-birth" gives two ids. They are
				// resolved against groupName and dtoDictIndex, so a DTO entry must come earlier on
				// the same line.
				ids = str[i].substring(str[i].indexOf("=") + 1, str[i].length()).toString().split("-");
				idsIndex = new int[ids.length];
				for (int j = 0; j < ids.length; j++) {
					// A bare "IDS=" splits into one empty string and yields an empty index array.
					if (ids.length == 1 && ids[j].length() == 0) {
						idsIndex = new int[0];
						continue;
					}
					DtoCreatorFac creaFac= DtoGroupCreatorFac.getCreatorFac(groupName);
					idsIndex[j] = creaFac.getDtoCreator(dtoDictIndex)
							.getDtoHandle().getFieldDefIndex(ids[j]);
				}
			} else if (str[i].trim().startsWith("INDEX")) {
				indexRoutine = str[i].substring(str[i].indexOf("=") + 1,
						str[i].length()).toString();
				if (indexRoutine.equals("map"))
					usedIndexRoutine = 1;
			} 
			else 
				throw new Exception("DtoHolderInfo unknown key found >" + str[i]
						+ "<\n" + " " + this.toString());
		}
		ArrayList listDcm = new ArrayList();

		DtoCreatorFac creaFac= DtoGroupCreatorFac.getCreatorFac(groupName);
		Object[] fields = creaFac.getDtoCreator(dtoName).getDtoHandle().getFields();

		// first get all key fields and set end index
		for (int i = 0; i < fields.length; i++) {
			DTOFieldDef fd = (DTOFieldDef) fields[i];
			if (fd.getDcmTags() != null) {
				// The outer loop runs over fields, so key fields come in field order, not IDS
				// order, and an index listed twice in IDS adds the field twice. For example,
				// tagged fields A, B, C with IDS naming C then A give [A, C, B] and dcmIdsEndInex
				// 2.
				for (int j = 0; j < idsIndex.length; j++) {
					if (idsIndex[j] == fd.getIndex()) {
						listDcm.add(fd);
					}
				}
			}
		}
		dcmIdsEndInex = listDcm.size();
		// add all other dcm tags not in
		for (int i = 0; i < fields.length; i++) {
			DTOFieldDef fd = (DTOFieldDef) fields[i];
			if (fd.getDcmTags() != null) {
				boolean toAdd = true;
				for (int j = 0; j < idsIndex.length; j++) {
					if (idsIndex[j] == fd.getIndex()) {
						toAdd = false;
					}
				}
				if (toAdd)
					listDcm.add(fd);
			}
		}
		listDcmTags = (DTOFieldDef[]) listDcm
				.toArray(new DTOFieldDef[listDcm.size()]);

	}

	public String toString() {
		String idsS = "";
		// Ids are joined with a trailing comma each; when no IDS key was parsed, "null" is shown.
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				idsS += ids[i] + ",";
			}
		} else
			idsS = "null";
		return "DtoHolderInfo: dtoName :" + dtoName + ", indexRoutine :" + indexRoutine + ", usedIndexRoutine :"
				+ usedIndexRoutine + ", ids :" + idsS;
	}

	public String getDtoName() {
		return dtoName;
	}

	public String[] getIds() {
		return ids;
	}

	public String getIndexRoutine() {
		return indexRoutine;
	}

	public int[] getIdsIndex() {
		return idsIndex;
	}
}
