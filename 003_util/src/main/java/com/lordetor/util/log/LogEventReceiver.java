/*
 * Connects over TCP to a remote log4j socket server, reads serialized LoggingEvent objects on a
 * background thread and hands each one to the given appender. start creates that thread at most
 * once. run loops while thisinstance is non-null, and after a failed read or connect it waits
 * reconnectionDelay ms before connecting again. stop clears thisinstance and closes the stream so
 * a blocked read ends. checkConnect runs in the constructor and again when run begins, and that
 * second call closes and replaces the first connection. The event stream only accepts the class
 * names in EVENT_STREAM_CLASSES.
 */
package com.lordetor.util.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class LogEventReceiver implements Runnable {

    private String host;

    private int port;

    private Appender appender;

    /**
     * Milliseconds, because the value is passed to Object.wait; 10000 is ten seconds between
     * reconnection attempts.
     */
    static final int DEFAULT_RECONNECTION_DELAY = 10000;

    /**
     * Zero or negative values are replaced by the default when run starts, so wait is never called
     * with such a delay.
     */
    int reconnectionDelay = DEFAULT_RECONNECTION_DELAY;

    /**
     * Volatile because stop and cleanUp read and clear it from other threads while the receiver
     * thread reads from it.
     */
    private volatile ObjectInputStream ois;

    /**
     * Checked by resolveClass in createEventStream; any other class makes readObject throw
     * InvalidClassException, and run handles that like a broken connection.
     */
    private static final Set<String> EVENT_STREAM_CLASSES = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList("org.apache.log4j.spi.LoggingEvent", "org.apache.log4j.spi.LocationInfo",
                    "org.apache.log4j.spi.ThrowableInformation", "java.util.Hashtable", "java.lang.String",
                    "[Ljava.lang.String;", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character",
                    "java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float",
                    "java.lang.Double", "java.lang.Number")));

    int counter = 0;

    /**
     * Non-null while the receiver should keep running; run tests it on every pass of its loop.
     */
    volatile Thread thisinstance = null;

    /**
     * Double-checked locking, so concurrent calls start only one thread; the field is volatile so
     * the unlocked first check sees a thread that was already set.
     */
    public final void start() {
        if (thisinstance == null) {
            synchronized (this) {
                if (thisinstance == null) {
                    thisinstance = new Thread(this);
                    thisinstance.start();
                }
            }
        }
    }

    /**
     * Clearing thisinstance is what ends the run loop, and closing the stream ends a readObject
     * that waits for an event; waiting is skipped when called from the receiver thread itself,
     * since it would never terminate.
     */
    public final void stop(boolean waitforterminated) {
        Thread t = thisinstance;
        thisinstance = null;
        cleanUp();
        try {
            if (t == null)
                return;
            if (t == Thread.currentThread())
                return;
            if (!waitforterminated)
                return;
            // Polls every 100 ms until the thread terminates; the loop may wait up to one
            // reconnection delay.
            while (t.getState() != Thread.State.TERMINATED) {
                synchronized (t) {
                    t.wait(100);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to connect at once; if that fails, only a message is printed and the object is still
     * built.
     */
    public LogEventReceiver(Appender appender, String host, int port) {
        this.appender = appender;
        this.host = host;
        this.port = port;
        checkConnect();
    }

    /**
     * Demonstration: prints events from localhost:1234 to the console for 120 seconds, then stops
     * and waits for the thread to end.
     */
    public static void main(String args[]) {
        Layout layout = new PatternLayout("%p [%t] %c (%F:%L) - %m%n");
        ConsoleAppender appender = new ConsoleAppender(layout);
        LogEventReceiver logviewer = new LogEventReceiver(appender, "localhost", 1234);
        logviewer.start();
        try {
            Thread.sleep(120000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        logviewer.stop(true);
    }

    /**
     * Synchronized because wait(reconnectionDelay) needs this object's monitor; wait releases the
     * monitor while it sleeps.
     */
    public synchronized void run() {
        boolean bConnected = checkConnect();
        if (reconnectionDelay <= 0) {
            reconnectionDelay = DEFAULT_RECONNECTION_DELAY;
        }
        while (thisinstance != null) {
            try {
                if (bConnected) {
                    // Blocks until an event arrives; when stop closes the stream, this throws and
                    // the catch below ends the current pass.
                    LoggingEvent event = (LoggingEvent) ois.readObject();
                    appender.doAppend(event);
                }
            } catch (Exception e) {
                // Any exception is handled here, including EOF, a rejected class or a
                // non-LoggingEvent object, and each one sets up a reconnect.
                writeLog("Detected problem with connection: " + e);
                bConnected = false;
            }
            if (!bConnected) {
                try {
                    // If interrupted, the trace is printed and checkConnect is skipped; bConnected
                    // stays false, so the next pass waits again.
                    wait(reconnectionDelay);
                    bConnected = checkConnect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        cleanUp();
    }

    /**
     * After the first call ois is null, so repeated calls do nothing; a failure while closing is
     * ignored.
     */
    public void cleanUp() {
        if (ois != null) {
            try {
                ois.close();
            } catch (IOException e) {
            }
            ois = null;
        }
    }

    /**
     * With a null host it returns false without opening a socket.
     */
    boolean checkConnect() {
        if (host == null)
            return false;
        try {
            // Closes any previous stream before opening a new socket, and the new socket when its
            // stream cannot be read.
            cleanUp();
            Socket socket = new Socket(host, port);
            try {
                // The ObjectInputStream constructor reads the stream header, so this blocks until
                // the server sends it and throws IOException if the header cannot be read.
                ois = createEventStream(socket.getInputStream());
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return true;
        } catch (IOException e) {
            String msg = "Could not connect to remote log4j server at [" + host + "].";
            writeLog(msg);
            return false;
        }
    }

    void writeLog(String msg) {
        System.out.println(msg);
    }

    private static ObjectInputStream createEventStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!EVENT_STREAM_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in log event stream");
                }
                // Reached only for listed names; loading itself is left to the default resolution.
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Proxy classes are not expected in log event stream");
            }
        };
    }
}
