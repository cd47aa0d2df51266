package com.melvitro.cldto.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds fields of the types a DTO's slots hold only; nothing reads them here, and the private constructor plus
 * getInstance keep one lazily created instance per class loader.
 */
public final class WhiteListTypeDef implements Serializable {
  private static final  long serialVersionUID = 3088046368031504195L;

  /** The one and only WhiteListTypeDef.  */
  private static WhiteListTypeDef instance = null;

  private byte[] byteArray;
  private Integer integerValue;
  private Boolean booleanValue;
  private Short shortValue;
  private Long longValue;
  private Double doubleValue;
  private Float floatValue;
  // the other types a DTO's value and child slots hold (DTOFieldDef's object types): the GWT RPC policy of an app
  // that sends DTOs lists them only as types of the fields here
  private String[] stringArray;
  private Date dateValue;
  private ClientDtoBase dto;
  private ArrayList<ClientDtoBase> dtoList;
  private ArrayList<String> stringList;
  private ArrayList<byte[]> byteArrayList;

  private WhiteListTypeDef()
  {
  }

   /**
   * Retrieve the one and only WhiteListTypeDef.
   */
  public static synchronized WhiteListTypeDef getInstance(){
    // Synchronized on the class, so concurrent first calls cannot create two instances.
    if (instance == null) {
      instance = new WhiteListTypeDef();
    }
    return instance;
  }
}
