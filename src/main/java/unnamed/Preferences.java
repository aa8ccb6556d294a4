/*
 * Keeps a table of flag images keyed by label, fetched from a server and persisted in the record
 * store "Flags". loadData parses a response made of a status int, a count, label and image pairs
 * and a trailing int, replacing the stored records as it goes; loadFlags rebuilds the table from
 * those records. openPost sends a form-encoded POST and returns the response stream, and
 * handleResult and cancel track and stop the RequestTask running it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.rennevan.autumn.main.MainController;

public final class Preferences implements DataListener {
    private RequestTask owner;
    private RecordStorage2 recordStore = new RecordStorage2();
    private int[] recordIds;
    private Hashtable images;
    private HttpConnection connection = null;
    private OutputStream requestStream = null;

    public final void loadData(InputStream input) {
        int status = 0;
        LabelIcon entry = null;
        int serverValue = 0;
        DataReader reader = new DataReader();
        RecordStore store = null;

        try {
            // A status of 0 or less leaves both the store and the image table untouched.
            if ((status = reader.readInt(input)) > 0) {
                int count = reader.readInt(input);
                SplitResult entries = new SplitResult(count);
                // The old store is deleted before any entry is read, so if parsing fails partway
                // the store keeps only the entries added so far.
                this.recordStore.deleteStore("Flags");
                this.images = new Hashtable();

                store = this.recordStore.openStore("Flags");

                for (int i = 0; i < count; ++i) {
                    entry = new LabelIcon();
                    ByteArrayOutputStream recordData = new ByteArrayOutputStream();
                    entry.label = reader.readString(input);
                    // Each record is the label re-encoded by writeString followed by the image
                    // bytes copied by writePending, the same layout loadFlags reads back.
                    reader.writeString(recordData, entry.label);
                    entry.icon = reader.readImage(input);
                    reader.writePending(recordData);
                    if (entry.icon != null) {
                        byte[] record = recordData.toByteArray();
                        store.addRecord(record, 0, record.length);
                        this.images.put(entry.label, entry.icon);
                        entries.add(entry);
                    }
                }

                serverValue = reader.readInt(input);

                // The trailing int is passed as a string, together with 23, to stringTable.put.
                MainController.getInstance().stringTable.put("" + serverValue, 23);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs after a failure as well, so the opened store is closed either way.
            if (store != null) {
                try {
                    RecordStorage2.closeStore(store);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void loadFlags() {
        LabelIcon entry = null;
        DataReader reader = null;

        try {
            RecordStore store;
            RecordEnumeration records;
            // An empty store is closed and the method returns, leaving images as it was, possibly
            // null.
            if (!(records = (store = this.recordStore.openStore("Flags")).enumerateRecords(null, null, true)).hasNextElement()) {
                RecordStorage2.closeStore(store);
                return;
            }

            this.recordIds = null;
            this.recordIds = new int[records.numRecords()];

            for (int i = 0; i < this.recordIds.length; ++i) {
                this.recordIds[i] = records.nextRecordId();
            }

            // Records are read in the order returned by RecordStoreHelper.sortIds.
            this.recordIds = RecordStoreHelper.sortIds(this.recordIds);
            this.images = new Hashtable(this.recordIds.length);

            for (int i = 0; i < this.recordIds.length; ++i) {
                entry = new LabelIcon();
                ByteArrayInputStream recordInput = new ByteArrayInputStream(store.getRecord(this.recordIds[i]));
                // A fresh reader per record, because a shared one would still hold buffered bytes
                // from the previous record's stream.
                reader = new DataReader();
                entry.label = reader.readString(recordInput);
                entry.icon = reader.readImage(recordInput);
                // If two records share a label, the later one replaces the earlier one in the
                // table.
                this.images.put(entry.label, entry.icon);
            }

            RecordStorage2.closeStore(store);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes sure the stored flags are loaded before a team's flag is looked up.
     */
    public final void remember(String teamCode) {
        // Loads only once it is needed; while the store is empty images stays null, so every call
        // tries loadFlags again.
        if (this.images == null) {
            loadFlags();
        }
    }

    public final Image getImage(String label) {
        Image image = null;
        // Returns null when nothing has been loaded or the label is absent.
        if (this.images != null && this.images.size() > 0) {
            image = (Image) this.images.get(label);
        }

        return image;
    }

    public final void cancel() {
        if (this.owner != null) {
            // Clearing running stops the owning RequestTask, and the reference is dropped so a
            // second cancel does nothing to it.
            this.owner.running = false;
            this.owner = null;
        }

        MainController.getInstance().lastTimestamp = 0L;
    }

    public final void handleResult(RequestTask thread) {
        this.owner = thread;
    }

    public final InputStream openPost(final String url, final String params) {
        StringBuffer body = null;

        try {
            try {
                body = new StringBuffer();
                if (params != null) {
                    body.append(params);
                }

                // uc carries stringTable entry 0; ivu carries fallbackUrl only when it is set and
                // not "N" in any case, otherwise it stays empty.
                body.append("&uc=");
                body.append(MainController.getInstance().stringTable.get(0));
                body.append("&ivu=");
                if (MainController.fallbackUrl != null && !TextUtil.equalsIgnoreCaseSafe(MainController.fallbackUrl, "N")) {
                    body.append(MainController.fallbackUrl);
                }

                // The third argument asks the connection to report timeouts.
                this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                (this.connection).setRequestMethod("POST");
                (this.connection).setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                (this.connection).setRequestProperty("Accept", "application/octet-stream");
                (this.connection).setRequestProperty("Connection", "close");
                (this.connection).setRequestProperty("ivu", MainController.fallbackUrl != null ? MainController.fallbackUrl : "N");
                this.connection.setRequestProperty("bt", MainController.getDeviceGroup());

                // A failure while writing the body is swallowed, and the request still goes on to
                // getResponseCode.
                try {
                    this.requestStream = this.connection.openOutputStream();
                    // The body is encoded with the platform's default charset.
                    byte[] bodyBytes = body.toString().getBytes();
                    this.requestStream.write(bodyBytes);
                } catch (Exception e) {
                }

                String request = "Request::" + url + body.toString();
                InputStream response = null;
                // Asking for the response code sends the request and waits for the server before
                // the response stream is opened.
                int responseCode = this.connection.getResponseCode();
                response = this.connection.openInputStream();
                return response;
            } catch (IOException e) {
                throw new IOException(e.getMessage());
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        } catch (Throwable thrown) {
            // Wrapped exceptions leave through rethrow, so callers can get an IOException even
            // though none is declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
