/*
 * Shows a ranked list of players. onCreate triggers a single read of the Firebase users node, and
 * each child becomes a FireBaseUser built from its userName, userEmail and highScore fields. The
 * list is then sorted and handed to LeaderBoardListAdapter. A failed read only shows a toast and
 * leaves the list without an adapter.
 */
package veltarix.com.flipcard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderBoardList extends AppCompatActivity {
    private RecyclerView recyclerView;
    private FireBaseUser user;
    private List<FireBaseUser> leaderBoardUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board_list);
        getHighScores();
    }

    private void getHighScores() {
        recyclerView = findViewById(R.id.recyclerViewLB);

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        databaseReference.child("users")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            // Firebase returns whole numbers as Long, which this cast expects, and
                            // unboxing expects every user child to hold a highScore.
                            long high_score = (Long) ds.child("highScore").getValue();
                            String user_name = (String) ds.child("userName").getValue();
                            String user_email = (String) ds.child("userEmail").getValue();
                            user = new FireBaseUser(user_name, user_email, high_score);
                            leaderBoardUsers.add(user);
                        }
                        // Reverses FireBaseUser's own comparison order, so the element that
                        // ordering ranks greatest comes first.
                        Collections.sort(leaderBoardUsers, Collections.reverseOrder());
                        LeaderBoardListAdapter adapter = new LeaderBoardListAdapter(LeaderBoardList.this, leaderBoardUsers);
                        recyclerView.setAdapter(adapter);

                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Toast.makeText(LeaderBoardList.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
