package unnamed;

import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The app's settings (statics, kind 9) and its records, kept in MIDP record stores. An int
 * result is -1 on a record store failure.
 */
public final class Settings {
    public static int mode;
    public static boolean vibrateOn;
    public static boolean soundOn;
    public static boolean musicOn;
    public static JString name;
    public static Property prop;
    public static Rectangle bounds;
    public static Random random;
    /** The record store opened last. */
    private static RecordStore store;

    /** Opens, creating it if need be, the record store named key; gives its record count. */
    public static int readSettingKey(JString key) {
        try {
            // Until this has succeeded, store is null, and the other methods throw
            // NullPointerException, which they do not catch. Each call replaces store with the
            // store of the new key.
            store = RecordStore.openRecordStore(key.toJavaString(), true);
            return store.getNumRecords();
        } catch (RecordStoreException e) {
            return -1;
        }
    }

    /** Adds length bytes of data from offset as a record of the open store; gives its id. */
    public static int writeSettingKey(int offset, byte[] data, int length) {
        try {
            // The result is the store's record id, not an index. In a new store, ids start at 1.
            return store.addRecord(data, offset, length);
        } catch (RecordStoreException e) {
            return -1;
        }
    }

    /** Replaces a record with length bytes of data from offset; a failure changes nothing. */
    public static void writeSetting(int recordId, int offset, byte[] data, int length) {
        try {
            // recordId must be an id that addRecord gave for this store.
            store.setRecord(recordId, data, offset, length);
        } catch (RecordStoreException e) {
            // The record stays as it was, as the caller has no result to report.
        }
    }

    /** The record of the open store with that id, or null when it is missing. */
    public static byte[] readSetting(int recordId) {
        try {
            return store.getRecord(recordId);
        } catch (RecordStoreException e) {
            return null;
        }
    }
}
