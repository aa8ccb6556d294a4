/*
 * Fetches one live banner ad on a background thread: run posts a parameter string built from
 * stored ids, the screen width, network codes and device details, then parses the binary reply. A
 * successful reply sets adSlot.clickUrl and writes the returned ad id back into stringTable slot
 * 34, so the next request sends it. When an image follows, it becomes LiveMatchScreen.adBanner and
 * the match screen is made to lay out and repaint again. readImageData reads exactly the image
 * byte count the reply declares. Exceptions are caught inside run, and the finally block closes
 * the streams and connection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

final class AdFetchThread extends Thread {

    private final AdSlot adSlot;
    /**
     * Kept as fields so the finally block in run can close them whichever step failed.
     */
    private OutputStream requestStream;
    private HttpConnection connection;

    AdFetchThread(AdSlot adSlot) {
        this.adSlot = adSlot;
        requestStream = null;
        connection = null;
    }

    @Override
    public final void run() {
        InputStream in = null;
        StringBuffer query = null;
        DataInputStream adDIS = null;
        try {

            // The third argument asks for timeout exceptions; the parameters travel in the request
            // body written to the output stream, not in the URL.
            connection = (HttpConnection) Connector.open("http://ads.crick.cc/adsServer/liveAdAction",
                    Connector.READ_WRITE, true);
            MainController.setRequestHeaders(connection);
            requestStream = connection.openOutputStream();
            query = new StringBuffer();
            query.append("&adid=");
            
            // Slot 34 holds the ad id saved from the previous successful reply below; an empty
            // slot sends -1 instead.
            String advId = MainController.getInstance().stringTable.get(34);
            if (advId.equals("")) {
                query.append("-1");
            } else {
                query.append(advId);
            }
            // Sends the canvas width and the fixed 45 joined by an underscore, e.g. a width of 240
            // gives &res=240_45.
            query.append("&res=");
            query.append(MainController.getInstance().
                    canvas.getWidth());
            query.append("_");
            query.append(45);
            query.append("&ivu=Y");
            query.append("&appid=");
            int appId = 2;
            query.append(appId);
            // mcc and mnc are cached in static RequestTask fields and looked up only while empty;
            // a failed lookup is ignored and that parameter is simply left out.
            try {
                if (TextUtil.isEmpty(RequestTask.mcc)) {
                    RequestTask.mcc = RequestTask.getMcc();
                }
            } catch (Exception e) {
            }
            try {
                if (TextUtil.isEmpty(RequestTask.mnc)) {
                    RequestTask.mnc = RequestTask.getMnc();
                }
            } catch (Exception e) {
            }
            if (!TextUtil.isEmpty(RequestTask.mcc)) {
                query.append("&mcc=").append(RequestTask.mcc);
            }
            if (!TextUtil.isEmpty(RequestTask.mnc)) {
                query.append("&mnc=").append(RequestTask.mnc);
            }
            query.append("&uc=");
            // Slot 0 is where SignInScreen.loadData stores the nickname after a sign-in.
            query.append(MainController.getInstance().stringTable.get(0));
            query.append("&telco=");
            query.append(MainController.getDistributionChannel());
            query.append("&brand=");
            query.append(MainController.getVendor());
            query.append("&type=7");

            new StringBuffer().append(
                    "http://ads.crick.cc/adsServer/liveAdAction").append(query.toString()).toString();

            // getBytes uses the platform default encoding.
            byte[] request = query.toString().getBytes();
            requestStream.write(request);

            // Any status other than 200 becomes an IOException, which the catch below only prints.
            int rc = connection.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("Connection not found. Reason : " + connection.getResponseMessage());
            }

            in = connection.openInputStream();
            // The reply goes through DataDecoderStream unless the issimpledata header is present
            // with a value other than N.
            if (connection.getHeaderField("issimpledata") == null
                    || connection.getHeaderField("issimpledata").equals("N")) {
                in = new DataDecoderStream(in);
            }
            adDIS = new DataInputStream(in);
            int status = adDIS.readInt();

            // Fields must be read in the server's order: ad id, a skipped string, click URL, a
            // skipped int, then the image flag.
            if (status == 1) {
                String adId = adDIS.readUTF();
                MainController.getInstance().stringTable.put(
                        adId, 34);
                
                adDIS.readUTF();
                adSlot.clickUrl = adDIS.readUTF();

                adDIS.readInt();
                int imageFetched = adDIS.readInt();
                
                if (imageFetched == 1) {
                    int imageSize = adDIS.readInt();
                    byte[] imageData = readImageData(adDIS, imageSize);
                    LiveMatchScreen.adBanner = Image.createImage(imageData, 0, imageData.length);
                    // Dropping the scroller and resetting scroll state makes the match screen lay
                    // itself out again around the new banner before the repaint.
                    MainController.getInstance().getMatchScreen().scroller = null;
                    MainController.getInstance().getMatchScreen().resetScrollState();
                    MainController.getInstance().getMatchScreen().needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Other exceptions, such as image bytes Image.createImage cannot decode, only trigger
            // garbage collection.
            System.gc();
            Runtime.getRuntime().gc();            
        } finally {
            Runtime.getRuntime().gc();
            System.gc();
            // Errors while closing are ignored.
            try {
                if (requestStream != null) {
                    requestStream.close();
                }
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads exactly size bytes even when read returns short counts; e.g. size 10000 with full
     * reads takes 4096, 4096, then 1808. Size 0 yields an empty array, while a negative size or an
     * early end of stream throws.
     */
    private static byte[] readImageData(DataInputStream in, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid image size: " + size);
        }
        // Initial capacity is capped at 4096 so a large declared size is not allocated before its
        // bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 4096));
        byte[] buffer = new byte[4096];
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
