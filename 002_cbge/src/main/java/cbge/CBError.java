package cbge;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Spezialisierte Fehlerbehandlung
 * 
 */
public class CBError {

    public static boolean errorlog = true;

    /**
     * Gibt den gegebenen Fehler aus und fügt ihn der ErrorLog hinzu. Sinnvoll
     * bei sonst nicht abzufangenden Fehlern, damit diese Informationen nicht
     * verloren gehen
     * 
     * @param error
     *            der aufgetretene Fehler
     * @param e
     *            die Exception
     */
    public static void error(String error, Exception e) {
	if (e != null)
	    e.printStackTrace();
	if (errorlog) {
	    try {
		// Appends to ErrorLog.txt in the working directory, so earlier runs stay in the file.
		BufferedWriter writer = new BufferedWriter(new FileWriter(
			"ErrorLog.txt", true));
		writer.write(error);
		writer.newLine();
		if (e != null) {
		    writer.write("\t" + e.getClass().getName() + ": "
			    + e.getMessage());
		    writer.newLine();
		    StackTraceElement[] elements = e.getStackTrace();
		    for (StackTraceElement line : elements) {
			// A negative line number means none is known; a tab stands in for it so the columns
			// stay aligned.
			int lineNumber = line.getLineNumber();
			writer.write((lineNumber < 0 ? "\t" : lineNumber)
				+ "\t" + line.getClassName() + "."
				+ line.getMethodName());
			writer.newLine();
		    }
		}
		writer.close();
	    } catch (IOException io) {
		// Writing the log failed, so a dialog is the only remaining place to report it.
		JOptionPane
			.showMessageDialog(null,
				"cbge.CBException.error(String, Exception): IO Exception");
	    }
	}
    }

    /**
     * Gibt den gegebenen Fehler aus und fügt ihn der ErrorLog hinzu. Sinnvoll
     * bei sonst nicht abzufangenden Fehlern, damit diese Informationen nicht
     * verloren gehen
     * 
     * @param error
     *            der aufgetretene Fehler
     */
    public static void error(String error) {
	// A fresh exception is made so the caller's stack trace is logged even when nothing was
	// thrown.
	error(error, new Exception(error));
    }
}
