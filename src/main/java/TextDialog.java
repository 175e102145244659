import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// a paged text box: "$" starts a new line, long lines wrap to the box width
public final class TextDialog
{
	Font font;
	int left;
	int top;
	// every wrapped line, and how many fit one page
	Vector lines = new Vector();
	int linesPerPage;
	int page;
	int pageCount;
	// the lines of the page shown
	String[] shown;

	// the four layout values are the margins of the text box in the width x height screen
	public final void setText( String text, Font font, int width, int height,
			int top, int bottom, int left, int right )
	{
		this.font = font;
		this.left = left;
		this.top = top;
		// Lines are added to those of earlier calls; nothing here clears the vector.
		int boxWidth = width - left - right;
		int start = 0;
		int end;
		// A trailing "$" adds no empty line; "a$$b" gives an empty line between a and b.
		while( (end = text.indexOf( '$', start )) != -1 )
		{
			wrap( text.substring( start, end ), boxWidth );
			start = end + 1;
		}
		if( start < text.length() )
		{
			wrap( text.substring( start ), boxWidth );
		}
		// The box must hold at least one line, or the page count divides by zero. A 240 px box
		// height with a 16 px font gives 15 lines, and 31 lines make 3 pages.
		linesPerPage = (height - top - bottom) / font.getHeight();
		pageCount = (lines.size() + linesPerPage - 1) / linesPerPage;
		page = 1;
		showPage( page );
	}

	// break one line at spaces so that each piece fits the width
	private void wrap( String line, int boxWidth )
	{
		String current = "";
		int start = 0;
		// Using <= takes the last word even after a trailing space, and an empty line adds one
		// empty string. A word wider than the box stays whole on its own line.
		while( start <= line.length() )
		{
			int end = line.indexOf( ' ', start );
			if( end == -1 )
			{
				end = line.length();
			}
			String word = line.substring( start, end );
			String longer = current.length() == 0 ? word : current + " " + word;
			if( current.length() > 0 && font.stringWidth( longer ) > boxWidth )
			{
				lines.addElement( current );
				current = word;
			}
			else
			{
				current = longer;
			}
			start = end + 1;
		}
		lines.addElement( current );
	}

	// pick the lines of page p, counted from 1
	public final void showPage( int p )
	{
		// p must be 1 to pageCount; past the last page the array size turns negative.
		int first = (p - 1) * linesPerPage;
		shown = new String[ Math.min( linesPerPage, lines.size() - first ) ];
		for( int i = 0; i < shown.length; i++ )
		{
			shown[i] = (String) lines.elementAt( first + i );
		}
	}

	public final void paint( Graphics g )
	{
		g.setFont( font );
		g.setColor( 255, 255, 255 );
		for( int i = 0; i < shown.length; i++ )
		{
			g.drawString( shown[i], left, top + i * font.getHeight(), Graphics.TOP | Graphics.LEFT );
		}
	}
}
