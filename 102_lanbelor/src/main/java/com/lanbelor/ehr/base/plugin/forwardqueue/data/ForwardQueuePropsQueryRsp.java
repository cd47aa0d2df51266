/*
 * Keeps, per forward client pk, a map of string keys to string arrays, and puts those props onto
 * ForwardClientDto objects on request. The two protected getListForwardClientDtoAndMapProps
 * overloads share that map. The single-dto form wraps its argument in a list and delegates to the
 * list form, which sets props on each dto whose pk has an entry.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ForwardQueuePropsQueryRsp extends EhrResponseBase implements Serializable {
	private static final long serialVersionUID = 7735610401482134188L;
	
	// props per forward client dto pk
	protected HashMap <String, HashMap<String, String[]>> forwardClientDtoToPropsMap = new HashMap <String, HashMap<String, String[]>>();

	
	/*
	 * Wraps a single dto into a list and applies the mapped props to it.
	 */
	protected ArrayList<ForwardClientDto> getListForwardClientDtoAndMapProps(ForwardClientDto fqCdto) {
		ArrayList<ForwardClientDto> fqDto = new ArrayList<ForwardClientDto>();
		
		// A null dto skips mapping and yields an empty list rather than null.
		if (fqCdto != null) {
			fqDto.add(fqCdto);
			return getListForwardClientDtoAndMapProps(fqDto);
		}
		
		return fqDto;
	}
	
	
	// Applies the mapped props by pk, only when the first dto has no props yet
	protected ArrayList<ForwardClientDto> getListForwardClientDtoAndMapProps(ArrayList<ForwardClientDto> listForwardClientDto) {
		
		
		if (forwardClientDtoToPropsMap == null || forwardClientDtoToPropsMap.size() == 0)
		{
			return listForwardClientDto;
		}
		
		// Only the first element is checked. If it is null or already has props, the whole list is
		// returned untouched, so later dtos are not mapped in that case.
		if (listForwardClientDto == null || listForwardClientDto.size() <= 0 || listForwardClientDto.get(0) == null || listForwardClientDto.get(0).propsAsMap() != null) {
			return listForwardClientDto;
		}
		for (ForwardClientDto currentForwardClientDto : listForwardClientDto) {
			HashMap<String, String[]> propertiesMap = forwardClientDtoToPropsMap.get(currentForwardClientDto.getPk());
			// A dto whose pk has no entry in the map keeps whatever props it had.
			if(propertiesMap != null){
				currentForwardClientDto.setPropsAsMap(propertiesMap);
			}
			
		}
	    		
		return listForwardClientDto;
	}



	

	public HashMap<String, HashMap<String, String[]>> getForwardClientDtoToPropsMap() {
		return forwardClientDtoToPropsMap;
	}

	public void setForwardClientDtoToPropsMap(HashMap<String, HashMap<String, String[]>> forwardClientDtoToPropsMap) {
		this.forwardClientDtoToPropsMap = forwardClientDtoToPropsMap;
	}


	@Override
	  public String toString() {
	  StringBuilder stringBuilder= new StringBuilder();
	  stringBuilder.append("-------ForwardQueuePropsQueryRsp--------");
	  stringBuilder.append("\n");
	  stringBuilder.append(forwardClientDtoToPropsMap);
	  return stringBuilder.toString();
	  }
}
