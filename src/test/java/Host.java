import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts GameMain once in MicroEmulator's Headless mode (record store in memory);
// the tests press keys on its real canvas
public abstract class Host
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCanvas canvas;

	@BeforeClass
	public static void startGame() throws InterruptedException
	{
		// Runs once per test class; all its tests share the one canvas.
		Headless.main( new String[] { "--appclassloader", "system", "GameMain" } );
		waitFor( () -> Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent() instanceof GameCanvas );
		canvas = (GameCanvas) Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent();
	}

	static void press( int... keys )
	{
		for( int key : keys )
		{
			canvas.keyPressed( key );
		}
	}

	// the game thread moves on by itself: give it up to twenty seconds
	static void waitFor( BooleanSupplier done ) throws InterruptedException
	{
		// 2000 waits of 10 ms make the twenty seconds. The last check runs once more, so a late
		// success still passes.
		for( int i = 0; i < 2000 && !done.getAsBoolean(); i++ )
		{
			Thread.sleep( 10 );
		}
		assertTrue( done.getAsBoolean() );
	}

	// from the start, through the music question (music on or off) and the title
	static void toMainMenu( boolean music ) throws InterruptedException
	{
		waitFor( () -> canvas.screenState == 4 );
		if( !music )
		{
			// RIGHT answers the music question with off.
			press( RIGHT );
		}
		press( SELECT, SELECT );
		waitFor( () -> canvas.screenState == 0 && canvas.startSprite != null );
	}

	// select main menu entry n
	static void mainMenuEntry( int n )
	{
		assertEquals( 0, canvas.menuState );
		for( int i = 0; i < 5 && canvas.menuCursor != n; i++ )
		{
			press( DOWN );
		}
		press( SELECT );
	}

	// the New Game menu's entry n (0 New Game, 1 Continue) through the loading screen to the board
	static LevelBoard playFromNewGameMenu( int n ) throws InterruptedException
	{
		mainMenuEntry( 0 );
		if( canvas.menuCursor != n )
		{
			// One step down reaches Continue.
			press( DOWN );
		}
		press( SELECT );
		waitFor( () -> canvas.screenState == 2 );
		return canvas.level;
	}

	// replace the board's cells: one string a row, no blocks
	static void setBoard( String... rows )
	{
		// Only map and block are replaced; the level's rows, time and cursor stay. block takes its
		// width from the first row, so all rows must be that long.
		canvas.level.map = new char[ rows.length ][];
		for( int y = 0; y < rows.length; y++ )
		{
			canvas.level.map[y] = rows[y].toCharArray();
		}
		canvas.level.block = new int[ rows.length ][ rows[0].length() ];
	}

	// select with the cursor at x, y and the given piece
	static void place( int x, int y, int colour, int... piece )
	{
		canvas.level.cursorX = x;
		canvas.level.cursorY = y;
		canvas.level.colour = colour;
		// The array is used as the piece itself. Select places it only while neither the bomb nor
		// the flame block is active.
		canvas.level.piece = piece;
		press( SELECT );
	}
}
