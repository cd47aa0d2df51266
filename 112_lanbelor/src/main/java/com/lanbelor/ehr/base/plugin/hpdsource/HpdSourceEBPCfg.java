/*
 * Registers the class in COBClassModel under the plugin name when the class loads; init exists
 * only to force that load. afterInitCS runs after the superclass's own initialization and copies
 * the configured endpoints, attributes and Directory children into fields. The getters only return
 * those fields, so before afterInitCS they give null, false or an empty list as set here.
 */
package com.lanbelor.ehr.base.plugin.hpdsource;

import com.lanbelor.codesystem.access.AttrCfgBool;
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
 * Configuration of the HPD source plugin (element "HpdSourceEBP"): the FHIR endpoint written to
 * (WSE "hpdSourceUrl"), the endpoint read from (WSE "hpdConsumerUrl", needed with IHE audit and for
 * the CSV import), the FHIR version ("DSTU3" or "R4"), IHE audit on writes, and the code systems and
 * identifier systems of the CSV import with the directories it checks users against.
 */
public class HpdSourceEBPCfg extends EhrConfigBaseCS {

   private static final long serialVersionUID = -3390117520566286645L;

   static {
      // Maps the plugin's element name to this class so the configuration reader can build it.
      COBClassModel.instance().addClassDef(HpdSourceEBPCreator.PLUGIN_NAME, HpdSourceEBPCfg.class, "HpdSourceEBPCfg");
   }

   /**
    * Empty on purpose: calling it loads the class, which runs the static block above.
    */
   public static void init() {
   }

   private WSE hpdSourceUrl = null;
   private WSE hpdConsumerUrl = null;
   private String fhirVersion = null;
   private boolean iheAuditWrite = false;
   private String departmentCodeSystem = null;
   private String userIDSystem = null;
   private String departmentSystem = null;
   private String roleSystem = null;
   private List<Directory> directories = null;

   /**
    * The superclass initializes first; each value is then resolved from this element's own
    * configuration only (COB_ONLY).
    */
   @Override
   public void afterInitCS() throws CodeSystemException {
      super.afterInitCS();

      // The two endpoints are read the same way except for the sixth argument, true here and false
      // for the consumer endpoint.
      this.hpdSourceUrl = (WSE) new COBCfg<WSE>(new COBIteratorFilterIndexed("hpdSourceUrl"), HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "").value(this);
      this.hpdConsumerUrl = (WSE) new COBCfg<WSE>(new COBIteratorFilterIndexed("hpdConsumerUrl"), HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "").value(this);
      // Passes DSTU3 as the fallback when no fhirVersion attribute is set.
      this.fhirVersion = new AttrCfgStr("fhirVersion", HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "DSTU3", false, "fhirVersion").value(this);
      this.iheAuditWrite = new AttrCfgBool("iheAuditWrite", HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "iheAuditWrite").value(this);
      // Falls back to an empty string, while the three identifier systems below fall back to null.
      this.departmentCodeSystem = new AttrCfgStr("departmentCodeSystem", HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "departmentCodeSystem").value(this);
      this.userIDSystem = new AttrCfgStr("userIDSystem", HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "userIDSystem").value(this);
      this.departmentSystem = new AttrCfgStr("departmentSystem", HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "departmentSystem").value(this);
      this.roleSystem = new AttrCfgStr("roleSystem", HpdSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "roleSystem").value(this);
      // Collects every child element of class Directory; no such child gives an empty list.
      this.directories = new IteratorCOBImpl<Directory>(this.getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass<>(Directory.class)}).getList();
   }

   public WSE getHpdSourceEndpoint() {
      return this.hpdSourceUrl;
   }

   /**
    * May be null when no hpdConsumerUrl is configured.
    */
   public WSE getHpdConsumerEndpoint() {
      return this.hpdConsumerUrl;
   }

   public String getFhirVersion() {
      return this.fhirVersion;
   }

   public boolean isIHEAuditWrite() {
      return this.iheAuditWrite;
   }

   public String getDepartmentCodeSystem() {
      return this.departmentCodeSystem;
   }

   public String getUserIDSystem() {
      return this.userIDSystem;
   }

   public String getDepartmentSystem() {
      return this.departmentSystem;
   }

   public String getRoleSystem() {
      return this.roleSystem;
   }

   public List<Directory> getDirectories() {
      return this.directories;
   }
}
