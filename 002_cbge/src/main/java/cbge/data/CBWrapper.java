package cbge.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

/**
 * Stellt Methoden zum Packen und Entpacken von Ordnern zur Verfügung
 * 
 *
 */
public class CBWrapper {
	
	/**
	 * Suffix für gepackte Ordner
	 */
	private static final String APPENDIX = ".cbp";
	
	/**
	 * Trennzeichen zwischen Dateiname und Größe sowie Ende des Dateikopfes
	 */
	private static final char HEADER_SEP = 0xde, HEADER_END = 0xfe;
	
	/**
	 * Schlüssel für die Verschlüsselung
	 */
	private static String key = "default";
	
	/**
	 * Legt den Schlüssel für die (En|De)kodierung fest
	 * @param key Schlüssel
	 */
	public static void setKey(String key) {
		CBWrapper.key = key;
	}
	
	/**
	 * Packt den übergebenen Ordner
	 * @param location Ort, ab dem der Ordner gesucht wird, null für das Workspacebiet
	 * @param name Name des zu packenden Ordners
	 * @param delete Steuert, ob der Ordner danach noch bestehen bleiben soll
	 */
	public static void wrapp(String location, String name, boolean delete) {
		try {
			if (location == null || "".equals(location)) location = System.getProperty("user.dir");
			String path = location + "/" + name;
			int[] convert = convert(true);
			String[] files = new File(path).list();
			BufferedInputStream readers[] = new BufferedInputStream[files.length];
			Stack<String> deleteList = new Stack<>();
			for (int i = 0; i < files.length; i++) {
				if (new File(path + "/" + files[i]).isDirectory()) {
					wrapp(path, files[i], delete);
					files[i] += APPENDIX;
					deleteList.push(path + "/" + files[i]);
				}
				readers[i] = new BufferedInputStream(new FileInputStream(path + "/" + files[i]));
			}
			BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(location + "/" + name + APPENDIX));
			for (int i = 0; i < files.length; i++) for (char c: convert(files[i] + HEADER_SEP + new File(path + "/" + files[i]).length() + "\u00a7", convert, i + 1).toCharArray()) writer.write(c);
			writer.write(convert(HEADER_END, convert, files.length + 1));
			int k = 1;
			while (true) {
				boolean finish = true;
				for (int i = 0; i < readers.length; i++) if (readers[i] != null) {
					finish = false;
					break;
				}
				if (finish) break;
				for (int i = 0; i < readers.length; i++) if (readers[i] != null) {
					int r = readers[i].read();
					if (r == -1) {
						readers[i].close();
						readers[i] = null;
						continue;
					}
					writer.write(convert(r, convert, k));
				}
				if (++k > key.length()) k = 1;
			}
			writer.close();
			if (delete) {
				for (File entry: new File(location + "/" + name).listFiles()) entry.delete();
				new File(location + "/" + name).delete();
			} else for (String dir: deleteList) new File(dir).delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Löst den gepackten Ordner wieder auf
	 * @param location Ort, ab dem der Ordner gesucht wird, null für das Workspacebiet
	 * @param name Name des zu entpackenden Ordners
	 * @param delete Steuert, ob der gepackte Ordner danach noch bestehen bleiben soll
	 */
	public static void dewrapp(String location, String name, boolean delete) {
		try {
			if (location == null || "".equals(location)) location = System.getProperty("user.dir");
			String path = location + "/" + name;
			int[] convert = convert(false);
			BufferedInputStream reader = new BufferedInputStream(new FileInputStream(location + "/" + name + APPENDIX));
			Stack<String> stack = new Stack<>();
			int k = 1;
			String file = "";
			while (true) {
				char c = (char) convert(reader.read(), convert, k);
				if (c == '\u00a7') {
					stack.push(file);
					file = "";
					k++;
					continue;
				}
				if (c == HEADER_END) break;
				file += c;
			}
			String[] files = new String[stack.size()];
			int[] sizes = new int[stack.size()];
			for (int i = files.length - 1; i >= 0; i--) {
				file = stack.pop();
				files[i] = file.split(HEADER_SEP + "")[0];
				sizes[i] = Integer.parseInt(file.split(HEADER_SEP + "")[1]);
				checkEntry(path, files[i]);
			}
			new File(path).mkdir();
			BufferedOutputStream writers[] = new BufferedOutputStream[files.length];
			for (int i = 0; i < files.length; i++) writers[i] = new BufferedOutputStream(new FileOutputStream(path + "/" + files[i]));
			k = 1;
			while (true) {
				boolean finish = true;
				for (int i = 0; i < sizes.length; i++) if (sizes[i] > 0) {
					finish = false;
					break;
				}
				if (finish) break;
				for (int i = 0; i < writers.length; i++) if (sizes[i] > 0) {
					writers[i].write(convert(reader.read(), convert, k));
					sizes[i]--;
				}
				if (++k > key.length()) k = 1;
			}
			reader.close();
			for (int i = 0; i < writers.length; i++) writers[i].close();
			for (int i = 0; i < files.length; i++) if (files[i].endsWith(APPENDIX)) dewrapp(path, files[i].substring(0, files[i].length() - APPENDIX.length()), true);
			if (delete) new File(location + "/" + name + APPENDIX).delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stellt sicher, dass der Dateiname aus dem Archivkopf innerhalb des Zielordners liegt
	 * @param base Zielordner
	 * @param entry Dateiname
	 * @throws IOException falls der Dateiname außerhalb des Zielordners liegt
	 */
	private static void checkEntry(String base, String entry) throws IOException {
		File dir = new File(base).getCanonicalFile();
		File target = new File(base + "/" + entry).getCanonicalFile();
		if (target.equals(dir) || !target.toPath().startsWith(dir.toPath())) throw new IOException("Ungültiger Dateiname im Archiv: " + entry);
	}
	
	/**
	 * Erstellt die Konvertierung zum Ver| bzw. Entschlüsseln von Texten
	 * @param direction true: Verschlüsseln; false: Entschlüsseln
	 * @return Konvertierungstabelle
	 */
	private static int[] convert(boolean direction) {
		int[] convert = new int[256];
		boolean[] assigned = new boolean[convert.length];
		for (int i = 0; i < assigned.length; i++) assigned[i] = false;
		for (int i = 0; i < convert.length; i++) {
			int j = (i + key.toCharArray()[i % key.length()]) % convert.length;
			while (assigned[j]) j = (j + 1) % convert.length;
			assigned[j] = true;
			if (direction) convert[i] = j;
			else convert[j] = i;
		}
		return convert;
	}
	
	/**
	 * Wendet die Konvertierungstabelle k-mal auf das Zeichen an
	 */
	private static int convert(int c, int[] convert, int k) {
		while (k-- > 0) c = convert[c];
		return c;
	}
	
	private static String convert(String s, int[] convert, int k) {
		char[] c = s.toCharArray();
		String erg = "";
		for (char r: c) erg += (char) convert(r, convert, k);
		return erg;
	}
	
}
