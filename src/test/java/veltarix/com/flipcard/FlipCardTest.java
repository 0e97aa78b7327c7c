/*
 * Robolectric tests that play FlipCard the way a user reaches it, from StartScreen's Play button
 * with a stored user, and check dealing, flipping, scoring, move budgets, the timer and the finish
 * dialog. The setup empties the users tree and stores a user in the device preferences, so Play
 * starts the game instead of asking for a name. The helpers group the laid-out tiles by the
 * picture resource each one shows, tap pairs to clear a level, and let flip animations run before
 * they read a cover's rotation.
 */
package veltarix.com.flipcard;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static veltarix.com.flipcard.StartScreenTest.text;

@RunWith(RobolectricTestRunner.class)
public class FlipCardTest {
    private SharedPreferences preferences;

    @Before
    public void storeUser() {
        // The users reference points into a tree that lives for the whole process, so data left by
        // earlier tests is cleared before each test.
        StartScreenTest.USERS.setValue(null);
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // storeUser also saves the new key as userID in these preferences, and StartScreen needs
        // that key before Play will start the game.
        StartScreenTest.storeUser(preferences, "Ann", 0, 0);
    }

    /** Starts the game as the start screen's Play button does. */
    private static FlipCard play() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.findViewById(R.id.playBtn).performClick();
        // The game is built from the intent that StartScreen actually started, so it gets the same
        // extras a real launch would.
        return Robolectric.buildActivity(FlipCard.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The dealt tiles, grouped by the picture each shows. */
    private static List<List<View>> pairs(FlipCard game) {
        // The looper is idled first so the grid lays out its tiles; getChildCount counts only
        // tiles that are attached to the grid.
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = game.findViewById(R.id.recyclerView);
        Map<Integer, List<View>> byPicture = new LinkedHashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // Robolectric records which resource a drawable came from, and that gives the picture
            // id set through setImageResource.
            int picture = shadowOf(((ImageView) tile.findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId();
            byPicture.computeIfAbsent(picture, k -> new ArrayList<>()).add(tile);
        }
        // A LinkedHashMap keeps pictures in the order of their first tile, so pairs.get(0) always
        // holds the picture of the first tile in the grid.
        return new ArrayList<>(byPicture.values());
    }

    private static void clearPair(List<View> pair) {
        pair.get(0).performClick();
        pair.get(1).performClick();
    }

    private static void clearLevel(FlipCard game) {
        for (List<View> pair : pairs(game)) {
            clearPair(pair);
        }
    }

    private static float cover(View tile) {
        // Idling for 300 ms lets the flip animation finish, so the rotation read afterwards is its
        // end value: 0 when the card is face down, -90 when it is open.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return tile.findViewById(R.id.card_cover).getRotationY();
    }

    /** Asserts the finish dialog's score and picture. */
    private static Dialog assertFinish(String score, int picture) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(score, ((TextView) dialog.findViewById(R.id.popup_score)).getText().toString());
        assertEquals(picture, shadowOf(((ImageView) dialog.findViewById(R.id.popup_iv)).getDrawable()).getCreatedFromResId());
        return dialog;
    }

    @Test
    public void levelOneDealsThreePairsFaceDownAndATapShowsThePicture() {
        FlipCard game = play();
        List<List<View>> pairs = pairs(game);
        assertEquals(3, pairs.size());
        for (List<View> pair : pairs) {
            assertEquals(2, pair.size());
        }
        RecyclerView grid = game.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("LeveL\n1", text(game, R.id.levelTV));
        // The clock has already ticked once, so it shows one second less than three minutes.
        assertEquals("Time\n02:59", text(game, R.id.countDownTimerTV));

        View tile = pairs.get(0).get(0);
        assertEquals(0f, cover(tile), 0f);
        tile.performClick();
        assertEquals(-90f, cover(tile), 0f);
    }

    @Test
    public void matchScoresAndStaysOpenWhileAMismatchClosesAtTheNextTap() {
        FlipCard game = play();
        List<List<View>> pairs = pairs(game);
        clearPair(pairs.get(0));
        assertEquals("It's a Match!", ShadowToast.getTextOfLatestToast());
        // One match in level one is worth 6 points.
        assertEquals("Score\n6", text(game, R.id.scoreTV));
        pairs.get(0).get(0).performClick();
        // A card that belongs to a matched pair stays open and refuses any further tap.
        assertEquals("Can't Touch This", ShadowToast.getTextOfLatestToast());

        View first = pairs.get(1).get(0);
        View second = pairs.get(2).get(0);
        first.performClick();
        second.performClick();
        assertEquals(-90f, cover(second), 0f);
        pairs.get(1).get(1).performClick();
        // The mismatched second card stays open until the next tap, then closes; the matched pair
        // stays open and the score does not change.
        assertEquals(0f, cover(second), 0f);
        assertEquals(-90f, cover(pairs.get(0).get(1)), 0f);
        assertEquals("Score\n6", text(game, R.id.scoreTV));
    }

    @Test
    public void nextLevelHasItsOwnMoveBudgetAndSpendingItLoses() {
        FlipCard game = play();
        clearLevel(game);
        List<List<View>> pairs = pairs(game);
        assertEquals(4, pairs.size());
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) game.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        assertEquals("Level\n2", text(game, R.id.levelTV));

        // Level two allows 10 moves. Move 1 taps pairs 2 and 3 and move 2 taps pairs 0 and 1, so
        // every move is a mismatch and uses up the budget without a match.
        for (int move = 1; move <= 10; move++) {
            assertNull(ShadowDialog.getLatestDialog());
            // An open card refuses taps, so two other cards close the last mismatch.
            pairs.get(move % 2 * 2).get(0).performClick();
            pairs.get(move % 2 * 2 + 1).get(0).performClick();
        }
        assertFinish("Score: 0", R.drawable.failure);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        // After a loss the clock does not go on to the time's-up text.
        assertNotEquals(game.getString(R.string.gameOver), text(game, R.id.countDownTimerTV));
    }

    @Test
    public void winningAddsTheBonusAndSavesScoresThenOnlyABeatenHighScoreCounts() {
        FlipCard game = play();
        for (int level = 1; level <= 4; level++) {
            clearLevel(game);
        }
        // 166 for the matches, 3 x 53 moves left, 179 whole seconds left at the first tick.
        assertEquals("GAME", text(game, R.id.levelTV));
        assertEquals("OVER", text(game, R.id.scoreTV));
        // The score beats the stored high score of 0, so the dialog shows the high score picture,
        // and both scores are saved in the preferences and in the user's record.
        Dialog dialog = assertFinish("Score: 504", R.drawable.high_score);
        assertEquals(504, preferences.getLong("score", 0));
        assertEquals(504, preferences.getLong("highScore", 0));
        String userID = preferences.getString("userID", "");
        assertEquals(504L, StartScreenTest.read(StartScreenTest.USERS.child(userID).child("totalScore")).getValue());
        assertEquals(504L, StartScreenTest.read(StartScreenTest.USERS.child(userID).child("highScore")).getValue());

        dialog.findViewById(R.id.popup_btn).performClick();
        assertEquals(StartScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game = play();
        for (int level = 1; level <= 4; level++) {
            clearLevel(game);
        }
        // A second run that scores 504 again does not beat the high score of 504, so the dialog
        // shows the game over picture. The total becomes 504 + 504 = 1008 and the high score stays
        // 504.
        assertFinish("Score: 504", R.drawable.game_over);
        assertEquals(1008, preferences.getLong("score", 0));
        assertEquals(1008L, StartScreenTest.read(StartScreenTest.USERS.child(userID).child("totalScore")).getValue());
        assertEquals(504L, StartScreenTest.read(StartScreenTest.USERS.child(userID).child("highScore")).getValue());
    }

    @Test
    public void threeMinutesIdleShowTimesUp() {
        FlipCard game = play();
        clearLevel(game);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(game.getString(R.string.gameOver), text(game, R.id.countDownTimerTV));
        // The time's-up dialog shows a score of 0 even though level one was cleared first.
        assertFinish("Score: 0", R.drawable.game_over);
    }

    @Test
    public void leftGameShowsNoTimesUpDialog() {
        // Built with no intent and destroyed at once: the test checks that the three-minute timer
        // shows no dialog after the screen is gone.
        Robolectric.buildActivity(FlipCard.class).setup().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
