/*
 * Persists the block game's per-mode progress in libGDX preferences, with in-memory maps in front
 * of them. Each read checks a map first and falls back to the stored file, and each write goes to
 * both; changes reach storage only when flushAll flushes. loadGameState and saveGameState move
 * counters and a Java-serialized GameBoard between the model singleton and keys built from the
 * level mode, and loadSecondaryModel and saveSecondaryModel do the same for BonusCounter. A
 * separate common preferences file holds shared strings. Serialized objects are stored as
 * Arrays.toString text of their bytes, and csvToStream parses that text back.
 */
package app.core;

import app.model.BonusCounter;
import app.model.GameBoard;
import app.model.LevelInfo;
import app.stage.BaseStage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GameStorage {
    private static GameStorage instance;

    /**
     * Game-data preferences, opened on first use by ensurePrefs; puts stay pending until flushAll.
     */
    private Preferences prefs;
    /**
     * A second preferences file, used only by getCommonString and putCommonString.
     */
    private Preferences commonPrefs;
    /**
     * Mirrors values read from or written to prefs under the same keys; the presence of a mode's
     * gameSaved key tells loadGameState that the mode's values are already cached.
     */
    private Map prefsCache;
    /**
     * Cache of common strings; only String entries are served from it.
     */
    private Map commonCache;

    private GameStorage() {
    }

    /**
     * Only Level mode can fail this test: it persists only when the target level equals the
     * current level, so target 12 while playing 12 gives true and replaying 5 gives false. Every
     * other mode, Classic included, returns true.
     */
    private boolean isPersistable(BaseStage.LevelMode mode) {
        if (mode == BaseStage.LevelMode.Classic) {
            return true;
        }
        if (mode != BaseStage.LevelMode.Level) {
            return true;
        }
        LevelInfo info = LevelInfo.getInstance();
        return info.getTargetLevel() == info.getLevel();
    }

    /**
     * Turns Arrays.toString text back into bytes. "[1, -2, 3]" loses its brackets and gains a
     * trailing comma, giving "1, -2, 3,", and each trimmed number between commas is written; write
     * keeps only the low eight bits, so -2 comes back as byte 0xFE. Null or empty text gives null,
     * which the callers treat as no saved object.
     */
    private ByteArrayInputStream csvToStream(String csv) {
        if (csv == null || csv.length() == 0) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String padded = csv.substring(1, csv.length() - 1) + ",";
        int idx = 0;
        boolean more = true;
        while (more) {
            // The appended comma means the last number is also followed by one, so the loop ends
            // only when no comma remains after idx.
            int comma = padded.indexOf(",", idx);
            if (comma == -1) {
                more = false;
            } else {
                int value = Integer.parseInt(padded.substring(idx, comma).trim());
                out.write(value);
                idx = comma + 1;
            }
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    public static void warmUp() {
    }

    /**
     * Writes to the cache and to prefs together, so getSpendCoins sees the new count before any
     * flush.
     */
    private void saveSpendCoins(int coins) {
        ensurePrefs();
        prefsCache.put("spendCoinsLink", coins);
        prefs.putInteger("spendCoinsLink", coins);
    }

    /**
     * Java-serializes obj and returns its bytes as Arrays.toString text, which is the form
     * csvToStream reads. obj and everything it references must be Serializable, or writeObject
     * throws.
     */
    private String serialize(Object obj) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        ObjectOutputStream stream = new ObjectOutputStream(raw);
        stream.writeObject(obj);
        stream.flush();
        return Arrays.toString(raw.toByteArray());
    }

    /**
     * Each key helper appends the mode's string form to a fixed prefix, so every LevelMode keeps
     * its own copy of the value.
     */
    private String backLinkKey(BaseStage.LevelMode mode) {
        return "back1010Link" + mode;
    }

    /**
     * Returns def when obj is absent or is not a Boolean, such as a cache entry that was never
     * put.
     */
    private boolean toBool(Object obj, boolean def) {
        return obj != null && obj instanceof Boolean ? (Boolean) obj : def;
    }

    public static void init() {
    }

    private String dailyRewardIndexKey(BaseStage.LevelMode mode) {
        return "dailyRewardIndexLink" + mode;
    }

    private String diamondsKey(BaseStage.LevelMode mode) {
        return "diamonds1010Link" + mode;
    }

    private String gameSavedKey(BaseStage.LevelMode mode) {
        return "gameSaved1010Link" + mode;
    }

    private String gamesPlayedKey(BaseStage.LevelMode mode) {
        return "gamesPlayed1010Link" + mode;
    }

    private String hammerKey(BaseStage.LevelMode mode) {
        return "hammer1010Link" + mode;
    }

    /**
     * Created on the first call and kept until reset clears it.
     */
    public static GameStorage getInstance() {
        if (instance == null) {
            instance = new GameStorage();
        }
        return instance;
    }

    /**
     * Returns def when obj is absent or is not an Integer; getSpendCoins passes -1 so that a
     * missing entry can be told apart from a stored 0.
     */
    private int toInt(Object obj, int def) {
        return obj != null && obj instanceof Integer ? (Integer) obj : def;
    }

    private String lemonTreeNumberKey(BaseStage.LevelMode mode) {
        return "lemonTreeNumber1010Link" + mode;
    }

    private String levelWoodKey(BaseStage.LevelMode mode) {
        return "levelWood1010Link" + mode;
    }

    private String modelStorageKey(BaseStage.LevelMode mode) {
        return "modelStorage1010Link" + mode;
    }

    private String pigBankAdsDoneKey(BaseStage.LevelMode mode) {
        return "pigBankAdsDoneLink" + mode;
    }

    private String rankWoodKey(BaseStage.LevelMode mode) {
        return "rankWood1010Link" + mode;
    }

    private String recordKey(BaseStage.LevelMode mode) {
        return "record1010Link" + mode;
    }

    private String rotateKey(BaseStage.LevelMode mode) {
        return "rotate1010Link" + mode;
    }

    private String scoreKey(BaseStage.LevelMode mode) {
        return "score1010Link" + mode;
    }

    /**
     * A cached value below zero means nothing is cached yet, so the stored count (0 if absent) is
     * read and cached.
     */
    private int getSpendCoins() {
        ensurePrefs();
        int cached = toInt(prefsCache.get("spendCoinsLink"), -1);
        if (cached < 0) {
            int stored = prefs.getInteger("spendCoinsLink", 0);
            prefsCache.put("spendCoinsLink", stored);
            return stored;
        }
        return cached;
    }

    private String starsKey(BaseStage.LevelMode mode) {
        return "stars1010Link" + mode;
    }

    private String wasRatedKey(BaseStage.LevelMode mode) {
        return "wasRated1010Link" + mode;
    }

    /**
     * Every method that touches prefs or prefsCache calls this first. The file is opened through
     * Gdx.app, so the libGDX application must already be running.
     */
    private void ensurePrefs() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences("Link2248original");
        }
        if (prefsCache == null) {
            prefsCache = new HashMap();
        }
    }

    /**
     * Opens the common file and its cache on first use, as ensurePrefs does for game data.
     */
    private void ensureCommonPrefs() {
        if (commonPrefs == null) {
            commonPrefs = Gdx.app.getPreferences("StorageCommonOriginal");
        }
        if (commonCache == null) {
            commonCache = new HashMap();
        }
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Fills the GameBoard singleton from the mode's stored values. It returns true only when a
     * saved board was deserialized and installed as the new instance; otherwise the existing
     * instance receives the counters. The local defaults (1 for speed, swapCount, threshold and
     * turn, sound on, the default sprite style) are what the model gets for any value never
     * stored.
     */
    public boolean loadGameState(BaseStage.LevelMode mode) {
        ensurePrefs();
        SpriteCache.SpriteStyle defaultStyle = SpriteCache.defaultStyle;
        int style = defaultStyle.ordinal();
        GameBoard restored = null;
        boolean saved = false;
        int hintCount = 0;
        int undoCount = 0;
        int moves = 0;
        int previousScore = 0;
        int speed = 1;
        boolean finished = false;
        int shuffleCount = 0;
        int swapCount = 0;
        int threshold = 0;
        int turn = 0;
        int level = 0;
        int score = 0;
        boolean soundOn = true;
        try {
            String scoreStored = scoreKey(mode);
            String recordStored = recordKey(mode);
            String woodStored = levelWoodKey(mode);
            String rankStored = rankWoodKey(mode);
            String numStored = lemonTreeNumberKey(mode);
            String adsStored = pigBankAdsDoneKey(mode);
            String starsStored = starsKey(mode);
            String rotateStored = rotateKey(mode);
            String backStored = backLinkKey(mode);
            String hammerStored = hammerKey(mode);
            String diamondsStored = diamondsKey(mode);
            String dailyStored = dailyRewardIndexKey(mode);
            String gamesStored = gamesPlayedKey(mode);
            String ratedStored = wasRatedKey(mode);
            String savedStored = gameSavedKey(mode);
            // The mode's gameSaved key in the cache decides between reading every value from prefs
            // and reading them from the cache.
            if (!prefsCache.containsKey(savedStored)) {
                // first load for this mode: copy the stored values into the cache
                hintCount = prefs.getInteger(scoreStored, 0);
                prefsCache.put(scoreStored, hintCount);
                undoCount = prefs.getInteger(recordStored, 0);
                prefsCache.put(recordStored, undoCount);
                moves = prefs.getInteger(woodStored, 0);
                prefsCache.put(woodStored, moves);
                previousScore = prefs.getInteger(rankStored, 0);
                prefsCache.put(rankStored, previousScore);
                speed = prefs.getInteger(numStored, 1);
                prefsCache.put(numStored, speed);
                finished = prefs.getBoolean(adsStored, false);
                prefsCache.put(adsStored, finished);
                shuffleCount = prefs.getInteger(starsStored, 0);
                prefsCache.put(starsStored, shuffleCount);
                swapCount = prefs.getInteger(rotateStored, 1);
                prefsCache.put(rotateStored, swapCount);
                threshold = prefs.getInteger(backStored, 1);
                prefsCache.put(backStored, threshold);
                turn = prefs.getInteger(hammerStored, 1);
                prefsCache.put(hammerStored, turn);
                int diamonds = prefs.getInteger(diamondsStored, 0);
                prefsCache.put(diamondsStored, diamonds);
                int daily = prefs.getInteger(dailyStored, 0);
                prefsCache.put(dailyStored, daily);
                level = prefs.getInteger(gamesStored, 0);
                prefsCache.put(gamesStored, level);
                score = prefs.getInteger(ratedStored, 0);
                prefsCache.put(ratedStored, score);
                // Style and sound use keys without a mode suffix, so all modes share them.
                style = prefs.getInteger("cubesVersion1010Link", defaultStyle.ordinal());
                prefsCache.put("cubesVersion1010Link", style);
                soundOn = prefs.getBoolean("sound1010Link", true);
                prefsCache.put("sound1010Link", soundOn);
                saved = prefs.getBoolean(savedStored, false);
                prefsCache.put(savedStored, saved);
                // The board is cached as encoded text and is decoded further down only if the
                // saved flag survives the checks.
                String modelStored = modelStorageKey(mode);
                String encoded = prefs.getString(modelStored, "");
                prefsCache.put(modelStored, encoded);
                // The level number is cached only when loading Level mode. The check below reads
                // it from the cache as 0 when missing, so a board saved on level 7 is ignored
                // while playing level 8.
                if (mode == BaseStage.LevelMode.Level) {
                    int levelNumber = prefs.getInteger("levelNumberLink", 0);
                    prefsCache.put("levelNumberLink", levelNumber);
                }
            } else {
                hintCount = toInt(prefsCache.get(scoreStored), 0);
                undoCount = toInt(prefsCache.get(recordStored), 0);
                moves = toInt(prefsCache.get(woodStored), 0);
                previousScore = toInt(prefsCache.get(rankStored), 0);
                speed = toInt(prefsCache.get(numStored), 1);
                finished = toBool(prefsCache.get(adsStored), false);
                shuffleCount = toInt(prefsCache.get(starsStored), 0);
                swapCount = toInt(prefsCache.get(rotateStored), 1);
                threshold = toInt(prefsCache.get(backStored), 1);
                turn = toInt(prefsCache.get(hammerStored), 1);
                toInt(prefsCache.get(diamondsStored), 0);
                toInt(prefsCache.get(dailyStored), 0);
                level = toInt(prefsCache.get(gamesStored), 0);
                score = toInt(prefsCache.get(ratedStored), 0);
                style = toInt(prefsCache.get("cubesVersion1010Link"), defaultStyle.ordinal());
                soundOn = toBool(prefsCache.get("sound1010Link"), true);
                saved = toBool(prefsCache.get(savedStored), false);
            }
            // a saved board only counts for the level it was saved on
            if (!isPersistable(mode)) {
                saved = false;
            } else if (mode == BaseStage.LevelMode.Level
                    && toInt(prefsCache.get("levelNumberLink"), 0) != LevelInfo.getInstance().getLevel()) {
                saved = false;
            }
            if (saved) {
                // csvToStream returns null for empty text, which leaves restored null, so the
                // method returns false even though saved is true.
                ByteArrayInputStream input = csvToStream((String) prefsCache.get(modelStorageKey(mode)));
                if (input != null) {
                    ObjectInputStream objStream = new ObjectInputStream(input);
                    // A stream that fails to parse, or holds another type, throws here, and the
                    // catch turns that into no restored board.
                    restored = (GameBoard) objStream.readObject();
                }
            } else {
                // With no board to restore, the value read into hintCount is zeroed.
                hintCount = 0;
            }
        } catch (Exception e) {
            // Any failure discards only the board and hintCount; counters read before the failure
            // keep their values.
            hintCount = 0;
            restored = null;
            saved = false;
        }
        boolean hasState = false;
        // Only a restored board replaces the GameBoard singleton; otherwise the current instance
        // is updated in place.
        if (saved && restored != null) {
            GameBoard.setInstance(restored);
            hasState = true;
        }
        GameBoard model = GameBoard.getInstance();
        // In non-persistable Level play, hintCount and undoCount start at zero even though they
        // were read.
        if (!isPersistable(mode)) {
            hintCount = 0;
            undoCount = 0;
        }
        model.setHintCount(hintCount);
        model.setUndoCount(undoCount);
        model.setMoves(moves);
        model.setPreviousScore(previousScore);
        model.setSpeed(speed);
        model.setFinished(finished);
        model.setShuffleCount(shuffleCount);
        model.setSwapCount(swapCount);
        model.setThreshold(threshold);
        model.setTurn(turn);
        model.setLevel(level);
        model.setScore(score);
        // The stored style is a SpriteStyle ordinal indexed back into values(), so reordering that
        // enum changes what old saves load as.
        model.setMode(SpriteCache.SpriteStyle.values()[style]);
        model.setSoundOn(soundOn);
        return hasState;
    }

    /**
     * Reads the BonusCounter with the same cache-then-preferences pattern. Empty text, or any
     * failure (which is swallowed), leaves restored null and returns false; on success, the object
     * is passed to BonusCounter.restore.
     */
    public boolean loadSecondaryModel() {
        ensurePrefs();
        BonusCounter restored = null;
        try {
            String stored;
            if (prefsCache.containsKey("secondaryModel1010Link")) {
                stored = (String) prefsCache.get("secondaryModel1010Link");
            } else {
                stored = prefs.getString("secondaryModel1010Link", "");
                prefsCache.put("secondaryModel1010Link", stored);
            }
            if (stored != null && stored.length() > 0) {
                ByteArrayInputStream input = csvToStream(stored);
                if (input != null) {
                    ObjectInputStream objStream = new ObjectInputStream(input);
                    restored = (BonusCounter) objStream.readObject();
                }
            }
        } catch (Exception e) {
        }
        boolean hasState = false;
        if (restored != null) {
            BonusCounter.restore(restored);
            hasState = true;
        }
        return hasState;
    }

    /**
     * Only opens the preferences and the cache, so later calls find them ready.
     */
    public void touchPrefs() {
        ensurePrefs();
    }

    /**
     * An absent or non-String cache entry triggers a read. The result is cached, including the
     * fallback when the key is missing, so later calls return that first value whatever fallback
     * they pass.
     */
    public String getCommonString(String key, String fallback) {
        ensureCommonPrefs();
        Object cached = commonCache.get(key);
        String value;
        if (cached != null && cached instanceof String) {
            value = (String) cached;
        } else {
            value = commonPrefs.getString(key, fallback);
            commonCache.put(key, value);
        }
        return value;
    }

    public void warmUpCache() {
    }

    /**
     * Stores the GameBoard singleton's counters under keys for the mode returned by the model's
     * getStyle. The hintCount and undoCount keys, and in Level mode the level number, are written
     * only when the mode persists.
     */
    public void saveGameState() {
        ensurePrefs();
        GameBoard model = GameBoard.getInstance();
        BaseStage.LevelMode mode = model.getStyle();
        boolean stateExists = false;
        try {
            int hintCount = model.getHintCount();
            int undoCount = model.getUndoCount();
            long timestamp = model.getTimestamp();
            int moves = model.getMoves();
            int previousScore = model.getPreviousScore();
            int speed = model.getSpeed();
            boolean finished = model.isFinished();
            int style = model.getMode().ordinal();
            boolean soundOn = model.isSoundOn();
            int shuffleCount = model.getShuffleCount();
            int swapCount = model.getSwapCount();
            int threshold = model.getThreshold();
            int turn = model.getTurn();
            int level = model.getLevel();
            int score = model.getScore();
            String scoreKey = scoreKey(mode);
            String recordKey = recordKey(mode);
            String woodKey = levelWoodKey(mode);
            String rankKey = rankWoodKey(mode);
            String numKey = lemonTreeNumberKey(mode);
            String adsKey = pigBankAdsDoneKey(mode);
            String starsKey = starsKey(mode);
            String rotateKey = rotateKey(mode);
            String backKey = backLinkKey(mode);
            String hammerKey = hammerKey(mode);
            String gamesKey = gamesPlayedKey(mode);
            String ratedKey = wasRatedKey(mode);
            if (isPersistable(mode)) {
                prefsCache.put(scoreKey, hintCount);
                prefsCache.put(recordKey, undoCount);
                prefs.putInteger(scoreKey, hintCount);
                prefs.putInteger(recordKey, undoCount);
                if (mode == BaseStage.LevelMode.Level) {
                    LevelInfo info = LevelInfo.getInstance();
                    int levelNumber = info.getLevel();
                    prefsCache.put("levelNumberLink", levelNumber);
                    prefs.putInteger("levelNumberLink", levelNumber);
                }
            }
            prefsCache.put("cubesVersion1010Link", style);
            prefsCache.put("sound1010Link", soundOn);
            prefsCache.put(starsKey, shuffleCount);
            prefsCache.put(rotateKey, swapCount);
            prefsCache.put(backKey, threshold);
            prefsCache.put(hammerKey, turn);
            prefsCache.put(gamesKey, level);
            prefsCache.put(ratedKey, score);
            prefsCache.put(woodKey, moves);
            prefsCache.put(rankKey, previousScore);
            prefsCache.put(numKey, speed);
            prefsCache.put(adsKey, finished);
            prefs.putInteger("cubesVersion1010Link", style);
            prefs.putBoolean("sound1010Link", soundOn);
            // The timestamp goes only to prefs, not to the cache, under a key with no mode suffix.
            prefs.putLong("linkedBlock", timestamp);
            prefs.putInteger(starsKey, shuffleCount);
            prefs.putInteger(rotateKey, swapCount);
            prefs.putInteger(backKey, threshold);
            prefs.putInteger(hammerKey, turn);
            prefs.putInteger(gamesKey, level);
            prefs.putInteger(ratedKey, score);
            prefs.putInteger(woodKey, moves);
            prefs.putInteger(rankKey, previousScore);
            prefs.putInteger(numKey, speed);
            prefs.putBoolean(adsKey, finished);
            // The board itself is saved only while the model is paused and not dirty, and only in
            // a persistable mode.
            stateExists = model.isPaused() && !model.isDirty();
            if (!isPersistable(mode)) {
                stateExists = false;
            }
            if (stateExists) {
                // Serialization runs after every counter is written, so if it throws, the counters
                // stay saved and the saved flag becomes false.
                String encoded = serialize(model);
                String modelKey = modelStorageKey(mode);
                prefsCache.put(modelKey, encoded);
                prefs.putString(modelKey, encoded);
            }
        } catch (Exception e) {
            stateExists = false;
        }
        // After a failure the flag is still written, as false, so loadGameState will not decode a
        // stale board. A non-persistable mode leaves the previous flag untouched.
        String gameSavedKey = gameSavedKey(mode);
        if (isPersistable(mode)) {
            prefsCache.put(gameSavedKey, stateExists);
            prefs.putBoolean(gameSavedKey, stateExists);
        }
    }

    /**
     * Encodes the current BonusCounter the same way; a failure is swallowed and leaves the
     * previous encoding in place.
     */
    public void saveSecondaryModel() {
        ensurePrefs();
        BonusCounter current = BonusCounter.current();
        try {
            String encoded = serialize(current);
            prefsCache.put("secondaryModel1010Link", encoded);
            prefs.putString("secondaryModel1010Link", encoded);
        } catch (Exception e) {
        }
    }

    /**
     * Updates the cache and the common file together; the value reaches storage only at flushAll.
     */
    public void putCommonString(String key, String value) {
        ensureCommonPrefs();
        commonCache.put(key, value);
        commonPrefs.putString(key, value);
    }

    /**
     * Counting stops once the count is above 100: at 100 it still becomes 101, and at 101 it
     * returns unchanged. Each new count is stored and then passed to BonusManager's setLevel.
     */
    public void addSpendCoin() {
        int coins = getSpendCoins();
        if (coins > 100) {
            return;
        }
        coins++;
        saveSpendCoins(coins);
        BonusManager.getInstance().setLevel(coins);
    }

    /**
     * The next getInstance builds a new object with empty caches, so values are read from
     * preferences again; pending writes are not flushed here.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Writes the pending changes of each file that has been opened; a file never opened is
     * skipped.
     */
    public void flushAll() {
        if (prefs != null) {
            prefs.flush();
        }
        if (commonPrefs != null) {
            commonPrefs.flush();
        }
    }

}
