package com.melvitro.dto.base;

import java.util.logging.Level;

/** interface to output of any kind */
public interface DtoOutputListner
{

  /** print this */
  public void info(String caption);

  /** print this */
  public void fine(String caption);

  /** print this */
  public void finest(String caption);

  /** print this as warning */
  public void warn(String caption);
  
  /** print this as warning */
  public void warn(String caption, Throwable e);

  /** print this as error */
  public void error(String caption, Throwable e);

  /** print this as error */
  public void error(String caption);

  /** should this level be logged */
  public boolean shouldLog(Level level);

  /**
   * Whether fine output is enabled; lets callers skip building messages.
   */
  public boolean shouldLogFine();

  public boolean shouldLogFinest();
}
