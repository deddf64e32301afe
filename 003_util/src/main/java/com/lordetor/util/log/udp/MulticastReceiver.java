/*
 * Joins a multicast group and copies each received datagram's payload to the given PrintStream on
 * a background thread. startReceive joins the group and then starts the thread. stopReceive clears
 * the flag and then leaves the group and closes the socket, which makes a blocked receive throw so
 * the thread returns. It then waits up to about one second for the thread to end.
 */
package com.lordetor.util.log.udp;

import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastReceiver {
    private InetAddress address;

    private int port;

    private MulticastSocket socket;

    private PrintStream output;

    /**
     * A datagram longer than 4096 bytes is cut to the buffer size when received.
     */
    private byte[] receivebuf = new byte[4096];

    private DatagramPacket dgram = new DatagramPacket(receivebuf, receivebuf.length);

    public MulticastReceiver(MulticastConfig.MultiGroup graddress, PrintStream output) throws IOException {
        this(graddress.getMULTICAST_ADDRESS(), graddress.getMULTICAST_PORT(), output);
    }

    public MulticastReceiver(String multicasthost, int multicastport, PrintStream output) throws IOException {
        this.address = InetAddress.getByName(multicasthost);
        this.port = multicastport;
        this.output = output;
    }

    private Thread receivethread;

    private volatile boolean receiving;

    public void startReceive() throws IOException {
        joinGroup();
        receiving = true;
        receivethread = new Thread(new Runnable() {
            public void run() {
                while (receiving) {
                    // receive shrinks the packet length to the last datagram's size; without this
                    // reset, a later longer datagram would be cut to that size.
                    dgram.setLength(receivebuf.length);
                    try {
                        socket.receive(dgram);
                        output.write(dgram.getData(), 0, dgram.getLength());
                    } catch (IOException e) {
                        if (receiving) {
                            e.printStackTrace();
                        } else
                            return;
                    }
                }
            }
        });
        receivethread.start();

    }

    public void stopReceive() {
        receiving = false;
        leaveGroup();
        waitThreadTerminate();
    }

    /**
     * At most 100 checks of up to 10 ms each, about one second in all; the reference is cleared
     * whether or not the thread has ended.
     */
    private void waitThreadTerminate() {
        // Checks the thread state at most 100 times, waiting up to 10 ms between checks.
        for (int i = 0; i < 100; i++) {
            synchronized (receivethread) {
                if (receivethread.getState() != Thread.State.TERMINATED) {
                    try {
                        receivethread.wait(10);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that catching the exception cleared, then
                        // stops waiting.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    continue;
                } else
                    break;
            }
        }
        receivethread = null;
    }

    /**
     * Leaving the group can fail and is only printed; the socket is closed in any case.
     */
    private void leaveGroup() {
        try {
            socket.leaveGroup(address);
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket.close();
        socket = null;
    }

    private void joinGroup() throws IOException {
        System.out.println("MulticastReceiver.joinGroup(): Joinning " + address + ":" + port);
        socket = new MulticastSocket(port);
        socket.joinGroup(address);
    }
}
