/*
 * Starts a fresh ServerProzess on a free loopback port before each test and talks to it through
 * real socket clients, checking the text lines it sends for login, chat, tell, who, points, games,
 * help and leaving. Each Klient adds itself to a shared list so that the teardown can close every
 * socket. The helpers build on one another: melde logs a client in and waits until everyone
 * connected has seen the join, starteSpiel brings two of them into a game and returns them in
 * colour order, and ziehe then plays columns through both.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jede Aufgabe des Servers über echte Verbindungen: ein ServerProzess auf einem freien Port des
 * Loopback, dazu Clients, die Zeilen senden und die Antworten lesen.
 */
public class SpielserverTest {

    private int port;
    /**
     * Filled by the Klient constructor; melde copies it to know who must see a join, and
     * trenneAlle closes each entry.
     */
    private final List<Klient> klienten = new ArrayList<>();

    /** Ein Client über einen Socket, der auf erwartete Zeilen wartet (Lesezeitlimit 5 s). */
    class Klient {
        final String nick;
        final Socket socket;
        final BufferedReader ein;
        final PrintWriter aus;

        Klient(String nick) throws IOException {
            this.nick = nick;
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
            // With the timeout a missing line makes readLine throw after five seconds and fail the
            // test instead of hanging it.
            socket.setSoTimeout(5000);
            ein = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Auto-flush sends every println at once, so the server sees each command without a
            // separate flush.
            aus = new PrintWriter(socket.getOutputStream(), true);
            klienten.add(this);
        }

        void sende(String zeile) {
            aus.println(zeile);
        }

        /** Liest, bis eine Zeile mit dem Anfang kommt, und gibt sie zurück. */
        String erwarteBeginn(String anfang) throws IOException {
            String zeile;
            do {
                // Lines that do not start with the prefix are skipped, while null means the server
                // closed the stream, which fails the assertion with the waiting nick.
                zeile = ein.readLine();
                assertNotNull(zeile, nick + " wartete vergeblich auf: " + anfang);
            } while (!zeile.startsWith(anfang));
            return zeile;
        }

        void erwarte(String... zeilen) throws IOException {
            for (String zeile : zeilen) {
                // Because erwarteBeginn skips other lines, the expected lines must arrive in the
                // given order, and each must then match in full, not only by prefix.
                assertEquals(zeile, erwarteBeginn(zeile));
            }
        }

        /** Alle Antworten auf den Befehl: was zwischen zwei "Yes." auf ayt ankommt. */
        List<String> antwortenAuf(String befehl) throws IOException {
            // The first ayt and its reply consume anything still pending, so the loop below
            // collects only the answers to the command; this needs the plain reply Yes., which the
            // chat state gives.
            sende("ayt");
            erwarte("Yes.");
            sende(befehl);
            sende("ayt");
            List<String> zeilen = new ArrayList<>();
            for (String zeile = ein.readLine(); !"Yes.".equals(zeile); zeile = ein.readLine()) {
                assertNotNull(zeile);
                zeilen.add(zeile);
            }
            return zeilen;
        }
    }

    @BeforeEach
    void starteServer() throws IOException {
        // Wie Spielserver: der ServerProzess läuft mit seinem ServerSocket im eigenen Thread.
        // Der Socket bleibt offen, denn ein scheiterndes accept beendet das ganze Programm.
        ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Port 0 lets the system choose a free port, which the clients then read from here.
        port = serverSocket.getLocalPort();
        Thread thread = new Thread(new ServerProzess(serverSocket));
        // As a daemon the server thread does not keep the test JVM running after the last test.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterEach
    void trenneAlle() throws IOException {
        for (Klient klient : klienten) {
            // Closing the client sockets ends the connections on the server side; each test then
            // starts its own server on a new port.
            klient.socket.close();
        }
    }

    /** Meldet an und wartet, bis alle schon Angemeldeten den Neuen kennen. */
    private Klient melde(String nick) throws IOException {
        // The copy is taken before the constructor adds the new client, so it holds only those
        // already logged in.
        List<Klient> angemeldete = new ArrayList<>(klienten);
        Klient klient = new Klient(nick);
        // Waiting for the prompt skips the welcome line.
        klient.erwarte("Enter nick:");
        klient.sende(nick);
        angemeldete.add(klient);
        for (Klient bekannte : angemeldete) {
            // Waiting for every join message, the new client's own included, keeps later
            // broadcasts from mixing with it.
            bekannte.erwarte(nick + " has joined.");
        }
        return klient;
    }

    /** Beide wünschen sich das Spiel; zurück kommen Gelb und Rot, wie der Server sie auslost. */
    private Klient[] starteSpiel(Klient a, Klient b) throws IOException {
        a.sende("play " + b.nick);
        a.erwarte("You would like to play against " + b.nick + ".");
        // The first request is only confirmed and announced; the reverse request from b starts the
        // game.
        b.erwarte(a.nick + " would like to play against you.");
        b.sende("play " + a.nick);
        String start = a.erwarteBeginn("New game between ");
        b.erwarte(start);
        a.erwarte("Playing.");
        b.erwarte("Playing.");
        // Index 0 is yellow, who moves first, so ziehe can pick the mover by the parity of the
        // move index.
        return start.equals("New game between " + a.nick + " (yellow) and " + b.nick + " (red).")
                ? new Klient[] {a, b} : new Klient[] {b, a};
    }

    private void ziehe(Klient[] spielerinnen, int... spalten) throws IOException {
        for (int i = 0; i < spalten.length; i++) {
            spielerinnen[i % 2].sende("move " + spalten[i]);
            // Both players must see each move before the next is sent, which keeps the moves in
            // order.
            spielerinnen[0].erwarte("moved " + spalten[i]);
            spielerinnen[1].erwarte("moved " + spalten[i]);
        }
    }

    @Test
    void verbindenZeigtBegruessung() throws IOException {
        Klient klient = new Klient("neu");
        // Read directly rather than through erwarte, so the welcome must be exactly the first
        // line.
        assertEquals("Welcome to Connect 4!", klient.ein.readLine());
        klient.erwarte("Enter nick:");
    }

    @Test
    void anmeldenMeldetAllenUndLehntVergebenenNickAb() throws IOException {
        melde("ann");
        Klient bob = melde("bob");
        Klient zweite = new Klient("ann");
        zweite.erwarte("Enter nick:");
        zweite.sende("ann");
        // The taken nick is refused and the same connection may try another one.
        zweite.erwarte("Somebody is already called ann.");
        zweite.sende("cid");
        zweite.erwarte("cid has joined.");
        bob.erwarte("cid has joined.");
    }

    @Test
    void chattenUndHandelnErreichenAlle() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        ann.sende("hello");
        ann.sende("it waves");
        for (Klient klient : new Klient[] {ann, bob}) {
            // A plain line is chat and a line starting with it is an action; both reach the sender
            // as well.
            klient.erwarte("ann: hello", "ann waves");
        }
    }

    @Test
    void tellSchreibtEinerPerson() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        ann.sende("tell bob hi there");
        bob.erwarte("ann tells you: hi there");
        ann.erwarte("You tell bob: hi there");
        ann.sende("tell bob");
        // A tell without text reaches both sides as speechless.
        bob.erwarte("ann is speechless.");
        ann.erwarte("You are speechless.");
        ann.sende("tell zed x");
        ann.erwarte("There's no one named zed.");
    }

    @Test
    void nickAendernBehaeltPunkte() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        starteSpiel(ann, bob);
        bob.sende("resign");
        bob.sende("ayt");
        // After resigning, ayt reports the finished game until done is sent.
        bob.erwarte("Yes, you have finished your game against ann.");
        ann.sende("done");
        ann.erwarte("Done.");
        ann.sende("nick anna");
        bob.erwarte("ann will henceforth be known as anna.");
        List<String> punkte = ann.antwortenAuf("points ann");
        // The winner holds 2 points after the rename, and the pattern ann still matches the new
        // nick anna.
        assertEquals(List.of("anna has 2 points."), punkte);
    }

    @Test
    void whoNenntPassendeNicks() throws IOException {
        Klient ann = melde("ann");
        melde("bob");
        List<String> alle = ann.antwortenAuf("who");
        assertEquals(2, alle.size());
        List<String> passende = ann.antwortenAuf("who b");
        assertEquals(1, passende.size());
        // The who reply starts with the nick followed by the connection address.
        assertTrue(passende.get(0).startsWith("bob is connected from "));
    }

    @Test
    void pointsNenntPunkteDerPassendenNicks() throws IOException {
        Klient ann = melde("ann");
        melde("bob");
        List<String> alle = ann.antwortenAuf("points");
        // The order of the lines is not fixed, so the test checks membership and size.
        assertTrue(alle.containsAll(List.of("ann has 0 points.", "bob has 0 points.")));
        assertEquals(2, alle.size());
        assertEquals(List.of("bob has 0 points."), ann.antwortenAuf("points b"));
    }

    @Test
    void playStartetSpielWennBeideWollen() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        Klient cid = melde("cid");
        ann.sende("play ann");
        ann.erwarte("You are not allowed to play against yourself.");
        ann.sende("play zed");
        ann.erwarte("There's no one named zed.");
        starteSpiel(ann, bob);
        cid.sende("play ann");
        // The request still reaches ann during her game, while cid is told she is busy.
        ann.erwarte("cid would like to play against you.");
        cid.erwarte("ann is already playing a game.");
    }

    @Test
    void moveWirftEinOderNenntDenFehler() throws IOException {
        Klient[] spiel = starteSpiel(melde("ann"), melde("bob"));
        Klient gelb = spiel[0];
        Klient rot = spiel[1];
        rot.sende("move 0");
        rot.erwarte("It's not your turn.");
        gelb.sende("move 7");
        // The three refused commands come before any move, so yellow still moves first in ziehe.
        gelb.erwarte("7 is not a valid column number.");
        gelb.sende("move x");
        gelb.erwarte("x is not a column number.");
        ziehe(spiel, 0, 0, 0, 0, 0, 0, 0);
        rot.sende("move 0");
        rot.erwarte("Column 0 is full.");
    }

    @Test
    void vierInEinerReiheGewinnt() throws IOException {
        Klient cid = melde("cid");
        Klient[] spiel = starteSpiel(melde("ann"), melde("bob"));
        String gewinn = spiel[0].nick + " won against " + spiel[1].nick + ".";
        // Yellow's throws at indices 0, 2, 4 and 6 all go into column 0, four in a column.
        ziehe(spiel, 0, 1, 0, 1, 0, 1, 0);
        // The result reaches cid too, who is not in the game.
        for (Klient klient : new Klient[] {cid, spiel[0], spiel[1]}) {
            klient.erwarte(gewinn);
        }
        assertEquals(List.of(spiel[0].nick + " has 2 points."), cid.antwortenAuf("points " + spiel[0].nick));
        spiel[0].sende("ayt");
        spiel[0].erwarte("Yes, you have finished your game against " + spiel[1].nick + ".");
        spiel[1].sende("ayt");
        spiel[1].erwarte("Yes, you have finished your game against " + spiel[0].nick + ".");
    }

    @Test
    void vollesBrettIstUnentschieden() throws IOException {
        Klient[] spiel = starteSpiel(melde("ann"), melde("bob"));
        ziehe(spiel, SpielTest.UNENTSCHIEDEN);
        // The draw reports yellow before red; each side then has 1 point, worded in the singular.
        spiel[1].erwarte(spiel[0].nick + " drew against " + spiel[1].nick + ".");
        spiel[0].sende("done");
        spiel[0].erwarte("Done.");
        List<String> punkte = spiel[0].antwortenAuf("points");
        assertTrue(punkte.containsAll(List.of("ann has 1 point.", "bob has 1 point.")));
    }

    @Test
    void resignGibtDerGegnerinZweiPunkte() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        Klient cid = melde("cid");
        starteSpiel(ann, bob);
        ann.sende("resign");
        // A resignation is announced to the bystander cid as well.
        cid.erwarte("ann resigns against bob.");
        assertEquals(List.of("bob has 2 points."), cid.antwortenAuf("points b"));
    }

    @Test
    void imSpielUndBeimWertenGehtJedeZeileAnDieGegnerin() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        starteSpiel(ann, bob);
        ann.sende("good luck");
        bob.erwarte("ann tells you: good luck");
        // During the game a plain line is sent to the opponent as a tell.
        ann.erwarte("You tell bob: good luck");
        ann.sende("resign");
        ann.sende("well played");
        // After resigning, plain lines still go to the opponent until done.
        bob.erwarte("ann tells you: well played");
    }

    @Test
    void doneFuehrtZumChattenZurueck() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        starteSpiel(ann, bob);
        ann.sende("resign");
        ann.erwarte("ann resigns against bob.");
        ann.sende("done");
        ann.erwarte("Done.");
        ann.sende("back again");
        bob.erwarte("ann: back again");
    }

    @Test
    void helpUndAytJeNachZustand() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        ann.sende("help");
        ann.erwarte("commands | help | ayt | (games) | it acts | nick name | (observe so) | "
                + "play so | points | points ptn | quit | tell so sth | who | who ptn");
        ann.sende("ayt");
        ann.erwarte("Yes.");
        starteSpiel(ann, bob);
        ann.sende("help");
        // The help line lists only the commands of the current state: chatting, playing, or
        // finished.
        ann.erwarte("commands | help | ayt | move clm | resign");
        ann.sende("ayt");
        ann.erwarte("Yes, you are playing against bob.");
        ann.sende("resign");
        ann.sende("help");
        ann.erwarte("commands | help | ayt | done");
    }

    @Test
    void quitUndTrennenMeldenAb() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        Klient cid = melde("cid");
        Klient dan = melde("dan");
        ann.sende("quit");
        ann.erwarte("Bye.");
        // After Bye the server closes the connection, so reading returns end of stream.
        assertNull(ann.ein.readLine());
        cid.erwarte("ann has left.");
        bob.socket.close();
        cid.erwarte("bob has left.");
        // Eine abgebrochene Verbindung (RST) meldet ebenso ab.
        dan.socket.setSoLinger(true, 0);
        // Linger zero makes close send a reset instead of a normal end of stream.
        dan.socket.close();
        cid.erwarte("dan has left.");
        // Neither closed client may still appear in the who list.
        assertFalse(cid.antwortenAuf("who").stream()
                .anyMatch(zeile -> zeile.startsWith("bob ") || zeile.startsWith("dan ")));
    }

    @Test
    void wegGehenImSpielGibtAuf() throws IOException {
        Klient ann = melde("ann");
        Klient bob = melde("bob");
        starteSpiel(ann, bob);
        ann.socket.close();
        // Leaving during a game first counts as resigning, then as leaving.
        bob.erwarte("ann resigns against bob.", "ann has left.");
        bob.sende("done");
        bob.erwarte("Done.");
        // Without a pattern only bob is listed, since ann is gone, and he has the 2 points for the
        // resignation.
        assertEquals(List.of("bob has 2 points."), bob.antwortenAuf("points"));
    }
}
