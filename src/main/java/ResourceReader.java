import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the music player: one MIDI resource at a time
public final class ResourceReader
{
	Player player;

	// make a player for the MIDI resource, closing the previous one
	public final void load( String name )
	{
		if( player != null )
		{
			player.close();
		}
		try
		{
			player = Manager.createPlayer( getClass().getResourceAsStream( name ), "audio/midi" );
			player.realize();
		}
		catch( Exception ex )
		{
			// A failed load only prints the name; nothing is thrown to the caller.
			System.out.println( name );
		}
	}

	// play once, or loop until stopped
	public final void play( boolean loop )
	{
		try
		{
			// A loop count of -1 repeats until the player is stopped.
			player.setLoopCount( loop ? -1 : 1 );
			player.start();
		}
		catch( Exception ex )
		{
		}
	}

	public final void stop()
	{
		try
		{
			player.stop();
		}
		catch( Exception ex )
		{
		}
	}
}
