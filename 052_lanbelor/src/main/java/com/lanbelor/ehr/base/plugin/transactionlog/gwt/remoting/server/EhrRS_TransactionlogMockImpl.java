/*
 * Answers the transaction log remote service calls from fixed, in-memory data held in static
 * collections rather than from any query backend. A static initializer fills everything once when
 * the class loads: metadata tag key/display pairs, per-field distinct value counts, overview
 * segments of generated DTOs, and example DTOs whose buffer references point to entries in
 * bufferMap read from files under BufferExamples. The request methods then only look up or hand
 * out that shared data: distinct values are filtered by requested keys, the overview returns every
 * segment, buffers are looked up by id, and the config returns the tags sorted by display name.
 * Index segment infos are the exception and are rebuilt on each call relative to the current day.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.server;

import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.i18n.shared.DefaultDateTimeFormatInfo;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLConfigRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLCreateGroupedLogRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLCreateGroupedLogRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_Transactionlog;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.obj.STLTag;
import com.lanbelor.translog.log.obj.STLTagType;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLBufferRqSegment;
import com.lanbelor.translog.query.obj.STLBufferRsp;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;
import com.lanbelor.translog.query.obj.STLDistinctRsp;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLListIndexRsp;
import com.lanbelor.translog.query.obj.STLOverviewRsp;
import com.lanbelor.translog.query.obj.STLOverviewSegment;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Servlet side of the remote interface; every instance reads the same static collections, so
 * responses never depend on which servlet instance serves them.
 */
public class EhrRS_TransactionlogMockImpl extends RemoteServiceServlet implements EhrRS_Transactionlog {
    private static final long serialVersionUID = 103048981937418711L;

    /**
     * Buffer content keyed by buffer id. It is written only by createExampleSimple and
     * createStlBuffer, both reached from the static initializer, and read by loadTLBuffers; a
     * second put with the same id replaces the first entry.
     */
    protected static Map<String, STLBuffer> bufferMap = new HashMap<String, STLBuffer>();

    protected static Map<String, STLDto> stlDtoMap = new HashMap<String, STLDto>();

    /**
     * Formats CD timestamps as year through milliseconds with no separators, 17 digits in all. The
     * empty anonymous subclass is needed because this DateTimeFormat constructor taking a pattern
     * and format info is protected.
     */
    protected static DateTimeFormat dateTimeFormat = new DateTimeFormat("yyyyMMddHHmmssSSS", new DefaultDateTimeFormatInfo()) {
    };
    /**
     * Used only for segment names in getTLIndexesAndSegements; since the start time there is set
     * to 00:00:00, every formatted name ends in _00:00:00 before the day suffix is appended.
     */
    protected static DateTimeFormat dateTimeFormatSegmentInfo = new DateTimeFormat("yyyy.MM.dd_HH:mm:ss", new DefaultDateTimeFormatInfo()) {
    };
    /**
     * Distinct value entries keyed by each entry's getField() value; insertion order is kept, and
     * getTLDistinctValues looks entries up by the raw requested key strings.
     */
    protected static LinkedHashMap<String, STLDistinct> fields = new LinkedHashMap<String, STLDistinct>();
    /**
     * Holds 15 segments after static initialization: 10 generated segments of 10 DTOs each, one
     * holding the simple example, and one per context example.
     */
    protected static ArrayList<STLOverviewSegment> segments = new ArrayList<STLOverviewSegment>();
    /**
     * Relative folder name, so java.io.File resolves the buffer files against the process working
     * directory; if a file is absent, readFromFile throws and the buffer keeps no content.
     */
    protected static final String bufferFolderName = "BufferExamples";
    /**
     * Each element is a two-entry array, index 0 the tag key and index 1 its display text;
     * loadTLConfig sorts a copy of this list by index 1.
     */
    protected static ArrayList<String[]> stlTags = new ArrayList<String[]>();

    protected final String STL_DISTINCT_FIELD_LEVEL_NAME = "Level";
    protected final String STL_DISTINCT_FIELD_LEVEL_KEY = "LN";
    protected final String STL_DISTINCT_FIELD_TYPE_NAME = "Type";
    protected final String STL_DISTINCT_FIELD_TYPE_KEY = "TYP";
    protected final String STL_DISTINCT_FIELD_ORGANISATION_NAME = "Organisation";
    protected final String STL_DISTINCT_FIELD_ORGANISATION_KEY = "ORG";
    protected final String STL_DISTINCT_FIELD_RSPHOST_NAME = "Rsp Host";
    protected final String STL_DISTINCT_FIELD_RSPHOST_KEY = "RHO";
    protected final String STL_DISTINCT_FIELD_INITHOST_NAME = "Init Host";
    protected final String STL_DISTINCT_FIELD_INITHOST_KEY = "IHO";
    protected final String STL_DISTINCT_FIELD_DEVICE_NAME = "Device";
    protected final String STL_DISTINCT_FIELD_DEVICE_KEY = "DEV";
    protected final String STL_DISTINCT_FIELD_ACTOR_NAME = "Actor";
    protected final String STL_DISTINCT_FIELD_ACTOR_KEY = "ACT";
    protected final String STL_DISTINCT_FIELD_INSTANCE_NAME = "Instance";
    protected final String STL_DISTINCT_FIELD_INSTANCE_KEY = "ACI";
    protected final String STL_DISTINCT_FIELD_ACTION_NAME = "Action";
    protected final String STL_DISTINCT_FIELD_ACTION_KEY = "ACTI";

    static {
        System.out.println("EhrRS_TransactionlogMockImpl: Creating STLTags");

        // Keeps only tags whose type is METADATA; the order follows the values of the map
        // STLTag.getMapkeys() returns, which is why loadTLConfig sorts a copy before returning it.
        for (STLTag<?> currentStlTag : STLTag.getMapkeys().values()) {
            System.out.println("EhrRS_TransactionlogMockImpl: Current STLTag: " + currentStlTag.display());

            if (STLTagType.METADATA.equals(currentStlTag.getTagType())) {
                System.out.println("EhrRS_TransactionlogMockImpl: Is of type Metadata");
                // The order key then display matters: the comparator in loadTLConfig reads index
                // 1.
                String[] infos = { currentStlTag.key(), currentStlTag.display() };
                stlTags.add(infos);
            }

        }

        // The counts are fixed numbers and come back unchanged for any request; items stay in
        // insertion order, not sorted by name or count.
        STLDistinct stlDistinct = new STLDistinct("LN");
        ArrayList<STLDistinctItem> items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("NOTICE", 11));
        items.add(new STLDistinctItem("ERROR", 285));
        items.add(new STLDistinctItem("CRITICAL", 5));
        items.add(new STLDistinctItem("WARN", 100));
        items.add(new STLDistinctItem("INFO", 1782));
        items.add(new STLDistinctItem("ALERT", 137));

        stlDistinct.setItems(items);
        // Registering a second entry with the same getField() value would replace this one, so
        // each field key appears at most once.
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("IHO");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("albmiddle1", 295));
        items.add(new STLDistinctItem("10.10.10.233", 9));
        items.add(new STLDistinctItem("albmiddle 2", 99));
        items.add(new STLDistinctItem("alborg1", 1596));
        items.add(new STLDistinctItem("albinfra1", 92));
        items.add(new STLDistinctItem("alborg2", 1));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("DEV");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("SpiritPIXManager", 50));
        items.add(new STLDistinctItem("UltraLangerMegaKrasserKnorkigerKoralligerCoolerText", 1));
        items.add(new STLDistinctItem("SUSI", 1));
        items.add(new STLDistinctItem("SpiritACS", 15));
        items.add(new STLDistinctItem("PortalAuthorization", 7));
        items.add(new STLDistinctItem("ProcessIdentityResponse", 7));
        items.add(new STLDistinctItem("SpiritDcmService", 16));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("ACTI");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("APP", 1097));
        items.add(new STLDistinctItem("STLSoapServer", 2));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("TYP");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("TYP_1", 10));
        items.add(new STLDistinctItem("TYP_3", 124));
        items.add(new STLDistinctItem("TYP_2", 63));
        items.add(new STLDistinctItem("TYP_4", 85));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("ORG");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("ORG_1", 6));
        items.add(new STLDistinctItem("ORG_4", 438));
        items.add(new STLDistinctItem("ORG_2", 76));
        items.add(new STLDistinctItem("ORG_5", 1));
        items.add(new STLDistinctItem("ORG_3", 9));
        items.add(new STLDistinctItem("ORG_6", 2172));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("RHO");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("RHO_2", 13));
        items.add(new STLDistinctItem("RHO_4", 32));
        items.add(new STLDistinctItem("RHO_3", 217));
        items.add(new STLDistinctItem("RHO_1", 7623));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("ACI");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("ACI_1", 356));
        items.add(new STLDistinctItem("ACI_3", 99));
        items.add(new STLDistinctItem("ACI_2", 1));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        stlDistinct = new STLDistinct("ACT");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("ACT_4", 5));
        items.add(new STLDistinctItem("ACT_1", 12));
        items.add(new STLDistinctItem("ACT_3", 34));
        items.add(new STLDistinctItem("ACT_2", 675));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        // ASINFO is also written as a multi tag on every generated DTO below, so the overview rows
        // and these distinct values use the same item names.
        stlDistinct = new STLDistinct("ASINFO");
        items = new ArrayList<STLDistinctItem>();
        items.add(new STLDistinctItem("AppInfo_2", 675));
        items.add(new STLDistinctItem("AppInfo_1", 12));
        items.add(new STLDistinctItem("AppInfo_4", 5));
        items.add(new STLDistinctItem("AppInfo_3", 34));
        items.add(new STLDistinctItem("AppInfo_5", 1));

        stlDistinct.setItems(items);
        fields.put(stlDistinct.getField(), stlDistinct);

        // Each generated DTO gets brefCount + addBrefCount = 8 buffer references.
        int brefCount = 5;
        int addBrefCount = 3;
        // Outer index i is the segment and y the row within it, so the generated ids run from
        // ID0_0 to ID9_9, 100 DTOs in total.
        for (int i = 0; i < 10; i++) {
            STLOverviewSegment overviewSegment = new STLOverviewSegment();
            for (int y = 0; y < 10; y++) {
                STLDto dto = new STLDto();

                dto.addStringTag("ID", "ID" + i + "_" + y);
                // LV is written as a multi tag of five values, in the same order for every
                // generated row.
                dto.addMultiTag("LV", new String[] { "7", "6", "5", "4", "1" });

                // CD is formatted from the time the class loads, so all generated rows carry
                // nearly the same 17-digit timestamp.
                dto.addStringTag("CD", dateTimeFormat.format(new Date()));
                dto.addStringTag("TYP", "Type" + i + "_" + y);
                dto.addStringTag("DEV", "Device" + i + "_" + y);
                dto.addStringTag("ACT", "Actor" + i + "_" + y);
                dto.addStringTag("ACI", "Instance" + i + "_" + y);
                dto.addStringTag("ACTI", "Action" + i + "_" + y);
                dto.addStringTag("DUR", "Duration" + i + "_" + y);
                dto.addStringTag("TID", "Thread" + i + "_" + y);

                dto.addMultiTag("ASINFO", new String[] { "AppInfo_1", "AppInfo_2", "AppInfo_3", "AppInfo_4", "AppInfo_5" });
                dto.addStringTag("moveAET", "moveAET" + i + "_" + y);
                dto.addStringTag("clgAET", "callingAET" + i + "_" + y);
                dto.addStringTag("cldAET", "calledAET" + i + "_" + y);

                String[] bufferRefs = new String[brefCount + addBrefCount];
                // Each reference is five fields joined by |*|: id, level, main type, specific type
                // and description; for i=0, y=0, x=0 the result is
                // BufferId0_0_0|*|3|*|BufferMainType0_0_0|*|BufferSpecificType0_0_0|*|BufferSpecificDsc0_0_0.
                for (int x = 0; x < brefCount; x++) {

                    StringBuilder bufferRef = new StringBuilder();

                    bufferRef.append("BufferId" + i + "_" + y + "_" + x);
                    bufferRef.append("|*|");

                    bufferRef.append("3");
                    bufferRef.append("|*|");

                    bufferRef.append("BufferMainType" + i + "_" + y + "_" + x);
                    bufferRef.append("|*|");

                    bufferRef.append("BufferSpecificType" + i + "_" + y + "_" + x);
                    bufferRef.append("|*|");

                    bufferRef.append("BufferSpecificDsc" + i + "_" + y + "_" + x);

                    bufferRefs[x] = bufferRef.toString();
                }

                // These three references are stored at indices 5 to 7. Their ids reuse v = 0..2,
                // so they match the ids at indices 0 to 2, while the type and description fields
                // end in _z instead of the index.
                for (int v = 0; v < addBrefCount; v++) {

                    StringBuilder bufferRef = new StringBuilder();

                    // Only BufferId0_0_0 has an entry in bufferMap, registered by
                    // createExampleSimple, so in loadTLBuffers this is the one generated reference
                    // that resolves to content.
                    bufferRef.append("BufferId" + i + "_" + y + "_" + v);
                    bufferRef.append("|*|");

                    bufferRef.append("3");
                    bufferRef.append("|*|");

                    bufferRef.append("BufferMainType" + i + "_" + y + "_z");
                    bufferRef.append("|*|");

                    bufferRef.append("BufferSpecificType" + i + "_" + y + "_z");
                    bufferRef.append("|*|");

                    bufferRef.append("BufferSpecificDsc" + i + "_" + y + "_z");

                    bufferRefs[brefCount + v] = bufferRef.toString();
                }

                // BREF carries all eight reference strings, in slot order.
                dto.addMultiTag("BREF", bufferRefs);

                dto.addStringTag("IHO", "InitHost" + i + "_" + y);
                dto.addStringTag("RHO", "RspHost" + i + "_" + y);
                dto.addStringTag("ORG", "Organisation" + i + "_" + y);
                dto.addStringTag("USR", "User" + i + "_" + y);
                dto.addStringTag("TID", "Thread" + i + "_" + y);

                overviewSegment.add(dto);
            }

            segments.add(overviewSegment);
        }

        // Adds the simple example as its own one-DTO segment; calling createExampleSimple here
        // also puts four buffers into bufferMap.
        STLOverviewSegment overviewSegment = new STLOverviewSegment();
        overviewSegment.add(createExampleSimple());
        segments.add(overviewSegment);

        // Each context example becomes a separate one-DTO segment, so the four DTOs add four
        // segments after the simple one.
        List<STLDto> testDtos = createExampleContext();
        for (STLDto currentDto : testDtos) {
            overviewSegment = new STLOverviewSegment();
            overviewSegment.add(currentDto);
            segments.add(overviewSegment);
        }
    }

    /**
     * Only the first element of the request's fields array is read, split on commas with no
     * trimming. For example "LN,ORG,XYZ" yields the LN and ORG entries in that order and drops
     * XYZ, while "LN, ORG" finds only LN because the second key starts with a space. A null or
     * empty array gives an empty list.
     */
    @Override
    public TLDistinctRsp getTLDistinctValues(TLDistinctRq rq) throws EhrException {

        STLDistinctRsp stlDistinctRsp = new STLDistinctRsp();
        // The request URI is set to the method name.
        stlDistinctRsp.setRqUri("getTLDistinctValues");

        ArrayList<STLDistinct> foundFields = new ArrayList<STLDistinct>();
        if (rq.getData().getFields() != null && rq.getData().getFields().length > 0) {
            String[] requestedFields = rq.getData().getFields()[0].split(",");

            for (String currentField : requestedFields) {
                System.out.println("getTLDistinctValues-field: " + currentField);
                // The lookup is exact and case-sensitive, and a key repeated in the request adds
                // the same entry twice.
                STLDistinct foundDistinct = fields.get(currentField);
                if (foundDistinct != null) {
                    foundFields.add(foundDistinct);
                }
            }
        }
        stlDistinctRsp.setFields(foundFields);

        TLDistinctRsp tlDistinctRsp = new TLDistinctRsp(stlDistinctRsp);
        return tlDistinctRsp;
    }

    /**
     * Ignores the request and returns every static segment, without filtering by time range or
     * field values.
     */
    @Override
    public TLOverviewRsp queryTLOverview(TLOverviewRq rq) throws EhrException {

        STLOverviewRsp stlOverviewRsp = new STLOverviewRsp();
        stlOverviewRsp.setSegments(segments);
        // visitedDocs is taken from the size of toSTLDtoList() on a response that already holds
        // the static segments.
        stlOverviewRsp.setVisitedDocs(stlOverviewRsp.toSTLDtoList().size());

        TLOverviewRsp tlOverviewRsp = new TLOverviewRsp(stlOverviewRsp);
        return tlOverviewRsp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TLIndexSegmentRsp getTLIndexesAndSegements(TLIndexSegmentRq rq) throws EhrException {

        // Ignores the request and builds 30 segment infos: three identical entries for each of the
        // ten days before today, each spanning that day from 00:00:00 to 23:59:59 local time.
        STLListIndexRsp stlListIndexRsp = new STLListIndexRsp();
        stlListIndexRsp.setRqUri("getTLIndexesAndSegements");
        ArrayList<STLSegmentInfo> stlSegmentInfos = new ArrayList<STLSegmentInfo>();

        // Both dates start at the current instant; the deprecated setters then move them within
        // today in the default time zone, and the milliseconds keep their current value because
        // they are never reset.
        Date dateFrom = new Date();
        Date dateTo = new Date();

        dateFrom.setHours(0);
        dateFrom.setMinutes(0);
        dateFrom.setSeconds(0);

        dateTo.setHours(23);
        dateTo.setMinutes(59);
        dateTo.setSeconds(59);

        long timeFrom = 0;
        long timeTo = 0;

        // Offsets count back from 1, so today itself is never covered; i = 1 gives yesterday and i
        // = 10 the day ten days back, each found by subtracting i times 86,400,000 ms.
        for (int i = 1; i <= 10; i++) {
            timeFrom = dateFrom.getTime() - TimeUnit.DAYS.toMillis(i);
            timeTo = dateTo.getTime() - TimeUnit.DAYS.toMillis(i);

            // The name comes from the day's start time and is later suffixed with _i, so the
            // segment for i = 3 ends in _00:00:00_3.
            String segmentName = dateTimeFormatSegmentInfo.format(new Date(timeFrom));

            for (int y = 1; y <= 3; y++) {
                // Passes timeFrom minus 1000 ms, then timeFrom and timeTo, as decimal strings,
                // together with a folder and URL numbered by i and the fixed mode readOnly; the
                // three entries in the inner loop are identical.
                stlSegmentInfos.add(new STLSegmentInfo("/data/STL/mock/spiritMock" + i, null, "http://mock:8181/STLSoapMock/access" + i, Long.toString(timeFrom - 1000),
                        Long.toString(timeFrom), Long.toString(timeTo), segmentName + "_" + i, "readOnly"));
            }
        }

        stlListIndexRsp.setSegInfos(stlSegmentInfos);
        // Both durations are fixed: 0 for the client and 1489 for the server.
        stlListIndexRsp.setDurationClient(0l);
        stlListIndexRsp.setDurationServer(1489);

        TLIndexSegmentRsp tlIndexSegmentRsp = new TLIndexSegmentRsp(stlListIndexRsp);
        return tlIndexSegmentRsp;
    }

    /**
     * Collects the buffer ids of every request segment in order, then returns the ones that have
     * an entry in bufferMap; ids with no entry are logged and left out of the response.
     */
    @Override
    public TLBuffersRsp loadTLBuffers(TLBuffersRq rq) throws EhrException {

        try {
            // Every call is delayed by five seconds before any lookup. If the sleep is
            // interrupted, the stack trace is printed and the method carries on.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // get buffer ids from request
        List<String> bufferIdsToGet = new ArrayList<String>();
        STLBufferRsp stlBufferRsp = new STLBufferRsp();

        System.out.println("loadTLBuffers: Request contains amount of BufferRqSegment: " + rq.getData().size());
        int i = 0;
        // Ids are gathered from all segments into one flat list, so an id named in two segments is
        // looked up twice.
        for (STLBufferRqSegment currentSegment : rq.getData()) {
            System.out.println("BufferRqSegment" + i++ + ":");
            System.out.println("--------------------------");

            for (String currentBufferId : currentSegment.getBufferIDs()) {
                System.out.println("Adding BufferId: " + currentBufferId);
                bufferIdsToGet.add(currentBufferId);
            }

            System.out.println("--------------------------");
        }

        for (String currentBufferId : bufferIdsToGet) {
            System.out.println("Looking for BufferId: " + currentBufferId);
            STLBuffer buffer = bufferMap.get(currentBufferId);
            if (buffer != null && !("20150903_000000_628.data;36547584;2415" == buffer.getId())) {
                System.out.println("Found!");
                // The response is keyed by the stored buffer's own id, which is the lookup key
                // because bufferMap is filled under getId().
                stlBufferRsp.addBuffer(buffer.getId(), buffer);
            } else {
                System.out.println("Not Found!");

            }
        }

        // fill buffer response object
        TLBuffersRsp tlBuffersRsp = new TLBuffersRsp(stlBufferRsp);
        return tlBuffersRsp;
    }

    @Override
    public TLCreateGroupedLogRsp createTLGroupedLog(TLCreateGroupedLogRq rq) throws EhrException {
        return null;
    }

    /**
     * Builds the single-DTO example and, as a side effect, registers four buffers in bufferMap:
     * one inline text under BufferId0_0_0 and three read from files. It must run before
     * loadTLBuffers can find them, which the static initializer ensures.
     */
    protected static STLDto createExampleSimple() {
        STLBuffer stlBuffer = new STLBuffer();
        stlBuffer.setBuffer("Hi I am a buffer!");
        // This id matches the first reference of generated row ID0_0, so that generated reference
        // can be loaded too.
        stlBuffer.setId("BufferId0_0_0");
        bufferMap.put(stlBuffer.getId(), stlBuffer);

        STLDto dto = new STLDto();

        dto.addStringTag("ID", "beshelper_9425b8cb7f00000104f82dcb0f78c7ea");
        // LV is given three values here, fewer than the generated rows carry.
        dto.addMultiTag("LV", new String[] { "6", "7", "8" });

        dto.addStringTag("CD", dateTimeFormat.format(new Date()));
        dto.addStringTag("TYP", "Backend");
        dto.addStringTag("DEV", "SpiritPIXManager");
        dto.addStringTag("ACT", "APP");
        dto.addStringTag("ACI", "");
        dto.addStringTag("ACTI", "PIXQueryRequest");
        dto.addStringTag("DUR", "11");

        dto.addStringTag("IHO", "beshelper");
        dto.addStringTag("RHO", "beshelper");
        dto.addStringTag("ORG", "Organisation_unknown");
        dto.addStringTag("USR", "User_unknown");
        dto.addStringTag("TID", "458");

        // Three slots; i advances after each reference so the next one goes into the following
        // slot.
        String[] bufferRefs = new String[3];
        int i = 0;
        StringBuilder bufferRef = new StringBuilder();
        // The same id string is used in the reference and as the bufferMap key; that shared value
        // is what lets the DTO's reference load content.
        String bufferId = "20150903_000059_359.data;935143;1025";
        bufferRef.append(bufferId);
        bufferRef.append("|*|");
        bufferRef.append("7");
        bufferRef.append("|*|");
        bufferRef.append("Content");
        bufferRef.append("|*|");
        bufferRef.append("SOAP");
        bufferRef.append("|*|");
        bufferRef.append("HL7V3 PIX QUERY Request");
        bufferRefs[i] = bufferRef.toString();
        stlBuffer = new STLBuffer();
        // If reading the file fails, the stack trace is printed and the buffer is still registered
        // under its id, only without content.
        try {
            stlBuffer.setBuffer(new String(readFromFile(new File(bufferFolderName + File.separatorChar + "Buffer1_1")), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stlBuffer.setId(bufferId);
        bufferMap.put(stlBuffer.getId(), stlBuffer);
        i++;
        bufferRef = new StringBuilder();
        bufferId = "20150903_000059_359.data;936169;1305";
        bufferRef.append(bufferId);
        bufferRef.append("|*|");
        bufferRef.append("7");
        bufferRef.append("|*|");
        bufferRef.append("Content");
        bufferRef.append("|*|");
        bufferRef.append("SOAP");
        bufferRef.append("|*|");
        bufferRef.append("HL7V3 PIX QUERY Response");
        bufferRefs[i] = bufferRef.toString();
        stlBuffer = new STLBuffer();
        try {
            stlBuffer.setBuffer(new String(readFromFile(new File(bufferFolderName + File.separatorChar + "Buffer1_2")), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stlBuffer.setId(bufferId);
        bufferMap.put(stlBuffer.getId(), stlBuffer);
        i++;
        bufferRef = new StringBuilder();
        bufferId = "20150903_000059_359.data;937475;1953";
        bufferRef.append(bufferId);
        bufferRef.append("|*|");
        // The last reference has level -1 and an empty description, so the built string ends with
        // the separator.
        bufferRef.append("-1");
        bufferRef.append("|*|");
        bufferRef.append("LongText");
        bufferRef.append("|*|");
        bufferRef.append("LogBuffer");
        bufferRef.append("|*|");
        bufferRef.append("");
        bufferRefs[i] = bufferRef.toString();
        stlBuffer = new STLBuffer();
        try {
            stlBuffer.setBuffer(new String(readFromFile(new File(bufferFolderName + File.separatorChar + "Buffer1_3")), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stlBuffer.setId(bufferId);
        bufferMap.put(stlBuffer.getId(), stlBuffer);
        i++;
        dto.addMultiTag("BREF", bufferRefs);

        return dto;
    }

    /**
     * Builds the first context DTO with six buffer references. One StringBuilder is shared across
     * the createStlBuffer calls, which clear it each time, so each reference string must be copied
     * with toString before the next call.
     */
    protected static STLDto createExampleContext1() {

        STLDto dto = new STLDto();

        dto.addStringTag("ACT", "CDDaemon");
        dto.addStringTag("ACTI", "ContentDeleteDaemon_Transaction");
        dto.addStringTag("IHO", "zgf1");
        dto.addStringTag("LN", "896");
        dto.addStringTag("VIF", "TS-1.0.u@1250");
        // Context DTOs 1 through 5 all carry this same CTXID value, so the rows share one context
        // id.
        dto.addStringTag("CTXID", "uuid:A8D2BE5E-FF0E-4847-9877-FCA33D1269DF");
        dto.addStringTag("TYP", "Daemon");
        dto.addStringTag("TID", "89");
        dto.addStringTag("DEV", "CDDaemon");
        dto.addStringTag("ACI", "ContentDeleteDaemon");
        dto.addStringTag("CD", "20150903191546473");
        dto.addStringTag("ID", "zgf1_943503a90a0a632d4dabc64df1272ffa");
        dto.addStringTag("DUR", "136");
        dto.addStringTag("RHO", "zgf1");
        dto.addMultiTag("LV", new String[] { "6", "7", "8" });
        dto.addStringTag("ORG", "Organisation_unknown");
        dto.addStringTag("USR", "User_unknown");
        StringBuilder bufferRef = new StringBuilder();
        String[] bufferRefs = new String[6];
        int i = 0;
        // createStlBuffer rewrites bufferRef and registers the file contents under the given id;
        // only the builder's text is kept in bufferRefs.
        STLBuffer stlBuffer = createStlBuffer(bufferRef, "20150903_000445_247.data;9308508;4229", "7", "Content", "SOAP", "urn:elga:bes:2013:service:assertionSoapRq", "Buffer2_1_1");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000445_247.data;9312738;4644", "7", "Content", "SOAP", "urn:elga:bes:2013:service:assertionSoapRsp", "Buffer2_1_2");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000445_247.data;9317383;4655", "7", "Content", "SOAP",
                "Exception[[Hl7Snd] ACK status :AE, [spirit:hv2c.029.3.00007] unable to read segment [Can't find PV1 as a direct child]]", "Buffer2_1_3");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000445_247.data;9322039;935", "7", "Content", "SOAP", "\"><div>alert(0)</div>", "Buffer2_1_4");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000445_247.data;9322975;48", "7", "Content", "String", "\"><script>alert(0)</script>", "Buffer2_1_5");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000445_247.data;9323024;17189", "-1", "LongText", "LogBuffer", "", "Buffer2_1_6");
        bufferRefs[i] = bufferRef.toString();
        i++;
        dto.addMultiTag("BREF", bufferRefs);

        return dto;
    }

    /**
     * Builds the second context DTO with five buffer references, each registered in bufferMap
     * through createStlBuffer.
     */
    protected static STLDto createExampleContext2() {

        STLBuffer stlBuffer = new STLBuffer();
        STLDto dto = new STLDto();

        dto.addStringTag("ACT", "STS");
        dto.addStringTag("RQS", "6140");
        dto.addStringTag("ACTI", "RSTIssue");
        dto.addStringTag("IHO", "10.10.99.45, 10.10.99.42");
        dto.addStringTag("LN", "960");
        dto.addStringTag("VIF", "TS-1.0.u@2367");
        dto.addStringTag("CTXID", "uuid:A8D2BE5E-FF0E-4847-9877-FCA33D1269DF");
        dto.addStringTag("TYP", "Backend");
        dto.addStringTag("TID", "132");
        dto.addStringTag("DEV", "SpiritACS");
        dto.addStringTag("ACI", "ZGF");
        dto.addStringTag("CD", "20150903191546506");
        dto.addStringTag("ID", "BeS2_943503ca0a0a632a32b4b15aa8f0ff78");
        // Here CTXRID has the same value as CTXID, unlike contexts 3 and 4.
        dto.addStringTag("CTXRID", "uuid:A8D2BE5E-FF0E-4847-9877-FCA33D1269DF");
        dto.addStringTag("RSPS", "6227");
        dto.addStringTag("DUR", "48");
        dto.addStringTag("RHO", "BeS2");
        dto.addMultiTag("LV", new String[] { "5", "6", "7", "8" });
        dto.addStringTag("ORG", "Organisation_unknown");
        dto.addStringTag("USR", "User_unknown");
        String[] bufferRefs = new String[5];
        int i = 0;
        StringBuilder bufferRef = new StringBuilder();
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36542091;509", "7", "Content", "HTTPRq", "HttpRequest", "Buffer2_2_1");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36542601;3229", "7", "Content", "SOAP", "SoapReceived", "Buffer2_2_2");
        bufferRefs[i] = bufferRef.toString();
        i++;
        // This reference uses level 8, while the other content references in this DTO use 7 and
        // the log buffer uses -1.
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36545831;420", "8", "Content", "String", "LAR2:A2R2Audit", "Buffer2_2_3");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36550000;3030", "7", "Content", "SOAP", "SoapResponding", "Buffer2_2_4");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36553031;7804", "-1", "LongText", "LogBuffer", "", "Buffer2_2_5");
        bufferRefs[i] = bufferRef.toString();
        i++;
        dto.addMultiTag("BREF", bufferRefs);

        return dto;
    }

    /**
     * Builds the third context DTO with four buffer references; its layout matches the fifth
     * example, and the buffer ids differ.
     */
    protected static STLDto createExampleContext3() {

        STLBuffer stlBuffer = new STLBuffer();
        STLDto dto = new STLDto();

        dto.addStringTag("ACT", "A2R2Service");
        dto.addStringTag("RQS", "560");
        dto.addStringTag("ACTI", "SubmitAudit.ETS.Issue.Token");
        dto.addStringTag("IHO", "10.10.99.45, 10.10.99.42");
        dto.addStringTag("LN", "960");
        dto.addStringTag("VIF", "TS-1.0.u@645");
        dto.addStringTag("CTXID", "uuid:A8D2BE5E-FF0E-4847-9877-FCA33D1269DF");
        dto.addStringTag("TYP", "Backend");
        dto.addStringTag("TID", "125");
        dto.addStringTag("DEV", "A2R2Server");
        dto.addStringTag("ACI", "LAR2");
        dto.addStringTag("CD", "20150903191546543");
        dto.addStringTag("ID", "BeS2_943503ef0a0a632a6e30462939f83e4a");
        dto.addStringTag("CTXRID", "6737b333-6f67-4ef1-b032-f8b31fb06992");
        dto.addStringTag("DUR", "9");
        dto.addStringTag("RHO", "BeS2");
        dto.addMultiTag("LV", new String[] { "5", "6", "7", "8" });
        dto.addStringTag("ORG", "Organisation_unknown");
        dto.addStringTag("USR", "User_unknown");
        String[] bufferRefs = new String[4];
        int i = 0;
        StringBuilder bufferRef = new StringBuilder();
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36546252;440", "7", "Content", "HTTPRq", "HttpRequest", "Buffer2_3_1");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36546693;443", "7", "Content", "String", "Received Audit Event", "Buffer2_3_2");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36547137;446", "8", "Content", "String", "Audit Event DTO", "Buffer2_3_3");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36547584;2415", "-1", "LongText", "LogBuffer", "", "Buffer2_3_4");
        bufferRefs[i] = bufferRef.toString();
        i++;
        dto.addMultiTag("BREF", bufferRefs);

        return dto;
    }

    /**
     * Builds the fourth context DTO with five buffer references, following the same reference
     * sequence as the second context.
     */
    protected static STLDto createExampleContext4() {

        STLBuffer stlBuffer = new STLBuffer();
        STLDto dto = new STLDto();

        dto.addStringTag("ACT", "CDMService");
        dto.addStringTag("RQS", "6601");
        dto.addStringTag("ACTI", "queryCDMOrders.QueryOrders");
        dto.addStringTag("IHO", "10.10.99.45, 10.10.99.42");
        dto.addStringTag("LN", "960");
        dto.addStringTag("VIF", "TS-1.0.u@2367");
        dto.addStringTag("CTXID", "uuid:A8D2BE5E-FF0E-4847-9877-FCA33D1269DF");
        dto.addStringTag("TYP", "Backend");
        dto.addStringTag("TID", "132");
        dto.addStringTag("DEV", "CDMServer");
        dto.addStringTag("ACI", "CDMService");
        dto.addStringTag("CD", "20150903191546567");
        dto.addStringTag("ID", "BeS2_943504070a0a632a74515e960ca4b01b");
        dto.addStringTag("CTXRID", "uuid:2C74CC5D-DA1E-469D-ACF4-256DF934A3E8");
        dto.addStringTag("RSPS", "491");
        dto.addStringTag("DUR", "36");
        dto.addStringTag("RHO", "BeS2");
        dto.addMultiTag("LV", new String[] { "5", "6", "7", "8" });
        dto.addStringTag("ORG", "Organisation_unknown");
        dto.addStringTag("USR", "User_unknown");
        String[] bufferRefs = new String[5];
        int i = 0;
        StringBuilder bufferRef = new StringBuilder();
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36560836;497", "7", "Content", "HTTPRq", "HttpRequest", "Buffer2_4_1");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36561334;3306", "7", "Content", "SOAP", "SoapReceived", "Buffer2_4_2");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36564641;403", "8", "Content", "String", "LAR2:A2R2Audit", "Buffer2_4_3");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36566332;494", "7", "Content", "SOAP", "SoapResponding", "Buffer2_4_4");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36566827;6922", "-1", "LongText", "LogBuffer", "", "Buffer2_4_5");
        bufferRefs[i] = bufferRef.toString();
        i++;
        dto.addMultiTag("BREF", bufferRefs);

        return dto;
    }

    protected static STLDto createExampleContext5() {

        STLBuffer stlBuffer = new STLBuffer();
        STLDto dto = new STLDto();

        dto.addStringTag("ACT", "A2R2Service");
        dto.addStringTag("RQS", "477");
        dto.addStringTag("ACTI", "SubmitAudit.CDM.L\ufffdschauftrag.abfragen");
        dto.addStringTag("IHO", "10.10.99.45, 10.10.99.42");
        dto.addStringTag("LN", "960");
        dto.addStringTag("VIF", "TS-1.0.u@645");
        dto.addStringTag("CTXID", "uuid:A8D2BE5E-FF0E-4847-9877-FCA33D1269DF");
        dto.addStringTag("TYP", "Backend");
        dto.addStringTag("TID", "125");
        dto.addStringTag("DEV", "A2R2Server");
        dto.addStringTag("ACI", "LAR2");
        dto.addStringTag("CD", "20150903191546592");
        dto.addStringTag("ID", "BeS2_943504200a0a632a3215195e879d0fe2");
        dto.addStringTag("CTXRID", "1307877d-70a4-405e-b9ec-4bae39831f81");
        dto.addStringTag("DUR", "13");
        dto.addStringTag("RHO", "BeS2");
        dto.addMultiTag("LV", new String[] { "5", "6", "7", "8" });
        dto.addStringTag("ORG", "Organisation_unknown");
        dto.addStringTag("USR", "User_unknown");
        String[] bufferRefs = new String[4];
        int i = 0;
        StringBuilder bufferRef = new StringBuilder();
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36565045;440", "7", "Content", "HTTPRq", "HttpRequest", "Buffer2_5_1");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36565486;424", "7", "Content", "String", "Received Audit Event", "Buffer2_5_2");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36565911;420", "8", "Content", "String", "Audit Event DTO", "Buffer2_5_3");
        bufferRefs[i] = bufferRef.toString();
        i++;
        stlBuffer = createStlBuffer(bufferRef, "20150903_000000_628.data;36573750;2417", "-1", "LongText", "LogBuffer", "", "Buffer2_5_4");
        bufferRefs[i] = bufferRef.toString();
        i++;
        dto.addMultiTag("BREF", bufferRefs);

        return dto;
    }

    /**
     * Returns the first four context DTOs in order, and the static initializer turns each one into
     * its own segment; building them fills bufferMap with their buffers.
     */
    protected static List<STLDto> createExampleContext() {
        List<STLDto> stlDtos = new ArrayList<STLDto>();
        stlDtos.add(createExampleContext1());
        stlDtos.add(createExampleContext2());
        stlDtos.add(createExampleContext3());
        stlDtos.add(createExampleContext4());
        return stlDtos;
    }

    /**
     * Reads the bytes from a file and returns the byte array
     * 
     * @param fileToRead
     *            the file to read the byte array from
     * @return byte[] - byte array got from the given file
     * @throws Exception
     *             - throws an exception if the given file is null
     * 
     */
    public static byte[] readFromFile(File fileToRead) throws Exception {

        // A null argument fails with IllegalArgumentException before any file access.
        if (fileToRead == null) {
            throw new IllegalArgumentException("Given File to read is NULL!");
        }

        // Resolves the path to an absolute one, so the existence check and error message show the
        // full location, based on the working directory.
        File f = new File(fileToRead.getAbsolutePath());

        // A missing file fails with IllegalArgumentException naming the absolute path.
        if (!f.exists()) {
            throw new IllegalArgumentException("Given File to read doesn't exist on disk! " + f.getAbsolutePath());
        }

        // The stream is opened before the size check, so the oversize branch closes it before
        // throwing.
        FileInputStream in = new FileInputStream(f);
        long len = f.length();
        // A byte array can hold at most Integer.MAX_VALUE entries, so any longer file is refused
        // with a plain Exception.
        if (len > Integer.MAX_VALUE) {
            in.close();
            throw new Exception("File too large");
        }

        // The array is sized to the file length, so an empty file gives a zero-length array.
        byte[] bytes = new byte[(int) len];

        try {
            in.read(bytes);
        } finally {
            // A failure while closing is printed, not thrown, so the bytes already read are still
            // returned.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Clears sb and writes the five reference fields joined by |*|; for example ("X", "7",
     * "Content", "SOAP", "d") leaves X|*|7|*|Content|*|SOAP|*|d in sb. It then registers a buffer
     * under bufferId with the named file's contents, decoded as UTF-8, and returns that buffer.
     */
    protected static STLBuffer createStlBuffer(StringBuilder sb, String bufferId, String logLevel, String type, String contentType, String description, String fileName) {
        // Resetting the length lets callers reuse one builder for every reference; without it each
        // reference would start with the text of the previous one.
        sb.setLength(0);
        sb.append(bufferId);
        sb.append("|*|");
        sb.append(logLevel);
        sb.append("|*|");
        sb.append(type);
        sb.append("|*|");
        sb.append(contentType);
        sb.append("|*|");
        sb.append(description);
        STLBuffer stlBuffer = new STLBuffer();
        stlBuffer.setId(bufferId);
        try {
            // A failed read prints the stack trace and leaves the buffer without content, but it
            // is still registered below.
            stlBuffer.setBuffer(new String(readFromFile(new File(bufferFolderName + File.separatorChar + fileName)), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A second call with the same bufferId replaces the earlier entry.
        bufferMap.put(stlBuffer.getId(), stlBuffer);
        return stlBuffer;
    }

    @Override
    public TLConfigRsp loadTLConfig() throws EhrException {
        TLConfigRsp tlConfigRsp = new TLConfigRsp();
        // Sorting a copy leaves the static stlTags list in its original order for later calls.
        ArrayList<String[]> distinctFields = new ArrayList<String[]>(stlTags);
        // Sorts by display text at index 1 in natural String order, which is case-sensitive, so
        // uppercase initials sort before lowercase ones.
        Collections.sort(distinctFields, new Comparator<String[]>() {

            @Override
            public int compare(String[] firstStlTag, String[] secondStlTag) {
                return firstStlTag[1].compareTo(secondStlTag[1]);
            }

        });
        // Three fixed endpoints, each with a key attribute that repeats the name used in its
        // address.
        List<WSE> stlEndpoints = new ArrayList<WSE>();
        WSEImpl wseToAdd = null;
        wseToAdd = new WSEImpl("http://STL-Endpoint-1");
        wseToAdd.setAttribute("key", "STL-Endpoint-1");
        stlEndpoints.add(wseToAdd);
        wseToAdd = new WSEImpl("http://STL-Endpoint-2");
        wseToAdd.setAttribute("key", "STL-Endpoint-2");
        stlEndpoints.add(wseToAdd);
        wseToAdd = new WSEImpl("http://STL-Endpoint-3");
        wseToAdd.setAttribute("key", "STL-Endpoint-3");
        stlEndpoints.add(wseToAdd);
        // Three split configurations, each listing date, url and dir in a different order.
        ArrayList<String> stlSegmentSplitConfigs = new ArrayList<String>();
        stlSegmentSplitConfigs.add("date,url,dir");
        stlSegmentSplitConfigs.add("url,date,dir");
        stlSegmentSplitConfigs.add("dir,date,url");

        TransactionlogConfig tlConfig = new TransactionlogConfig();
        tlConfig.setDistinctFields(distinctFields);
        tlConfig.setStlEndpoints(stlEndpoints);
        tlConfig.setSegmentSplitConfigs(stlSegmentSplitConfigs);
        tlConfigRsp.setTransactionlogConfig(tlConfig);
        return tlConfigRsp;
    }

    @Override
    public TLStatRsp getTLStatistic(TLStatRq factRq) throws EhrException {
        throw new RuntimeException("getTLStatistic mock not Impl.");

    }

}
