/*
 * Lists the inputs and UI events the game reacts to: touches, both general and for columns 1 to 5,
 * swipes, block drops and downward motion, dialog and button clicks, undo, revive, hammer
 * purchases and video coins. SlideAnimation uses the swipe values and MovingDown to choose a
 * direction.
 */
package game.drop;

public enum GameAction {

    None,
    TouchDown,
    TouchDownColumn1,
    TouchDownColumn2,
    TouchDownColumn3,
    TouchDownColumn4,
    TouchDownColumn5,
    DropBlock,
    SwipeLeft,
    SwipeRight,
    SwipeUp,
    SwipeDown,
    MovingDown,
    ResetButtonClick,
    ShowPauseDialog,
    ShowFieldTypeDialog,
    ShowThemeDialog,
    HomeButtonClick,
    ContinueButtonClick,
    Field5x6ButtonClick,
    Undo,
    ShowReviveDialog,
    ReviveButtonClick,
    Revive,
    HammerTwoX1ButtonClick,
    HammerTwoX1,
    HammerTwo100ButtonClick,
    HammerTwo250ButtonClick,
    HammerOneX1ButtonClick,
    HammerOneX1,
    HammerOne100ButtonClick,
    HammerOne250ButtonClick,
    AddVideoCoinsButtonClick,
    AddVideoCoins
}
