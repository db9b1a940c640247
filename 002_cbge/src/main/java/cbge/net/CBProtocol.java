package cbge.net;

import cbge.CBError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class CBProtocol
{
    public static final String SEP1 = "\u0001", SEP2 = "\u0002";
    
    static final String AT = "@", ROOM = "#", ENTER = "+", LEAVE = "-";
    public static final String FROM = "$", OFFLINE = "~", BLOCKED = "|", CLIENTS = ":", ROOMS = "&";
    
    public final String type;
    public final String[] args;
    public final String[] contents;
    
    public CBProtocol(String data)
    {
        String[] parts = data.split(SEP2, -1);
        if (parts.length != 3)
            throw new IllegalArgumentException("cbge.net.CBProtocol.<init>(String): Illegal format");
        type = parts[0];
        args = parts[1].split(SEP1, -1);
        contents = parts[2].split(SEP1, -1);
    }
    
    private CBProtocol(String type, String[] args, String... contents)
    {
        boolean error = false;
        if (type.contains(SEP1) || type.contains(SEP2))
            error = true;
        for (String a : args)
        {
            if (a.contains(SEP1) || a.contains(SEP2))
                error = true;
        }
        for (String c : contents)
        {
            if (c.contains(SEP1) || c.contains(SEP2))
                error = true;
        }
        if (error)
            CBError.error("cbge.net.CBProtocol.<init>(String, String[], String[]): Separation characters are not allowed");
        this.type = type;
        this.args = args;
        this.contents = contents;
    }
    
    public static CBProtocol clients()
    {
        return new CBProtocol(CLIENTS, new String[0]);
    }
    
    public static CBProtocol rooms()
    {
        return new CBProtocol(ROOMS, new String[0]);
    }
    
    public static CBProtocol at(String user, String... contents)
    {
        return new CBProtocol(AT, new String[]{user}, contents);
    }
    
    public static CBProtocol room(String room, String... contents)
    {
        return new CBProtocol(ROOM, new String[]{room}, contents);
    }
    
    public static CBProtocol enter(String room)
    {
        return new CBProtocol(ENTER, new String[]{room});
    }
    
    public static CBProtocol leave(String room)
    {
        return new CBProtocol(LEAVE, new String[]{room});
    }
    
    static CBProtocol clients(String... clients)
    {
        return new CBProtocol(CLIENTS, new String[0], clients);
    }
    
    static CBProtocol rooms(String... rooms)
    {
        return new CBProtocol(ROOMS, new String[0], rooms);
    }
        
    static CBProtocol from(String user, String room, String[] contents)
    {
        return new CBProtocol(FROM, new String[]{user, room}, contents);
    }
    
    static CBProtocol offline(String user)
    {
        return new CBProtocol(OFFLINE, new String[]{user});
    }
    
    static CBProtocol blocked(String room)
    {
        return new CBProtocol(BLOCKED, new String[]{room});
    }
    
    @Override
    public String toString()
    {
        String str = type + SEP2;
        if (args.length > 0)
            str += args[0];
        for (int i = 1; i < args.length; i++)
        {
            str += SEP1 + args[i];
        }
        str += SEP2;
        if (contents.length > 0)
            str += contents[0];
        for (int i = 1; i < contents.length; i++)
        {
            str += SEP1 + contents[i];
        }
        return str;
    }
    
    // each int becomes six chars, 6 bits per char, least significant bits first
    public static String intsToStr(int... ints)
    {
        String str = "";
        for (int i : ints)
        {
            for (int j = 0; j < 6; j++)
            {
                str += (char)(0x40 | ((i >>> (6*j)) & 0x3F));
            }
        }
        return str;
    }
    
    public static int[] strToInts(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length % 6 != 0)
            CBError.error("cbge.net.CBProtocol.strToInts(String): Illegal format");
        int[] ints = new int[chars.length/6];
        for (int j = 0; j < ints.length; j++)
        {
            for (int i = 0; i < 6; i++)
            {
                ints[j] += (chars[i + j*6] ^ 0x40) << (6*i);
            }
        }
        return ints;
    }
    
    public static String floatsToStr(float... floats)
    {
        int[] ints = new int[floats.length];
        for (int i = 0; i < ints.length; i++)
        {
            ints[i] = Float.floatToIntBits(floats[i]);
        }
        return intsToStr(ints);
    }
    
    public static float[] strToFloats(String str)
    {
        int[] ints = strToInts(str);
        float[] floats = new float[ints.length];
        for (int i = 0; i < ints.length; i++)
        {
            floats[i] = Float.intBitsToFloat(ints[i]);
        }
        return floats;
    }
    
    static String web(String domain)
    {
        URL url;
        BufferedReader in = null;
        try
        {
            url = new URL(domain);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            return in.readLine();
        }
        catch (IOException e)
        {
            CBError.error("cbge.net.CBProtocol.web(String)", e);
        }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    CBError.error("cbge.net.CBProtocol.web(String)", e);
                }
        }
        return null;
    }
}
