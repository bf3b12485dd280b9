/*
 * Keeps string settings as records of the form #key#value in one record store, opening and closing
 * the store on each call. getValue scans every record and returns the text after the key marker.
 * setValue overwrites every record that holds the marker, or appends a new record through addValue
 * when none does.
 */
package com.dortavex.I_And_My_Shadow;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil {

	private static RecordStore store = null;
	private static String storeName = "loveSMS_11";

	// Read Data of given Key
	public static String getValue(String key) {

		String value = "";

		try {
			store = RecordStore.openRecordStore(storeName, true);
			// Records are read by ID from 1 to getNumRecords; this class only adds and overwrites
			// records.
			for (int i = 1; i <= store.getNumRecords(); i++) {
				String keyString = "#" + key + "#";
				String record = new String(store.getRecord(i));
				// The trailing # stops a key from matching a longer key that starts with it. If
				// several records match, the last one read wins, and a store error returns null.
				if (record.indexOf(keyString) >= 0) {
					int index = record.indexOf(keyString);
					if (index >= 0)
						value = record.substring(index
								+ (keyString).length());
				}
			}
			store.closeRecordStore();
			return value;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	// Set Data for given key
	public static String setValue(String key, String value) {
		try {
			String temp = "";
			store = RecordStore.openRecordStore(storeName, true);
			for (int i = 1; i <= store.getNumRecords(); i++) {
				String keyString = "#" + key + "#";
				String record = new String(store.getRecord(i));
				if (record.indexOf(keyString) >= 0) {
					temp = "#" + key + "#" + value;
					store.setRecord(i, (temp).getBytes(), 0, (temp).getBytes().length);
				}
			}
			store.closeRecordStore();
			// temp keeps its initial literal only when no record matched, so this reference
			// comparison detects that case.
			if (temp == "") {
				addValue(key, value);
			}

			return "";
		} catch (RecordStoreException e) {
			// Errors come back as the exception message, and success returns an empty string.
			return e.getMessage();
		}
	}

	private static String addValue(String key, String value) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			String temp = "#" + key + "#" + value;
			store.addRecord((temp).getBytes(), 0, (temp).getBytes().length);
			store.closeRecordStore();
			return "";
		} catch (RecordStoreException e) {
			return e.getMessage();
		}
	}
}
