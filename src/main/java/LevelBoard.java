import javax.microedition.lcdui.Graphics;

// the game screen
public final class LevelBoard
{
	GameCanvas canvas;

	public LevelBoard( GameCanvas canvas )
	{
		this.canvas = canvas;
	}

	public final void init() {}
	public final void loadResources() {}
	public final void loadLevel( int n ) {}
	public final void newGame() {}
	public final void loadMap( int n ) {}
	public final void loadItems( int n ) {}
	public final void loadSavedGame() {}
	public final void finishLoading() {}
	public final void update() {}
	public final void paint( Graphics g ) {}
	public final void keyPressed( int key ) {}
}
