/*
 * Forwards each KVInterface call unchanged to the implementation given at construction, so a store
 * can be wrapped and passed on as another KVInterface.
 */
package com.priberix.gastorage;

public class KVProxy implements KVInterface{
    private KVInterface kvInterface;

    /**
     * The argument is not checked; a null one fails on the first forwarded call.
     */
    public KVProxy(KVInterface kvInterface){
        this.kvInterface = kvInterface;
    }

    @Override
    public void removeFromKV(String key) {
        kvInterface.removeFromKV(key);
    }

    @Override
    public void saveToKV(String key, String value) {
        kvInterface.saveToKV(key, value);
    }

    @Override
    public String getFromKV(String key) {
        return kvInterface.getFromKV(key);
    }

    @Override
    public void transferTo(KVInterface kvi) {
        kvInterface.transferTo(kvi);
    }

    @Override
    public int getKVCount() {
        return kvInterface.getKVCount();
    }

    @Override
    public String getKVName() {
        return kvInterface.getKVName();
    }
}
