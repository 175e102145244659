import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the game screen: New Game, the board's rules, level passed, time up and the game won
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameTest extends Host
{
	/**
	 * The tests share one running game and run in name order, each from where the one before left
	 * it.
	 */
	@Test
	public void test1NewGameLoadsLevelOneWithLevelMusic() throws Exception
	{
		toMainMenu( true );
		LevelBoard level = playFromNewGameMenu( 0 );
		assertEquals( 90, level.time );
		assertEquals( 0, canvas.currentScore );
		assertEquals( "..J..E..", new String( level.map[3] ) );
		assertEquals( '#', level.map[4][0] );
		// track 1 or 2, picked once the board is shown
		waitFor( () -> canvas.levelTrack != 0 && canvas.audio.player.getState() == Player.STARTED );
		assertTrue( canvas.levelTrack <= 2 );
	}

	@Test
	public void test2CursorStaysOnBoardAndPoundTurns()
	{
		for( int i = 0; i < 10; i++ )
		{
			press( UP, LEFT );
		}
		assertEquals( 0, canvas.level.cursorX );
		assertEquals( 0, canvas.level.cursorY );
		for( int i = 0; i < 10; i++ )
		{
			press( DOWN, RIGHT );
		}
		// The first level is 8 x 8, so the cursor stops at 7.
		assertEquals( 7, canvas.level.cursorX );
		assertEquals( 7, canvas.level.cursorY );
		canvas.level.piece = new int[] { 0, 0, 1, 0, 0, 1 };
		// 35 is the code of the '#' key.
		press( 35 );
		assertArrayEquals( new int[] { 0, 0, 0, 1, -1, 0 }, canvas.level.piece );
	}

	@Test
	public void test3PlacementOnlyOnFreeFieldCells()
	{
		setBoard( "#PIS1L.", ".......", ".FJBE.." );
		LevelBoard level = canvas.level;
		// a hole, each item that cannot be covered, and off the board
		for( int x = 0; x < 6; x++ )
		{
			// Row 0 in turn: a hole, a peg, iron, stone, a bubble and a leaf.
			place( x, 0, 2, 0, 0 );
		}
		// The second cell falls off the board, so neither cell is placed.
		place( 6, 2, 2, 0, 0, 1, 0 );
		assertArrayEquals( new int[7], level.block[0] );
		assertArrayEquals( new int[7], level.block[2] );
		// field and the items that can be covered
		place( 1, 2, 2, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0 );
		assertArrayEquals( new int[] { 0, 2, 2, 2, 2, 2, 0 }, level.block[2] );
		// not on a block
		place( 0, 2, 3, 0, 0, 1, 0 );
		assertEquals( 0, level.block[2][0] );
	}

	@Test
	public void test4BlockBesideABubbleTakesItsColour()
	{
		// a flower left on each board keeps the level going
		setBoard( "..3", "..F" );
		// Only the cell at 1, 0 touches the bubble at 2, 0.
		place( 0, 0, 1, 0, 0, 1, 0, 0, 1 );
		assertArrayEquals( new int[] { 1, 3, 0 }, canvas.level.block[0] );
		assertEquals( 1, canvas.level.block[1][0] );
	}

	@Test
	public void test5GroupsOverTwoFlowersOrTwoLeavesGo()
	{
		setBoard( "FF.F", "L..L", "F..F" );
		LevelBoard level = canvas.level;
		int score = canvas.currentScore;
		// one flower is not enough; the same colour beside it joins the group
		place( 0, 0, 1, 0, 0 );
		assertEquals( 1, level.block[0][0] );
		place( 1, 0, 1, 0, 0 );
		assertEquals( "..", new String( level.map[0], 0, 2 ) );
		assertArrayEquals( new int[4], level.block[0] );
		// Two blocks at 10 and two freed elves at 100.
		assertEquals( score + 2 * 10 + 2 * 100, canvas.currentScore );
		// another colour does not join
		place( 3, 0, 2, 0, 0 );
		place( 2, 0, 3, 0, 0 );
		assertEquals( 2, level.block[0][3] );
		// two leaves: the blocks between them go, the leaves stay
		place( 1, 1, 4, 0, 0, 1, 0 );
		assertArrayEquals( new int[4], level.block[1] );
		assertEquals( "L..L", new String( level.map[1] ) );
	}

	@Test
	public void test6RemovedBlocksActivateTheirItems()
	{
		setBoard( "FFJE..", "P...I.", "FBF...", "I.BSF.", "..SF.F" );
		LevelBoard level = canvas.level;
		level.energy = 0;
		int score = canvas.currentScore;
		// flowers, a jar and energy under the group; the peg beside it goes
		place( 0, 0, 1, 0, 0, 1, 0, 2, 0, 3, 0 );
		assertEquals( "......", new String( level.map[0] ) );
		assertEquals( '.', level.map[1][0] );
		assertEquals( 50, level.energy );
		// Four blocks at 10, two elves at 100 and the jar at 500.
		assertEquals( score + 4 * 10 + 2 * 100 + 500, canvas.currentScore );
		// the bomb under the group sets off the next: stone goes, iron stays, flowers open
		level.block[3][1] = 4;
		// The group covers two flowers and the bomb at 1, 2. The blast removes the colour 4 block,
		// whose bomb at 2, 3 clears the stones at 3, 3 and 2, 4 and opens the flower at 3, 4.
		place( 0, 2, 2, 0, 0, 1, 0, 2, 0 );
		assertEquals( "....I.", new String( level.map[1] ) );
		assertEquals( "......", new String( level.map[2] ) );
		assertEquals( "I...F.", new String( level.map[3] ) );
		assertEquals( ".....F", new String( level.map[4] ) );
		assertEquals( 0, level.block[3][1] );
	}

	@Test
	public void test7AllElvesFreedLoadsTheNextLevel() throws Exception
	{
		setBoard( "FF." );
		place( 0, 0, 1, 0, 0, 1, 0 );
		assertEquals( 2, canvas.levelIndex );
		assertEquals( 1, canvas.screenState );
		waitFor( () -> canvas.screenState == 2 );
		// Level two has a 120 s time limit.
		assertEquals( 120, canvas.level.time );
	}

	@Test
	public void test8TimeUpEntersTheScoreAndShowsGameOver() throws Exception
	{
		canvas.currentScore = 1234;
		// Time runs out at the next second.
		canvas.level.time = 1;
		waitFor( () -> canvas.screenState == 6 );
		assertEquals( 1234, canvas.score[0] );
		waitFor( () -> canvas.tick == 58 );
		press( SELECT );
		assertEquals( 4, canvas.menuState );
		assertEquals( 1234, canvas.currentScore );
		// the score list is in the record store
		canvas.score = new int[6];
		new SaveStore( canvas ).load();
		assertEquals( 1234, canvas.score[0] );
		press( RIGHT_SOFT );
	}

	@Test
	public void test9PassingTheLastLevelEndsTheGame() throws Exception
	{
		playFromNewGameMenu( 0 );
		// There is no level 4 file, so passing this level wins the game.
		canvas.levelIndex = 3;
		setBoard( "FF." );
		place( 0, 0, 1, 0, 0, 1, 0 );
		assertEquals( 6, canvas.screenState );
		// New Game restarts the score: two blocks and two elves make 220, below the 1234 from
		// test8.
		assertEquals( 220, canvas.score[1] );
	}
}
