/*
 * Sends an access hit for an API key by requesting a statistics URL built from that key.
 * onAccessStatistics formats the URL and starts a new thread that calls insertServer, which
 * connects, reads the response code and disconnects. Because insertServer locks the class,
 * concurrent hits run one after another and share the static connection field without overlapping.
 */
package kr.elrolix.map.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import kr.elrolix.map.constants.SafeMapConst;

public class Statistics {
    /**
     * Only read or written while holding the Statistics class lock.
     */
    private static HttpURLConnection mConnection;

    public static void onAccessStatistics(final String apiKey) {
        if (apiKey == null || "".equals(apiKey)) {
            return;
        }
        // The key fills the placeholder in the constant's format template.
        final String msg = String.format(SafeMapConst.MOBILEAPI_STT_URL, apiKey);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                insertServer(msg);
            }
        });
        thread.start();
    }

    private static void insertServer(String path) {
        synchronized (Statistics.class) {
            try {
                URL url;
                // Counts timeouts; with the check below, three timeouts in a row end the loop, so
                // at most three attempts are made.
                int cnt = 0;
                while (true) {
                    try {
                        url = new URL(path);
                        mConnection = (HttpURLConnection) url.openConnection();
                        mConnection.setConnectTimeout(5000);
                        mConnection.setReadTimeout(4000);
                        mConnection.setUseCaches(false);
                        mConnection.connect();
                        if (mConnection.getResponseCode() == 200) {

                        }
                        mConnection.disconnect();
                        // Success leaves the loop after one request.
                        break;
                    } catch (MalformedURLException me) {
                        System.out.println("statistics is MalformedURLException");
                        break;
                    } catch (SocketTimeoutException se) {
                        System.out.println("statistics is SocketTimeoutException");
                        cnt++;
                        if (cnt >= 3) {
                            break;
                        }
                    } catch (IOException ie) {
                        System.out.println("statistics is IOException");
                        // Other I/O failures stop at once without retrying.
                        break;
                    } catch (Exception e) {
                        System.out.println("statistics is Exception");
                        break;
                    }
                }
            } catch (Exception e) {
                System.out.println("statistics is exception");
            }
        }
    }
}
