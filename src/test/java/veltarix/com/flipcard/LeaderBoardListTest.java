/*
 * Robolectric test of the leaderboard as it is reached from StartScreen. Three users go into the
 * shared users tree: one through storeUser, which also makes it the device user, and two pushed
 * directly. The test then expects the rows ranked by high score, highest first and numbered from
 * 1, whatever order the users were stored in.
 */
package veltarix.com.flipcard;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardListTest {

    @Test
    public void leaderboardButtonListsUsersByHighScore() {
        StartScreenTest.USERS.setValue(null);
        Context context = RuntimeEnvironment.getApplication();
        // Cid has the higher total score (90 against Bob's 80) but the lowest high score, so a
        // third place shows that ranking uses the high score alone.
        StartScreenTest.storeUser(context.getSharedPreferences("preferences", Context.MODE_PRIVATE), "Cid", 90, 12);
        // Push keys here are random, so the order of users in the tree tells nothing about their
        // rank.
        StartScreenTest.USERS.push().setValue(new FireBaseUser("Ann", "ann@example.com", "", 300, 250));
        StartScreenTest.USERS.push().setValue(new FireBaseUser("Bob", "bob@example.com", "", 80, 40));

        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.findViewById(R.id.leaderBoardBtn).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        LeaderBoardList activity = Robolectric.buildActivity(LeaderBoardList.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerViewLB);
        // Three rows are attached, so all three users fit on the screen in the test layout.
        assertEquals(3, list.getChildCount());
        // The order is descending, the opposite of FireBaseUser's natural order, which puts the
        // lowest high score first.
        String[][] expected = {{"1", "Ann", "250"}, {"2", "Bob", "40"}, {"3", "Cid", "12"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.number_txt)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.username_txt)).getText().toString());
            assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.score_txt)).getText().toString());
        }
    }
}
