/*
 * Passes DtoOutputListner calls on to a log4j Logger, with both fine and finest going to debug.
 * The FINE and FINEST flags are fixed at construction, but shouldLog asks the logger on every
 * call.
 */
package com.melvitro.dto.base;

import java.util.logging.Level;

import org.apache.logging.log4j.Logger;

/** for usage with log4j */
public class Log4jOutputListener implements DtoOutputListner {

  private Logger logger = null;

  boolean logFine = false;
  boolean logFinest = false;

  public Log4jOutputListener(Logger logger) {
    this.logger = logger;

    // This must follow the logger assignment, because shouldLog reads logger.
    logFine = shouldLog(Level.FINE);
    logFinest = shouldLog(Level.FINEST);
  }

  @Override
  public void error(String caption, Throwable e) {
    logger.error(caption, e);
  }

  @Override
  public void error(String caption) {
    logger.error(caption);
  }

  @Override
  public void fine(String caption) {
    logger.debug(caption);
  }

  @Override
  public void finest(String caption) {
    logger.debug(caption);
  }

  @Override
  public void info(String caption) {
    logger.info(caption);
  }

  @Override
  public void warn(String caption) {
    logger.warn(caption);
  }

  @Override
  public void warn(String caption, Throwable e) {
    logger.warn(caption, e);
  }

  /**
   * A level at or above INFO passes if info is enabled, at or above FINE if debug is, and at or
   * above FINEST if trace is. For example, FINE with only info enabled gives false.
   */
  public boolean shouldLog(Level level) {
    if (logger.isInfoEnabled() && (Level.INFO.intValue() <= level.intValue())) return true;
    if (logger.isDebugEnabled() && (Level.FINE.intValue() <= level.intValue())) return true;
    if (logger.isTraceEnabled() && (Level.FINEST.intValue() <= level.intValue())) return true;
    return false;
  }

  public boolean shouldLogFine() {
    return logFine;
  }

  public boolean shouldLogFinest() {
    return logFinest;
  }

}
