/*
 * Runs a chat relay: init opens the listening socket and starts two threads, one accepting and
 * logging in clients and one dispatching their messages. Each accepted CBClient pushes raw strings
 * onto its own queue, and process parses them as CBProtocol and answers with private messages,
 * room broadcasts, room membership changes or name lists. All state is static and shared between
 * these threads and the per-client reader threads, with the volatile run flag stopping the loops.
 * A negative port selects remote mode, where the public address is fetched over HTTP and uploaded
 * by FTP whenever it changes.
 */
package cbge.net;

import cbge.CBError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.net.ftp.FTPClient;

public class CBServer
{
    /**
     * Queried in remote mode on every accept pass; the first line of its response is taken as the
     * current public address.
     */
    private static final String domainIP = "http://checkip.amazonaws.com";
    private static String ip;
    private static int port;
    /**
     * Read by the accept, process and client reader loops; volatile so that the false written by
     * end() is seen by those threads.
     */
    static volatile boolean run;
    /**
     * True when init was given a non-negative port; chooses the local host-name lookup over the
     * remote address fetch.
     */
    private static boolean local;
    private static CBLog log;
    
    private static ServerSocket server;
    /**
     * Logged-in clients by name; concurrent because login threads add, reader threads remove
     * through died, and process iterates it all at once.
     */
    private static ConcurrentMap<String, CBClient> clients;
    
    public static void init(int port, CBLog log)
    {
        CBServer.log = log;
        // The assignment doubles as the test, so local keeps the choice for accept(). Example:
        // port 5000 sets local true and listens on 5000; port -1 fetches both address and port
        // over HTTP.
        if (local = port >= 0)
        {
            try
            {
                CBServer.port = port;
                ip = InetAddress.getLocalHost().getCanonicalHostName();
                log(date() + " ~ local IP addresse: " + ip);
            }
            catch (UnknownHostException e)
            {
                log(date() + " ~ unknown host");
            }
        }
        else
        {
            ip = CBProtocol.web("http://www.host.example/server/ip.html");
            // The parsed value replaces the negative argument, so the ServerSocket below binds to
            // the fetched port.
            CBServer.port = port = Integer.parseInt(CBProtocol.web("http://www.host.example/server/port.html"));
            log(date() + " ~ global IP addresse: " + ip);
        }
        try
        {
            server = new ServerSocket(port);
            // A one-minute accept timeout lets the accept loop wake without a connection, re-check
            // run and refresh the public address.
            server.setSoTimeout(60000);
        }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBServer.init(int, CBLog)", e);
            return;
        }
        // If binding failed the method has already returned, so neither the map nor the two
        // threads are created.
        clients = new ConcurrentHashMap<>();
        log(date() + " ~ server has been established");
        run = true;
        new Thread(new Runnable()
        {
            public void run()
            {
                accept();
            }
        }).start();
        new Thread(new Runnable()
        {
            public void run()
            {
                process();
            }
        }).start();
    }
    
    private static void accept()
    {
        CBClient client;
        while (run)
            try
            {
                // Each pass first refreshes the address: in local mode only while the lookup has
                // not yet succeeded, in remote mode every time so a changed public IP gets
                // uploaded.
                if (local && ip == null)
                {
                    try
                    {
                        ip = InetAddress.getLocalHost().getCanonicalHostName();
                        log(date() + " ~ local IP addresse: " + ip);
                    }
                    catch (UnknownHostException e)
                    {
                        log(date() + " ~ unknown host");
                    }
                }
                else if (!local)
                {
                    String newIP = CBProtocol.web(domainIP);
                    // A failed fetch yields null and leaves the previous address in place.
                    if (newIP != null && !newIP.equals(ip))
                    {
                        ip = newIP;
                        upload();
                        log(date() + " ~ new IP addresse: " + ip);
                    }
                }
                // Blocks until a connection arrives or the timeout throws SocketTimeoutException,
                // which is swallowed below so the loop simply repeats.
                client = new CBClient(server.accept());
                // The login handshake runs on its own thread so a slow peer cannot hold up
                // accepting others; setClient passes the current client in because the loop
                // variable is reassigned on the next pass.
                new Thread(new Runnable()
                {
                    CBClient client;

                    Runnable setClient(CBClient client)
                    {
                        this.client = client;
                        return this;
                    }

                    public void run()
                    {
                        String ip, name;
                        try
                        {
                            ip = client.client.getInetAddress().getHostAddress();
                            log(date() + " ~ " + ip + " requesting");
                            // The first UTF string from the peer is its requested name;
                            // CBSocket.connect writes it and then waits for the boolean answer
                            // sent below.
                            name = client.in.readUTF();
                            // Empty names and names already in the map are answered with false and
                            // the socket is closed.
                            if (!"".equals(name) && !clients.containsKey(name))
                            {
                                client.name = name;
                                // The reader starts before the client enters the map; anything it
                                // queues meanwhile waits until process next iterates the map.
                                client.listen();
                                client.out.writeBoolean(true);
                                clients.put(name, client);
                                log(date() + " ~ \"" + name + "\" has joined the server");
                            }
                            else
                            {
                                client.out.writeBoolean(false);
                                client.close();
                                log(date() + " ~ request has been refused");
                            }
                        }
                        catch (IOException e)
                        {
                            CBError.error("cbge.net.CBServer.accept(): Login loop", e);
                            client.close();
                        }
                    }
                }.setClient(client)).start();
                try
                {
                    // Pauses one second before the next accept, so at most about one connection is
                    // taken per second.
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
            }
            catch (SocketTimeoutException e) {}
            catch (SocketException e)
            {
                CBError.error("cbge.net.CBServer.accept(): Accept loop", e);
            }
            catch (IOException e)
            {
                CBError.error("cbge.net.CBServer.accept(): Accept loop", e);
            }
    }
    
    /**
     * Dispatch loop: each pass polls at most one message from every client's queue, so a busy
     * client cannot starve the others, and sleeps 50 ms after a pass that found nothing. Strings
     * that do not split into three parts are dropped, and unknown types are ignored.
     */
    private static void process()
    {
        CBClient client;
        CBProtocol prot, at, from;
        String data, type, label;
        Set<String> set;
        boolean standby;
        while (run)
        {
            standby = true;
            for (Iterator<CBClient> it = clients.values().iterator(); it.hasNext();)
            {
                client = it.next();
                if (!client.queue.isEmpty())
                {
                    standby = false;
                    data = client.queue.poll();
                    try
                    {
                        prot = new CBProtocol(data);
                    }
                    catch (IllegalArgumentException e)
                    {
                        continue;
                    }
                    type = prot.type;
                    // Private message: receiver and sender both get a FROM whose args are sender
                    // and receiver name. Example: A sends at("B", "hi"); A and B each receive FROM
                    // with args A, B and content hi. An unknown receiver earns the sender an
                    // OFFLINE reply instead.
                    if (CBProtocol.AT.equals(type))
                    {
                        CBClient rec = clients.get(prot.args[0]);
                        if (rec != null)
                        {
                            at = CBProtocol.from(client.name, rec.name, prot.contents);
                            rec.send(at);
                            client.send(at);
                        }
                        else
                            client.send(CBProtocol.offline(prot.args[0]));
                    }
                    else if (CBProtocol.ROOM.equals(type))
                    {
                        label = prot.args[0];
                        // An empty label addresses the whole server and every client receives it;
                        // a named room requires the sender to have entered it, otherwise the
                        // sender gets BLOCKED and nothing is relayed.
                        if (!"".equals(label) && !client.labels.contains(label))
                        {
                            client.send(CBProtocol.blocked(label));
                            continue;
                        }
                        from = CBProtocol.from(client.name, label, prot.contents);
                        for (CBClient rec : clients.values())
                        {
                            if ("".equals(label) || rec.labels.contains(label))
                                rec.send(from);
                        }
                    }
                    else if (CBProtocol.ENTER.equals(type))
                    {
                        // Empty names are not stored, since the empty label already means the
                        // server-wide broadcast above.
                        if (!"".equals(prot.args[0]))
                            client.labels.add(prot.args[0]);
                    }
                    else if (CBProtocol.LEAVE.equals(type))
                        client.labels.remove(prot.args[0]);
                    else if (CBProtocol.CLIENTS.equals(type))
                    {
                        set = clients.keySet();
                        // Answers with every logged-in name, the requester's own included.
                        client.send(CBProtocol.clients(set.toArray(new String[set.size()])));
                    }
                    else if (CBProtocol.ROOMS.equals(type))
                    {
                        // Answers with the rooms the requester itself has entered, not every room
                        // in use on the server.
                        set = client.labels;
                        client.send(CBProtocol.rooms(set.toArray(new String[set.size()])));
                    }
                }
            }
            if (standby)
            {
                try
                {
                    Thread.sleep(50);
                }
                catch(Exception e) {}
            }
        }
    }
    
    public static void end()
    {
        // Clearing run first makes died() return early, so reader threads that fail as their
        // sockets close below do not remove entries while this loop iterates the map.
        run = false;
        for (CBClient client : clients.values())
            client.close();
        try
        {
            server.close();
        }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBServer.end()", e);
        }
        log(date() + " ~ server has been shut down");
    }
    
    static void died(String name)
    {
        if (!run) return;
        clients.remove(name);
        log(date() + " ~ \"" + name + "\" has left the server");
    }
    
    /**
     * Writes the current ip as the file ip.html in the server directory of the FTP host; any
     * exception along the way is reported to CBError.
     */
    private static void upload()
    {
        FTPClient client = new FTPClient();
        OutputStream out = null;
        try
        {
            client.connect("ftp.host.example");
            client.login("USERNAME", "PASSWORD");
            client.enterLocalPassiveMode();
            client.changeWorkingDirectory("server");
            out = client.storeFileStream("ip.html");
            out.write(ip.getBytes());
            out.close();
            client.completePendingCommand();
            client.logout();
        }
        catch (Exception e)
        {
            CBError.error("cbge.net.CBServer.upload(String)", e);
        }
    }
    
    private static String date()
    {
        // Day.month. hour:minute with no year, used as the prefix of every log line.
        return new SimpleDateFormat("dd.MM. HH:mm").format(new Date());
    }
    
    private static void log(String s)
    {
        log.print(s);
    }
    
    public static String ip()
    {
        return ip;
    }
    
    public static int port()
    {
        return port;
    }
    
    public static void main(String[] args)
    {
        // Starts in remote mode and prints log lines to standard output; the accept and process
        // threads keep the program running after main returns.
        init(-1, new CBLog(){
            public void print(String s)
            {
                System.out.println(s);
            }
        });
    }
}
