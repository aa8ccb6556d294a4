/*
 * Runs on its own thread to fetch one promotional ad for the owning ExitScreen. It posts
 * form-style parameters, reads a binary reply that starts with a status, and hands the alt text
 * and optional image to the log screen. It then restarts the owner's animation timer. The
 * connection and streams are kept in fields or locals so the finally block can close whichever
 * were opened. Every failure path clears the canvas's pending screen and the log screen image and
 * calls owner.stop(), and every path ends by flagging the log screen for redraw.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

final class BackgroundTask extends Thread {

  private OutputStream os;

  private HttpConnection conn;

  private final ExitScreen owner;

  BackgroundTask(ExitScreen tracker) {
    owner = tracker;
    os = null;
    conn = null;
  }

  /**
   * Executes the thread.
   */
  public final void run() {
    InputStream is = null;
    try {
      // Drops the previous ad image up front, so a failed fetch leaves no stale image on the log
      // screen.
      MainController.getInstance().getLogScreen().image = null;
      new StringBuffer().append("promotional ads request sent time is: ")
          .append(new Date(System.currentTimeMillis())).toString();
      conn = (HttpConnection) Connector.open("http://ads.sportsapp.example/adsServer/pAdsAction", Connector.READ_WRITE, true);
      MainController.setRequestHeaders(conn);
      os = conn.openOutputStream();
      StringBuffer sb = new StringBuffer();
      sb.append("&adid=");
      String adid = MainController.getInstance().stringTable.getString(33);
      // An empty stored ad id is sent as -1. The same string-table slot is overwritten with the id
      // from a successful reply.
      if (adid.equals("")) {
        sb.append("-1");
      } else
        sb.append(adid);
      // The res value is the canvas width and 70 joined by an underscore, e.g. a 240-pixel canvas
      // sends res=240_70.
      sb.append("&res=").append(MainController.getInstance().canvas.getWidth()).append("_").append(
          70);
      sb.append("&ivu=").append("Y");
      sb.append("&uc=").append(MainController.getInstance().stringTable.getString(0));
      sb.append("&telco=").append(MainController.getInstance().getDistributionChannel());
      sb.append("&brand=").append(MainController.getInstance().getVendor());
      sb.append("&type=6");

      // The network codes are cached in RequestTask's static fields and fetched only while blank.
      // Lookup failures are ignored, and the matching parameter is then left out below.
      try {
        if (TextUtil.isBlank(RequestTask.mcc)) {
          RequestTask.mcc = RequestTask.getMcc();
        }
      } catch (Exception e) {

      }

      try {
        if (TextUtil.isBlank(RequestTask.mnc)) {
          RequestTask.mnc = RequestTask.getMnc();
        }
      } catch (Exception e) {

      }

      if (!TextUtil.isBlank(RequestTask.mcc)) {
        sb.append("&mcc=").append(RequestTask.mcc);
      }
      if (!TextUtil.isBlank((RequestTask.mnc))) {
        sb.append("&mnc=").append(RequestTask.mnc);
      }
      byte[] data = sb.toString().getBytes();
      os.write(data);
      int retCode;
      // Any status other than 200 runs the same cleanup as the catch blocks, then throws so the
      // IOException handler ends the path.
      if ((retCode = conn.getResponseCode()) != HttpConnection.HTTP_OK) {
        MainController.getInstance().canvas.pendingScreen = null;
        MainController.getInstance().getLogScreen().image = null;
        owner.stop();
        throw new IOException("Connection not found. Reason : "
                              + conn.getResponseMessage());
      }
      is = conn.openInputStream();

      // The reply goes through DataDecoderStream unless the issimpledata header is present with a
      // value other than N.
      if (conn.getHeaderField("issimpledata") == null
          || conn.getHeaderField("issimpledata").equals("N")) {
        is = new DataDecoderStream(is);
      }
      DataInputStream dis = new DataInputStream(is);
      int status;
      // Only status 1 is parsed. Its fields come in fixed order: ad id, alt text, owner text, an
      // ignored int, a full-screen flag and, when that flag is 1, a length-prefixed image.
      if ((status = dis.readInt()) == 1) {
        MainController.getInstance().stringTable.setString(dis.readUTF(), 33);
        String alt = dis.readUTF();
        owner.text = dis.readUTF();
        dis.readInt();
        int fullScreen = dis.readInt();
        if (fullScreen == 1) {
          int l = dis.readInt();
          byte[] imgArray = readBytes(dis, l);
          Image newImage = Image.createImage(imgArray, 0, imgArray.length);
          MainController.getInstance().getLogScreen().drawContent(newImage, alt);
        } else {
          MainController.getInstance().getLogScreen().drawContent(null, alt);
        }
        MainController.getInstance().canvas.refresh();
        // restart the animation timer from the bottom of the canvas
        MainController.getInstance().canvas.imageY = MainController.getInstance().canvas.getHeight();
        // Cancelling the old timer and task first keeps a single AnimationTask running, scheduled
        // to fire at once and then every 20 ms.
        if (owner.timer != null) {
          owner.timer.cancel();
          owner.timer = null;
        }
        if (owner.animationTask != null) {
          owner.animationTask.cancel();
          owner.animationTask = null;
        }
        owner.timer = new Timer();
        owner.animationTask = new AnimationTask(owner);
        owner.timer.schedule(owner.animationTask, 0L, 20L);
        System.gc();
        Runtime.getRuntime().gc();
      }
    } catch (OutOfMemoryError oom) {
      // OutOfMemoryError is caught on its own because it is not an Exception; like the generic
      // handler, it also requests garbage collection.
      MainController.getInstance().canvas.pendingScreen = null;
      MainController.getInstance().getLogScreen().image = null;
      owner.stop();
      System.gc();
      Runtime.getRuntime().gc();
    } catch (IOException e) {
      e.printStackTrace();
      MainController.getInstance().canvas.pendingScreen = null;
      MainController.getInstance().getLogScreen().image = null;
      owner.stop();
    } catch (SecurityException se) {
      se.printStackTrace();
      MainController.getInstance().canvas.pendingScreen = null;
      MainController.getInstance().getLogScreen().image = null;
      owner.stop();
    } catch (Exception e) {
      MainController.getInstance().canvas.pendingScreen = null;
      MainController.getInstance().getLogScreen().image = null;
      owner.stop();
      System.gc();
      Runtime.getRuntime().gc();
    } finally {
      MainController.getInstance().getLogScreen().needsRedraw = true;

      Runtime.getRuntime().gc();

      System.gc();

      // Closes output, input and connection in that order, ignoring any exception they raise.
      try {
        if (os != null)
          os.close();
        if (is != null)
          is.close();

        if (conn != null)
          conn.close();
      } catch (Exception o) {
      }
    }
  }

  /**
   * Reads exactly length bytes, looping because read may return fewer than asked; e.g. 2500 bytes
   * arrive in chunks of at most 1024, 1024 and 452. A negative length throws IOException, and an
   * early end of stream throws EOFException rather than returning a short array.
   */
  private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid image length: " + length);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int remaining = length;
    while (remaining > 0) {
      int n = dis.read(buf, 0, Math.min(buf.length, remaining));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
  
  
}
