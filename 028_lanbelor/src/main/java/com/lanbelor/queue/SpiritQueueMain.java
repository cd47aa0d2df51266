package com.lanbelor.queue;

import com.lanbelor.generalpurpose.stl.Log4jUtils;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.SusiServiceStartStop;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.forward.ForwardDto;

import java.io.File;

public class SpiritQueueMain
  {
    public static void main(String[] args) throws Exception
      {
        Log4jUtils.configureFile(new File("log4j.xml"));
        SpiritQueueAppImpl.init();
        SusiCfg cfg = (SusiCfg) new SUSICfgAccess("Queue").cs();
        SusiBaseService bService = cfg.filter().serviceBase("QueueApp");

        new SusiServiceStartStop(bService).startMainService(new STLSysOut(new STLShouldLog(STLLevel.INFO)));
        SpiritQueue queue = (SpiritQueue) bService.getCINotNull("SpiritQueue-Default");
        FQDBAccess dbA = queue.dbAccess(new STLSysOut(new STLShouldLog(STLLevel.INFO)));

        String msg = "\u000BMSH|^~\\&|^1.2.40.0.10.1.6.1.1.1.382.2.1.2.1^ISO|^1.2.40.0.10.1.6.1.1.1.382.2.1.1.1^ISO|^1.2.40.0.10.1.6.1.0.1.990.2.1.2.1^ISO|^1.2.40.0.10.1.6.1.0.1.990.2.1.1.1^ISO|20150914091646||ADT^A04^ADT_A01|73356|P|2.5|||||AT|UNICODE UTF-8|||EVN||20150914091646|||j.muster^Muster^Johanna^^^^^^&1.2.40.0.10.1.6.1.1.1.382.2.1.3.3&ISO^^^^EIPID|1||100220150914^^^&120150914^^^&1.2.40.0.10.1.6.1.1.1.382.2.1.3.1&ISO^PI~0211140707^^^&1.2.40.0.10.1.4.3.1&ISO^SS||InsertAmb^AmbAufnahme^^^^^L~Insert^AmbAufnahme^^^^^B||19070714|M|||Stra\u00dfe 0815^^Wien^^1040^AT^H|||||||||||||||AT^\u00d6sterreich^HL70171||AT^\u00d6sterreich^HL70171||N|||20150619112446PV1|O|N|^^^^^112588^^^P-NC1^11258821^&1.2.40.0.10.1.6.1.10.1.1&ISO|A||P-NC1^^^^^^^^^P-NC1^&1.2.40.0.10.1.6.1.1.1.382.2.1&ISO||0000001234^1234^^1234^^^Herr|||||||||^^^^^^^^&1.2.40.0.10.1.6.1.1.1.382.2.1&ISO^L|1|201509150002^^^&1.2.40.0.10.1.6.1.1.1.382.2.1.3.6&ISO^VN|||||||||||||||||||||||||20150901080000||||||201509150002^^^&1.2.40.0.10.1.6.1.1.1.382.2.1.3.5&ISO^MR|V\u001C\r";
        int cnt = 1;
        addOrders(cnt, dbA, msg, "testGroupXds");

        Thread.sleep(600000000L);

        new SusiServiceStartStop(bService).stopMainService(new STLSysOut(new STLShouldLog(STLLevel.INFO)), true);
        System.exit(0);

      }

    private static void addOrders(int cnt, FQDBAccess dbA, String msg, String group) throws Exception
      {
        for (int i = 0; i < cnt; i++)
          {
            ForwardDto dto = dbA.createBaseDto();
            dto.setForwardGroup(group);
            dto.setForwardType("XdsSoapForward");
            dto.setDataFile(FileSystemUtil.readFromFile(new File("xdsSubmit.xml")));
            dto.setDestination("http://localhost:8081/XDS");
            dbA.insert(dto);
          }
      }
  }
