/**
 * Holds the chips of one board column as colour strings, filled from index 0 upward, with anzahl
 * as the next free slot and at most seven chips. gibFarbe answers positions at or above anzahl
 * with the current time as text, which matches no colour. leere resets the count, so older entries
 * are ignored.
 */
public class Spalte {


    // aktuelle Anzahl der geworfenen Chips in der aktuellen Spalte
    private int anzahl = 0;

    // Chip-Farben hinterlegen
    private String[] farbe = new String[7];


    // innerhalb einer Spalte eine neue Chip-Farbe (String) hinterlegen
    public void wirfEin(String scheibenfarbe) {
        farbe[anzahl] = scheibenfarbe;
        anzahl++;

    }

    // prüfen ob die aktuelle (die als dieses Objekt vorgegeben ist) Spalte voll ist
    public boolean spalteVoll() {
        if (anzahl == 7) {
            return true;

        } else {
            return false;
        }
    }

    // Farbe des Chips an Position chipNr; für leere Plätze ein Zeitstempel,
    // der mit keiner Farbe übereinstimmt
    public String gibFarbe(int chipNr) {
        if (chipNr < anzahl) {
            return farbe[chipNr];
        } else {
            return System.currentTimeMillis() + "";
        }
    }
    // leeren der Spalte
    public void leere() {
        anzahl = 0;
    }
}
