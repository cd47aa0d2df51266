package com.lanbelor.ehr.base.plugin.hpdconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Interface {@link HpdConsumerEBPAccess} for {@link HpdConsumerEBP}.
 *
 */
public interface HpdConsumerEBPAccess extends EhrBasePluginAccess {

  /**
   * Searches for resources of the same type and with the specified parameters.
   *
   * @param hpdSearchRequest the {@link HpdSearchRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse search(HpdSearchRequest hpdSearchRequest) throws EhrException;

  /**
   * Searches for resources of the same type and with the specified parameters.
   *
   * @param hpdSearchRequest the {@link HpdSearchRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse search(HpdSearchRequest hpdSearchRequest, STLSoap log) throws EhrException;

  /**
   * Gets the next page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse next(HpdPagingRequest hpdPagingRequest) throws EhrException;

  /**
   * Gets the next page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse next(HpdPagingRequest hpdPagingRequest, STLSoap log) throws EhrException;

  /**
   * Gets the previous page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse previous(HpdPagingRequest hpdPagingRequest) throws EhrException;

  /**
   * Gets the previous page in the chain of pages.
   *
   * @param hpdPagingRequest the {@link HpdPagingRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse previous(HpdPagingRequest hpdPagingRequest, STLSoap log) throws EhrException;

  /**
   * Gets all resources and their types which contain references to the specified resource.
   *
   * @param hpdResourceRequest the {@link HpdResourceRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse getResourceReferencedBy(HpdResourceRequest hpdResourceRequest) throws EhrException;

  /**
   * Gets all resources and their types which contain references to the specified resource.
   *
   * @param hpdResourceRequest the {@link HpdResourceRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link HpdBundleResponse}
   */
  HpdBundleResponse getResourceReferencedBy(HpdResourceRequest hpdResourceRequest, STLSoap log) throws EhrException;

  /**
   * Gets all Provider Directores from an ARR.
   *
   * @param directoryRequest the {@link DirectoryRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link DirectoryResponse}
   */
  DirectoryResponse searchDirectory(DirectoryRequest directoryRequest) throws EhrException;

  /**
   * Gets all Provider Directores from an ARR.
   *
   * @param directoryRequest the {@link DirectoryRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link DirectoryResponse}
   */
  DirectoryResponse searchDirectory(DirectoryRequest directoryRequest, STLSoap log) throws EhrException;

  /**
   * Accesses a CSV Export URL from an HPD Provider Directory and returns the content.
   *
   * @param csvExportRequest the {@link CsvExportRequest}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link CsvExportResponse}
   */
  CsvExportResponse csvExport(CsvExportRequest csvExportRequest) throws EhrException;

  /**
   * Accesses a CSV Export URL from an HPD Provider Directory and returns the content.
   *
   * @param csvExportRequest the {@link CsvExportRequest}
   * @param log the {@link STLSoap}
   * @throws EhrException if communication or processing of the request fails
   * @return the {@link CsvExportResponse}
   */
  CsvExportResponse csvExport(CsvExportRequest csvExportRequest, STLSoap log) throws EhrException;

}
