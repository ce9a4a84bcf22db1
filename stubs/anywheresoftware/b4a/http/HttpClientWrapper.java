// Stand-in for the B4A HTTP library: real requests with java.net, off the main thread. A URL without a
// host is resolved against the base URL of the system property "dem1.baseurl".
package anywheresoftware.b4a.http;

import anywheresoftware.b4a.BA;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientWrapper {
    private String event;

    public void Initialize(String event) {
        this.event = event;
    }

    public boolean Execute(BA ba, HttpUriRequestWrapper request, int taskId) {
        new Thread(() -> {
            try {
                URL url = new URL(new URL(System.getProperty("dem1.baseurl", "http:")), request.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(request.timeout);
                connection.setReadTimeout(request.timeout);
                HttpResponeWrapper response = new HttpResponeWrapper();
                response.connection = connection;
                int status = connection.getResponseCode();
                if (status / 100 == 2) {
                    ba.raiseEvent(this, event + "_responsesuccess", response, taskId);
                } else {
                    ba.raiseEvent(this, event + "_responseerror", response, connection.getResponseMessage(), status, taskId);
                }
            } catch (Exception e) {
                ba.raiseEvent(this, event + "_responseerror", null, e.toString(), -1, taskId);
            }
        }).start();
        // Always true in this stub, even while a request with the same task id is still running;
        // the B4A HTTP library returns false in that case.
        return true;
    }

    public static class HttpUriRequestWrapper {
        private String url;
        private int timeout;

        public void InitializeGet(String url) {
            this.url = url;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }

    public static class HttpResponeWrapper {
        private HttpURLConnection connection;

        public long getContentLength() {
            return connection.getContentLengthLong();
        }

        public void GetAsynchronously(BA ba, String event, OutputStream output, boolean closeOutput, int taskId) {
            new Thread(() -> {
                boolean success;
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(output);
                    success = true;
                } catch (Exception e) {
                    success = false;
                }
                try {
                    if (closeOutput) {
                        output.close();
                    }
                } catch (Exception e) {
                    success = false;
                }
                ba.raiseEvent(this, event + "_streamfinish", success, taskId);
            }).start();
        }
    }
}
