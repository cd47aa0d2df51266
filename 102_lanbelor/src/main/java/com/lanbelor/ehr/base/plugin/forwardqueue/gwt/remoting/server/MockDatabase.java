/*
 * Keeps an in-memory store of generated forward-queue entries, keyed by primary-key string, plus a
 * parallel map of property arrays under the same keys. The constructor seeds both maps through the
 * two generator methods. After that, callers read the entries through the overview, filter and
 * detail queries and change them through delete, retry, ignore and updateDataFile, all against the
 * same HashMap. The HashMap has no synchronization, so calls from several threads need outside
 * coordination.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MockDatabase {	
	/**
	 * Entries keyed by their pk string; the overview, the queries and every mutator read or change
	 * this map.
	 */
	private HashMap<String, ForwardClientDto> mapClientDtos = new HashMap<String, ForwardClientDto>();
	/**
	 * Property maps keyed by the same pk as mapClientDtos, filled alongside it during seeding.
	 */
	private HashMap<String, HashMap<String, String[]>> mapClientDtosPropMaps = new HashMap<String, HashMap<String, String[]>>();
	/**
	 * Next numeric key for createForwardClientDto; after seeding it has advanced by
	 * 1+5+10+20+1+1+1 = 39, so the generated keys are "1" to "39".
	 */
	private int primaryKey = 1;
	
	public MockDatabase() {
		initDatabase();
	}
	
	/**
	 * Seven groups are generated with sequential keys, then two entries with the fixed keys "889"
	 * and "989". That gives 41 entries, as long as no fixed key collides with a generated one.
	 */
	private void initDatabase() {
		createForwardClientDto(mapClientDtos, "ForwardGroup03453988972ß3896723ß6983276ß923769237692ß37693276ß92367asdasdgasdgag34343gasdgasdg34tgaeg", 0, "CREATED", 0, "ERROR_IGNORE", 1);
		createForwardClientDto(mapClientDtos, "ForwardGroup1", 0, "CREATED", 0, "ERROR_IGNORE_INCREASE_RETRY", 5);
		createForwardClientDto(mapClientDtos, "ForwardGroup2", 1, "STARTED", 0, "ERROR_IGNORE", 10);
		createForwardClientDto(mapClientDtos, "ForwardGroup3", 0, "STOPPED", 0, "ERROR_BLOCKING", 20);
		createForwardClientDto(mapClientDtos, "ForwardGroup423423 Bliblbalbublas Testetsetetsts adasd23423423asdfASD", 1, "STARTED", 0, "ERROR_BLOCKING", 1);
		createForwardClientDto(mapClientDtos, "ForwardGroupEmpty", 0, "STOPPED", 0, "ERROR_BLOCKING", 1);
		createForwardClientDto(mapClientDtos, "ForwardGroupError", 0, "STOPPED", 0, "ERROR_BLOCKING", 1);
		// The fixed keys do not come from the counter, so they leave primaryKey unchanged.
		createFaultyForwardClientDto(mapClientDtos, Arrays.asList("889", "989"));
	}
	
	// Groups all entries with equal group, active, order status, retry and error status and counts them
	public ArrayList<ForwardQueueOverviewClientDto> createOverview() {
		// The values are partitioned by repeated passes. Each pass takes the first remaining entry
		// as a prototype, counts every entry equal to it on the five fields, and carries the rest
		// into the next pass. For [A, B, A] the first pass yields A with count 2 and leaves [B],
		// and the second yields B with count 1. The cost is quadratic in the worst case, and the
		// result order follows HashMap iteration order.
		ArrayList<ForwardQueueOverviewClientDto> forwardQueueOverviewClientDtos = new ArrayList<ForwardQueueOverviewClientDto>();
		ArrayList<ForwardClientDto> tempList = new ArrayList<ForwardClientDto>();
		ArrayList<ForwardClientDto> unmatchedTempList = new ArrayList<ForwardClientDto>();
		unmatchedTempList.addAll(mapClientDtos.values());
		
		// The loop ends because each pass removes at least the prototype itself, since index 0 is
		// never added to unmatchedTempList.
		while(unmatchedTempList.size() > 0){
			int numberOfForwardClientDtos = 1;
			tempList.clear();
			// The remaining entries are copied into tempList before unmatchedTempList is cleared,
			// so that list can collect the leftovers of this pass.
			tempList.addAll(unmatchedTempList);
			unmatchedTempList.clear();
			ForwardQueueOverviewClientDto first = new ForwardQueueOverviewClientDto();
			first.setForwardGroup(tempList.get(0).getForwardGroup());
			first.setActive(tempList.get(0).getActive());
			first.setOrderStatus(tempList.get(0).getOrderStatus());
			first.setRetry(tempList.get(0).getRetry());
			first.setErrorStatus(tempList.get(0).getErrorStatus());
			
			for (int i = 1; i < tempList.size(); i++) {
				// The string fields are compared with equals on the prototype's values, so a null
				// forwardGroup, orderStatus or errorStatus in the prototype would throw.
				if(first.getForwardGroup().equals(tempList.get(i).getForwardGroup())
						&& first.getActive() == tempList.get(i).getActive()
						&& first.getOrderStatus().equals(tempList.get(i).getOrderStatus())
						&& first.getRetry() == tempList.get(i).getRetry()
						&& first.getErrorStatus().equals(tempList.get(i).getErrorStatus())){
					numberOfForwardClientDtos++;
				}else{
					unmatchedTempList.add(tempList.get(i));
				}
			}
			first.setCount(numberOfForwardClientDtos);
			forwardQueueOverviewClientDtos.add(first);
		}	
		return forwardQueueOverviewClientDtos;
	}

	/**
	 * Returns every entry whose five fields all equal the arguments, in HashMap order. The string
	 * arguments are dereferenced, so passing null throws NullPointerException. An empty list means
	 * no match.
	 */
	public ArrayList<ForwardClientDto> filterQuery(String forwardGroup, int active, String orderStatus, int retry, String errorStatus) {
		ArrayList<ForwardClientDto> filteredForwardClientDtos = new ArrayList<ForwardClientDto>();
		for (ForwardClientDto currentForwardClientDto : mapClientDtos.values()) {
			if (forwardGroup.equals(currentForwardClientDto.getForwardGroup())
					&& active == currentForwardClientDto.getActive()
					&& orderStatus.equals(currentForwardClientDto.getOrderStatus())
					&& retry == currentForwardClientDto.getRetry()
					&& errorStatus.equals(currentForwardClientDto.getErrorStatus())) {
				filteredForwardClientDtos.add(currentForwardClientDto);
			}
		}
		return filteredForwardClientDtos;
	}

	/**
	 * Returns null when the key is unknown or has been deleted.
	 */
	public ForwardClientDto detailQuery(String primaryKey) {
		return mapClientDtos.get(primaryKey);
	}

	/**
	 * Appends count entries to the given map, all sharing the same group, active flag, order
	 * status, retry and error status. Each takes its key from the primaryKey counter and stores a
	 * property map under that key.
	 */
	private void createForwardClientDto(HashMap<String, ForwardClientDto> mapClientDtos, String forwardGroup, int active, String orderStatus, int retry, String errorStatus, int count) {
		String tempPrimaryKey = "";
		String lastError = "";
		String statusHistory = "CREATED";
		String dataFileString = "<?xml version=\"1.0\" ?> \n"+
				"<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"> \n"+
				"  <S:Body> \n"+
				"    <ns2:queryPatients xmlns:ns2=\"http://remoting.ws.ehr.lanbelor.com/\"> \n"+
				"      <arg0> \n"+
				"        <stateID>2f780b997f000001017e367523933235</stateID> \n"+
				"        <requestData> \n"+
				"          <country>USA</country> \n"+
				"          <familyName>Doe</familyName> \n"+
				"          <givenName>John</givenName> \n"+
				"        </requestData> \n"+
				"        <useHL7v3Style>false</useHL7v3Style> \n"+
				"        <xcpd>false</xcpd> \n"+
				"      </arg0> \n"+
				"    </ns2:queryPatients> \n"+
				"  </S:Body> \n"+
				"</S:Envelope> \n";
		Random random = new Random();
		// lastError and statusHistory are appended to on every iteration and never reset, so entry
		// i carries i+1 copies of the error text and a history that grows with each index.
		for (int i = 0; i < count; i++) {
			tempPrimaryKey = Integer.toString(primaryKey++);
			ForwardClientDto forwardClientDto = new ForwardClientDto();
			lastError += "ErrorERRORErrOrerErrorERRORErrOrerErrorERRORErrOrerErrorERRORErrOrer ErrorERRORErrOrer";
			// Even indexes get the XML bytes as their data file and odd ones get null, so a group
			// with count 1 only ever has a data file.
			if(i % 2 == 0){
				statusHistory += " -> STARTED-> STOPPED -> STARTED -> STOPPED -> STARTED";
				// getBytes without a charset uses the platform default encoding.
				forwardClientDto.setDataFile(dataFileString.getBytes());
			}else if(i % 2 == 1){
				statusHistory += " -> STOPPED  -> STARTED -> STOPPED -> STARTED -> STOPPED";
				forwardClientDto.setDataFile(null);
			}
			forwardClientDto.setPk(tempPrimaryKey);
			forwardClientDto.setForwardGroup(forwardGroup);
			forwardClientDto.setActive(active);
			forwardClientDto.setOrderStatus(orderStatus);
			forwardClientDto.setRetry(retry);
			forwardClientDto.setErrorStatus(errorStatus);

			// The suffix i+1 restarts at 1 for every group, so these strings repeat across groups
			// and only the pk is unique.
			forwardClientDto.setCreationNode("CreationNodeSsfasdgasgasgasdasdgasgas" + (i+1));
			forwardClientDto.setDestination("DestinationDdasgasdgasgdasdgasdgasg" + (i+1));
			forwardClientDto.setLastErr(lastError);

			// creation time lies up to one week in the past
			Date creationDateTime = new Date();
			// nextInt(10081) gives 0 to 10080 minutes, and 10080 = 7 × 24 × 60, so the offset
			// spans at most exactly one week.
			long timeValue = TimeUnit.MINUTES.toMillis(random.nextInt(10081));
			creationDateTime.setTime(creationDateTime.getTime() - timeValue);
			forwardClientDto.setCreationDateTime(creationDateTime.getTime());
			
			forwardClientDto.setCalled("CalledDasdgasdgasgasdgsadgasg" + (i+1));
			forwardClientDto.setCalling("CallingDadgabfbdfbadfbfabdf" + (i+1));
			forwardClientDto.setForwardChain("ForwardChainBdfbadbadbadbadfb" + (i+1));
			forwardClientDto.setForwardType("ForwardTypeAdasadbadbadbadfb" + (i+1));
			forwardClientDto.setPatUid("PatUidAasdasadbadbasbasdbasdb" + (i+1));
			forwardClientDto.setServiceCfgName("ServiceCfgNameAababreaerfdberbadfbefd" + (i+1));
			forwardClientDto.setStatusHistory(statusHistory);
			forwardClientDto.setTransactionID("TransactionIDAabtzjtgfaesdfasdgad" + (i+1));
			forwardClientDto.setUID("UIDasgasdgasgasdgasgsghjthgjdfgsgsd" + (i+1));
			forwardClientDto.setStyUid("StyUidAsgsgfdhfhjmdtfaergaedgadsggdbf" + (i+1));
			forwardClientDto.setSerUid("SerUidSfdhsehadgasdgasdgasdgasahadraeh" + (i+1));
			forwardClientDto.setInstCnt(i);
			
			// The Object map is converted to String arrays before it is stored, so the list entry
			// becomes a five-element array.
			HashMap<String, String[]> mockPropMap = mapPropMap(createPropObjectMap(i));
			printPropMap(mockPropMap);
			
			mapClientDtosPropMaps.put(forwardClientDto.getPk(), mockPropMap);
			mapClientDtos.put(forwardClientDto.getPk(), forwardClientDto);
		}
	}
	
	/**
	 * Writes the map's size and each key with its array contents to standard output; the key order
	 * is that of the HashMap.
	 */
	public void printPropMap(HashMap<String, String[]> mapToPrint){
		System.out.println("createPropMap: " + mapToPrint.size());
		System.out.println("=================================");
		for(String currentKey : mapToPrint.keySet()){
			System.out.println(currentKey + ": " + Arrays.toString(mapToPrint.get(currentKey)));
		}
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller affect this store.
	 */
	public HashMap<String, HashMap<String, String[]>> getMapClientDtosPropMaps() {
		return mapClientDtosPropMaps;
	}

	/**
	 * Replaces the whole map; entries seeded earlier are no longer reachable through this store.
	 */
	public void setMapClientDtosPropMaps(HashMap<String, HashMap<String, String[]>> mapClientDtosPropMaps) {
		this.mapClientDtosPropMaps = mapClientDtosPropMaps;
	}
	
	// Converts String and ArrayList values to String arrays; other values are skipped
	public HashMap<String, String[]> mapPropMap(HashMap<String, Object> originalMap){
		// A null input gives null rather than an empty map.
		if(originalMap == null){
			return null;
		}
		HashMap<String, String[]> mappedPropMap = new HashMap<String, String[]>();
		
		for (String currentKey : originalMap.keySet()){
			Object currentEntry = originalMap.get(currentKey);
			// Null values and values that are neither String nor ArrayList are dropped, so the
			// result can hold fewer keys than the input.
			if(currentEntry != null){
				if(currentEntry instanceof String){
					String currentEntryString = (String) currentEntry;
					mappedPropMap.put(currentKey, new String[]{currentEntryString});
				}else if(currentEntry instanceof ArrayList<?>){
					ArrayList<?> currentEntryArrayListString = (ArrayList<?>)currentEntry;
					// toArray into a String[] throws ArrayStoreException if the list holds
					// anything other than strings.
					mappedPropMap.put(currentKey, currentEntryArrayListString.toArray(new String[0]));
				}
			}
		}
		
		return mappedPropMap;
	}
	
	/**
	 * Builds four single-string properties with the iteration number as suffix and one
	 * five-element list. For iteration 2 that gives "STLID2" and the list "ArrayListEntry0" to
	 * "ArrayListEntry4".
	 */
	public HashMap<String, Object> createPropObjectMap(int iteration) {
		HashMap<String, Object> mockPropMap = new HashMap<String, Object>();
		mockPropMap.put("stlID", new String("STLID" + iteration));
		mockPropMap.put("stlCtxID", new String("STLCTXID" + iteration));
		mockPropMap.put("stlAddID", new String("STLADDID" + iteration));
		mockPropMap.put("stlAction", new String("STLACTION" + iteration));
		ArrayList<String> arrayListProperties = new ArrayList<String>();
		for (int arrayCounter = 0; arrayCounter < 5; arrayCounter++) {
			arrayListProperties.add("ArrayListEntry" + arrayCounter);
		}
		mockPropMap.put("stlArrayList", arrayListProperties);
		return mockPropMap;
	}

	/**
	 * Same four keys as createPropObjectMap but already as String arrays and without the list
	 * entry.
	 */
	public HashMap<String, String[]> createPropMap(int iteration) {
		HashMap<String, String[]> mockPropMap = new HashMap<String, String[]>();
		mockPropMap.put("stlID", new String[] { "STLID" + iteration });
		mockPropMap.put("stlCtxID", new String[] { "STLCTXID" + iteration });
		mockPropMap.put("stlAddID", new String[] { "STLADDID" + iteration });
		mockPropMap.put("stlAction", new String[] { "STLACTION" + iteration });
		return mockPropMap;
	}

	/**
	 * Writes the same four entries into the caller's map, replacing existing values under those
	 * keys, and returns that same map.
	 */
	protected HashMap<String, String[]> fillPropMap(HashMap<String, String[]> mockPropMap, int iteration) {
		mockPropMap.put("stlID", new String[] { "STLID" + iteration });
		mockPropMap.put("stlCtxID", new String[] { "STLCTXID" + iteration });
		mockPropMap.put("stlAddID", new String[] { "STLADDID" + iteration });
		mockPropMap.put("stlAction", new String[] { "STLACTION" + iteration });
		return mockPropMap;
	}

	/**
	 * Counts only keys that were actually present, so duplicates or unknown keys in the list do
	 * not raise the count.
	 */
	public int delete(List<String> primaryKeys) {
		int affectedRows = 0;
		for (String currentPrimaryKey : primaryKeys) {
			if (mapClientDtos.remove(currentPrimaryKey) != null) {
				affectedRows ++;
			}
		}
		return affectedRows;
	}

	public ArrayList<ForwardClientDto> retry(List<ForwardClientDto> forwardClientDtosToRetry) {
		return retryOrIgnore(forwardClientDtosToRetry, 1);
	}

	public ArrayList<ForwardClientDto> ignore(List<ForwardClientDto> forwardClientDtosToRetry) {
		return retryOrIgnore(forwardClientDtosToRetry, 0);
	}

	/**
	 * The key must exist: for an unknown key get returns null and the setter call throws
	 * NullPointerException.
	 */
	public ForwardClientDto updateDataFile(String primaryKey, byte[] dataFileToUpdate) {
		ForwardClientDto forwardClientDtoToUpdate = mapClientDtos.get(primaryKey);
		forwardClientDtoToUpdate.setDataFile(dataFileToUpdate);
		return forwardClientDtoToUpdate;
	}

	/**
	 * Entries are matched by pk, so the elements passed in only supply keys. The returned list
	 * holds the stored instances with active set to 1 for retry or 0 for ignore, and unknown keys
	 * are skipped.
	 */
	private ArrayList<ForwardClientDto> retryOrIgnore(List<ForwardClientDto> forwardClientDtosToRetry, int active) {
		ArrayList<ForwardClientDto> tempForwardClientDtos = new ArrayList<ForwardClientDto>();
		for (ForwardClientDto currentForwardClientDto : forwardClientDtosToRetry) {
			ForwardClientDto retriedForwardClientDto = mapClientDtos.get(currentForwardClientDto.getPk());
			if(retriedForwardClientDto != null){
				retriedForwardClientDto.setActive(active);
				tempForwardClientDtos.add(retriedForwardClientDto);				
			}
		}
		return tempForwardClientDtos;
	}

	/**
	 * Builds one entry per given key in a single fixed group. The keys come from the list, not the
	 * counter, and a key already in the map is overwritten.
	 */
	private void createFaultyForwardClientDto(HashMap<String, ForwardClientDto> mapClientDtos, List<String> listPk) {
		String tempPrimaryKey = "";
		String lastError = "";
		String statusHistory = "CREATED";
		String dataFileString = "<?xml version=\"1.0\" ?> \n"+
				"<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"> \n"+
				"  <S:Body> \n"+
				"    <ns2:queryPatients xmlns:ns2=\"http://remoting.ws.ehr.lanbelor.com/\"> \n"+
				"      <arg0> \n"+
				"        <stateID>2f780b997f000001017e367523933235</stateID> \n"+
				"        <requestData> \n"+
				"          <country>USA</country> \n"+
				"          <familyName>Doe</familyName> \n"+
				"          <givenName>John</givenName> \n"+
				"        </requestData> \n"+
				"        <useHL7v3Style>false</useHL7v3Style> \n"+
				"        <xcpd>false</xcpd> \n"+
				"      </arg0> \n"+
				"    </ns2:queryPatients> \n"+
				"  </S:Body> \n"+
				"</S:Envelope> \n";
		Random random = new Random();
		for (int i = 0; i < listPk.size(); i++) {
			tempPrimaryKey = listPk.get(i);
			ForwardClientDto forwardClientDto = new ForwardClientDto();
			lastError += "ErrorERRORErrOrerErrorERRORErrOrerErrorERRORErrOrerErrorERRORErrOrer ErrorERRORErrOrer";
			if(i % 2 == 0){
				statusHistory += " -> STARTED-> STOPPED -> STARTED -> STOPPED -> STARTED";
				forwardClientDto.setDataFile(dataFileString.getBytes());
			}else if(i % 2 == 1){
				statusHistory += " -> STOPPED  -> STARTED -> STOPPED -> STARTED -> STOPPED";
				forwardClientDto.setDataFile(null);
			}
			forwardClientDto.setPk(tempPrimaryKey);
			forwardClientDto.setForwardGroup("FaultyForwardGroup");
			forwardClientDto.setActive(1);
			forwardClientDto.setOrderStatus("OrderStatus");
			forwardClientDto.setRetry(0);
			forwardClientDto.setErrorStatus("ErrorStatus");

			forwardClientDto.setCreationNode("CreationNodeSsfasdgasgasgasdasdgasgas" + (i+1));
			forwardClientDto.setDestination("DestinationDdasgasdgasgdasdgasdgasg" + (i+1));
			forwardClientDto.setLastErr(lastError);

			Date creationDateTime = new Date();
			// nextInt() is a signed int, so the creation time shifts by up to about 24.8 days
			// either way from now in milliseconds, past or future.
			creationDateTime.setTime(creationDateTime.getTime() + random.nextInt());
			forwardClientDto.setCreationDateTime(creationDateTime.getTime());
			
			Date touchedDateTime = new Date();
			// The touched time is set only for these entries and is drawn independently of the
			// creation time, so it can come before it.
			touchedDateTime.setTime(touchedDateTime.getTime() + random.nextInt());
			forwardClientDto.setTouchedDateTime(touchedDateTime);
			
			forwardClientDto.setCalled("CalledDasdgasdgasgasdgsadgasg" + (i+1));
			forwardClientDto.setCalling("CallingDadgabfbdfbadfbfabdf" + (i+1));
			forwardClientDto.setForwardChain("ForwardChainBdfbadbadbadbadfb" + (i+1));
			forwardClientDto.setForwardType("ForwardTypeAdasadbadbadbadfb" + (i+1));
			forwardClientDto.setPatUid("PatUidAasdasadbadbasbasdbasdb" + (i+1));
			forwardClientDto.setServiceCfgName("ServiceCfgNameAababreaerfdberbadfbefd" + (i+1));
			forwardClientDto.setStatusHistory(statusHistory);
			forwardClientDto.setTransactionID("TransactionIDAabtzjtgfaesdfasdgad" + (i+1));
			forwardClientDto.setUID("UIDasgasdgasgasdgasgsghjthgjdfgsgsd" + (i+1));
			forwardClientDto.setStyUid("StyUidAsgsgfdhfhjmdtfaergaedgadsggdbf" + (i+1));
			forwardClientDto.setSerUid("SerUidSfdhsehadgasdgasdgasdgasahadraeh" + (i+1));
			forwardClientDto.setInstCnt(i);
			
			HashMap<String, String[]> mockPropMap = mapPropMap(createPropObjectMap(i));
			printPropMap(mockPropMap);
			
			mapClientDtosPropMaps.put(forwardClientDto.getPk(), mockPropMap);
			mapClientDtos.put(forwardClientDto.getPk(), forwardClientDto);
		}
	}
}
