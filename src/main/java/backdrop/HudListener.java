/*
 * Callbacks the gameplay controller uses to open rewards, report closes and reach the stage.
 */
package backdrop;

import com.badlogic.gdx.scenes.scene2d.Stage;

public interface HudListener {

    void showRewardDialog();

    Stage getStage2();

    void onDialogClosed();
}
