/*
 * Simulates a WADO endpoint, chosen by the requestType parameter for GET and POST alike. WADO
 * streams one fixed JPEG file from local disk. WADO_MOVE answers with a running move status, and a
 * missing type resets the counter. Any other type gets an empty body.
 */
package com.lanbelor.ehr.base.plugin.archive.mock;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WadoMockServlet extends HttpServlet {

	private static final long serialVersionUID = -2196809405082622567L;

	private int statusCounter = 0;
	
	@Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		doPost(req, res);
	}
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		System.out.println("WadoMockServlet.doPost");

		String requestType = req.getParameter("requestType");

		System.out.println("WadoMockServlet requestType " + requestType);

		// Logged for inspection only; none of these parameters changes the reply.
		System.out.println("WadoMockServlet calledAet " + req.getParameter("calledAet"));
		System.out.println("WadoMockServlet callingAet " + req.getParameter("callingAet"));
		System.out.println("WadoMockServlet moveDst " + req.getParameter("moveDst"));
		System.out.println("WadoMockServlet uuids " + req.getParameter("uuids"));
		
		if (requestType == null || requestType.isEmpty()) {

			statusCounter = 0;
			
		} else {
			if (requestType.equals("WADO")) {

				res.setContentType("image/jpg");

				// If the file is missing, FileNotFoundException leaves doPost after the content
				// type has already been set.
				try (FileInputStream fis = new FileInputStream(new File("C:\\Users\\Example User\\Desktop\\ConnectAThon\\2023\\cda-screenshot.jpg"))) {
			    ServletOutputStream outputStream = res.getOutputStream();
			    
			    // Copies in 64 KiB chunks, writing only the bytes each read filled, until read
			    // returns -1 at end of file.
			    byte[] buffer = new byte[65536];
			    int bytes = 0;
			    while ((bytes=fis.read(buffer)) !=-1) {
				  outputStream.write(buffer, 0, bytes);
			    }
			    
			    fis.close();
			    outputStream.flush();
			    outputStream.close();
				}
				
			} else if (requestType.equals("WADO_MOVE")) {
				
				// Progress is fixed at 1/100.0, which prints as 0.01.
				String jsonRespone = 
						"{ \"running\":true, " + 
						"\"fbId\":\"1712840594535_0003\", " +
						"\"startDate\":\"yyyyMMddHHmmss\", " +
						"\"stopDate\":\"yyyyMMddHHmmss\", " +
						"\"progress\":" + (new Double(1)/100.0) + " }";
                res.getWriter().write(jsonRespone);				
			}
		}  		
	}
}
