package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Bytes stored under a name (kind 19): record 1 of the MIDP record store of that name, the first
 * id that a new store gives.
 */
public final class Stream extends HeapObject {
    private final String name;

    public Stream(JString name) {
        super((byte) 19);
        this.name = name.toJavaString();
    }

    /** The bytes stored under the name, or null when none are. */
    public byte[] readBuffer() {
        try {
            // false means reading never creates a store. A store that does not exist throws a
            // RecordStoreException, which gives null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // The store is closed on every path, including when getRecord throws.
                return store.getNumRecords() == 0 ? null : store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** Replaces the bytes stored under the name; true on success. */
    public boolean writeBytes(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0) {
                    // The first write adds the record, and later writes replace record 1, so the
                    // store keeps one record.
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
                return true;
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return false;
        }
    }
}
