/*
 * Device stand-in for the phone's push registry alarms (MIDP 2.0 PushRegistry.registerAlarm), which
 * MicroEmulator leaves unimplemented: it refuses every alarm. MicroEmulator loads this class with
 * "--impl stubs.Alarms". It keeps one alarm per MIDlet class, as a phone does, and writes each
 * registration to the file that the system property "alarm.file" names, one line per call: the
 * MIDlet class, a tab, then the time (0 clears the alarm). It does not launch the MIDlet when the
 * time comes.
 */
package stubs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class Alarms implements ImplementationInitialization, Implementation, PushRegistryDelegate {
    private final Map<String, Long> alarms = new HashMap<>();

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /** Sets the MIDlet's alarm and answers the time of the one it replaces, 0 when there was none. */
    public synchronized long registerAlarm(String midlet, long time) throws ConnectionNotFoundException {
        // Unlike MIDP's registerAlarm, no ClassNotFoundException is thrown for an unknown MIDlet
        // class: the name is never checked.
        String file = System.getProperty("alarm.file");
        if (file != null) {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                out.write(midlet + "\t" + time + "\n");
            } catch (IOException e) {
                throw new ConnectionNotFoundException("alarm.file: " + e.getMessage());
            }
        }
        Long previous = time == 0 ? alarms.remove(midlet) : alarms.put(midlet, time);
        return previous == null ? 0 : previous;
    }

    public String getFilter(String connection) {
        return null;
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String[] listConnections(boolean available) {
        return new String[0];
    }

    public void registerConnection(String connection, String midlet, String filter) throws ConnectionNotFoundException {
        // MIDP's PushRegistry registers such connections; this stub refuses every one.
        throw new ConnectionNotFoundException("only alarms are kept");
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }
}
