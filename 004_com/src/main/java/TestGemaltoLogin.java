import com.lanbelor.gwt.identityprovider.server.GemaltoLoginService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.BasicConfigurator;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit 4 test class with no instance state: the request and response live in static fields shared
 * by every test method in the class.
 */
public class TestGemaltoLogin {

    /**
     * Request handed to doPost. It is assigned once in setUp and then reused, so state inside it,
     * such as the enumeration counter i, carries over between calls and between tests.
     */
    private static HttpServletRequest req;
    /**
     * Response handed to doPost. Its methods only print a marker, so nothing written to it is kept
     * or can be checked afterwards.
     */
    private static HttpServletResponse resp;

    /**
     * Runs once before any test in the class, which is why it must be static and why it can fill
     * the static req and resp fields.
     */
    @BeforeClass
    public static void setUp() {
        // Anonymous implementation of the whole request interface. Java requires every abstract
        // method to be overridden for this to compile, so methods that doPost may never call still
        // appear here.
        req = new HttpServletRequest() {
            
            // Ignores the requested encoding, so getCharacterEncoding still returns null after
            // this call.
            @Override
            public void setCharacterEncoding(String arg0) throws UnsupportedEncodingException {
                System.out.println("I am here");

            }
            
            // Attributes are not stored: this method only prints, and getAttribute below returns
            // null for any name.
            @Override
            public void setAttribute(String arg0, Object arg1) {
                System.out.println("I am here");

            }
            
            @Override
            public void removeAttribute(String arg0) {
                System.out.println("I am here");

            }
            
            // Reports a non-secure connection. A caller that picks its behaviour by security or
            // scheme sees false here and null from getScheme.
            @Override
            public boolean isSecure() {
                System.out.println("I am here");
                return false;
            }
            
            @Override
            public int getServerPort() {
                System.out.println("I am here");
                return 0;
            }
            
            // Server name, scheme and port are null or 0, so an absolute address can only come
            // from getRequestURL.
            @Override
            public String getServerName() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getScheme() {
                System.out.println("I am here");
                return null;
            }
            
            // Returns null, so a forward or include attempted through it throws
            // NullPointerException in the caller.
            @Override
            public RequestDispatcher getRequestDispatcher(String arg0) {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public int getRemotePort() {
                System.out.println("I am here");
                return 0;
            }
            
            @Override
            public String getRemoteHost() {
                System.out.println("I am here");
                return null;
            }
            
            // Remote address, host and port are null or 0, so a caller that logs or checks the
            // client gets no address.
            @Override
            public String getRemoteAddr() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getRealPath(String arg0) {
                System.out.println("I am here");
                return null;
            }
            
            // Returns null, so code that reads the body through a reader or input stream, rather
            // than through getParameter, has nothing to read.
            @Override
            public BufferedReader getReader() throws IOException {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getProtocol() {
                System.out.println("I am here");
                return null;
            }
            
            // Returns null even for the name that getParameter answers, so a caller that uses
            // getParameterValues sees no value.
            @Override
            public String[] getParameterValues(String arg0) {
                System.out.println("I am here");
                return null;
            }
            
            // Lets the parameter-name enumeration yield exactly one element
            int i = 1;
            @Override
            public Enumeration getParameterNames() {
                
                // The enumeration reads and changes the counter i of the enclosing request object,
                // not a field of its own, so every enumeration this method returns shares that one
                // counter.
                Enumeration<String> names = new Enumeration<String>() {
                    
                    // Returns the same name on every call and never throws, so a caller must check
                    // hasMoreElements first to see only one element.
                    @Override
                    public String nextElement() {
                        return "SAMLResponse";
                    }
                    
                    @Override
                    public boolean hasMoreElements() {
                        // On the first check after setUp, i is 1, so it drops to 0 and one element
                        // is reported. Every later check, on this or any later enumeration,
                        // returns false. Example: calling getParameterNames twice yields one name
                        // the first time and none the second.
                        if (i == 1)
                        {
                            i--;
                            return true;
                        }
                        else
                            return false;
                    }
                };
                return names;
            }
            
            // Returns null, so the parameter is visible only through getParameterNames and
            // getParameter.
            @Override
            public Map getParameterMap() {
                System.out.println("I am here");
                return null;
            }
            
            // Ignores arg0: every name, including names that getParameterNames never lists, yields
            // the same string. Like getParameterNames, it prints nothing.
            @Override
            public String getParameter(String arg0) {
                // The value is a single literal returned unchanged on each call, so changing the
                // payload means replacing this whole string.
                return "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTE2Ij8+CjxzYW1sMnA6UmVzcG9uc2UgSUQ9IjkyYjQ5YmEwLTg1YzQtNGFlYS05ZTkxLTNhZjdkZTY4N2JiNCIgSXNzdWVJbnN0YW50PSIyMDE2LTAyLTE5VDEwOjI2OjA2LjA4M1oiIFZlcnNpb249IjIuMCIgeG1sbnM6c2FtbDJwPSJ1cm46b2FzaXM6bmFtZXM6dGM6U0FNTDoyLjA6cHJvdG9jb2wiPjxzYW1sMjpJc3N1ZXIgeG1sbnM6c2FtbDI9InVybjpvYXNpczpuYW1lczp0YzpTQU1MOjIuMDphc3NlcnRpb24iPnVybjp0aWFuaS1zcGlyaXQ6c3RzPC9zYW1sMjpJc3N1ZXI+PHNhbWwycDpTdGF0dXM+PHNhbWwycDpTdGF0dXNDb2RlIFZhbHVlPSIjU3VjY2VzcyIvPjwvc2FtbDJwOlN0YXR1cz48c2FtbDI6QXNzZXJ0aW9uIElEPSJfZjdjODZiODktYjBjYi00ODQzLTk1MTAtYTZjOWY1N2NlOGFlIiBJc3N1ZUluc3RhbnQ9IjIwMTYtMDItMTlUMTA6MjY6MDYuMDc1WiIgVmVyc2lvbj0iMi4wIiB4bWxuczpzYW1sMj0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOmFzc2VydGlvbiIgeG1sbnM6eHM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDEvWE1MU2NoZW1hIj48c2FtbDI6SXNzdWVyIEZvcm1hdD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6MS4xOm5hbWVpZC1mb3JtYXQ6dW5zcGVjaWZpZWQiPnVybjp0aWFuaS1zcGlyaXQ6c3RzPC9zYW1sMjpJc3N1ZXI+PGRzOlNpZ25hdHVyZSB4bWxuczpkcz0iaHR0cDovL3d3dy53My5vcmcvMjAwMC8wOS94bWxkc2lnIyI+PGRzOlNpZ25lZEluZm8+PGRzOkNhbm9uaWNhbGl6YXRpb25NZXRob2QgQWxnb3JpdGhtPSJodHRwOi8vd3d3LnczLm9yZy8yMDAxLzEwL3htbC1leGMtYzE0biMiLz48ZHM6U2lnbmF0dXJlTWV0aG9kIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvMjAwMC8wOS94bWxkc2lnI3JzYS1zaGExIi8+PGRzOlJlZmVyZW5jZSBVUkk9IiNfZjdjODZiODktYjBjYi00ODQzLTk1MTAtYTZjOWY1N2NlOGFlIj48ZHM6VHJhbnNmb3Jtcz48ZHM6VHJhbnNmb3JtIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvMjAwMC8wOS94bWxkc2lnI2VudmVsb3BlZC1zaWduYXR1cmUiLz48ZHM6VHJhbnNmb3JtIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvMjAwMS8xMC94bWwtZXhjLWMxNG4jIj48ZWM6SW5jbHVzaXZlTmFtZXNwYWNlcyBQcmVmaXhMaXN0PSJ4cyIgeG1sbnM6ZWM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDEvMTAveG1sLWV4Yy1jMTRuIyIvPjwvZHM6VHJhbnNmb3JtPjwvZHM6VHJhbnNmb3Jtcz48ZHM6RGlnZXN0TWV0aG9kIEFsZ29yaXRobT0iaHR0cDovL3d3dy53My5vcmcvMjAwMC8wOS94bWxkc2lnI3NoYTEiLz48ZHM6RGlnZXN0VmFsdWU+amhCcDk3K2tRWXpyaWc1Nmh3cUZsbEtaOXA4PTwvZHM6RGlnZXN0VmFsdWU+PC9kczpSZWZlcmVuY2U+PC9kczpTaWduZWRJbmZvPjxkczpTaWduYXR1cmVWYWx1ZT5hUlpqZmlwRnhiekVPdTh3dU1meG82QjBqdzZoVmlaTm1naHJxN2NWTm5TaU5SNmFsTzZqRVhRVlA4VHRVQVMyU2Z5TEU0dXZMaUhWNUdYTGh0Z3VRdVJPWkt2ZFhtUk93TXg4T085MTBrREp3clFmODU0RlBlTnJLWmxNQXNxQTZXaUFLMFVtc2RxRnY5TmpXQWtKMWs5WDg1M3RPdDRtNUZlcEJYSThiaWxEREUrRVRIdFVTMC9nYS9zMXBMZ1pHQ01QVDdzVlpnVllhUS80ckVhSUtwUnBhT282U0xOK25KZjRMUWZQRW03Sm50N2EzemdpY3YyK08zdkk5TXFRNlRZZDgvYTBxTXVYWmZNTUtYSklGblF1Y1o4YkZabnN1S1BHY0lGT0hURjErSVdwczlWdTZkMngrRmhnVGo3VzdqRG16ZmJRUzdkQjRINyt1R3lIcmc9PTwvZHM6U2lnbmF0dXJlVmFsdWU+PGRzOktleUluZm8+PGRzOlg1MDlEYXRhPjxkczpYNTA5Q2VydGlmaWNhdGU+TUlJRVFUQ0NBeW1nQXdJQkFnSUJBVEFOQmdrcWhraUc5dzBCQVFVRkFEQ0JyREVMTUFrR0ExVUVCaE1DUVZReEVEQU9CZ05WQkFnVApCMEYxYzNSeWFXRXhEekFOQmdOVkJBY1RCbFpwWlc1dVlURWFNQmdHQTFVRUNoTVJWR2xoYm1rZ1UzQnBjbWwwSUVkdFlrZ3hHVEFYCkJnTlZCQXNURUVSbGJXOGdSVzUyYVhKdmJtMWxiblF4RURBT0JnTlZCQU1UQjFSbGMzUWdRMEV4TVRBdkJna3Foa2lHOXcwQkNRRVcKSW0xaGMzTnBiV2xzYVdGdWJ5NXRZWE5wUUhScFlXNXBMWE53YVhKcGRDNWpiMjB3SUJjTk1URXdOekkzTURneE9ESTVXaGdQTWpFNQpNREV5TXpFd09ERTRNamxhTUlHYk1Rc3dDUVlEVlFRR0V3SkJWREVRTUE0R0ExVUVDQk1IUVhWemRISnBZVEVhTUJnR0ExVUVDaE1SClZHbGhibWtnVTNCcGNtbDBJRWR0WWtneEdUQVhCZ05WQkFzVEVFUmxiVzhnUlc1MmFYSnZibTFsYm5ReEVEQU9CZ05WQkFNVEIyTnMKYVdWdWRERXhNVEF2QmdrcWhraUc5dzBCQ1FFV0ltMWhjM05wYldsc2FXRnVieTV0WVhOcFFIUnBZVzVwTFhOd2FYSnBkQzVqYjIwdwpnZ0VpTUEwR0NTcUdTSWIzRFFFQkFRVUFBNElCRHdBd2dnRUtBb0lCQVFEZ1cxQTExQVZET1gxcHV2WmxHRkd0c0JCMHpMSWY2TmN0CnRCSkxzTDMzdWx5R1hnVHc1NlQybEVZT3hQTUlaSkxTVzFVcWpldmUwVUJ1NFYyUnRBRlA1N29PV0FzankyaVRXRTlFVGRTWUpHOHMKZXlodytSc1hhQjhmMXV0c0tsZmtuN0lBNGJRTDZMNlJ0NVlSMFl0bnd2UTM2eEpHUXlORE9MdkNwV2doaEIxZkdrRzhhZDYyem9qZwpRU2xxdFlwNi85d1RPZ3lENEszLzQ5OEtkNlRQc0E1RUEyVGxLY0ozcjF4bUd5V3lJckdITVR5MW5WUnB0YkE0NXRyZjhJbng4dEZRClZTSStkbGU3V0pjaXNrY3pUYWUwVFppL0doZFUrcDZzN2ZjVGU5ZUhQQUFtSVZGVm5PQ0J5dWR3dk9LOWNCa0JKRXY3QjBrcXBUVngKY2gzakFnTUJBQUdqZXpCNU1Ba0dBMVVkRXdRQ01BQXdMQVlKWUlaSUFZYjRRZ0VOQkI4V0hVOXdaVzVUVTB3Z1IyVnVaWEpoZEdWawpJRU5sY25ScFptbGpZWFJsTUIwR0ExVWREZ1FXQkJUV0x5eW9xemxiRzVuZyt2TXE3V3MrUGlGd3VEQWZCZ05WSFNNRUdEQVdnQlJrCndpaHVVVGxHcE5EeHJuWkZiVzg0RlhqNzJqQU5CZ2txaGtpRzl3MEJBUVVGQUFPQ0FRRUFyK0pjRmdWbFUyWEExQm4rTlljUFIvbWkKKyttSWNuY0hKeGN5OTdtd0s3UGZYVDRMOW5hYnpSZlNYNnNPaXF2bCt3cW01S3FUOUVzZ2psS3lJaEp2UUx1aERIQXlhY0QzQWc1bwpFZFdhd3R1NUZ2TGhBSmZ1N0RUclJPTkxER1hzbWpJVDd0VklKN1NlVldEM0x0Nk91MytzaFNqRXJ2ZzdmTnlweUt3cWxyOUEwNWRQCnl2ejVQaGtmNldHK2VaSjVqVVpubnl5dGxKaUV0dXBKT21ZYTBHMnkrMldCVzRFd29Nck5neEFjKzBVYjdQOU5rN1Y3WVFDby9sV3MKM3ZxbXZkdjR5bVFiNUNFTkM0ZURJNVNoTjNIR1habDhManNuZWkxN3k0eTQrelZyOHdFSmE4VmpEdlQ4bXMvUmFHeXdjSGdvN0lLcgpFT2JuZGtBL1NGYy9hZz09PC9kczpYNTA5Q2VydGlmaWNhdGU+PC9kczpYNTA5RGF0YT48L2RzOktleUluZm8+PC9kczpTaWduYXR1cmU+PHNhbWwyOlN1YmplY3Q+PHNhbWwyOk5hbWVJRCBGb3JtYXQ9InVybjpvYXNpczpuYW1lczp0YzpTQU1MOjEuMTpuYW1laWQtZm9ybWF0OmVtYWlsQWRkcmVzcyI+YWRtaW48L3NhbWwyOk5hbWVJRD48c2FtbDI6U3ViamVjdENvbmZpcm1hdGlvbiBNZXRob2Q9InVybjpvYXNpczpuYW1lczp0YzpTQU1MOjIuMDpjbTpiZWFyZXIiLz48L3NhbWwyOlN1YmplY3Q+PHNhbWwyOkNvbmRpdGlvbnMgTm90QmVmb3JlPSIyMDE2LTAyLTE5VDEwOjI2OjA2LjA3NVoiIE5vdE9uT3JBZnRlcj0iMjAxNi0wMi0xOVQxMzo0NjowNi4wNzVaIj48c2FtbDI6QXVkaWVuY2VSZXN0cmljdGlvbj48c2FtbDI6QXVkaWVuY2U+dXJuOnNzYjwvc2FtbDI6QXVkaWVuY2U+PC9zYW1sMjpBdWRpZW5jZVJlc3RyaWN0aW9uPjwvc2FtbDI6Q29uZGl0aW9ucz48c2FtbDI6QXV0aG5TdGF0ZW1lbnQgQXV0aG5JbnN0YW50PSIyMDE2LTAyLTE5VDEwOjI2OjA2LjA3NVoiIFNlc3Npb25JbmRleD0iMTIzNDU2Ij48c2FtbDI6QXV0aG5Db250ZXh0PjxzYW1sMjpBdXRobkNvbnRleHRDbGFzc1JlZj51cm46b2FzaXM6bmFtZXM6dGM6U0FNTDoyLjA6YWM6Y2xhc3NlczpQYXNzd29yZDwvc2FtbDI6QXV0aG5Db250ZXh0Q2xhc3NSZWY+PC9zYW1sMjpBdXRobkNvbnRleHQ+PC9zYW1sMjpBdXRoblN0YXRlbWVudD48c2FtbDI6QXR0cmlidXRlU3RhdGVtZW50PjxzYW1sMjpBdHRyaWJ1dGUgRnJpZW5kbHlOYW1lPSJYU1BBIFN1YmplY3QiIE5hbWU9InVybjpvYXNpczpuYW1lczp0Yzp4YWNtbDoxLjA6c3ViamVjdDpzdWJqZWN0LWlkIiBOYW1lRm9ybWF0PSJ1cm46b2FzaXM6bmFtZXM6dGM6U0FNTDoyLjA6YXR0cm5hbWUtZm9ybWF0OnVyaSI+PHNhbWwyOkF0dHJpYnV0ZVZhbHVlIHhtbG5zOnhzaT0iaHR0cDovL3d3dy53My5vcmcvMjAwMS9YTUxTY2hlbWEtaW5zdGFuY2UiIHhzaTp0eXBlPSJ4czpzdHJpbmciPmFkbWluPC9zYW1sMjpBdHRyaWJ1dGVWYWx1ZT48L3NhbWwyOkF0dHJpYnV0ZT48c2FtbDI6QXR0cmlidXRlIEZyaWVuZGx5TmFtZT0iWFNQQSBPcmdhbml6YXRpb24iIE5hbWU9InVybjpvYXNpczpuYW1lczp0Yzp4c3BhOjEuMDpzdWJqZWN0Om9yZ2FuaXphdGlvbiIgTmFtZUZvcm1hdD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOmF0dHJuYW1lLWZvcm1hdDp1cmkiPjxzYW1sMjpBdHRyaWJ1dGVWYWx1ZSB4bWxuczp4c2k9Imh0dHA6Ly93d3cudzMub3JnLzIwMDEvWE1MU2NoZW1hLWluc3RhbmNlIiB4c2k6dHlwZT0ieHM6c3RyaW5nIj5YMDk8L3NhbWwyOkF0dHJpYnV0ZVZhbHVlPjwvc2FtbDI6QXR0cmlidXRlPjxzYW1sMjpBdHRyaWJ1dGUgRnJpZW5kbHlOYW1lPSJYU1BBIE9yZ2FuaXphdGlvbiBJRCIgTmFtZT0idXJuOm9hc2lzOm5hbWVzOnRjOnhzcGE6MS4wOnN1YmplY3Q6b3JnYW5pemF0aW9uLWlkIiBOYW1lRm9ybWF0PSJ1cm46b2FzaXM6bmFtZXM6dGM6U0FNTDoyLjA6YXR0cm5hbWUtZm9ybWF0OnVyaSI+PHNhbWwyOkF0dHJpYnV0ZVZhbHVlIHhtbG5zOnhzaT0iaHR0cDovL3d3dy53My5vcmcvMjAwMS9YTUxTY2hlbWEtaW5zdGFuY2UiIHhzaTp0eXBlPSJ4czphbnlVUkkiPlgwOTwvc2FtbDI6QXR0cmlidXRlVmFsdWU+PC9zYW1sMjpBdHRyaWJ1dGU+PHNhbWwyOkF0dHJpYnV0ZSBGcmllbmRseU5hbWU9IlhTUEEgUm9sZSIgTmFtZT0idXJuOm9hc2lzOm5hbWVzOnRjOnhhY21sOjIuMDpzdWJqZWN0OnJvbGUiIE5hbWVGb3JtYXQ9InVybjpvYXNpczpuYW1lczp0YzpTQU1MOjIuMDphdHRybmFtZS1mb3JtYXQ6dXJpIj48c2FtbDI6QXR0cmlidXRlVmFsdWUgeG1sbnM6eHNpPSJodHRwOi8vd3d3LnczLm9yZy8yMDAxL1hNTFNjaGVtYS1pbnN0YW5jZSIgeHNpOnR5cGU9InhzOnN0cmluZyI+QWRtaW5pc3RyYXRvcjwvc2FtbDI6QXR0cmlidXRlVmFsdWU+PC9zYW1sMjpBdHRyaWJ1dGU+PHNhbWwyOkF0dHJpYnV0ZSBGcmllbmRseU5hbWU9IlhDQSBIb21lIENvbW11bml0eSBJRCIgTmFtZT0idXJuOmloZTppdGk6eGNhOjIwMTA6aG9tZUNvbW11bml0eUlkIiBOYW1lRm9ybWF0PSJ1cm46b2FzaXM6bmFtZXM6dGM6U0FNTDoyLjA6YXR0cm5hbWUtZm9ybWF0OnVyaSI+PHNhbWwyOkF0dHJpYnV0ZVZhbHVlIHhtbG5zOnhzaT0iaHR0cDovL3d3dy53My5vcmcvMjAwMS9YTUxTY2hlbWEtaW5zdGFuY2UiIHhzaTp0eXBlPSJ4czphbnlVUkkiPnVybjoxLjIuMy40PC9zYW1sMjpBdHRyaWJ1dGVWYWx1ZT48L3NhbWwyOkF0dHJpYnV0ZT48L3NhbWwyOkF0dHJpYnV0ZVN0YXRlbWVudD48L3NhbWwyOkFzc2VydGlvbj48L3NhbWwycDpSZXNwb25zZT4=";
            }
            
            @Override
            public Enumeration getLocales() {
                System.out.println("I am here");
                return null;
            }
            
            // Both locale methods return null, so a caller that chooses a language from the
            // request must handle null.
            @Override
            public Locale getLocale() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public int getLocalPort() {
                System.out.println("I am here");
                return 0;
            }
            
            @Override
            public String getLocalName() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getLocalAddr() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public ServletInputStream getInputStream() throws IOException {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getContentType() {
                System.out.println("I am here");
                return null;
            }
            
            // Reports a body length of 0, together with a null content type, so the request's data
            // reaches doPost only through the parameter methods.
            @Override
            public int getContentLength() {
                System.out.println("I am here");
                return 0;
            }
            
            @Override
            public String getCharacterEncoding() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public Enumeration getAttributeNames() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public Object getAttribute(String arg0) {
                System.out.println("I am here");
                return null;
            }
            
            // Denies every role. With the null principal and null remote user, the request carries
            // no container-level identity.
            @Override
            public boolean isUserInRole(String arg0) {
                System.out.println("I am here");
                return false;
            }
            
            @Override
            public boolean isRequestedSessionIdValid() {
                System.out.println("I am here");
                return false;
            }
            
            @Override
            public boolean isRequestedSessionIdFromUrl() {
                System.out.println("I am here");
                return false;
            }
            
            @Override
            public boolean isRequestedSessionIdFromURL() {
                System.out.println("I am here");
                return false;
            }
            
            @Override
            public boolean isRequestedSessionIdFromCookie() {
                System.out.println("I am here");
                return false;
            }
            
            // Unlike most request methods, this prints nothing. It returns null, so the request
            // looks unauthenticated through this API.
            @Override
            public Principal getUserPrincipal() {
                return null;
            }
            
            // Both session methods return null, including the no-argument form that the servlet
            // contract uses to create a session, so a caller that stores data in the session
            // throws NullPointerException.
            @Override
            public HttpSession getSession(boolean arg0) {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public HttpSession getSession() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getServletPath() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getRequestedSessionId() {
                System.out.println("I am here");
                return null;
            }
            
            // One of the few request methods that returns a real value. A new buffer is built on
            // each call, so a caller that appends to it does not change what the next call
            // returns.
            @Override
            public StringBuffer getRequestURL() {
                System.out.println("I am here");
                StringBuffer sb = new StringBuffer("http://localhost/TalreTec/gemaltologinservice");
                return sb;
            }
            
            // Returns null even though getRequestURL and getContextPath give values, so code that
            // derives a path from the URI instead of the URL gets nothing.
            @Override
            public String getRequestURI() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getRemoteUser() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getQueryString() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getPathTranslated() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public String getPathInfo() {
                System.out.println("I am here");
                return null;
            }
            
            // Returns null rather than an HTTP method name. doPost is called directly, so nothing
            // dispatches on the method before it runs.
            @Override
            public String getMethod() {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public int getIntHeader(String arg0) {
                System.out.println("I am here");
                return 0;
            }
            
            @Override
            public Enumeration getHeaders(String arg0) {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public Enumeration getHeaderNames() {
                System.out.println("I am here");
                return null;
            }
            
            // No headers exist: getHeader, getHeaders and getHeaderNames give null, and
            // getIntHeader and getDateHeader give 0.
            @Override
            public String getHeader(String arg0) {
                System.out.println("I am here");
                return null;
            }
            
            @Override
            public long getDateHeader(String arg0) {
                System.out.println("I am here");
                return 0;
            }
            
            // Returns null, not an empty array, so a caller that loops over cookies must check for
            // null first.
            @Override
            public Cookie[] getCookies() {
                System.out.println("I am here");
                return null;
            }
            
            // The fixed context path returned here is also the tail of the URL from getRequestURL,
            // so code that matches or strips the context against the URL finds it there.
            @Override
            public String getContextPath() {
                System.out.println("I am here");
                return "/TalreTec/gemaltologinservice";
            }
            
            @Override
            public String getAuthType() {
                System.out.println("I am here");
                return null;
            }
        };
        
        resp = new HttpServletResponse() {
            
            @Override
            public void setLocale(Locale arg0) {
                System.out.println("I am there");
            }
            
            @Override
            public void setContentType(String arg0) {
                System.out.println("I am there");
            }
            
            @Override
            public void setContentLength(int arg0) {
                System.out.println("I am there");
            }
            
            @Override
            public void setCharacterEncoding(String arg0) {
                System.out.println("I am there");
            }
            
            @Override
            public void setBufferSize(int arg0) {
                System.out.println("I am there");
            }
            
            @Override
            public void resetBuffer() {
                System.out.println("I am there");
            }
            
            @Override
            public void reset() {
                System.out.println("I am there");
            }
            
            // Always reports uncommitted, so a caller that checks this before a redirect or reset
            // goes ahead every time.
            @Override
            public boolean isCommitted() {
                System.out.println("I am there");
                return false;
            }
            
            // Returns null, so a caller that writes a page through the writer throws
            // NullPointerException and the test ends with an error.
            @Override
            public PrintWriter getWriter() throws IOException {
                System.out.println("I am there");
                return null;
            }
            
            // Binary output is treated the same way: no stream is provided, so any write through
            // it fails in the same manner.
            @Override
            public ServletOutputStream getOutputStream() throws IOException {
                System.out.println("I am there");
                return null;
            }
            
            @Override
            public Locale getLocale() {
                System.out.println("I am there");
                return null;
            }
            
            @Override
            public String getContentType() {
                System.out.println("I am there");
                return null;
            }
            
            @Override
            public String getCharacterEncoding() {
                System.out.println("I am there");
                return null;
            }
            
            @Override
            public int getBufferSize() {
                System.out.println("I am there");
                return 0;
            }
            
            @Override
            public void flushBuffer() throws IOException {
                System.out.println("I am there");
            }
            
            // Status codes are dropped and no later call can read them back, so the outcome of
            // doPost cannot be told from its status.
            @Override
            public void setStatus(int arg0, String arg1) {
                System.out.println("I am there");
            }
            
            @Override
            public void setStatus(int arg0) {
                System.out.println("I am there");
            }
            
            @Override
            public void setIntHeader(String arg0, int arg1) {
                System.out.println("I am there");
            }
            
            @Override
            public void setHeader(String arg0, String arg1) {
                System.out.println("I am there");
            }
            
            @Override
            public void setDateHeader(String arg0, long arg1) {
                System.out.println("I am there");
            }
            
            // Only the marker is printed, not the target, so the redirect address does not appear
            // in the output.
            @Override
            public void sendRedirect(String arg0) throws IOException {
                System.out.println("I am there");
            }
            
            // The error code and message are discarded and only the marker line is printed, so an
            // error reply from doPost does not fail the test.
            @Override
            public void sendError(int arg0, String arg1) throws IOException {
                System.out.println("I am there");
            }
            
            @Override
            public void sendError(int arg0) throws IOException {
                System.out.println("I am there");
            }
            
            @Override
            public String encodeUrl(String arg0) {
                System.out.println("I am there");
                return null;
            }
            
            // All four URL-encoding methods return null instead of their argument, so any URL
            // encoded here before a redirect becomes null.
            @Override
            public String encodeURL(String arg0) {
                System.out.println("I am there");
                return null;
            }
            
            @Override
            public String encodeRedirectUrl(String arg0) {
                System.out.println("I am there");
                return null;
            }
            
            @Override
            public String encodeRedirectURL(String arg0) {
                System.out.println("I am there");
                return null;
            }
            
            @Override
            public boolean containsHeader(String arg0) {
                System.out.println("I am there");
                return false;
            }
            
            @Override
            public void addIntHeader(String arg0, int arg1) {
                System.out.println("I am there");
            }
            
            @Override
            public void addHeader(String arg0, String arg1) {
                System.out.println("I am there");
            }
            
            @Override
            public void addDateHeader(String arg0, long arg1) {
                System.out.println("I am there");
            }
            
            // Cookies are discarded, so nothing that doPost sets on the response can be inspected.
            @Override
            public void addCookie(Cookie arg0) {
                System.out.println("I am there");
            }
            
        };

    }

    /**
     * Passes if doPost returns without throwing. There are no assertions, so the console markers
     * and log output are the only record of what happened.
     */
    @Test
    public void test() throws ServletException, IOException {
        // Sets up log4j with a console appender on the root logger, so logging from the service
        // appears alongside the marker lines.
        BasicConfigurator.configure();

        // A new service built with its no-argument constructor. No servlet container is involved
        // and init is not called before doPost.
        GemaltoLoginService gls = new GemaltoLoginService();
        // A ServletException or IOException from doPost propagates out of test and fails it, as
        // does any runtime exception, such as one caused by the null values above.
        gls.doPost(req, resp);

    }
}
