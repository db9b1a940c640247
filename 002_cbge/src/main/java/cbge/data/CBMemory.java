package cbge.data;

import cbge.CBError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Die Klasse CBMemory ist für die Speicherung von Serializable-Objekten und deren Bau und Bearbeitung gedacht
 * <br><br>Einige Methoden verlangen einen vorher gesetzten Pfad, der über {@link CBMemory#setRoot(String)} gesetzt wird
 *
 *
 */
public class CBMemory implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Dateiendung für die Speichervorgänge
	 */
	private static final String APPENDIX = ".cbs";
	
	/**
	 * Schlüssel für die Verschlüsselung
	 */
	private static final Key key = new SecretKeySpec("CBMemory".getBytes(), "DES");
	
	/**
	 * Speichert den Pfad des Basisordners
	 */
	private static String root;
	
	/**
	 * Verknüpft die verfügbaren Daten
	 */
	private static CBMemory link;
	
	/**
	 * Speichert Updater, die im Falle der Inkonsistenz der {@link CBMemory#link} das Aktualisieren übernehmen
	 */
	private static HashMap<String, CBUpdater<?>> updater = new HashMap<>();
	
	/**
	 * Listet alle Daten des CBMemory-Objekts auf
	 */
	private HashMap<String, DataObject<?>> data = new HashMap<>();
	
	/**
	 * Legt den Pfad des Basisordners fest
	 * @param path Pfad des Basisordners, "", bei fehlender Eingabe aktueller Ordner
	 */
	public static void setRoot(String path) {
		if ("".equals(path)) root = System.getProperty("user.dir");
		else root = path;
		link = new CBMemory();
	}
	
	/**
	 * Fügt das gewünschte Element hinzu
	 * @param key Schlüssel des zu speichernden Elements
	 * @param object Zu speicherndes Objekt
	 * @return Erfolg
	 */
	public static boolean registry(String key, Serializable object) {
		return registry(key, object, null);
	}
	
	/**
	 * Fügt das gewünschte Element hinzu
	 * @param key Schlüssel des zu speichernden Elements
	 * @param object Zu speicherndes Objekt
	 * @param upd Element, das für die Aktualisierung verantwortlich ist. Nimmt ein null-Element hin, wodurch die Aktualisierung ausschließlich automatisch erfolgt
	 * @return Erfolg
	 */
	public static <T extends Serializable> boolean registry(String key, T object, CBUpdater<T> upd) {
		if (link != null) {
			link.data.put(key, new DataObject<>(object));
			if (upd != null) updater.put(key, upd);
			return true;
		} else return false;
	}
	
	/**
	 * Liefert das unter dem Schlüssel registrierte Objekt zurück
	 * @param key Schlüssel für das Objekt
	 * @return Objekt
	 */
	public static <T extends Serializable> T get(String key) {
		return (T) link.data.get(key).object;
	}
	
	/**
	 * Entfernt das unter dem Schlüssel gespeicherte Objekt
	 * @param key Schlüssel für das Objekt
	 */
	public static void remove(String key) {
		link.data.remove(key);
	}
	
	/**
	 * Speichert die aktuellen Daten in einer Datei
	 * @param name Name der Datei
	 */
	public static void save(String name) {
		if (root == null) CBError.error("cbge.data.CBMemory.save(String): Der Pfad wurde noch nicht gesetzt");
		String path = root + "/" + name + APPENDIX;
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			ObjectOutputStream objectWriter = new ObjectOutputStream(new BufferedOutputStream(new CipherOutputStream(new FileOutputStream(path), cipher)));
			objectWriter.writeObject(link);
			objectWriter.close();
		} catch (IOException e) {
			CBError.error("cbge.data.CBMemory.save(String, String): IOException", e);
		} catch (Exception e) {
			CBError.error("cbge.data.CBMemory.save(String, String): Verschlüsselungsproblem", e);
		}
	}
	
	/**
	 * Erstellt die Daten neu aus der übergebenen Datei
	 * @param name Name der Datei
	 */
	public static void load(String name) {
		if (root == null) CBError.error("cbge.data.CBMemory.load(String): Der Pfad wurde noch nicht gesetzt");
		String path = root + "/" + name + APPENDIX;
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, CBMemory.key);
			ObjectInputStream objectReader = new ObjectInputStream(new BufferedInputStream(new CipherInputStream(new FileInputStream(path), cipher)));
			link = (CBMemory) objectReader.readObject();
			objectReader.close();
		} catch (IOException e) {
			CBError.error("cbge.data.CBMemory.load(String, String): IOException", e);
		} catch (Exception e) {
			CBError.error("cbge.data.CBMemory.load(String, String): Verschlüsselungsproblem", e);
		}
		
		for (String key: updater.keySet()) {
			DataObject<?> ref = link.data.get(key);
			if (ref != null) ref.update(updater.get(key));
		}
	}
	
	/**
	 * Gibt eine Liste aller als Datei gespeicherter Favorites zurück
	 * @return Liste aller als Datei gespeicherter Favorites
	 */
	public static String[] saveList() {
		if (root == null) CBError.error("cbge.data.CBMemory.saveList(): Der Pfad wurde noch nicht gesetzt");
		return CBStream.fileList(root, APPENDIX);
	}
	
	/**
	 * Löscht den gewünschten Speicherstand
	 * @param name Name des Speicherstandes
	 * @return Erfolg
	 */
	public static boolean delete(String name) {
		if (root == null) CBError.error("cbge.data.CBMemory.delete(String): Der Pfad wurde noch nicht gesetzt");
		File f = new File(root + "/" + name + APPENDIX);
		if (!f.exists()) return false;
		return f.delete();
	}
	
	private static class DataObject<T extends Serializable> implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		private T object;
		
		private DataObject(T obj) {
			object = obj;
		}
		
		private void update(CBUpdater<?> upd) {
			((CBUpdater) upd).update(object);
		}
		
	}
	
}
