/*
 * Callback whose one method receives an added DtoBase and its parent DtoBase.
 */
package com.melvitro.dto.base.holder;

import com.melvitro.dto.base.DtoBase;

public interface DtoHolderListener {
	public void dtoAdded(DtoBase addDto , DtoBase parentDto);
}
