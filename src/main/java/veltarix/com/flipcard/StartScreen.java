/*
 * Runs the start screen: it shows an interstitial ad, then either asks a new player for a name and
 * email or opens the game. A user ID kept in the "preferences" file decides which path is taken,
 * and it is also the key of the player's node under "users" in Firebase. Once an ID exists, a live
 * listener on that node fills the welcome, total score and high score titles until the activity is
 * destroyed.
 */
package veltarix.com.flipcard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class StartScreen extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences sharedPreferences;
    private TextView userNameTitle, scoreTitle, highScoreTitle;
    private FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    private DatabaseReference databaseReference;
    private String userName, email;
    private InterstitialAd mInterstitialAd;
    /**
     * Set only when an ID was stored at the time fillViewIfUserCreated ran; onDestroy uses
     * non-null to know there is something to detach.
     */
    private ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);
        sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // initView must run before fillViewIfUserCreated, because the listener callbacks write
        // into the title views. initFirebase sets databaseReference, which onDestroy relies on.
        initAds();
        initFirebase();
        initView();
        fillViewIfUserCreated();
    }

    private void initAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the ad, continue to the user dialog or the game and preload the next ad
                Toast.makeText(StartScreen.this, "Forwarding To Game...", Toast.LENGTH_SHORT).show();
                showUserCreateDialog();
                requestNewInterstitial();
            }
        });
    }

    private void initView() {
        userNameTitle = findViewById(R.id.welcomeTitle);
        scoreTitle = findViewById(R.id.scoreTitle);
        highScoreTitle = findViewById(R.id.highScoreTitle);
    }


    private void fillViewIfUserCreated() {
        sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // An empty string is the "no user yet" marker, since the default passed for a missing key
        // is "". In that case no listener is attached and the titles keep their layout text.
        if (!sharedPreferences.getString("userID", "").isEmpty()) {
            // addValueEventListener stays attached until onDestroy, so the titles refresh on every
            // later change to this user's node.
            userListener = firebaseDatabase.getReference("users").child(sharedPreferences.getString("userID", "")).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // If the node is absent, the titles are left unchanged instead of being filled
                    // from a null object.
                    if (dataSnapshot.exists()) {
                        FireBaseUser fireBaseUser = dataSnapshot.getValue(FireBaseUser.class);
                        userNameTitle.setText(getString(R.string.start_screen_welcome_txt, fireBaseUser.getUserName()));
                        scoreTitle.setText(getString(R.string.start_screen_totalscore_txt, fireBaseUser.getTotalScore()));
                        highScoreTitle.setText(getString(R.string.start_screen_highscore_txt, fireBaseUser.getHighScore()));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toast.makeText(StartScreen.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userListener != null) {
            // Detaches from users/<userID>, the same location the listener was added on.
            databaseReference.child(sharedPreferences.getString("userID", "")).removeEventListener(userListener);
        }
    }

    private void initFirebase() {
        databaseReference = firebaseDatabase.getReference("users");
        FirebaseApp.initializeApp(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        // If no ad has loaded, the tap does nothing. The dialog or the game is reached only
        // through onAdClosed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Opens the leaderboard directly, with no ad or user check.
     */
    public void onClickListing(View v) {
        Intent intent = new Intent(StartScreen.this, LeaderBoardList.class);
        startActivity(intent);
    }

    private void showUserCreateDialog() {
        // No stored ID means the dialog runs. Otherwise the game opens at once.
        if (sharedPreferences.getString("userID", "").isEmpty()) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.create_user_dialog, null);
            final EditText userET = dialogView.findViewById(R.id.user_nameET);
            final EditText emailET = dialogView.findViewById(R.id.user_emailET);
            final Button create = dialogView.findViewById(R.id.addBtn);

            dialogBuilder.setView(dialogView);

            final AlertDialog dialog = dialogBuilder.create();
            // Back and outside taps cannot close the dialog, so the only way out is the create
            // button with both fields filled.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If either field is empty, the click is ignored and the dialog stays open.
                    if (!userET.getText().toString().isEmpty() && !emailET.getText().toString().isEmpty()) {
                        userName = userET.getText().toString();
                        email = emailET.getText().toString();
                        createUser(userName, email);
                        dialog.dismiss();
                    }
                }
            });
        } else {
            startActivity(new Intent(StartScreen.this, FlipCard.class));
        }
    }

    private void createUser(String userName, String email) {
        // push() makes a unique key on the client, so the ID is known and saved before the write
        // below reaches the server.
        String userID = databaseReference.push().getKey();
        SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();
        editor.putString("userID", userID);
        // apply updates the shared in-memory preferences at once, so the later reads of "userID"
        // through sharedPreferences already see the new ID.
        editor.apply();
        // Total score starts from any locally stored "score", defaulting to 0, and high score
        // starts at 0.
        FireBaseUser fireBaseUser = new FireBaseUser(userName, email, "", sharedPreferences.getLong("score", 0), 0L);
        databaseReference.child(userID).setValue(fireBaseUser);
        // Runs again now that an ID exists, so the listener is attached and the titles fill in
        // once the new node is written.
        fillViewIfUserCreated();
    }

    private void requestNewInterstitial() {
        // Ad requests from the listed test device are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
