package com.melvitro.cldto.base;

import java.io.Serializable;

/**
 * Holds boxed and array fields only; nothing reads them here, and the private constructor plus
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
