/*
 * Holds tile metadata for a model instance: a category, a power-up type, a texture index, a scale
 * and an owning animation. Setting the texture index with update turns it into a column of the
 * first material's diffuse texture. That uses a log2 step of 1/16 per doubling and a row chosen by
 * GameConfig.sfxOn. When sfxOn is off, it also sets a diffuse color looked up from GameConfig.
 * Both constructors start with scale 1, type NONE and category Ordinary.
 */
package app.physics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.animation.Animation2;
import app.game.GameConfig;
import app.model.TileKind;

public class TiledModelInstance extends ModelInstance implements Disposable {

    private TileKind category;
    private PowerupType type;

    private int textureIndex;
    private float scale;

    private Animation2 owner;

    public float getScale() {
        return scale;
    }

    public Animation2 getOwner() {
        return owner;
    }

    public TileKind getCategory() {
        return category;
    }

    public int getTextureIndex() {
        return textureIndex;
    }

    public PowerupType getType() {
        // Never returns null: constructors set NONE and setType maps null to NONE.
        if (type == null) type = PowerupType.NONE;
        return type;
    }

    public enum PowerupType {
        BLOCK,
        BOMB,
        HEART,
        MAGNET,
        FIELD,
        AIM_LINE,
        NONE,
    }

    public TiledModelInstance(Model model, String rootNode) {
        super(model, rootNode);
        scale = 1;
        type = PowerupType.NONE;
        category = TileKind.Ordinary;
    }

    public TiledModelInstance(Model model) {
        super(model);
        scale = 1;
        type = PowerupType.NONE;
        category = TileKind.Ordinary;
    }

    public void setTextureIndex(int i) {
        textureIndex = i;
    }

    public void setScale(float f) {
        scale = f;
    }

    public void setOwner(Animation2 animation2) {
        // Links both ways: the animation gets this instance as its node before it is stored; null
        // only clears the owner.
        if (animation2 != null) animation2.setNode(this);
        owner = animation2;
    }

    public void setCategory(TileKind tileKind) {
        category = tileKind;
    }

    public void setTextureIndexAndUpdate(int n) { textureIndex = n; applyTextureOffset(textureIndex); }

    public void setType(PowerupType i) {
        type = i == null ? PowerupType.NONE : i;
    }

    /**
     * Only the first material's diffuse texture attribute changes; with no materials or no diffuse
     * texture nothing happens.
     */
    public void setTextureOffset(float x, float y) {
        Material material;
        Array<Material> materials = this.materials;
        if (materials.size > 0 && materials.get(0) != null) {
            material = this.materials.get(0);
            TextureAttribute textureAttribute = material.get(TextureAttribute.class, TextureAttribute.Diffuse);
            if (textureAttribute != null) {
                textureAttribute.offsetU = x;
                textureAttribute.offsetV = y;
            }
        }
    }

    /**
     * Nothing to release at this level; PhysicsModelInstance overrides this to free its rigid
     * body.
     */
    @Override
    public void dispose() {

    }

    private void setDiffuseColor(Color colorForeground, Color colorBackground) {
        ColorAttribute colorAttribute = new ColorAttribute(ColorAttribute.Diffuse, colorForeground);
        // Replaces the first material's diffuse color; unlike setTextureOffset, this does not
        // check that a material exists.
        materials.get(0).set(colorAttribute);
    }

    // Values up to 2^16 and values above it are taken from different rows of the texture.
    private void applyTextureOffset(int textureIndex) {
        // Each doubling moves U by 0.0625: index 8 gives log2 8 - 1 = 2, so U = 0.125. Index 2^17
        // starts the other row at U = 0.
        if (GameConfig.sfxOn) {
            if (textureIndex <= 65536) {
                float log = (MathUtils.log2(textureIndex) - 1);
                setTextureOffset(log * .0625f, 0.8654f);
            } else {
                // Capping at 2^30 limits the upper row to 13 steps, so U is at most 0.8125.
                int worthIndex = Math.min(textureIndex, 1073741824);
                float log = (MathUtils.log2(worthIndex) - 1 - 16);
                setTextureOffset(log * .0625f, 0.8f);
            }
        } else {
            if (textureIndex <= 65536) {
                float log = (MathUtils.log2(textureIndex) - 1);
                setTextureOffset(log * .0625f, 1.0f);
            } else {
                // The parameter itself is capped here, so the color lookups below also get the
                // capped value.
                textureIndex = Math.min(textureIndex, 1073741824);
                float log = (MathUtils.log2(textureIndex) - 1 - 16);
                setTextureOffset(log * .0625f, 0.562f);
            }
            // Colors are set only when sfxOn is off; the frame color becomes the diffuse color.
            GameConfig gameConfig = GameConfig.getInstance();
            setDiffuseColor(GameConfig.colorFromArgb(gameConfig.getFrameColor(textureIndex)), GameConfig.colorFromArgb(gameConfig.getFrameValue(textureIndex)));
        }
    }
}
