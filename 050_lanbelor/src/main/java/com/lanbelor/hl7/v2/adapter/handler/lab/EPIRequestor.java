package com.lanbelor.hl7.v2.adapter.handler.lab;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EPIRequestor
{
    private WSE endpoint = null;

    public EPIRequestor(WSE endpoint)
    {
        this.endpoint = endpoint;
    }

    /**
     *
     * @param request JSON in String format to be sent to EPI
     * @param stl STL Logger to log the progress of the request
     * @return EPI response holding the returned QR code image, PDF and link, where present
     * @throws Exception In case the call to EPI or the parsing of its response fails
     */
    public EPIResponse requestQRCode(String request, STL stl) throws Exception
    {
        EPIResponse ret = new EPIResponse();
        stl.info(CommandUtils.currentTime() + ": Creating the HTTP Client");
        com.lanbelor.susi.http.SusiHttpClient client = new com.lanbelor.susi.http.SusiHttpClient(this.endpoint, stl, "requestQRCode", null, true);
        HttpURLConnection connection = client.connect(SusiHttpClient.HttpMethod.POST);
        // This must be set before process sends the body, because HttpURLConnection rejects
        // request properties once it is connected.
        connection.setRequestProperty("Content-Type", "application/json");
        stl.info(CommandUtils.currentTime() + ": Calling EPI Service");
        // The JSON body is sent, and the answer read below, as UTF-8.
        byte[] response = client.process(request.getBytes(StandardCharsets.UTF_8));
        stl.info(CommandUtils.currentTime() + ": EPI Service called successfully");

        stl.info(CommandUtils.currentTime() + ": Parsing Response");
        try (InputStream in = new ByteArrayInputStream(response))
        {
            JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            JsonObject obj = new JsonParser().parse(reader).getAsJsonObject();
            // qrCodeImage, pdfs and link are each optional. A missing one leaves that part of the
            // response unset.
            if(obj.get("qrCodeImage")!=null)
            {
                String base64QRCode = obj.get("qrCodeImage").getAsString();
                if (base64QRCode != null)
                {
                    stl.info(CommandUtils.currentTime() + ": Setting Returned Image in the Response");
                    // The basic decoder rejects line breaks and any other characters outside the
                    // Base64 alphabet with IllegalArgumentException.
                    byte[] image = Base64.getDecoder().decode(base64QRCode);
                    ret.setImage(image);
                }
            }

            if(obj.get("pdfs")!=null)
            {
                stl.info(CommandUtils.currentTime() + ": Setting Returned PDF in the Response");
                // Only the pdf of the first entry in pdfs is used.
                String base64PDF = obj.getAsJsonArray("pdfs").get(0).getAsJsonObject().get("pdf").getAsString();
                if (base64PDF != null)
                {
                    byte[] pdf = Base64.getDecoder().decode(base64PDF);
                    ret.setPdf(pdf);
                }
            }

            if(obj.get("link")!=null)
            {
                stl.info(CommandUtils.currentTime() + ": Setting Returned LINK in the Response");
                ret.setLink(obj.get("link").getAsString());
            }
        }
        return ret;
    }
}
