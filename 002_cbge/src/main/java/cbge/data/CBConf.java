package cbge.data;

import cbge.CBError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Stack;

/**
 * Klasse zum auslesen von Einstellungen<br>
 * Einen Zugang zu den einzelnen Einstellungen bietet die Methode {@link CBConf#getCons(String)}
 *
 */
public class CBConf {

	/**
	 * Speichert die einzelnen Konstanten als Wert-Paar
	 */
	private static HashMap<String, Float> werte = new HashMap<>();
	
	/**
	 * Lädt die Konstanten, deren Einstellungen sich in der übergebenen Datei befinden
	 * @param name Name der Datei
	 */
	public static void load(String name) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(CBStream.get("", name)));
			String zeile;
			Stack<String> stack = new Stack<>();
			while ((zeile = reader.readLine()) != null) {
				if (zeile.startsWith(">")) {
					stack.push(zeile.substring(1));
					continue;
				}
				if (zeile.startsWith("<")) {
					stack.pop();
					continue;
				}
				if (zeile.contains("#")) {
					String cons = zeile.split("#")[0];
					for (String s: stack) cons += s;
					werte.put(cons, Float.parseFloat(zeile.split("#")[1]));
				}
			}
			reader.close();
		} catch (IOException e) {
			CBError.error("cbge.data.CBConf.load(String): IOException", e);
		}
	}
	
	/**
	 * Gibt den zum jeweiligen Parameter gehörigen Wert zurück<br>
	 * Ist der Parameter nicht vorhanden, wird ein Fehler ausgelöst
	 * @param name Parameter
	 * @return Wert
	 */
	public static float getCons(String name) {
		if (!werte.containsKey(name)) CBError.error("cbge.data.CBConf.getCons(String): Parameter \"" + name + "\" existiert nicht");
		return werte.get(name);
	}
	
	/**
	 * Gibt den zum jeweiligen Parameter gehörigen int-Wert zurück<br>
	 * Ist der Parameter nicht vorhanden, wird ein Fehler ausgelöst
	 * @param name Parameter
	 * @return Wert
	 */
	public static int getConsInt(String name) {
		if (!werte.containsKey(name)) CBError.error("cbge.data.CBConf.getConsInt(String): Parameter \"" + name + "\" existiert nicht");
		return (int) getCons(name);
	}
	
}
