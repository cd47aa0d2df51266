/*
 * Names the three output formats a render can target: XML, HTML or PDF.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.config;

public enum CdaRenderType {
  XML,
  HTML,
  PDF
}
