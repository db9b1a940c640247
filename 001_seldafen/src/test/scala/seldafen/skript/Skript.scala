package seldafen.skript

import java.util.concurrent.ConcurrentLinkedQueue

import scala.collection.concurrent.TrieMap

import seldafen.Wesen

/** Testskript: jedes Wesen führt in jedem Denkzyklus den Befehl aus, den der Test ihm gibt. */
class Skript(i: Ich, e: Array[Int], l: Land, n: Array[Nachricht], f: Array[Freund], fe: Array[Feind],
		r: Array[Rohstoff], t: Array[Turm], w: Array[Wirkung]) extends Denker(i, e, l, n, f, fe, r, t, w) {
	def wesen: Wesen = ich.ich
	def denke(): Unit = Skript.befehle.getOrElse(wesen, Skript.standard)(this)
	def warnung(): Unit = Skript.warnungen.add(wesen)
}

object Skript {
	val befehle = TrieMap[Wesen, Skript => Unit]()
	@volatile var standard: Skript => Unit = _.ich.stehe()
	val warnungen = new ConcurrentLinkedQueue[Wesen]
}
