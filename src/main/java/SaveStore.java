import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// the record store: record 1 holds the six best scores, record 2 the game saved from the
// in-game menu (level, score, then the board's own fields)
public final class SaveStore
{
	static final String NAME = "save";
	static final int SCORES = 1;
	static final int GAME = 2;

	GameCanvas canvas;

	public SaveStore( GameCanvas canvas )
	{
		this.canvas = canvas;
	}

	// a record exists
	public final boolean hasData()
	{
		try
		{
			// Opening with create set makes an empty store when there is none, so a first run
			// gives false.
			RecordStore rs = RecordStore.openRecordStore( NAME, true );
			int count = rs.getNumRecords();
			rs.closeRecordStore();
			return count > 0;
		}
		catch( Exception ex )
		{
			return false;
		}
	}

	// the score list, and the level and score of a saved game
	public final void load()
	{
		try
		{
			// With no score record, read gives null and the stream throws. That skips the rest, so
			// the saved game is not looked at either.
			DataInputStream in = new DataInputStream( new ByteArrayInputStream( read( SCORES ) ) );
			for( int i = 0; i < canvas.score.length; i++ )
			{
				canvas.score[i] = in.readInt();
			}
			byte[] game = read( GAME );
			if( game != null )
			{
				in = new DataInputStream( new ByteArrayInputStream( game ) );
				canvas.levelIndex = in.readInt();
				canvas.currentScore = in.readInt();
				// Only level and score are read here; loadMode 1 has the board restore the rest.
				canvas.loadMode = 1;
			}
			else
			{
				canvas.levelIndex = 1;
				canvas.currentScore = 0;
				canvas.loadMode = 0;
			}
		}
		catch( Exception ex )
		{
		}
	}

	public final void saveScores()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( bytes );
		try
		{
			for( int i = 0; i < canvas.score.length; i++ )
			{
				out.writeInt( canvas.score[i] );
			}
		}
		catch( Exception ex )
		{
		}
		write( SCORES, bytes.toByteArray() );
	}

	// the scores go first, so that the game is always record 2
	public final void saveGame( byte[] game )
	{
		saveScores();
		write( GAME, game );
	}

	// the bytes of record id, or null when there is none
	public final byte[] read( int id )
	{
		byte[] data = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore( NAME, true );
			// Record ids start at 1 and grow by one, so an id below the next one has already been
			// given.
			if( rs.getNextRecordID() > id )
			{
				data = rs.getRecord( id );
			}
			rs.closeRecordStore();
		}
		catch( Exception ex )
		{
		}
		return data;
	}

	// records are written in id order, so a new one gets the next id
	private void write( int id, byte[] data )
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore( NAME, true );
			// A new record gets getNextRecordID, so writing GAME before any SCORES record would
			// store the game as record 1.
			if( rs.getNextRecordID() > id )
			{
				rs.setRecord( id, data, 0, data.length );
			}
			else
			{
				rs.addRecord( data, 0, data.length );
			}
			rs.closeRecordStore();
		}
		catch( Exception ex )
		{
		}
	}
}
