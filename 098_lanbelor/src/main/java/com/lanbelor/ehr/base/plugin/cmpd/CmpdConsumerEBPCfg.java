package com.lanbelor.ehr.base.plugin.cmpd;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.plugin.cmpd.config.CmpdConsumer;
import com.lanbelor.ehr.base.plugin.cmpd.config.CmpdConsumerImpl;

import java.util.List;

 public class CmpdConsumerEBPCfg extends EhrConfigBaseCS {
   private static final long serialVersionUID = 8944473078560744133L;
 
   static {
     // Runs once when the class loads. CmpdConsumerImpl.init() forces that class to load too, so
     // CmpdConsumer child entries can be built.
     COBClassModel.instance().addClassDef("CmpdConsumerEBP", CmpdConsumerEBPCfg.class, "CmpdConsumerEBPCfg");
     CmpdConsumerImpl.init();
   }
   
   /**
    * Left empty on purpose: calling it only makes the static blocks above run.
    */
   static public void init() {}

   private static final AttrCfgBool forcePixQCfg = new AttrCfgBool("forcePixQ", CmpdConsumerEBPCfg.class, 
           COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "TODO: Add description");

   private boolean forcePixQ = false;

   private static final COBCfg<CmpdConsumer> cmpdConsumerCfg;
   
   static {
     cmpdConsumerCfg  = new COBCfg<CmpdConsumer>(new COBIteratorFilterClass(CmpdConsumer.class), CmpdConsumerEBPCfg.class, 
                          COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CmpdConsumer.class, null, true,
                          "TODO: Add description");
   }
   
   private static final COBCfg<EhrDomains> ehrDomainsCfg;
   
   static {
     ehrDomainsCfg = new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class), CmpdConsumerEBPCfg.class, 
         COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, true,
         "TODO: Add description");
   }
     
   /** EhrDomains resolved from this COB and its parents */
   private EhrDomains ehrDomains = null;

   /** lazy holds the default CMPD consumer */
   private CmpdConsumer defaultCmpdConsumer = null;

   @Override
   public void afterInitCS() throws CodeSystemException {
     super.afterInitCS();
     // Overwrites the false field default with the configured value on every re-init.
     forcePixQ = (Boolean) forcePixQCfg.value(this);
     ehrDomains = (EhrDomains) ehrDomainsCfg.value(this);
     // Drops the cached default consumer, because the child entries may differ after re-init; the
     // next lookup rescans them.
     defaultCmpdConsumer = null;
   }

   public boolean isForcePixQ() {
     return forcePixQ;
   }
   public EhrDomains getEhrDomains() {
     return ehrDomains;
   }
   
  /**
   * Gets the configured consumer with the given name. If consumerName is null, the consumer
   * witout name is returned. If either specified or default name is not found, an exception
   * is thrown.
   * @param consumerName on optional name of the consumer. If null, the default CMPD consumer (=witout name) is searched.
   * @return the desired CMPD consumer
   * @throws CodeSystemException if desired consumer is not found or if multiple consumer match with the same name.
   */
  public CmpdConsumer getCmpdConsumerForName(String consumerName) throws CodeSystemException {
    // Named lookups are never cached and rescan the children on every call; only the default
    // consumer is cached.
    if (consumerName != null) {
      List<CmpdConsumer> cmpdConsumers = new IteratorCOBImpl<CmpdConsumer>(getChilds(), 
                                          new COBIteratorFilter[] {
                                            new COBIteratorFilterClass(CmpdConsumer.class),
                                            new COBIteratorFilterAttribute("name", consumerName, false)
                                         }).getList();
      // Neither a null list nor an empty list is accepted; both throw.
      if (cmpdConsumers == null || cmpdConsumers.size() == 0) {
        throw new CodeSystemException("Found no configured CMPD consumer with name: " + consumerName);
      }
      // Names must be unique; a duplicate name throws instead of picking one.
      if (cmpdConsumers.size() > 1) {
        throw new CodeSystemException("Missconfiguration: found multiple CMPD consumer with the same name: " + consumerName);
      }
      return cmpdConsumers.get(0);
    }

    // Default consumer is requested
    if (defaultCmpdConsumer == null) {
      // cache the default consumer
      List<CmpdConsumer> allCmpdConsumers = new IteratorCOBImpl<CmpdConsumer>(getChilds(), 
                                              new COBIteratorFilter[] { new COBIteratorFilterClass(CmpdConsumer.class)
                                            }).getList();
      int defaultConsumerCount = 0;
      if (allCmpdConsumers == null || allCmpdConsumers.size() == 0) {
        throw new CodeSystemException("Found no configured CMPD consumer!");
      }
      // The default consumer is the one whose name is null or blank after trimming, so a name of "
      // " also counts as default.
      for (CmpdConsumer cmpdConsumer : allCmpdConsumers) {
        if (cmpdConsumer.getConsumerName() != null && cmpdConsumer.getConsumerName().trim().length() != 0) {
          continue;
        }
        // Keeps the last match. The count is checked after the loop, so a second unnamed consumer
        // is caught there.
        defaultCmpdConsumer = cmpdConsumer;
        ++ defaultConsumerCount;
      }
      if (defaultConsumerCount == 0) {
          throw new CodeSystemException("Found no configured default CMPD consumer! Default CMPD consumer contains no 'name' attribute or 'name' has an empty value.");
      }
      if (defaultConsumerCount > 1) {
          // Clears the cache so an ambiguous match is never returned later; the next call rescans
          // and throws again.
          defaultCmpdConsumer = null;
          throw new CodeSystemException("Found more than 1 configured default CMPS consumer! Default CMPD consumer contains no 'name' attribute or 'name' has an empty value.");
      }
    }
    return defaultCmpdConsumer;
  }

  //---------------------------------------------------------------------------
  /**
   * Checks whether IHE audits should also be written. By default, audits are 
   * not written.<br>
   * To enable this feature add the the configuration parameter 'isIHEAuditWrite' to
   * the configuration block from the connection ('CmpdConsumerEBPCfg').<br>
   * 
   * @throws CodeSystemException if COB is malformed 
   * @return 'true' if audits should also be written
   */
  public boolean isIHEAuditWrite() throws CodeSystemException {
    // A new attribute is built on every call, so the value is read from the COB each time and
    // never cached; it is false when not configured.
    return ((Boolean) new AttrCfgBool("isIHEAuditWrite", CmpdConsumerEBPCfg.class, 
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
        false, false, "").value(this)).booleanValue();
  } 

}
