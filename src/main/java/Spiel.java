/**
 * Diese Klasse ist das Spiel Vierernreihe, welches zwei Spieler gegeneinander spielen können und das eine Automatische gewinnerermittlung hat
 * 
 */
public class Spiel
{

	private String gelb;// zwei Speicher vuer den Namen der Spieler
	private String rot;
	/**
	 * Holds the colour of the last dropped piece; starting at "rot" means the player stored in gelb
	 * moves first and drops "gelb".
	 */
	private String letzteFarbe = "rot"; // die zuletzt geworfene Farbe
	private Spalte[] schacht;
	/**
	 * Set only in wirfEin when a move wins, and never reset afterwards.
	 */
	private String gewinnerin; // Wird auf null gesetzt wenn kein Gewinnen vorhanden ist und mit dem Name des Spielers überschrieben den den Kriterien für einen sieg uebereinstimmt
	
	public Spiel(String ersterName, String zweiterName)
	{
		gelb = ersterName;
		rot = zweiterName;
		gewinnerin = null;
		// Seven columns with indices 0 to 6, matching the range check in wirfEin.
		schacht = new Spalte[7];
		for (int i = 0; i <= 6; i++)// erstellen der schächte
		{
			schacht[i] = new Spalte();
		}
	}
	
	/**
	 * wirft einen zug für den gegebenen Namen ein und gibt den Spielstatus zurück
	 * 
	 */
	public Ergebnis wirfEin(String name, int spaltennummer)
	{
		Ergebnis rueckgabe = Ergebnis.WEITER; // Startwert ist Weiter
		
		// A name is accepted only when it belongs to the player whose turn it is; for example,
		// with letzteFarbe "rot" only the name stored in gelb may move, and any other name gets
		// NICHT_DRAN.
		if ((letzteFarbe.equals("rot") && name.equals(gelb)) || (letzteFarbe.equals("gelb") && name.equals(rot))) 
		{
			
			if (spaltennummer < 0 || spaltennummer > 6) // überprüfen ob die gewählte spalte gültig ist
			{
				rueckgabe = Ergebnis.UNGUELTIG;
			}
			
			else
			{
				// An invalid column, a full column or the wrong player all return before the
				// colour switches, so the same player moves again.
				if (schacht[spaltennummer].spalteVoll()) // abprüfen ob die gewählte spalte voll ist und kein einwerfen mehr möglich ist
				{
					rueckgabe = Ergebnis.VOLL;
				}
				
				else
				{
					if (letzteFarbe.equals("rot"))// wechselt die Farbe
					{
						letzteFarbe = "gelb";
					}
					else
					{
						letzteFarbe = "rot";
					}
					
					// After the switch, letzteFarbe holds the colour of the player who is moving
					// now, so this is the piece that gets dropped.
					schacht[spaltennummer].wirfEin(letzteFarbe);
					
					// The win is checked before the draw, so a winning move into the last free
					// cell returns ROT or GELB, not UNENTSCHIEDEN.
					if (hatVierGleiche())
					{
						if (letzteFarbe.equals("rot")) // nach dem Wechsel enthält letzteFarbe die gerade eingeworfene Farbe
						{
							rueckgabe = Ergebnis.ROT;
						}
						else
						{
							rueckgabe = Ergebnis.GELB;
						}
						gewinnerin = name;
					}
					else if (alleSpaltenVoll()) 
					{
						rueckgabe = Ergebnis.UNENTSCHIEDEN;
					}
					else
					{
						rueckgabe = Ergebnis.WEITER;
					}
				}
			}
		}
		else
		{
			rueckgabe = Ergebnis.NICHT_DRAN;
		}
		return rueckgabe;
	}
	
	/**
	 * Scans the whole board instead of only around the last piece, and never stops early; the
	 * result is true if any window of four compares equal with ==.
	 */
	private boolean hatVierGleiche()// ermittelt ob irgendwelche vier Farben uebereinstimmen
	{
		boolean gefunden = false;
		for (int i = 0; i <= 3; i++)//waageregcht
		{
			for (int j = 0; j <= 6; j++)
			{
				
				// Horizontal window: the same row j in the four neighbouring columns i to i+3.
				if (schacht[i].gibFarbe(j) == schacht[i + 1].gibFarbe(j)
					&& schacht[i].gibFarbe(j) == schacht[i + 2].gibFarbe(j)
					&& schacht[i].gibFarbe(j) == schacht[i + 3].gibFarbe(j))
				{
					gefunden = true;
				}
			}
		}
		for (int i = 0; i <= 6; i++)// senkreht
		{
			for (int j = 0; j <= 3; j++)
			{
				// Vertical window: rows j to j+3 within column i.
				if (schacht[i].gibFarbe(j) == schacht[i].gibFarbe(j + 1)
					&& schacht[i].gibFarbe(j) == schacht[i].gibFarbe(j + 2)
					&& schacht[i].gibFarbe(j) == schacht[i].gibFarbe(j + 3))
				{
					gefunden = true;
				}
			}
		}
		for (int i = 0; i <= 3; i++)// diagonal rechtsrum
		{
			for (int j = 0; j <= 6; j++)
			{
				// Column and row both increase by one per step.
				if (schacht[i].gibFarbe(j) == schacht[i + 1].gibFarbe(j + 1)
					&& schacht[i].gibFarbe(j) == schacht[i + 2].gibFarbe(j + 2)
					&& schacht[i].gibFarbe(j) == schacht[i + 3].gibFarbe(j + 3))
				{
					gefunden = true;
				}
			}
		}
		for (int i = 0; i <= 3; i++)// diagonal linksrum
		{
			for (int j = 0; j <= 6; j++)
			{
				// Starts at column i+3; the column decreases as the row increases.
				if (schacht[i + 3].gibFarbe(j) == schacht[i + 2].gibFarbe(j + 1)
					&& schacht[i + 3].gibFarbe(j) == schacht[i + 1].gibFarbe(j + 2)
					&& schacht[i + 3].gibFarbe(j) == schacht[i].gibFarbe(j + 3))
				{
					gefunden = true;
				}
			}
		}
		return gefunden;
	}
	
	private boolean alleSpaltenVoll()// ermittelt ob jede Spalte voll ist
	{
		// Starts true, and any column that is not full clears it.
		boolean gefunden = true;
		for (int i = 0; i <= 6; i++)
		{
			if (!schacht[i].spalteVoll())
			{
				gefunden = false;
			}
		}
		return gefunden;
	}
	
	/**
	 * Gibt den Namen der Gewinnerin zurück, oder null, solange niemand gewonnen hat
	 *  
	 */
	public String gibGewinnerin()
	{
		
		return gewinnerin;
	}
	
}
