package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Helper class for storing and retrieving game data using the
 * Record Management System (RMS)
 *
 */
public final class RecordStoreUtil {

    /**
     * Opens a record store, creating it if it does not exist yet,
     * and closes it again.
     *
     * @param aName the name of the store
     *
     * @return true if successful
     */
    public static boolean createStore(String aName) {
        try {
            // Opening with create set to true makes the store if it is absent.
            RecordStore recordStore = RecordStore.openRecordStore(aName, true);

            recordStore.closeRecordStore();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns true if a store with the given name exists.
     * @param aName the name of the store
     * @return true if the store exists
     */
    public static boolean storeExists(String aName) {
        try {
            // Opening with create set to false throws if the store is absent, which gives false.
            RecordStore recordStore = RecordStore.openRecordStore(aName, false);

            recordStore.closeRecordStore();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a byte record to the specified data store and returns
     * the ID of the newly added record.
     *
     * @param aName the name of the data store
     * @param aData the data
     * @return the ID of the newly added record, or -1 if it could not be added
     */
    public static int addRecord(String aName, byte[] aData) {
        // Stays -1 if the store is missing or the add throws.
        int id = -1;
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(aName, false);
            id = s.addRecord(aData, 0, aData.length);

            s.closeRecordStore();

            return id;
        } catch (Exception e) {
            RecordStoreUtil.close(s);
            return id;
        }
    }

    /**
     * Sets bytes at the specified ID
     *
     * @param aName the data store to select
     * @param aId the ID
     * @param aData the bytes
     *
     * @return true if successful
     */
    public static boolean setRecord(String aName, int aId, byte[] aData) {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(aName, false);

            s.setRecord(aId, aData, 0, aData.length);
            s.closeRecordStore();

            return true;
        } catch (Exception e) {
            RecordStoreUtil.close(s);
            return false;
        }
    }

    /**
     * Returns the record's bytes. On any failure it returns a one-element array holding -1, never
     * null.
     */
    public static byte[] getRecord(String aName, int aId) {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(aName, false);
            byte[] bytes = new byte[s.getRecordSize(aId)];
            s.getRecord(aId, bytes, 0);

            s.closeRecordStore();

            return bytes;
        } catch (Exception e1) {
            RecordStoreUtil.close(s);
            return new byte[] { -1 }; // fail
        }
    }

    /**
     * Closes the store that a failed call left open; aStore is null when opening it failed.
     */
    private static void close(RecordStore aStore) {
        try {
            if (aStore != null) {
                aStore.closeRecordStore();
            }
        } catch (Exception e) {
            // Already closed.
        }
    }

    /**
     * Big-endian, with a as the most significant byte; 0x00, 0x00, 0x01, 0x02 gives 258.
     */
    public static int bytesToInt(byte a, byte b, byte c, byte d) {
        return ((a & 0xFF) << 24) + ((b & 0xFF) << 16) + ((c & 0xFF) << 8) + (d & 0xFF);
    }

    /**
     * Inverse of bytesToInt, most significant byte first; -1 gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int aInt) {
        byte[] bytes = new byte[4];

        bytes[0] = (byte)((aInt >> 24) & 0xFF);
        bytes[1] = (byte)((aInt >> 16) & 0xFF);
        bytes[2] = (byte)((aInt >> 8) & 0xFF);
        bytes[3] = (byte)(aInt & 0xFF);

        return bytes;
    }

    public static DataInputStream openResource(String aPath) {
        try {
            InputStream in = aPath.getClass().getResourceAsStream(aPath);
            return in == null ? null : new DataInputStream(in);
        } catch (Exception e) {
            // null when the resource cannot be opened.
            return null;
        }
    }
}
