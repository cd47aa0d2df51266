package com.melvitro.dto.base;

/**
 * Factory that creates a new DTO instance each time.
 */
public interface DtoCreatorInterface
{
  /** return a new instance of a DTO */
  public DtoBase newDto();
}
