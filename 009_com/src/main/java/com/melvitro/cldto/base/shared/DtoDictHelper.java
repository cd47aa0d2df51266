/*
 * Short constants naming DTO dictionary indexes and related child and parent index values.
 */
package com.melvitro.cldto.base.shared;

public interface DtoDictHelper {
    // Pix Domains
    final static short PixDto = 1;
    final static short IdentityDomainDto = 2;
  
    final static short PixParentIdentityDomainDto = 0;
    
    final static short IdentDomChildPixDto = 0;
}
