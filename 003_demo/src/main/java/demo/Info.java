/*
 * Packs a grid cell, a type and a priority into one int for memory slots and messages, and unpacks
 * it again. code() puts x+128 in bits 8–15 and y+128 in bits 0–7, then typ in bits 16–19 and prio
 * in bits 20–22 via write; the int constructor reverses this. status records the source: 1 when
 * built from coordinates, 0 from memory, 2 from a message.
 */
package demo;

import seldafen.skript.Denker;

public class Info {
	Info(float x, float y) {
		this.x = Denker.xyInt(x);
		this.y = Denker.xyInt(y);
		
		status = 1;
	}
	
	Info(float x, float y, int typ, int prio) {
		this(x, y);
		
		this.typ = typ;
		this.prio = prio;
		
		status = 1;
	}
	
	Info(int code, boolean erinnerung) {
		x = unwrapX(code);
		y = unwrapY(code);
		
		typ = read(code, typPos);
		prio = read(code, prioPos);
		
		status = (byte)(erinnerung ? 0 : 2);
	}
	
	int code() {
		int code = wrap(x, y);
		
		code = write(code, typPos, typ);
		code = write(code, prioPos, prio);
		
		return code;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Info))
			return false;
		
		Info that = (Info)obj;
		
		// Cells match on position and typ only; prio, guete and status are ignored.
		if(x == that.x && y == that.y && typ == that.typ)
			return true;
		
		return false;
	}
	
	static final byte[] typPos  = {16, 17, 18, 19};
	static final byte[] prioPos = {20, 21, 22};
	
	/**
	 * Shared sentinel for "no info"; its code fills unused memory slots.
	 */
	static Info dummy = new Info(0f, 0f, 0, 0);
	
	int x, y, typ = -1, prio = -1;
	float guete;
	byte status;
	
	static final int
		BAUM  = 0,
		NEBEL = 1,
		FEIND = 2,
		
		WEG = 3;
	
	static boolean get(int bits, byte pos) {
		if((bits >>> pos & 1) == 1)
			return true;
		
		return false;
	}

	static int set(int bits, byte pos)             {return set(bits, pos, true);}
	static int unset(int bits, byte pos)           {return set(bits, pos, false);}
	static int set(int bits, byte pos, boolean on) {
		return on ?
			(bits |  (1 << pos)) :
			(bits & ~(1 << pos));
	}

	/**
	 * Assumes coordinates in -128..127. For example, x=3 and y=-2 give (131<<8)|126 = 33662, and
	 * unwrapX/unwrapY return 3 and -2.
	 */
	static int wrap(int x, int y)   {return ((x + 128) << 8) | (y + 128);}

	static int unwrapX(int code)  {
		int c = code & 0xFFFF;
		return (c >> 8) - 128;
	}
	
	static int unwrapY(int code) {
		int c = code & 0xFFFF;
		return (c % 0x100) - 128;
	}
	
	/**
	 * Bit positions[index] adds 2^index, so positions run low-order first. write keeps only
	 * positions.length low bits, so typ outside 0..15 or prio outside 0..7 is not restored.
	 */
	static int read(int bits, byte[] positions) {
		int sum = 0;
		
		for(int index = 0; index < positions.length; index++)
			sum += get(bits, positions[index]) ?
				(1 << index) : 0;
		
		return sum;
	}
	
	public static int write(int bits, byte[] positions, int value) {
		for(int index = 0; index < positions.length; index++)
			bits = set(bits, positions[index], get(value, (byte)index));
		
		return bits;
	}
}
