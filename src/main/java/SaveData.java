import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveData {

	public SaveData() 
	{
		this.musicOff = false;
		this.sfxOff   = false;
		this.score    = 0;
		this.unlocked0 = 1;
		this.unlocked1 = 1;
		this.unlocked2 = 1;
		this.unlocked3 = 1;
	}

	/** Convert the game data to a byte array. */
	private byte[] toBytes()
	{
		byte[] result = null;
		ByteArrayOutputStream bytes = null;
		// Field order here must match fromBytes exactly: score, gameOver, bonusUnlocked,
		// unlocked0 to unlocked3, 22 bytes in all.
		DataOutputStream out = null;
		
		try
		{
			// Convert to byte array, save bytes to store
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			out.writeInt(this.score);
			out.writeBoolean(this.gameOver);
			out.writeBoolean(this.bonusUnlocked);
			out.writeInt(this.unlocked0);
			out.writeInt(this.unlocked1);
			out.writeInt(this.unlocked2);
			out.writeInt(this.unlocked3);
			// On any write failure result stays null.
			result = bytes.toByteArray();
		}
		catch (Exception e) {}
		finally 
		{
			try { out.close(); } catch (Exception e) {}
			try { bytes.close();  } catch (Exception e) {}
		}
		return result;
	}
	
	/** Convert byte array data back into a Save Game class. */
	final void fromBytes(byte[] data)
	{
		DataInputStream in = null;
		
		try
		{
			// Convert the byte array back into a save game class			
			in = new DataInputStream(new ByteArrayInputStream(data));
			// Reads in the same order toBytes writes; a short array stops partway, leaving later
			// fields at their previous values.
			this.score    = in.readInt(); 
			this.gameOver = in.readBoolean();
                        this.bonusUnlocked = in.readBoolean();
			this.unlocked0 = in.readInt();
			this.unlocked1 = in.readInt();
			this.unlocked2 = in.readInt();
			this.unlocked3 = in.readInt();
		}
		catch (Exception e) {}
		finally 
		{
			try { in.close(); } catch (Exception e) {}
		}

	}
	
	/** Save the game. */
	public final void save(boolean canSaveGame)
	{
		RecordStore store = null;
		byte[] buffer = new byte[1];
	
		try
		{
			// Records 1 and 2 hold the music and sound flags, record 3 the game data.
			store = RecordStore.openRecordStore("Digeebird", true);  

			// Adding or setting records?
			if (store.getNumRecords() < 3)
			{
				// With fewer than three records, the records the store does not hold yet are
				// appended; a fresh store assigns ids 1, 2, 3 in order.
				this.needsAppend = true; 
			}
			else this.needsAppend = false;

			// Save music and sound settings
			buffer[0] = (this.musicOff) ? (byte)0 : (byte)1; 
			this.WriteRecord(store, buffer, 1); 
			
			buffer[0] = (this.sfxOff) ? (byte)0 : (byte)1; 
			this.WriteRecord(store, buffer, 2); 
			
			// Save level and stage data
			if (canSaveGame)
			{
				// A null from toBytes makes WriteRecord throw on data.length, and that failure is
				// swallowed.
				this.WriteRecord(store, this.toBytes(), 3); 
			}				

			// Close the record store
			store.closeRecordStore();			
		} 
		catch (Exception e) {}
	}

	private void WriteRecord(final RecordStore store, final byte[] data, final int index)
	{
		try
		{
				// Append while the store is not yet filled and lacks the record at index (the id it
				// hands out next is then index), otherwise overwrite the record at index.
				if (this.needsAppend && store.getNumRecords() < index)
				{					
	                                store.addRecord(data, 0, data.length);
				}
				else store.setRecord(index, data, 0, data.length); 
				return;
		}
		catch (RecordStoreNotFoundException e){}
		catch (Exception e) {} 
	}	

	/** Member variables */
	public int score;
	public int unlocked0;
	public int unlocked1;
	public int unlocked2;
	public int unlocked3;

	public boolean bonusUnlocked;	
	public boolean gameOver;
	public boolean sfxOff;
	public boolean musicOff;

	private boolean needsAppend;	// add records instead of overwriting them
}
