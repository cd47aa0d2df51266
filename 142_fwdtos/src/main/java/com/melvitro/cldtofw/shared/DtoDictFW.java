package com.melvitro.cldtofw.shared;

/**
 * Dto Entities Dictionary of the FW group
 */
public interface DtoDictFW {

   /// The dto build version of this group
   final static int DtoBuildVersion = 1;
    
   // index of ForwardClientDto
	final static short ForwardDto = (short) 0;
   
   //# of dto in this group
   final static short DtosSize = (short) 1;
      
}
