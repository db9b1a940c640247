package seldafen

import java.awt.{Color, Graphics2D}
import java.awt.image.BufferedImage

import scala.util.Random

import cbge.CBScreen

/** Ein Feld der Karte. Sonderfelder: 124 Mauer, 125 Meer, 126 Nebel; alle anderen Codes sind
 *  niveau * 14 + bewuchs - 128 (bewuchs 0 Gras, 1-9 Baum, 10 Fluss, 11 Quelle, 12 Wirbel, 13 Grube).
 *  @param code Kartencode des Feldes
 *  @param niveau Höhe des Feldes (0-17) */
abstract class Karte(val code: Byte, val niveau: Byte)

/** Boden, auf dem abgelegte Ressourcen liegen bleiben */
trait Insel extends Karte
/** Feld, das ein Knecht abbauen kann */
trait Vorkommen extends Karte

/** Außerhalb der Karte; Skripte lesen dort Meer. */
case class Nichts() extends Karte(125, 0)
case class Meer() extends Karte(125, 0)
case class Mauer() extends Karte(124, 0)
class Nebel extends Karte(126, 0)
case class Gras(n: Byte) extends Karte(Karte.code(n, 0), n) with Insel
/** @param holz Bewuchs 1-9; jeder Abbau senkt ihn um eins */
case class Baum(holz: Int)(n: Byte) extends Karte(Karte.code(n, holz), n) with Insel with Vorkommen
case class Fluss(n: Byte) extends Karte(Karte.code(n, 10), n)
case class Quelle(n: Byte) extends Karte(Karte.code(n, 11), n) with Insel with Vorkommen
case class Wirbel(n: Byte) extends Karte(Karte.code(n, 12), n) with Insel with Vorkommen
case class Grube(n: Byte) extends Karte(Karte.code(n, 13), n) with Insel with Vorkommen

/** Erzeugt, liest und zeichnet die Karte; sie füllt den ganzen Bildschirm. */
object Karte {
	/** Pixel pro Feld */
	val kG = 24
	/** Bildschirmgröße in Pixeln */
	lazy val w = CBScreen.getWidth
	lazy val h = CBScreen.getHeight
	/** Felder in x- und y-Richtung */
	lazy val kX = w / kG
	lazy val kY = h / kG
	/** Rand, mit dem die Karte mittig auf dem Bildschirm liegt */
	private lazy val (ox, oy) = ((w - kX * kG) / 2, (h - kY * kG) / 2)

	/** Standort der Türme (+ und -), jeweils in einer Feldmitte */
	var t1x, t1y, t2x, t2y = 0.5f

	def code(niveau: Byte, bewuchs: Int) = (niveau * 14 + bewuchs - 128).toByte

	/** Ein Feld für jeden der 256 Codes */
	private val felder: Array[Karte] = Array.tabulate(256) { b =>
		val c = b.toByte
		if (c == 124) Mauer() else if (c == 125) Meer() else if (c == 126) new Nebel
		else {
			val n = ((c + 128) / 14).toByte
			(c + 128) % 14 match {
				case 0 => Gras(n)
				case 10 => Fluss(n)
				case 11 => Quelle(n)
				case 12 => Wirbel(n)
				case 13 => Grube(n)
				case holz => Baum(holz)(n)
			}
		}
	}
	private val nichts = Nichts()

	/** Das Feld (x, y) der Karte; außerhalb liegt Nichts. */
	def land(x: Int, y: Int, karte: Array[Array[Byte]]): Karte =
		if (x < 0 || y < 0 || x >= karte.length || y >= karte(x).length) nichts
		else felder(karte(x)(y) & 0xFF)

	def land(x: Float, y: Float, karte: Array[Array[Byte]]): Karte = land(Math.floor(x).toInt, Math.floor(y).toInt, karte)

	/** Kartenkoordinaten in Bildschirmpixel */
	def koor(x: Float, y: Float): (Int, Int) = (ox + (x * kG).toInt, oy + (y * kG).toInt)

	/** Bildschirmpixel in Kartenkoordinaten */
	def koorBack(px: Int, py: Int): (Float, Float) = ((px - ox).toFloat / kG, (py - oy).toFloat / kG)

	/** Erzeugt eine neue Zufallskarte mit Meer am Rand, Hügeln, Wäldern, einem Fluss, Quellen,
	 *  Wirbeln und Gruben und setzt die Türme auf Gras mit Bäumen in der Nähe. */
	def kreiere: Array[Array[Byte]] = synchronized {
		val r = new Random
		def zufall(a: Int, b: Int) = a + r.nextInt(b - a + 1)
		// Höhe als Summe zufälliger Hügel, auf 0-17 skaliert
		val hoehe = Array.ofDim[Double](kX, kY)
		for (_ <- 0 until 8) {
			val (hx, hy, hr, hh) = (r.nextDouble * kX, r.nextDouble * kY, 3 + r.nextDouble * kX / 5, 0.3 + r.nextDouble)
			for (i <- 0 until kX; j <- 0 until kY)
				hoehe(i)(j) += hh * Math.exp(-(Math.pow(i - hx, 2) + Math.pow(j - hy, 2)) / (hr * hr))
		}
		val (min, max) = (hoehe.flatten.min, hoehe.flatten.max)
		val niveau = Array.tabulate(kX, kY)((i, j) => (17 * (hoehe(i)(j) - min) / (max - min + 1e-9)).toInt.toByte)
		def meer(i: Int, j: Int) = Math.min(Math.min(i, j), Math.min(kX - 1 - i, kY - 1 - j)) == 0
		// Wälder um zufällige Mittelpunkte
		val waelder = Seq.fill(6)((r.nextDouble * kX, r.nextDouble * kY, 2 + r.nextDouble * 5))
		val karte = Array.tabulate(kX, kY) { (i, j) =>
			if (meer(i, j)) Meer().code
			else {
				val dichte = waelder.map { case (wx, wy, wr) => Math.exp(-(Math.pow(i - wx, 2) + Math.pow(j - wy, 2)) / (wr * wr)) }.max
				code(niveau(i)(j), if (r.nextDouble < 0.8 * dichte) zufall(1, 9) else 0)
			}
		}
		// Ein Fluss von der höchsten Stelle bergab bis zum Meer
		var (fx, fy) = (for (i <- 2 until kX - 2; j <- 2 until kY - 2) yield (i, j)).maxBy { case (i, j) => hoehe(i)(j) }
		val besucht = scala.collection.mutable.Set[(Int, Int)]()
		while (!meer(fx, fy) && besucht.size < kX * kY) {
			besucht += ((fx, fy))
			karte(fx)(fy) = code(niveau(fx)(fy), 10)
			val nachbarn = Seq((fx + 1, fy), (fx - 1, fy), (fx, fy + 1), (fx, fy - 1)).filterNot(besucht)
			if (nachbarn.isEmpty) { fx = 0; fy = 0 }
			else { val n = nachbarn.minBy { case (i, j) => hoehe(i)(j) + r.nextDouble * 0.05 }; fx = n._1; fy = n._2 }
		}
		// Die Türme stehen auf Gras, fern vom Fluss, mit einem Hain in der Nähe
		def turm(px: Int): (Float, Float) = {
			val py = kY / 2 + zufall(-kY / 5, kY / 5)
			val frei = (i: Int, j: Int) => (for (a <- i - 3 to i + 3; b <- j - 3 to j + 3) yield land(a, b, karte)).forall(_.isInstanceOf[Insel])
			val (ti, tj) = (for (i <- 3 until kX - 3; j <- 3 until kY - 3 if frei(i, j)) yield (i, j))
				.minByOption { case (i, j) => Math.abs(i - px) + Math.abs(j - py) }.getOrElse((px, py))
			for (a <- ti - 1 to ti + 1; b <- tj - 1 to tj + 1) karte(a)(b) = code(niveau(a)(b), 0)
			val hx = ti + (if (ti < kX / 2) 4 else -4)
			for (a <- hx - 1 to hx + 1; b <- tj - 2 to tj + 2 if land(a, b, karte).isInstanceOf[Insel]) karte(a)(b) = code(niveau(a)(b), zufall(4, 9))
			(ti + 0.5f, tj + 0.5f)
		}
		// Vorkommen der Elemente
		for (bewuchs <- 11 to 13; _ <- 0 until 3) {
			val (i, j) = (zufall(1, kX - 2), zufall(1, kY - 2))
			if (land(i, j, karte).isInstanceOf[Insel]) karte(i)(j) = code(niveau(i)(j), bewuchs)
		}
		val ((x1, y1), (x2, y2)) = (turm(kX / 6), turm(kX - 1 - kX / 6))
		t1x = x1; t1y = y1; t2x = x2; t2y = y2
		karte
	}

	/** Zeichnet den Boden der Karte; i (0-3) bewegt die Wellen des Wassers. */
	def maleGrund(karte: Array[Array[Byte]], primitiv: Boolean, i: Int): BufferedImage = {
		val bild = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
		val g = bild.createGraphics
		for (a <- 0 until kX; b <- 0 until kY) {
			val (x, y) = koor(a.toFloat, b.toFloat)
			val n = land(a, b, karte).niveau / 17f
			val welle = ((a + b + i) % 4) * 10
			g.setColor(land(a, b, karte) match {
				case Meer() => new Color(20, 50 + welle, 150 + welle)
				case Fluss(_) => new Color(50, 110 + welle, 210 + welle / 2)
				case _ => new Color((70 + 90 * n).toInt, (140 + 10 * n).toInt, (60 + 70 * n).toInt)
			})
			g.fillRect(x, y, kG, kG)
			land(a, b, karte) match {
				case Quelle(_) => g.setColor(new Color(60, 160, 255)); g.fillOval(x + kG / 4, y + kG / 4, kG / 2, kG / 2)
				case Wirbel(_) => g.setColor(Color.white); g.drawOval(x + kG / 4, y + kG / 4, kG / 2, kG / 2); g.drawOval(x + kG / 3, y + kG / 3, kG / 3, kG / 3)
				case Grube(_) => g.setColor(new Color(90, 60, 30)); g.fillOval(x + kG / 4, y + kG / 4, kG / 2, kG / 2)
				case _ =>
			}
		}
		g.dispose()
		bild
	}

	/** Zeichnet, was sich im Spiel ändert: Bäume, Mauern und Nebel der übergebenen Karte. */
	def maleZeugs(g: Graphics2D, karte: Array[Array[Byte]], primitiv: Boolean): Unit = {
		for (a <- 0 until kX; b <- 0 until kY) {
			val (x, y) = koor(a.toFloat, b.toFloat)
			land(a, b, karte) match {
				case Baum(holz) =>
					val r = kG * (3 + holz) / 24
					g.setColor(new Color(20, 90, 30))
					g.fillOval(x + kG / 2 - r, y + kG / 2 - r, 2 * r, 2 * r)
				case Mauer() => g.setColor(Color.gray); g.fillRect(x, y, kG, kG)
				case _: Nebel => g.setColor(new Color(40, 40, 40, 170)); g.fillRect(x, y, kG, kG)
				case _ =>
			}
		}
	}
}
