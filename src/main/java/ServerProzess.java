/*
 * Accepts client connections and keeps the state that all clients share. Each registered nick maps
 * to its connection handler, its score, its current game and its wished-for opponent. Every public
 * method except run is synchronized on this object, so client threads calling them see the tables
 * only in a complete state. A nick change moves all per-nick entries to the new key. A game starts
 * only when two players have named each other, and a result updates the scores and switches both
 * players to reviewing, from which done returns each of them to chatting.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Hashtable;

public class ServerProzess implements Runnable {

    private ServerSocket serverSocket;
    /**
     * Only nicks accepted by aendereNick appear here; the other tables use the same nicks as keys.
     */
    private Hashtable<String, ClientAntwortProzess> prozess;

    /**
     * Maps a player to the opponent they asked for; while a game runs it also serves as the lookup
     * of the opponent for moves and resignation.
     */
    private Hashtable<String, String> wunschpartnerin;
    /**
     * Both players of a game map to the same Spiel object.
     */
    private Hashtable<String, Spiel> spiel;

    /**
     * Score per nick: a win or an opponent's resignation adds 2, a draw adds 1 to each player.
     */
    private Hashtable<String, Integer> punkte;

    public ServerProzess(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        prozess = new Hashtable<>();
        punkte = new Hashtable<>();
        spiel = new Hashtable<>();
        wunschpartnerin = new Hashtable<>();
    }

    /**
     * Each accepted socket gets its own handler thread; a failing accept terminates the whole
     * program with status 1.
     */
    public void run() {
        while (true) {
            try {
                Socket clientSocket = serverSocket.accept();
                new Thread(new ClientAntwortProzess(clientSocket, this)).start();
            } catch (IOException fehler) {
                System.err.println("Serverprozess scheitert.");
                System.exit(1);
                return;
            }
        }
    }

    /**
     * Reaches only registered nicks; connections still at the nick prompt receive nothing.
     */
    public synchronized void sendeAnAlle(String nachricht) {
        for (ClientAntwortProzess c : prozess.values()) {
            c.sende(nachricht);
        }
    }

    /**
     * Returns false and tells the sender when the name is not registered.
     */
    public synchronized boolean sendeAn(String name, String nachricht, ClientAntwortProzess absender) {
        if (prozess.containsKey(name)) {
            ClientAntwortProzess empfaenger = prozess.get(name);
            empfaenger.sende(nachricht);
            return true;
        }
        absender.sende("There's no one named " + name + ".");
        return false;
    }

    public synchronized boolean aendereNick(String alterName, String neuerName, ClientAntwortProzess absender) {
        // Rejects any name already in use, including a change to one's own current name.
        if (prozess.containsKey(neuerName)) {
            absender.sende("Somebody is already called " + neuerName + ".");
            return false;
        } else {
            prozess.put(neuerName, absender);
            if (alterName != null) {
                // Alte Daten für den neuen Namen übernehmen:
                punkte.put(neuerName, punkte.get(alterName));
                if (spiel.containsKey(alterName))
                    spiel.put(neuerName, spiel.get(alterName));
                if (wunschpartnerin.containsKey(alterName))
                    wunschpartnerin.put(neuerName, wunschpartnerin.get(alterName));
                // Iterates over a copy of the keys so the table can be changed inside the loop;
                // everyone who wished for the old name now points to the new one.
                for (String nutzerin : Collections.list(wunschpartnerin.keys())) {
                    if (wunschpartnerin.get(nutzerin).equals(alterName)) {
                        wunschpartnerin.remove(nutzerin);
                        wunschpartnerin.put(nutzerin, neuerName);
                    }
                }
                // Alte Daten löschen:
                prozess.remove(alterName);
                punkte.remove(alterName);
                spiel.remove(alterName);
                wunschpartnerin.remove(alterName);
                // neuen Nutzernamen an alle senden
                sendeAnAlle(alterName + " will henceforth be known as " +
                        neuerName + ".");
            } else {
                // A first login starts with zero points and is announced as a join instead of a
                // rename.
                punkte.put(neuerName, 0);
                sendeAnAlle(neuerName + " has joined.");
            }
            return true;
        }
    }

    /**
     * Removes every entry of this nick; leaving a running game counts as resigning it, so the
     * opponent reviews it and keeps its own entry until done.
     */
    public synchronized void meldeAb(String name) {
        if (spiel.containsKey(name) && wunschpartnerin.containsKey(name)) gibAuf(name);
        prozess.remove(name);
        punkte.remove(name);
        spiel.remove(name);
        wunschpartnerin.remove(name);
        sendeAnAlle(name + " has left.");
    }

    /**
     * Matching nicks are sent only to the asker; an empty pattern matches every name because every
     * string starts with the empty string.
     */
    public synchronized void nenneNicks(String name, String muster) {
        for (String nutzerin : Collections.list(prozess.keys())) {
            if (nutzerin.startsWith(muster)) {
                prozess.get(name).sende(nutzerin + " is connected from " +
                        prozess.get(nutzerin).gibAdresse() + ".");
            }
        }
    }

    /**
     * A request for an unknown name is not stored; the sender already got the unknown-name text
     * through sendeAn.
     */
    public synchronized void wuenscheSpiel(String spielerin, String gegnerin) {
        if (prozess.containsKey(gegnerin)) {
            wunschpartnerin.put(spielerin, gegnerin);
            // Example: "play B" from A stores A→B; when B later sends "play A", B→A is stored and
            // this check finds A in B's entry, so the game starts.
            if (spielerin.equals(wunschpartnerin.get(gegnerin))) { // beide wollen gegeneinander spielen
                String gelb;
                String rot;
                // Zufällig bestimmen, wer Farbe Gelb bekommt:
                // Each player gets yellow with equal chance; both share one Spiel and their
                // protocols are switched to the playing state.
                if (Math.random() < 0.5) {
                    gelb = spielerin;
                    rot = gegnerin;
                } else {
                    gelb = gegnerin;
                    rot = spielerin;
                }
                Spiel neuesSpiel = new Spiel(gelb, rot);
                spiel.put(spielerin, neuesSpiel);
                spiel.put(gegnerin, neuesSpiel);
                prozess.get(spielerin).spiele(gegnerin);
                prozess.get(gegnerin).spiele(spielerin);
                sendeAnAlle("New game between " + gelb + " (yellow) and " + rot + " (red).");
                prozess.get(spielerin).sende("Playing.");
                prozess.get(gegnerin).sende("Playing.");
            } else {
                // Without a mutual wish the requester is told only when the opponent already has a
                // game entry.
                if (spiel.containsKey(gegnerin)) {
                    prozess.get(spielerin).sende(gegnerin + " is already playing a game.");
                }
            }

        }
    }

    public synchronized void spiele(String name, String spalte) {
        if (spiel.containsKey(name)) {
            Spiel meinSpiel = spiel.get(name);
            // The opponent is read from the wish table, which still holds the partner while the
            // game runs.
            String gegnerin = wunschpartnerin.get(name);
            try {
                // Non-numeric input goes to the NumberFormatException branch; range, turn and
                // full-column checks are left to Spiel.wirfEin.
                int spaltennummer = Integer.parseInt(spalte);
                Ergebnis spielergebnis = meinSpiel.wirfEin(name, spaltennummer);
                switch (spielergebnis) {
                    case NICHT_DRAN:
                        prozess.get(name).sende("It's not your turn.");
                        break;
                    case UNGUELTIG:
                        prozess.get(name).sende(spalte + " is not a valid column number.");
                        break;
                    case VOLL:
                        prozess.get(name).sende("Column " + spalte + " is full.");
                        break;
                    // Both players receive every accepted column, so each client can track the
                    // board.
                    case WEITER:
                        prozess.get(name).sende("moved " + spaltennummer);
                        prozess.get(gegnerin).sende("moved " + spaltennummer);
                        break;
                    case UNENTSCHIEDEN:
                        //falls Unentschieden, dann Punktvergabe an beide und Mitteilung an alle
                        prozess.get(name).sende("moved " + spaltennummer);
                        prozess.get(gegnerin).sende("moved " + spaltennummer);
                        sendeAnAlle(name + " drew against " + gegnerin + ".");
                        // A draw gives each player one point; removing both wishes ends the
                        // pairing, while the Spiel entries stay for the reviewing state until
                        // done.
                        punkte.put(name, punkte.get(name) + 1);
                        punkte.put(gegnerin, punkte.get(gegnerin) + 1);
                        wunschpartnerin.remove(name);
                        wunschpartnerin.remove(gegnerin);
                        // beide in den Zustand Werten versetzen
                        prozess.get(name).werte();
                        prozess.get(gegnerin).werte();
                        break;
                    case GELB:
                    case ROT:
                        //falls Gewinnerin, dann Punktvergabe an diese/n und Mitteilung an alle
                        prozess.get(name).sende("moved " + spaltennummer);
                        prozess.get(gegnerin).sende("moved " + spaltennummer);
                        // Whether GELB or ROT won, the winner's name is taken from the game and
                        // compared with the mover, so the 2 points go to the right player.
                        String gewinnerin = meinSpiel.gibGewinnerin();
                        if (gewinnerin.equals(name)) {
                            sendeAnAlle(name + " won against " + gegnerin + ".");
                            punkte.put(name, punkte.get(name) + 2);

                        } else {
                            sendeAnAlle(gegnerin + " won against " + name + ".");
                            punkte.put(gegnerin, punkte.get(gegnerin) + 2);
                        }
                        wunschpartnerin.remove(name);
                        wunschpartnerin.remove(gegnerin);
                        // beide in den Zustand Werten versetzen
                        prozess.get(name).werte();
                        prozess.get(gegnerin).werte();
                        break;
                }
            } catch (NumberFormatException fehler) {
                prozess.get(name).sende(spalte + " is not a column number.");
            }
        } else {
            prozess.get(name).sende("You are not playing a game.");
        }
    }

    /**
     * Resigning gives the opponent 2 points and puts both players into reviewing; their game
     * entries remain until each sends done.
     */
    public synchronized void gibAuf(String name) {
        if (spiel.containsKey(name)) {
            String gegnerin = wunschpartnerin.get(name);
            sendeAnAlle(name + " resigns against " + gegnerin + ".");
            punkte.put(gegnerin, punkte.get(gegnerin) + 2);
            wunschpartnerin.remove(name);
            wunschpartnerin.remove(gegnerin);
            // beide in den Zustand Werten versetzen
            prozess.get(name).werte();
            prozess.get(gegnerin).werte();
        } else {
            prozess.get(name).sende("You are not playing a game.");
        }
    }

    /**
     * done removes only the caller's game entry and returns just that player to chatting; the
     * opponent stays in reviewing until it sends done as well.
     */
    public synchronized void beendeSpiel(String name) {
        if (spiel.containsKey(name)) {
            spiel.remove(name);
            prozess.get(name).sende("Done.");
            prozess.get(name).chatte();
        } else {
            prozess.get(name).sende("You are not reviewing a game.");
        }
    }

    /**
     * Reports the score of each nick starting with the pattern to the asker, using the singular
     * "point" only for exactly one.
     */
    public synchronized void nennePunkte(String name, String muster) {
        for (String nutzerin : Collections.list(punkte.keys())) {
            if (nutzerin.startsWith(muster)) {
                int punktzahl = punkte.get(nutzerin);
                if (1 == punktzahl) {
                    prozess.get(name).sende(nutzerin + " has " + punktzahl + " point.");
                } else {
                    prozess.get(name).sende(nutzerin + " has " + punktzahl + " points.");
                }
            }
        }
    }
}
