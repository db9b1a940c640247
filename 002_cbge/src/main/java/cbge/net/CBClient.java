/*
 * Holds one connection accepted by CBServer: the constructor wraps the socket in data streams with
 * Nagle's algorithm off, listen() starts a thread that reads length-prefixed UTF strings into
 * queue, and send() writes a CBProtocol's string form. CBServer.process drains queue from its own
 * thread, so the concurrent queue is the handoff between this reader and the dispatcher. When a
 * read fails, the reader reports the name to CBServer.died and then closes the streams and socket.
 */
package cbge.net;

import cbge.CBError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

final class CBClient
{
    /**
     * Set by CBServer once the login handshake accepts the client; it is the key under which the
     * server's client map stores this object.
     */
    String name;
    /**
     * Room labels this client has entered; checked whenever it posts to a named room.
     */
    HashSet<String> labels = new HashSet<>();
    Socket client;
    DataInputStream in;
    DataOutputStream out;
    ConcurrentLinkedQueue<String> queue;
    
    CBClient(final Socket client)
    {
        this.client = client;
        try
        {
            client.setTcpNoDelay(true);
        } 
        catch (SocketException e) 
        {
            CBError.error("cbge.net.CBClient.<init>(Socket)", e);
        }
        try 
        {
            in = new DataInputStream(client.getInputStream());
            out = new DataOutputStream(client.getOutputStream());
        } 
        catch (IOException e)
        {
            CBError.error("cbge.net.CBClient.<init>(Socket)", e);
        }
        queue = new ConcurrentLinkedQueue<String>();
    }
    
    void listen()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                String receive;
                while (CBServer.run)
                {
                    receive = null;
                    try
                    {
                        receive = in.readUTF();
                    }
                    catch(IOException e)
                    {
                        // A read failure, including the one caused by closing the socket,
                        // unregisters the client before its resources are released.
                        CBServer.died(name);
                        close();
                        return;
                    }
                    queue.add(receive);
                }
            }
        }).start();
    }
    
    void send(CBProtocol prot)
    {
        try
        {
            out.writeUTF(prot.toString());
        }
        catch (SocketException e)
        {
            CBError.error("cbge.net.CBCLient.send(String)", e);
        }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBCLient.send(String)", e);
        }
    }
    
    void close()
    {
        try
        {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (client != null)
                client.close();
        }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBClient.close()", e);
        }
    }
}
