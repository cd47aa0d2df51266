package com.melvitro.dto.base;

import java.io.Serializable;

public class ForeignHolder implements Serializable {
  private String dtoName = "";
  private int myIndex;
  private int parentIndex;
  private int dtoDictIndex;

  /**
   * constructor
   * 
   * @param name
   *            DtoDeclaration(stat1270)
   * @param parentIndexN
   *            index of the parent
   * @param myIndexN
   *            own index
   * @param dtoDictIndexN
   *            index of the DtoDict
   */
  public ForeignHolder(String name, int parentIndexN, int myIndexN, int dtoDictIndexN) {
	// Holds the data only; nothing here validates the indexes.
	dtoName = name;
	parentIndex = parentIndexN;
	myIndex = myIndexN;
	dtoDictIndex = dtoDictIndexN;
  }/////////// end @ForeignHolder

  public int getMyIndex() {
	return myIndex;
  }

  public String getDtoName() {
	return dtoName;
  }

  public int getParentIndex() {
	return parentIndex;
  }

  public int getDtoDictIndex() {
	return dtoDictIndex;
  }

}
