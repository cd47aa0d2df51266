package com.lanbelor.dto.trs.susi;

import com.melvitro.dto.susi.COBClassModelDTO;

/**
COBClassModel main class of the entity TRSDTO
*/

public class COBClassModelTRSDTO
{
 static
  {
    COBClassModelDTO.init();
  }
  /**
   * Calling this empty method forces the class to load, so the static block runs first.
   */
  public static void init()
  {
  }
}
