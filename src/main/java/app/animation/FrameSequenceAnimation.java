/*
 * Plays a flipbook of sprite frames as a 2D Image on a scene2d Stage, placed over the screen
 * projection of a 3D model instance. Binding a node through setNode resets playback, centres the
 * image on the node's projected position and adds it to the stage. Each update adds the frame time
 * and steps one frame once more than 0.035 seconds have built up. After the last frame it marks
 * itself finished and queues a RemoveActorAction on the image.
 */
package app.animation;

import app.physics.TiledModelInstance;

import backdrop.HudMetrics;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public class FrameSequenceAnimation extends Animation2 {

    private final SpriteDrawable[] frames;
    private final HudMetrics owner;
    private final PerspectiveCamera camera;
    private final Stage stage;

    private boolean finished = false;
    private final Image image;
    private final Vector3 position = new Vector3();

    private float elapsed = 0;
    private int frameIndex = 0;


    /**
     * frames must hold at least one element, because the first frame is shown at once; spriteSize
     * sets both the width and the height of the image.
     */
    public FrameSequenceAnimation(Stage stage, SpriteDrawable[] frames, HudMetrics owner, PerspectiveCamera camera, float spriteSize) {
        this.frames = frames;
        this.stage = stage;
        this.owner = owner;
        this.camera = camera;

        image = new Image();
        image.setSize(spriteSize, spriteSize);
        image.setDrawable(frames[0]);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }


    @Override
    public void setNode(TiledModelInstance node) {
        super.setNode(node);

        if (node == null) {
            return;
        }

        finished = false;
        elapsed = 0;
        frameIndex = 0;
        image.setDrawable(frames[0]);
        node.transform.getTranslation(position);
        // Centre the image on the node's screen position
        Vector3 screen = camera.project(new Vector3(position));
        float x = screen.x - image.getWidth() * 0.5f;
        float y = screen.y  - image.getHeight() * 0.5f ;
        image.setPosition(x, y);
        stage.addActor(image);

    }

    @Override
    public void update(float delta) {
        if(isFinished()) return;

        TiledModelInstance node = getNode();
        if (node == null) return;

        elapsed += delta;
        // elapsed is reset to zero rather than reduced by 0.035, so at most one frame advances per
        // update. For example, at updates of about 0.0167 seconds the totals are 0.0167, 0.0333
        // and then 0.05, so a frame steps on every third update.
        if (elapsed > 0.035f) {
            elapsed = 0;
            frameIndex++;
        }

        if (frameIndex >= frames.length) {
            finished = true;
            image.addAction(new RemoveActorAction());
            return;
        }

        image.setDrawable(frames[frameIndex]);
    }
}
