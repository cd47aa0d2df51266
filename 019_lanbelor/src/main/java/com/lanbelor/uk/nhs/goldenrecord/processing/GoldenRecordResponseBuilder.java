/*
 * Holds the three strings of a golden record outcome, which are set only through the nested
 * Builder. The handler reads them from the transaction cache. Calls chain on one Builder, and
 * build() copies the values at that moment, so later Builder changes do not reach an instance
 * already built. Fields never set stay null.
 */
package com.lanbelor.uk.nhs.goldenrecord.processing;

public class GoldenRecordResponseBuilder {
  private String code;
  private String location;
  private String msg;

  /**
   * Private, so instances can be created only through Builder.build().
   */
  private GoldenRecordResponseBuilder(Builder builder) {
    this.code = builder.code;
    this.location = builder.location;
    this.msg = builder.msg;
}  

  public static class Builder {
    private String code;
    private String location;
    private String msg;

    public Builder code(String code) {
      this.code = code;
      return this;
    }

    public Builder location(String location) {
      this.location = location;
      return this;
    }

    public Builder msg(String msg) {
      this.msg = msg;
      return this;
    }

    public GoldenRecordResponseBuilder build() {
      return new GoldenRecordResponseBuilder(this);
    }
  }

  public String getCode() {
    return code;
  }

  public String getLocation() {
    return location;
  }

  public String getMsg() {
    return msg;
  }

  @Override
  public String toString() {
    // The handler logs this text at trace level when it finds the cached object.
    return "GoldenRecordResponseBuilder [code=" + this.code + ", location=" + this.location + ", msg=" + this.msg + "]";
  }
}
