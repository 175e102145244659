/*
 * Walks the start sequence and the main menu screens with Host's key presses. Name order makes
 * each test begin where the previous one left the shared canvas, and exit comes last in test9.
 * test6 to test8 instead build AnimData, AnimSprite, TextDialog and SaveStore objects directly and
 * check .ani parsing, frame wrap, text paging and score storage.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// the start and the menu screens, in the order a player meets them
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuTest extends Host
{
	@Test
	public void test1StartRunsLogoMusicQuestionTitleAndAnimatedMenu() throws Exception
	{
		// Screen 4 is the music question. Choice 0 starts the player and moves to screen 5, and
		// the next SELECT reaches the menu.
		waitFor( () -> canvas.screenState == 4 );
		press( RIGHT );
		assertEquals( 1, canvas.musicChoice );
		press( LEFT );
		assertEquals( 0, canvas.musicChoice );
		press( SELECT );
		assertEquals( 5, canvas.screenState );
		assertEquals( Player.STARTED, canvas.audio.player.getState() );
		press( SELECT );
		assertEquals( 0, canvas.screenState );
		// each entry switches to its idle state at the frame its .ani file reaches
		waitFor( () -> canvas.startSprite.state == 1 && canvas.helpSprite.state == 1
				&& canvas.musicSprite.state == 1 && canvas.scoreSprite.state == 1 && canvas.exitSprite.state == 1 );
		// a paint between the game thread's setScreen and loadScreen (logo to music question) skips the frame
		canvas.setScreen( 4 );
		canvas.paint( Image.createImage( 240, 320 ).getGraphics() );
		canvas.loadScreen();
		press( SELECT, SELECT );
		assertEquals( 0, canvas.screenState );
	}

	@Test
	public void test2CursorWrapsAndSoftKeyReturnsFromEachSubmenu()
	{
		canvas.menuCursor = 0;
		press( UP );
		// With five entries the cursor wraps: UP from 0 gives 4, and DOWN from 4 gives 0.
		assertEquals( 4, canvas.menuCursor );
		press( DOWN );
		assertEquals( 0, canvas.menuCursor );
		// entry 0 opens the New Game menu, 1 help, 2 music, 3 the scores
		for( int entry = 0; entry < 4; entry++ )
		{
			mainMenuEntry( entry );
			// Each submenu's menuState is its entry number plus one.
			assertEquals( entry + 1, canvas.menuState );
			press( RIGHT_SOFT );
			assertEquals( 0, canvas.menuState );
		}
	}

	@Test
	public void test3HelpPagesAndAbout()
	{
		mainMenuEntry( 1 );
		press( SELECT );
		assertEquals( 5, canvas.menuState );
		TextDialog help = canvas.textDialog;
		assertTrue( help.pageCount > 2 );
		press( UP );
		// Pages count from 1, and UP on page 1 stays there.
		assertEquals( 1, help.page );
		press( DOWN, RIGHT );
		assertEquals( 3, help.page );
		assertEquals( help.lines.elementAt( 2 * help.linesPerPage ), help.shown[0] );
		for( int i = 0; i < help.pageCount; i++ )
		{
			press( DOWN );
		}
		// Pressing DOWN pageCount times stops on the last page instead of going past it.
		assertEquals( help.pageCount, help.page );
		press( RIGHT_SOFT );
		assertEquals( 2, canvas.menuState );
		press( DOWN, SELECT );
		// The second help entry opens the About text. The two soft keys then return first to help
		// and then to the main menu.
		assertEquals( "About:", canvas.textDialog.shown[0] );
		press( RIGHT_SOFT, RIGHT_SOFT );
		assertEquals( 0, canvas.menuState );
	}

	@Test
	public void test4MusicOffAndOn()
	{
		// Setting the sprite to state 1 first shows that opening the music menu resets it to 0.
		canvas.musicMenuSprite.setState( 1, 0 );
		mainMenuEntry( 2 );
		assertEquals( 0, canvas.musicMenuSprite.state );
		press( DOWN, SELECT );
		assertFalse( canvas.musicOn );
		assertNotEquals( Player.STARTED, canvas.audio.player.getState() );
		press( UP, SELECT );
		assertEquals( Player.STARTED, canvas.audio.player.getState() );
		// Returning to the main menu leaves test5 where it expects to start.
		press( RIGHT_SOFT );
	}

	@Test
	public void test5ScoresOfAFreshStore()
	{
		mainMenuEntry( 3 );
		assertEquals( 4, canvas.menuState );
		// A fresh store holds six zero scores, and at least ten score labels are built.
		assertArrayEquals( new int[6], canvas.score );
		assertNotNull( canvas.scoreLabels[9] );
		press( RIGHT_SOFT );
	}

	@Test
	public void test6AniParsingAndFrameWrap()
	{
		AnimData data = new AnimData();
		// Worked case: 2 image names, then 2 sequences, each a length followed by frame indices.
		// Sequence 0 has length 3 with frames 1 0 1, and sequence 1 has length 1 with frame 0.
		data.load( "2 a.png\tb.png\n2\n3 1 0 1\n1 0\n".getBytes() );
		assertArrayEquals( new String[] { "a.png", "b.png" }, data.imageNames );
		assertArrayEquals( new int[] { 1, 0, 1 }, data.frames[0] );
		assertArrayEquals( new int[] { 0 }, data.frames[1] );
		AnimSprite sprite = new AnimSprite( data, null, 0 );
		sprite.update();
		sprite.update();
		// Two updates move the sprite from frame 0 to 2, and the third wraps back to 0.
		assertEquals( 2, sprite.frame );
		sprite.update();
		assertEquals( 0, sprite.frame );
	}

	@Test
	public void test7TextDialogWrapsAndPages()
	{
		TextDialog dialog = new TextDialog();
		int width = canvas.smallFont.stringWidth( "aaa bbb" );
		int height = canvas.smallFont.getHeight();
		// a box as wide as "aaa bbb" and two lines high
		dialog.setText( "aaa bbb ccc$dd$$e$", canvas.smallFont, 240, 320, 10, 310 - 2 * height, 20, 220 - width );
		assertEquals( 3, dialog.pageCount );
		assertArrayEquals( new String[] { "aaa bbb", "ccc" }, dialog.shown );
		dialog.showPage( 2 );
		assertArrayEquals( new String[] { "dd", "" }, dialog.shown );
		dialog.showPage( 3 );
		assertArrayEquals( new String[] { "e" }, dialog.shown );
	}

	@Test
	public void test8ScoreListWrittenAndRead()
	{
		canvas.score = new int[] { 900, 700, 500, 300, 100, 50 };
		new SaveStore( canvas ).saveScores();
		canvas.score = new int[6];
		// Setting level 3 first means the reset to 1 proves that a store with only scores counts
		// as no saved game.
		canvas.levelIndex = 3;
		new SaveStore( canvas ).load();
		assertArrayEquals( new int[] { 900, 700, 500, 300, 100, 50 }, canvas.score );
		// no game saved: a new one from level 1
		assertEquals( 1, canvas.levelIndex );
		assertEquals( 0, canvas.loadMode );
	}

	@Test
	public void test9ExitEndsTheMidlet()
	{
		Object game = MIDletBridge.getCurrentMIDlet();
		mainMenuEntry( 4 );
		// The exit entry stops the game loop, and the emulator no longer reports this MIDlet as
		// current.
		assertFalse( canvas.running );
		assertNotSame( game, MIDletBridge.getCurrentMIDlet() );
	}
}
