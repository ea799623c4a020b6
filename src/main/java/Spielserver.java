/*
 * Opens a server socket and runs a ServerProzess with it on a separate thread, so the constructor
 * returns at once.
 */
import java.io.IOException;
import java.net.ServerSocket;

public class Spielserver
{
	private ServerSocket serverSocket;
	
	/**
	 * Initialisiert den Spiel-Server
	 * 
	 * @param portNr
	 *            Portnummer, auf der der Server erreichbar sein soll.
	 */
	public Spielserver(int portNr)
	{
		try
		{
			serverSocket = new ServerSocket(portNr);
			new Thread(new ServerProzess(serverSocket)).start();
		}
		catch (IOException e)
		{
			// On failure no thread starts and the program ends with status 1.
			System.err.println("Empfang auf " + portNr + " gescheitert.");
			System.exit(1);
		}
	}
	
}
