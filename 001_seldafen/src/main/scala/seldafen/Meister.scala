/*
 * Runs a two-sided game on a CBThread. In init the user accepts a generated map, and the two
 * Denker classes named in spiel are loaded by reflection. Every Spielobjekt sits in one list that
 * is read and changed under Meister's monitor. Each frame, work drives all objects and paints the
 * ground, the objects sorted by y, the status panels and a console line. Key and mouse listeners
 * on other threads set pause, cheat input, fokus and marks. spiel must store both class names
 * before start, because init forces karte, which in turn forces denkerPos and denkerNeg.
 */
package seldafen

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import java.lang.reflect.Constructor

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.Map
import scala.collection.JavaConverters._

import cbge.CBScreen
import cbge.CBThread
import cbge.graphics.CBSprite
import cbge.data.CBStream
import cbge.data.CBConf
import cbge.event._
import cbge.sound.CBSound
import cbge.sound.CBSoundListener
import cbge.graphics.CBText

import skript._

/**
 * Simuliert das Spielgeschehen.
 */
private[seldafen] object Meister extends CBThread {

 /**
  * Passed to every Karte and Magier paint call; while true, init skips configData.
  */
 private val primitiv = true
 /**
  * Being lazy, it is read on first use in work, after init has loaded the configuration.
  */
 private lazy val warnungszeit : Float = CBConf.getCons("ZeitWarnung")
 private lazy val ritualradius : Float = CBConf.getCons("RadiusRitual")

 
 /**
  * Forced first by init. It also forces denkerPos and denkerNeg through the Magier names, and it
  * registers both Magier in objekte.
  */
 lazy val (karte, magierPos, magierNeg) : (Array[Array[Byte]], Magier, Magier) = {
  // Zeigt Karten an, bis eine mit Enter angenommen (Leertaste: neue Karte) oder mit Escape abgebrochen wird
  def erzeugeKarte : Array[Array[Byte]] = {
   var kar : Array[Array[Byte]] = null
   var wiederholen = true
   while(wiederholen){
    kar = Karte.kreiere
    // The preview draws both Magier with a null name; they are not registered.
    val g = CBScreen.getGraphics()
    g.drawImage(Karte.maleGrund(kar,primitiv,0),0,0,null)
    Karte.maleZeugs(g,kar,primitiv)
    (new Magier(Karte.t1x,Karte.t1y,true,null)).paint(g,0,primitiv)
    (new Magier(Karte.t2x,Karte.t2y,false,null)).paint(g,0,primitiv)
    
    var neuAnfang = false
    var warte = true
    var abbruch = false
    // The flags are set on the listener's thread and polled every 50 ms by the loop below.
    val kl = new CBKeyAdapter{override def keyPressed(k : Int) = k match{
     case 27 => warte = false;abbruch = true
     case 10 => warte = false
     case 32 => warte = false;neuAnfang = true
     case _ =>
    }}
    CBScreen.addKeyListener(kl)
    while(warte){try{CBScreen.draw;Thread.sleep(50)}catch{case _ : Exception =>}}
    CBScreen.removeKeyListener(kl)
       
    // The null reaches init, which turns it into an InitializationInterruptedException.
    if(abbruch)return null
    // Space loops again with a fresh map; Enter leaves with the current one.
    wiederholen = neuAnfang
   }
   
   kar
  }
  val kar = erzeugeKarte
  // The name is the simple name of the loaded Denker class plus "(+)" or "(-)".
  val m1 = new Magier(Karte.t1x,Karte.t1y,true,denkerPos.getDeclaringClass().getSimpleName+"(+)")
  val m2 = new Magier(Karte.t2x,Karte.t2y,false,denkerNeg.getDeclaringClass().getSimpleName+"(-)")
  merke(m1)
  merke(m2)
  (kar,m1,m2)
 }
 
 /**
  * Four ground images, one per animation phase; paint picks one by takt.
  */
 lazy val grund : scala.collection.immutable.IndexedSeq[BufferedImage] = for(i <- 0 until 4) yield Karte.maleGrund(karte,primitiv,i)
 /**
  * When set, paint shows this Wesen's own map and objects instead of the true ones.
  */
 var fokus : Wesen = null
 var mouseX,mouseY = 0
 var takt = 0
 var konsole : String = null
 var cheat : String = null
 /**
  * 0 runs; 1 (toggled by P) stops simulation but keeps painting; 2 (screenshot) stops both.
  */
 var pause : Byte = 0
 /**
  * Nonzero stops the game after the current frame; spiel returns its negation.
  */
 var sieg : Byte = 0
 var fpsS = 0.0
 /**
  * Seconds since the FPS readout last changed. repaint sets it to 1.0, so the next paint with fps
  * > 0 refreshes fpsS and advances takt at once.
  */
 var fpsT = 1.0
 def repaint() : Unit = {fpsT = 1.0}
 var karteBild : BufferedImage = null
 
 /**
  * Work and end iterate over a toList copy taken under the lock.
  */
 private val objekte = new ArrayBuffer[Spielobjekt]
 
 private[this] var spieler1 = ""
 private[this] var spieler2 = ""
 /**
  * A coin flip decides which script plays the positive side. Class.forName throws for an unknown
  * name; the cast to Constructor[Denker] is unchecked.
  */
 lazy val (denkerPos, denkerNeg) = {
  def denkerKonstruktor(denker : String) = Class.forName(denker).getConstructor(classOf[Ich],classOf[Array[Int]],classOf[Land],classOf[Array[Nachricht]],classOf[Array[Freund]],classOf[Array[Feind]],classOf[Array[Rohstoff]],classOf[Array[Turm]],classOf[Array[Wirkung]]).asInstanceOf[Constructor[Denker]]
  if(Math.random < 0.5) (denkerKonstruktor(spieler1),denkerKonstruktor(spieler2))else(denkerKonstruktor(spieler2),denkerKonstruktor(spieler1))}
 def denker(positiv : Boolean) = if(positiv) denkerPos else denkerNeg
  
 override def init() : Unit = {
  CBScreen.buildFull//Desktop
  CBStream.setRoot("data")
  CBConf.load("configuration.txt")
  if(!primitiv) configData
  // Forces karte; if the map chooser was cancelled, init stops here.
  if(karte == null)throw new CBThread.InitializationInterruptedException
  CBScreen.addKeyListener(new CBKeyAdapter{
   override def keyPressed(k : Int) : Unit = {
    // While cheat is non-null, keys edit the cheat line; key code 130 opens it as an empty string
    // and closes it again.
    if(cheat != null)k match{
     case 130 => cheat = null
     case  27 => Meister.stop
     // The command runs on the thread that delivers the key, which stays blocked through the 20 ms
     // sleeps in cheatActivate.
     case  10 => Meister.cheatActivate(cheat);cheat = null
     case   8 => if(cheat.length > 0)cheat = cheat.init
     case   k => val c = k.toChar
      // Only letters, digits and spaces are kept, lowercased to match the commands in
      // cheatActivate.
      if(c.isLetterOrDigit||c == ' '){cheat = cheat+c.toLower}
    }else k match{
     case 130 => cheat = ""
     case  27 => Meister.stop
     // Flips 0 to 1 and 1 to 0; ignored during a screenshot.
     case  80 => if(pause < 2)pause = (1-pause).toByte
     case  32 => {//Screenshot
      // With pause 2, work neither simulates nor repaints while the screenshot frame is drawn and
      // saved. A paint of work that already runs finishes first: both hold the lock of the one
      // Graphics2D. Afterwards the pause state is as it was.
      val vorher = pause
      pause = 2
      CBScreen.getGraphics().synchronized{
       Meister.paint(karte,0)
       CBScreen.screenShot("Screenshots/"+System.currentTimeMillis())
      }
      pause = vorher
     }
     case _ =>
    }
   }
  })
  // Left press picks the Wesen within 1 map unit of the click, the wheel cycles through them,
  // right press clears, and a left drag marks a rectangle.
  CBScreen.addMouseListener(new CBMouseAdapter{
   private var liste : Array[Wesen] = null
   private var index = 0
   override def mousePressed(e : MouseEvent) : Unit = Meister.synchronized{
    // Each press first unmarks every Wesen.
    for(o <- objekte)if(o.isInstanceOf[Wesen])o.asInstanceOf[Wesen].markiert = false
    if(e.getButton == 1){
     mouseX = e.getX
     mouseY = e.getY
     val (x,y) = Karte.koorBack(mouseX,mouseY)
     liste = areal(x,y,1).toArray
     if(liste.length > 0){
      index = 0
      fokus = liste(0)
      fokus.markiert = true
     }else liste = null
    }else if(e.getButton == 3){fokus = null;liste = null}
   }
   override def mouseWheel(e : MouseWheelEvent) : Unit = {
    if(liste != null)Meister.synchronized{
     for(o <- objekte)if(o.isInstanceOf[Wesen])o.asInstanceOf[Wesen].markiert = false
     fokus.markiert = false
     index = index + e.getWheelRotation
     // Wraps the index into range: with 3 candidates, index 0 and rotation -1 gives -1, then 2;
     // index 2 and rotation 4 gives 6, then 0.
     while(index < 0)index = index + liste.length
     index = index%liste.length
     fokus = liste(index)
     fokus.markiert = true
    }
   }
   override def mouseReleased(e : MouseEvent) : Unit = Meister.synchronized{
    if(e.getButton == 1){
     val (x1,y1) = Karte.koorBack(mouseX,mouseY)
     val (x2,y2) = Karte.koorBack(CBScreen.getMouseX,CBScreen.getMouseY)
     // A drag shorter than one map unit counts as a click and keeps the fokus chosen on press.
     if(Denker.abstand(x1,y1,x2,y2) < 1)return
     for(o <- objekte)if(o.isInstanceOf[Wesen]){
      val w = o.asInstanceOf[Wesen]
      // Only Wesen strictly inside the rectangle are marked.
      if(w.x > Math.min(x1,x2) && w.x < Math.max(x1,x2) && w.y > Math.min(y1,y2) && w.y < Math.max(y1,y2))w.markiert = true
     }
     fokus = null
     liste = null
    }
   }
  })
 }
 def configData() : Unit = {
  CBSound.setRoot("music")
  val tracks = CBStream.fileList("data/music",".ogg")
  var i = (Math.random*tracks.size).toInt
  // Spielt nach jedem nicht unterbrochenen Titel einen anderen zufälligen Titel
  lazy val listener : CBSoundListener = (interrupted : Boolean) => if(!interrupted)music
  def music{
   CBSound.music("",tracks(i),listener)
   val t = (Math.random*(tracks.size-1)).toInt
   // Picks a different next track: with 4 tracks and i = 1, t lies in 0..2, so t = 0 stays 0 and t
   // = 1 becomes 2.
   i = if(t >= i)t+1 else t
  }
  music
  
  CBSprite.alpha = true
  CBSprite.setRoot("sprite")
  // Sprite sizes are multiples of the field size Karte.kG.
  CBSprite.setDim("Boden",Karte.kG,Karte.kG);CBSprite.load("","Boden")
  CBSprite.setDim("Meer",400,400);CBSprite.load("","Meer")
  CBSprite.setDim("Ressource",Karte.kG,Karte.kG);CBSprite.load("","Ressource")
  CBSprite.setDim("Turm",(Karte.kG*2.5).toInt,(Karte.kG*4.5).toInt);CBSprite.load("","Turm")
  CBSprite.setDim("Box",Karte.kG,Karte.kG/2);CBSprite.load("","Box")
  CBSprite.setDim("Baum1",Karte.kG,Karte.kG*2);CBSprite.load("","Baum1")
  CBSprite.setDim("Baum2",Karte.kG,Karte.kG*2);CBSprite.load("","Baum2")
  CBSprite.setDim("Baum3",Karte.kG,Karte.kG*2);CBSprite.load("","Baum3")
  CBSprite.setDim("Baum5",Karte.kG,Karte.kG*2);CBSprite.load("","Baum5")
 }
 override def end() : Unit = synchronized{
  println("Ende Start")
  CBSound.music(1.0)
  // Walks a copy of objekte, since vergiss removes from it during the loop.
  for(o <- objekte.toList)if(o.isInstanceOf[Wesen])o.asInstanceOf[Wesen].stirb else vergiss(o)
  CBScreen.destroy
 }
 
 override def work(fps : Double) = {
  if(karte == null)stop
  else{
   // Frame time in seconds, e.g. 50 fps gives 0.02.
   val t = (1/fps).toFloat
   // The list is copied under the lock, but antreiben runs outside it. A Wesen whose antreiben
   // result exceeds warnungszeit gets a warnung.
   if(pause == 0)for(o <- synchronized(objekte.toList))if(o.antreiben(t) > warnungszeit && o.isInstanceOf[Wesen])o.asInstanceOf[Wesen].warnung
   if(pause < 2)paint(karte,fps.toFloat)
   if(sieg != 0)stop
  }
 }
 /**
  * Holds the Graphics lock, the same lock the screenshot key takes.
  */
 def paint(karte : Array[Array[Byte]],fps : Float) : Unit = CBScreen.getGraphics().synchronized{
  def breite(s : String) = CBText.width(s)
  val g = CBScreen.getGraphics()
  g.drawImage(grund(takt),0,0,null)
  Karte.maleZeugs(g,if(fokus != null)fokus.karte else karte,primitiv)
  // Objects are drawn in ascending y order, so lower objects overlap higher ones. With a fokus
  // that has objekte, only the fokus and those objects are drawn.
  for(o <- synchronized{if(fokus != null && fokus.objekte != null)fokus::fokus.objekte else objekte.toList}.map(o => (o,o.y)).sortBy(_._2))o._1.paint(g,fps,primitiv)
  
  g.setColor(Color.white)
  g.setFont(new Font("",0,20))
  val h = CBText.height
  
  import Wesen._
  if(run)synchronized{
   if(fokus != null){
    g.drawString(fokus.sorte,5,5+h*1)
    g.drawString(fokus.signatur,5,5+h*2)
    g.drawString(fokus.leben.toInt+"% Leben",5,5+h*3)
    g.drawString("\""+fokus.status+"\"",5,5+h*4)
    fokus match{
     // Truncates the level to two decimals: 3.14159 becomes 314, then 3.14.
     case e : Element => g.drawString(((e.level*100.0).toInt/100.0)+" Level",5,5+h*5)
     case k : Knecht =>
      g.drawString(k.holz+" Holz",5,5+h*5)
      g.drawString(k.wasser+" Wasser",5,5+h*6)
      g.drawString(k.luft+" Luft",5,5+h*7)
      g.drawString(k.erde+" Erde",5,5+h*8)
    }
   }else{
    val s1 = Array(
     magierPos.name,
     magierPos.leben.toInt+"% Leben",
     positiv-positivTot+" / "+positiv+" Golems",
     magierPos.anzBestellungen+" Aufträge",
     "",
     magierPos.speicher.holz+" Holz",
     magierPos.speicher.wasser+" Wasser",
     magierPos.speicher.luft+" Luft",
     magierPos.speicher.erde+" Erde")
    for(i <- 0 until s1.length)g.drawString(s1(i),5,5+h*(i+1))
    
    val s2 = Array(
     magierNeg.name,
     "Leben: "+magierNeg.leben.toInt+"%",
     "Golems: "+(negativ-negativTot)+" / "+negativ,
     "Aufträge: "+magierNeg.anzBestellungen,
     "",
     "Holz: "+magierNeg.speicher.holz,
     "Wasser: "+magierNeg.speicher.wasser,
     "Luft: "+magierNeg.speicher.luft,
     "Erde: "+magierNeg.speicher.erde)
    // Right-aligned: each line ends 5 pixels before Karte.w.
    for(i <- 0 until s2.length)g.drawString(s2(i),Karte.w-5-breite(s2(i)),5+h*(i+1))
   }
  }
  
  // A screenshot paints with fps 0, so it neither advances takt nor updates the FPS readout. At 40
  // fps, fpsT reaches 0.5 after 20 frames, which makes two phase steps per second.
  if(fps > 0){
   fpsT += 1/fps
   if(fpsT >= 0.5){fpsT = 0;fpsS = fps;takt = (takt+1)%grund.size}
   if(pause == 0)g.drawString("FPS: "+fpsS.toInt,Karte.w-5-breite("FPS: "+fpsS.toInt),Karte.h-h)
  }
  if(pause == 1)g.drawString("PAUSIERT",Karte.w-5-breite("PAUSIERT"),Karte.h-h)
  if(pause == 2)g.drawString("Screenshot",Karte.w-5-breite("Screenshot"),Karte.h-h)
  
  if(pause < 2){
   // The cursor underscore blinks: it is shown during the first half of the ground phases.
   if(cheat != null)g.drawString(cheat+(if(takt < grund.size/2)"_" else ""),5,Karte.h-h)
   else if(konsole != null)g.drawString(konsole,5,Karte.h-h)
  }
  // Draws the selection rectangle from the press point to the current mouse while the left button
  // is held.
  if(CBScreen.isMousePressed(1)){
   g.setColor(Color.gray)
   val (x1,y1) = (mouseX,mouseY)
   val (x2,y2) = (CBScreen.getMouseX,CBScreen.getMouseY)
   g.drawRect(Math.min(x1,x2),Math.min(y1,y2),Math.abs(x2-x1),Math.abs(y2-y1))
  }
  
  CBScreen.draw
 }
 def paint(karte : Array[Array[Byte]]){paint(karte,0)}
 /**
  * Commands act at the map point under the mouse or on the marked Wesen, 20 ms apart. E.g. "belebe
  * 3 rot knecht" makes three negative Knechts. An empty, unknown or short command throws, and the
  * catch prints the exception.
  */
 def cheatActivate(code : String) = try{
  val golems = synchronized(objekte.filter(_.isInstanceOf[Wesen]).map(_.asInstanceOf[Wesen]).filter(_.markiert).toList)
  val liste = code.split(" ").filter(_.length > 0)
  val (x1,y1) = Karte.koorBack(CBScreen.getMouseX,CBScreen.getMouseY)
  def loop(n : Int)(aktion : => Unit){var i = 0;while(i < n){aktion;Thread.sleep(20);i += 1}}
  def nacheinander(obj : List[Wesen], aktion : Wesen => Unit){obj.foreach{o => aktion(o);Thread.sleep(20)}}
  def macheGolem(positiv : Boolean, typ : String) = typ match{
   case "knecht" => new Knecht(positiv)
   case "waechter" => new Waechter(positiv)
   case "pionier" => new Pionier(positiv)
   case "kundschafter" => new Kundschafter(positiv)
   case "eisgolem" => new Eisgolem(positiv)
   case "wassergolem" => new Wassergolem(positiv)
   case "flussgigant" => new Flussgigant(positiv)
   case "blitzgolem" => new Blitzgolem(positiv)
   case "luftgolem" => new Luftgolem(positiv)
   case "himmelsgigant" => new Himmelsgigant(positiv)
   case "erdgolem" => new Erdgolem(positiv)
   case "feuergolem" => new Feuergolem(positiv)
   case "gebirgsgigant" => new Gebirgsgigant(positiv)
  }
  liste(0) match{
   case "belebe" => {
    val positiv = liste(2) == "blau"
    if(positiv || liste(2) == "rot")loop(liste(1).toInt){
     val g = macheGolem(positiv,liste(3))
     g.x = x1
     g.y = y1
    }
   }
   case "exekutiere" => nacheinander(golems,g => g.stirb)
   case "teleportiere" => nacheinander(golems,g => {g.x = x1;g.y = y1})
   case "erleuchte" => nacheinander(golems,g => {
    // Copies the whole true map into the golem's own map.
    for(i <- 0 until Karte.kX;j <- 0 until Karte.kY)g.karte(i)(j) = karte(i)(j)
   })
   case "verdumme" => nacheinander(golems,g => {
    for(i <- 0 until Karte.kX;j <- 0 until Karte.kY)g.karte(i)(j) = (new Nebel).code
   })
   case "amnesie" => nacheinander(golems,g => g.amnesie = true)
   case "heile" => nacheinander(golems,g => g.leben = 100)
   case "platziere" => {
    // "platziere 5 holz" puts 5 wood at the mouse through ressource, which may stack it onto a
    // neighbour.
    val anz = liste(1).toShort
    val ressource = liste(2) match{
     case "holz" => Ressource.holz(anz,x1,y1)
     case "wasser" => Ressource.wasser(anz,x1,y1)
     case "luft" => Ressource.luft(anz,x1,y1)
     case "erde" => Ressource.erde(anz,x1,y1)
     case _ => null
    }
    if(ressource != null)this.ressource(ressource)
   }
  }
 }catch{case e : Exception => e.printStackTrace}
 /** Gibt das Grundstück an der spezifizierten Position zurück. */
 def land(i : Int,j : Int) : Karte = Karte.synchronized{Karte.land(i,j,karte)}
 /** Gibt das Grundstück an der spezifizierten Position zurück. */
 def land(x : Float,y : Float) : Karte = Karte.synchronized{Karte.land(x.toInt,y.toInt,karte)}
 /** Gibt die Koordinaten für das angegebene Feldzentrum zurück. */
 def koor(i : Int,j : Int) = (i.toFloat+0.5,j.toFloat+0.5)
 /** Gibt die Feldkoordinaten für den spezifizierten Punkt zurück. */
 def koor(x : Float,y : Float) = (x.toInt,y.toInt)
 /** Gibt die aktuell von diesem Golem aus sichtbaren Objekte zurück. */
 def sicht(golem : Wesen) : Array[Spielobjekt] = synchronized{
  // Flood-fills sight strength outward over the four neighbours, starting with 1 plus a bonus for
  // the golem's height.
  val (a,b) = koor(golem.x,golem.y)
  val niveau = land(a,b).niveau
  val felder = Map[(Int,Int),Float]()
  def sehe(i : Int,j : Int,sichtkraft : Float){
   // Nichts fields neither are seen nor pass sight on.
   if(land(i,j).isInstanceOf[Nichts])return
   felder.get((i,j)) match{
    // A field is revisited only when reached with more strength than before.
    case Some(s) => if(s < sichtkraft)felder.remove((i,j)) else return
    case None =>
   }
   felder += (((i,j),sichtkraft))
    var sichtkraftn = sichtkraft-CBConf.getCons("KonstantSichtabnahme")
   // A field's own height and tree cost are charged when sight leaves it, so a tree or hill is
   // seen but dims what lies beyond. Height counts only above the golem's own niveau.
   if(i != a||j != b){
    val diff = land(i,j).niveau-niveau
    if(diff > 0)sichtkraftn -= diff*CBConf.getCons("SichtabnahmeHoehe")
    if(land(i,j).isInstanceOf[Baum])sichtkraftn -= land(i,j).asInstanceOf[Baum].holz*CBConf.getCons("SichtabnahmeBaum")/100
   }
   // With a step cost of 0.25 on flat ground, strength 1 reaches 0.75, 0.5, then 0.25, so sight
   // ends three steps away.
   if(sichtkraftn > 0){
    sehe(i+1,j,sichtkraftn)
    sehe(i,j+1,sichtkraftn)
    sehe(i-1,j,sichtkraftn)
    sehe(i,j-1,sichtkraftn)
   }
  }
  sehe(a,b,1+niveau*CBConf.getCons("SichtstaerkeHoehe")/100)
  // Every seen field is copied from the true map into the golem's map.
  for(((i,j),_) <- felder)golem.karte(i)(j) = karte(i)(j)
  // Returns objects on seen fields, except the golem itself and enemy Himmelsgiganten whose aktion
  // is null.
  objekte.filter(o => !golem.gleich(o) && felder.contains(koor(o.x,o.y)) && (!o.isInstanceOf[Himmelsgigant] || o.asInstanceOf[Wesen].positiv == golem.positiv || o.asInstanceOf[Wesen].aktion != null)).toArray
 }
 def merke(obj : Spielobjekt) = synchronized{objekte += obj}
 def vergiss(obj : Spielobjekt) = synchronized{objekte -= obj}
 /** Legt eine Ressource ab oder stapelt sie auf eine benachbarte Ressource.*/
 def ressource(res : Ressource) = synchronized{
  // res.holz = -1 marks res as merged into a neighbour, so it is stacked onto one neighbour only.
  // Only an unmerged resource lying on an Insel is registered; any other is dropped.
  for(o <- objekte.toList)if(res.holz != -1 && o.isInstanceOf[Ressource] && o.abstand(res) <= 1){
   o.asInstanceOf[Ressource].stapeln(res)
   res.holz = -1
  }
  if(res.holz != -1 && land(res.x,res.y).isInstanceOf[Insel])merke(res)
 }
 /** Gibt die an einem Ritual beteiligten Elemente und Ressourcen zurück.*/
 def ritual(x : Float,y : Float,pos : Boolean,art : Byte) : (List[Wesen],List[Ressource]) = synchronized{
  (objekte.filter{
    // Only idle Elements (aktion null) of the given side and art within ritualradius take part.
    case e : Wesen with Element => e.positiv == pos && e.art == art &&
     e.aktion == null && e.abstand(x,y) <= ritualradius
    case _ => false
   }.map(_.asInstanceOf[Wesen]).toList,
   objekte.filter(o => o.isInstanceOf[Ressource] && o.asInstanceOf[Ressource].get(art) > 0 && o.abstand(x,y) <= ritualradius).map(_.asInstanceOf[Ressource]).toList)
 }
 /** Gibt alle aktuellen Wesen im angegebenen Umkreis zurück. */
 def areal(x : Float,y : Float,r : Float) : List[Wesen] = synchronized{
  // The radius is inclusive; the mouse selection uses r = 1.
  objekte.filter(o => o.isInstanceOf[Wesen] && o.abstand(x,y) <= r).map(_.asInstanceOf[Wesen]).toList
 }
 
 def spiel(spieler1 : String,spieler2 : String) : Int = {
  this.spieler1 = spieler1
  this.spieler2 = spieler2
  // A null thread means start failed; the game then counts as cancelled.
  val thread = start
  if(thread == null)return 0
  thread.setName("Meister")
  
  new Knecht(true)
  new Knecht(false)
  
  while(run)try{
   Thread.sleep(1000)
  }catch{case _ : Exception =>}
  
  var waits = 5
  // After the game, waits at most 5 seconds for all Wesen to leave objekte.
  while(synchronized(objekte.exists(_.isInstanceOf[Wesen])) && waits > 0)try{
   waits -= 1
   Thread.sleep(1000)
  }catch{case _ : Exception =>}
  println((5-waits)+"s auf Threads gewartet")
  // Lists live threads whose name contains a parenthesis.
  for(t <- Thread.getAllStackTraces.keySet.asScala if t.getName.contains("(")) println("Thread nicht beendet: "+t.getName)
  synchronized{
   for(g <- objekte.filter(_.isInstanceOf[Wesen]).map(_.asInstanceOf[Wesen])){
    println("Leben von "+g.signatur+" => "+g.leben)
   }
  }
  
  // main reads 1 as a positive win, -1 as a negative win and 0 as cancelled.
  -sieg
 }
 
 
 def print(g : Wesen,at : String,msg : String){
  if(run){
   // Meister messages show only without a fokus; a Wesen's messages show only while it is the
   // fokus and msg is non-null.
   val meister = fokus == null && at == "Meister"
   if(meister||fokus == g&&msg != null){
    val k = (if(g == null)at else g.signatur+"@"+at)+" => "+msg
    println(k)
    // Denkzyklus messages go to stdout but never to the console line.
    if(at != "Denkzyklus")konsole = k
   }
  }
 }
  
 /**
  * Expects the two script class names as the first two arguments.
  */
 def main(args : Array[String]) : Unit = println(
  if(args.length >= 2)spiel(args(0),args(1)) match{
   case -1 => "Sieg von "+magierNeg.name
   case  0 => "Spiel abgebrochen"
   case  1 => "Sieg von "+magierPos.name
  }else "Skripte nicht vorhanden")
}
