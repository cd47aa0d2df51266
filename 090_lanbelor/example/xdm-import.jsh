// README example: the XDM media import (XdmImport) of the folder target/xdm-media/ into the XDS registry/repository on
// localhost:8096 (jshell -R-Dregistry=<url> for another), as the XDM import plug-in drives it: each subset a Provide
// and Register, the patient id of the media kept. Run: jshell --class-path "$CP" xdm-import.jsh
import com.lanbelor.exchange.in.xdm.XdmImport;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapSysOut;

var xdmImport = new XdmImport();
xdmImport.setPatientIdRequestListener((xdmPatientId, exchangePatientId, pids) -> exchangePatientId);
{
	xdmImport.importAllSubsets("target/xdm-media", new SoapEndpoint(System.getProperty("registry", "http://localhost:8096/xds"), null), null, new STLSoapSysOut());
	System.out.println("imported " + xdmImport.readSubsets("target/xdm-media").length + " subset(s)");
}
/exit
