/*
 * Drives a Spiel through lists of columns and checks the Ergebnis of each throw and the winner it
 * reports. The helper spiele alternates yellow and red by index and asserts that every throw but
 * the last continues the game, so each test names only a move order and the expected end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Die Spielregeln, direkt an Spiel: Gewinne in allen vier Richtungen, abgelehnte Züge und das
 * Unentschieden auf vollem Brett.
 */
public class SpielTest {

    /**
     * Forty-nine column numbers, seven for each of the columns 0 to 6, so the seven-row board ends
     * completely full without an earlier four in a row.
     */
    static final int[] UNENTSCHIEDEN = {0, 3, 0, 0, 1, 0, 0, 3, 0, 0, 1, 1, 2, 1, 1, 5, 1, 1, 2, 2, 3,
            2, 2, 5, 2, 2, 3, 3, 4, 3, 3, 6, 4, 4, 5, 4, 4, 6, 4, 4, 5, 5, 6, 5, 6, 6, 5, 6, 6};

    // Gelb und Rot werfen abwechselnd ein; alle Züge vor dem letzten müssen WEITER ergeben.
    private Ergebnis spiele(Spiel spiel, int... spalten) {
        for (int i = 0; i < spalten.length - 1; i++) {
            assertEquals(Ergebnis.WEITER, spiel.wirfEin(i % 2 == 0 ? "gelb" : "rot", spalten[i]));
        }
        int letzter = spalten.length - 1;
        // The parity of the last index picks the colour: seven moves end on index 6, which is
        // yellow.
        return spiel.wirfEin(letzter % 2 == 0 ? "gelb" : "rot", spalten[letzter]);
    }

    @Test
    void vierInEinerReiheInJederRichtungGewinnt() {
        Spiel waagerecht = new Spiel("gelb", "rot");
        assertEquals(Ergebnis.ROT, spiele(waagerecht, 6, 0, 5, 1, 6, 2, 5, 3));
        assertEquals("rot", waagerecht.gibGewinnerin());

        Spiel senkrecht = new Spiel("gelb", "rot");
        assertEquals(Ergebnis.GELB, spiele(senkrecht, 0, 1, 0, 1, 0, 1, 0));
        assertEquals("gelb", senkrecht.gibGewinnerin());

        Spiel steigend = new Spiel("gelb", "rot");
        // Yellow lands on column 0 row 0, column 1 row 1, column 2 row 2 and column 3 row 3,
        // lifted by the throws beneath.
        assertEquals(Ergebnis.GELB, spiele(steigend, 0, 1, 1, 2, 2, 3, 2, 3, 3, 6, 3));
        assertEquals("gelb", steigend.gibGewinnerin());

        Spiel fallend = new Spiel("gelb", "rot");
        assertEquals(Ergebnis.GELB, spiele(fallend, 6, 5, 5, 4, 4, 3, 4, 3, 3, 0, 3));
        assertEquals("gelb", fallend.gibGewinnerin());
    }

    @Test
    void abgelehnteZuegeLassenDieselbeSpielerinNochmalZiehen() {
        Spiel spiel = new Spiel("gelb", "rot");
        assertEquals(Ergebnis.NICHT_DRAN, spiel.wirfEin("rot", 0));
        assertEquals(Ergebnis.UNGUELTIG, spiel.wirfEin("gelb", -1));
        assertEquals(Ergebnis.UNGUELTIG, spiel.wirfEin("gelb", 7));
        // The seventh throw into column 0, by yellow, still returns WEITER, so a column holds
        // seven discs.
        assertEquals(Ergebnis.WEITER, spiele(spiel, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(Ergebnis.VOLL, spiel.wirfEin("rot", 0));
        // After the refused throw into the full column red is still to move, so yellow is told it
        // is not her turn.
        assertEquals(Ergebnis.NICHT_DRAN, spiel.wirfEin("gelb", 1));
        assertEquals(Ergebnis.WEITER, spiel.wirfEin("rot", 1));
        assertNull(spiel.gibGewinnerin());
    }

    @Test
    void vollesBrettOhneVierIstUnentschieden() {
        Spiel spiel = new Spiel("gelb", "rot");
        assertEquals(Ergebnis.UNENTSCHIEDEN, spiele(spiel, UNENTSCHIEDEN));
        assertNull(spiel.gibGewinnerin());
    }
}
