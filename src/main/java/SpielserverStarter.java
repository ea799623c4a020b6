// startet einen Spielserver auf Port 5555
final class SpielserverStarter
{
	Spielserver server;
	SpielserverStarter()
	{
		int port = 5555;
		// Construction already starts the server thread; a failed bind ends the program.
		server = new Spielserver(port);
	}

	public static void main(String[] args)
	{
		new SpielserverStarter();
	}
}
