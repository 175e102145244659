/*
 * Runs the game's front end on one MIDP canvas. A worker thread ticks about every 50 ms: it
 * advances the timed screens and the level, then asks for a repaint. Key callbacks move through
 * the menus, and paint draws whatever screenState selects. The screens are logo (3), music
 * question (4), title (5), main menu (0) with its sub menus kept in menuState, loading (1), the
 * game (2) and a game-over screen (6). Every screen change calls setScreen and then loadScreen;
 * paintable stays false until the new screen's images are requested, so paint skips frames during
 * the switch.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{

	/**
	 * Owning MIDlet; used here only to end the game from the main menu's exit entry.
	 */
	GameMain midlet;
	/**
	 * Worker thread running run(); its monitor is also the one run waits on between frames.
	 */
	Thread thread;
	/**
	 * Loop flag for run; set true in the constructor and checked before each frame.
	 */
	boolean running;
	/**
	 * Cleared by setScreen and loadScreen while a screen changes; paint draws nothing while it is
	 * false.
	 */
	boolean paintable;
	
	Font largeFont;
	Font smallFont;
	ResourceReader audio = new ResourceReader();
	/**
	 * Supplies the .ani animation data read by loadScreen; it is cleared by freeScreen on each
	 * screen change.
	 */
	ObjectPool objPool = new ObjectPool('b', 30);
	
	
	/**
	 * Frame counter shared by the logo, music question, loading and game-over screens; each gives
	 * it its own range, so most transitions reset it to 0.
	 */
	int tick;
	/**
	 * Counts the frames the game-over scroll holds at tick 39; once it passes 20 the scroll
	 * resumes.
	 */
	int blinkCount;	

	public GameCanvas(GameMain midlet) 
	{
		running   = true;
		paintable = true;
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		this.midlet = midlet;
		thread = new Thread(this);
		thread.start();
		tick 		= 0;
		blinkCount 	= 0;
		setFullScreenMode(true);
		rand = new Random( System.currentTimeMillis() );
		
		// Screen 3 is the logo; run counts tick up to 20 on it and then moves on to the music
		// question.
		setScreen( 3 );  // start with the logo screen
		loadScreen();    // load screen img
		
		// Stored data, if present, is read before the first menu so the values SaveStore fills in
		// on this canvas are already set.
		SaveStore save = new SaveStore( this );
		if( save.hasData() ) { 
			save.load();
		}
		
		try 
		{
			// Glyph sheet indexed by charIndex; if it can't be created the exception is ignored
			// and fontImage stays null.
			fontImage = Image.createImage("/f.png");
		} catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Loads "/music" + index + ".mid", so index 2 gives "/music2.mid", then starts it; tracks 3
	 * and 4 get play(false) and every other index play(true).
	 */
	public final void playMusic( int index )
	{
		audio.load( "/music" + String.valueOf(index) + ".mid");
		if( index == 4 || index == 3 )
		{
			audio.play( false );
		}
		else
		{
			audio.play( true );
		}
	}
	
	// load images which are
	// necessary for the score list...
	private void loadScoreImages()
	{
		// Ten label images s0 to s9 and ten digit images b0 to b9; paint uses labels 1 to 6 for
		// the six score rows and the digits through drawNumber.
		scoreLabels = new Image[10];
		for( int k = 0; k < scoreLabels.length; k++ ) {
			scoreLabels[k] = getImg( "/menu/s" + String.valueOf(k) + ".png" );
		}
		scoreBar = getImg( "/menu/mhp.png" );
		digitImages = new Image[10];
		for( int l = 0; l < digitImages.length; l++ ) {
			digitImages[l] = getImg( "/menu/b" + String.valueOf(l) + ".png" );
		}
	}
	
	// remove the images
	// of the score list
	private void freeScoreImages()
	{
		// These images sit outside freeScreen's reach, so the back key on the score list calls
		// this to release them.
		digitImages = null;
		scoreLabels = null;
		scoreBar = null;
		System.gc();
	}

	// load screen based image for
	// each scene...
	public final synchronized void loadScreen()
	{
		// The method holds the canvas lock, which paint also needs, so no frame starts mid-load;
		// paintable stays false until the end.
		paintable = false;
		// Only one screen's images are held at a time: everything from the previous screen is
		// released before the new one is read.
		freeScreen();
		
		// Screen 2 and any value without a case fall to default and load nothing, so switching to
		// the game only frees the previous screen's images.
		switch( screenState )
		{
			// main menu
			case 0:
				// The main menu loads every sub menu's animation too, because menuState moves
				// between them without calling loadScreen.
				menuBack = getImg( "/menu/menu_back.png" );
				back = getImg( "/menu/back.png" );
				cursorImage = getImg( "/menu/bf_i.png" );
				// Each entry follows one pattern: read the .ani data from objPool, load one image
				// from /menu/ per name it lists, then build a sprite from both.
				startData = new AnimData();
				startData.load( objPool.getResource("mm_0.ani") );
				startFrames = new Image[ startData.imageCount ];
				for( int i = 0; i < startData.imageCount; i++ )
				{
					startFrames[i] = getImg( "/menu/" + startData.imageNames[i] );
				}
				startSprite = new AnimSprite( startData, startFrames, 0 );
				
				// animation of the help entry
				helpData = new AnimData();
				helpData.load( objPool.getResource("mm_1.ani") );
				helpFrames = new Image[ helpData.imageCount ];
				for( int i = 0; i < helpData.imageCount; i++ )
				{
					helpFrames[i] = getImg( "/menu/" + helpData.imageNames[i] );
				}
				helpSprite = new AnimSprite( helpData, helpFrames, 0 );
				
				// animation of the music entry
				musicData = new AnimData();
				musicData.load( objPool.getResource("mm_2.ani") );
				musicFrames = new Image[ musicData.imageCount ];
				for( int i = 0; i < musicData.imageCount; i++ )
				{
					musicFrames[i] = getImg( "/menu/" + musicData.imageNames[i] );
				}
				musicSprite = new AnimSprite( musicData, musicFrames, 0 );
				
				// animation of the score entry
				scoreData = new AnimData();
				scoreData.load( objPool.getResource("mm_3.ani") );
				scoreFrames = new Image[ scoreData.imageCount ];
				for( int i = 0; i < scoreData.imageCount; i++ )
				{
					scoreFrames[i] = getImg( "/menu/" + scoreData.imageNames[i] );
				}
				scoreSprite = new AnimSprite( scoreData, scoreFrames, 0 );
				
				// animation of the exit entry
				exitData = new AnimData();
				exitData.load( objPool.getResource("mm_4.ani") );
				exitFrames = new Image[ exitData.imageCount ];
				for( int i = 0; i < exitData.imageCount; i++ )
				{
					exitFrames[i] = getImg( "/menu/" + exitData.imageNames[i] );
				}
				exitSprite = new AnimSprite( exitData, exitFrames, 0 );
				
				// animation of the new game menu
				newGameData = new AnimData();
				newGameData.load( objPool.getResource("mm_5.ani") );
				newGameFrames = new Image[ newGameData.imageCount ];
				for( int i = 0; i < newGameData.imageCount; i++ )
				{
					newGameFrames[i] = getImg( "/menu/" + newGameData.imageNames[i] );
				}
				newGameSprite = new AnimSprite( newGameData, newGameFrames, 0 );
				
				// animation of the help menu
				helpMenuData = new AnimData();
				helpMenuData.load( objPool.getResource("mm_6.ani") );
				helpMenuFrames = new Image[ helpMenuData.imageCount ];
				for( int i = 0; i < helpMenuData.imageCount; i++ )
				{
					helpMenuFrames[i] = getImg( "/menu/" + helpMenuData.imageNames[i] );
				}
				helpMenuSprite = new AnimSprite( helpMenuData, helpMenuFrames, 0 );
				
				// animation of the music menu
				musicMenuData = new AnimData();
				musicMenuData.load( objPool.getResource("mm_7.ani") );
				musicMenuFrames = new Image[ musicMenuData.imageCount ];
				for( int i = 0; i < musicMenuData.imageCount; i++ )
				{
					musicMenuFrames[i] = getImg( "/menu/" + musicMenuData.imageNames[i] );
				}
				musicMenuSprite = new AnimSprite( musicMenuData, musicMenuFrames, 0 );
			break;
			
			// loading screen
			case 1:
				
				// The spirit animation runs along the loading bar; its frames come from /ad/.
				spiritData = new AnimData();
				spiritData.load( objPool.getResource("spirit.ani") );
				spiritFrames = new Image[ spiritData.imageCount ];
				for( int i = 0; i < spiritData.imageCount; i++ )
				{
					spiritFrames[i] = getImg( "/ad/" + spiritData.imageNames[i] );
				}
				spiritSprite = new AnimSprite( spiritData, spiritFrames, 0 );	
				break;
				
			// logo
			case 3:
				// Two logo frames; paint shows the first for tick 0 to 8 and the second for tick 9
				// to 19.
				logoImages = new Image[2];
				for( int i = 0; i < 2; i++ )
				{
					logoImages[i] = getImg( "/title/log_" + String.valueOf(i) + ".png" );
				}
				break;
				
			// music question
			case 4:
				// Image 0 bobs with tick, image 1 stays fixed and image 2 marks the current
				// choice.
				musicLogoImages = new Image[3];
				for( int i = 0; i < 3; i++ )
				{
					musicLogoImages[i] = getImg( "/title/music_" + String.valueOf(i) + ".png" );
				}
				break;
			
			// title
			case 5:
				titleImage = getImg( "/menu/title.png" );
				break;
				
			// game over
			case 6:
				// The end and any-key images scroll up through a clipped band in paint.
				gameOverBack = getImg( "/menu/GO_back.png" );
				gameOverEnd = getImg( "/menu/GO_end.png" );
				gameOverAnyKey = getImg( "/menu/GO_anykey.png" );
				break;
				
			default:
				break;
		}
		// Set only after every image of the new screen has been requested.
		paintable = true;
	}

	// remove screen images
	// and free up img mem
	private void freeScreen()
	{
		// Nulls every screen field so the images can be collected; the score images are not
		// touched here.
		logoImages = null;
		musicLogoImages = null;
		titleImage = null;
		gameOverBack = null;
		gameOverEnd = null;
		gameOverAnyKey = null;
		// menu background
		menuBack = null;
		back = null;
		cursorImage = null;
		// main menu animations
		startData = null;
		startFrames = null;
		startSprite = null;
		helpData = null;
		helpFrames = null;
		helpSprite = null;
		musicData = null;
		musicFrames = null;
		musicSprite = null;
		scoreData = null;
		scoreFrames = null;
		scoreSprite = null;
		exitData = null;
		exitFrames = null;
		exitSprite = null;
		// sub menu animations
		newGameData = null;
		newGameFrames = null;
		newGameSprite = null;
		helpMenuData = null;
		helpMenuFrames = null;
		helpMenuSprite = null;
		musicMenuData = null;
		musicMenuFrames = null;
		musicMenuSprite = null;
		// loading images
		spiritData = null;
		spiritFrames = null;
		spiritSprite = null;
		// The pool is cleared together with the images so the old screen's animation data goes too
		// before the collector is asked to run.
		objPool.clear();
		System.gc();
	}
	
	// paint holds the same lock and sees no new screen before its images are loaded
	public final synchronized void setScreen( int value )
	{
		paintable = false;
		// The new number is seen at once by run and keyPressed, but paint waits until loadScreen
		// sets paintable again.
		screenState = value;
	}
	
	// load image by string name
	public static Image getImg( String name )
	{
		// Returns null instead of throwing when the resource can't be created; the name is printed
		// to the console first.
		Image img = null;
		try
		{
			img = Image.createImage(name);
		}
		catch( Exception ex )
		{
			System.out.println( name );
			System.out.println("an");
		}
		return img;
	}

	// callback method for key repeat...
	// device keys: 1 up, 2 down, 3 left, 4 right, 5 select, 7 soft key
	public final void keyRepeated(int key)
	{
		// Codes are taken as absolute values, so a code of -1 is handled like 1.
		int keyCode = Math.abs( key );
		// Only directions repeat, each repeat going to keyPressed as a fresh press; holding select
		// or the soft key fires nothing more.
		switch( keyCode )
		{
		// directions
		case Canvas.KEY_NUM2:
		case 1:
		case Canvas.KEY_NUM8:
		case 2:
		case Canvas.KEY_NUM4:
		case 3:
		case Canvas.KEY_NUM6:
		case 4:
			keyPressed( keyCode );
		break;	
		}
	}

	// callback method for key pressed...
	public final void keyPressed(int key)
	{
		int keyCode = Math.abs( key );
		// Dispatch is by screenState first, then on the main menu by menuState: 0 main, 1 new
		// game, 2 help, 3 music, 4 score list, 5 text dialog.
		switch( screenState )
		{
			// main menu
			case 0:
			{
				switch( menuState )
				{
					// main menu...
					case 0:
					{
						switch( keyCode )
						{
							// up & left
							case Canvas.KEY_NUM2:
							case 1:
							case Canvas.KEY_NUM4:
							case 3:
							{
								// The five main entries wrap: up from 0 goes to 4, down from 4
								// goes to 0.
								if( menuCursor > 0 )
								{
									menuCursor = menuCursor - 1;
								}
								else
								{
									menuCursor = 4;
								}
							}
							break;
						
							// down & right
							case Canvas.KEY_NUM8:
							case 2:
							case Canvas.KEY_NUM6:
							case 4:
							{
								if( menuCursor < 4 )
								{
									menuCursor += 1; 
								}
								else
								{
									menuCursor = 0;
								}
							}
							break;	
							
							// menu select ( success )	
							case Canvas.KEY_NUM5:
							case 5:
							{
								switch( menuCursor )
								{
									case 0:
									{
										// Restarting a sub menu's sprite at state 0, frame 0
										// replays its intro each time the menu opens.
										newGameSprite.setState( 0, 0 );
										menuState = 1;
									}
									break;
									
									case 1:
									{
										// menuCursor is reset to 0 for help and music; for new
										// game it is already 0, since that is the new-game entry's
										// number.
										menuCursor = 0;
										helpMenuSprite.setState( 0, 0 );
										menuState = 2;
									}
									break;
									
									case 2:
									{
										menuCursor = 0;
										musicMenuSprite.setState( 0, 0 );
										menuState = 3;
									}
									break;
									
									
									case 3:
									{
										// read data from data store
										// if it exists
										SaveStore save = new SaveStore( this );
										if( save.hasData() )
										{
											save.load();
										}
										
										// Switches to the score list without loadScreen; its
										// images come from loadScoreImages instead.
										menuState = 4;
										// underlineScore false means the score list is shown without the
										// underline.
										underlineScore = false;
										// load necessary menu imgs
										loadScoreImages();
									}
									break;
									
									case 4:
									{
										midlet.exitGame();
									}
									break;
								}
							}
							break;
						}
					}
					break;
					
					
					// new game menu...
					case 1:
					{
						switch( keyCode )
						{
							// up & left
							case Canvas.KEY_NUM2:
							case 1:
							case Canvas.KEY_NUM4:
							case 3:
							{
								// Two entries wrap: up from 0 goes to 1, down from 1 goes to 0.
								if( menuCursor > 0 )
								{
									menuCursor = menuCursor - 1;
								}
								else
								{
									menuCursor = 1;
								}
							}
							break;
						
							// down & right
							case Canvas.KEY_NUM8:
							case 2:
							case Canvas.KEY_NUM6:
							case 4:
							{
								if( menuCursor < 1 )
								{
									menuCursor += 1; 
								}
								else
								{
									menuCursor = 0;
								}
							}
							break;	
							
							// back to main menu
							case 7:
							{
								// menuCursor is left as it is, so the main-menu cursor lands on
								// the entry with the same number, 0 or 1.
								menuState = 0;
								// All five entry sprites restart so the main menu intro plays
								// again.
								startSprite.setState( 0, 0 );
								helpSprite.setState( 0, 0 );
								musicSprite.setState( 0, 0 );
								scoreSprite.setState( 0, 0 );
								exitSprite.setState( 0, 0 );
							}
							break;
							
							// menu select ( success )	
							case Canvas.KEY_NUM5:
							case 5:
							{
								switch( menuCursor )
								{
									case 0:
									{
										// A new game starts at level 1 with score 0; menuCursor
										// stays 0, so run takes the new-game path while loading.
										levelIndex = 1;
										currentScore = 0;
										setScreen( 1 );
										loadScreen();
									}
									break;	
									
									case 1:
									{
										// read data from data store
										// and continue if it exists
										SaveStore save = new SaveStore( this );
										if( save.hasData() )
										{
											save.load();
											setScreen( 1 );
											loadScreen();
										}
									}
									
									default:
										break;
								}
							}
						}
					}
					break;
					
					
					// Help Menu
					case 2:
					{
						switch( keyCode )
						{
							// up & left
							case Canvas.KEY_NUM2:
							case 1:
							case Canvas.KEY_NUM4:
							case 3:
							{
								if( menuCursor > 0 )
								{
									menuCursor = menuCursor - 1;
								}
								else
								{
									menuCursor = 1;
								}
							}
							break;
						
							// down & right
							case Canvas.KEY_NUM8:
							case 2:
							case Canvas.KEY_NUM6:
							case 4:
							{
								if( menuCursor < 1 )
								{
									menuCursor += 1; 
								}
								else
								{
									menuCursor = 0;
								}
							}
							break;	
							
							// back to main menu
							case 7:
							{
								menuState = 0;
								// Back puts the cursor on the entry that opened this sub menu: 1
								// for help, 2 for music, 3 for the score list.
								menuCursor = 1;
								startSprite.setState( 0, 0 );
								helpSprite.setState( 0, 0 );
								musicSprite.setState( 0, 0 );
								scoreSprite.setState( 0, 0 );
								exitSprite.setState( 0, 0 );
							}
							break;
							
							// menu select ( success )	
							case Canvas.KEY_NUM5:
							case 5:
							{
								switch( menuCursor )
								{
									case 0:
									{
										// Both help entries open text dialog state 5 with fixed
										// text; back from the dialog returns to this menu.
										textDialog = new TextDialog();
										textDialog.setText("By connecting blocks with the same color and at least 2 green flowers,"+
												" you eliminate all the blocks connected with the same color."+
												"$The special items will be activated when the blocks that cover them"+
												" are removed."+
												"$When all the elves are released, you will pass the level."+
												"$When the time is up and you still haven't released all the elves,"+
												" the level is over and you have to restart from the beginning."+
												"$Controls:"+
												"$Num 2/UP:Moves the cursor Up"+
												"$Num 8/DOWN:Moves the cursor Down"+
												"$Num 4/LEFT:Moves the cursor Left"+
												"$Num 6/RIGHT:Moves the cursor Right"+
												"$Num 5/SELECT: Place the active item"+
												"$Num #/Select Turn the active item"+
												"$Right Soft Key: Menu"+
												"$Left Soft Key: Cancel"+
												"$Special Items:"+
												"$Use:" +
												"$Special items will accumulate the energy, when the energy"+
												" is completed charged, you can then use the items."+
												"$Bomb: All items next to the bomb will be blowup."+
												"$Flame Block: Place on any blocks have been placed, then flame block"+
												" will remove the blocks covered."+
												"$Map Items:"+
												"$Before the level begins, Map Items will be placed all over the map:"+
												"$Here you can place all kind of blocks." +
												"$Flower: Flowers can be removed with the blocks and will release"+
												" the elves inside them." +
												"$Coin jars: Jars can be removed with the blocks, and players will"+
												" get extra bonus." +
												"$Bomb: Bombs will blow up all the items next to them."+
												"$Energy: Destroy the energy-Items and the energy will move"+
												" to the player."+
												"$Items that can not be covered by blocks."+
												"$Leaves: As soon as you have connected 2 leaves all blocks"+
												" between them will disappear." +
												"$Peg: When blocks are destroyed the pegs connected by blocks"+
												" will also be removed."+
												"$Bubbles: Blocks next to bubbles will turn to their color"+
												" to the one of the bubble."+
												"$Iron Blocks: Can not be removed." +
												"$Stone Blocks: Can only be destroyed by bombs.$", smallFont, 
												240, 320, 40,30,27,26);
										
										menuState = 5;
									}
									break;	
									
									case 1:
									{
										textDialog = new TextDialog();
										textDialog.setText("About:$Example Games$Sample Street 1$00000 Sampletown$" +
												"www.studio.example$All rights reserved \u00a9 2009$", smallFont, 
												240, 320, 40,30,27,26);
										menuState = 5;
									}
									
									default:
										break;
								}
							}
						}
					}
					break;
					
					// music menu
					case 3:
					{
						switch( keyCode )
						{
							// up & left
							case Canvas.KEY_NUM2:
							case 1:
							case Canvas.KEY_NUM4:
							case 3:
							{
								if( menuCursor > 0 )
								{
									menuCursor = menuCursor - 1;
								}
								else
								{
									menuCursor = 1;
								}
							}
							break;
						
							// down & right
							case Canvas.KEY_NUM8:
							case 2:
							case Canvas.KEY_NUM6:
							case 4:
							{
								if( menuCursor < 1 )
								{
									menuCursor += 1; 
								}
								else
								{
									menuCursor = 0;
								}
							}
							break;	
							
							// back to main menu
							case 7:
							{
								menuState = 0;
								menuCursor = 2;
								startSprite.setState( 0, 0 );
								helpSprite.setState( 0, 0 );
								musicSprite.setState( 0, 0 );
								scoreSprite.setState( 0, 0 );
								exitSprite.setState( 0, 0 );
							}
							break;
							
							// menu select ( success )	
							case Canvas.KEY_NUM5:
							case 5:
							{
								switch( menuCursor )
								{
									case 0:
									{
										// Turning music on starts track 0; the check makes a
										// repeated press do nothing.
										if( !musicOn ) {
											musicOn = true;
											playMusic( 0 );
										}
									}
									break;	
									
									case 1:
									{
										if( musicOn ) {
											musicOn = false;
											audio.stop();
										}
									}
									
									default:
										break;
								}
							}
						}
					}
					break;
					
					// score list
					case 4:
					{
						switch( keyCode )
						{
							case 7:
							{
								menuState = 0;
								menuCursor = 3;
								// free memory if necessary
								freeScoreImages();
								startSprite.setState( 0, 0 );
								helpSprite.setState( 0, 0 );
								musicSprite.setState( 0, 0 );
								scoreSprite.setState( 0, 0 );
								exitSprite.setState( 0, 0 );
							}
							break;
						}
					}
					break;
					
					// text dialog
					case 5:
					{
						switch( keyCode )
						{
							case Canvas.KEY_NUM8:
							case 2:
							case Canvas.KEY_NUM6:
							case 4:
							{
								// Pages run from 1 to pageCount; at either end the page stays the
								// same and showPage is called again with it.
								if( textDialog.page < textDialog.pageCount )
								{
									textDialog.page += 1;
								}
								textDialog.showPage( textDialog.page );
							}
							break;
							
							case Canvas.KEY_NUM2:
							case 1:
							case Canvas.KEY_NUM4:
							case 3:
							{
								if( textDialog.page > 1 )
								{
									textDialog.page -= 1;
								}
								textDialog.showPage( textDialog.page );
							}
							break;
							
							case 7:
							{
								menuState = 2;
								// The dialog is dropped here and built anew each time a help entry
								// is chosen.
								textDialog = null;
							}
							break;
						}
					}
					break;
				}
			}
			break;
			
			// music question
			case 4:
			{
				switch( keyCode )
				{
					case Canvas.KEY_NUM2:
					case 1:
					case Canvas.KEY_NUM8:
					case 2:
					case Canvas.KEY_NUM4:
					case 3:
					case Canvas.KEY_NUM6:
					case 4:
					{
						// Any direction toggles musicChoice between 0, which turns music on, and
						// 1, which leaves it off; a negative value moves up by one.
						if( musicChoice <= 0 )
						{
							musicChoice += 1;
						}
						else
						{
							musicChoice = 0;
						}
					}
					break;
			
					case Canvas.KEY_NUM5:
					case 5:
					{
						// Both choices go on to the title, and tick and movingDown are reset, so
						// tick is 0 when later screens start counting, such as loading.
						if( musicChoice == 0 )
						{
							if( !musicOn )
							{
								musicOn = true;
								playMusic( 0 );
							}
							setScreen( 5 );
							loadScreen();
							musicChoice = 0;  
    						tick = 0;
    						movingDown = false;
						}
						else if( musicChoice == 1 )
						{
							// Choosing off only clears musicOn; no stop call is made here.
							if( musicOn )
							{
								musicOn = false;
							}
							setScreen( 5 );
							loadScreen();
							musicChoice = 0;  
    						tick = 0;
    						movingDown = false;
						}
					}
					break;
				}
			}
			break;
			
			// game
			case 2:
			{
				// During play every key goes to the level unchanged.
				level.keyPressed(keyCode);
			}
			break;
				
			// logo
			case 3:
			// Keys are ignored on the logo; only run's timer leaves it.
			break;
			
			// title
			case 5:
			{
				// get into main menu
				setScreen( 0 );
				loadScreen();
			}
			break;
			
			// game over
			case 6:
			{
				// Keys count only once the game-over scroll has stopped at tick 58; earlier
				// presses are ignored.
				if( tick == 58 )
				{
					// reset when game escape...
    				setScreen( 0 );
    				// Goes straight to the score list inside the main menu screen instead of the
    				// main entries.
    				menuState = 4;
    				// underlineScore makes the score list underline the entry equal to currentScore.
    				underlineScore = true;
    				loadScreen();
    				loadScoreImages();
    				// load() sets currentScore to a saved game's score or 0; the underline needs this game's
    				int finished = currentScore;
    				SaveStore save = new SaveStore( this );
    				if( save.hasData() )
    				{
    					save.load();
    				}
    				currentScore = finished;
    				tick = 0;
    				blinkCount = 0;
				}
			}
			break;
		} // end of switch statement
	} // end of void keypressed method

	// callback method for key 
	// released...
	public final void keyReleased(int key)
	{
	}

	// callback method for painting...
	public final synchronized void paint(Graphics g)
	{
		// Draws nothing while a screen change is in progress.
		if( !paintable ) return;
		g.setColor( 0, 0, 0 );
		// The layout assumes a 240 by 320 screen; every position below is a fixed pixel value.
		g.fillRect( 0, 0, 240, 320 );
		g.setFont( smallFont );
		switch( screenState )
		{
			// main menu
			case 0:
				switch( menuState )
				{
					// handle main menu...
					case 0:
					{
						g.drawImage( menuBack, 0, 0, 0 );
						g.drawImage( back, 174, 301, 0 );
						// main menu entry animations
						startSprite.update();
						startSprite.draw( g, 144, 58 );
						if( startSprite.frame == 7 )
						{
							startSprite.setState( 1, 0 );
						}
						helpSprite.update();
						helpSprite.draw( g, 144, 98 );
						if( helpSprite.frame == 9 )
						{
							helpSprite.setState( 1, 0 );
						}
						musicSprite.update();
						musicSprite.draw( g, 144, 140 );
						if( musicSprite.frame == 12 )
						{
							musicSprite.setState( 1, 0 );
						}
						scoreSprite.update();
						scoreSprite.draw( g, 144, 180 );
						if( scoreSprite.frame == 14 )
						{
							scoreSprite.setState( 1, 0 );
						}
						exitSprite.update();
						exitSprite.draw( g, 132, 248 );
						if( exitSprite.frame == 16 )
						{
							exitSprite.setState( 1, 0 );
						}
						
						// Cursor y for entries 0 to 4 is 45, 87, 128, 165 and 235, matching the
						// entry sprites' rows.
						switch( menuCursor )
    					{
    						case 0:
    						{
    							g.drawImage( cursorImage, 42, 45, 0 );
    						}
    						break;
    						
    						case 1:
    						{
    							g.drawImage( cursorImage, 42, 87, 0 );
    						}
    						break;
    						
    						case 2:
    						{
    							g.drawImage( cursorImage, 42, 128, 0 );
    						}
    						break;
    						
    						case 3:
    						{
    							g.drawImage( cursorImage, 42, 165, 0 );
    						}
    						break;
    						
    						case 4:
    						{
    							g.drawImage( cursorImage, 42, 235, 0 );
    						}
    						break;
    					}
					}
					break;
					
					// handle new game menu
					case 1:
					{
						g.drawImage( menuBack, 0, 0, 0 );
						g.drawImage( back, 174, 301, 0 );
						newGameSprite.update();
						newGameSprite.draw( g, 143, 88 );
						// Each sub menu sprite switches to state 1 at frame 10, and its cursor has
						// two spots, at y 55 and 97.
						if( newGameSprite.frame == 10 )
						{
							newGameSprite.setState( 1, 0 );
						}
						
						switch( menuCursor )
    					{
    						case 0:
    						{
    							g.drawImage( cursorImage, 32, 55, 0 );
    						}
    						break;
    						
    						case 1:
    						{
    							g.drawImage( cursorImage, 32, 97, 0 );
    						}
    						break;
    					}
					}
					break;
					
					// handle help menu
					case 2:
					{
						g.drawImage( menuBack, 0, 0, 0 );
						g.drawImage( back, 174, 301, 0 );
						helpMenuSprite.update();
						helpMenuSprite.draw( g, 143, 88 );
						if( helpMenuSprite.frame == 10 )
						{
							helpMenuSprite.setState( 1, 0 );
						}
						
						switch( menuCursor )
    					{
    						case 0:
    						{
    							g.drawImage( cursorImage, 32, 55, 0 );
    						}
    						break;
    						
    						case 1:
    						{
    							g.drawImage( cursorImage, 32, 97, 0 );
    						}
    						break;
    					}
					}
					break;
					
					// handle music menu
					case 3:
					{
						g.drawImage( menuBack, 0, 0, 0 );
						g.drawImage( back, 174, 301, 0 );
						musicMenuSprite.update();
						musicMenuSprite.draw( g, 143, 88 );
						if( musicMenuSprite.frame == 10 )
						{
							musicMenuSprite.setState( 1, 0 );
						}
						
						switch( menuCursor )
    					{
    						case 0:
    						{
    							g.drawImage( cursorImage, 32, 55, 0 );
    						}
    						break;
    						
    						case 1:
    						{
    							g.drawImage( cursorImage, 32, 97, 0 );
    						}
    						break;
    					}
					}
					break;
					
					// handle score list
					case 4:
					{
						g.drawImage( menuBack, 0, 0, 0 );
						g.drawImage( back, 174, 301, 0 );
						// The score sprite is drawn but not updated here, so it shows a still
						// frame as the list's heading.
						scoreSprite.draw( g, 143, 49 );
						
						// Rows are drawn only when the last label image is present.
						if( scoreLabels[9] != null )
						{
							// Row i sits 34 px below row i-1: label 1+i at y 79+34i, bar at
							// 93+34i, number from x 140; row 2 gets label 3 at y 147 and its bar
							// at 161.
							for( int i = 0; i < score.length; i++)
							{
								g.drawImage( scoreLabels[1+i], 51, 79+(i*34), 0 );
								g.drawImage( scoreBar, 73, 93+(i*34), 0 );
								drawNumber( g, digitImages, score[i], 140, 79+(i*34), 10);
							}
							
							// underline the matching score
							if( underlineScore )
							{
								for( int i = 0; i < score.length; i++ )
								{
									// Only the first row whose score equals currentScore is
									// underlined; the bar is 10 px per digit, matching the spacing
									// passed to drawNumber, so 407 gives a 30 px bar at y 94+34i.
									if( currentScore == score[i] )
									{
										g.setColor( 0, 0, 0 );
										g.fillRect( 140, 79+(i*34)+15, (""+currentScore).length()*10, 3 );
										break;
									}
								}
							}
						}
					}
					break;
					
					case 5:
					{
						g.drawImage( menuBack, 0, 0, 0 );
						g.drawImage( back, 174, 301, 0 );
						textDialog.paint( g );
					}
					break;
				}
			break;
			
			// game
			case 2:
				level.paint( g );
			break;
				
			// logo
			case 3:
				g.setColor( 255, 255, 255 );
				g.fillRect(0,0,240,320);
				
				// tick 0 to 8 shows image 0 and 9 to 19 image 1; at 20 only the white fill appears
				// before run moves on.
				if( tick < 9 )
				{
					g.drawImage( logoImages[0], 0, 143, 0 );
				}
				else if( tick < 20 )
				{
					g.drawImage( logoImages[1], 0, 143, 0 );
				}
			break;
			
			// title
			case 5:
				g.drawImage( titleImage, 0, 0, 0 );
			break;
			
			// music question
			case 4:
				g.setColor( 255, 255, 255 );
				g.fillRect( 0, 0, 240, 320 );
				// tick swings between 0 and 4 on this screen, so image 0 moves between y 102 and
				// 106; the marker sits at x 139 for choice 0 and 175 for choice 1.
				g.drawImage( musicLogoImages[0], 11, 102+( tick ), 0 );
				g.drawImage( musicLogoImages[1], 133, 139, 0 );
				g.drawImage( musicLogoImages[2], 139+(musicChoice*36), 162, 0 );
			break;
			
			// loading
			case 1:
			{
				g.setColor( 0, 255, 0 );
				// The bar grows 8 px a tick: at tick 25 it is 200 px wide, from x 20 to 220, and
				// the sprite rides 16 px past its end.
				g.fillRect( 20, 200, tick * 8, 5 );
				
				spiritSprite.update();
				spiritSprite.draw( g, 36+(tick * 8), 182 );
				
				g.setColor( 255, 255, 255 );
				g.setFont( largeFont );
				// With HCENTER the text's center sits at 240 minus its width, so it ends half a
				// width short of the right edge; its top is one font height above the bottom.
				g.drawString("LOADING...", 240 - largeFont.stringWidth("LOADING..."),
						320 - largeFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
			}
			break;
			
			// game over
			case 6:
			{
				g.drawImage( gameOverBack, 0, 0, 0 );
				// Only the band from y 240 to 288 is drawn. At tick 0 the end image is at y 300
				// and hidden; at tick 39 it is at 261 while the any-key image is at 288 and still
				// hidden; at 58 they are at 242 and 269. The clip is then reset so later drawing
				// is not cut.
				g.setClip( 0, 240, 240, 48 );
				g.drawImage( gameOverEnd, 71, 300-tick, 0 );
				g.drawImage( gameOverAnyKey, 27, 327-tick, 0 );
				g.setClip(0,0,240,320);
			}
			break;
		} // end of switch
	} // end of paint method

	// get random number
	// with type integer
	public final int randomInt( int value )
	{
		// For a positive value the result is 0 to value-1; randomInt(2) gives 0 or 1. Math.abs is
		// needed because nextInt and so the remainder can be negative; a value of 0 throws
		// ArithmeticException.
		return Math.abs( rand.nextInt() % value );
	}

	/**
	 * Level to load; set to 1 for a new game and read by run at loading ticks 4, 8 and 10.
	 */
	int levelIndex;
	/**
	 * Read by run together with menuCursor to choose saved-game loading.
	 */
	int loadMode;
	/**
	 * Created on the first loading tick, then driven by run and keyPressed during play.
	 */
	LevelBoard level;
	
	// callback method for thread operation
	public final void run()
	{
		// The loop holds the thread's monitor because thread.wait requires it; waiting releases
		// it. The canvas lock used by paint, setScreen and loadScreen is a separate one.
		synchronized(thread)
		{
			while (running)
			{
				try 
				{
					// Screens 0 and 5 have no case: they only repaint and change through keys.
					switch( screenState )
					{
						// logo
						case 3:
						{
							// Each tick adds 1 until 20; the next tick resets it to 0 and loads
							// the music question.
							if( tick < 20 )
							{
								tick += 1;
							}
							else
							{
								tick = 0;
								setScreen( 4 );
								loadScreen();
							}
						}
						break;
						
						// music question
						case 4:
						{
							// tick bounces: it rises from 0 to 4, turns at 4, falls back to 0 and
							// turns again; each turn uses one tick with no change.
							if( movingDown )
							{
								if( tick == 4 )
								{
									movingDown = false;
								}
								else 
								{
									tick += 1;
								}
							}
							else
							{
								if( tick == 0 )
								{
									movingDown = true;
								}
								else
								{
									tick -= 1;
								}
							}
						}
						break;
						
						// game over
						case 6:
						{
							// tick climbs to 39 and holds while blinkCount counts to 20, about 21
							// frames. It then jumps to 40 and climbs to 58, where neither branch
							// changes it, so it stops until a key is pressed.
							if( tick != 39 && tick != 58 )
							{
								tick += 1;
							}
							else
							{
								if( tick == 39 )
								{
									if( blinkCount < 20 )
									{
										blinkCount += 1;
									}
									else
									{
										tick = 40;
									}
								}
							}
						}
						break;
						
						// loading
						case 1:
						{
				    		// set loading time...
				    		if( tick < 25 )
				    		{
				    			// Music is stopped on the first loading tick, before any level
				    			// work.
				    			if( tick == 0 )
				    			{
				    				if( musicOn )
	    							{
				    					audio.stop();
	    							}
				    			}
				    			// tick is raised before the checks, so the steps below see values
				    			// 1 to 25.
				    			tick += 1;
				    			
				    			// Level work is spread over ticks so each frame does at most a
				    			// step or two and the bar keeps moving: 1 create and init, 2
				    			// resources, 4 level, 6 saved game or new game, 8 map, 10 items,
				    			// 12 finish. Every step uses the board created at tick 1.
				    			if( tick == 1 )
				    			{
				    				level = new LevelBoard( this );
				    				level.init();
				    			}
				    			else if( tick == 2 )
				    			{
				    				level.loadResources();
				    			}
				    			else if( tick == 4 )
				    			{
				    				level.loadLevel( levelIndex );
				    			}
				    			else if( tick == 12 )
				    			{
				    				level.finishLoading();
				    			}
				    			
				    			// The saved-game path is taken only when menuCursor
				    			// is still 1 and loadMode is 1. Both are read here, so changing
				    			// either before loading ends changes which path runs.
				    			if( (menuCursor == 1) && (loadMode == 1) )
				    			{
				    				if( tick == 6 )
				    				{
				    					level.loadSavedGame();
				    				}
				    				System.out.println("SB");
				    			}
				    			else
				    			{
				    				if( tick == 6 )
				    				{
				    					level.newGame();
				    				}
				    				else if( tick == 8 )
				    				{
				    					level.loadMap( levelIndex );
				    				}
				    				else if( tick == 10 )
				    				{
				    					level.loadItems( levelIndex );
				    				}
				    				
				    				System.out.println("SA");
				    			}
				    		}
				    		else
				    		{
				    			// After tick 25 the game takes over; loadScreen loads nothing for
				    			// screen 2 but frees the loading sprite.
				    			tick = 0;
				    			paintable = false;
				    			// set screen to game...
				    			setScreen( 2 );
				    			loadScreen(); // free the loading images
				    			System.gc();
			    				// Track 1 or 2 is picked at random and played only when music is
			    				// on.
			    				levelTrack = randomInt(2)+1;
			    				if( musicOn )
    							{
			    					playMusic(levelTrack);
    							}
				    		}
						}
						break;
						
						// game
						case 2:
						{
							level.update();
						}
						break;
					}
					
					// Every screen gets a repaint each pass, about every 50 ms; an exception
					// anywhere in the pass is swallowed and the loop goes on with the next pass.
					repaint();
					thread.wait(50); // frame delay in ms
				}
				catch(Exception ex) {
					
				}
			}// end of while...
		}// end of sync...
	}// end of run method

	/**
	 * Empty overrides; hiding or showing the canvas pauses nothing.
	 */
	protected final void showNotify() {}
	protected final void hideNotify() {}
	
	// index of a character in the font image
	public static int charIndex( char c )
	{
		// Digits map to 0-9, 'A'-'Z' to 10-35, 'a'-'z' to 36-61 and the listed symbols to 62-79;
		// 'C' gives 12 and 'c' gives 38. Any other character, a space included, returns 0, the
		// same index as '0'.
		int index = 0;
		switch( c )
		{
			case '0':
				index = 0;
			break;
			
			case '1':
				index = 1;
			break;
					
			case '2':
				index = 2;
			break;
			
			case '3':
				index = 3;
			break;
			
			case '4':
				index = 4;
			break;
			
			case '5':
				index = 5;
			break;
			
			case '6':
				index = 6;
			break;
			
			case '7':
				index = 7;
			break;
			
			case '8':
				index = 8;
			break;
			
			case '9':
				index = 9;
			break;
			
			case 'A':
				index = 10;
			break;
			
			case 'B':
				index = 11;
			break;
			
			case 'C':
				index = 12;
			break;
			
			case 'D':
				index = 13;
			break;
			
			case 'E':
				index = 14;
			break;
			
			case 'F':
				index = 15;
			break;
			
			case 'G':
				index = 16;
			break;
			
			case 'H':
				index = 17;
			break;
			
			case 'I':
				index = 18;
			break;
			
			case 'J':
				index = 19;
			break;
			
			case 'K':
				index = 20;
			break;
			
			case 'L':
				index = 21;
			break;
			
			case 'M':
				index = 22;
			break;
			
			case 'N':
				index = 23;
			break;
			
			case 'O':
				index = 24;
			break;
			
			case 'P':
				index = 25;
			break;
			
			case 'Q':
				index = 26;
			break;
			
			case 'R':
				index = 27;
			break;
			
			case 'S':
				index = 28;
			break;
			
			case 'T':
				index = 29;
			break;
			
			case 'U':
				index = 30;
			break;
			
			case 'V':
				index = 31;
			break;
			
			case 'W':
				index = 32;
			break;
			
			case 'X':
				index = 33;
			break;
			
			case 'Y':
				index = 34;
			break;
			
			case 'Z':
				index = 35;
			break;
			
			case 'a':
				index = 36;
			break;
			
			case 'b':
				index = 37;
			break;
			
			case 'c':
				index = 38;
			break;
			
			case 'd':
				index = 39;
			break;
			
			case 'e':
				index = 40;
			break;
			
			case 'f':
				index = 41;
			break;
			
			case 'g':
				index = 42;
			break;
			
			case 'h':
				index = 43;
			break;
			
			case 'i':
				index = 44;
			break;
			
			case 'j':
				index = 45;
			break;
			
			case 'k':
				index = 46;
			break;
			
			case 'l':
				index = 47;
			break;
			
			case 'm':
				index = 48;
			break;
			
			case 'n':
				index = 49;
			break;
			
			case 'o':
				index = 50;
			break;
			
			case 'p':
				index = 51;
			break;
			
			case 'q':
				index = 52;
			break;
			
			case 'r':
				index = 53;
			break;
			
			case 's':
				index = 54;
			break;
			
			case 't':
				index = 55;
			break;
			
			case 'u':
				index = 56;
			break;
			
			case 'v':
				index = 57;
			break;
			
			case 'w':
				index = 58;
			break;
			
			case 'x':
				index = 59;
			break;
			
			case 'y':
				index = 60;
			break;
			
			case 'z':
				index = 61;
			break;
			
			case ',':
				index = 62;
			break;
					
			case '.':
				index = 63;
			break;
			
			case '!':
				index = 64;
			break;
			
			case '?':
				index = 65;
			break;
			
			case ':':
				index = 66;
			break;
			
			case '(':
				index = 67;
			break;
			
			case ')':
				index = 68;
			break;
			
			case '@':
				index = 69;
			break;
			
			case '[':
				index = 70;
			break;
			
			case ']':
				index = 71;
			break;
			
			case '~':
				index = 72;
			break;
			
			case '\u2018':
				index = 73;
			break;
			
			case '*':
				index = 74;
			break;
			
			case '=':
				index = 75;
			break;
			
			case '>':
				index = 76;
			break;
			
			case '/':
				index = 77;
			break;
			
			case '-':
				index = 78;
			break;
			
			case '\u00A9':
				index = 79;
			break;
		}
		return index;
	}
	
	// draw a number of up to five digits
	// with one image per digit
	public static void drawNumber( Graphics g, Image[] digits, 
			int value, int x, int y, int spacing )
	{
		// Negative values and values above 99999 draw nothing. Digits are drawn left to right,
		// spacing px apart; for example, 407 draws digits[4], digits[0] and digits[7] at x,
		// x + spacing and x + 2 * spacing.
		if( value >= 0 )
		{
			if( value < 10 )
			{
				g.drawImage( digits[value], x, y, 0 );
			}
			else if( (value >= 10) && (value <= 99) )
			{
				g.drawImage( digits[value/10], x, y, 0 );
				g.drawImage( digits[value%10], x + spacing, y, 0 );
			}
			else if( (value >= 100) && (value <= 999) )
			{
				g.drawImage( digits[value/100], x, y, 0 );
				g.drawImage( digits[(value%100)/10], x + spacing, y, 0 );
				g.drawImage( digits[(value%100)%10], x + (spacing*2), y, 0 );
			}
			else if( (value >= 1000) && (value <= 9999) )
			{
				g.drawImage( digits[value/1000], x, y, 0 );
				g.drawImage( digits[(value%1000)/100], x + spacing, y, 0 );
				g.drawImage( digits[((value%1000)%100)/10], x + (spacing*2), y, 0 );
				g.drawImage( digits[((value%1000)%100)%10], x + (spacing*3), y, 0 );
			}
			else if( (value >= 10000) && (value <= 99999) )
			{
				// Each place is pulled out with / and %: 40715 draws digits 4, 0, 7, 1 and 5.
				g.drawImage( digits[value/10000], x, y, 0 );
				g.drawImage( digits[(value%10000)/1000], x + spacing, y, 0 );
				g.drawImage( digits[((value%10000)%1000)/100], x + (spacing*2), y, 0 );
				g.drawImage( digits[(((value%10000)%1000)%100)/10], x + (spacing*3), y, 0 );
				g.drawImage( digits[(((value%10000)%1000)%100)%10], x + (spacing*4), y, 0 );
			}
		}
	}
	
	// variables
    Image[] scoreLabels;
    Image[] digitImages;
    Image scoreBar;
	/**
	 * Six high-score values, one per row of the score list.
	 */
	int[] score = new int[6];
	/**
	 * Highlighted entry: 0 to 4 in the main menu, 0 or 1 in the sub menus; run also reads it while
	 * loading.
	 */
	int menuCursor;
	/**
	 * Sub menu of screen 0: 0 main, 1 new game, 2 help, 3 music, 4 score list, 5 text dialog.
	 */
	int menuState;
	AnimData 	spiritData;
	Image[]		spiritFrames;
	AnimSprite 	spiritSprite;
	boolean 		underlineScore;
	/**
	 * Score of the current or just-finished game; the score list compares it against score for the
	 * underline.
	 */
	int currentScore;
	TextDialog textDialog;
	
    // screen images
	Image menuBack;
	Image gameOverBack;
	Image gameOverEnd;
	Image gameOverAnyKey;
	Image back;
	Image cursorImage;
	Image titleImage;
	Image[] logoImages;
	Image[] musicLogoImages;
	
	// main menu entry animations
	AnimData startData;
	Image[] startFrames;
	AnimSprite startSprite;
	
	AnimData helpData;
	Image[] helpFrames;
	AnimSprite helpSprite;
	
	AnimData musicData;
	Image[] musicFrames;
	AnimSprite musicSprite;
	
	AnimData scoreData;
	Image[] scoreFrames;
	AnimSprite scoreSprite;
	
	AnimData exitData;
	Image[] exitFrames;
	AnimSprite exitSprite;
	
	// sub menu animations
	AnimData newGameData;
	Image[] newGameFrames;
	AnimSprite newGameSprite;
	
	AnimData helpMenuData;
	Image[] helpMenuFrames;
	AnimSprite helpMenuSprite;
	
	AnimData musicMenuData;
	Image[] musicMenuFrames;
	AnimSprite musicMenuSprite;
	
	/**
	 * Whether music should play; checked before a track starts on the music screens and when
	 * loading ends.
	 */
	boolean musicOn;
	/**
	 * Track chosen for the level, 1 or 2.
	 */
	int levelTrack;
	/**
	 * Current choice on the music question screen, 0 or 1.
	 */
	int musicChoice;
	
	/**
	 * Seeded from the clock in the constructor.
	 */
	public Random rand;
	static Image fontImage;
	/**
	 * Direction of the music question bob; true while tick rises.
	 */
	boolean movingDown;
	/**
	 * 0 main menu, 1 loading, 2 game, 3 logo, 4 music question, 5 title, 6 game over; in this
	 * class it is written only through setScreen.
	 */
	int screenState;
}// end of class
