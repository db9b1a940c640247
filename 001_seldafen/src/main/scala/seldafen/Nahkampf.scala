package seldafen

// Waffe

trait Nahkampf {
}
