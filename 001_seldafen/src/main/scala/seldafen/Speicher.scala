package seldafen

/** Basis; vorerst statisch festgelegt. Hier befinden sich die genutzten Ressourcen der Teams.*/
class Speicher(startres:Short, tx:Float, ty:Float) extends Ressource(startres, 0,0,0,  tx,ty) {}
