/*
 * Builds a row of three reward labels near the top of the stage: a tappable coin balance on the
 * left, a milestone value on the right and a stage-coin life value centred between them. init
 * works out the visible area including viewport gutters, sizes a GUI column from it and places the
 * row. It builds nothing in debug mode or when the bonus flag is off; the label fields then stay
 * null and the setters do nothing. setOffset must be called before init to have any effect.
 */
package app.newblock;

import action.ActorEffects;
import app.audio.CommonStorage;
import app.game.GameApp;
import app.ui.reward.CoinsLabel;
import app.ui.reward.CoinsText;
import app.ui.reward.LifeText;
import app.stats.PlayerStats;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import game.board.GameplayController;

public class CoinsOverlay extends BaseOverlay
{
    /**
     * Lowest y the coin row may sit at, read only in init; 0 means no limit.
     */
    private float pendingOffset;
    private CoinsLabel mainLabel;
    private CoinsText coinsLabel;
    private LifeText lifeLabel;


    public CoinsOverlay(Stage stage, GameplayController callbacks)
    {
        super(stage, callbacks);
    }

    @Override
    public CoinsLabel getPrimaryModel()
    {
        return mainLabel;
    }


    @Override
    public void setCoins(int count)
    {
        if (mainLabel != null)
        {
            mainLabel.setValue(count);
        }
    }

    @Override
    public void setCoinsText(long text)
    {
        if (coinsLabel != null)
        {
            coinsLabel.setValueText(String.valueOf(text));
        }
    }

    @Override
    public void setLifeText(long text)
    {
        if (lifeLabel != null)
        {
            lifeLabel.setValueText(String.valueOf(text));
        }
    }

    @Override
    public void setOffset(float value)
    {
        pendingOffset = value;
    }


    @Override
    public void init()
    {
        Camera camera = stage.getCamera();
        float maxW = camera.viewportWidth;
        float maxH = camera.viewportHeight;
        float stageHeight = stage.getHeight();
        float screenHeight = stage.getViewport().getScreenHeight();
        // Stage units per screen pixel, used to turn gutter sizes into stage units. A stage height
        // of 1920 over a screen height of 960 gives 2, so a 40 pixel top gutter adds 80 to
        // viewTop.
        float scale = stageHeight / screenHeight;

        float top = stage.getViewport().getTopGutterHeight();
        float topOffset = top * scale;
        viewTop = maxH + topOffset;

        float bottom = stage.getViewport().getBottomGutterHeight();
        float bottomOffset = bottom * scale;
        viewBottom = -bottomOffset;

        float left = stage.getViewport().getLeftGutterWidth();
        float leftOffset = left * scale;

        float right = stage.getViewport().getRightGutterWidth();
        float rightOffset = right * scale;

        viewLeft = -leftOffset;
        viewRight = maxW + rightOffset;

        // Truncated to whole units, so the ratios below work on integer-valued sizes.
        viewHeight = (int) (viewTop - viewBottom);
        viewWidth = (int) (viewRight - viewLeft);

        top = stage.getViewport().getTopGutterHeight();

        landscapeMode = GameplayController.bonusEnabled;
        // hidden follows the bonus flag, so when this row is built the inherited setVisible and
        // setFillRatio are switched off.
        hidden = landscapeMode;
        if (!GameApp.debugEnabled)
        {
            if (landscapeMode)
            {
                PlayerStats stats = PlayerStats.getInstance();
                CommonStorage audioStorage = CommonStorage.getInstance();

                float aspectRatio = viewHeight / viewWidth;
                // Taller screens get a slightly smaller height ratio. A 1080 by 2340 view has an
                // aspect of about 2.17, so ratio is 1.9. A 1080 by 1920 view has about 1.78, so
                // ratio is 2.0.
                float ratio = (aspectRatio >= 1.99f ? 1.9f : 2.0f);

                float guiWidth;
                // Fits the GUI column to whichever side limits it. 2340 is at least 1080 times
                // 1.9, so the width binds: 1080 times 0.85 gives 918. For 1920 against 2160 the
                // height binds: 1920 over 2 times 0.85 gives 816.
                if (viewHeight >= viewWidth * ratio)
                {
                    guiWidth = (viewWidth * 0.85f);
                }
                else
                {
                    guiWidth = (viewHeight / ratio) * 0.85f;
                }

                float guiHeight = (guiWidth * ratio);

                float offsetY = 0.575f * guiHeight;
                // Starts 0.575 GUI heights above the vertical centre of the view; the row is then
                // lowered by the coin label's laid-out height and a small gap.
                float posY = (viewBottom + viewHeight * 0.5f) + offsetY;
                float posX = viewLeft + (viewWidth - guiWidth) * 0.5f;

                float width;
                float height;

                final CoinsLabel coinsBg = new CoinsLabel();
                coinsBg.setBackgroundSpriteName("CoinsBackground");
                width = guiWidth * 0.3f;
                height = width * 0.33f;
                coinsBg.layout(width, height);
                float margin = 0.01f * guiWidth;
                float bgLeft = posX + margin;
                posY = posY - coinsBg.getHeight() - 0.005f * guiWidth;
                // keep the row above the reserved offset
                if (pendingOffset != 0 && posY <= pendingOffset)
                {
                    // When an offset was set and the row would sit at or under it, the row is
                    // raised to a tenth of the label height above the offset.
                    posY = (0.1f * height + pendingOffset);
                }
                coinsBg.setPosition(bgLeft, posY);
                coinsBg.setValue(audioStorage.getCoinBalance());
                coinsBg.setOrigin(Align.center);
                // Tapping the balance pulses the label and asks the controller to show its
                // no-booster message.
                coinsBg.addListener(new ClickListener()
                {
                    @Override
                    public void clicked(InputEvent event, float x, float y)
                    {
                        ActorEffects.pulse(coinsBg);
                        callbacks.showNoBoosterMessage();
                    }
                });
                stage.addActor(coinsBg);
                mainLabel = coinsBg;

                final CoinsText coinsText = new CoinsText();
                coinsText.setBackgroundSpriteName("CoinsBackground");
                coinsText.layout(width, height);
                // Mirrors the balance: same width and margin, measured in from the right edge of
                // the GUI column.
                coinsText.setPosition(posX + guiWidth - width - margin, posY);
                coinsText.setValueText(String.valueOf(stats.getMilestone()));
                coinsText.setOrigin(Align.center);
                coinsText.addListener(new ClickListener()
                {
                    @Override
                    public void clicked(InputEvent event, float x, float y)
                    {
                    }
                });
                stage.addActor(coinsText);
                coinsLabel = coinsText;

                final LifeText lifeLabel = new LifeText();
                width = guiWidth * 0.20f;
                height = guiWidth * 0.12f;
                lifeLabel.layout(width, height);
                lifeLabel.setValueText(String.valueOf(stats.getStageCoins()));
                // Centres the life label across the GUI column and vertically on the coin row,
                // using the row's y from before this step.
                posX = posX + (guiWidth - width) * 0.5f;
                posY = posY + (coinsBg.getHeight() - height) * 0.5f;
                lifeLabel.setPosition(posX, posY);
                stage.addActor(lifeLabel);
                this.lifeLabel = lifeLabel;
            }
        }
    }
}
