/*
 * Builds a horizontal reward multiplier bar from an atlas sprite split into seven zones, each
 * labelled with its multiplier, and sweeps a pointer sprite back and forth across it forever.
 * layout must run first: it sizes the group, computes the zone rectangles, adds the labels and
 * pointer, then starts the animation. On each frame where a listener is set, act finds the zone
 * under the pointer's centre and stores that zone's multiplier as the current value. It then calls
 * the listener whenever that value differs from the listener's own reward count.
 */
package app.ui2;

import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class BlockSlider extends Group {

    // === 주입
    private BitmapFont font;
    private RewardListener listener;

    // === settings
    private float duration = 1.5f;

    // === 상수
    private final String sliderSpriteName = "BlockSlider";
    private final String pointerSpriteName = "SliderPointer";

    // === layout Configuration
    private final int[] values = {2, 3, 4, 5, 4, 3, 2};
    /**
     * Right edge of each zone as a fraction of the bar width, parallel to values; zone i runs from
     * positions[i-1] (or 0 for the first) to positions[i], so with width 500 the first zone covers
     * 0 to 51 and the second 51 to 117.
     */
    private final float[] positions = { 0.102f, 0.234f,  0.398f, 0.601f, 0.765f, 0.898f, 1.0f};
    /**
     * Filled only by layout; until then the entries are null, and act is kept off them because
     * pointer is also still null.
     */
    private final Rectangle[] bounds = new Rectangle[values.length];

    // === 내부 상태
    private float pointerHalfWidth;
    /**
     * Multiplier currently under the pointer; layout starts it at values[0], and act updates it
     * only while a listener is set.
     */
    private int value;

    // === UI
    private Image pointer;

    public BlockSlider() {
    }

    /**
     * Sets up everything act relies on; until this runs, pointer is null and act does no detection
     * or notification.
     */
    public void layout(float width, float height, BitmapFont font) {
        setSize(width, height);
        this.font = font;

        GameAssets assets = GameAssets.getInstance();
        // 타겟 view
        Sprite sprite = assets.getAtlasSprite(sliderSpriteName);
        sprite.setSize(width, height);
        Image targetImage = ImageUtils.toImage(sprite);
        addActor(targetImage);

        // settings
        font.getData().setScale(0.7f * height * font.getScaleY() / font.getLineHeight());

        // set bounds
        for(int i = 0 ; i < positions.length ; i++) {
            // Each zone starts where the previous fraction ended, so zones abut with no gaps and
            // the last one ends at the full width (fraction 1.0).
            float startX = (i == 0) ? 0 : (width * positions[i-1]);
            float endX = width * positions[i];
            float actorWidth = endX - startX;
            Rectangle bound = new Rectangle();
            bound.setSize(actorWidth, height);
            bound.setPosition(startX, 0);
            bounds[i] = bound;

            // set labels
            // value 표기
            CharSequence fontString = "x" + values[i];
            Label label = new Label(fontString, new Label.LabelStyle(font, Palette.whiteTint));
            label.setTouchable(Touchable.disabled);
            label.setAlignment(Align.center);
            // Centres the label horizontally in its zone; subtracting 0.4 of the label height puts
            // the label's middle slightly above the zone's midline.
            label.setPosition(
                    bound.x + (bound.width - label.getWidth()) * 0.5f,
                    bound.y + bound.height * 0.5f - label.getHeight() * 0.4f
            );
            addActor(label);
        }

        // pointer 추가
        Sprite sp = assets.getAtlasSprite(pointerSpriteName);
        // Pointer width is a tenth of the bar width.
        ImageUtils.fitWidth(sp, width * 0.1f);

        pointer = ImageUtils.toImage(sp);
        pointerHalfWidth = pointer.getWidth() * 0.5f ;
        // Starting at minus half its width puts the pointer's centre on the bar's left edge, the
        // same x the return sweep ends at.
        float pointerX = -pointerHalfWidth;
        // Only the lower 30% of the pointer overlaps the bar. act tests this y against the zones,
        // so it has to lie within the bar height to match any zone.
        float pointerY = height - pointer.getHeight() * 0.3f;
        pointer.setPosition(pointerX, pointerY);
        addActor(pointer);

        // 기본 값 설정
        setValue(values[0]);
        startPointerAnimation();
    }

    private void startPointerAnimation() {
        pointer.setX(-pointerHalfWidth);
        // Read once here and baked into both MoveToActions, so a later setDuration does not change
        // a sweep that is already running.
        float duration = getDuration();

        // 좌우로 무한 반복하는 포인터 이동
        RepeatAction animation = new RepeatAction();
        animation.setCount(RepeatAction.FOREVER);
        // A SequenceAction held through its ParallelAction supertype, so the added actions still
        // run in order: pause 0.1 s, sweep right, pause 0.1 s, sweep back. With the default 1.5 s,
        // one cycle lasts 3.2 s.
        ParallelAction repeatAction = new SequenceAction();
        animation.setAction(repeatAction);
        // assign actions
        DelayAction d = new DelayAction(0.1f);
        repeatAction.addAction(d);
        // first one
        MoveToAction moveAction = new MoveToAction();
        moveAction.setDuration(duration);
        // Ending at width minus half the pointer width centres the pointer on the bar's right
        // edge.
        float endX = getWidth() - pointerHalfWidth;
        moveAction.setPosition(endX, pointer.getY());
        repeatAction.addAction(moveAction);
        // second one
        repeatAction.addAction(new DelayAction(0.1f));
        MoveToAction secondMoveAction = new MoveToAction();
        secondMoveAction.setDuration(duration);
        secondMoveAction.setPosition(-pointerHalfWidth, pointer.getY());
        repeatAction.addAction(secondMoveAction);

        pointer.addAction(animation);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        RewardListener listener = getListener();
        if( listener != null && pointer != null) {
            // 감지
            float x = pointer.getX() + pointerHalfWidth; // middle x
            float y = pointer.getY();

            // Rectangle.contains includes both edges, so a centre exactly on a shared edge matches
            // the lower-index zone because of the break. If no zone matches, value keeps its
            // previous multiplier.
            for(int i = 0 ; i < bounds.length ; i++) {
                Rectangle bound = bounds[i];
                if(bound.contains(x, y)) {
                    setValue(values[i]);
                    break;
                }
            }

            // check value is changed + notify
            int newValue = getValue();
            // The comparison is with the listener's own count rather than a stored previous value,
            // so the callback repeats every frame until getRewardCount reports the new value.
            int oldValue = listener.getRewardCount();

            if(newValue != oldValue) {
                listener.onRewardClaimed(newValue, "Claim x"+newValue);
            }
        }
    }

    // Getter and Setter
    public RewardListener getListener() {
        return listener;
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * startPointerAnimation reads this only when layout runs, so set it before layout to change
     * the sweep speed.
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
