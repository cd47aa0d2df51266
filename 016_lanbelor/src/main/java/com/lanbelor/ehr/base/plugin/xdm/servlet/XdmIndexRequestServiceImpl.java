/*
 * Serves an unpacked XDM medium stored under the user's home directory over GET or POST; the id
 * parameter picks the medium. The index action returns INDEX.HTM with its README, METADATA.XML and
 * document links rewritten to point back at this servlet. The metadata action returns METADATA.XML
 * with its stylesheet and document URIs rewritten the same way. Those links carry their arguments
 * either as query parameters or packed into the action value, which doPost unpacks before
 * dispatching. Every path named by a request is checked by canonical path before a file is opened.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XdmIndexRequestServiceImpl extends HttpServlet{

    private static final long serialVersionUID = 8469909599378542644L;

    /**
     * Set by the constructor from the user.home system property; the share path is resolved below
     * it.
     */
    private String home = null;

    // the share XdmImportHandler unpacks the uploaded media to
    private String fileshare = ".Example-Vendor" + File.separator + "ehr" + File.separator + "xdm";

    /**
     * Standalone routine: reads a METADATA.XML from a fixed local path and splits it at each
     * name="URI"> marker. It cuts a value out of each piece, replaces that value in the text with
     * a placeholder and prints the pieces and the result.
     */
    public static void main(String args[]) throws Exception{
        FileInputStream fis = new FileInputStream("C:\\Dokumente und Einstellungen\\User\\Desktop\\xxx\\IHE_XDM\\SUBSET01\\METADATA.XML");
        String xml = new String(getBytes(fis));
        if(xml.contains("URI")){
            String[] results = xml.split("name=\"URI\">");
            System.out.println(results.length);
            System.out.println(results[0]);
            System.out.println(results[1]);
            System.out.println();
            for(int i = 1; i < results.length; i++){
                String s = results[i].substring(results[1].indexOf("Value>") + 6, results[i].length());
                s = s.substring(0, s.indexOf("<"));
                System.out.println(s);
                xml = xml.replace(s, "bla");
            }
        }
        System.out.println(xml);
    }

    public XdmIndexRequestServiceImpl(){
        home = (String) System.getProperties().get("user.home");
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
        doPost(req, res);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
        String action = req.getParameter("action");
        String id = req.getParameter("id");
        String subdir = req.getParameter("subdir");
        String stylepath = req.getParameter("stylepath");
        String doc = req.getParameter("doc");
        String mime = null;
        // Stylesheet links pack their arguments into the action value as
        // stylesheet;id;subdir;stylepath, e.g. stylesheet;7;SUBSET01;STYLE.XSL, which overrides
        // the separate parameters.
        if(action.contains("stylesheet")){
            String[] input = action.split(";");
            action = input[0];
            id = input[1];
            subdir = input[2];
            stylepath = input[3];
        }
        // Content links carry five fields: content;7;SUBSET01;DOC1.XML;text/xml gives id 7, subdir
        // SUBSET01, doc DOC1.XML and mime text/xml. The encoded pieces arrive decoded because
        // getParameter decodes the query.
        if(action.contains("content")){
            String[] input = action.split(";");
            action = input[0];
            id = input[1];
            subdir = input[2];
            doc = input[3];
            mime = input[4];
        }

        String xdm_root = home + File.separator + fileshare;
        String xdm_dir = xdm_root + File.separator + id;
        // An id such as ../x whose canonical path leaves the share root is refused with
        // FileNotFoundException before any output is opened.
        if(!isInside(xdm_root, xdm_dir)){
            throw new FileNotFoundException(xdm_dir);
        }

        ServletOutputStream out = res.getOutputStream();

        // 1. show INDEX.HTM
        if(action.equals("index")){
            FileInputStream fis = new FileInputStream(xdm_dir + File.separator + "INDEX.HTM");
            String xml = new String(getBytes(fis));

            // drop the first tableHeader class attribute
            xml = xml.replaceFirst("class=\"tableHeader\"", "");

            // The order matters. The readme and metadata hrefs first become absolute request URLs
            // starting with http, so replaceDocumentHref, which skips http links, leaves them
            // alone and rewrites only the remaining relative links.
            xml = replaceReadMeHref(xml, req.getRequestURL() + "?action=readme&id=" + id);
            xml = replaceMetadataHref(xml, req.getRequestURL() + "?action=metadata&id=" + id);
            xml = replaceDocumentHref(xml, req.getRequestURL() + "?action=document&id=" + id);

            res.setContentType("text/html");
            res.getOutputStream().write(xml.getBytes());
        }else if(action.equals("readme")){
            // 2.show README.TXT
            FileInputStream fis = new FileInputStream(xdm_dir + File.separator + "README.TXT");
            res.setContentType("text/plain");
            getBytes(fis, out);
        }else if(action.equals("metadata")){
            FileInputStream fis = openFile(xdm_dir, xdm_dir + File.separator + subdir + File.separator + "METADATA.XML");
            String xml = new String(getBytes(fis));
            if(xml.contains("xml-stylesheet")){
                // The +6 skips the six characters href=" so href="STYLE.XSL" yields STYLE.XSL;
                // only the first href in the file is looked at.
                String part_after_href = xml.substring(xml.indexOf("href=") + 6, xml.length());
                stylepath = part_after_href.substring(0, part_after_href.indexOf("\""));
                if(!stylepath.startsWith("http")){
                    // The semicolon list is URL-encoded so it travels as one action value and is
                    // split again at the top of doPost.
                    String url = "XdmIndexRequestService?action=stylesheet" + URLEncoder.encode(";" + id + ";" + subdir + ";" + stylepath, "UTF-8");
                    xml = xml.replace(stylepath, url);
                }
            }
            // Each chunk after a mimeType=" marker begins with that mime value, so every URI slot
            // inside the chunk is linked with the mime type that precedes it.
            String[] docs = xml.split("mimeType=\"");
            for(int i = 1; i < docs.length; i++){
                mime = docs[i].substring(0, docs[i].indexOf("\""));
                String[] results = docs[i].split("name=\"URI\">");
                for(int j = 1; j < results.length; j++){
                    String s = results[j].substring(results[j].indexOf("Value>") + 6, results[j].length());
                    doc = s.substring(0, s.indexOf("<"));
                    String url = "XdmIndexRequestService?action=content;" + id + ";" + URLEncoder.encode(subdir, "UTF-8") + ";" + URLEncoder.encode(doc, "UTF-8") + ";"
                            + URLEncoder.encode(mime, "UTF-8");
                    // Replacing Value>doc< rather than doc alone confines the change to element
                    // values, but it hits every occurrence of that value in the file.
                    xml = xml.replace("Value>" + doc + "<", "Value>" + url + "<");
                }
            }
            res.setContentType("text/xml");
            res.getOutputStream().write(xml.getBytes());
        }else if(action.equals("stylesheet")){
            FileInputStream fis = openFile(xdm_dir, xdm_dir + File.separator + subdir + File.separator + stylepath);
            res.setContentType("text/xsl");
            getBytes(fis, out);
        }else if(action.equals("document")){
            FileInputStream fis = openFile(xdm_dir, xdm_dir + File.separator + subdir + File.separator + doc);
            // The type is chosen by substring match on the lower-cased name, so both REPORT.PDF
            // and a.pdf.bak map to application/pdf; names that match nothing fall back to
            // application/binary.
            if(doc.toLowerCase().contains(".pdf")){
                res.setContentType("application/pdf");
            }else if(doc.toLowerCase().contains(".txt")){
                res.setContentType("text/plain");
            }else if(doc.toLowerCase().contains(".xml")){
                res.setContentType("text/xml");
            }else if(doc.toLowerCase().contains(".css")){
                res.setContentType("text/css");
            }else{
                res.setContentType("application/binary");
            }
            getBytes(fis, out);
        }else if(action.equals("content")){
            // the link's mime type only where the medium's METADATA.XML gives it to this document
            String[] docs = new String(getBytes(openFile(xdm_dir, xdm_dir + File.separator + subdir + File.separator + "METADATA.XML"))).split("mimeType=\"");
            String type = null;
            // If the document appears in several mimeType chunks, the last match wins; with no
            // match, type stays null and the link's mime is ignored.
            for(int i = 1; i < docs.length; i++){
                if(docs[i].contains("Value>" + doc + "<")){
                    type = docs[i].substring(0, docs[i].indexOf("\""));
                }
            }
            FileInputStream fis = openFile(xdm_dir, xdm_dir + File.separator + subdir + File.separator + doc);
            // The mime from the link is used only when it equals the type in the metadata, so a
            // link edited to text/html for an XML document is served as application/binary.
            if(mime != null && mime.equals(type)){
                res.setContentType(mime);
            }else{
                res.setContentType("application/binary");
            }
            getBytes(fis, out);
        }
        out.close();
    }

    private static boolean isInside(String baseDir, String path) throws IOException{
        // getCanonicalFile resolves .. and symbolic links first, and Path.startsWith compares
        // whole name elements. So /home/u/xdm2 is not inside /home/u/xdm, even though the strings
        // share a prefix.
        return new File(path).getCanonicalFile().toPath().startsWith(new File(baseDir).getCanonicalFile().toPath());
    }

    private static FileInputStream openFile(String baseDir, String path) throws IOException{
        // Files named through subdir, stylepath or doc are refused with FileNotFoundException when
        // their canonical path leaves the medium's directory.
        if(!isInside(baseDir, path)){
            throw new FileNotFoundException(path);
        }
        return new FileInputStream(path);
    }

    private void getBytes(InputStream in, ServletOutputStream out) throws IOException{
        // Copies in 64 KiB blocks; the input is closed even if a write fails, while the output
        // stays open for doPost to close.
        byte[] buffer = new byte[65536];
        int bytes = 0;
        try{
            while((bytes = in.read(buffer)) != -1){
                out.write(buffer, 0, bytes);
            }
        }finally{
            in.close();
        }
    }

    private String replaceReadMeHref(String index, String httpSessionID){
        return index.replace("href=\"README.TXT\"", "href=\"" + httpSessionID + "\"");
    }

    private String replaceMetadataHref(String index, String httpSessionID) throws UnsupportedEncodingException{
        // Splitting on href= leaves the text before the first link in element 0, and each later
        // element starts with a link value. For example, href="SUBSET01/METADATA.XML">Meta becomes
        // href="<url>&subdir=SUBSET01%2F">Meta where / is the separator.
        String[] array = index.split("href=");
        String index_new = "";
        for(int i = 0; i < array.length; i++){
            String url = "";
            String next = "";
            String subdir = "";
            if(array[i].startsWith("\"")){
                url = array[i].substring(1, array[i].length());
                if(url.contains("METADATA.XML")){
                    subdir = url.substring(0, url.indexOf("METADATA.XML"));
                    next = url.substring(url.indexOf("\"") + 1, url.length());
                    // Both slash kinds become the host separator, so doPost can join the subdir
                    // directly to the medium directory.
                    subdir = subdir.replace("/", File.separator);
                    subdir = subdir.replace("\\", File.separator);
                    String replace = "href=\"" + httpSessionID + "&subdir=" + URLEncoder.encode(subdir, "UTF-8") + "\"";
                    index_new = index_new + replace + next;
                }else{
                    index_new = index_new + "href=" + array[i];
                }
            }else{
                index_new = index_new + array[i];
            }
        }
        return index_new;
    }

    private String replaceDocumentHref(String index, String httpSessionID) throws UnsupportedEncodingException{
        String[] array = index.split("href=");
        String index_new = "";
        for(int i = 0; i < array.length; i++){
            String url = "";
            String next = "";
            String subdir = "";
            String doc = "";
            if(array[i].startsWith("\"")){
                url = array[i].substring(1, array[i].length());
                if(url.length() != 0){
                    if(!url.startsWith("http") && !url.contains("README.TXT") && !url.contains("METADATA.XML")){
                        // For href="SUBSET01/DOC1.PDF", the value up to the closing quote is split
                        // at the last slash into doc DOC1.PDF and subdir SUBSET01/. A value
                        // without a slash gives an empty subdir and the whole value as doc.
                        subdir = url.substring(0, url.indexOf("\""));
                        next = url.substring(url.indexOf("\"") + 1, url.length());
                        doc = subdir.substring(subdir.lastIndexOf("/") + 1, subdir.length());
                        subdir = subdir.substring(0, subdir.lastIndexOf("/") + 1);
                        subdir = subdir.replace("/", File.separator);
                        subdir = subdir.replace("\\", File.separator);
                        url = "href=\"" + httpSessionID + "&subdir=" + URLEncoder.encode(subdir, "UTF-8") + "&doc=" + URLEncoder.encode(doc, "UTF-8") + "\"";
                        index_new = index_new + url + next;
                    }else{
                        index_new = index_new + "href=" + array[i];
                    }
                }
            }else{
                index_new = index_new + array[i];
            }
        }
        return index_new;
    }

    private static byte[] getBytes(InputStream in) throws IOException{
        // Buffers the whole stream in memory and closes it; callers turn the bytes into text with
        // the platform default charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int bytes = 0;
        try{
            while((bytes = in.read(buffer)) != -1){
                out.write(buffer, 0, bytes);
            }
        }finally{
            in.close();
        }
        return out.toByteArray();
    }
}
