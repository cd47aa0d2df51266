/*
 * Request for the internal XDS identifier lookup: it carries the patient identifiers to resolve,
 * the XDS domains wanted and a flag named perfPixQIfDomIdFound. All three fields default to null
 * or false and are set either through the three-argument constructor or the setters.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer.data;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

public class EhrIntPixReq extends EhrRequestBase {

  private static final long serialVersionUID = 729417840971746234L;
  
  private ArrayList<EhrPIDClientDto> _pids = null;
  private Domains xdsDomains = null;
  /**
   * Defaults to false, both with the no-argument constructor and when the setter is never called.
   */
  private boolean _perfPixQIfDomIdFound = false;

  

  //#########################################################################
  //Constructor
  //#########################################################################
  public EhrIntPixReq() {
    //NOP
  }
  
  /**
   * The list and domains are stored as given, not copied, so later changes the caller makes to
   * them show up in this request.
   */
  public EhrIntPixReq(ArrayList<EhrPIDClientDto> pids, Domains xdsDomains, boolean perfPixQIfDomIdFound) {    
    this._pids = pids;
    this.xdsDomains = xdsDomains;
    this._perfPixQIfDomIdFound = perfPixQIfDomIdFound;    
  }
  
  
  /*
   * #######################################################
   * Base
   * #######################################################
  */
  
  @Override
  public String toString() {
    // The output lists the identifiers and domains but leaves out the flag.
    StringBuffer sb = this.toStringBaseRequest(this.getClass());
       
    // String concatenation prints "null" for an unset list instead of failing.
    sb.append(_pids + "\n");
    sb.append(this.xdsDomains + "\n");
           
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
   * @param pids the _pids to set
   */
  public void setPids(ArrayList<EhrPIDClientDto> pids) {
    this._pids = pids;
  }

  /**
   * @return the _pids
   */
  public ArrayList<EhrPIDClientDto> getPids() {
    return _pids;
  }   

  /**
   * @param xdsDomsMap the xdsDomains to set
   */
  public void setXdsDomains(Domains xdsDomsMap) {
    this.xdsDomains = xdsDomsMap;
  }

  /**
   * @return the xdsDomains
   */
  public Domains getXdsDomains() {
    return xdsDomains;
  }

  /**
   * @param perfPixQIfDomIdFound the _perfPixQIfDomIdFound to set
   */
  public void setPerfPixQIfDomIdFound(boolean perfPixQIfDomIdFound) {
    this._perfPixQIfDomIdFound = perfPixQIfDomIdFound;
  }

  /**
   * @return the _perfPixQIfDomIdFound
   */
  public boolean isPerfPixQIfDomIdFound() {
    return _perfPixQIfDomIdFound;
  } 
  
  
}
