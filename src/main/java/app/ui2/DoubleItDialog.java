/*
 * Shows a modal offer to double a block that was just created: fog blocks the board, and a panel
 * holds the tile growing in over an idle effect, a title, a video "Double" button and a lower
 * button with a "No, thanks" label that appears after two seconds. setValue and setCounter must
 * come before init, because init reads value and the video callback reads counter. "Double"
 * dismisses the dialog and requests a rewarded video; its callback doubles the cell, plays a burst
 * and then raises the stage's start time and the board timestamp when the new value is larger.
 * dismiss also asks the host view to dismiss the screen.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import app.core.BonusManager;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.model.GameBoard;
import app.stage.BaseStage;
import app.board2.Bounds;
import app.ui.RunnableHolder;
import app.ui.dialog.ScreenHost;
import action.ActorEffects;
import app.text.BlockNames;

public class DoubleItDialog extends BaseDialog {
    private long value;
    /**
     * Board cell whose value the video callback doubles; it must be set before that callback runs.
     */
    private GameBoard.Cell counter;

    /**
     * Holds the lower button, the one paired with the "No, thanks" label; it starts hidden.
     */
    private Image doubleButton;
    private Label declineLabel;

    public DoubleItDialog( BaseStage session, Bounds config ) {
        super( session, config );
    }

    /**
     * The null checks allow setButtonsVisible to be called before init has created the actors.
     */
    private void setActorVisible( Actor actor, boolean visible ) {
        if ( actor != null ) {
            actor.setVisible( visible );
        }
    }

    private void setButtonsVisible( boolean visible ) {
        setActorVisible( doubleButton, visible );
        setActorVisible( declineLabel, visible );
    }

    @Override
    public void dismiss() {
        // The base removes the group and refreshes the view; the screen is then dismissed through
        // the same listener.
        super.dismiss();
        ScreenHost hostListener = listener;
        if ( hostListener != null ) {
            hostListener.dismissScreen();
        }
    }

    public void init() {
        Color textColor = Palette.whiteTint;
        Color secondTextColor = Palette.whiteTintB;

        GameAssets assets = GameAssets.getInstance();
        Sprite fog = assets.getAtlasSprite( "Fogging" );
        // The fog grows by 10% of the shorter side and shifts back by half of that, so it
        // overhangs each edge; on 720x1280 that gives 72 extra and 36 on each side.
        float fogSize = Math.min( width, height ) * 0.1F;
        float fogOffset = fogSize * 0.5F;
        fog.setSize( width + fogSize, height + fogSize );
        // An enabled fog image is the topmost hit over the board, so taps never reach the actors
        // beneath it.
        Actor fogActor = ImageUtils.toImage( fog, Touchable.enabled );
        fogActor.setPosition( originX - fogOffset, originY - fogOffset );
        addActor( fogActor );
        float dialogSide = Math.min( width, height );
        // Caps the side at half the height; on 720x1280, 720*2 exceeds 1280, so the side becomes
        // 640 and the panel width 480.
        if ( dialogSide * 2F > height ) {
            dialogSide = height / 2F;
        }
        Sprite bg = assets.getAtlasSprite( "DialogBlockUnlockedBackground" );
        ImageUtils.fitWidth( bg, dialogSide * 0.75F );
        Actor bgActor = ImageUtils.toImage( bg );
        float dx = originX + ( width - bgActor.getWidth() ) * 0.5F;
        float dy = originY + ( height - bgActor.getHeight() ) * 0.5F;
        bgActor.setPosition( dx, dy );
        addActor( bgActor );

        float bgWidth = bgActor.getWidth();
        float bgHeight = bgActor.getHeight();

        Sprite circle = assets.getAtlasSprite( "UnlockedBlockBackground" );
        ImageUtils.fitWidth( circle, bgWidth * 0.28F );
        Actor circleActor = ImageUtils.toImage( circle );
        float cx = dx + ( bgWidth - circleActor.getWidth() ) * 0.5F;
        // The circle's bottom sits at 62% of the panel height, in the upper part of the panel.
        float cy = dy + bgHeight * 0.62F;
        circleActor.setPosition( cx, cy );
        addActor( circleActor );

        BlockTile blockImage = new BlockTile();
        // The stage's start time serves as the current maximum here, so the tile shows a crown
        // when value equals it and is at least 128.
        blockImage.setMaxValue( session.getStartTime() );
        blockImage.populate( value, circleActor.getWidth() * 0.9F, assets.getGeneratedFontL() );
        float ncx = cx + ( circleActor.getWidth() - blockImage.getWidth() ) * 0.5F;
        float ncy = cy + ( circleActor.getHeight() - blockImage.getHeight() ) * 0.5F;
        blockImage.setPosition( ncx, ncy );

        // The tile starts at half scale and, after 0.05 s, swings up to full size over 0.5 s;
        // SequenceAction extends ParallelAction, so the children run one after another.
        blockImage.setScale( 0.5F );
        ParallelAction pa = new SequenceAction();
        pa.addAction( new DelayAction( 0.05F ) );
        ScaleToAction sta = new ScaleToAction();
        sta.setScale( 1.0F );
        sta.setDuration( 0.5F );
        sta.setInterpolation( Interpolation.swing );
        pa.addAction( sta );
        blockImage.addAction( pa );

        EffectFactory effectFactory = EffectFactory.getInstance();
        // The effect is 35% of the panel width and is placed at the tile's centre; it is added
        // before the tile so the tile draws over it.
        Actor idleEffect = effectFactory.createIdleEffect( bgWidth * 0.35F );
        float px = ncx + blockImage.getWidth() * 0.5F;
        float py = ncy + blockImage.getHeight() * 0.5F;
        idleEffect.setPosition( px, py );
        addActor( idleEffect );
        addActor( blockImage );

        BitmapFont font = assets.getRumRaisinFontT();
        BitmapFont.BitmapFontData fontData = font.getData();
        float scale = dialogSide * 0.09F;
        // Sets the title's line height to 9% of the dialog side, 57.6 for a side of 640.
        fontData.setScale( scale * font.getScaleY() / font.getLineHeight() );
        Label title = new Label( BlockNames.format( value ) + " Created again!" + "\nDouble It?", new Label.LabelStyle( font, secondTextColor ) );
        title.setTouchable( Touchable.disabled );
        title.setAlignment( Align.center );
        float tx = dx + ( bgWidth - title.getWidth() ) * 0.5F;
        // Subtracting the label height puts the title's top edge at the panel's vertical middle.
        float ty = dy + bgHeight * 0.5F - title.getHeight();
        title.setPosition( tx, ty );
        addActor( title );

        Sprite posBtn = assets.getAtlasSprite( "ClaimButton" );
        float buttonWidth = bgWidth * 0.48F;
        ImageUtils.fitWidth( posBtn, buttonWidth );
        Image posBtnImage = ImageUtils.toImage( posBtn, Touchable.enabled );
        float px2 = dx + ( bgWidth - posBtnImage.getWidth() ) * 0.5F;
        // The "Double" button sits at 17% of the panel height, above the lower button at 5%.
        float py2 = dy + bgHeight * 0.17F;
        posBtnImage.setPosition( px2, py2 );
        posBtnImage.addListener( new PressFeedbackListener( posBtnImage ) {
            @Override
            public void onTapped() {
                // The dialog closes as soon as the button is tapped, before any video result
                // arrives.
                dismiss();
                RunnableHolder doublePerformer = new RunnableHolder();
                doublePerformer.setCallback(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Doubles in place, so 128 becomes 256.
                                counter.setValue( counter.getValue() * 2L );
                                // Captured as a local so the nested runnable sees the doubled
                                // value.
                                long newValue = counter.getValue();
                                ActorEffects.spawnBlockBurst( listener, counter, 0.5F, 1.5F, true,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // With start time 128, a new value of 256 updates
                                                // the timestamp, start time and timer; with start
                                                // time 32, a new 64 updates only the timestamp and
                                                // start time; a value not above the start time
                                                // changes nothing.
                                                if ( newValue >= 128L && newValue > session.getStartTime() ) {
                                                    GameBoard.getInstance().setTimestamp( newValue );
                                                    session.setStartTime( newValue );
                                                    session.setTimer( newValue );
                                                } else if ( newValue > session.getStartTime() ) {
                                                    GameBoard.getInstance().setTimestamp( newValue );
                                                    session.setStartTime( newValue );
                                                }
                                            }
                                        } );
                            }
                        } );
                // The holder carries the doubling callback to the video request under the key
                // "DOUBLE_IT".
                BonusManager.getInstance().requestVideo( doublePerformer, "DOUBLE_IT" );
            }
        } );
        addActor( posBtnImage );

        Sprite vIcon = assets.getAtlasSprite( "BlockVideoIcon" );
        // The icon is 27% of the button width and starts 10% of that width in from the button's
        // left edge.
        ImageUtils.fitWidth( vIcon, posBtnImage.getWidth() * 0.27F );
        Actor vIconImage = ImageUtils.toImage( vIcon );
        float bx = px2 + posBtnImage.getWidth() * 0.1F;
        float by = py2 + ( posBtnImage.getHeight() - vIconImage.getHeight() ) * 0.5F;
        vIconImage.setPosition( bx, by );
        addActor( vIconImage );

        font = assets.getRumRaisinFontM();
        fontData = font.getData();
        // The label's line height is 60% of the button height.
        scale = posBtnImage.getHeight() * 0.6F;
        fontData.setScale( scale * font.getScaleY() / font.getLineHeight() );
        Actor subLabel = new Label( "Double", new Label.LabelStyle( font, textColor ) );
        subLabel.setTouchable( Touchable.disabled );
        // centered in the part of the button right of the video icon
        float cbx = vIconImage.getWidth() + vIconImage.getX() + ( posBtnImage.getWidth() - vIconImage.getWidth() - (
                vIconImage.getX() - px2 ) ) * 0.5F - subLabel.getWidth() * 0.55F;
        // The 0.49 factor sets the label a hair above exact vertical centre.
        float cby = py2 + posBtnImage.getHeight() * 0.5F - subLabel.getHeight() * 0.49F;
        subLabel.setPosition( cbx, cby );

        addActor( subLabel );

        Sprite pos2Btn = assets.getAtlasSprite( "ClaimButton" );
        ImageUtils.fitWidth( pos2Btn, buttonWidth );
        doubleButton = ImageUtils.toImage( pos2Btn, Touchable.enabled );
        float p2x = dx + ( bgWidth - doubleButton.getWidth() ) * 0.5F;
        // The lower button reuses the same sprite and width as "Double", sitting at 5% of the
        // panel height.
        float p2y = dy + bgHeight * 0.05F;
        doubleButton.setPosition( p2x, p2y );
        doubleButton.setVisible( false );
        doubleButton.addListener( new PressFeedbackListener( doubleButton ) {
            @Override
            public void onTapped() {
                dismiss();
                // The key joins "DOUBLE_IT" with the value, giving "DOUBLE_IT256" for value 256.
                BonusManager.getInstance().showDialog( "DOUBLE_IT" + value );
            }
        } );

        font = assets.getRumRaisinFontL();
        fontData = font.getData();
        scale = doubleButton.getHeight() * 0.6F;
        fontData.setScale( scale * font.getScaleY() / font.getLineHeight() );
        declineLabel = new Label( "No, thanks", new Label.LabelStyle( font, textColor ) );
        // Taps pass through the label to the button underneath it.
        declineLabel.setTouchable( Touchable.disabled );
        declineLabel.setAlignment( Align.center );
        tx = p2x + ( doubleButton.getWidth() - declineLabel.getWidth() ) * 0.5F;
        ty = p2y + doubleButton.getHeight() * 0.5F - declineLabel.getHeight() * 0.49F;
        declineLabel.setPosition( tx, ty );
        declineLabel.setVisible( false );

        // the decline button appears only after a short delay
        pa = new SequenceAction();
        // The action sits on the hidden button itself; scene2d still acts on invisible actors, so
        // the two-second timer runs.
        pa.addAction( new DelayAction( 2.0F ) );
        RunnableAction ra = new RunnableAction();
        ra.setRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        setButtonsVisible( true );
                    }
                } );
        pa.addAction( ra );
        doubleButton.addAction( pa );

        // The label is added after the button so it draws on top of it.
        addActor( doubleButton );
        addActor( declineLabel );
    }

    public void setValue( long value ) {
        // Read by init for the tile and the title, and by the lower button for its key.
        this.value = value;
    }

    public void setCounter( GameBoard.Cell counter ) {
        this.counter = counter;
    }
}
