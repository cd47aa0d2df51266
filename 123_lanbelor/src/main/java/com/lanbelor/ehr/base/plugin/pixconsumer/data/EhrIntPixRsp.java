/*
 * Response of the internal XDS identifier lookup. It holds one map from a string key to lists of
 * patient identifier DTOs; the map is null until it is set by the constructor or the setter.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.HashMap;

public class EhrIntPixRsp extends EhrResponseBase {

  private static final long serialVersionUID = 6231431400957727145L;
  
  /**
   * Null with the no-argument constructor; the map is stored by reference, not copied.
   */
  private HashMap<String, ArrayList<EhrPIDClientDto>> _mapXdsPids = null;

  

  //#########################################################################
  //Constructor
  //#########################################################################
  public EhrIntPixRsp() {
    //NOP
  }


  public EhrIntPixRsp(HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPids) {    
    this._mapXdsPids = mapXdsPids;      
  }
  
  
  /*
   * #######################################################
   * Base
   * #######################################################
  */
  
  @Override
  public String toString() {
    StringBuilder sb = this.toStringBaseRsp(this.getClass());
    
    // String.valueOf prints "null" for an unset map, so toString never fails on it.
    sb.append(String.valueOf(_mapXdsPids));
    
    sb.append("\n");
    sb.append("\n");  
       
    return sb.toString();
  }//toString

  
  /*
   * #######################################################
   * Getter und Setter
   * #######################################################
  */

  /**
   * @param mapXdsPids the _mapXdsPids to set
   */
  public void setMapXdsPids(HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPids) {
    this._mapXdsPids = mapXdsPids;
  }

  /**
   * @return the _mapXdsPids
   */
  public HashMap<String, ArrayList<EhrPIDClientDto>> getMapXdsPids() {
    return _mapXdsPids;
  }  
}
