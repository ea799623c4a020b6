/*
 * Serves one connected client on its own thread. It opens a line reader and an auto-flushing
 * writer on the socket and sends the welcome text. It then passes each received line to a
 * Serverprotokoll and acts on the resulting Antwort. Texts for other clients and for everyone go
 * through the shared ServerProzess, and commands such as nick, play or move are handed to it by
 * name. The server in turn calls sende, chatte, spiele and werte on this object to push text and
 * switch the protocol state. The loop ends on "quit" or when the client closes the stream, after
 * which the nick is deregistered and the socket closed.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class ClientAntwortProzess implements Runnable
{

   private Socket meinSocket;
   private ServerProzess server;

   /**
    * Null until the server accepts a nick; afterwards it is this client's key in all server tables
    * and is passed to every server call.
    */
   private String meinNick;
   private Serverprotokoll protokoll;

   private PrintWriter gibAnClient;
   private BufferedReader liesVomClient;

   public ClientAntwortProzess(Socket socket, ServerProzess server)
   {
      meinSocket = socket;
      this.server = server;
      meinNick = null;
      protokoll = null;
   }

   /**
    * In einem Nebenlaeufigkeitsprozess: Verarbeitet eingehende Nachrichten
    * des Clients über den Clientprozess.
    */
   public void run()
   {
      // The writer is created with autoflush, so every sende reaches the client at once without an
      // explicit flush.
      try
      {
         // Vorbereitungen
         gibAnClient =
               new PrintWriter(meinSocket.getOutputStream(), true);
         liesVomClient =
               new BufferedReader(new InputStreamReader(meinSocket
                                                               .getInputStream()));

         protokoll = new Serverprotokoll();
         boolean aktiv = true;
         // A null line makes the protocol return only the welcome text ending in the nick prompt,
         // so the first real line read next is taken as the desired nick.
         Antwort ausgabe = protokoll.verarbeite(null);
         sende(ausgabe.gibNachrichtAnMich());
         String eingabeZeile = liesVomClient.readLine();

         // readLine returns null when the client has closed the connection; the loop is then
         // skipped entirely.
         if (eingabeZeile == null) aktiv = false;

         while (aktiv)
         {
            ausgabe = protokoll.verarbeite(eingabeZeile);
            String befehl = ausgabe.gibBefehl();

            // Delivery order is addressee first, then everyone, then the sender itself; for an
            // unknown addressee sendeAn reports an error text back to this client.
            if ((null != ausgabe.gibAdressatin()) &&
                (null != ausgabe.gibNachrichtAnAdressatin()))
            {
               server.sendeAn(ausgabe.gibAdressatin(),
                              ausgabe.gibNachrichtAnAdressatin(), this);
            }
            if (null != ausgabe.gibNachrichtAnAlle())
            {
               server.sendeAnAlle(ausgabe.gibNachrichtAnAlle());
            }
            if (null != ausgabe.gibNachrichtAnMich())
            {
               sende(ausgabe.gibNachrichtAnMich());
            }

            // Im Folgenden werden eingehende Befehle verarbeitet:
            if (null != befehl)
            {
               if (befehl.equals("quit"))
               {
                  aktiv = false;
                  break;
               }
               else if (befehl.equals("nick"))
               {
                  String neuerNick = ausgabe.gibArgument();
                  // The server rejects a nick already in use; only on success is the local nick
                  // stored and the protocol switched to chatting, which also leaves the nick
                  // prompt state after a first login.
                  boolean nickaenderungErfolgreich = server.aendereNick(meinNick, neuerNick, this);
                  if (nickaenderungErfolgreich) {
                     meinNick = neuerNick;
                     protokoll.chatte();
                     protokoll.setzeNick(meinNick);
                  }
               }
               else if (befehl.equals("who"))
               {
                  // These commands come only from protocol states entered after a nick was
                  // accepted, so meinNick is set when they reach the server.
                  server.nenneNicks(meinNick, ausgabe.gibArgument());
               }
               else if (befehl.equals("play"))
               {
                  server.wuenscheSpiel(meinNick, ausgabe.gibArgument());
               }
               else if (befehl.equals("move"))
               {
                  server.spiele(meinNick, ausgabe.gibArgument());
               }
               else if (befehl.equals("resign"))
               {
                  server.gibAuf(meinNick);
               }
               else if (befehl.equals("done"))
               {
                  server.beendeSpiel(meinNick);
               }
               else if (befehl.equals("points"))
               {
                  server.nennePunkte(meinNick, ausgabe.gibArgument());
               }
            }

            // Reads the next line; null ends the loop just as on the first read.
            eingabeZeile = liesVomClient.readLine();

            if (eingabeZeile == null) aktiv = false;
         }

         // ohne nick war der Client nie angemeldet
         if (meinNick != null) server.meldeAb(meinNick);

         // Nachbereitung
         gibAnClient.close();
         liesVomClient.close();
         meinSocket.close();

         return;

      }
      catch (IOException fehler)
      {
         // An I/O failure prints the stack trace; a connection not yet closed above is then
         // deregistered and closed as well.
         fehler.printStackTrace();
         if (!meinSocket.isClosed())
         {
            if (meinNick != null) server.meldeAb(meinNick);
            try
            {
               meinSocket.close();
            }
            catch (IOException schliessfehler)
            {
               schliessfehler.printStackTrace();
            }
         }
      }
   }

   /**
    * Synchronized because this thread and other client threads, through ServerProzess, may write
    * to this client at the same time; returns false while run has not yet created the writer.
    */
   public synchronized boolean sende(String nachricht)
   {
      if (gibAnClient != null)
      {
         gibAnClient.println(nachricht);
         return true;
      }
      return false;
   }

   /**
    * Produces the canonical host name followed by the numeric address in parentheses, used in the
    * who listing.
    */
   public String gibAdresse()
   {
      return meinSocket.getInetAddress().getCanonicalHostName() + " (" +
            meinSocket.getInetAddress().getHostAddress() + ")";
   }

   /**
    * chatte, spiele and werte are called by ServerProzess, often from another client's thread, to
    * switch this client's protocol state.
    */
   public void chatte()
   {
      protokoll.chatte();
   }

   public void spiele(String gegnerin)
   {
      protokoll.spiele(gegnerin);
   }

   public void werte()
   {
      protokoll.werte();
   }
}
