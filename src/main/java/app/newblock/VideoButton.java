/*
 * Green video button group: a scene2d Button whose pressed state is the same sprite tinted gold, a
 * non-touchable video icon over its left part and an optional Open label. Each click asks
 * RewardDispatcher for a video under the "VIDEO_BUTTON" key, passing the caller's holder. The
 * group takes the button's size, so it can be placed like the button itself.
 */
package app.newblock;

import app.game.AssetCache;
import app.game.GameConfig;
import app.game.RewardDispatcher;
import app.game.ViewportUtils;
import app.ui.RunnableHolder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

public class VideoButton extends Group
{
    public static final Color highlightColor = Color.GOLD;
    private final Button videoButton;
    private final Image videoIcon;
    private Label openLabel;

    public VideoButton(float buttonWidth, RunnableHolder holder)
    {
        AssetCache assets = AssetCache.getInstance();

        Sprite spriteUp = assets.getAtlasSprite("ButtonGreen");
        ViewportUtils.setSpriteWidth(spriteUp, buttonWidth);
        SpriteDrawable spriteDrawableUp = new SpriteDrawable(spriteUp);

        Sprite spriteDn = assets.getAtlasSprite("ButtonGreen");
        // The pressed sprite takes the up sprite's resulting width so both states match.
        ViewportUtils.setSpriteWidth(spriteDn, spriteUp.getWidth());
        spriteDn.setColor(highlightColor);
        SpriteDrawable spriteDrawablePressed = new SpriteDrawable(spriteDn);

        videoButton = new Button(spriteDrawableUp, spriteDrawablePressed);
        videoButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent inputEvent, float v, float v2)
            {
                RewardDispatcher.getInstance().requestVideo(holder, "VIDEO_BUTTON");
            }
        });

        // The group's size follows the button's; the icon and label below are positioned inside
        // it.
        setSize(videoButton.getWidth(), videoButton.getHeight());
        addActor(videoButton);


        // UI_2 uses a different icon sprite; either icon is sized to 45 percent of the button
        // height.
        Sprite sprite = assets.getAtlasSprite((GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "VideoIcon2" : "VideoIconWhite"));
        ViewportUtils.setSpriteHeight(sprite, videoButton.getHeight() * 0.45f);

        videoIcon = new Image(sprite);
        videoIcon.setTouchable(Touchable.disabled);
        videoIcon.setSize(sprite.getWidth(), sprite.getHeight());
        // Placed a fifth of the width in and above the vertical centre: a button 100 tall with an
        // icon 45 tall gives an offset of 35.75 rather than the centred 27.5.
        videoIcon.setPosition(videoButton.getX() + videoButton.getWidth() * 0.20f, videoButton.getY() + (videoButton.getHeight() - videoIcon.getHeight()) * 0.65f);
        addActor(videoIcon);
    }


    public void addOpenLabel(BitmapFont liveFont)
    {
        // Only the first call adds the label; later calls, even with another font, change nothing.
        if (openLabel == null)
        {
            Color fontColor;
            if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2))
            {
                // A fixed colour under UI_2, white otherwise.
                fontColor = new Color(0x65608BFF);
            }
            else
            {
                fontColor = Color.WHITE;
            }

            openLabel = new Label("Open", new Label.LabelStyle(liveFont, fontColor));
            openLabel.setAlignment(Align.center);
            openLabel.setTouchable(Touchable.disabled);
            // Starts 1.3 icon widths right of the icon's left edge, level with the icon's bottom.
            float posX = videoIcon.getX() + videoIcon.getWidth() * 1.3f;
            float posY = videoIcon.getY();
            openLabel.setPosition(posX, posY);
            addActor(openLabel);
        }
    }
}
