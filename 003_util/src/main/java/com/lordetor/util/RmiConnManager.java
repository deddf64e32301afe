/*
 * Pools RMI stubs for one URL. get reuses the oldest returned stub, or does a fresh Naming lookup
 * when the pool is empty; put adds a stub to the back. A count of stubs handed out is kept under
 * the same monitor as the pool.
 */
package com.lordetor.util;

import java.rmi.Naming;
import java.rmi.Remote;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class RmiConnManager
{

    private String url = "";
    private LinkedList<Remote> store = null;
    private int connectionInUse = 0;
    private Object mutex = null;

    public RmiConnManager(String argUrl)
    {
        url = argUrl;
        store = new LinkedList<Remote>();
        connectionInUse = 0;
        // The manager itself is the monitor, so the synchronized blocks and the synchronized
        // makeConnection share one lock.
        mutex = this;
    }

    private synchronized Remote makeConnection() throws ConnectFaultException
    {
        Remote remote = null;
        try
        {
            remote = Naming.lookup(url);
        } catch (Exception ex)
        {
            // Any lookup failure, such as a malformed URL or an unbound name, becomes a
            // ConnectFaultException that keeps only the message.
            throw new ConnectFaultException(ex.getMessage());
        }
        return remote;
    }

    public Remote get() throws ConnectFaultException
    {
        Remote remote = null;
        synchronized (mutex)
        {
            try
            {
                // removeFirst throws NoSuchElementException on an empty pool, and the catch turns
                // that into a new lookup made while the lock is held.
                while (remote == null)
                {
                    remote = store.removeFirst();
                }
            } catch (NoSuchElementException ex)
            {
                // store is empty: open a new connection
                remote = makeConnection();
            }
        }
        if (remote != null)
        {
            synchronized (mutex)
            {
                connectionInUse++;
            }
        }
        return remote;
    }

    public void put(Remote conn)
    {
        if (conn == null)
        {
            return;
        }
        synchronized (mutex)
        {
            store.addLast(conn);
            connectionInUse--;
        }
    }

    public void clearStore()
    {
        synchronized (mutex)
        {
            store.clear();
        }
    }

    public int getConnectionInUse()
    {
        return connectionInUse;
    }

    public class ConnectFaultException extends Exception
    {

        private static final long serialVersionUID = -76276141016441307L;

        public ConnectFaultException(String message)
        {
            super(message);
        }
    }
}
