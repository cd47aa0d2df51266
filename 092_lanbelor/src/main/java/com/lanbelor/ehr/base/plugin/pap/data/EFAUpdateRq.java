package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.List;

/**
 * Updates the permissions of the patient's EFA folder (the consent document given), for the
 * folder's purpose codes.
 */
public class EFAUpdateRq extends EFACreateRq {
	private static final long serialVersionUID = 1L;

	private List<IHEClassificationClientDto> folderCodeList;

	public List<IHEClassificationClientDto> getFolderCodeList() {
		return folderCodeList;
	}

	public void setFolderCodeList(List<IHEClassificationClientDto> folderCodeList) {
		this.folderCodeList = folderCodeList;
	}
}
