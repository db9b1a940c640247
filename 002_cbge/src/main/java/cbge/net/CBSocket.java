/*
 * Client side of the chat relay: connect opens a socket, sends the chosen name and waits for the
 * server's yes or no, then starts a thread that queues every incoming string. Callers poll
 * available() and receive() to take queued messages as CBProtocol and use send() to write their
 * own. The connected flag is shared with that reader thread; close() clears it, which ends the
 * reader loop and makes repeated close calls do nothing.
 */
package cbge.net;

import cbge.CBError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CBSocket
{
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private ConcurrentLinkedQueue<String> queue;
    private boolean connected = false;
    
    /**
     * Reads host and port over HTTP from the same two addresses CBServer.init uses in remote mode.
     */
    public int connect(String name)
    {
        return connect(CBProtocol.web("http://www.host.example/server/ip.html"), Integer.parseInt(CBProtocol.web("http://www.host.example/server/port.html")), name);
    }
    
    /**
     * Returns 1 once logged in, 0 when the name is null, empty or refused by the server, and -1
     * when the connection cannot be made.
     */
    public int connect(String host, int port, String name)
    {
        if (name == null || "".equals(name))
            return 0;
        try
        {
            socket = new Socket(host, port);
            try
            {
                socket.setTcpNoDelay(true);
            } 
            catch (SocketException e) 
            {
                CBError.error("cbge.net.CBClient.<init>(Socket)", e);
            }
            // Set before the handshake so that close() on refusal or error really releases the
            // streams and socket.
            connected = true;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(name);
            if (!in.readBoolean())
            {
                close();
                return 0;
            }
        }
        catch (ConnectException e) { return -1; }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBSocket.<init>(String)", e);
            close();
            return -1;
        }
        // The queue exists only after a successful login; the reader thread fills it from here on.
        queue = new ConcurrentLinkedQueue<String>();
        new Thread(()->listen()).start();
        return 1;
    }
    
    private void listen()
    {
        String receive;
        while (connected)
        {
            receive = null;
            try
            {
                receive = in.readUTF();
            }
            catch(Exception e)
            {
                close();
                return;
            }
            queue.add(receive);
        }
    }
    
    public int available()
    {
        if (connected)
            return queue.size();
        // -1 tells a closed connection apart from an empty queue.
        return -1;
    }
    
    public CBProtocol receive()
    {
        // Returns null when nothing is waiting; a string that does not split into three parts
        // makes the CBProtocol constructor throw IllegalArgumentException.
        if (!queue.isEmpty())
            return new CBProtocol(queue.poll());
        return null;
    }
    
    public void close()
    {
        if (!connected) return;
        connected = false;
        try
        {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBSocket.close()", e);
        }
    }
    
    public boolean send(CBProtocol prot)
    {
        try
        {
            out.writeUTF(prot.toString());
            return true;
        }
        catch (SocketException e)
        {
            // A SocketException means the connection is gone, so the socket is marked closed;
            // other I/O errors are only reported.
            close();
        }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBSocket.send(String)", e);
        }
        return false;
    }
    
    public boolean connected()
    {
        return connected;
    }
}
