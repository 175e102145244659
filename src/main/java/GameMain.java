import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the MIDlet: creates the one game canvas and shows it
public final class GameMain extends MIDlet
{
	GameCanvas canvas;

	protected final void startApp()
	{
		// startApp runs again after a pause; the canvas is made only once
		if( canvas == null )
		{
			canvas = new GameCanvas( this );
		}
		Display.getDisplay( this ).setCurrent( canvas );
	}

	protected final void pauseApp() {}

	protected final void destroyApp( boolean unconditional ) {}

	// stop the game thread and the music, then end
	public final void exitGame()
	{
		// With running false the game loop ends, and the music stops before the MIDlet reports
		// itself destroyed.
		canvas.running = false;
		canvas.audio.stop();
		notifyDestroyed();
	}
}
