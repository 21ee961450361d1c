/*
 * Builds a modal settings dialog as one Group on the screen's second stage: a full-area fog, a
 * background with title and menu art, sound and vibration toggle rows, a close button, an OK
 * button, a restart button below the panel and a credit label. The toggles write straight to
 * Settings and set settingsChanged, and every button ends in dismiss(). dismiss() queues removal
 * of all actors, saves and flushes DataStore only if a toggle was clicked, notifies the HUD
 * listener, and plays a tap sound unless OK or restart cleared resumeOnClose first.
 */
package app.newblock;

import app.game.AssetCache;
import app.game.DataStore;
import app.game.GameConfig;
import app.game.SoundPlayer;
import app.settings.Settings;
import app.anim.ActorTracker;
import backdrop.BottomHud;
import backdrop.HudListener;
import backdrop.HudMetrics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import game.board.BaseGameLogic;

public class SettingsDialog implements Bonus {
  /**
   * Set by either toggle's click handler; dismiss() persists data only when this is true, so
   * opening and closing the dialog without touching a toggle writes nothing.
   */
  private boolean settingsChanged = false;
  /**
   * Starts true, so closing via the close button plays the tap sound in dismiss(); the OK and
   * restart handlers set it false before calling dismiss(), which reads it as its last step.
   */
  private boolean resumeOnClose = true;
  private final HudListener screen;
  /**
   * Holds the same object as the gameLogic parameter; the restart handler calls restartLevel
   * through it only when it is non-null.
   */
  private final BaseGameLogic dialogListener;
  private final float rightMargin;
  private final float topMargin;
  private final float leftMargin;
  private final float bottomMargin;
  private final float areaHeight;
  private final float areaWidth;
  /**
   * Multiplies every design-unit size and offset below, so a uiScale of 1.5 turns the 320 by 342
   * background into 480 by 513.
   */
  private final float uiScale;
  /**
   * Parent of every actor in the dialog, exposed through asGroup(); all child positions below are
   * relative to its origin rather than to the stage.
   */
  private final Group rootGroup;
  private final Image fogImage;
  private final Image dialogBackground;
  private final Image titleImage;
  private final Image menuImage;
  private final Button closeButton;
  private final Image itemBackground;
  private final Image volumeIcon;
  private final Button soundToggle;
  private final Image vibroBackground;
  private final Image vibroIcon;
  private final Button vibroToggle;

  private final Button okButton;
  private final Image okIcon;
  private final Button restartButton;
  private final Image restartArrow;
  private final Label creditLabel;

  public SettingsDialog(final HudListener screen, final BaseGameLogic gameLogic, HudMetrics metrics) {
    this.screen = screen;
    this.dialogListener = gameLogic;
    this.rightMargin = metrics.getTopEdge();
    this.topMargin = metrics.getBottomEdge();
    this.leftMargin = metrics.getLeftEdge();
    this.bottomMargin = metrics.getRightEdge();
    this.areaHeight = metrics.getStageHeight();
    this.areaWidth = metrics.getStageWidth();
    this.uiScale = metrics.getScale();
    // rootGroup is added to this stage before its children exist, so each child added afterwards
    // is on the stage as soon as it is attached.
    Stage stage = screen.getStage2();
    rootGroup = new Group();
    rootGroup.setSize(areaWidth, areaHeight);
    rootGroup.setPosition(leftMargin, topMargin);

    final AssetCache assets = AssetCache.getInstance();

    // The fog is rootGroup's first child, so it draws underneath the dialog and is hidden with it
    // while the dialog waits in the queue. Being touchable with a listener makes it the hit
    // target, so taps do not reach actors behind the dialog.
    Sprite fogSprite = assets.getAtlasSprite("Fogging");
    fogImage = new Image(fogSprite);
    fogImage.setSize(areaWidth, areaHeight);
    rootGroup.addActor(fogImage);
    fogImage.setTouchable(Touchable.enabled);
    fogImage.addListener(new ClickListener());

    // Now add to stage
    stage.addActor(rootGroup);
    // Paired with the unregister call at the end of the constructor, so every child is added while
    // rootGroup is registered.
    ActorTracker.register(rootGroup);

    GameConfig.UiStyle style = GameConfig.uiStyle;
    // Each atlas lookup picks a name by style: UI_2 uses the alternate sprites, any other style
    // the default ones.
    Sprite dialogBgSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "DialogBackground2" : "DialogBackground");
    dialogBackground = new Image(dialogBgSprite);
    dialogBackground.setSize(320 * uiScale, 342 * uiScale);
    // Centered horizontally. For example, areaWidth 480 and a 320-wide background at uiScale 1
    // give dialogX = 80 inside rootGroup, which already sits at leftMargin.
    float dialogX = (areaWidth - dialogBackground.getWidth()) / 2;
    // Used only for the restart button, which sits 95 units below dialogY, underneath the
    // background panel rather than inside it.
    float restartOffset = 95 * uiScale;
    // The 0.6 factor puts more of the free height below the panel than above, raising it above
    // centre. With areaHeight 800 at uiScale 1: (800 - 342) * 0.6 = 274.8 below and 183.2 above.
    float dialogY = (areaHeight - dialogBackground.getHeight()) * 0.6f;
    // Decorative images are not touchable, so a tap on them falls through to the fog beneath and
    // is absorbed there.
    dialogBackground.setTouchable(Touchable.disabled);
    dialogBackground.setPosition(dialogX, dialogY);
    rootGroup.addActor(dialogBackground);

    Sprite titleSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "Title3Two" : "Title");
    titleImage = new Image(titleSprite);
    titleImage.setSize(264 * uiScale, 78 * uiScale);
    titleImage.setTouchable(Touchable.disabled);
    titleImage.setPosition(dialogX + 28 * uiScale, dialogY + 236 * uiScale);
    rootGroup.addActor(titleImage);

    Sprite menuSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "Menu2" : "Menu");
    menuImage = new Image(menuSprite);
    menuImage.setSize(menuSprite.getWidth() * uiScale,
            menuSprite.getHeight() * uiScale);
    menuImage.setTouchable(Touchable.disabled);
    menuImage.setPosition(dialogX + 110 * uiScale, dialogY + 249 * uiScale);
    rootGroup.addActor(menuImage);

    Sprite closeSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "CloseBrown2" : "CloseBrown");
    Drawable closeDrawable = new SpriteDrawable(closeSprite);
    Sprite closeSpriteTinted = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "CloseBrown2" : "CloseBrown");
    // The second lookup becomes the Button's down drawable, so the button shows goldColor while
    // pressed.
    closeSpriteTinted.setColor(BottomHud.goldColor);
    Drawable closeDrawableTinted = new SpriteDrawable(closeSpriteTinted);
    closeButton = new Button(closeDrawable, closeDrawableTinted);
    closeButton.setSize(44 * uiScale, 44 * uiScale);
    closeButton.setPosition(dialogX + 228 * uiScale, dialogY + 254 * uiScale);
    rootGroup.addActor(closeButton);
    closeButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        dismiss();
      }
    });

    Sprite itemSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "ItemBackground2" : "ItemBackground");

    itemBackground = new Image(itemSprite);
    // Kept only to pass the background's width to addCreditLabel at the end of the constructor.
    Actor dialogBg = dialogBackground;
    itemBackground.setSize(168 * uiScale, 62 * uiScale);
    itemBackground.setTouchable(Touchable.disabled);
    itemBackground.setPosition(dialogX + 76 * uiScale, dialogY + 165 * uiScale);
    rootGroup.addActor(itemBackground);

    Sprite volumeSprite = assets.getAtlasSprite("Volume");
    volumeIcon = new Image(volumeSprite);
    volumeIcon.setSize(62 * uiScale, 48 * uiScale);
    volumeIcon.setTouchable(Touchable.disabled);
    // Placed relative to itemBackground's position, so moving the row background moves the icon
    // with it.
    volumeIcon.setPosition(itemBackground.getX() + 9 * uiScale, itemBackground.getY() + 4 * uiScale);
    rootGroup.addActor(volumeIcon);

    boolean soundOn = Settings.getInstance().isSoundOn();
    Sprite onSprite = assets.getAtlasSprite("OnToggle");
    Drawable onDrawable = new SpriteDrawable(onSprite);
    Sprite offSprite = assets.getAtlasSprite("OffToggle");
    Drawable offDrawable = new SpriteDrawable(offSprite);

    // Button(up, down, checked): the off art shows normally and the on art while checked; no
    // separate pressed art is given.
    soundToggle = new Button(offDrawable, null, onDrawable);
    soundToggle.setSize(74 * uiScale, 30 * uiScale);
    // Set before the listener is attached, and it is a ClickListener, so syncing to the stored
    // value neither writes Settings nor marks settingsChanged.
    soundToggle.setChecked(soundOn);
    soundToggle.setPosition(itemBackground.getX() + 76 * uiScale, itemBackground.getY() + 15 * uiScale);
    soundToggle.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // The Button's own click handling, added in its constructor, runs before this listener and
        // has already flipped the checked state, so this reads the new value.
        boolean checked = soundToggle.isChecked();
        Settings.getInstance().setSoundOn(checked);
        // A sample sound is played only when sound is switched on; switching off stays silent.
        if (checked) SoundPlayer.getInstance().playPlaceSoundEffect();
        settingsChanged = true;
      }
    });
    rootGroup.addActor(soundToggle);

    // Reuses the sound row's sprite; the row sits 71 units lower (165 minus 94).
    vibroBackground = new Image(itemSprite);
    vibroBackground.setSize(168 * uiScale, 62 * uiScale);
    vibroBackground.setTouchable(Touchable.disabled);
    vibroBackground.setPosition(dialogX + 76 * uiScale, dialogY + 94 * uiScale);
    rootGroup.addActor(vibroBackground);
    Sprite vibroSprite = assets.getAtlasSprite("Vibro");
    vibroIcon = new Image(vibroSprite);
    vibroIcon.setSize(62 * uiScale, 48 * uiScale);
    vibroIcon.setTouchable(Touchable.disabled);
    vibroIcon.setPosition(vibroBackground.getX() + 9 * uiScale, vibroBackground.getY() + 4 * uiScale);
    rootGroup.addActor(vibroIcon);

    boolean vibroOn = Settings.getInstance().isVibroOn();
    // Shares the on and off drawables with soundToggle, so both toggles look identical.
    vibroToggle = new Button(offDrawable, null, onDrawable);
    vibroToggle.setSize(74 * uiScale, 30 * uiScale);
    vibroToggle.setChecked(vibroOn);
    vibroToggle.setPosition(vibroBackground.getX() + 76 * uiScale, vibroBackground.getY() + 15 * uiScale);
    vibroToggle.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        boolean checked = vibroToggle.isChecked();
        Settings.getInstance().setVibroOn(checked);
        // A short vibration confirms the switch only when it is turned on.
        if (checked)
          gameLogic.vibrateShort();
        settingsChanged = true;
      }
    });
    rootGroup.addActor(vibroToggle);

    Sprite okSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "DialogButton2" : "DialogButton");
    Drawable okDrawable = new SpriteDrawable(okSprite);
    Sprite okSpriteTinted = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "DialogButton2" : "DialogButton");
    okSpriteTinted.setColor(BottomHud.goldColor);
    Drawable okDrawableTinted = new SpriteDrawable(okSpriteTinted);
    okButton = new Button(okDrawable, okDrawableTinted);
    okButton.setSize(184 * uiScale, 52 * uiScale);
    okButton.setPosition(dialogX + 68 * uiScale, dialogY + 29 * uiScale);
    rootGroup.addActor(okButton);
    okButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Must be cleared before dismiss(), which checks it when deciding whether to play the tap
        // sound.
        resumeOnClose = false;
        dismiss();
      }
    });

    Sprite okIconSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "OK2" : "OK");
    okIcon = new Image(okIconSprite);
    okIcon.setSize(32 * uiScale, 22 * uiScale);
    okIcon.setTouchable(Touchable.disabled);
    okIcon.setPosition(okButton.getX() + 76 *uiScale, okButton.getY() + 16 * uiScale);
    rootGroup.addActor(okIcon);

    // Under UI_2 the restart button uses the same sprite as the OK button, not the dedicated
    // restart art.
    Sprite restartSprite = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "DialogButton2" : "RestartButton");
    Drawable restartDrawable = new SpriteDrawable(restartSprite);
    Sprite restartSpriteTinted = assets.getAtlasSprite(style.equals(GameConfig.UiStyle.UI_2) ? "DialogButton2" : "RestartButton");
    restartSpriteTinted.setColor(BottomHud.goldColor);
    Drawable restartDrawableTinted = new SpriteDrawable(restartSpriteTinted);
    restartButton = new Button(restartDrawable, restartDrawableTinted);
    restartButton.setSize(230 * uiScale, 64 * uiScale);
    restartButton.setPosition(dialogX + 45 * uiScale, dialogY - restartOffset);
    rootGroup.addActor(restartButton);
    restartButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        resumeOnClose = false;
        // dismiss() runs first, so changed settings are saved and the HUD is notified before
        // restartLevel is called.
        dismiss();
        if (dialogListener != null) {
          dialogListener.restartLevel();
        }
      }
    });

    Sprite restartArrowSprite = assets.getAtlasSprite("RestartArrow");
    restartArrow = new Image(restartArrowSprite);
    restartArrow.setSize(restartArrowSprite.getWidth() * uiScale, restartArrowSprite.getHeight() * uiScale);
    restartArrow.setTouchable(Touchable.disabled);
    restartArrow.setPosition(restartButton.getX() + 91 * uiScale, restartButton.getY() + 11 * uiScale);
    rootGroup.addActor(restartArrow);

    this.creditLabel = addCreditLabel(dialogX, dialogY, dialogBg.getWidth(), rootGroup, uiScale);

    ActorTracker.unregister(rootGroup);
  }

  /**
   * Static so any dialog group can receive the credit line; it positions the label from the given
   * panel origin and width.
   */
  public static Label addCreditLabel(float dialogX, float dialogY, float dialogW, Group dialogGroup, float uiScale) {
    Color textColor = BottomHud.shadowColor;
    Color creditColor = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? new Color(0x8F8AB0FF) : textColor;
    BitmapFont font = AssetCache.getInstance().getRumRaisinFont1();
    // Scales the font so its line height becomes 20.48 * uiScale. Line height grows with scaleY,
    // so newScale = target * scaleY / lineHeight; a line height of 40 at scaleY 1 and uiScale 1
    // gives 0.512. The scale is set before the Label is built because the Label measures itself at
    // construction.
    font.getData().setScale(20.48f * uiScale * font.getScaleY()/ font.getLineHeight());
    Label.LabelStyle creditStyle = new Label.LabelStyle(font, creditColor);
    Label label = new Label("Sound from Zapsplat.com", creditStyle);
    // Example: a 320-wide panel and a 150-wide label give x = dialogX + 320 - 241.5 = dialogX +
    // 78.5, with y a quarter of the label's height above the panel's bottom edge.
    label.setPosition(dialogX + dialogW - label.getWidth() * 1.61f, dialogY + label.getHeight() * 0.25f);
    dialogGroup.addActor(label);
    return label;
  }

  @Override
  public Group asGroup() {
    return rootGroup;
  }

  @Override
  public void dismiss() {
    // RemoveActorAction detaches its actor when the stage next acts, not right here.
    fogImage.addAction(new RemoveActorAction());
    dialogBackground.addAction(new RemoveActorAction());
    titleImage.addAction(new RemoveActorAction());
    menuImage.addAction(new RemoveActorAction());
    closeButton.addAction(new RemoveActorAction());
    itemBackground.addAction(new RemoveActorAction());
    volumeIcon.addAction(new RemoveActorAction());
    soundToggle.addAction(new RemoveActorAction());
    vibroBackground.addAction(new RemoveActorAction());
    vibroIcon.addAction(new RemoveActorAction());
    vibroToggle.addAction(new RemoveActorAction());
    okButton.addAction(new RemoveActorAction());
    okIcon.addAction(new RemoveActorAction());
    restartButton.addAction(new RemoveActorAction());
    restartArrow.addAction(new RemoveActorAction());
    creditLabel.addAction(new RemoveActorAction());
    // The group itself is queued last, after each of its children.
    rootGroup.addAction(new RemoveActorAction());
    if (settingsChanged) {
      DataStore ds = DataStore.getInstance();
      // Saves first, then flushes, so the stored toggle values written by the click handlers reach
      // storage.
      ds.save();
      ds.flush();
    }
    screen.onDialogClosed();
    // Only a dismiss that neither OK nor restart started, such as the close button, plays the tap
    // sound.
    if (resumeOnClose) SoundPlayer.getInstance().playTapSound();
  }
}
