package com.lanbelor.ehr.base.plugin.hpdconsumer;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.handler.ConsumerHandler;
import com.lanbelor.ehr.base.plugin.hpdconsumer.handler.R3ConsumerHandler;
import com.lanbelor.ehr.base.plugin.hpdconsumer.handler.R4ConsumerHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 *  SUSI profile for HPD Consumers. This plugin implements routines for sending and receiving messages compliant with the consumer HPD profile.
 *
 */
public class HpdConsumerEBP extends EhrBasePlugin<HpdConsumerEBPCfg> implements HpdConsumerEBPAccess {

  /**
   * Shared by all instances. The last argument must match the name under which HpdConsumerEBPCfg
   * registers its class definition in its static block, or the configuration lookup will not
   * connect to it.
   */
  private static final COBCfg<HpdConsumerEBPCfg> ebpCobCfg = new COBCfg<>(new COBIteratorFilterClass<>(HpdConsumerEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, HpdConsumerEBPCfg.class, null, false, "HpdConsumerEBPCfg");

  /**
   * Package-private, so instances can only be created from within this package.
   */
  HpdConsumerEBP(EhrSessionBase pSession) throws Exception {
    super(pSession, ebpCobCfg);
  }

  @Override
  public String getPluginName() {
    // The same constant is the key HpdConsumerEBPCfg uses to register its class definition, so
    // plugin and configuration stay paired.
    return HpdConsumerEBPCreator.PLUGIN_NAME;
  }

  /**
   * Searches for resources of the same type and with the specified parameters.
   *
   * @param hpdSearchRequest the {@link HpdSearchRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse search(HpdSearchRequest hpdSearchRequest) throws EhrException {
    // An application request goes to the "Authorized" handler variant and any other request to the
    // plain one. Every public operation except csvExport follows this split.
    if (hpdSearchRequest.isApplicationRequest()) {
      // The overload without an STLSoap passes null as the log.
      return getPluginHandler().searchAuthorized().execBase(hpdSearchRequest, null);
    } else {
      return getPluginHandler().search().execBase(hpdSearchRequest, null);
    }
  }

  /**
   * Searches for resources of the same type and with the specified parameters.
   *
   * @param hpdSearchRequest the {@link HpdSearchRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse search(HpdSearchRequest hpdSearchRequest, STLSoap log) throws EhrException {
    if (hpdSearchRequest.isApplicationRequest()) {
      return getPluginHandler().searchAuthorized().execBase(hpdSearchRequest, log);
    } else {
      return getPluginHandler().search().execBase(hpdSearchRequest, log);
    }
  }

  /**
   * Gets the next page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse next(HpdPagingRequest hpdPagingRequest) throws EhrException {
    if (hpdPagingRequest.isApplicationRequest()) {
      return getPluginHandler().nextAuthorized().execBase(hpdPagingRequest, null);
    } else {
      return getPluginHandler().next().execBase(hpdPagingRequest, null);
    }
  }

  /**
   * Gets the next page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse next(HpdPagingRequest hpdPagingRequest, STLSoap log) throws EhrException {
    if (hpdPagingRequest.isApplicationRequest()) {
      return getPluginHandler().nextAuthorized().execBase(hpdPagingRequest, log);
    } else {
      return getPluginHandler().next().execBase(hpdPagingRequest, log);
    }
  }

  /**
   * Gets the previous page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse previous(HpdPagingRequest hpdPagingRequest) throws EhrException {
    if (hpdPagingRequest.isApplicationRequest()) {
      return getPluginHandler().previousAuthorized().execBase(hpdPagingRequest, null);
    } else {
      return getPluginHandler().previous().execBase(hpdPagingRequest, null);
    }
  }

  /**
   * Gets the previous page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse previous(HpdPagingRequest hpdPagingRequest, STLSoap log) throws EhrException {
    if (hpdPagingRequest.isApplicationRequest()) {
      return getPluginHandler().previousAuthorized().execBase(hpdPagingRequest, log);
    } else {
      return getPluginHandler().previous().execBase(hpdPagingRequest, log);
    }
  }

  /**
   * Gets all resources and their types which contain references to the specified resource.
   *
   * @param hpdResourceRequest the {@link HpdResourceRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse getResourceReferencedBy(HpdResourceRequest hpdResourceRequest) throws EhrException {
    if (hpdResourceRequest.isApplicationRequest()) {
      return getPluginHandler().getResourceReferencedByAuthorized().execBase(hpdResourceRequest, null);
    } else {
      return getPluginHandler().getResourceReferencedBy().execBase(hpdResourceRequest, null);
    }
  }

  /**
   * Gets all resources and their types which contain references to the specified resource.
   *
   * @param hpdResourceRequest the {@link HpdResourceRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  public HpdBundleResponse getResourceReferencedBy(HpdResourceRequest hpdResourceRequest, STLSoap log) throws EhrException {
    if (hpdResourceRequest.isApplicationRequest()) {
      return getPluginHandler().getResourceReferencedByAuthorized().execBase(hpdResourceRequest, log);
    } else {
      return getPluginHandler().getResourceReferencedBy().execBase(hpdResourceRequest, log);
    }
  }

  /**
   * Gets all Provider Directores from an ARR.
   *
   * @param directoryRequest the {@link DirectoryRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link DirectoryResponse}
   */
  public DirectoryResponse searchDirectory(DirectoryRequest directoryRequest) throws EhrException {
    if (directoryRequest.isApplicationRequest()) {
      return getPluginHandler().searchDirectoryAuthorized().execBase(directoryRequest, null);
    } else {
      return getPluginHandler().searchDirectory().execBase(directoryRequest, null);
    }
  }

  /**
   * Gets all Provider Directores from an ARR.
   *
   * @param directoryRequest the {@link DirectoryRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link DirectoryResponse}
   */
  public DirectoryResponse searchDirectory(DirectoryRequest directoryRequest, STLSoap log) throws EhrException {
    if (directoryRequest.isApplicationRequest()) {
      return getPluginHandler().searchDirectoryAuthorized().execBase(directoryRequest, log);
    } else {
      return getPluginHandler().searchDirectory().execBase(directoryRequest, log);
    }
  }

  /**
   * Accesses a CSV Export URL from an HPD Provider Directory and returns the content.
   *
   * @param csvExportRequest the {@link CsvExportRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link CsvExportResponse}
   */
  public CsvExportResponse csvExport(CsvExportRequest csvExportRequest) throws EhrException {
    // Both branches call the same csvExport() handler, so the application flag does not change the
    // route for this operation.
    if (csvExportRequest.isApplicationRequest()) {
      return getPluginHandler().csvExport().execBase(csvExportRequest, null);
    } else {
      return getPluginHandler().csvExport().execBase(csvExportRequest, null);
    }
  }

  /**
   * Accesses a CSV Export URL from an HPD Provider Directory and returns the content.
   *
   * @param csvExportRequest the {@link CsvExportRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link CsvExportResponse}
   */
  public CsvExportResponse csvExport(CsvExportRequest csvExportRequest, STLSoap log) throws EhrException {
    if (csvExportRequest.isApplicationRequest()) {
      return getPluginHandler().csvExport().execBase(csvExportRequest, log);
    } else {
      return getPluginHandler().csvExport().execBase(csvExportRequest, log);
    }
  }

  /**
   * Picks the handler from the configured FHIR version. "DSTU3" gives the R3 handler and "R4" the
   * R4 handler. The match is case-sensitive, so "r4" or any other value falls through to the R3
   * handler.
   */
  private ConsumerHandler getPluginHandler() throws EhrException {
    boolean r4 = false;
    try {

      // A null fhirVersion throws NullPointerException here, which the catch below absorbs, and
      // the R3 handler is then used. The configuration defaults the value to "DSTU3", so null only
      // arises if that default is bypassed.
      if (getCfg().getFhirVersion().equals("DSTU3")) {
        return (R3ConsumerHandler) getHandler(R3ConsumerHandler.HANDLER_NAME);
      } else if (getCfg().getFhirVersion().equals("R4")) {
        r4 = true;
        return (R4ConsumerHandler) getHandler(R4ConsumerHandler.HANDLER_NAME);
      }
    } catch (Exception e) {
      // The failure is printed. A failed R4 lookup is rethrown to the caller; any other failure
      // falls through to the R3 handler below.
      e.printStackTrace();
      if (r4 && e instanceof EhrException) {
        throw (EhrException) e;
      }
    }
    // This fallback sits outside the try, so an exception from this R3 lookup reaches the caller.
    // That includes a repeat of a failure already caught above.
    return (ConsumerHandler) getHandler(R3ConsumerHandler.HANDLER_NAME);
  }

}
