import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

// keeps loaded resources by name; kind 'b' holds the raw bytes of resource files
public final class ObjectPool
{
	int size;
	Hashtable objects = new Hashtable();

	// 'b', raw bytes, is the only kind there is
	public ObjectPool( char kind, int size )
	{
		// kind is not kept; size caps how many resources are kept.
		this.size = size;
	}

	// the bytes of /name, read once and kept until clear(); null if there is no such file
	public final byte[] getResource( String name )
	{
		byte[] data = (byte[]) objects.get( name );
		if( data != null )
		{
			return data;
		}
		try
		{
			// For a missing file getResourceAsStream gives null and the read throws, which ends in
			// the null below.
			InputStream in = getClass().getResourceAsStream( "/" + name );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while( (b = in.read()) != -1 )
			{
				out.write( b );
			}
			in.close();
			data = out.toByteArray();
		}
		catch( Exception ex )
		{
			return null;
		}
		// a full pool still hands the bytes out, it just does not keep them
		if( objects.size() < size )
		{
			objects.put( name, data );
		}
		return data;
	}

	public final void clear()
	{
		objects.clear();
	}
}
