/**
 * Das Serverprotokoll: übersetzt eingegebene Zeilen je nach Zustand
 * (nick eingeben, chatten, spielen, werten, beobachten) in eine Antwort.
 */

public class Serverprotokoll {

    /**
     * Holds one of the five state constants below; starts at NICK_EINGEBEN and is changed only
     * through chatte, spiele, werte and beobachte.
     */
    private int zustand;
    /**
     * Sender name used in chat texts; set by the connection handler only after the server has
     * accepted the nick.
     */
    private String nick;
    /**
     * Opponent set by spiele; in the playing and reviewing states private chat goes to this name.
     */
    private String gegnerin;
    /**
     * Game name set by beobachte and passed on in the unobserve and comment commands.
     */
    private String spiel;

    private final int NICK_EINGEBEN = 0;
    private final int CHATTEN = 1;
    private final int SPIELEN = 2;
    private final int WERTEN = 3;
    private final int BEOBACHTEN = 4;

    public Serverprotokoll() {
        zustand = NICK_EINGEBEN;
    }

    /**
     * Turns one input line into an Antwort without acting on any other object; all effects are
     * carried out by the caller. A null line yields the welcome text in every state.
     */
    public Antwort verarbeite(String eingabeZeile)
    {
        Antwort rueckgabe = new Antwort();

        if (eingabeZeile == null) {
            rueckgabe.setzeNachrichtAnMich("Welcome to Connect 4!" + "\n" +
                    "Engine (C) 2010 Anna K., Berta L., Clara M., Dora N." + "\n" +
                    "Networking (C) 2014 Erik Muster" + "\n" +
                    "Enter nick:");
        } else {
            switch (zustand) {
                case NICK_EINGEBEN:
                    // In this state every line, even a command word, is taken as the desired nick;
                    // the state stays unchanged here, because the caller calls chatte only after
                    // the server accepts the name.
                    rueckgabe.setzeBefehl("nick");
                    rueckgabe.setzeArgument(eingabeZeile);
                    break;

                case CHATTEN:

                    // Commands match by exact word or by prefix with a trailing space, so "who"
                    // and "whoami" differ: the latter falls through to public chat.
                    if ((eingabeZeile.equals("commands")) ||
                            (eingabeZeile.equals("help"))) {

                        rueckgabe.setzeNachrichtAnMich("commands | help | " +
                                "ayt | (games) | it acts | nick name | (observe so) | " +
                                "play so | points | points ptn | quit | tell so sth | " +
                                "who | who ptn");
                    } else if (eingabeZeile.equals("ayt")) {

                        rueckgabe.setzeNachrichtAnMich("Yes.");
                    } else if (eingabeZeile.equals("quit")) {
                        rueckgabe.setzeBefehl("quit");
                        rueckgabe.setzeNachrichtAnMich("Bye.");
                    } else if (eingabeZeile.startsWith("nick ")) {
                        rueckgabe.setzeBefehl("nick");
                        // substring(5) drops "nick " and keeps the rest, e.g. "nick Ada" gives
                        // "Ada".
                        rueckgabe.setzeArgument(eingabeZeile.substring(5));
                    } else if (eingabeZeile.equals("who")) {
                        rueckgabe.setzeBefehl("who");
                        // An empty pattern lets the server list every nick.
                        rueckgabe.setzeArgument("");
                    } else if (eingabeZeile.startsWith("who ")) {
                        rueckgabe.setzeBefehl("who");
                        rueckgabe.setzeArgument(eingabeZeile.substring(4));
                    } else if (eingabeZeile.startsWith("tell ")) {
                        // Example: in "tell Ada hi there" the recipient is part 1, and the text
                        // starts at the name length plus 6 (five for "tell " and one for the
                        // following space), here 3 + 6 = 9, yielding "hi there".
                        String[] bestandteile = eingabeZeile.split(" ");
                        // Input of just "tell " splits into a single part, because split drops
                        // trailing empty strings, and yields an empty answer.
                        if (bestandteile.length < 2) {
                            return rueckgabe;
                        }
                        rueckgabe.setzeAdressatin(bestandteile[1]);
                        if (bestandteile.length > 2) {
                            rueckgabe.setzeNachrichtAnAdressatin(
                                    nick + " tells you: " +
                                            eingabeZeile.substring(bestandteile[1].length() + 6));
                            rueckgabe.setzeNachrichtAnMich("You tell " + bestandteile[1] + ": " +
                                    eingabeZeile.substring(bestandteile[1].length() + 6));
                        } else if (bestandteile.length == 2) {
                            rueckgabe.setzeNachrichtAnAdressatin(nick + " is speechless.");
                            rueckgabe.setzeNachrichtAnMich("You are speechless.");
                        }
                    } else if (eingabeZeile.startsWith("it ")) {
                        // substring(2) keeps the leading space, so "it waves" from Ada reaches
                        // everyone as "Ada waves".
                        rueckgabe.setzeNachrichtAnAlle(nick + eingabeZeile.substring(2));
                    } else if (eingabeZeile.startsWith("play ")) {
                        String[] bestandteile = eingabeZeile.split(" ");
                        if (bestandteile.length < 2) {
                            return rueckgabe;
                        }
                        // Requests against oneself are refused here and never reach the server.
                        if (nick.equals(bestandteile[1])) {
                            rueckgabe.setzeNachrichtAnMich("You are not allowed to play against yourself.");
                        } else {
                            // The request is both announced to the named player and sent to the
                            // server as a play command; for an unknown name the server's sendeAn
                            // tells the sender.
                            rueckgabe.setzeAdressatin(bestandteile[1]);
                            rueckgabe.setzeNachrichtAnAdressatin(
                                    nick + " would like to play against you.");
                            rueckgabe.setzeNachrichtAnMich(
                                    "You would like to play against " + bestandteile[1] + ".");
                            rueckgabe.setzeBefehl("play");
                            rueckgabe.setzeArgument(bestandteile[1]);
                        }
                    } else if (eingabeZeile.equals("points")) {
                        rueckgabe.setzeBefehl("points");
                        rueckgabe.setzeArgument("");
                    } else if (eingabeZeile.startsWith("points ")) {
                        rueckgabe.setzeBefehl("points");
                        rueckgabe.setzeArgument(eingabeZeile.substring(7));
                    } else // Konversation unter Bekannten
                    {
                        // Any other line becomes public chat prefixed with the nick.
                        rueckgabe.setzeNachrichtAnAlle(nick + ": " + eingabeZeile);
                    }
                    break;

                case SPIELEN:
                    if ((eingabeZeile.equals("commands")) ||
                            (eingabeZeile.equals("help"))) {
                        rueckgabe.setzeNachrichtAnMich("commands | help | " +
                                "ayt | move clm | resign");
                    } else if (eingabeZeile.equals("ayt")) {
                        rueckgabe.setzeNachrichtAnMich("Yes, you are playing" +
                                " against " + gegnerin + ".");
                    } else if (eingabeZeile.equals("resign")) {
                        // Takes no argument; the server finds the game by the player's nick.
                        rueckgabe.setzeBefehl("resign");
                    } else if (eingabeZeile.startsWith("move ")) {
                        rueckgabe.setzeBefehl("move");
                        // The column text is passed on unparsed; the server converts it to a
                        // number.
                        rueckgabe.setzeArgument(eingabeZeile.substring(5));
                    } else // Konversation unter Bekannten
                    {
                        // While playing, every unrecognised line becomes a private message to the
                        // opponent.
                        rueckgabe.setzeAdressatin(gegnerin);
                        rueckgabe.setzeNachrichtAnAdressatin(
                                nick + " tells you: " + eingabeZeile);
                        rueckgabe.setzeNachrichtAnMich(
                                "You tell " + gegnerin + ": " + eingabeZeile);
                    }
                    break;

                case WERTEN:
                    if ((eingabeZeile.equals("commands")) ||
                            (eingabeZeile.equals("help"))) {
                        rueckgabe.setzeNachrichtAnMich("commands | help | " +
                                "ayt | done");
                    } else if (eingabeZeile.equals("ayt")) {
                        rueckgabe.setzeNachrichtAnMich("Yes, you have " +
                                "finished your game against " + gegnerin + ".");
                    } else if (eingabeZeile.equals("done")) {
                        // Lets the server drop this player's game entry and switch the player back
                        // to chatting.
                        rueckgabe.setzeBefehl("done");
                    } else // Konversation unter Bekannten
                    {
                        rueckgabe.setzeAdressatin(gegnerin);
                        rueckgabe.setzeNachrichtAnAdressatin(
                                nick + " tells you: " + eingabeZeile);
                        rueckgabe.setzeNachrichtAnMich(
                                "You tell " + gegnerin + ": " + eingabeZeile);
                    }
                    break;

                case BEOBACHTEN:
                    if ((eingabeZeile.equals("commands")) ||
                            (eingabeZeile.equals("help"))) {
                        rueckgabe.setzeNachrichtAnMich("commands | help | " +
                                "ayt | unobserve");
                    } else if (eingabeZeile.equals("ayt")) {
                        rueckgabe.setzeNachrichtAnMich("Yes, you are observing " +
                                "the game " + spiel + ".");
                    } else if (eingabeZeile.equals("unobserve")) {
                        rueckgabe.setzeBefehl("unobserve");
                        rueckgabe.setzeArgument(spiel);
                    } else // Kommentar zum beobachteten Spiel
                    {
                        rueckgabe.setzeBefehl("comment");
                        // Game name and comment text are joined with the separator "&&&" into a
                        // single argument.
                        rueckgabe.setzeArgument(spiel + "&&&" + eingabeZeile);
                    }
                    break;
            }
        }
        return rueckgabe;
    }

    /**
     * Versetzt das Protokoll in den Zustand Chatten.
     */
    public void chatte() {
        // Called by the connection handler after a nick is accepted, and by the server when a
        // review ends with done.
        zustand = CHATTEN;
    }

    public void spiele(String name) {
        // The server calls this for both players when a mutually wished game starts.
        zustand = SPIELEN;
        gegnerin = name;
    }

    public void werte() {
        // Set after a win, draw or resignation; gegnerin is kept, so chat during the review still
        // reaches the opponent.
        zustand = WERTEN;
    }

    public void beobachte(String name) {
        zustand = BEOBACHTEN;
        spiel = name;
    }

    public void setzeNick(String name) {
        nick = name;
    }
}
