/*
 * Base for attack actions; adds no members of its own to Aktion.
 */
package seldafen

abstract class Angreifen(g: Wesen) extends Aktion(g) {
}
