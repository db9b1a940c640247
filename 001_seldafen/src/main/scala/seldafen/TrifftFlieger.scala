package seldafen

// Waffe

trait TrifftFlieger {
}
