/*
 * Holds the HPD consumer plugin's settings: consumer endpoint, FHIR version, user, password,
 * provider directories and ARR endpoint. The static block registers the class under the plugin
 * name when it loads. afterInitCS fills every field, so until it has run all getters return null.
 * HpdConsumerEBP reads getFhirVersion to choose between its DSTU3 and R4 handlers.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.susi.core.directory.Directory;

import java.util.List;

/**
 * Configuration container with mandatory and optional HPD Endpoint configuration. 
 *
 */

public class HpdConsumerEBPCfg extends EhrConfigBaseCS {

  private static final long serialVersionUID = 8404752029240178829L;

  static {
    COBClassModel.instance().addClassDef(HpdConsumerEBPCreator.PLUGIN_NAME, HpdConsumerEBPCfg.class, "HpdConsumerEBPCfg");
  }

  /**
   * The body is empty; calling it forces the class to load, which runs the static registration
   * block above.
   */
  public static void init() {
  }

  private WSE hpdConsumerUrl = null;
  private String fhirVersion = null;
  private String user = null;
  private String password = null;
  private List<Directory> directories = null;
  private WSE arrEndpoint = null;

  @Override
  public void afterInitCS() throws CodeSystemException {
    // The base initialisation runs first, before any value is read from this object's
    // configuration or children.
    super.afterInitCS();

    this.hpdConsumerUrl = new COBCfg<WSE>(new COBIteratorFilterIndexed("hpdConsumerUrl"), HpdConsumerEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "").value(this);
    // When no fhirVersion is configured the value is "DSTU3". HpdConsumerEBP sends "DSTU3" to the
    // R3 handler, "R4" to the R4 handler, and any other string also to the R3 handler.
    this.fhirVersion = new AttrCfgStr("fhirVersion", HpdConsumerEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "DSTU3", false, "fhirVersion").value(this);
    this.user = new AttrCfgStr("user", HpdConsumerEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "user").value(this);
    this.password = new AttrCfgStr("password", HpdConsumerEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "password").value(this);
    // Keeps only the child objects that are Directory instances, in the order the iterator yields
    // them.
    this.directories = new IteratorCOBImpl<Directory>(this.getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass<>(Directory.class)}).getList();
    this.arrEndpoint = new COBCfg<WSE>(new COBIteratorFilterIndexed("arrEndpoint"), HpdConsumerEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "").value(this);
  }

  //==================================================================
  /**
   * @return Endpoint of the HPD Provider.
   */
  public WSE getHpdConsumerEndpoint() throws CodeSystemException {
    return this.hpdConsumerUrl;
  }

  /**
   * @return Endpoint of the ARR.
   * @throws CodeSystemException if no ARR endpoint is configured
   */
  public WSE getARREndpoint() throws CodeSystemException {
    // Unlike the other getters, this one fails with an exception instead of returning null when no
    // ARR endpoint was configured.
    if (arrEndpoint == null) {
      throw new CodeSystemException("ARR endpoint is null");
    } else {
      return this.arrEndpoint;
    }
  }

  /**
   * @return Fhir Version
   */
  public String getFhirVersion() {
    return this.fhirVersion;
  }

  /**
   * @return the configured user
   */
  public String getUser() {
    return this.user;
  }

  /**
   * @return the configured password
   */
  public String getPassword() {
    return this.password;
  }

  /**
   * @return the configured directories
   */
  public List<Directory> getDirectories() throws CodeSystemException {
    return this.directories;
  }
}
