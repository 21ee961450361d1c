package app.stats;

import com.badlogic.gdx.math.Matrix4;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.model.TileKind;

/**
 * The cube game's player: booster stock, progress to the prize boxes, score, best block and the
 * boxes left on the field. DataStore saves it whole.
 */
public class PlayerStats implements Serializable, Cloneable {
    private static PlayerStats instance;
    private int bombs;
    private int gems;
    private int magnets;
    private int luckyWheels;
    private int progress;
    private int tier;
    private int level;
    private int rewardCount;
    private long bestWin;
    private long stageCoins;
    private long milestone;
    private List<SavedBall> savedBalls = new ArrayList<>();

    /** A box, bomb, heart or magnet on the field, as the field restores it. */
    public static class SavedBall implements Serializable {
        private int textureIndex;
        private Matrix4 transform;
        private boolean active;
        private boolean collidable;
        private boolean dirty;
        private boolean hidden;
        private TileKind category;

        public int getTextureIndex() {
            return textureIndex;
        }

        public void setTextureIndex(int textureIndex) {
            this.textureIndex = textureIndex;
        }

        public Matrix4 getTransform() {
            return transform;
        }

        /** Keeps a copy, as the body moves on. */
        public void setTransform(Matrix4 transform) {
            this.transform = new Matrix4(transform);
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /** A bomb. */
        public boolean isCollidable() {
            return collidable;
        }

        public void setCollidable(boolean collidable) {
            this.collidable = collidable;
        }

        /** A heart. */
        public boolean isDirty() {
            return dirty;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        /** A magnet. */
        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public TileKind getCategory() {
            return category;
        }

        public void setCategory(TileKind category) {
            this.category = category;
        }
    }

    public static PlayerStats getInstance() {
        if (instance == null) {
            instance = new PlayerStats();
        }
        return instance;
    }

    /** A null argument is ignored, so the current player stays. */
    public static void setInstance(PlayerStats stats) {
        if (stats != null) {
            instance = stats;
        }
    }

    /** A copy of the player as it is now; the saved boxes are shared. */
    public PlayerStats snapshot() {
        try {
            return (PlayerStats) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getBombs() {
        return bombs;
    }

    public void setBombs(int bombs) {
        this.bombs = bombs;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getMagnets() {
        return magnets;
    }

    public void setMagnets(int magnets) {
        this.magnets = magnets;
    }

    public int getLuckyWheels() {
        return luckyWheels;
    }

    public void setLuckyWheels(int luckyWheels) {
        this.luckyWheels = luckyWheels;
    }

    /** Merges towards the prize boxes, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTier() {
        return tier;
    }

    public int getLevel() {
        return level;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    /** The highest block made. */
    public long getBestWin() {
        return bestWin;
    }

    public void setBestWin(long bestWin) {
        this.bestWin = bestWin;
    }

    /** The score of this board. */
    public long getStageCoins() {
        return stageCoins;
    }

    public void setStageCoins(long stageCoins) {
        this.stageCoins = stageCoins;
    }

    /** The best score. */
    public long getMilestone() {
        return milestone;
    }

    public void setMilestone(long milestone) {
        this.milestone = milestone;
    }

    public List<SavedBall> getSavedBalls() {
        return savedBalls;
    }

    public void setSavedBalls(List<SavedBall> savedBalls) {
        this.savedBalls = savedBalls;
    }
}
