/*
 * HTTP service subclass adding nothing; registered by name in the server class model.
 */
package com.lanbelor.susi.hl7.v2.http.srv.service;

import com.lanbelor.susi.http.SusiHttpService;

public class HttpV2Service extends SusiHttpService {

  private static final long serialVersionUID = 1L;

  public HttpV2Service() {

  }

}
