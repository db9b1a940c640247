package seldafen

// Aktivität, z.B. Angreifen, Helfen oder Bauen

abstract class Aktion(private val g: Wesen) {
	// Wer macht da was?
	if (g.aktion == null) g.aktion = this // hat er schon was zu tun?
	val typ: Byte
	// redundant
	val dauer: Float
	// in Sekunden
	private var zeit = 0.0f

	// am Anfang 0.0f
	def antreiben(z: Float) {
		zeit += z
		// The creature is freed once dauer is reached, but ende runs only if it still lives.
		if (zeit >= dauer) {
			g.aktion = null
			if (g.lebend) ende
		}
	}

	def ende: Unit
}
