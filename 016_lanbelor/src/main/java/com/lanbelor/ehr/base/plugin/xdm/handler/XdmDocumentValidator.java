/*
 * Validation hook for XDS transfer objects: each document passed in is flagged both visible and
 * viewable, while folder flagging and loader URI creation do nothing.
 */
package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

/**
 * Defines basic XDS validation behavior. Does not check document type.
 */
public class XdmDocumentValidator implements EhrXdsDocValidatorI{

    @Override
    public void flagDoc(DocumentClientDto docclient) throws Exception{
        docclient.setFlagVisible();
        docclient.setFlagViewable();
    }

    @Override
    public void flagFolder(FolderClientDto folclient) throws Exception{}

    @Override
    public void createLoaderUri(DocumentClientDto docclient){}
}
