/*
 * Drives the in-game menu with key presses from Host and checks the resulting game state. The
 * tests run in name order, not in source order: test1 starts level 1 through Continue, test2
 * pauses it, and test3 saves, quits, continues and then clears that level. test4 and test5
 * therefore run on the fresh level 2 that test3 leaves behind. All five tests share one canvas, so
 * each one depends on where the one before it left the screen and menu.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the in-game menu, the special items, Save and quit, and Continue
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class InGameMenuTest extends Host
{
	@Test
	public void test1ContinueNeedsAStoreAndWithOnlyScoresStartsLevelOne() throws Exception
	{
		toMainMenu( false );
		mainMenuEntry( 0 );
		// Choosing the second New Game entry with no store must leave the screen on the menu
		// (state 0).
		press( DOWN, SELECT );
		assertEquals( 0, canvas.screenState );
		press( RIGHT_SOFT );
		new SaveStore( canvas ).saveScores();
		// Setting a nonzero score first means the later check for 0 proves that Continuing from a
		// store with only scores resets the score.
		canvas.currentScore = 99;
		LevelBoard level = playFromNewGameMenu( 1 );
		assertEquals( 1, canvas.levelIndex );
		assertEquals( 0, canvas.currentScore );
		assertEquals( 90, level.time );
	}

	@Test
	public void test2MenuStopsTheTimeAndResumes() throws Exception
	{
		press( RIGHT_SOFT );
		assertTrue( canvas.level.menuOpen );
		int time = canvas.level.time;
		// The level time must stay unchanged across 1.5 s while the menu is open.
		Thread.sleep( 1500 );
		assertEquals( time, canvas.level.time );
		press( SELECT );
		assertFalse( canvas.level.menuOpen );
		// After SELECT closes the menu, the time dropping below its paused value shows that the
		// countdown has resumed.
		waitFor( () -> canvas.level.time < time );
	}

	@Test
	public void test4SpecialItemsNeedFullEnergyAndCancelKeepsIt()
	{
		LevelBoard level = canvas.level;
		level.energy = 50;
		// With energy at 50, selecting an item leaves special at 0, so nothing is armed.
		press( RIGHT_SOFT, DOWN, SELECT, DOWN, SELECT );
		assertEquals( 0, level.special );
		press( LEFT_SOFT );
		assertFalse( level.menuOpen );
		level.energy = 100;
		// With energy at 100, the item two steps down arms special 2, and LEFT_SOFT disarms it
		// without spending energy.
		press( RIGHT_SOFT, DOWN, DOWN, SELECT );
		assertEquals( 2, level.special );
		press( LEFT_SOFT );
		assertEquals( 0, level.special );
		assertEquals( 100, level.energy );
	}

	@Test
	public void test5BombAndFlameBlockAtTheCursor()
	{
		LevelBoard level = canvas.level;
		// Rows are y and columns are x, with block indexed [y][x] in the same way.
		setBoard( "FSL.", ".IP.", "B.F.", "F..F" );
		level.block[0][3] = 1;
		level.block[1][3] = 2;
		level.block[3][1] = 3;
		level.block[3][2] = 3;
		level.energy = 100;
		level.cursorX = 1;
		level.cursorY = 1;
		// the bomb clears the cells around the cursor but iron, and sets off the map bomb
		press( RIGHT_SOFT, DOWN, SELECT, SELECT );
		assertEquals( 0, level.energy );
		// Worked case: the cursor at (1,1) clears x 0..2, y 0..2, keeping only the I. The B at
		// (0,2) lies in that area and goes off, clearing row 3 at x 0..1, including block[3][1].
		assertArrayEquals( new String[] { "...", ".I.", "...", ".." },
				new String[] { new String( level.map[0], 0, 3 ), new String( level.map[1], 0, 3 ),
						new String( level.map[2], 0, 3 ), new String( level.map[3], 0, 2 ) } );
		assertEquals( 0, level.block[3][1] );
		// the flame block removes the blocks under its 2x2 cells
		level.energy = 100;
		level.block[3][3] = 4;
		level.cursorX = 2;
		level.cursorY = 0;
		// The cursor at (2,0) covers x 2..3, y 0..1. This clears block[0][3] and block[1][3] but
		// leaves block[3][3] alone.
		press( RIGHT_SOFT, DOWN, DOWN, SELECT, SELECT );
		assertEquals( 0, level.block[0][3] );
		assertEquals( 0, level.block[1][3] );
		assertEquals( 4, level.block[3][3] );
		assertEquals( 0, level.energy );
	}

	@Test
	public void test3SaveAndQuitThenContinue() throws Exception
	{
		LevelBoard level = canvas.level;
		// every cell of level 1 is kept, as played so far
		level.map[0][2] = 'B';
		level.block[0][1] = 3;
		// The rows are copied now, before the save, so the comparison uses the values as they were
		// when saved.
		char[][] map = new char[8][];
		for( int y = 0; y < 8; y++ )
		{
			map[y] = level.map[y].clone();
		}
		level.energy = 50;
		level.time = 77;
		canvas.currentScore = 4321;
		// The fourth menu entry saves and quits, landing on the main menu (screen 0, menu 0).
		press( RIGHT_SOFT, DOWN, DOWN, DOWN, SELECT );
		assertEquals( 0, canvas.screenState );
		assertEquals( 0, canvas.menuState );
		LevelBoard restored = playFromNewGameMenu( 1 );
		assertNotSame( level, restored );
		assertEquals( 0, canvas.loadMode );
		assertEquals( 4321, canvas.currentScore );
		assertEquals( 50, restored.energy );
		// Either 76 or 77 is accepted, so one tick may pass between setting the time and saving.
		assertTrue( restored.time >= 76 && restored.time <= 77 );
		assertArrayEquals( map, restored.map );
		assertArrayEquals( level.block, restored.block );
		// passing it loads level 2 as new
		setBoard( "FF" );
		place( 0, 0, 1, 0, 0, 1, 0 );
		// Waiting for a different level object as well keeps the check from passing on the
		// restored level itself.
		waitFor( () -> canvas.screenState == 2 && canvas.level != restored );
		assertEquals( 2, canvas.levelIndex );
		assertEquals( 120, canvas.level.time );
	}
}
