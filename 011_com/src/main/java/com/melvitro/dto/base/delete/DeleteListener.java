/*
 * Hooks run before each delete; returning false makes DtoDeleter skip its own SQL for that row or
 * child list.
 */
package com.melvitro.dto.base.delete;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.db.DBConnect;

import java.util.ArrayList;

public interface DeleteListener
{
    public boolean deleteWithPk(DtoBase dto, DBConnect connect) throws Exception;
    public boolean deleteWithForeign(ArrayList childs, DtoBase parent, DBConnect connect) throws  Exception;

}
