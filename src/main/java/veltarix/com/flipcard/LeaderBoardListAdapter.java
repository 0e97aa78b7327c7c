/*
 * Binds the leaderboard list to rows inflated from leaderboard_row_design, one row per
 * FireBaseUser, each showing a rank, a user name and a high score. ListHolder looks up the three
 * text views once per row view, so binding only has to set their text.
 */
package veltarix.com.flipcard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class LeaderBoardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<FireBaseUser> leaderBoardList;


    /**
     * Keeps the caller's list rather than a copy, so the order that list already has decides the
     * ranks.
     */
    LeaderBoardListAdapter(Context context, List<FireBaseUser> fireBaseUserList) {
        this.context = context;
        leaderBoardList = fireBaseUserList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.leaderboard_row_design, viewGroup, false);
        return new ListHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListHolder listHolder = (ListHolder) holder;
        String user_name = leaderBoardList.get(position).getUserName();
        long score = leaderBoardList.get(position).getHighScore();
        // The rank comes from the row position, not from the score, so position 0 shows 1; it only
        // reflects standing if the list was sorted before display.
        listHolder.numberText.setText(String.valueOf(position + 1));
        listHolder.scoreText.setText(String.valueOf(score));
        listHolder.userNameText.setText(user_name);
    }

    @Override
    public int getItemCount() {
        return leaderBoardList.size();
    }

    public class ListHolder extends RecyclerView.ViewHolder {
        TextView numberText, userNameText, scoreText;

        ListHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.number_txt);
            scoreText = itemView.findViewById(R.id.score_txt);
            userNameText = itemView.findViewById(R.id.username_txt);

        }
    }
}
