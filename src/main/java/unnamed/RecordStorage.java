/*
 * Persists Advertisement objects in MIDP record stores, one record per kind. Each kind is picked
 * out by its own RecordFilter: records for DefaultFilter live in the "default" store and all
 * others in "Tricastmedia". A save writes a one-byte tag followed by one of Advertisement's
 * writers into a byte array and hands it to saveRecord, which overwrites the first matching record
 * or adds a new one. A load fetches the first matching record through loadRecord, skips the tag
 * byte and parses the rest with the matching reader. Failures are swallowed: saves give up
 * silently and loads return null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
	
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static RecordStorage instance = null;
	/**
	 * Sorted ids from the last findRecordIds call.
	 */
	private int[] recordIds = null;

	/**
	 * Helper that findRecordIds uses to open stores; it is replaced on each call.
	 */
	private RecordStorage2 opener;
	
	private RecordStorage(){}

	public static RecordStorage getInstance() {
		if (instance == null) {
			instance = new RecordStorage();
		}
		return instance;
	}

	 /**
	  * openRecordStore is static, so calling it through the null local does not dereference the
	  * local; passing true creates the store if it is absent.
	  */
	 private static RecordStore openTricastStore() throws RecordStoreException {
         RecordStore bi=null;
         return bi=bi.openRecordStore("Tricastmedia", true);
     }
	 
	 
	
	 /**
	  * Opens or creates the "default" store that DefaultFilter records use.
	  */
	 private static RecordStore openDefaultStore() throws RecordStoreException {
         RecordStore bi=null;
         return bi=bi.openRecordStore("default", true);
     }
	 
	 /**
	  * Writes one record of a kind: with no match the data is added, otherwise the first id the
	  * enumeration yields is overwritten. With no comparator the enumeration order is not defined,
	  * so if several records match, which one gets overwritten is not fixed. Errors are ignored,
	  * and the store is closed in every case.
	  */
	 private void saveRecord(byte[] data, RecordFilter filter) {
         RecordStore recordStore = null;
         RecordEnumeration recordEnum = null;
         try {
        	 if(filter instanceof DefaultFilter)        		 
        		 recordStore = openDefaultStore();
        	 else
        		 recordStore = openTricastStore();
             
             recordEnum = recordStore.enumerateRecords(filter, null, false);
             if (recordEnum.numRecords() == 0) {
                 recordStore.addRecord(data, 0, data.length);
             } else {
            	 int id = recordEnum.nextRecordId();
                 recordStore.setRecord(id, data, 0, data.length);
             }
         } catch (Exception e) {
         } finally {
             closeQuietly(recordEnum, recordStore);
         }
	 }
	
	 /**
	  * Returns the bytes of the first record matching filter, or null if none matches or any step
	  * fails; the enumeration and store are closed in both cases.
	  */
	 private byte[] loadRecord(RecordFilter filter) {
         RecordStore recordStore = null;
         RecordEnumeration recordEnum = null;
         try {
        	 if(filter instanceof DefaultFilter)        		 
        		 recordStore = openDefaultStore();
        	 else
        		 recordStore = openTricastStore();
        	 recordEnum = recordStore.enumerateRecords(filter, null, false);
             if (recordEnum.hasNextElement()) {
                 return recordEnum.nextRecord();
             }
         } catch (Exception ignored) {
         } finally {
             closeQuietly(recordEnum, recordStore);
         }
         return null;
     }
	 
	 
	    public final void saveMatchData(Advertisement store) {
	        try {
	        	SavedFilter rf = new SavedFilter(this);
	        	// loadMatchData serves here only as a check that a record exists; after the
	        	// delete, saveRecord finds no match when just one existed, and it adds a fresh
	        	// record under a new id.
	        	Advertisement matchData = loadMatchData();
	        	if (matchData != null)
	        		deleteFromStore(rf);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            // Tag byte; loadMatchData reads it and discards it without checking its value.
	            dos.writeByte(70);
	            // Written with writeSettings and read back with readBasic in loadMatchData, so the
	            // two must stay in step.
	            store.writeSettings(dos);
	            dos.flush();
	            this.saveRecord(baos.toByteArray(), new SavedFilter(this));
	            dos.close();
	            baos.close();
	        } catch (Exception e) {
	        }
	    }	    
	 
	    public final void saveDefaultData(Advertisement store) {
	        try {
	        	DefaultFilter rf = new DefaultFilter(this);
	        	// Same delete-then-add pattern in the "default" store; the body is written with
	        	// writeCompact and read back by readLite in loadDefaultData.
	        	Advertisement defaultdata = loadDefaultData();
	        	if (defaultdata != null){
	        		deleteFromStore(rf);
	        	}
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            dos.writeByte(68);
	            store.writeCompact(dos);
	            dos.flush();
	            this.saveRecord(baos.toByteArray(), new DefaultFilter(this));
	            dos.close();
	            baos.close();
	        } catch (Exception e) {
	        }
	    }
	    
	    
	    /**
	     * No delete comes first, so saveRecord overwrites an existing backup in place and keeps
	     * its id; the body pairs writeSettings with readBasic in loadBackup.
	     */
	    public final void saveBackup(Advertisement store) {
	        try {
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            dos.writeByte(66);
	            store.writeSettings(dos);
	            dos.flush();
	            this.saveRecord(baos.toByteArray(), new RecordTypeFilter(this));
	            dos.close();
	            baos.close();
	        } catch (Exception e) {
	        }
	    }	    
	 
	    public final void saveOptions(Advertisement store) {
	        try {
	        	// Options, team and squad each delete their first matching record before saving
	        	// without checking that one exists; each body is written with writeFull and read
	        	// back by readAlt.
	        	deleteFromStore(new RecordTagFilter(this));
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            dos.writeByte(79);
	            store.writeFull(dos);
	            dos.flush();
	            this.saveRecord(baos.toByteArray(), new RecordTagFilter(this));
	            dos.close();
	            baos.close();
	        } catch (Exception e) {
	        }
	    }
	 
	    public final void saveTeam(Advertisement store) {
	        try {
	        	// Team records are selected by ViewHelper for the delete, the save and loadTeam.
	        	deleteFromStore(new ViewHelper(this));
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            dos.writeByte(102);
	            store.writeFull(dos);
	            dos.flush();
	            this.saveRecord(baos.toByteArray(), new ViewHelper(this));
	            dos.close();
	            baos.close();
	        } catch (Exception e) {
	        }
	    }	    
	    
	    
	    public final void saveSquad(Advertisement store) {
	        try {
	        	// Squad records are selected by SignatureFilter for the delete, the save and
	        	// loadSquad.
	        	SignatureFilter rf = new SignatureFilter(this);
	        	deleteFromStore(rf);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            dos.writeByte(83);
	            store.writeFull(dos);
	            dos.flush();
	            this.saveRecord(baos.toByteArray(), new SignatureFilter(this));
	            dos.close();
	            baos.close();
	        } catch (Exception e) {
	        }
	    }

	 /* ---------------------------------------------------------------------------------*/

	    public final Advertisement loadMatchData() {

	     // Reads back the record written by saveMatchData; the result stays null when no record
	     // matches or reading fails before parsing starts.
	     Advertisement store = null;
	     try {
	         byte[] data = null;
	         data = this.loadRecord(new SavedFilter(this));
	          if (data != null) {
	              ByteArrayInputStream bais = new ByteArrayInputStream(data);
	              DataInputStream dis = new DataInputStream(bais);
	              // skip the leading record tag byte
	              dis.readByte();
	              store = new Advertisement();           
	              store.readBasic(dis);               
	              dis.close();
	              bais.close();
	          }

	      } catch (Exception e) {
	     }
	        
	     return store;
	    }

	 /* ---------------------------------------------------------------------------------*/
	    
	    public final Advertisement loadDefaultData() {

		     // Reads back the record written by saveDefaultData from the "default" store.
		     Advertisement store = null;
		     try {
		         byte[] data = null;
		         data = this.loadRecord(new DefaultFilter(this));
		          if (data != null) {
		              ByteArrayInputStream bais = new ByteArrayInputStream(data);
		              DataInputStream dis = new DataInputStream(bais);
		              // skip the leading record tag byte
		              dis.readByte();
		              store = new Advertisement();
		              
		              store.readLite(dis);               
		              dis.close();
		              bais.close();
		             }

		      } catch (Exception e) {
		     }
		        
		     return store;
		    }

	 /* ---------------------------------------------------------------------------------*/


	    public final Advertisement loadBackup() {

	     // Reads back the record written by saveBackup.
	     Advertisement store = null;
	     try {
	         byte[] data = null;
	         data = loadRecord(new RecordTypeFilter(this));
	          if (data != null) {
	              ByteArrayInputStream bais = new ByteArrayInputStream(data);
	              DataInputStream dis = new DataInputStream(bais);
	              // skip the leading record tag byte
	              dis.readByte();
	              store = new Advertisement();            
	              store.readBasic(dis);              
	              dis.close();
	              bais.close();
	          }

	      } catch (Exception e) {
	     }
	     return store;
	    }

	 /* ---------------------------------------------------------------------------------*/

	    
	    public final Advertisement loadOptions() {

	     // Reads back the record written by saveOptions.
	     Advertisement store = null;
	     try {
	         byte[] data = null;
	         data = loadRecord(new RecordTagFilter(this));
	          if (data != null) {
	              ByteArrayInputStream bais = new ByteArrayInputStream(data);
	              DataInputStream dis = new DataInputStream(bais);
	              // skip the leading record tag byte
	              dis.readByte();
	              store = new Advertisement();            
	              store.readAlt(dis);              
	              dis.close();
	              bais.close();
	          }

	      } catch (Exception e) {
	     }
	     return store;
	    } 

	 /* ---------------------------------------------------------------------------------*/

	    
	    public final Advertisement loadTeam() {

	     // Reads back the record written by saveTeam.
	     Advertisement store = null;
	     try {
	         byte[] data = null;
	         data = loadRecord(new ViewHelper(this));
	          if (data != null) {
	              ByteArrayInputStream bais = new ByteArrayInputStream(data);
	              DataInputStream dis = new DataInputStream(bais);
	              // skip the leading record tag byte
	              dis.readByte();
	              store = new Advertisement();            
	              store.readAlt(dis);              
	              dis.close();
	              bais.close();
	          }

	      } catch (Exception e) {
	     }
	     return store;
	    }	    

	 /* ---------------------------------------------------------------------------------*/
	    
	    public final Advertisement loadSquad() {

	     // Reads back the record written by saveSquad.
	     Advertisement store = null;
	     try {
	         byte[] data = null;
	         data = loadRecord(new SignatureFilter(this));
	          if (data != null) {
	              ByteArrayInputStream bais = new ByteArrayInputStream(data);
	              DataInputStream dis = new DataInputStream(bais);
	              // skip the leading record tag byte
	              dis.readByte();
	              store = new Advertisement();            
	              store.readAlt(dis);              
	              dis.close();
	              bais.close();
	          }

	      } catch (Exception e) {
	     }
	        
	     return store;
	    }	    


	 /* ---------------------------------------------------------------------------------*/	   

	    private void deleteFromStore(RecordFilter recFilter) {
	    	// Routes by filter type to the same store that saveRecord and loadRecord use for that
	    	// filter.
	    	if(recFilter instanceof DefaultFilter)
	    		deleteFirstRecord("default", recFilter);
	    	else
	    		deleteFirstRecord("Tricastmedia", recFilter);
	    	
	    }
	    
	    /**
	     * Destroys the enumeration before closing its store; any failure during cleanup is
	     * ignored.
	     */
	    private static void closeQuietly(RecordEnumeration recordEnum, RecordStore recordStore) {
         try {
             if (recordEnum != null) {
                 recordEnum.destroy();
             }
             if (recordStore != null) {
                 recordStore.closeRecordStore();
             }
         } catch (Exception ignored) {
         }
     }
	    
	    /**
	     * Collects every id that matches recFilter in dataStoreName and sorts them with
	     * RecordStorage2.sortIds; returns null when nothing matches.
	     */
	    private int[] findRecordIds(final String dataStoreName, RecordFilter recFilter) {
	        RecordStore recordStore = null;
	        try {
	            /* initialize enumerator */
	            opener = new RecordStorage2();
	            recordStore = opener.openStore(dataStoreName);
	            RecordEnumeration re = recordStore.enumerateRecords(recFilter, null, false);
	            if (!re.hasNextElement()) {
	                RecordStorage2.closeStore(recordStore);
	                return null;
	            }
	            
	            /* reset the array holding filtered recordstore entries */
	            recordIds = null;
	            
	            /* enumerate through repository to filter out records to be deleted */
	            recordIds = new int[re.numRecords()];
	            for(int i=0; i<recordIds.length; i++)
	                recordIds[i] = re.nextRecordId();
	                
	            // Sorting makes the choice of ids[0] in deleteFirstRecord independent of
	            // enumeration order.
	            recordIds = RecordStorage2.sortIds(recordIds);
	            RecordStorage2.closeStore(recordStore);
	        } catch (Exception ignored) {
	            RecordStorage2.closeStore(recordStore);
	        }
	        /* this will be used to delete the filtered records */
	        return recordIds;
	    }
	    
	    /**
	     * Deletes only the record at the front of the sorted matching ids; the store is opened
	     * with creation turned off.
	     */
	    private void deleteFirstRecord(final String dataStoreName, RecordFilter recFilter) {
	        RecordStore recordStore=null;
	        try {
	         int ids[];
	         
	         ids = this.findRecordIds(dataStoreName, recFilter);
	         
	         if (ids != null && ids.length > 0) {         
	             recordStore = recordStore.openRecordStore(dataStoreName, false);
	          
	             recordStore.deleteRecord(ids[0]);
	         }
	         recordStore.closeRecordStore();          
	        } catch (Exception e) {
	         e.printStackTrace();
	         try {
	             if (recordStore != null) {
	                 recordStore.closeRecordStore();
	             }
	         } catch (RecordStoreNotOpenException e1) {
	             e1.printStackTrace();
	         } catch (RecordStoreException e1) {
	             e1.printStackTrace();
	         }
	     }
	 }
	    
	    /**
	     * Removes the whole "Tricastmedia" store with every record in it; a store that does not
	     * exist raises RecordStoreNotFoundException, which is caught here as a
	     * RecordStoreException.
	     */
	    public static void deleteTricastStore(){
	    	try {
	    		RecordStore.deleteRecordStore("Tricastmedia");
	    	} catch (RecordStoreException ignored) {
          }
		 }

		/**
		 * Closes stream if it is present, printing any error instead of throwing it.
		 */
		static void closeStream(RecordStorage ini, InputStream stream) {
	    	try{
	    		if(stream != null) { 
					stream.close();
				}
	    	} catch(Exception e) {
	    		e.printStackTrace();
	       	}
	}
}
