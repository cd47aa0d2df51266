/*
 * Registers four configuration element names with the class model: the DTO datasource service, DTO
 * group setup, the hint container and a single SQL hint.
 */
package com.melvitro.dto.susi;

import com.lanbelor.codesystem.define.COBClassModel;

public class COBClassModelDTO 
{
    static
    {
    	COBClassModel.instance().addClassDef("DtoDatasource",  DtoDSService.class,true,"datasource service for DTOs");
    	COBClassModel.instance().addClassDef("InitDtoGroup",  DtoGroupInit.class,"configuration for DTO initialization");
    	COBClassModel.instance().addClassDef("DtoSqlHints",  DtoSqlHints.class,"configuration for DTO hints");
    	COBClassModel.instance().addClassDef("DtoSqlHint",  DtoSqlHint.class,"configuration for DTO hint");
    }
    
    /**
     * The body is empty; calling it loads this class, which runs the static registration once.
     */
    public static void init(){};
}
