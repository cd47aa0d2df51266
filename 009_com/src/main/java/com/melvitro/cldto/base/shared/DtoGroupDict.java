/*
 * Fixed group indexes 0 to 19, one per DTO group; the group registries size their arrays with
 * DtosGroupSize, so every index used must stay below it.
 */
package com.melvitro.cldto.base.shared;

public interface DtoGroupDict {
  /**
   * Indexes run without gaps from here; a new group needs the next index and DtosGroupSize raised
   * to match, or arrays sized by it reject that index.
   */
  final static short DtosIDP = 0; 
  final static short DtosArchive = 1; 
  final static short DtosPIX = 2; 
  final static short DtosLOG = 3; 
  final static short DtosXDS = 4;
  final static short DtosEHR = 5;
  final static short DtosTest = 6;
  final static short DtosUSER = 7;
  final static short DtosPROXY = 8;
  final static short DtosSystem = 9;
  final static short DtosEHRDB = 10;
  final static short DtosTRS = 11;
  final static short DtosSTL = 12;
  final static short DtosPAP = 13;
  final static short DtosSTS = 14;
  final static short DtosMSG = 15;
  final static short DtosCache = 16;
  final static short DtosA2R2 = 17;
  final static short DtosFW = 18;
  final static short DtosCDM = 19;

  // ATTENTION THIS IS THE SIZE --- SIZE == LAST INDEX + 1
  final static short DtosGroupSize = 20;
  
}
