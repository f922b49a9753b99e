/*
 * Wraps one record store that the constructor opens or creates and that holds strings written with
 * writeUTF. Each failure comes back as a plain result: 0 records, null or false. If the store
 * failed to open, every call returns that result. Callers create an instance, use it, then call
 * closeRecords.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

class recordStores {
 private static String name = "EverydayNotes";
 private static int recordLength = 4096;
 private RecordStore rs = null;

 public recordStores() {
    try {
        // Open up a record store
        rs = null;
        // The true argument creates the store on first use; on any store exception rs stays null.
        rs = RecordStore.openRecordStore(name, true);

    } catch (RecordStoreFullException e) {
        rs = null;
    } catch (RecordStoreNotOpenException e) {
        rs = null;
    } catch (RecordStoreException e) {
        rs = null;
    }
 }

 public int
 getNumRecords() {
     if(rs != null)
        try { return rs.getNumRecords(); }
	    catch (RecordStoreNotOpenException e) { return 0; } 
	    catch (RecordStoreException e) { return 0; }
      else
	return 0;
 }
 public String
 getRecord(int which) {
     if(rs != null) {
	try {
	    byte[] data = rs.getRecord(which);
	    // The stream stops at the shorter of data and recordLength, and readUTF reads the two-byte
	    // length prefix and then that many bytes.
	    ByteArrayInputStream bais =
		new ByteArrayInputStream(data, 0, recordLength);
	    DataInputStream dis = new DataInputStream(bais);
	    String result = dis.readUTF();
	    if(result.length()<recordLength)
		dis.skip(recordLength-result.length());
	    return result;
	} catch (IOException e) {
	    return null;
	} catch (RecordStoreException e) {
	    return null;
	}
     } else
	return null;
 }

 public boolean
 setRecord(int which, String s) {
     if(rs != null) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);

	try { 
	    // If the string's encoded form exceeds 65535 bytes, writeUTF throws an IOException and the
	    // method returns false.
	    dos.writeUTF(s);
	    // Writing an id that does not exist yet throws InvalidRecordIDException, and the catch
	    // below appends the record instead.
	    rs.setRecord(which, baos.toByteArray(),0,baos.toByteArray().length);
	} catch (IOException e) {
	    return false;
	} catch (InvalidRecordIDException e) { 
	    // записи еще нет - добавим ее
	    try {
		rs.addRecord( baos.toByteArray(), 0,baos.toByteArray().length );
	    } catch (RecordStoreException e1) { 
		return false;
	    }
	} catch (RecordStoreException e) {
	    return false;
	}
	return true;

     } else
	return false;
 }

 public boolean
 closeRecords() {
     if(rs != null) {
	try {
	    rs.closeRecordStore();
	    rs = null;
	    return true;
	} catch (RecordStoreException e) { return false; }
     }
     return false;
 }

}
