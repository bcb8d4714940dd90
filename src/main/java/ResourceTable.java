import java.io.DataInputStream;
import java.util.Vector;

public final class ResourceTable 
{	
	/** Load the lookup table from the named resource. */		
	public ResourceTable(String filename)
	{
		DataInputStream strm = null;
		try
		{

                        byte ch;
			// The stream is closed in the finally block; if the resource is missing the
			// constructor throws there and the table stays empty, since both exceptions are
			// swallowed.
			strm = new DataInputStream(this.getClass().getResourceAsStream(filename));		// Open the file

			// Read the first character
			ch = (byte)strm.read();
			while (ch != -1)
			{
				// Find start of string section
				String key = "";
				String value = "";
				// Skip everything up to the next '#', which starts an entry; text outside entries
				// is ignored.
				while ((ch != -1) && (ch != '#') ) { ch = (byte)strm.read(); } 	
	
				// Read the text upto : or newline or comment
				while 
				( 						
					(ch = (byte)strm.read()) != -1 && 
 					ch != ':' && 
					ch != 0x0A && 
					ch != '#'
				) 
					key += (char) ch;
				
				// We got something?      
                                if (key.trim().length() > 0)
				{
					// The value runs until the next '#' or end of input, with newlines dropped, so
					// a value may span several lines.
					while ((ch = (byte)strm.read()) != -1 && ch != '#') {
						if (ch != 0x0A) {
							value += (char) ch;
                                                }
					}

					// Save the results... ensure lowercasing
	                                this.keys.addElement(key.toLowerCase().trim());
	                	        // Keys and values are kept in two parallel vectors; an entry is
	                	        // stored only when its key is non-blank, so the same position in
	                	        // each always pairs up.
	                	        this.values.addElement(value.trim());
				}
			}
		}
		catch (Exception e){}
		finally
		{
			try { strm.close(); } 
			catch (Exception e) {}
		}
	}

	/** Lookup */
        public final String lookup(String key)
	{
		// A missing key gives index -1, elementAt throws, and null is returned; a null key also
		// yields null.
		try { return (String)this.values.elementAt(this.keys.indexOf(key.toLowerCase())); }
		catch (Exception e) { return null; }
	}

	/** Member variables */
	private Vector keys = new Vector(); 
	private Vector values = new Vector();
}
