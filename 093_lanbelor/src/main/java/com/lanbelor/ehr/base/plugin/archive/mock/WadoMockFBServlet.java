/*
 * Simulates polling the progress of an archive move over HTTP, answering GET and POST alike with
 * JSON. A request without fbId resets the counter. Each request with fbId advances it by ten and
 * reports running with fractional progress until it reaches 100. From then on it sends one fixed
 * failed result.
 */
package com.lanbelor.ehr.base.plugin.archive.mock;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class WadoMockFBServlet extends HttpServlet {

	private static final long serialVersionUID = -2196809405082622567L;

	/**
	 * Shared by every request to this servlet instance, so the sequence is global rather than per
	 * fbId.
	 */
	private int statusCounter = 0;
	
	@Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		doPost(req, res);
	}
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		System.out.println("WadoMockFBServlet.doPost");

		// Only checked for presence; its value is logged but never compared with the fbId in the
		// reply.
		String fbId = req.getParameter("fbId");
		System.out.println("WadoMockServlet fbId " + fbId);
		
		// A reset request writes no body.
		if (fbId == null || fbId.isEmpty()) {

			statusCounter = 0;
			
		} else {
			// Already finished: repeat the final result without counting further.
			if (statusCounter >= 100) {
				
				String jsonRespone = 
"{     " + 
"\"running\":false,     " + 
"\"fbId\":\"1712840594535_0003\",     " + 
"\"startDate\":\"20240416104900\",     " + 
"\"stopDate\":\"20240416104900\",     " + 
"\"progress\":1,     " + 
"\"status\":\"failed\",     " + 
"\"warning\":     " + 
"[        " + 
"{ \"code\":\"0x008\", \"meaning\":\"Not all instances received from sending archive\" }     " + 
"],     " + 
"\"failed\":     " + 
"[        " + 
"{ \"code\":\"0x010\", \"meaning\":\"Receiving archive not reachable\" }     " + 
"],     " + 
"\"series\":     " + 
"[        " + 
"{ \"description\":\"Dose Report\", \"modality\":\"SR\", \"instances\": 2,   " + 
"\"status\": \"failed\"  " + 
"},        " + 
"{ \"description\":\"Becken Bein\", \"modality\":\"CT\", \"instances\": 455, " + 
"\"status\": \"success\" " + 
"}     " + 
"]   " + 
"}";

				res.getWriter().write(jsonRespone);

			} else {
				statusCounter = statusCounter + 10;

				// The tenth poll after a reset lands here, since 90 + 10 = 100, and it sends the
				// finished result instead of a progress report.
				if (statusCounter == 100) {
					String jsonRespone = 
"{     " + 
"\"running\":false,     " + 
"\"fbId\":\"1712840594535_0003\",     " + 
"\"startDate\":\"20240416104900\",     " + 
"\"stopDate\":\"20240416104900\",     " + 
"\"progress\":1,     " + 
"\"status\":\"failed\",     " + 
"\"warning\":     " + 
"[        " + 
"{ \"code\":\"0x008\", \"meaning\":\"Not all instances received from sending archive\" }     " + 
"],     " + 
"\"failed\":     " + 
"[        " + 
"{ \"code\":\"0x010\", \"meaning\":\"Receiving archive not reachable\" }     " + 
"],     " + 
"\"series\":     " + 
"[        " + 
"{ \"description\":\"Dose Report\", \"modality\":\"SR\", \"instances\": 2,   " + 
"\"status\": \"failed\"  " + 
"},        " + 
"{ \"description\":\"Becken Bein\", \"modality\":\"CT\", \"instances\": 455, " + 
"\"status\": \"success\" " + 
"}     " + 
"]   " + 
"}";

					res.getWriter().write(jsonRespone);

				} else {
					// Progress is the counter as a fraction, so 30 gives 0.3; the fbId and both
					// dates are fixed text whatever the request holds.
					String jsonRespone = 
							"{ \"running\":true, " + 
							"\"fbId\":\"1712840594535_0003\", " +
							"\"startDate\":\"yyyyMMddHHmmss\", " +
							"\"stopDate\":\"yyyyMMddHHmmss\", " +
							"\"progress\":" + (new Double(statusCounter)/100.0) + " }";
                    res.getWriter().write(jsonRespone);
				}
			}
		
		}  		
	}
}
