package cbge.data;

import cbge.CBError;
import cbge.graphics.CBSprite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.Stream;

/**
 * Die Klasse CBStream bietet über {@link CBStream#get(String, String)} einen eindeutigen Zugriff auf den Basisordner
 * und seine Dateien.
 * <br><br>Im Unterschied zu einem gewöhnlichen {@link FileInputStream} werden Dateien geladener Ordner
 * aus dem Speicher gelesen
 *
 *
 */
public class CBStream implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Ablagefach für den RootPfad
	 */
	private static transient String root;
	
	/**
	 * Hauptknotenpunkt
	 */
	private static CBStream link;
	
	/**
	 * Im Ordner gespeicherten Dateien
	 */
	private transient HashMap<String, VirtualFile> files = new HashMap<>();
	
	/**
	 * Im Ordner enthaltenen Unterordner
	 */
	private HashMap<String, CBStream> folders = new HashMap<>();
	
	/**
	 * Übergeordneter Ordner
	 */
	private transient CBStream parent;
	
	/**
	 * Zugehöriger Ordnernamen
	 */
	private transient String name;
	
	/**
	 * Auschluss über den Ladezustand des Ordners
	 */
	private byte loadState = 0;
	
	/**
	 * Erzeugt einen neuen Ordner
	 * @param parent Übergeordneter Ordner, null bei Anlegen des Wurzelverzeichnis
	 * @param name Name des zu erstellenden Ordners, null bei Anlegen des Wurzelverzeichnis
	 */
	private CBStream(CBStream parent, String name) {
		this.parent = parent;
		this.name = name;
	}
	
	/**
	 * Legt den Pfad des Basisordners fest und setzt zu diesen Zeitpunk das Wurzelverzeichnis
	 * @param path Pfad des Basisordners
	 */
	public static void setRoot(String path) {
		if ("".equals(path)) root = System.getProperty("user.dir");
		else root = path;
		link = new CBStream(null, null);
		CBMemory.registry("cbge.data.CBStream.link", link, new CBUpdater<CBStream>() {
			public void update(CBStream newLink) {
				update(newLink, "");
				CBMemory.registry("cbge.data.CBStream.link", link);
				CBSprite.update(false);
			}

			private void update(CBStream folder, String path) {
				switch (folder.loadState) {
				case 0:
				case 1:
					if (folder.loadState == 0) abandon(path, false);
					else load(path, false);
					for (File f: new File(fullPath(root, path)).listFiles()) if (f.isDirectory()) {
						String name = f.getName();
						if (folder.folders.containsKey(name)) update(folder.folders.get(name), subPath(path, name));
						else abandon(subPath(path, name), true);
					}
					break;
				case 2:
					load(path, true);
					break;
				}
			}
			
		});
	}
	
	/**
	 * Baut die innere Ordnerstruktur für den übergebenen Pfad auf
	 * @param path Pfad
	 * @param subFolders Legt fest, ob alle Unterordner mit gespeichert werden sollen
	 */
	public static void load(String path, boolean subFolders) {
		CBStream folder = link;
		for (String next: structure(path)) {
			if (!folder.folders.containsKey(next)) folder.folders.put(next, new CBStream(folder, next));
			folder = folder.folders.get(next);
		}
		for (File f: new File(fullPath(root, path)).listFiles()) {
			String name = f.getName();
			if (f.isDirectory()) {
				if (subFolders) load(subPath(path, name), true);
			} else if (!folder.files.containsKey(name)) folder.files.put(name, new VirtualFile(fullPath(root, path) + "/" + name));
		}
		folder.loadState = (byte) (subFolders? 2: 1);
	}
	
	/**
	 * Gibt den übergebenen Pfad frei
	 * @param path Pfad
	 * @param subFolders Legt fest, ob alle Unterordner gelöscht werden sollen
	 */
	public static void abandon(String path, boolean subFolders) {
		CBStream folder = link;
		for (String next: structure(path)) {
			if (!folder.folders.containsKey(next)) return;
			folder = folder.folders.get(next);
		}
		folder.files.clear();
		if (subFolders) folder.folders.clear();
		folder.loadState = 0;
		folder.clean(null);
	}
	
	/**
	 * Sorgt nach dem Freigeben eines Ordners zum Entfernen aller ungenutzter Ordnern
	 * @param folder Zu löschender Ordner
	 */
	private void clean(String folder) {
		if (loadState == 2) loadState = 1;
		if (folder != null) folders.remove(folder);
		if (parent != null) parent.clean(files.isEmpty() && folders.isEmpty()? name: null);
	}
	
	/**
	 * Stellt fest, ob der übergebene Pfad geladen ist
	 * @param path Pfad
	 * @param subFolders Legt fest, ob alle Unterordner gespeichert sein müssen
	 * @return Erfolg
	 */
	public static boolean loaded(String path, boolean subFolders) {
		CBStream folder = link;
		for (String next: structure(path)) {
			if (!folder.folders.containsKey(next)) return false;
			folder = folder.folders.get(next);
		}
		if (folder.loadState > (subFolders? 1: 0)) return true;
		else return false;
	}
	
	/**
	 * Gibt den zum übergebenen Pfad gehörigen InputStream zurück
	 * @param path Pfad
	 * @param name Name der Datei
	 * @return Datei als InputStream
	 */
	public static InputStream get(String path, String name) {
		CBStream folder = link;
		for (String next: structure(path)) {
			if (!folder.folders.containsKey(next)) {
				folder = null;
				break;
			}
			folder = folder.folders.get(next);
		}
		if (folder != null && folder.files.containsKey(name)) return folder.files.get(name).get();
		else {
			try {
				return new BufferedInputStream(new FileInputStream(fullPath(root, path) + "/" + name));
			} catch (FileNotFoundException e) {
				CBError.error("cbge.data.CBStream.get(String, String): Datei " + fullPath(root, path) + "/" + name + " existiert nicht", e);
				return null;
			}
		}
	}
	
	/**
	 * Zerlegt den übergebenen Pfad
	 * @param path Pfad
	 * @return Teilpfade
	 */
	private static String[] structure(String path) {
		return ("".equals(path)? new String[0]: path.split("/"));
	}
	
	/**
	 * Setzt die übergebenen Pfade wieder zusammen
	 * @param a Pfad
	 * @param b Teilpfad
	 * @return Kompletter Pfad
	 */
	private static String subPath(String a, String b) {
		return a + ("".equals(a)? "": "/") + b;
	}
	
	/**
	 * Setzt die übergebenen Pfade wieder zusammen
	 * @param a Pfad
	 * @param b Teilpfad
	 * @return Kompletter Pfad
	 */
	private static String fullPath(String a, String b) {
		return a + ("".equals(b)? "": "/") + b;
	}
	
	static class VirtualFile {
		
		byte[] fileData;
		
		private VirtualFile(String path) {
			long length = new File(path).length();
			if (length > Integer.MAX_VALUE) CBError.error("cbge.data.CBStream.VirtualFile(String): File '" + new File(path).getName() + "' ist zu gro\ufffd");
			fileData = new byte[(int) length];
			try {
				BufferedInputStream reader = new BufferedInputStream(new FileInputStream(path));
				for (int z = 0; z < fileData.length; z++) fileData[z] = (byte) (reader.read() - 128);
				reader.close();
			} catch (IOException e) {
				CBError.error("cbge.data.CBStream.VirtualFile.new(String): IOException", e);
			}
		}
		
		private InputStream get() {
			return new InputStream() {

				private int pointer = 0;

				@Override
				public int read() {
					if (pointer >= fileData.length) return -1;
					return fileData[pointer++] + 128;
				}

			};
		}
		
	}
	
	/**
	 * Reduzierte Form von {@link CBStream#fileList(String, String, boolean)}, wobei sort=true
	 * @param file Pfad des Ordners, in dem gesucht wird
	 * @param format Dateiendung
	 * @return Liste der Dateien, ohne Dateiendung
	 */
	public static String[] fileList(String file, String format) {
		return fileList(file, format, true);
	}
	
	/**
	 * Sucht nach Dateien des gesuchten Formats im übergebenen Ordner und gibt eine Liste aller Fundstücke zurück
	 * @param file Pfad des Ordners, in dem gesucht wird
	 * @param format Dateiendung
	 * @param sort Sortiert die Dateien nach Änderungsdatum
	 * @return Liste der Dateien, ohne Dateiendung
	 */
	public static String[] fileList(String file, String format, boolean sort) {
		Stream<File> stream = Arrays.stream(new File(file).listFiles()).filter(f -> f.getName().endsWith(format));
		if (sort) stream = stream.sorted((f1, f2) -> new Date(f2.lastModified()).compareTo(new Date(f1.lastModified())));
		return stream.map(f -> f.getName().substring(0, f.getName().length() - format.length())).toArray(i -> new String[i]);
	}
	
	/**
	 * Kopiert die Datei mit dem gewünschten Zielordner. Der Name der Datei bleibt gleich
	 * @param file Quellpfad
	 * @param direction Zielordner
	 */
	public static void copyFile(String file, String direction) {
		File s = new File(file);
		File t = new File(direction + "/" + s.getName());
		try {
			t.createNewFile();
			BufferedInputStream i = new BufferedInputStream(new FileInputStream(s));
			BufferedOutputStream o = new BufferedOutputStream(new FileOutputStream(t));
			int b;
			while ((b = i.read()) != -1) o.write(b);
			i.close();
			o.close();
		} catch (IOException e) {
			CBError.error("CBStream.copy(String, String)", e);
		}
	}
	
}
