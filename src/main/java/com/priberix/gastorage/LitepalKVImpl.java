/*
 * Implements the key-value store on LitePal, with one GAStorageModel row per key and its value as
 * text. Reads take the first matching row and fall back to "" on a missing key or a failed query.
 * transferTo moves every row into another store and then empties this one.
 */
package com.priberix.gastorage;

import java.util.List;

import org.litepal.LitePal;

public class LitepalKVImpl implements KVInterface {

    @Override
    public void removeFromKV(String key) {
        LitePal.deleteAll(GAStorageModel.class, "key = ?", key);
    }

    @Override
    public void saveToKV(String key, String value) {
        // Upsert: an existing key has its value updated on every row with that key; otherwise a
        // new row is inserted.
        List<GAStorageModel> list = LitePal.where("key = ?", key).find(GAStorageModel.class);
        if (list != null && !list.isEmpty()) {
            GAStorageModel storageModel = new GAStorageModel();
            storageModel.setValue(value);
            storageModel.updateAll("key = ?", key);
        } else {
            GAStorageModel storageModel = new GAStorageModel();
            storageModel.setKey(key);
            storageModel.setValue(value);
            storageModel.save();
        }
    }

    @Override
    public String getFromKV(String key) {
        List<GAStorageModel> list = null;
        try {
            list = LitePal.where("key = ?", key).find(GAStorageModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list != null && !list.isEmpty()) {
            return list.get(0).getValue();
        }
        return "";
    }

    @Override
    public void transferTo(KVInterface kvi) {
        // Skipped for null or for a target reporting the same store name, which for these
        // implementations means the same class. Copying into the same table and then deleting it
        // would lose the rows.
        if (kvi == null || getKVName().equalsIgnoreCase(kvi.getKVName())) {
            return;
        }

        List<GAStorageModel> list = null;
        try {
            list = LitePal.findAll(GAStorageModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && !list.isEmpty()) {
            for (GAStorageModel model : list) {
                kvi.saveToKV(model.getKey(), model.getValue());
            }

            // Rows are deleted only after the copy loop ends; when the read fails, nothing is
            // copied or deleted.
            LitePal.deleteAll(GAStorageModel.class);
        }
    }

    @Override
    public int getKVCount() {
        List<GAStorageModel> list = null;
        try {
            list = LitePal.findAll(GAStorageModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 also when the query throws.
        return list != null ? list.size() : 0;
    }

    @Override
    public String getKVName() {
        return this.getClass().getSimpleName();
    }
}
