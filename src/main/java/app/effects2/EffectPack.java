/*
 * Builds one shader effect scene: createScene puts an empty texture on unit 0 and a noise PNG on
 * unit 1, then creates the scene the effect field selects; release destroys it and clears
 * resources.
 */
package app.effects2;

import android.content.Context;
import android.opengl.GLES20;

import dalmelix.karavan.sudoku.R;

import engine.Info;
import model.TextureFactory;
import scene.InputEvent2;
import scene.Scene;

public class EffectPack extends InputEvent2 {
    private EffectKind effect = EffectKind.RAYS;

    @Override
    public Scene createScene(Context context) {
        textures.addTexture(TextureFactory.createEmpty(), GLES20.GL_TEXTURE0);
        textures.loadTexture(R.drawable.noise5, GLES20.GL_TEXTURE1, Info.ImageFormat.PNG);

        switch (effect) {
            default:
            case RAYS:
                scene = new ToyScene(this);
                break;
            // FIRE and FIRE_BLACK differ only in the variant, 1 or 0, that FireEffect sends to the
            // shader as its colour mode.
            case FIRE:
                scene = new FireScene(this, 1);
                break;
            case FIRE_BLACK:
                scene = new FireScene(this, 0);
                break;
        }

        return scene;
    }

    @Override
    public void release() {
        scene.destroy();
        resources.clear();
    }

    public void setEffect(EffectKind kind) {
        effect = kind;
    }

    public enum EffectKind {
        RAYS,
        FIRE,
        FIRE_BLACK
    }

}
