/*
 * Keeps one process-wide settings store over LibGDX Preferences named common_storage, with a map
 * that caches each value read or written through the typed accessors. Coin, pig-coin and
 * luck-wheel values live in plain fields. load copies them in from the store, the setters change
 * only the fields, and save writes them back through putInt and putBoolean before flushing. Until
 * load runs, the getters return 0 and false.
 */
package app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Common storage for persistent settings using LibGDX Preferences.
 */
public class CommonStorage {
    private static CommonStorage instance;
    
    /**
     * Null until the first typed read or write, and null again after release.
     */
    private Preferences prefs;
    /**
     * Holds Integer and Boolean values by key, and a hit counts only if its type matches the
     * requested one.
     */
    private Map cache;
    private int coinBalance;
    private int pigCoinBalance;
    private boolean isLuckWheelShown;
    
    private CommonStorage() {
    }
    
    public static CommonStorage getInstance() {
        if (instance == null) {
            instance = new CommonStorage();
        }
        return instance;
    }
    
    /**
     * Opening lazily lets release drop both objects; the next access reopens the preferences with
     * an empty cache, so values are read again from the store.
     */
    private void ensureLoaded() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences("common_storage");
        }
        if (cache == null) {
            cache = new HashMap();
        }
    }
    
    private void saveAll() {
        this.putInt("coins", this.coinBalance);
        this.putInt("pigCoins", this.pigCoinBalance);
        this.putBoolean("luckWheelShown", this.isLuckWheelShown);
    }
    
    public void release() {
        this.prefs = null;
        this.cache = null;
    }
    
    /**
     * saveAll goes through putInt, which calls ensureLoaded, so prefs is set by the time flush is
     * reached.
     */
    public void save() {
        this.saveAll();
        if (this.prefs != null) {
            this.prefs.flush();
        }
    }
    
    public int getCoins() {
        return this.coinBalance;
    }
    
    public int getCoinBalance() {
        return getCoins();
    }
    
    public int getPigCoins() {
        return this.pigCoinBalance;
    }
    
    public int getPigCoinBalance() {
        return getPigCoins();
    }
    
    public void load() {
        this.setCoins(this.getInt("coins", 0));
        this.setPigCoins(this.getInt("pigCoins", 0));
        this.setLuckWheelShown(this.getBoolean("luckWheelShown", false));
    }
    
    public boolean isLuckWheelShown() {
        return this.isLuckWheelShown;
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        this.ensureLoaded();
        
        // Example: if the cache holds the Integer 5 for this key, the check fails, the preference
        // is read, and the entry is replaced with a Boolean.
        Object cached = cache.get(key);
        if (cached != null && cached instanceof Boolean) {
            return (Boolean) cached;
        }
        
        boolean value = prefs.getBoolean(key, defaultValue);
        cache.put(key, value);
        return value;
    }
    
    public int getInt(String key, int defaultValue) {
        this.ensureLoaded();
        
        Object cached = cache.get(key);
        if (cached != null && cached instanceof Integer) {
            return (Integer) cached;
        }
        
        int value = prefs.getInteger(key, defaultValue);
        cache.put(key, value);
        return value;
    }
    
    /**
     * Values reach the Preferences object here but are persisted only when save calls flush.
     */
    public void putBoolean(String key, boolean value) {
        this.ensureLoaded();
        cache.put(key, value);
        prefs.putBoolean(key, value);
    }
    
    public void putInt(String key, int value) {
        this.ensureLoaded();
        cache.put(key, value);
        prefs.putInteger(key, value);
    }
    
    public void setCoins(int coins) {
        this.coinBalance = coins;
    }
    
    public void setCoinBalance(int coins) {
        setCoins(coins);
    }
    
    public void setLuckWheelShown(boolean shown) {
        this.isLuckWheelShown = shown;
    }
    
    public void setPigCoins(int pigCoins) {
        this.pigCoinBalance = pigCoins;
    }
    
    public void setPigCoinBalance(int pigCoins) {
        setPigCoins(pigCoins);
    }
}
