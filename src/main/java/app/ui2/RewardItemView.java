/*
 * Draws one reward cell. layout places a stack of sprites at one corner, and drawItem paints the
 * background and main sprites in time-based level colours, then an optional kind overlay, a timed
 * highlight, a cached text label and a glow. Every sprite and both fonts must be set through the
 * setters before layout or drawItem runs.
 */
package app.ui2;

import app.core.Palette;
import app.model.GameBoard;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.HashMap;

public class RewardItemView implements Slot {

        protected GameBoard.Cell piece;
        private BitmapFont largeFont;
        private BitmapFont smallFont;
        protected Sprite mainSprite;
        protected Sprite backgroundSprite;
        protected Sprite glowSprite;
        protected Sprite starSprite;
        protected Sprite coinSprite;
        protected Sprite wheelSprite;
        protected Sprite highlightSprite;
        private final GlyphLayout glyphLayout = new GlyphLayout();
        /**
         * Keyed by label text. Each entry is measured once with the font chosen on first sight and
         * reused on later frames.
         */
        private final HashMap labelCache = new HashMap();
        protected boolean highlighted;
        /**
         * Two-slot buffer passed to Palette.levelColors. Index 0 is read as the main colour and
         * index 1 as the background colour.
         */
        private final Color colors[] = new Color[2];
        /**
         * Set through setTime. It is compared with the draw time to decide whether the highlight
         * shows.
         */
        protected long timestamp;

        @Override
        public void setTime(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public void layout(float x, float y, float width) {
            // The width is the cell's size; x moves to the cell's horizontal centre and the main
            // sprite is centred on it. For width 100 and an 80-wide, 80-high sprite, the corner
            // lands 11.6 from the cell's left and bottom.
            float half = 0.5f * width;
            x += half;
            float offsetX = 0.48f * mainSprite.getWidth();
            float offsetY = 0.48f * mainSprite.getHeight();
            float mainX = x - offsetX;
            float mainY = y + half - offsetY;
            mainSprite.setPosition(mainX, mainY);
            // The background, glow, star, coin and wheel layers take the main sprite's corner, so
            // they line up only if they match its size.
            backgroundSprite.setPosition(mainX, mainY);
            glowSprite.setPosition(mainX, mainY);
            starSprite.setPosition(mainX, mainY);
            coinSprite.setPosition(mainX, mainY);
            wheelSprite.setPosition(mainX, mainY);
            offsetX = 0.4f * highlightSprite.getWidth();
            // The highlight is placed 0.4 of its width left of centre, with its top edge at 88.5%
            // of the cell width above y.
            offsetY = 0.885f * width - highlightSprite.getHeight();
            highlightSprite.setPosition(x - offsetX, y + offsetY);
        }

        @Override
        public void draw(Batch sb, long time, String label) {
            drawItem(sb, time, label, 1);
        }

        @Override
        public void setHighlighted(boolean highlighted){
            this.highlighted = highlighted;
        }

        public void drawItem(Batch sb, long time, String label, float alpha) {
            Color mainColor = Palette.levelColors(time, colors)[0];
            Color backColor = Palette.levelColors(time, colors)[1];
            // The background is drawn before the main sprite so the main sprite covers it.
            backgroundSprite.setColor(backColor);
            backgroundSprite.draw(sb);
            mainSprite.setColor(mainColor);
            mainSprite.draw(sb);

            // A negative time or a null label skips the overlay, highlight, text and glow; only
            // the two base sprites are drawn.
            if (time >= 0 && label != null) {
                // Labels of up to three characters use the small font. For example, 999 uses the
                // small font and 1000 the large one. Because the choice depends only on length, a
                // cached entry always matches its font.
                BitmapFont font = (label.length() <= 3) ? smallFont : largeFont;

                CachedLabel l = (CachedLabel) labelCache.get(label);
                if (l == null) {
                    l = new CachedLabel();
                    l.update(time, label, glyphLayout, font);
                    labelCache.put(label, l);
                }

                float x = mainSprite.getX() + (mainSprite.getWidth() - l.getWidth()) * 0.5f;
                // The text's y is half its height above the sprite's vertical centre, and the text
                // is drawn down from y, so it ends up centred.
                float y = mainSprite.getY() + mainSprite.getHeight() * 0.5f + l.getHeight() * 0.5f;

                // Only Star, Coin and LuckyWheel cells get an overlay; other kinds and a null cell
                // get none.
                if (piece != null) {
                    switch (piece.getKind()) {
                        case Star:
                            starSprite.draw(sb);
                            break;
                        case Coin:
                            coinSprite.draw(sb);
                            break;
                        case LuckyWheel:
                            wheelSprite.draw(sb);
                            break;
                        default:
                            break;
                    }
                }
                // 配置された瞬間からハイライト演出：timestamp
                if (timestamp == time){
                    // The highlight shows only on a draw whose time equals the stored timestamp
                    // and is at least 128.
                    if(time >= 128){
                        highlightSprite.draw(sb);
                    }
                }
                font.draw(sb, label, x, y);
                // The glow is drawn after the text, so it lies on top whenever the item is not
                // highlighted.
                if (highlighted == false)
                    glowSprite.draw(sb);
            }
        }

        public BitmapFont getSmallFont() {
            return smallFont;
        }

        public BitmapFont getLargeFont() {
            return largeFont;
        }

        public void setCoinSprite(Sprite coinSprite) {
            this.coinSprite = coinSprite;
        }

        public void setHighlightSprite(Sprite highlightSprite) {
            this.highlightSprite = highlightSprite;
        }

        public void setPiece(GameBoard.Cell piece) {
            this.piece = piece;
        }

        public void setGlowSprite(Sprite glowSprite) {
            this.glowSprite = glowSprite;
        }

        public void setSmallFont(BitmapFont smallFont) {
            this.smallFont = smallFont;
        }

        public void setLargeFont(BitmapFont largeFont) {

            this.largeFont = largeFont;
        }

        public void setMainSprite(Sprite mainSprite) {
            this.mainSprite = mainSprite;
        }

        public void setBackgroundSprite(Sprite backgroundSprite) {
            this.backgroundSprite = backgroundSprite;
        }

        public void setStarSprite(Sprite starSprite) {
            this.starSprite = starSprite;
        }

        public void setWheelSprite(Sprite wheelSprite) {
            this.wheelSprite = wheelSprite;
        }
    }
