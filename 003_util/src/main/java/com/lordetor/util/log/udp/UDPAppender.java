package com.lordetor.util.log.udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Layout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * Simple implementation of a UDP logging Appender. Each formatted log write is
 * sent as a datagram to the configured address and port.
 */

public class UDPAppender extends WriterAppender {
    /**
     * The IP address of the host to which a receiver program listens to.
     */
    protected InetAddress address;

    /**
     * Default port used when only an address is given.
     */
    protected int port = 8888;

    private DatagramSocket socket;

    public UDPAppender() {
        setAddress("235.1.1.2");
    }

    public UDPAppender(Layout layout) {
        setLayout(layout);
        setAddress("235.1.1.2");
    }

    public UDPAppender(Layout layout, String address, int port) {
        setLayout(layout);
        setAddress(address);
        setPort(port);
    }

    void targetWarn(String val) {
        LogLog.warn("[" + val + "] should be an valid ip address.");
        LogLog.warn("Using previously set target, 235.1.1.2:8888 by default.");
    }

    /**
     * Activate the options set using {@link #setAddress} and {@link #setPort}.
     */
    @Override
    public void activateOptions() {
        super.activateOptions();
        try {
            socket = new DatagramSocket();
            System.out.println("activateOptions: Create Socket");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The layout output reaches datagrams through this writer, so a socket must exist first;
        // if creation failed, sends throw.
        setWriter(createWriter(new UDPOutputStream()));
    }

    /**
     * Only the socket is closed; the writer is left in place, and the appender is marked closed,
     * so later appends are refused instead of reaching the closed socket.
     */
    public final synchronized void close() {
        closed = true;
        if (socket != null) {
            System.out.println("close: Close socket");
            socket.close();
            socket = null;
        }
    }

    class UDPOutputStream extends OutputStream {

        @Override
        public void close() throws IOException {
        }

        @Override
        public void flush() throws IOException {
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            DatagramPacket dgram = new DatagramPacket(data, offset, length, address, port);
            socket.send(dgram);
        }

        @Override
        public void write(byte[] data) throws IOException {
            write(data, 0, data.length);
        }

        @Override
        public void write(int b) throws IOException {
            // The low eight bits of b are sent as one byte.
            byte[] bs = { (byte) b };
            write(bs, 0, bs.length);
        }

        public UDPOutputStream() {
        }
    }

    public final String getAddress() {
        return address.getHostAddress();
    }

    public final void setAddress(String address) {
        try {
            // On an unknown host the previous address is kept, which in the layout constructor may
            // leave it null.
            this.address = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            targetWarn(address);
        }
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    /**
     * Sends the object's text as one datagram; if sending fails it prints the text to System.out
     * instead.
     */
    public void write(Object o, boolean feedline) {
        byte[] bs = marshallObject(o, feedline);
        DatagramPacket dgram = new DatagramPacket(bs, bs.length, address, port);
        try {
            socket.send(dgram);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.print(new String(bs));
            if (feedline)
                System.out.println();
        }
    }

    private byte[] marshallObject(Object o, boolean feedline) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(out);
        p.print(o);
        if (feedline)
            p.println();
        return out.toByteArray();
    }
}
