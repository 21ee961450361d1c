/*
 * Lazily created singleton that holds two single particle effects and a list of more. releaseAll
 * disposes each non-null one and empties every holder, so the manager can be filled again
 * afterwards.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds particle effects and releases them on dispose.
 *
 * Use getInstance() to access the object.
 */
public class ParticleManager {
    private static ParticleManager instance;
    /**
     * Raw list; releaseAll casts each entry to ParticleEffect.
     */
    private List effects = new ArrayList<>();
    private ParticleEffect primaryEffect;
    private ParticleEffect secondaryEffect;
    private boolean active = false;

    private void disposeQuietly(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Builds the manager on the first call and returns that same one afterwards.
     */
    public static ParticleManager getInstance() {
        if (instance == null) {
            instance = new ParticleManager();
        }
        return instance;
    }

    public void releaseAll() {
        disposeQuietly(primaryEffect);
        primaryEffect = null;
        disposeQuietly(secondaryEffect);
        secondaryEffect = null;
        for (int i = 0; i < effects.size(); i++) {
            ParticleEffect pe = (ParticleEffect) effects.get(i);
            disposeQuietly(pe);
        }
        effects.clear();
    }
}
