import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the game screen: a board of cells under a HUD strip
public final class LevelBoard
{
	// cell size, the HUD strip's height and the glyph size of the bitmap font, in px
	static final int CELL = 24;
	static final int HUD = 16;
	static final int GLYPH_W = 6;
	static final int GLYPH_H = 8;
	// the map items in the order of their images; the first four can be covered by blocks
	static final String ITEMS = "FJBELPIS1234";
	static final int BLOCK_POINTS = 10;
	static final int ELF_POINTS = 100;
	static final int JAR_POINTS = 500;
	// an energy item charges half of the full energy
	static final int ENERGY_ITEM = 50;
	static final int FULL_ENERGY = 100;
	// the pieces: x, y offsets of their one to four cells
	static final int[][] PIECES = {
		{ 0, 0 },
		{ 0, 0, 1, 0 },
		{ 0, 0, 1, 0, 2, 0 },
		{ 0, 0, 1, 0, 0, 1 },
		{ 0, 0, 1, 0, 0, 1, 1, 1 },
		{ 0, 0, 1, 0, 2, 0, 1, 1 }
	};
	// the four sides of a cell
	static final int[] DX = { 1, -1, 0, 0 };
	static final int[] DY = { 0, 0, 1, -1 };
	static final String[] MENU = { "RESUME", "BOMB", "FLAME BLOCK", "SAVE AND QUIT" };

	GameCanvas canvas;
	Image field;
	Image flame;
	Image[] itemImages;
	Image[] blockImages;

	// the level file: time limit and board rows
	int timeLimit;
	String[] rows;
	// map[y][x]: '#' hole, '.' field, or one of ITEMS; block[y][x]: 0, or a colour 1..4
	char[][] map;
	int[][] block;
	int time;
	int frames;
	int energy;
	int cursorX;
	int cursorY;
	// the active piece and its colour
	int[] piece;
	int colour;
	// the active item: 0 the piece, 1 the player's bomb, 2 the flame block
	int special;
	boolean menuOpen;
	int menuItem;

	public LevelBoard( GameCanvas canvas )
	{
		this.canvas = canvas;
	}

	// a new board has nothing to set up before its resources
	public final void init() {}

	public final void loadResources()
	{
		field = GameCanvas.getImg( "/game/field.png" );
		flame = GameCanvas.getImg( "/game/flame.png" );
		itemImages = new Image[ ITEMS.length() ];
		for( int i = 0; i < itemImages.length; i++ )
		{
			itemImages[i] = GameCanvas.getImg( "/game/item" + i + ".png" );
		}
		blockImages = new Image[5];
		for( int i = 1; i < 5; i++ )
		{
			blockImages[i] = GameCanvas.getImg( "/game/block" + i + ".png" );
		}
	}

	// level file n: the time limit in seconds, then one line per board row
	public final void loadLevel( int n )
	{
		String text = new String( canvas.objPool.getResource( "level" + n + ".txt" ) );
		Vector lines = new Vector();
		int start = 0;
		while( start < text.length() )
		{
			// Lines end at '\n'. trim drops a trailing '\r', and blank lines are skipped, so the
			// first nonblank line is the time limit.
			int end = text.indexOf( '\n', start );
			if( end == -1 )
			{
				end = text.length();
			}
			String line = text.substring( start, end ).trim();
			if( line.length() > 0 )
			{
				lines.addElement( line );
			}
			start = end + 1;
		}
		timeLimit = Integer.parseInt( (String) lines.elementAt( 0 ) );
		rows = new String[ lines.size() - 1 ];
		for( int y = 0; y < rows.length; y++ )
		{
			rows[y] = (String) lines.elementAt( y + 1 );
		}
		// The board width comes from the first row. loadMap reads that many characters from every
		// row, so no row may be shorter.
		map = new char[ rows.length ][ rows[0].length() ];
		block = new int[ rows.length ][ rows[0].length() ];
	}

	public final void newGame()
	{
		energy = 0;
		time = timeLimit;
	}

	// field cells and holes of the level loaded
	public final void loadMap( int n )
	{
		for( int y = 0; y < map.length; y++ )
		{
			for( int x = 0; x < map[y].length; x++ )
			{
				// Only holes are kept here; item letters read as field until loadItems copies them
				// in.
				map[y][x] = rows[y].charAt( x ) == '#' ? '#' : '.';
			}
		}
	}

	// the map items of the level loaded; each flower holds an elf
	public final void loadItems( int n )
	{
		for( int y = 0; y < map.length; y++ )
		{
			for( int x = 0; x < map[y].length; x++ )
			{
				if( ITEMS.indexOf( rows[y].charAt( x ) ) >= 0 )
				{
					map[y][x] = rows[y].charAt( x );
				}
			}
		}
	}

	// the game saved from the in-game menu
	public final void loadSavedGame()
	{
		try
		{
			// Read in the order saveGame writes. The map must already have the saved level's size,
			// since its dimensions decide how many cells are read. A failed read keeps the fields
			// read so far.
			DataInputStream in = new DataInputStream( new ByteArrayInputStream(
					new SaveStore( canvas ).read( SaveStore.GAME ) ) );
			canvas.levelIndex = in.readInt();
			canvas.currentScore = in.readInt();
			time = in.readInt();
			energy = in.readInt();
			for( int y = 0; y < map.length; y++ )
			{
				for( int x = 0; x < map[y].length; x++ )
				{
					map[y][x] = in.readChar();
					// readByte is signed, which still holds the colours 0 to 4.
					block[y][x] = in.readByte();
				}
			}
		}
		catch( Exception ex )
		{
		}
	}

	private void saveGame()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( bytes );
		try
		{
			out.writeInt( canvas.levelIndex );
			out.writeInt( canvas.currentScore );
			out.writeInt( time );
			out.writeInt( energy );
			for( int y = 0; y < map.length; y++ )
			{
				for( int x = 0; x < map[y].length; x++ )
				{
					out.writeChar( map[y][x] );
					out.writeByte( block[y][x] );
				}
			}
		}
		catch( Exception ex )
		{
		}
		new SaveStore( canvas ).saveGame( bytes.toByteArray() );
	}

	public final void finishLoading()
	{
		// a restored game is on the board: the level after it loads normally. The loading screen
		// reads loadMode on every tick before this one, so it is reset here and not earlier.
		canvas.loadMode = 0;
		// The cursor starts mid-board: on an 8 x 8 board at 4, 4.
		cursorX = map[0].length / 2;
		cursorY = map.length / 2;
		nextPiece();
	}

	private void nextPiece()
	{
		piece = PIECES[ canvas.randomInt( PIECES.length ) ];
		colour = 1 + canvas.randomInt( 4 );
	}

	// one second is 20 frames; the time stands still while the menu is open
	public final void update()
	{
		if( menuOpen )
		{
			return;
		}
		frames += 1;
		if( frames == 20 )
		{
			frames = 0;
			time -= 1;
			if( time <= 0 )
			{
				gameOver( 3 );
			}
		}
	}

	public final void keyPressed( int key )
	{
		if( menuOpen )
		{
			menuKey( key );
			return;
		}
		switch( key )
		{
			case Canvas.KEY_NUM2:
			case 1:
				cursorY = Math.max( cursorY - 1, 0 );
				break;

			case Canvas.KEY_NUM8:
			case 2:
				cursorY = Math.min( cursorY + 1, map.length - 1 );
				break;

			case Canvas.KEY_NUM4:
			case 3:
				cursorX = Math.max( cursorX - 1, 0 );
				break;

			case Canvas.KEY_NUM6:
			case 4:
				cursorX = Math.min( cursorX + 1, map[0].length - 1 );
				break;

			// a quarter turn: (x, y) becomes (-y, x)
			case Canvas.KEY_POUND:
			{
				// Offsets may turn negative: { 0,0, 1,0, 0,1 } becomes { 0,0, 0,1, -1,0 }. free
				// and at treat off-board cells as holes.
				int[] turned = new int[ piece.length ];
				for( int i = 0; i < piece.length; i += 2 )
				{
					turned[i] = -piece[i + 1];
					turned[i + 1] = piece[i];
				}
				piece = turned;
			}
			break;

			case Canvas.KEY_NUM5:
			case 5:
				useActiveItem();
				break;

			// left soft key: back to the piece, the energy kept
			case 6:
				special = 0;
				break;

			// right soft key
			case 7:
				menuOpen = true;
				menuItem = 0;
				break;
		}
	}

	private void menuKey( int key )
	{
		switch( key )
		{
			case Canvas.KEY_NUM2:
			case 1:
				menuItem = Math.max( menuItem - 1, 0 );
				break;

			case Canvas.KEY_NUM8:
			case 2:
				menuItem = Math.min( menuItem + 1, MENU.length - 1 );
				break;

			case 6:
				menuOpen = false;
				break;

			case Canvas.KEY_NUM5:
			case 5:
			{
				if( menuItem == 0 )
				{
					menuOpen = false;
				}
				// bomb and flame block only with full energy
				else if( menuItem < 3 )
				{
					// Energy must be exactly full. Energy items are capped at FULL_ENERGY, so two
					// of them reach it.
					if( energy == FULL_ENERGY )
					{
						special = menuItem;
						menuOpen = false;
					}
				}
				else
				{
					// The board is saved before the screen changes away from it.
					saveGame();
					canvas.setScreen( 0 );
					canvas.menuState = 0;
					canvas.loadScreen();
					if( canvas.musicOn )
					{
						canvas.playMusic( 0 );
					}
				}
			}
			break;
		}
	}

	// place the piece, or use the player's bomb or flame block, at the cursor
	private void useActiveItem()
	{
		if( special == 1 )
		{
			explode( cursorX, cursorY );
			energy = 0;
			special = 0;
		}
		else if( special == 2 )
		{
			// The flame block covers the cursor cell and the cells right of and below it, so the
			// cursor may not sit in the last column or row.
			if( cursorX + 1 >= map[0].length || cursorY + 1 >= map.length )
			{
				return;
			}
			for( int i = 0; i < 4; i++ )
			{
				// i = 0..3 gives the offsets (0,0), (1,0), (0,1), (1,1). removeBlock skips cells
				// without a block.
				removeBlock( cursorX + i % 2, cursorY + i / 2 );
			}
			energy = 0;
			special = 0;
		}
		else
		{
			// Every cell is checked before any is placed, so a piece is placed whole or not at
			// all.
			for( int i = 0; i < piece.length; i += 2 )
			{
				if( !free( cursorX + piece[i], cursorY + piece[i + 1] ) )
				{
					return;
				}
			}
			for( int i = 0; i < piece.length; i += 2 )
			{
				int x = cursorX + piece[i];
				int y = cursorY + piece[i + 1];
				block[y][x] = colour;
				// a block next to a bubble takes the bubble's colour
				for( int d = 0; d < 4; d++ )
				{
					// When several bubbles touch the cell, the last in the order right, left,
					// down, up gives the colour.
					char c = at( x + DX[d], y + DY[d] );
					if( c >= '1' && c <= '4' )
					{
						block[y][x] = c - '0';
					}
				}
			}
			// Groups are checked only after all the piece's cells are down, so the new cells join
			// one group.
			removeGroups();
			nextPiece();
		}
		// This also runs after the bomb and the flame block, since both can open flowers.
		if( elvesLeft() == 0 )
		{
			levelPassed();
		}
	}

	// a field cell with no block and no item that cannot be covered
	private boolean free( int x, int y )
	{
		char c = at( x, y );
		// at gives a hole off the board, so block is indexed only inside it. '.' is not in ITEMS,
		// and its index -1 passes the check.
		return c != '#' && ITEMS.indexOf( c ) < 4 && block[y][x] == 0;
	}

	// the map at x, y; a hole outside the board
	private char at( int x, int y )
	{
		if( y < 0 || y >= map.length || x < 0 || x >= map[0].length )
		{
			return '#';
		}
		return map[y][x];
	}

	// a group of one colour that covers two flowers, or touches two leaves, disappears
	private void removeGroups()
	{
		int w = map[0].length;
		boolean[][] seen = new boolean[ map.length ][ w ];
		int[] cells = new int[ map.length * w ];
		for( int y = 0; y < map.length; y++ )
		{
			for( int x = 0; x < w; x++ )
			{
				if( block[y][x] == 0 || seen[y][x] )
				{
					continue;
				}
				// flood the group; cells holds y * w + x of each block in it
				boolean[][] leaf = new boolean[ map.length ][ w ];
				int count = 1;
				int flowers = 0;
				int leaves = 0;
				cells[0] = y * w + x;
				seen[y][x] = true;
				for( int i = 0; i < count; i++ )
				{
					int cx = cells[i] % w;
					int cy = cells[i] / w;
					if( map[cy][cx] == 'F' )
					{
						flowers++;
					}
					for( int d = 0; d < 4; d++ )
					{
						int nx = cx + DX[d];
						int ny = cy + DY[d];
						// at gives '#' off the board, so neither branch indexes outside it. A leaf
						// cell never holds a block, because free refuses it.
						if( at( nx, ny ) == 'L' && !leaf[ny][nx] )
						{
							leaf[ny][nx] = true;
							leaves++;
						}
						else if( at( nx, ny ) != '#' && !seen[ny][nx] && block[ny][nx] == block[y][x] )
						{
							seen[ny][nx] = true;
							cells[count++] = ny * w + nx;
						}
					}
				}
				// Flowers count under the group's blocks; leaves count beside them.
				if( flowers >= 2 || leaves >= 2 )
				{
					for( int i = 0; i < count; i++ )
					{
						removeBlock( cells[i] % w, cells[i] / w );
					}
				}
			}
		}
	}

	// the block goes with the pegs beside it, and the item it covered activates
	private void removeBlock( int x, int y )
	{
		// A cell without a block does nothing, so a cell reached twice by bombs scores only once.
		if( block[y][x] == 0 )
		{
			return;
		}
		block[y][x] = 0;
		canvas.currentScore += BLOCK_POINTS;
		for( int d = 0; d < 4; d++ )
		{
			if( at( x + DX[d], y + DY[d] ) == 'P' )
			{
				map[y + DY[d]][x + DX[d]] = '.';
			}
		}
		activate( x, y );
	}

	// the item at x, y goes: a flower frees its elf, a jar pays, energy charges, a bomb explodes
	private void activate( int x, int y )
	{
		char c = map[y][x];
		if( c == '#' || c == 'I' )
		{
			return;
		}
		// The cell becomes field before a bomb goes off, so a blast that reaches it again finds no
		// bomb. Stone, pegs, leaves and bubbles also become field, with no points.
		map[y][x] = '.';
		switch( c )
		{
			case 'F':
				canvas.currentScore += ELF_POINTS;
				break;

			case 'J':
				canvas.currentScore += JAR_POINTS;
				break;

			case 'E':
				energy = Math.min( energy + ENERGY_ITEM, FULL_ENERGY );
				break;

			case 'B':
				explode( x, y );
				break;
		}
	}

	// blocks and items around x, y go, stone too; iron stays
	private void explode( int x, int y )
	{
		// The 3 x 3 square around x, y, itself included. Blocks go with their items and uncovered
		// items activate, so bombs chain.
		for( int cy = y - 1; cy <= y + 1; cy++ )
		{
			for( int cx = x - 1; cx <= x + 1; cx++ )
			{
				if( at( cx, cy ) == '#' )
				{
					continue;
				}
				if( block[cy][cx] != 0 )
				{
					removeBlock( cx, cy );
				}
				else
				{
					activate( cx, cy );
				}
			}
		}
	}

	// flowers not yet opened
	private int elvesLeft()
	{
		int elves = 0;
		for( int y = 0; y < map.length; y++ )
		{
			for( int x = 0; x < map[y].length; x++ )
			{
				if( map[y][x] == 'F' )
				{
					elves++;
				}
			}
		}
		return elves;
	}

	// the next level through the loading screen; after the last one the game is won
	private void levelPassed()
	{
		// The existence of the next level file is checked first. With none, the game is won and
		// track 4 plays.
		if( canvas.objPool.getResource( "level" + (canvas.levelIndex + 1) + ".txt" ) == null )
		{
			gameOver( 4 );
			return;
		}
		canvas.levelIndex += 1;
		canvas.tick = 0;
		canvas.setScreen( 1 );
		canvas.loadScreen();
	}

	// the score enters the six best, highest first, and the game-over screen follows
	private void gameOver( int track )
	{
		if( canvas.musicOn )
		{
			canvas.playMusic( track );
		}
		int[] score = canvas.score;
		// Scores move down one place from the end while they are lower than the new one. With {
		// 500, 300, 0, 0, 0, 0 } and 400, i stops at 1, the 300 moves to 2 and the last 0 drops
		// out. An equal score goes below the old one. A score not higher than the last is not
		// entered.
		int i = score.length;
		while( i > 0 && score[i - 1] < canvas.currentScore )
		{
			if( i < score.length )
			{
				score[i] = score[i - 1];
			}
			i--;
		}
		if( i < score.length )
		{
			score[i] = canvas.currentScore;
		}
		new SaveStore( canvas ).saveScores();
		canvas.tick = 0;
		canvas.blinkCount = 0;
		canvas.setScreen( 6 );
		canvas.loadScreen();
	}

	public final void paint( Graphics g )
	{
		// The board is centred on the 240 x 320 screen below the HUD: eight 24 px columns give
		// left = 24.
		int left = (240 - map[0].length * CELL) / 2;
		int top = HUD + (320 - HUD - map.length * CELL) / 2;
		drawText( g, "TIME " + time + " ELVES " + elvesLeft() + " SCORE " + canvas.currentScore
				+ " ENERGY " + energy, 3, (HUD - GLYPH_H) / 2 );
		for( int y = 0; y < map.length; y++ )
		{
			for( int x = 0; x < map[y].length; x++ )
			{
				if( map[y][x] == '#' )
				{
					continue;
				}
				g.drawImage( field, left + x * CELL, top + y * CELL, 0 );
				int item = ITEMS.indexOf( map[y][x] );
				if( item >= 0 )
				{
					// Items sit 4 px in from the cell corner, and a block is drawn over its item.
					g.drawImage( itemImages[item], left + x * CELL + 4, top + y * CELL + 4, 0 );
				}
				if( block[y][x] != 0 )
				{
					g.drawImage( blockImages[ block[y][x] ], left + x * CELL, top + y * CELL, 0 );
				}
			}
		}
		// the active item at the cursor
		int cx = left + cursorX * CELL;
		int cy = top + cursorY * CELL;
		if( special == 1 )
		{
			g.drawImage( itemImages[2], cx + 4, cy + 4, 0 );
		}
		else if( special == 2 )
		{
			g.drawImage( flame, cx, cy, 0 );
		}
		else
		{
			for( int i = 0; i < piece.length; i += 2 )
			{
				g.drawImage( blockImages[colour], cx + piece[i] * CELL, cy + piece[i + 1] * CELL, 0 );
			}
		}
		g.setColor( 255, 255, 255 );
		g.drawRect( cx, cy, CELL - 1, CELL - 1 );
		if( menuOpen )
		{
			g.setColor( 0, 0, 96 );
			g.fillRect( 40, 110, 160, MENU.length * 16 + 8 );
			g.setColor( 200, 0, 0 );
			g.fillRect( 44, 114 + menuItem * 16, 152, 14 );
			for( int i = 0; i < MENU.length; i++ )
			{
				drawText( g, MENU[i], 50, 117 + i * 16 );
			}
		}
	}

	// text in the bitmap font: one glyph of the font image per character, spaces left blank
	private void drawText( Graphics g, String text, int x, int y )
	{
		for( int i = 0; i < text.length(); i++ )
		{
			if( text.charAt( i ) != ' ' )
			{
				// The clip shows one glyph cell. The whole font image is drawn shifted left by the
				// glyph's index, so only that glyph lands in the clip.
				g.setClip( x + i * GLYPH_W, y, GLYPH_W, GLYPH_H );
				g.drawImage( GameCanvas.fontImage,
						x + (i - GameCanvas.charIndex( text.charAt( i ) )) * GLYPH_W, y, 0 );
			}
		}
		// This restores the full screen for the drawing that follows.
		g.setClip( 0, 0, 240, 320 );
	}
}
