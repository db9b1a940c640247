package seldafen

// Art der Einheit

trait IstFlieger {
}
