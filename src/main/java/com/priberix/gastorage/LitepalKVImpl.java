/*
 * Stores key-value pairs as GAStorageModel rows through LitePal, matching rows by their key
 * column. Reads and counts catch query exceptions and fall back to an empty string or zero.
 * transferTo copies every row into another KVInterface through that store's saveToKV, then deletes
 * all local rows, so this store is empty once its data has moved.
 */
package com.priberix.gastorage;

import java.util.List;

import org.litepal.LitePal;

public class LitepalKVImpl implements KVInterface {

    public void removeFromKV(String k) {
        // Deletes every row with this key, duplicates included; a missing key deletes nothing.
        LitePal.deleteAll(GAStorageModel.class, "key = ?", k);
    }

    @Override
    public void saveToKV(String k, String v) {
        //判断是否操作数据是否存在
        List<GAStorageModel> localData = LitePal.where("key = ?", k).find(GAStorageModel.class);
        //不存在if 存在else
        if (localData == null || localData.isEmpty()) {
            // No row has this key yet, so a new one is inserted.
            GAStorageModel gaStorageModel = new GAStorageModel();
            gaStorageModel.setKey(k);
            gaStorageModel.setValue(v);
            gaStorageModel.save();
        } else {
            // A row exists, so updateAll writes the new value into every row whose key matches and
            // leaves the key column as it is.
            GAStorageModel gaStorageModel = new GAStorageModel();
            gaStorageModel.setValue(v);
            gaStorageModel.updateAll("key = ?", k);
        }
    }

    @Override
    public String getFromKV(String k) {
        List<GAStorageModel> localData = null;
        try {
            localData = LitePal.where("key = ?", k).find(GAStorageModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localData == null || localData.isEmpty()) {
            return "";
        } else {
            // If several rows share one key, the value of the first returned row wins.
            return localData.get(0).getValue();
        }
    }

    @Override
    public void transferTo(KVInterface toData) {
        // Stores are compared by simple class name, so moving into another LitepalKVImpl does
        // nothing, while an MMKVImpl target is accepted.
        if (toData == null || getKVName().equalsIgnoreCase(toData.getKVName())) {
            return;
        }
        List<GAStorageModel> localData = null;
        try {
            localData = LitePal.findAll(GAStorageModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (localData != null && !localData.isEmpty()) {
            logger.debug("needUpgrade start " + getKVName() + " size: " + localData.size());
            for (GAStorageModel model : localData) {
                toData.saveToKV(model.getKey(), model.getValue());
            }
            logger.debug("needUpgrade end " + toData.getKVName() + " size : " + toData.getKVCount());

            // Rows are deleted only after every copy is made, and only when there was something to
            // copy.
            LitePal.deleteAll(GAStorageModel.class);
        }
    }

    @Override
    public int getKVCount() {
        List<GAStorageModel> localData = null;
        try {
            // Counts by loading every row, so the cost grows with the table.
            localData = LitePal.findAll(GAStorageModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localData != null) {
            return localData.size();
        }
        return 0;
    }

    @Override
    public String getKVName() {
        return getClass().getSimpleName();
    }
}
