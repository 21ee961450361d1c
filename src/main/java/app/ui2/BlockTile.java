/*
 * Builds a square block tile for a numeric value: populate stacks a coloured border, a fill, an
 * optional crown, an optional lucky-wheel overlay and a centred value label as child actors. The
 * crown and the overlay depend on state read inside populate, so setMaxValue and setLinkType must
 * be called before it. Both colours come from the array Palette.levelColors returns for the value,
 * index 0 for the fill and index 1 for the border. The selected flag is stored only and populate
 * does not read it.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.model.TileKind;
import app.text.BlockNames;

public class BlockTile extends Group {
    /**
     * Set only through populate, so it matches the number shown on the label.
     */
    private long value;
    /**
     * Compared with value in populate to decide on the crown; it stays 0 until setMaxValue is
     * called.
     */
    private long maxValue;
    private TileKind linkType;
    private boolean selected;

    private void setValue( long value ) {
        this.value = value;
    }

    public void setLinkType( TileKind linkType ) {
        this.linkType = linkType;
    }

    public long getValue() {
        return value;
    }

    public TileKind getLinkType() {
        return linkType;
    }

    public void populate( long value, float size, BitmapFont font ) {
        setValue( value );
        setSize( size, size );
        // A centred origin lets scale actions, such as the grow-in in DoubleItDialog, scale the
        // tile around its middle.
        setOrigin( Align.center );

        GameAssets assets = GameAssets.getInstance();
        int arrayLength = 2;
        Color[] colors = new Color[arrayLength];

        Sprite borderSprite = assets.getAtlasSprite( "BlockWhiteBorder" );
        // The border keeps its aspect ratio by fitting to the width, while the fill below is
        // forced to an exact square.
        ImageUtils.fitWidth( borderSprite, size );
        borderSprite.setOriginCenter();

        Image borderImage = ImageUtils.toImage( borderSprite );
        borderImage.setAlign( Align.center );
        borderImage.setColor( Palette.levelColors( value, colors )[1] );
        addActor( borderImage );

        Sprite fillSprite = assets.getAtlasSprite( "BlockWhite" );
        fillSprite.setSize( size, size );
        fillSprite.setOriginCenter();

        Image fillImage = ImageUtils.toImage( fillSprite );
        fillImage.setAlign( Align.center );
        fillImage.setColor( Palette.levelColors( value, colors )[0] );
        addActor( fillImage );

        // The crown is drawn only when this tile holds the current maximum and that maximum is at
        // least 128; value 256 with maxValue 256 gets one, value 64 with maxValue 64 does not.
        if ( value == maxValue && value >= 128L ) {
            Sprite sprite = assets.getAtlasSprite( "Crown" );
            float maxHeight = size * 0.25F;
            ImageUtils.fitHeight( sprite, maxHeight );
            sprite.setOriginCenter();

            // The crown's centre lands at size/2 plus a tenth of its width, just right of the
            // middle, and its top sits at 96% of the tile height.
            float x = size * 0.5F - sprite.getWidth() * 0.40F;
            float y = size * 0.96F - sprite.getHeight();

            Image image = ImageUtils.toImage( sprite );
            image.setAlign( Align.center );
            image.setPosition( x, y );

            addActor( image );
        }

        TileKind linkType = getLinkType();
        if ( TileKind.LuckyWheel == linkType ) {
            Sprite sprite = assets.getAtlasSprite( "link_lucky_wheel" );
            ImageUtils.fitWidth( sprite, size );
            sprite.setOriginCenter();

            Image image = ImageUtils.toImage( sprite );
            image.setAlign( Align.center );

            // Centres the overlay in the tile; a sprite fitted to the full width gives dx 0 and
            // splits any height difference evenly.
            float dx = ( size - image.getWidth() ) * 0.5F;
            float dy = ( size - image.getHeight() ) * 0.5F;
            image.setPosition( dx, dy );

            addActor( image );
        }

        String valueStr = BlockNames.format( value );
        // Strings of three characters or fewer get text 43% of the tile size, longer ones 33%; a
        // 100-unit tile gives 43 or 33 units.
        float textSize = ( valueStr.length() <= 3 ? 0.43F : 0.33F ) * size;
        BitmapFont.BitmapFontData fontData = font.getData();
        // Line height grows with the font scale, so this makes the line height equal textSize; a
        // line height of 40 at scale 1 and textSize 20 gives scale 0.5. The change is made on the
        // passed font itself.
        fontData.setScale( textSize * font.getScaleY() / font.getLineHeight() );
        Label label = new Label( valueStr, new Label.LabelStyle( font, Color.WHITE ) );

        // Taps pass through the label to whatever lies under the tile.
        label.setTouchable( Touchable.disabled );
        // The 0.51 and 0.45 factors shift the label slightly off exact centre.
        float x = size * 0.5F - label.getWidth() * 0.51F;
        float y = size * 0.5F - label.getHeight() * 0.45F;
        label.setPosition( x, y );

        addActor( label );
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected( boolean selected ) {
        this.selected = selected;
    }

    public void setMaxValue( long value ) {
        this.maxValue = value;
    }
}
