/*
 * Collects usage statistics for a MIDlet through one shared instance: it counts and encodes events
 * for the current session, turns each finished session into a binary log, keeps those logs and the
 * device identity in a single record-store record, and posts them over HTTP. start leads to init,
 * which either opens a fresh session and launches run on a background thread, or resumes the
 * paused one. run loads the stored state, or creates a new identity, then builds and sends one
 * report. onPause and endSession add the session log to pendingReports and write the state record.
 * Shared fields are guarded by locking the instance, and the sending flag keeps two uploads from
 * overlapping.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so that init can hand this instance to a thread; run is the load-and-send
 * task.
 */
public final class FlurryAgent implements Runnable {

    /**
     * The argument check sits outside the try, so IllegalArgumentException is the only failure a
     * caller ever sees; every later failure is swallowed.
     */
    public static void start(MIDlet midlet, String apiKey) {
        if (midlet == null || apiKey == null || apiKey.length() == 0) {
            throw new IllegalArgumentException(
                    "MIDlet and api key are required");
        }
        try {
            // Start agent service
            instance.init(midlet, apiKey);

        } catch (Throwable e) {
            // Ignore error
        }
    }

    /**
     * Passes true so pauseTime records the current time, which lets a start within
     * sessionTimeoutMillis resume this session instead of opening a new one.
     */
    public static void onPause() {
        try {
            instance.endSession(true);
        } catch (Throwable e) {
            // Ignore error
        }
    }

    /**
     * Passes false so pauseTime becomes 0; the next start then sees now minus 0 exceeding any
     * timeout and always opens a new session.
     */
    public static void endSession() {
        try {
            instance.endSession(false);
        } catch (Throwable e) {
            // Ignore error
        }
    }

    /**
     * Parameters stay null, so recordEvent substitutes the empty defaultParams and each stored
     * record carries zero key-value pairs.
     */
    public static void logEvent(String eventName) {
        Hashtable parameters = null;

        try {
            instance.recordEvent(eventName, parameters);
        } catch (Throwable e) {
            // Ignore error
        }
    }

    /**
     * The value is clamped to at least MIN_TIMEOUT, so 60000 becomes 180000. The static field is
     * written under the instance lock, the same lock init holds while it reads the timeout.
     */
    public static void setSessionTimeout(long timeout) {
        synchronized (instance) {
            sessionTimeoutMillis = Math.max(timeout, MIN_TIMEOUT);
        }
    }

    //
    // Private fields
    //

    private static final FlurryAgent instance = new FlurryAgent();

    /**
     * Three minutes in milliseconds.
     */
    private static final long MIN_TIMEOUT = 3 * 60 * 1000;
    /**
     * Zero, so run skips its sleep and sends at once.
     */
    private static final long DEFAULT_SEND_DELAY = 0 * 1000;
    /**
     * Fixed size of the state record; saveState always writes exactly this many bytes, padding
     * with zeros.
     */
    private static final int RECORD_SIZE = 16 * 1024;

    private String apiKey;
    private String appVersion;
    private String deviceId;
    private boolean hasSent;

    /**
     * Stays 0 until a pause and is reset to 0 by endSession, so it only stores a real time after
     * onPause.
     */
    private long pauseTime;
    private long sessionStart;
    /**
     * Set to -1 for a new session and only computed in saveEventLog.
     */
    private long sessionDuration;
    private static long sessionTimeoutMillis = 5 * 60 * 1000L;

    private String sessionLabel;
    private static long lastTimestamp = 0;
    private int eventCount;
    /**
     * Becomes false once any event record is dropped for the count or byte limit, and is written
     * into the session log.
     */
    private boolean eventsComplete = true;
    /**
     * Running total of encoded record bytes, pinned at 5000 once the limit is hit.
     */
    private int eventBytes = 0;
    /**
     * Maps each truncated event name to a one-element int array, so a count can be raised in place
     * without another put.
     */
    private Hashtable eventCounts = new Hashtable();
    private Vector eventRecords = new Vector();
    private Vector errorRecords = new Vector();

    /**
     * Taken from the stored state, or set to the current sessionStart when a new identity is
     * created.
     */
    private long lastSessionStart;

    private boolean started = false;
    /**
     * Volatile because endSession reads it without the lock while run sets it on another thread.
     */
    private volatile boolean sessionReady = false;
    private static boolean bluetoothCheckEnabled = true;
    private static boolean eventsEnabled = true;
    /**
     * Queue of encoded session logs, oldest first; it stays null until run loads or creates the
     * state.
     */
    private Vector pendingReports;

    private static final Hashtable defaultParams = new Hashtable();
    private volatile boolean sending = false;
    /**
     * Snapshot of the logs put into the report in flight, so a successful send removes only those,
     * even if another log is added meanwhile.
     */
    private Vector sendingReports;

    private static String reportUrl = "https://data.flurry.com/aap.do";

    private FlurryAgent() {
    }

    /**
     * A second call before an end is ignored. Otherwise it records the key, reads the
     * MIDlet-Version property once, and picks a new or resumed session from the time spent paused.
     */
    private synchronized void init(MIDlet midlet, String apiKey) {
        // Return on subsequent calls
        if (started) {
            return;
        }
        started = true;
        this.apiKey = apiKey;
        // Read the application version once
        if (appVersion == null) {
            String version = midlet.getAppProperty("MIDlet-Version");
            appVersion = (version != null) ? version : "Unknown";
        }
        // For example, a pause at t and a start at t+120000 under the default 300000 timeout
        // resumes the session, while a start at t+400000 opens a new one.
        long now = System.currentTimeMillis();
        // Create new session if inactive longer than timeout
        if (now - pauseTime > sessionTimeoutMillis) {
            // Start new session
            sessionStart = now;
            sessionDuration = -1;
            sessionLabel = "";
            eventCounts.clear();
            eventCount = 0;
            eventBytes = 0;
            eventRecords.removeAllElements();
            eventsComplete = true;
            errorRecords.removeAllElements();
            // Load persistent data and send reports
            Thread thread = new Thread(this);
            // The thread starts only for a new session, so a resumed session does not load state
            // or send again.
            thread.start();
        } else {
            // Continue the old session, dropping its stored end-of-session log
            pendingReports.removeElementAt(pendingReports.size() - 1);
        }
    }

    private synchronized void recordEvent(String eventId,
            Hashtable parameters) {
        // Names are cut to 255 characters and null becomes empty, so an empty or null name is
        // dropped here.
        String key = truncate(eventId);
        // Empty event name
        if (key.length() == 0) {
            return;
        }
        // Increment the event count
        int[] count = (int[]) eventCounts.get(key);
        if (count == null) {
            // At most 100 distinct names are counted; a new name beyond that gets no count but can
            // still be stored as a record below.
            if (eventCounts.size() < 100) {
                count = new int[1];
                count[0] = 1;
                eventCounts.put(key, count);
            }
        } else {
            ++count[0];
        }
        // Check if event limit reached
        if (!eventsEnabled || eventRecords.size() >= 100
                || eventBytes >= 5000) {
            // Hitting either limit, 100 records or 5000 bytes, only marks the log incomplete; the
            // event still counts above.
            eventsComplete = false;
        } else {
            // Get parameters
            if (parameters == null) {
                parameters = defaultParams;
            }
            // Events with too many parameters are not recorded
            if (parameters.size() <= 10) {
                // Record the event on byte array
                byte[] record = encodeEvent(key, parameters);
                // Check the payload size
                int size = eventBytes + record.length;
                if (size <= 5000) {
                    eventRecords.addElement(record);
                    eventBytes += record.length;
                } else {
                    // For example, with eventBytes at 4900 and a 150-byte record the total is
                    // 5050, so the record is dropped and eventBytes is pinned at 5000, making
                    // later events take the limit branch without being encoded.
                    eventBytes = 5000;
                    eventsComplete = false;
                }
            }
        }
    }

    /**
     * Writes the name as modified UTF, a short pair count, then each key and value as truncated
     * UTF. A non-string entry is written as two empty strings, so the count still matches the
     * pairs. On IOException it returns an empty array, which adds no bytes.
     */
    private static byte[] encodeEvent(String eventName,
            Hashtable parameters) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeUTF(eventName);
            // Key-value params
            dos.writeShort(parameters.size());
            Enumeration keys = parameters.keys();
            while (keys.hasMoreElements()) {
                String key, value;
                try {
                    key = (String) keys.nextElement();
                    value = (String) parameters.get(key);
                } catch (ClassCastException e) {
                    // Non-string key or value
                    key = "";
                    value = "";
                }
                dos.writeUTF(truncate(key));
                dos.writeUTF(truncate(value));
            }
            dos.close();
            return out.toByteArray();
        } catch (IOException e) {
            // Just ignore
            return new byte[0];
        }
    }

    /**
     * Tries the listed IMEI system properties first, then a Bluetooth address when that API class
     * loads, then IMSI, and finally the clock. The prefix records which source won, and values
     * shorter than 8 characters are skipped.
     */
    private static String getDeviceId() {
        // Each name ends with a comma because splitList only emits text that comes before a comma.
        Enumeration keys = splitList("IMEI,"
                + "phone.imei,"
                + "com.nokia.IMEI,"
                + "com.nokia.mid.imei,"
                + "com.sonyericsson.imei,"
                + "com.motorola.IMEI,"
                + "com.samsung.imei,"
                + "com.siemens.imei,");

        while (keys.hasMoreElements()) {
            final String key = (String) keys.nextElement();
            final String value = System.getProperty(key);
            if (value != null && value.length() >= 8) {
                return "IMEI" + value;
            }
        }
        if (bluetoothCheckEnabled
                && isClassAvailable("javax.bluetooth.LocalDevice")) {
            try {
                String value = BluetoothInfo.getBluetoothAddress2();
                if (value != null) {
                    // A value is rejected if it is shorter than 8 characters or equals one fixed
                    // address string.
                    if (value.length() >= 8 && !value.equals("012345678900"))
                        return "BT" + value;
                }
            } catch (SecurityException se) {
                // Ignore security exception
            } catch (Throwable t) {
                // Ignore any other failure
            }
        }
        String value = System.getProperty("IMSI");
        if (value != null && value.length() >= 8) {
            return "IMSI" + value;
        }
        // Fall back to the current clock time in hex
        return "ID" + Long.toString(System.currentTimeMillis(), 16);
    }

    /**
     * Adds the key and value as two consecutive elements, so the vector always holds pairs; a
     * missing or empty value adds nothing.
     */
    private static void addProperty(Vector props, String key) {
        String value = System.getProperty(key);
        if (value != null && value.length() > 0) {
            props.addElement(key);
            props.addElement(value);
        }
    }

    /**
     * Once a report has been sent it returns only the model and platform. Otherwise it returns
     * memory, free storage, every listed property that is present, and a true or false flag for
     * each optional class.
     */
    private Vector collectDeviceInfo() {
        Vector props = new Vector();
        if (hasSent) {
            // Incremental data
            addProperty(props, "device.model");
            addProperty(props, "microedition.platform");
        } else {

            // Full data
            props.addElement("runtime.total.memory");
            props.addElement(Long.toString(Runtime.getRuntime()
                    .totalMemory()));
            props.addElement("storage.available");
            props.addElement(Integer.toString(getStorageAvailable()));
            Enumeration keys = splitList("audio.encodings,"
                    + "bluetooth.api.version," + "CellID," + "CHAPI-Version,"
                    + "com.nokia.mid.cellid," + "com.nokia.mid.countrycode,"
                    + "com.nokia.mid.networkid," + "com.nokia.network.access,"
                    + "com.sonyericsson.net.cellid,"
                    + "com.sonyericsson.net.lac," + "com.sonyericsson.net.mcc,"
                    + "commports.maxbaudrate," + "default.timezone,"
                    + "device.model," + "device.software.version,"
                    + "fileconn.dir.memorycard,"
                    + "fileconn.dir.memorycard.name," + "fileconn.dir.photos,"
                    + "fileconn.dir.photos.name," + "fileconn.dir.private,"
                    + "fileconn.dir.tones," + "fileconn.dir.tones.name,"
                    + "fileconn.dir.videos," + "fileconn.dir.videos.name,"
                    + "IMEI," + "IMSI," + "microedition.chapi.version,"
                    + "microedition.commports," + "microedition.configuration,"
                    + "microedition.encoding," + "microedition.global.version,"
                    + "microedition.hostname,"
                    + "microedition.io.file.FileConnection.version,"
                    + "microedition.jtwi.version," + "microedition.locale,"
                    + "microedition.location.version,"
                    + "microedition.m3g.version," + "microedition.media.version,"
                    + "microedition.pim.version," + "microedition.platform,"
                    + "microedition.profiles," + "microedition.sip.version,"
                    + "microedition.smartcardslots,"
                    + "microedition.timezone," + "MSISDN," + "phone.cid,"
                    + "streamable.contents," + "supports.audio.capture,"
                    + "supports.mixing," + "supports.recording,"
                    + "supports.video.capture," + "video.encodings,"
                    + "video.snapshot.encodings,"
                    + "wireless.messaging.sms.smsc,"
                    + "wireless.messaging.mms.mmsc,");

            while (keys.hasMoreElements()) {
                addProperty(props, (String) keys.nextElement());
            }
            // Availability of optional APIs
            keys = splitList("javax.bluetooth.LocalDevice,"
                    + "javax.microedition.content.ContentHandler,"
                    + "javax.microedition.global.ResourceManager,"
                    + "javax.microedition.io.SocketConnection,"
                    + "javax.microedition.io.file.FileConnection,"
                    + "javax.microedition.location.Location,"
                    + "javax.microedition.media.control.VideoControl,"
                    + "javax.microedition.media.control.RecordControl,"
                    + "javax.microedition.payment.TransactionModule,"
                    + "javax.microedition.pim.PIM,"
                    + "javax.microedition.sip.SipConnection,"
                    + "javax.microedition.sip.SipServerConnection,"
                    + "javax.obex.Operation,"
                    + "javax.wireless.messaging.MessageConnection,"
                    + "javax.wireless.messaging.TextMessage,"
                    + "javax.wireless.messaging.MultipartMessage,"

            );

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                props.addElement(key);
                // Each class name is paired with its availability so the list stays in key-value
                // pairs.
                props.addElement(isClassAvailable(key) ? "true" : "false");
            }
        }
        return props;
    }

    /**
     * Class.forName also loads and initializes the class, and any throwable it raises counts as
     * unavailable.
     */
    private static boolean isClassAvailable(String fullClassName) {
        boolean isClassAvailable = true;
        try {
            Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
            // 类库不存在
            isClassAvailable = false;
        } catch (LinkageError e) {
            // 类库在编译时存在，而运行时却不存在
            isClassAvailable = false;
        } catch (Exception e) {
            isClassAvailable = false;
        } catch (Error e) {
            isClassAvailable = false;
        } catch (Throwable t) {
            isClassAvailable = false;
        }

        return isClassAvailable;
    }

    /**
     * Writes three fixed shorts, the clock, key, version, device ID, both session times, the
     * property pairs (count is size/2), and then each pending log raw with no length prefix. It
     * also sets sendingReports, which sendReport needs, so it must run first.
     */
    private synchronized byte[] buildReportBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeShort(5);
        dos.writeShort(5);
        dos.writeShort(8);
        // Current device clock time
        dos.writeLong(System.currentTimeMillis());
        // Application details
        dos.writeUTF(apiKey);
        dos.writeUTF(appVersion);
        dos.writeUTF(deviceId);
        dos.writeLong(lastSessionStart);
        dos.writeLong(sessionStart);
        Vector props = collectDeviceInfo();
        dos.writeShort(props.size() / 2);
        Enumeration propsEnum = props.elements();
        while (propsEnum.hasMoreElements()) {
            dos.writeUTF((String) propsEnum.nextElement());
        }
        int count = pendingReports.size();
        dos.writeShort(count);
        sendingReports = new Vector(count);
        Enumeration reports = pendingReports.elements();
        while (reports.hasMoreElements()) {
            byte[] log = (byte[]) reports.nextElement();
            dos.write(log);
            sendingReports.addElement(log);
        }
        return out.toByteArray();
    }

    /**
     * Writes a magic number, format version, key, device ID, the sent flag, the last session time,
     * length-prefixed logs and a zero terminator. Logs go newest first, and the loop stops at the
     * first one that does not fit, so older logs are the ones lost.
     */
    private synchronized byte[] buildStateBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(RECORD_SIZE);
        DataOutputStream dos = new DataOutputStream(out);
        // Magic number
        int magic = 0xB5FA;
        dos.writeShort(magic);
        // State format version
        dos.writeShort(0x0002);
        // Application is identified by its API key
        dos.writeUTF(apiKey);
        // Device ID
        dos.writeUTF(deviceId);
        // True only if at least one log sent
        dos.writeBoolean(hasSent);
        // Time stamp of the last session
        dos.writeLong(lastSessionStart);
        // Previous session logs up to the maximum record size
        for (int i = pendingReports.size() - 1; i >= 0; --i) {
            byte[] report = (byte[]) pendingReports.elementAt(i);
            // The 2 covers the length prefix. For example, with 1000 bytes already written, a
            // 15500-byte log needs 16502, which exceeds 16384, so the loop stops.
            int size = report.length + out.size() + 2;
            if (size <= RECORD_SIZE) {
                dos.writeShort(report.length);
                dos.write(report);
            } else {
                break;
            }
        }
        // Terminator
        dos.writeShort(0);
        return out.toByteArray();
    }

    /**
     * Posts the bytes as an octet stream and returns true only on HTTP 200. On success it sets
     * hasSent and removes the snapshot's logs by identity. sendingReports is cleared either way,
     * and the connection closes in finally.
     */
    private boolean sendReport(byte[] data) throws IOException {
        boolean sent = false;
        HttpConnection conn = (HttpConnection) Connector.open(reportUrl,
                Connector.WRITE, true);
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/octet-stream");
            conn.setRequestProperty("Content-Length",
                    Integer.toString(data.length));
            conn.setRequestProperty("Connection", "close");
            OutputStream out = ((OutputConnection) conn)
                    .openOutputStream();
            out.write(data);
            out.flush();
            out.close();
            int responseCode = conn.getResponseCode();
            synchronized (this) {
                // Clean up
                if (responseCode == HttpConnection.HTTP_OK) {
                    hasSent = true;
                    Enumeration sent_enum = sendingReports.elements();
                    while (sent_enum.hasMoreElements()) {
                        pendingReports.removeElement(sent_enum
                                .nextElement());
                    }
                    sent = true;
                }
                sendingReports = null;
            }
        } finally {
            conn.close();
        }
        return sent;
    }

    /**
     * Reads after the magic number. An older format or a different API key returns early, which
     * leaves sessionReady false so that run creates a fresh identity and queue.
     */
    private synchronized void loadState(DataInputStream dis)
            throws IOException {
        // Version of the stored state
        if (dis.readUnsignedShort() < 0x0002) {
            // Rejects session details
            return;
        }
        // Old session state was for the same application
        String eariler_apiKey = dis.readUTF();
        if (!eariler_apiKey.equals(apiKey)) {
            return;
        }
        // Device ID
        deviceId = dis.readUTF();
        // True if sending successful before
        hasSent = dis.readBoolean();
        // Time stamp of the last session
        lastSessionStart = dis.readLong();
        // Stored session logs
        pendingReports = new Vector();
        int logSize;
        while ((logSize = dis.readUnsignedShort()) != 0) {
            byte[] log = new byte[logSize];
            dis.readFully(log);
            // Recreate queue in reverse order
            pendingReports.insertElementAt(log, 0);
        }
        // Ready to send logs
        sessionReady = true;
    }

    /**
     * Loads or creates the state once, then sends if no other send is running, and saves the state
     * after a successful send so the stored record drops the logs that were sent.
     */
    public final void run() {
        boolean isSending = false;
        try {
            // Load and create session persistent data
            if (!sessionReady) {
                try {
                    // Load previous logs
                    RecordStore db;

                    db = RecordStore.openRecordStore("flurry.sdk.agent", true);
                    // Use the first record if it exists
                    byte[] bytes = null;
                    if (db.getNumRecords() > 0) {
                        // Record IDs start at 1, so this is the first record.
                        bytes = db.getRecord(1);
                    }
                    db.closeRecordStore();

                    if (bytes != null) {
                        DataInputStream dis = new DataInputStream(
                                new ByteArrayInputStream(bytes));
                        // Magic number at the beginning
                        if (dis.readUnsignedShort() == 0xB5FA) {
                            loadState(dis);
                        } else {
                            // Forget old session
                            RecordStore.deleteRecordStore("flurry.sdk.agent");
                        }
                    }
                } catch (Throwable ex) {
                    // 忽略
                }

                // Reached after a failed read, an empty store, a bad magic number, an old format
                // or a key mismatch.
                if (!sessionReady) {
                    // Create a new session
                    synchronized (this) {
                        hasSent = false;
                        // A new identity treats the current session as its last session start.
                        lastSessionStart = sessionStart;
                        deviceId = getDeviceId();
                        pendingReports = new Vector();
                        sessionReady = true;
                    }
                }
            }
            synchronized (this) {
                // Simultaneous sending not allowed
                if (!sending) {
                    sending = true;
                    isSending = true;
                }
            }
            if (isSending) {
                // Allow short sending delay
                long sendDelay = DEFAULT_SEND_DELAY;
                if (sendDelay > 0) {
                    Thread.sleep(sendDelay);
                }
                byte[] dataToSend = buildReportBytes();
                if (sendReport(dataToSend)) {

                    saveState();

                }
            }
        } catch (Throwable ex) {
            // Ignore all exceptions
        }
        // Only the thread that claimed the flag clears it, even when building or sending failed.
        if (isSending) {
            sending = false;
        }
    }

    private static String truncate(String value) {
        if (value == null) {
            return "";
        }
        // The cut is at 255 characters, which keeps each writeUTF well within its 65535-byte
        // limit.
        if (value.length() > 0xFF) {
            return value.substring(0, 0xFF);
        }
        return value;
    }

    /**
     * The started flag is flipped under the lock, so only the first call after start goes on. If
     * run has not yet made the state ready, the session is neither logged nor saved.
     */
    private void endSession(boolean isToPause) throws IOException,
            RecordStoreException {
        boolean isEnded = false;
        synchronized (this) {
            if (started) {
                started = false;
                isEnded = true;
                pauseTime = (isToPause) ? System.currentTimeMillis() : 0;
            }
        }
        // Multiple consecutive calls are ignored
        if (isEnded && sessionReady) {
            // Save session logs
            saveEventLog();
            // Persist the state
            saveState();
        }
    }

    /**
     * Stores the duration, then writes version, start, duration, label, a fixed false, name
     * counts, raw event records, the completeness flag, a fixed zero and the error entries, and
     * adds the bytes to pendingReports.
     */
    private synchronized void saveEventLog() throws IOException {
        sessionDuration = System.currentTimeMillis() - sessionStart;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(out);
        // Application
        dos.writeUTF(appVersion);
        dos.writeLong(sessionStart);
        dos.writeLong(sessionDuration);
        // Label
        dos.writeUTF(sessionLabel);
        dos.writeBoolean(false);
        // Event counts
        dos.writeShort(eventCounts.size());
        Enumeration events = eventCounts.keys();
        while (events.hasMoreElements()) {
            String eventName = (String) events.nextElement();
            int[] count = (int[]) eventCounts.get(eventName);
            dos.writeUTF(eventName);
            dos.writeInt(count[0]);
        }
        // Event record count
        dos.writeShort(eventRecords.size());
        events = eventRecords.elements();
        while (events.hasMoreElements()) {
            byte[] record = (byte[]) events.nextElement();
            dos.write(record);
        }
        // Are events complete?
        dos.writeBoolean(eventsComplete);
        dos.writeInt(0);
        // Error records
        dos.writeShort(errorRecords.size());
        events = errorRecords.elements();
        while (events.hasMoreElements()) {
            // Each error entry is an array of a Long and three strings, written in that order.
            Object[] error = (Object[]) events.nextElement();
            dos.writeLong((Long) error[0]);
            dos.writeUTF((String) error[1]);
            dos.writeUTF((String) error[2]);
            dos.writeUTF((String) error[3]);
        }
        pendingReports.addElement(out.toByteArray());
    }

    /**
     * Pads the state to RECORD_SIZE and either adds the first record or overwrites record 1, so
     * the store only ever holds one state record.
     */
    private void saveState() throws IOException, RecordStoreException {
        RecordStore db;
        byte[] buf = buildStateBytes();
        byte[] data = new byte[RECORD_SIZE];
        System.arraycopy(buf, 0, data, 0, buf.length);

        db = RecordStore.openRecordStore("flurry.sdk.agent", true);
        // Create a new record or save to the first record
        if (db.getNumRecords() == 0) {
            db.addRecord(data, 0, data.length);
        } else {
            db.setRecord(1, data, 0, data.length);
        }
        db.closeRecordStore();
    }

    /**
     * Opens the store, creating it if needed, to read its free space; returns 0 if the store
     * cannot be opened.
     */
    private static int getStorageAvailable() {
        int ret = 0;
        try {
            RecordStore db;
            db = RecordStore.openRecordStore("flurry.sdk.agent", true);
            ret = db.getSizeAvailable();
            db.closeRecordStore();
        } catch (RecordStoreException ex) {
            // Record store not available
        }
        return ret;
    }

    /**
     * Text after the last comma is ignored, so "a,b" yields only "a", and two commas in a row
     * yield an empty string.
     */
    private static Enumeration splitList(String names) {
        Vector split = new Vector();
        int start = 0;
        int end;
        while ((end = names.indexOf(',', start)) >= 0) {
            split.addElement(names.substring(start, end));
            start = end + 1;
        }
        return split.elements();
    }
}
