import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// plays one state of an AnimData with its images
public final class AnimSprite
{
	AnimData data;
	Image[] images;
	int state;
	// index in the current state's frame list
	int frame;

	public AnimSprite( AnimData data, Image[] images, int state )
	{
		this.data = data;
		this.images = images;
		this.state = state;
	}

	// next frame, wrapping at the end of the state
	public final void update()
	{
		// With three frames the index runs 0, 1, 2, 0.
		frame = (frame + 1) % data.frames[state].length;
	}

	public final void draw( Graphics g, int x, int y )
	{
		g.drawImage( images[ data.frames[state][frame] ], x, y, 0 );
	}

	/**
	 * frame must be below the new state's frame count, because draw indexes with it before update
	 * wraps it.
	 */
	public final void setState( int state, int frame )
	{
		this.state = state;
		this.frame = frame;
	}
}
