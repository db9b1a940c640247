/*
 * Decides each turn what a unit does, based on ich.typ, and passes tree sightings on through the
 * erinnerung array and messages. denke rebuilds the infos stack from stored and received codes and
 * runs knecht or waechter, which may push new targets onto infos. It then sorts infos by prio,
 * sends the top entry to KNECHT friends and writes entries back into erinnerung. Targets come from
 * aStern, a four-neighbour grid A*. findeRessource and findeBerge search outward from the unit,
 * while findeWeg searches back from a destination to a cell that wegBegehbar confirms is reachable
 * in a straight line.
 */
package demo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Stack;
import java.util.function.Function;
import java.util.function.Predicate;

import seldafen.skript.Denker;
import seldafen.skript.Feind;
import seldafen.skript.Freund;
import seldafen.skript.Ich;
import seldafen.skript.Land;
import seldafen.skript.Nachricht;
import seldafen.skript.Rohstoff;
import seldafen.skript.Turm;
import seldafen.skript.Wirkung;

public class Zauberformel extends Denker {
	public Zauberformel(Ich ich, int[] erinnerung, Land land, Nachricht[] nachrichten,
			Freund[] freunde, Feind[] feinde, Rohstoff[] rohstoffe, Turm[] turm,
			Wirkung[] angriffe) {
		
		super(ich, erinnerung, land, nachrichten, freunde, feinde, rohstoffe, turm, angriffe);
	}

	/**
	 * Collected for one turn; sorted and emptied into erinnerung at the end of denke.
	 */
	Stack<Info> infos = new Stack<>();

	/**
	 * Only BAUM entries are kept, and only while the cell still tests as baum or nebel; every
	 * other typ, including NEBEL entries written earlier, is dropped.
	 */
	void infoFilter(Info info) {
		switch(info.typ) {
		case Info.BAUM:
			if(land.baum(info.x, info.y) || land.nebel(info.x, info.y))
				infos.push(info);
			break;
		}
	}

	public void warnung() {}

	public void denke() {
		if(ich.zeit == 0) {
			for (int i = 0; i < erinnerung.length; i++)
				erinnerung[i] = Info.dummy.code();
		}

		for(int erin : erinnerung) {
			if(erin == Info.dummy.code())
				continue;

			infoFilter(new Info(erin, true));
		}
		
		for(Nachricht nach : nachrichten) {
			infoFilter(new Info(nach.nachricht, false));
		}
	
		switch(ich.typ) {
		case KNECHT: knecht(); break;
		case WAECHTER: waechter(); break;
		}
		
		// Ascending prio, so peek and pop take the highest prio first; the top entry is sent
		// before being stored.
		infos.sort((i1, i2) -> (i1.prio - i2.prio));
		
		int i;
		
		for(i = 0; i < erinnerung.length && !infos.empty(); i++) {
			if(i == 0)
				ich.sage(infos.peek().code(), Arrays.stream(freunde).filter(f -> f.typ == KNECHT).toArray(Freund[]::new));
			
			erinnerung[i] = infos.pop().code();
		}
		
		// Slots not filled from infos are reset to the sentinel code, which the decode loop skips
		// next turn.
		for(; i < erinnerung.length; i++)
			erinnerung[i] = Info.dummy.code();
	}
	
	void knecht() {
		// Acts only while ich.aktion is -1.
		if(ich.aktion != -1) return;
		
		if(ich.abstand(0, 0) < 1) {
			ich.lege();
			if(meister != null)
				meister.macheKnecht();
		}
		
		if(Arrays.stream(feinde).filter(f -> f.typ != KNECHT).toArray(Feind[]::new).length > 0 ||
				wirkungen.length > 0) {
			Info i = findeWeg(0, 0);
			ich.geheZu(i.x, i.y);
			ich.status("AHH! HILFE! Ein Gegner!!1!!");
			return;
		}
		
		if(ich.holz >= 15) {
			Info i = findeWeg(0, 0);
			ich.geheZu(i.x, i.y);
			ich.status("Ich bringe Holz zurück!");
			return;
		}

		if(land.baum(ich) && ich.arbeite()){
			ich.stehe();
			ich.status("Ich fälle einen Baum!");
			return;
		}
		
		// findeRessource pushes its goal cell onto infos before returning, so peek here is that
		// goal; the two calls must stay in this order.
		Info ziel = findeRessource(0.8f, f -> land.baum(f.x, f.y));
		
		if(ziel != Info.dummy) {
			Info info = infos.peek();
			info.typ = Info.BAUM;
			info.prio = 2;
			ich.status("Ich sehe den Baum bei (" + info.x + "/" +
							   info.y + ")!");
		}
		
		for(Info info : infos) {
			// Status 1 marks Infos built locally, so only remembered or received trees are
			// weighed. The first test is a cheap bound before running findeWeg.
			if (info.typ == Info.BAUM && info.status != 1)
				if(ziel == Info.dummy || ich.abstand(ziel.x, ziel.y) +
				   (1 - .8) * abstand(xyMid(info.x), xyMid(info.y)) < ziel.guete / 1.2) {
					Info baumnachricht = findeWeg(info.x, info.y);
					// For example, guete 10 and abstand 5 become (10 + 0.2·5)·1.5 = 16.5, which
					// replaces ziel only if it is lower.
					baumnachricht.guete = (baumnachricht.guete + .2f *
										   abstand(info.x, info.y)) * 1.5f;
					if(baumnachricht != Info.dummy &&
					  (ziel == Info.dummy ||
					   baumnachricht.guete < ziel.guete)) {
						ziel = baumnachricht;
						ich.status("Ich habe von dem Baum bei (" + info.x + "/" +
							   	   	   info.y + ") gehört!");
					}
				}
		}
		
		Info nebel = findeRessource(0.8f, f -> land.nebel(f.x, f.y));
		
		if(nebel != Info.dummy) {
			Info info = infos.peek();
			info.typ = Info.NEBEL;
			info.prio = 0;
			
			// Fog costs double plus 2, for example 6 becomes 14, so a similar tree wins.
			nebel.guete *= 2;
			nebel.guete += 2;
			
			if(ziel == Info.dummy || nebel.guete < ziel.guete) {
				ziel = nebel;
				ich.status("Ich erkunde bei (" + info.x + "/" +
							   info.y + ")!");
			}
		}
		
		if(ziel != Info.dummy)
			ich.geheZu(ziel.x, ziel.y);
		else {
			// With no goal, search over all cells for the nearest fluss or meer cell.
			Knoten k = aStern(ich.x, ich.y,
							  f -> true,
							  f -> ich.abstand(f.x, f.y),
							  f -> land.fluss(f.x, f.y) || land.meer(f.x, f.y));
			ich.geheZu(k.x, k.y);
			
			ich.status("Das Leben ist wertlos. Ich habe keinen Nutzen in dieser Welt. Auf Wiedersehen :c");
				
		}
	}
	
	void waechter() {
		wache();
	}
	
	void kundschafter() {
		erkunden();
	}
	
	void erkunden() {
		findeBerge(4, f -> land.nebel(f.x, f.y));
	}
	
	void wache() {	
		Info posten;
		// The nearest enemy is attacked first; the comparator maps the distance difference to -1,
		// 0 or 1.
		Optional<Feind> off = Arrays.stream(feinde)
									.min((f1, f2) -> (int)Math.signum(ich.abstand(f1) - ich.abstand(f2)));
		if(off.isPresent()) {
			ich.attackiere(off.get());
			return;
		} else if(land.niveau(ich) >= 10 && Arrays.stream(freunde).anyMatch(f -> f.typ == KNECHT) && 
					!Arrays.stream(freunde).anyMatch(f -> f.typ == WAECHTER && ich.abstand(f) < 5)) {
			ich.stehe();
			ich.status("Bin auf Wache!");
		} else if((posten = findeBerge(5, f -> land.niveau(f.x, f.y) > 10 && 
				!Arrays.stream(freunde).anyMatch(ff -> ff.typ == WAECHTER && abstand(ff.x, ff.y, f.x, f.y) < 5))) != Info.dummy) {
			ich.geheZu(posten.x, posten.y);
			ich.status("Gehe auf Wachposten!");
		} else {
			// Falls back to the farthest KNECHT friend, or the origin if there is none.
			Optional<Freund> of = Arrays.stream(freunde)
					.filter(f -> f.typ == KNECHT)
					.max((f1, f2) -> (int)Math.signum(ich.abstand(f1) - ich.abstand(f2)));
			Info weg;
			if(of.isPresent())
				weg = findeWeg(of.get().x, of.get().y);
			else
				weg = findeWeg(0, 0);
			ich.geheZu(weg.x, weg.y);
			
			ich.status("Bewache die Knechte!");
		}
			
	}
	
	
	
	Info findeRessource(float ego, Predicate<Feld> ziel) {
		// Fogged cells may be entered only if they are the goal. The estimate is 0.2 of abstand at
		// the cell centre when ego is 0.8, so f = steps + that term.
		Knoten k = aStern(ich.x, ich.y,
						  f -> feldBegehbar(f.x, f.y) &&
						  	   (ziel.test(f) || !land.nebel(f.x, f.y)),
						  f -> (1 - ego) * abstand(xyMid(f.x), xyMid(f.y)),
						  ziel);
		if(k == null)
			return Info.dummy;
			
		infos.push(new Info(k.x, k.y));
		
		float f = k.f;
		
		// Walks back along pre to the farthest path cell the unit can reach in a straight line;
		// guete keeps the goal's f.
		while(k.pre != null && !wegBegehbar(ich.x, ich.y, k.x, k.y))
			k = k.pre;
		
		Info i = new Info(k.x, k.y);
		i.guete = f;
		i.typ = Info.WEG;
		
		return i; 
	}

	Info findeBerge(float height, Predicate<Feld> ziel) {
		// The estimate depends on niveau at the cell rather than on distance to a goal.
		Knoten k = aStern(ich.x, ich.y,
						  f -> feldBegehbar(f.x, f.y) &&
						  	   (ziel.test(f) || !land.nebel(f.x, f.y)),
						  f -> height * (1 - land.niveau(f.x, f.y) / 17),
						  ziel);
		if(k == null)
			return Info.dummy;
			
		infos.push(new Info(k.x, k.y));
		
		float f = k.f;
		
		while(k.pre != null && !wegBegehbar(ich.x, ich.y, k.x, k.y))
			k = k.pre;
		
		Info i = new Info(k.x, k.y);
		i.guete = f;
		i.typ = Info.WEG;
		
		return i; 
	}
	
	Info findeWeg(float x, float y) {
		// Starts at the destination and stops at the first cell with a clear line from the unit,
		// so the returned cell is a waypoint on that path.
		Knoten k = aStern(x, y,
				  		  f -> feldBegehbar(f.x, f.y),
				  		  f -> ich.abstand(f.x, f.y),
			      		  f -> wegBegehbar(ich.x, ich.y, f.x, f.y));
		
		if(k == null)
			return Info.dummy;
		
		Info i = new Info(k.x, k.y);
		i.guete = k.f;
		i.typ = Info.WEG;
		
		return i;
	}
	
	class Knoten extends Feld {
		Knoten (float x, float y) {
			super(x, y);
		}

		float f;
		Knoten pre;
	}

	/**
	 * Each step costs 1 (g = pre.g + 1), and f = g + heu. The goal is tested when a node is
	 * polled, so the start itself can be returned. Returns null once open is exhausted.
	 */
	Knoten aStern(float x0, float y0, Predicate<Feld> weg, Function<Feld, Float> heu, Predicate<Feld> ziel) {
		class Kasten extends Knoten {
			float g;

			Kasten(float x, float y, Kasten pre, Function<Feld, Float> f) {
				super(x, y);

				if(pre != null) {
					this.g = pre.g + 1;
					this.pre = pre;
				}

				this.f = g + f.apply(new Feld(x, y));
			}
		}

		Kasten current;

		Set<Kasten> closed = new HashSet<>();
		PriorityQueue<Kasten> open = new PriorityQueue<>(10, new Comparator<Kasten>() {
				public int compare(Kasten k1, Kasten k2) {
					return Float.compare(k1.f, k2.f);
				}
			});

		open.add(new Kasten(x0, y0, null, heu));

		while(true) {
			if(open.isEmpty())
				return null;

			current = open.poll();

			if(ziel.test(current))
				return current;

			closed.add(current);

			float x = current.x, y = current.y;		

			Kasten[] succs = {
				new Kasten(x + 1, y, current, heu),
				new Kasten(x, y + 1, current, heu),
				new Kasten(x - 1, y, current, heu),
				new Kasten(x, y - 1, current, heu),
			};

			for(Kasten succ : succs) {
				if(!weg.test(succ))
					continue;

				boolean inClosed = false;

				// Feld overrides equals but not hashCode, so membership is checked by scanning
				// with equals rather than closed.contains.
				for(Kasten k : closed) {
					if(k.equals(succ)) {
						inClosed = true;
						break;
					}
				}

				if(inClosed)
					continue;

				Kasten alt = null;

				for(Kasten k : open) {
					if(!k.equals(succ))
						continue;

					// An open entry with a larger g is replaced by succ; otherwise the existing
					// entry stays.
					alt = (k.g > succ.g ? k : succ);
					break;
				}

				if(alt == null) {
					open.add(succ);
				} else if(alt != succ) {
					open.remove(alt);
					open.add(succ);
				}
			}
		}
	}

	/**
	 * Rivers block only units that are neither WASSER nor flying.
	 */
	boolean feldBegehbar(float x, float y) {
		return !land.meer(x, y) &&
			   !land.mauer(x, y) &&
			   (ich.element == WASSER || ich.istFlieger || !land.fluss(x, y));
	}

	boolean wegBegehbar(float x1, float y1, float x2, float y2) {
		//Vektorbetrag
		float rX = x2 - x1, rY = y2 - y1;
		float abs = (float)Math.sqrt(rX * rX + rY * rY);

		if(abs == 0)
			return feldBegehbar(x1, y1);

		//Richtungsvektor
		rX /= abs;
		rY /= abs;

		float sx = Math.signum(rX), sy = Math.signum(rY);

		float rpx = sx * rX, rpy = sy * rY;

		while(true) {
			if(!feldBegehbar(x1, y1))
				return false;

			// Fraction of the position past the cell edge at n-0.5; the large offset keeps the %
			// operand positive for negative coordinates. kp mirrors it when moving in the negative
			// direction.
			float kx  = (float)((x1 + 1000000.5) % 1), ky  = (float)((y1 + 1000000.5) % 1),
				  kpx = (sx < 0 ? 1 - kx : kx),
				  kpy = (sy < 0 ? 1 - ky : ky);

			Stack<Float> ps = new Stack<>();

			// l is the distance along the line to the next x edge, and l + 1/rpx is the edge after
			// it. Up to four candidates are collected with the y ones.
			if(rpx != 0) {
				float l = (1 - kpx) / rpx;

				if(kpx < 1)
					ps.push(l);
				
				ps.push(l + 1 / rpx);
			}

			if(rpy != 0) {
				float l = (1 - kpy) / rpy;

				if(kpy < 1)
					ps.push(l);
				
				ps.push(l + 1 / rpy);
			}

			float p1 = .1f, p2 = .1f;

			// The sort is descending, so the two pops give the two nearest edges. Stepping to
			// their mean lands inside the next cell; for example, from (0,0) to (3,0), kx = 0.5
			// gives edges 0.5 and 1.5, so x advances by 1.0. With fewer than two candidates the
			// step is 0.1.
			if(ps.size() >= 2) {
				ps.sort((d1, d2) -> {
					float diff = d2 - d1;

					return (diff < 0 ? -1 : (diff > 0 ? 1 : 0));
				});

				p1 = ps.pop();
				p2 = ps.pop();

			}

			x1 += rX * (p1 + p2) / 2;
			y1 += rY * (p1 + p2) / 2;

			// A negative projection means the point has passed the end.
			if((x2 - x1) * rX + (y2 - y1) * rY < 0)
					return true;
		}
	}

	class Feld {
		Feld(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Feld))
				return false;

			float dx = ((Feld)obj).x - this.x;
			float dy = ((Feld)obj).y - this.y;

			// Points within about 0.32 of each other count as the same cell, which absorbs float
			// drift.
			if(dx * dx + dy * dy < .1)
				return true;

			return false;
		}

		float x, y;
	}

	public static void main(String[] args) {
		start("demo.Zauberformel", "demo.Zauberformel");
	}
}
