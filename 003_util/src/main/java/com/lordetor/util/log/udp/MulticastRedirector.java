/*
 * Replaces System.out or System.err with a PrintStream whose bytes are sent as multicast datagrams
 * to the configured group, and optionally also written to the stream that was replaced. Each
 * instance sends through one MulticastSocket. The redirect methods save the current stream and
 * install the new one, and the unRedirect methods put the saved stream back.
 */
package com.lordetor.util.log.udp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastRedirector {
    class MulticastOutputStream extends OutputStream {

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            // Each write call becomes one datagram; the secondary stream is written only after the
            // send succeeds.
            DatagramPacket dgram = new DatagramPacket(data, offset, length, address, port);
            socket.send(dgram);
            if (secondos != null) {
                secondos.write(data, offset, length);
            }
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

        public void setSecondaryOutput(OutputStream os) {
            this.secondos = os;
        }

        /**
         * When null, output goes only to the multicast group.
         */
        OutputStream secondos = null;

        public MulticastOutputStream() {
        }

        public MulticastOutputStream(OutputStream secondos) {
            this.secondos = secondos;
        }
    }

    private InetAddress address;

    private int port;

    private MulticastSocket socket;

    private PrintStream sysout;

    private PrintStream syserr;

    public MulticastRedirector(MulticastConfig.MultiGroup graddress) throws IOException {
        address = InetAddress.getByName(graddress.getMULTICAST_ADDRESS());
        port = graddress.getMULTICAST_PORT();
        // Used only for sending, so it is never joined to the group.
        socket = new MulticastSocket();
    }

    /**
     * With keeporiginal true, text sent to the group is also written to the saved System.out.
     */
    public void redirectSysOut(boolean keeporiginal) {
        sysout = System.out;
        if (keeporiginal) {
            System.setOut(new PrintStream(new MulticastOutputStream(sysout)));
        } else {
            System.setOut(new PrintStream(new MulticastOutputStream()));
        }
    }

    /**
     * Restores the saved stream if there is one; clearing it makes a second call do nothing.
     */
    public void unRedirectSysOut() {
        if (sysout != null) {
            System.setOut(sysout);
        }
        sysout = null;
    }

    public void redirectSysErr(boolean keeporiginal) {
        syserr = System.err;
        if (keeporiginal) {
            System.setErr(new PrintStream(new MulticastOutputStream(syserr)));
        } else {
            System.setErr(new PrintStream(new MulticastOutputStream()));
        }
    }

    public void unRedirectSysErr() {
        if (syserr != null) {
            System.setErr(syserr);
        }
        syserr = null;
    }
}
