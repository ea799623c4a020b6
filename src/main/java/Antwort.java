/**
 * Eine mögliche Antwort, wie sie ein Interpreter von eingegebenen Befehlen
 * zurückgeben könnte. Sie enthält die Adressatin für eine Nachricht (als nick),
 * eine Nachricht an die Adressatin, eine Nachricht für die Eingabequelle, eine
 * Nachricht an alle und Informationen über einen Befehl (aufgeteilt in Befehl
 * und Argument), der einer Weiterverarbeitung durch `ServerProzess` bedarf.
 */

public class Antwort
{

   /**
    * Read by the connection handler only together with anAdressatin: a message is forwarded only
    * when both are non-null.
    */
   private String adressatin = null; // nick der Person, die die Zeile bekommen soll
   /**
    * Sent back to the client whose line produced this answer; null means nothing is sent to it.
    */
   private String anMich = null; // Die Nachricht für die Eigene Person
   private String anAdressatin = null; // Die Nachricht für die Adressatin
   /**
    * When non-null, broadcast to every registered client through ServerProzess.sendeAnAlle.
    */
   private String anAlle = null; // Die Nachricht für alle

   /**
    * Null means no follow-up action; the connection handler compares it with fixed words such as
    * "nick", "play" or "who" and ignores unknown words.
    */
   private String befehl = null; // ein Befehl, z. B: "move", "quit"
   private String argument = null; // das ggf. mit übergebene Argument

   /**
    * All fields start as null, so an answer carries only what the protocol sets explicitly.
    */
   public Antwort()
   {
      return;
   } // Konstruktor

   public String gibAdressatin()
   {
      return adressatin;
   }

   public void setzeAdressatin(String name)
   {
      adressatin = name;
   }

   public String gibNachrichtAnMich()
   {
      return anMich;
   }

   public void setzeNachrichtAnMich(String nachricht)
   {
      anMich = nachricht;
   }

   public String gibNachrichtAnAdressatin()
   {
      return anAdressatin;
   }

   public void setzeNachrichtAnAdressatin(String nachricht)
   {
      anAdressatin = nachricht;
   }

   public String gibNachrichtAnAlle()
   {
      return anAlle;
   }

   public void setzeNachrichtAnAlle(String nachricht)
   {
      anAlle = nachricht;
   }

   public String gibBefehl()
   {
      return befehl;
   }

   /**
    * Setzt den verwendeten Befehl, also den Befehl der ausgeführt werden soll.
    *
    * @param wortlaut Der Befehl, z.B.: "quit"
    */
   public void setzeBefehl(String wortlaut)
   {
      befehl = wortlaut;
   }

   public String gibArgument()
   {
      return argument;
   }

   public void setzeArgument(String wortlaut)
   {
      argument = wortlaut;
   }
}
