package com.lanbelor.cdd;

import com.lanbelor.cdd.service.CDDService;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.xds.COBClassModelXDS;
import com.melvitro.dto.susi.COBClassModelDTO;

public class COBClassModelCDD
{
   /**
    * Runs once when the class loads; the SOAP, DTO and XDS models are initialised before
    * CDDService is added to the class model.
    */
   static
   {
      COBClassModelSoap.init();
      COBClassModelDTO.init();
      COBClassModelXDS.init();
      COBClassModel.instance().addClassDef(CDDService.class.getSimpleName(), CDDService.class, "CDDService");
   }
   
   /**
    * Calling this only forces the class to load, which runs the static registration above.
    */
   public static void init()
   {
      //Empty method to force loading this class...
   }
   
   public void initNonStatic()
   {
      //Empty method to force loading this package
   }
}
