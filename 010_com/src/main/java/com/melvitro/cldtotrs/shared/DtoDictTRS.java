package com.melvitro.cldtotrs.shared;

/**
 * Dto Entities Dictionary
 */
public interface DtoDictTRS {

   /// The dto build version of this group
   final static int DtoBuildVersion = 32;
    
   // index of TRSDto
	final static short TRSDto = (short) 0;
   
   
   //# of dto in this group
   final static short DtosSize = (short) 1;
      
}
