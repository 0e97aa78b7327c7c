/*
 * Robolectric tests of StartScreen, plus static helpers that the other test classes share. USERS
 * is the one users reference for every test class; read takes a single snapshot through a one-time
 * listener; storeUser writes a user record and saves its key as this device's userID; text reads a
 * TextView. The tests cover the layout's default titles, titles that follow a stored record, the
 * dialog that Play shows when there is no user, and Play starting the game when there is one.
 */
package veltarix.com.flipcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Static and shared, so the other test classes read and clear the same users tree through this
     * reference.
     */
    static final DatabaseReference USERS = FirebaseDatabase.getInstance().getReference("users");
    private SharedPreferences preferences;

    @Before
    public void emptyUsers() {
        USERS.setValue(null);
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    static DataSnapshot read(DatabaseReference reference) {
        // A one-element array lets the anonymous listener hand its snapshot back to this method.
        final DataSnapshot[] result = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The snapshot is there only if the listener was called before
        // addListenerForSingleValueEvent returned; otherwise this returns null.
        return result[0];
    }

    /** Stores a user as the app does and makes it this device's user. */
    static DatabaseReference storeUser(SharedPreferences preferences, String name, long totalScore, long highScore) {
        // The key is made before anything is written, so it can be saved to the preferences along
        // with the record.
        DatabaseReference user = USERS.push();
        user.setValue(new FireBaseUser(name, name + "@example.com", "", totalScore, highScore));
        // commit writes synchronously, so an activity created right after this sees the userID.
        preferences.edit().putString("userID", user.getKey()).commit();
        return user;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherStartsStartScreenWithLayoutTitlesWhenNoUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartScreen.class.getName(), launch.getComponent().getClassName());
        StartScreen activity = Robolectric.buildActivity(StartScreen.class, launch).setup().get();

        // With no stored userID both titles keep their layout defaults.
        assertEquals(activity.getString(R.string.start_screen_welcome_default), text(activity, R.id.welcomeTitle));
        assertEquals(activity.getString(R.string.start_screen_score_default), text(activity, R.id.scoreTitle));
    }

    @Test
    public void storedUserTitlesFollowTheRecordUntilTheScreenIsDestroyed() {
        DatabaseReference user = storeUser(preferences, "Ann", 40, 25);
        ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
        StartScreen activity = controller.get();

        assertEquals("Welcome Ann", text(activity, R.id.welcomeTitle));
        assertEquals("Total Score: 40", text(activity, R.id.scoreTitle));
        assertEquals("High Score: 25", text(activity, R.id.highScoreTitle));

        // A write under the record is expected to update the title at once, so the screen keeps
        // listening to the record while it exists.
        user.child("highScore").setValue(31);
        assertEquals("High Score: 31", text(activity, R.id.highScoreTitle));
        controller.destroy();
        user.child("highScore").setValue(40);
        // After destroy a later write leaves the title unchanged, which shows the listener was
        // removed.
        assertEquals("High Score: 31", text(activity, R.id.highScoreTitle));
    }

    @Test
    public void playWithoutUserShowsAdThenDialogThatNeedsBothFields() {
        preferences.edit().putLong("score", 12).commit();
        StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
        activity.findViewById(R.id.playBtn).performClick();

        assertEquals("Forwarding To Game...", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.user_nameET)).setText("Bob");
        dialog.findViewById(R.id.addBtn).performClick();
        // With only a name filled in, Add keeps the dialog open and writes nothing to the
        // database.
        assertTrue(dialog.isShowing());
        assertFalse(read(USERS).exists());

        ((EditText) dialog.findViewById(R.id.user_emailET)).setText("bob@example.com");
        dialog.findViewById(R.id.addBtn).performClick();
        assertFalse(dialog.isShowing());
        DataSnapshot user = read(USERS.child(preferences.getString("userID", "")));
        assertEquals("Bob", user.child("userName").getValue());
        assertEquals("bob@example.com", user.child("userEmail").getValue());
        // The new record's total score comes from the score kept in the preferences, here 12,
        // while its high score starts at 0.
        assertEquals(12L, user.child("totalScore").getValue());
        assertEquals(0L, user.child("highScore").getValue());
        assertEquals("Welcome Bob", text(activity, R.id.welcomeTitle));
        // Adding the user does not start the game.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playWithUserStartsTheGame() {
        storeUser(preferences, "Ann", 0, 0);
        StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
        activity.findViewById(R.id.playBtn).performClick();

        assertEquals(FlipCard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With a stored user Play starts the game directly and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The next ad was loaded when the first closed, so Play works again.
        activity.findViewById(R.id.playBtn).performClick();
        assertEquals(FlipCard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
