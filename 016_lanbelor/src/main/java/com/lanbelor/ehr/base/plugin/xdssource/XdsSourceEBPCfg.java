/*
 * Holds the configuration node for the XdsSourceEBP plugin. The static block registers the class
 * with the code-system class model, and afterInitCS copies the node's attribute values into plain
 * fields that the getters return. The lookup methods pick a child XdsSource or FhirSource in one
 * of three ways: by home community id, by exact name, or as the single child with a blank name.
 * That blank-named default is cached until the next afterInitCS. getXdsSourceForHomeComOrName
 * tries these in that order and throws CodeSystemException when a name matches zero or several
 * children, or when the default is missing or ambiguous.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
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
import com.lanbelor.ehr.base.plugin.xdssource.config.FhirSource;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSourceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public class XdsSourceEBPCfg extends EhrConfigBaseCS
{
   private static final long serialVersionUID = -4182493090804553436L;

   /**
    * The body is empty on purpose: calling it makes the JVM load and initialize this class, so the
    * static block below runs exactly once.
    */
   public static void init()
   {
      // calling this triggers the static initialization of the class
   }

   /**
    * Runs once at class initialization. It registers this class under the plugin name, then calls
    * the init hooks of XdsSourceImpl and FhirSource so their static setup runs as well.
    */
   static
   {
      // register the config class
      COBClassModel.instance().addClassDef(XdsSourceEBPCreator.PLUGIN_NAME, XdsSourceEBPCfg.class, "TODO: Add description");

      XdsSourceImpl.init();
      FhirSource.init();
   }

   /**
    * The attribute descriptors are static and shared by all instances. Each instance reads its own
    * values through value(this) in afterInitCS.
    */
   private static final AttrCfgBool allowForeignLifecyclingCfg = new AttrCfgBool("allowForeignLifecycling", XdsSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                                                             null, true, "allow lifecycling operation on documents of foreign Xds Domains");

   /** define the EhrDomains for this nodes context */
   private static final COBCfg<EhrDomains> ehrDomainsCfg = new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class), XdsSourceEBPCfg.class,
                                                      COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, true, "EhrDomains");
   
   /**
    * clamdHost has no default value. clamdPort defaults to -1, so getClamdPort returns -1 when the
    * node does not set it.
    */
   private static final AttrCfgStr  clamdHostCfg = new AttrCfgStr("clamdHost", XdsSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "clamd host");
   private static final AttrCfgInt  clamdPortCfg = new AttrCfgInt("clamdPort", XdsSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, -1,false, "clamd port");
   
   /**
    * protocol and format fall back to "SOAP" and "XML" when the node does not set them.
    */
   private static final AttrCfgStr  protocolCfg = new AttrCfgStr("protocol", XdsSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "SOAP",false, "");
   private static final AttrCfgStr  formatCfg = new AttrCfgStr("format", XdsSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "XML",false, "");

   // configuration values
   private boolean allowForeignLifecycling = false;
   /**
    * Cached defaults. The lookup methods fill them lazily, and afterInitCS clears them so a
    * reinitialized node recomputes them.
    */
   private XdsSource defaultXdsSource = null;
   private FhirSource defaultFhirSource = null;
   private EhrDomains ehrDomains = null;
   private String clamdHost = null;
   private int clamdPort = -1;
   private String protocol = null;
   private String format = null;

   /**
    * read the configuration values of this node and reset the cached default sources
    */
   @Override
   public void afterInitCS() throws CodeSystemException
   {
      // The parent initialization runs first, so the node's attributes and children are in place
      // before they are read below.
      super.afterInitCS();
      allowForeignLifecycling = (Boolean) allowForeignLifecyclingCfg.value(this);
      // Clearing the cache forces the next name-less lookup to rescan the children of the freshly
      // initialized node.
      defaultXdsSource = null;
      defaultFhirSource = null;
      ehrDomains = (EhrDomains) ehrDomainsCfg.value(this);
      clamdHost = (String) clamdHostCfg.value(this);
      clamdPort = (Integer) clamdPortCfg.value(this);
      protocol = (String) protocolCfg.value(this);
      format = (String) formatCfg.value(this);

   }

   /**
    * Resolution order: a non-null homeCommunityId that some source supports wins. Otherwise a
    * non-null sourceName must match exactly one child. Otherwise the single blank-named default is
    * returned. For example, an id that no source supports together with sourceName "b" falls
    * through to the name lookup for "b".
    */
   public XdsSource getXdsSourceForHomeComOrName(String sourceName, String homeCommunityId, STL stl) throws CodeSystemException
   {
      if(homeCommunityId != null){
         stl.trace("XdsSourceEBPCfg.getXdsSourceForHomeComOrName: homeCommunityId: " + homeCommunityId);
         XdsSource source4HomeCom = getXdsSourceForHomeCommunity(homeCommunityId, stl);
         if(source4HomeCom != null){
            stl.trace("XdsSourceEBPCfg.getXdsSourceForHomeComOrName: found xdsSource: " + source4HomeCom.getSourceName());
            return source4HomeCom;
         }else{
            // This is not an error; resolution continues with the name or the default.
            stl.trace("XdsSourceEBPCfg.getXdsSourceForHomeComOrName: found no xdsSource supporting the given homeCommunityId");
         }
      }
      
      if (sourceName != null)
      {
         stl.trace("XdsSourceEBPCfg.getXdsSourceForHomeComOrName: sourceName: " + sourceName);
         // Keeps only direct children that are XdsSource instances and whose name attribute equals
         // sourceName.
         List<XdsSource> xdsSources = new IteratorCOBImpl<XdsSource>(this.getChilds(), new COBIteratorFilter[] { 
                  new COBIteratorFilterClass(XdsSource.class),
                  new COBIteratorFilterAttribute("name", sourceName, false)
                  }).getList();
         if ((xdsSources == null) || (xdsSources.size() == 0))
            throw new CodeSystemException("Found no configured XdsSource with name: " + sourceName);

         // Two children sharing one name are rejected rather than resolved by picking the first.
         if (xdsSources.size() > 1)
            throw new CodeSystemException("Missconfiguration: found multiple XdsSource with the same name: " + sourceName);

         stl.trace("XdsSourceEBPCfg.getXdsSourceForHomeComOrName: found xdsSource for given name");
         return (XdsSource) xdsSources.get(0);
      }
      else
      {
         stl.trace("XdsSourceEBPCfg.getXdsSourceForHomeComOrName: no xdsSourceName given --> try to use default xdsSource");
         // The scan runs only while no default is cached. Once a default is found, later calls
         // return the cached object without walking the children.
         if (defaultXdsSource == null)
         {
            int defaultSourceCount = 0;
            List<XdsSource> allXdsSources = new IteratorCOBImpl<XdsSource>(getChilds(), new COBIteratorFilter[] {
                  new COBIteratorFilterClass(XdsSource.class) }).getList();
            if ((allXdsSources == null) || (allXdsSources.size() == 0))
            {
               throw new CodeSystemException("Found no configured Xds source!");
            }
            // Every source whose name is null, empty or only whitespace counts as a default
            // candidate. The field ends up holding the last candidate seen, and the count decides
            // whether the result is valid. Example: names "a", "" and "  " give a count of 2,
            // which fails.
            for (XdsSource xdsSource : allXdsSources)
            {
               if ((xdsSource.getSourceName() == null) || (xdsSource.getSourceName().trim().length() == 0))
               {
                  defaultXdsSource = xdsSource;
                  defaultSourceCount++;
               }
            }
            if (defaultSourceCount == 0)
            {
               throw new CodeSystemException(
                     "Found no configured default Xds source! Default Xds source contains no 'name' attribute or 'name' has an empty value.");
            }
            if (defaultSourceCount > 1)
            {
               // Drops the last-assigned candidate so an ambiguous result is not cached and
               // silently returned by a later call.
               defaultXdsSource = null;
               throw new CodeSystemException(
                     "Found more than 1 configured default Xds source! Default Xds source contains no 'name' attribute or 'name' has an empty value.");
            }
         }
         return defaultXdsSource;
      }
   }
   /**
    * Returns the first XdsSource in child order whose supportsHomeCommunity accepts the id. It
    * returns null when the id is null or no source accepts it. When the node has no XdsSource
    * child at all it throws, and that exception propagates out of getXdsSourceForHomeComOrName
    * before its name fallback is reached.
    */
   public XdsSource getXdsSourceForHomeCommunity(String homeCommunityId, STL stl) throws CodeSystemException
   {
      if (homeCommunityId != null)
      {
         List<XdsSource> allXdsSources = new IteratorCOBImpl<XdsSource>(getChilds(), new COBIteratorFilter[] {
               new COBIteratorFilterClass(XdsSource.class) }).getList();
         if ((allXdsSources == null) || (allXdsSources.size() == 0))
         {
            throw new CodeSystemException("Found no configured Xds source!");
         }
         
         for (XdsSource xdsSource : allXdsSources)
         {
            stl.trace("XdsSourceEBPCfg.getXdsSourceForHomeCommunity: checking xdsSource with name: " + xdsSource.getSourceName());
            if(xdsSource.supportsHomeCommunity(homeCommunityId)){
               return xdsSource;
            }
         }
      }

      return null;
   }

   /**
    * Uses the same name and default steps as getXdsSourceForHomeComOrName, applied to FhirSource
    * children with a separate cached default. There is no home community step.
    */
   public FhirSource getFhirSourceForName(String sourceName, STL stl) throws CodeSystemException
   {
      if (sourceName != null)
      {
         stl.trace("XdsSourceEBPCfg.getFhirSourceForName: sourceName: " + sourceName);
         List<FhirSource> fhirSources = new IteratorCOBImpl<FhirSource>(this.getChilds(), new COBIteratorFilter[] { 
                  new COBIteratorFilterClass(FhirSource.class),
                  new COBIteratorFilterAttribute("name", sourceName, false)
                  }).getList();
         if ((fhirSources == null) || (fhirSources.size() == 0))
            throw new CodeSystemException("Found no configured XdsSource with name: " + sourceName);

         if (fhirSources.size() > 1)
            throw new CodeSystemException("Missconfiguration: found multiple XdsSource with the same name: " + sourceName);

         stl.trace("XdsSourceEBPCfg.getFhirSourceForName: found xdsSource for given name");
         return (FhirSource) fhirSources.get(0);
      }
      else
      {
         stl.trace("XdsSourceEBPCfg.getFhirSourceForName: no xdsSourceName given --> try to use default xdsSource");
         // This cache is independent of defaultXdsSource, so the XDS and FHIR defaults are
         // resolved and invalidated separately.
         if (defaultFhirSource == null)
         {
            int defaultSourceCount = 0;
            List<FhirSource> allFhirSources = new IteratorCOBImpl<FhirSource>(getChilds(), new COBIteratorFilter[] {
                  new COBIteratorFilterClass(FhirSource.class) }).getList();
            if ((allFhirSources == null) || (allFhirSources.size() == 0))
            {
               throw new CodeSystemException("Found no configured Xds source!");
            }
            for (FhirSource fhirSource : allFhirSources)
            {
               if ((fhirSource.getSourceName() == null) || (fhirSource.getSourceName().trim().length() == 0))
               {
                  defaultFhirSource = fhirSource;
                  defaultSourceCount++;
               }
            }
            if (defaultSourceCount == 0)
            {
               throw new CodeSystemException(
                     "Found no configured default Fhir source! Default Fhir source contains no 'name' attribute or 'name' has an empty value.");
            }
            if (defaultSourceCount > 1)
            {
               // As in the XDS branch, clearing the field keeps an ambiguous default from being
               // cached.
               defaultFhirSource = null;
               throw new CodeSystemException(
                     "Found more than 1 configured default Fhir source! Default Fhir source contains no 'name' attribute or 'name' has an empty value.");
            }
         }
         return defaultFhirSource;
      }
   }
   
   /** should a missing XDS patient id be created and fed to the patient's id list ? */
   public boolean isFeedXdsId() throws CodeSystemException
   {
      // Unlike the fields set in afterInitCS, this flag is read from the node on every call, with
      // false as its default.
      return (Boolean) new AttrCfgBool("feedXdsId", XdsSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "feed xdsPatId if not existing").value(this);
   }

   public boolean isAllowForeignLifecycling()
   {
      // Holds false until afterInitCS has run.
      return allowForeignLifecycling;
   }
   
   public EhrDomains getEhrDomains()
   {
      // Stays null until afterInitCS has run. The value comes from the COB_AND_PARENTS resolver,
      // unlike the COB_ONLY attributes.
      return ehrDomains;
   }
   
   public String getClamdHost()
   {
      return clamdHost;
   }

   public int getClamdPort(){
      return clamdPort;
   }
   
   /**
    * @return the protocol
    */
   public String getProtocol()
   {
      return protocol;
   }

   /**
    * @return the format
    */
   public String getFormat()
   {
      return format;
   }
   
   public boolean isIHEAuditWrite() throws CodeSystemException
   {
      // Like isFeedXdsId, this is evaluated on every call rather than cached, with false as its
      // default.
      return (Boolean) new AttrCfgBool("isIHEAuditWrite", XdsSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
   }
}
