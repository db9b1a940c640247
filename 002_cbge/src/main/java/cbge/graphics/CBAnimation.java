package cbge.graphics;

import cbge.CBError;
import cbge.physics.CBVector;

import java.awt.Graphics2D;
import java.util.Stack;

/**
 * Animation built from sprites and nested animations.
 */
public class CBAnimation extends Element {
	/**
	 * Elements are kept in insertion order. paint iterates from the bottom of the stack up, so
	 * later additions are drawn on top.
	 */
	private Stack<Element> ele;
	
	/**
	 * Creates an empty animation.
	 */
	public CBAnimation() {
		ele = new Stack<Element>();
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed
	 * @param rep the times every animated passel should be passed
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final int[] rep, final CBVector pos, final CBVector mov, final double ang) {
		// All other sprite overloads end here. Omitted arguments default to rep 1 per passel, no
		// movement and angle 0. passel and rep are parallel: rep[i] is how many full step cycles
		// passel[i] plays.
		if(passel.length != rep.length) {
			CBError.error("cbge.graphics.CBAnimation.add(CBSprite, byte[], byte[], CBVector, CBVector): passel.length != rep.length");
		}
		
		// This switches the shared sprite object itself to the first passel, so elements using one
		// sprite share its passel and step. An empty passel array fails here.
		sprite.passel(passel[0]);
		
		return add(new Element(sprite, passel, rep, ang), pos, mov);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed (each passel only once)
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final CBVector pos, final CBVector mov, final double ang) {
		// Every passel plays one full cycle, e.g. passel {2, 5} gives rep {1, 1}.
		int[] rep = new int[passel.length];
		
		for(int i = 0; i < rep.length; i++) {
			rep[i] = 1;
		}
		
		return add(sprite, passel, rep, pos, mov, ang);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed
	 * @param rep the times every animated passel should be passed
	 * @param pos the start position of the animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final int[] rep, final CBVector pos, final double ang) {
		if(passel.length != rep.length) {
			CBError.error("cbge.graphics.CBAnimation.add(CBSprite, byte[], byte[], CBVector): passel.length != rep.length");
		}
		
		return add(sprite, passel, rep, pos, new CBVector(0, 0), ang);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed (each passel only once)
	 * @param pos the start position of the animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final CBVector pos, final double ang) {
		return add(sprite, passel, pos, new CBVector(0, 0), ang);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed
	 * @param rep how many times the passel should be passed
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final int rep, final CBVector pos, final CBVector mov, final double ang) {
		// A single passel is wrapped into one-entry arrays.
		return add(sprite, new int[] {passel}, new int[] {rep}, pos, mov, ang);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed one time
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final CBVector pos, final CBVector mov, final double ang) {
		return add(sprite, passel, 1, pos, mov, ang);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed
	 * @param rep how many times the passel should be passed
	 * @param pos the start position of the animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final int rep, final CBVector pos, final double ang) {
		return add(sprite, passel, rep, pos, new CBVector(0, 0), ang);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed one time
	 * @param pos the start position of the animation
	 * @param ang the rotation of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final CBVector pos, final double ang) {
		return add(sprite, passel, pos, new CBVector(0, 0), ang);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed
	 * @param rep the times every animated passel should be passed
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final int[] rep, final CBVector pos, final CBVector mov) {
		return add(sprite, passel, rep, pos, mov, 0);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed (each passel only once)
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final CBVector pos, final CBVector mov) {
		return add(sprite, passel, pos, mov, 0);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed
	 * @param rep the times every animated passel should be passed
	 * @param pos the start position of the animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final int[] rep, final CBVector pos) {
		if(passel.length != rep.length) {
			CBError.error("cbge.graphics.CBAnimation.add(CBSprite, byte[], byte[], CBVector): passel.length != rep.length");
		}
		
		return add(sprite, passel, rep, pos, new CBVector(0, 0), 0);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passels of the sprite from which shall be passed (each passel only once)
	 * @param pos the start position of the animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int[] passel, final CBVector pos) {
		return add(sprite, passel, pos, new CBVector(0, 0), 0);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed
	 * @param rep how many times the passel should be passed
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final int rep, final CBVector pos, final CBVector mov) {
		return add(sprite, new int[] {passel}, new int[] {rep}, pos, mov, 0);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed one time
	 * @param pos the start position of the animation
	 * @param mov the movement per second of this animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final CBVector pos, final CBVector mov) {
		return add(sprite, passel, 1, pos, mov, 0);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed
	 * @param rep how many times the passel should be passed
	 * @param pos the start position of the animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final int rep, final CBVector pos) {
		return add(sprite, passel, rep, pos, new CBVector(0, 0), 0);
	}
	
	/**
	 * Adds an animation of a given sprite to this CBAnimation.
	 * @param sprite the sprite to pass
	 * @param passel the passel of the sprite from which shall be passed one time
	 * @param pos the start position of the animation
	 * @return this CBAnimation
	 */
	public CBAnimation add(final CBSprite sprite, final int passel, final CBVector pos) {
		return add(sprite, passel, pos, new CBVector(0, 0), 0);
	}
	
	/**
	 * Adds an already defined Element to this CBAnimation.
	 * @param element the Element to add
	 * @param pos the start position of the element
	 * @param mov the movement per second of the element
	 * @return this CBAnimation
	 */
	public CBAnimation add(final Element element, final CBVector pos, final CBVector mov) {
		// The element is kept by reference and its vectors are overwritten, so adding the same
		// element again moves it wherever it is held.
		element.setVectors(pos, mov);
		
		ele.push(element);
		
		return this;
	}
	
	/**
	 * Adds an already defined Element to this CBAnimation.
	 * @param element the Element to add
	 * @param pos the start position of the element
	 * @return this CBAnimation
	 */
	public CBAnimation add(final Element element, final CBVector pos) {
		return add(element, pos, new CBVector(0, 0));
	}
	
	/**
	 * Paints the animation and tests if it is over.
	 * @param g the Graphics2D of the CBExtended
	 * @param fps the current frames per second of the CBExtended
	 * @param x position of the animation
	 * @param y position of the animation
	 * @return <code>true</code> if all elements of this animation have finished otherwise <code>false</code>
	 */
	public boolean paint(final Graphics2D g, final double fps, final int x, final int y) {
		return paint(g, fps, new CBVector(x, y));
	}
	
	/**
	 * Paints the animation and tests if it is over.
	 * @param g the Graphics2D of the CBExtended
	 * @param fps the current frames per second of the CBExtended
	 * @param origin position of the animation
	 * @return <code>true</code> if all elements of this animation have finished otherwise <code>false</code>
	 */
	@Override
	public boolean paint(final Graphics2D g, final double fps, final CBVector origin) {
		// Plain elements apply their own position and movement inside Element.paint. Nested
		// animations don't, so the parent does it for them here.
		boolean remove;
		Stack<Element> finished = new Stack<Element>();
		
		for(Element e : ele) {
			if(e instanceof CBAnimation) {
				// A nested animation is drawn at origin plus its position, then moved by mov per
				// second, e.g. mov (30, 0) at 60 fps adds (0.5, 0) per frame.
				remove = e.paint(g, fps, origin.add(e.pos));
				e.pos = e.pos.add(e.mov.scale(1. / fps));
			} else {
				// Only the origin is passed, because Element.paint adds its own pos.
				remove = e.paint(g, fps, origin);
			}
			
			// Removal waits until after the loop, since changing the stack while the for-each
			// walks it throws ConcurrentModificationException.
			if(remove) {
				finished.push(e);
			}
		}
		
		for(Element e : finished) {
			// remove(Object) drops the first equal entry, and Element does not override equals, so
			// this matches by identity.
			ele.remove(e);
		}
		
		// This is true once every element has finished, and immediately for an animation with
		// nothing added.
		return ele.empty();
	}
}
