/*
 * Plays one sprite through a list of passels, each for a set number of cycles, while moving its
 * position; CBAnimation stores and paints these entries and extends this class.
 */
package cbge.graphics;

import cbge.CBError;
import cbge.physics.CBVector;

import java.awt.Graphics2D;

class Element {
	private CBSprite sprite;
	private int index = 0, count = 0;
	private double ang;
	private byte[] passel, rep;
	
	protected CBVector pos, mov;
	
	Element() {
		
	}
	
	Element(CBSprite sprite, int[] passel, int[] rep, double ang) {
		this.sprite = sprite;
		this.ang = ang;
		
		this.passel = new byte[passel.length];
		this.rep = new byte[rep.length];
		
		for(int i = 0; i < passel.length; i++) {
			if(passel[i] < 0) {
				CBError.error("cbge.graphics.CBAnimation.add(...): passel[" + i + "] < 0");
			}
			
			if(passel[i] > Byte.MAX_VALUE) {
				CBError.error("cbge.graphics.CBAnimation.add(...): passel[" + i + "] zu gro\ufffd");
			}
			
			if(rep[i] < 0) {
				CBError.error("cbge.graphics.CBAnimation.add(...): rep[" + i + "] < 0");
			}
			
			if(rep[i] > Byte.MAX_VALUE) {
				CBError.error("cbge.graphics.CBAnimation.add(...): rep[" + i + "] zu gro\ufffd");
			}
		}
		
		for(int i = 0; i < passel.length; i++) {
			this.passel[i] = (byte) passel[i];
			this.rep[i] = (byte) rep[i];
		}
	}
	
	boolean paint(final Graphics2D g, final double fps, final CBVector origin) {
		// Both paint calls return true when the sprite wrapped past its last step, so count
		// tallies completed cycles of the current passel.
		if((ang == 0 && sprite.paint(g, fps, origin.add(pos))) || (ang != 0 && sprite.paintTrans(g, fps, ang, 1, origin.add(pos)))) {
			count++;
		}
		
		// E.g. passel {2,5}, rep {3,1}: three cycles of passel 2, then one of passel 5, then true
		// tells CBAnimation to drop this entry.
		if(count == rep[index]) {
			count = 0;
			
			if(++index >= passel.length) {
				return true;
			}
			
			sprite.passel(passel[index]);
		}
		
		// mov is per second: (60, 0) at 30 fps moves 2 pixels per frame.
		pos = pos.add(mov.scale(1 / fps));
		
		return false;
	}
	
	protected void setVectors(CBVector pos, CBVector mov) {
		this.pos = pos;
		this.mov = mov;
	}
}
