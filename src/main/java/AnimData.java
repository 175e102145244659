// an animation read from a .ani file: the images it uses and the frames of each state
public final class AnimData
{
	int imageCount;
	String[] imageNames;
	// frames[state][i] is the image index of frame i
	int[][] frames;

	// plain text, tokens split by white space: image count, the image names,
	// state count, then per state its frame count and the image index of each frame
	public final void load( byte[] data )
	{
		String text = new String( data );
		// A one-element array, so that next can move the read position for its caller.
		int[] pos = new int[1];
		imageCount = Integer.parseInt( next( text, pos ) );
		imageNames = new String[ imageCount ];
		for( int i = 0; i < imageCount; i++ )
		{
			imageNames[i] = next( text, pos );
		}
		frames = new int[ Integer.parseInt( next( text, pos ) ) ][];
		for( int s = 0; s < frames.length; s++ )
		{
			frames[s] = new int[ Integer.parseInt( next( text, pos ) ) ];
			for( int i = 0; i < frames[s].length; i++ )
			{
				frames[s][i] = Integer.parseInt( next( text, pos ) );
			}
		}
	}

	// the token starting at or after pos[0]; pos[0] moves past it
	private static String next( String text, int[] pos )
	{
		int start = pos[0];
		// Every character up to and including a space separates tokens, so tabs and line breaks do
		// too. At the end of the text charAt throws, so a file with too few tokens fails here.
		while( text.charAt( start ) <= ' ' )
		{
			start++;
		}
		int end = start;
		while( end < text.length() && text.charAt( end ) > ' ' )
		{
			end++;
		}
		pos[0] = end;
		return text.substring( start, end );
	}
}
