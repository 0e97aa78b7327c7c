/*
 * Runs one pairs-matching game. onCreate builds level 1's cards, binds them to a grid and starts a
 * three-minute countdown. Each tap arrives in cardClickListener, which flips the card, compares
 * ids, and then either leaves a mismatched pair to close on the next tap, scores a match, moves to
 * the next level or ends the game. The three stacks and needToCloseCards carry the open pair
 * between taps, while move, score, matchedCards and remainingMove carry progress across levels.
 * Clearing level 4 adds leftover moves and time to the score and stores it in shared preferences
 * and the Firebase users node. Every ending goes through showFinishDialog, whose button returns to
 * the start screen.
 */
package veltarix.com.flipcard;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class FlipCard extends AppCompatActivity implements RecyclerViewAdapter.ClickListener {
    private static final String FORMAT = "%02d:%02d";
    /**
     * Holds each card object twice, in shuffled order; createForLevel rebuilds it for every level
     * and fillView hands it to the adapter.
     */
    private List<GameCardObject> gameCardObjectList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView levelTV, scoreTV, timerTV;
    private CountDownTimer countDownTimer;
    private List<Integer> listOfImages;
    /**
     * The three stacks record the open cards in tap order: views to flip back, card ids to
     * compare, and frames whose tag marks a card as open.
     */
    private Stack<ImageView> imageViewStack = new Stack<>();
    private List<Integer> remainingMove = new ArrayList<>();
    private Stack<Integer> integerStack = new Stack<>();
    private Stack<FrameLayout> frameLayoutStack = new Stack<>();
    /**
     * Last millisecond count reported by the timer, turned into whole bonus seconds when the final
     * level is cleared.
     */
    private long remainingTime;
    /**
     * Set after a mismatch so the two wrong cards stay face up until the next tap closes them.
     */
    private boolean needToCloseCards;
    private int level = 1;
    private int score;
    /**
     * Pairs found in the current level; the level is cleared when this equals getCardCount().
     */
    private int matchedCards = 0;
    /**
     * Mismatches still allowed in this level, reset from getMoveCount() at each level; reaching
     * zero ends the game as a failure.
     */
    private int move = 0;
    /**
     * Sum of leftover moves from every cleared level, added up by collectorOfMoves when the game
     * is won.
     */
    private int totalMove;

    /**
     * Selects the picture of the finish dialog and whether it shows the real score or 0.
     */
    private enum GameOverEnum {
        SUCCESS, FAILURE, GAMEOVER, TIMESUP, HIGHSCORE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_card);
        initView();
        createListOfImages();
        createForLevel();
        fillView();
        initializeTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A left or recreated game must not finish later on this destroyed screen.
        countDownTimer.cancel();
    }

    private void initializeTimer() {

        // 180000 ms with a 1000 ms interval gives three minutes, ticking once a second; the same
        // timer keeps running across level changes.
        countDownTimer = new CountDownTimer(180000, 1000) {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                // Splits the time into minutes and seconds within the minute: for 125000 ms,
                // minutes is 2 - 0 and seconds is 125 - 120, printed as "02:05".
                String convertedTime = String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerTV.setText("Time\n" + convertedTime);
            }

            public void onFinish() {
                timerTV.setText(R.string.gameOver);
                // Reached only if nothing cancelled the timer, i.e. no finished game, no
                // running out of moves and no destroyed screen.
                showFinishDialog(GameOverEnum.TIMESUP);
            }
        };
        countDownTimer.start();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        levelTV = findViewById(R.id.levelTV);
        scoreTV = findViewById(R.id.scoreTV);
        timerTV = findViewById(R.id.countDownTimerTV);
        String startingLevel = "LeveL\n" + level;
        levelTV.setText(startingLevel);
    }

    private void createForLevel() {
        // Refills the move allowance before the cards are built, so each level starts with its own
        // budget, for example 6 at level 1.
        move = getMoveCount();
        gameCardObjectList = new ArrayList<>();
        // Creates one card per distinct image with ids 0 to count-1, then duplicates them, so
        // level 1 has 3 pairs and 6 cards.
        for (int i = 0; i < getCardCount(); i++) {
            createGameObjects(i);
        }
        duplicateAndShuffleGameObjects();

    }

    private void fillView() {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(gameCardObjectList, this);
        // Level 1 uses 3 columns, so its 6 cards fill 2 rows; later levels use 4 columns, so level
        // 2's 8 cards also fill 2 rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), getSpanCount()));
        recyclerView.setAdapter(adapter);
    }

    private void duplicateAndShuffleGameObjects() {
        // The copies are the same object references, so both cards of a pair share one id, which
        // is what cardClickListener compares.
        ArrayList clone = new ArrayList<>(gameCardObjectList);
        gameCardObjectList.addAll(clone);
        Collections.shuffle(gameCardObjectList);
    }

    private void createGameObjects(int index) {
        // Picks an unused image and removes it afterwards, so no two pairs in a level show the
        // same picture; newLevel rebuilds the pool of 58 images.
        int randomIndex = new Random().nextInt(listOfImages.size());
        int image = listOfImages.get(randomIndex);
        GameCardObject object = new GameCardObject(getApplicationContext(), index, image);
        gameCardObjectList.add(object);
        listOfImages.remove(randomIndex);
    }

    /**
     * Builds a fresh list on every call because createGameObjects consumes entries from it.
     */
    private void createListOfImages() {
        listOfImages = new ArrayList<>();
        listOfImages.add(R.mipmap.baboon);
        listOfImages.add(R.mipmap.bear);
        listOfImages.add(R.mipmap.bear2);
        listOfImages.add(R.mipmap.bear3);
        listOfImages.add(R.mipmap.bird);
        listOfImages.add(R.mipmap.boar);
        listOfImages.add(R.mipmap.bull);
        listOfImages.add(R.mipmap.camel);
        listOfImages.add(R.mipmap.cat);
        listOfImages.add(R.mipmap.cat2);
        listOfImages.add(R.mipmap.cat3);
        listOfImages.add(R.mipmap.chicken);
        listOfImages.add(R.mipmap.cobra);
        listOfImages.add(R.mipmap.cow);
        listOfImages.add(R.mipmap.crab);
        listOfImages.add(R.mipmap.crocodile);
        listOfImages.add(R.mipmap.dog);
        listOfImages.add(R.mipmap.dog2);
        listOfImages.add(R.mipmap.dog3);
        listOfImages.add(R.mipmap.duck);
        listOfImages.add(R.mipmap.elephant);
        listOfImages.add(R.mipmap.fox);
        listOfImages.add(R.mipmap.fox2);
        listOfImages.add(R.mipmap.frog);
        listOfImages.add(R.mipmap.giraffe);
        listOfImages.add(R.mipmap.goat);
        listOfImages.add(R.mipmap.gorilla);
        listOfImages.add(R.mipmap.hippopotamus);
        listOfImages.add(R.mipmap.horse);
        listOfImages.add(R.mipmap.koala);
        listOfImages.add(R.mipmap.lion);
        listOfImages.add(R.mipmap.lioness);
        listOfImages.add(R.mipmap.mole);
        listOfImages.add(R.mipmap.monkey);
        listOfImages.add(R.mipmap.monkey2);
        listOfImages.add(R.mipmap.mouse);
        listOfImages.add(R.mipmap.owl);
        listOfImages.add(R.mipmap.owl2);
        listOfImages.add(R.mipmap.panther);
        listOfImages.add(R.mipmap.parrot);
        listOfImages.add(R.mipmap.parrot2);
        listOfImages.add(R.mipmap.parrot3);
        listOfImages.add(R.mipmap.pig);
        listOfImages.add(R.mipmap.pigeon);
        listOfImages.add(R.mipmap.polar_bear);
        listOfImages.add(R.mipmap.rabbit);
        listOfImages.add(R.mipmap.reindeer);
        listOfImages.add(R.mipmap.rhinoceros);
        listOfImages.add(R.mipmap.sea_lion);
        listOfImages.add(R.mipmap.shark);
        listOfImages.add(R.mipmap.sheep);
        listOfImages.add(R.mipmap.snake);
        listOfImages.add(R.mipmap.squirrel);
        listOfImages.add(R.mipmap.tiger);
        listOfImages.add(R.mipmap.tiger2);
        listOfImages.add(R.mipmap.tiger3);
        listOfImages.add(R.mipmap.unicorn);
        listOfImages.add(R.mipmap.zebra);
    }


    /**
     * Handles one tap. A card whose tag is true is refused with a toast. Otherwise a pending
     * mismatched pair is closed first, then the card is flipped and pushed on all three stacks,
     * and on the second open card the two ids are compared.
     */
    @Override
    public void cardClickListener(AppCompatImageView imageView, FrameLayout frameLayout, GameCardObject object) {
        if (frameLayout.getTag() != null && (Boolean) frameLayout.getTag()) {
            Toast.makeText(getApplicationContext(), "Can't Touch This", Toast.LENGTH_SHORT).show();
        } else {
            // Closing here, before the new card is pushed, empties the view stack back to nothing,
            // so the new card becomes the first of the next pair.
            if (needToCloseCards)
                closeCards();

            openAnimation(imageView);
            // Marks the card as open, so a second tap on it cannot pair the card with itself.
            frameLayout.setTag(true);
            imageViewStack.push(imageView);

            integerStack.push(object.getId());
            frameLayoutStack.push(frameLayout);

            if (imageViewStack.size() == 2) {
                // Shows the allowance before this pair's possible decrement, so after a mismatch
                // the display is one higher than move.
                levelTV.setText("Move\n" + move);
                int poppedInteger = integerStack.pop();
                int poppedSecondInteger = integerStack.pop();

                // Both ids are already popped, so integerStack is empty in either branch; on a
                // mismatch the views and frames stay on their stacks for closeCards.
                if (poppedSecondInteger != poppedInteger) {
                    move--;
                    needToCloseCards = true;
                } else {
                    // A matched pair stays face up and tagged as open, so neither card can be
                    // tapped again.
                    imageViewStack.clear();
                    integerStack.clear();
                    matchedCards++;
                    Toast.makeText(this, "It's a Match!", Toast.LENGTH_SHORT).show();
                    // Each match is worth level + 5, for example 6 at level 1 and 9 at level 4.
                    score = score + (level + 5);
                    scoreTV.setText(getString(R.string.score_text, score));

                    // Level 4 is the last level played: clearing it ends the game, while clearing
                    // an earlier level goes to newLevel.
                    if (level == 4 && matchedCards == getCardCount()) {
                        remainingMove.add(move);
                        collectorOfMoves();
                        // Final bonus is 3 points per leftover move over all levels plus the whole
                        // seconds left; 36 leftover moves and 60000 ms remaining add 108 + 60.
                        score = score + (totalMove * 3) + (int) (remainingTime / 1000);
                        gameOver();
                    } else if (matchedCards == getCardCount()) {
                        // Records this level's leftover moves for the final bonus.
                        remainingMove.add(move);
                        newLevel();
                    }
                }
            }//---------------- end of the if stack's size 2 control
            // Checked after every accepted tap, but move only drops on a mismatch, so this fires
            // right after the mismatch that uses the last move; cancelling first stops the
            // time-out dialog from also appearing.
            if (move == 0) {
                countDownTimer.cancel();
                showFinishDialog(GameOverEnum.FAILURE);
            }
        }
    }

    /**
     * Stops the clock and adds this game's score to the stored running total under the user ID
     * kept in preferences. Writes that total, and the high score if beaten, to users/<userID> in
     * Firebase and to preferences, then shows the matching dialog.
     */
    private void gameOver() {
        countDownTimer.cancel();
        levelTV.setText("GAME");
        timerTV.setText("");
        scoreTV.setText("OVER");

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users");
        SharedPreferences sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();
        String userID_shared = sharedPreferences.getString("userID", "");


        // For example, a stored 200 plus this game's 150 gives 350, which is written to Firebase
        // and saved locally by saveScore.
        long total_score_shared = sharedPreferences.getLong("score", 0);
        long total_score = score + total_score_shared;
        databaseReference.child(userID_shared).child("totalScore").setValue(total_score);
        saveScore(total_score);

        long highScore_shared = sharedPreferences.getLong("highScore", 0);

        // A stored value of 0 counts as no high score yet, so the first won game always records
        // one.
        if (highScore_shared == 0) {
            databaseReference.child(userID_shared).child("highScore").setValue(score);
            editor.putLong("highScore", score);
            editor.apply();
            showFinishDialog(GameOverEnum.HIGHSCORE);
        } else if (score > highScore_shared) {
            databaseReference.child(userID_shared).child("highScore").setValue(score);
            editor.putLong("highScore", score);
            editor.apply();
            showFinishDialog(GameOverEnum.HIGHSCORE);
        } else {
            showFinishDialog(GameOverEnum.GAMEOVER);
        }

    }

    /**
     * Keeps score, remainingMove and the running timer, and only rebuilds the image pool, the
     * cards and the grid for the next level.
     */
    private void newLevel() {
        matchedCards = 0;
        level++;
        levelTV.setText(getString(R.string.level_text, level));
        createListOfImages();
        createForLevel();
        fillView();
    }

    /**
     * Flips back the two most recently opened cards and clears their open tags. needToCloseCards
     * is only set once a second card is pushed, so each stack then holds at least two entries.
     */
    private void closeCards() {
        ImageView popImageView = imageViewStack.pop();
        ImageView popImageViewSecond = imageViewStack.pop();

        closeAnimation(popImageView);
        closeAnimation(popImageViewSecond);

        popImageView.setVisibility(View.VISIBLE);
        popImageViewSecond.setVisibility(View.VISIBLE);

        FrameLayout frameLayout = frameLayoutStack.pop();
        FrameLayout frameLayout1 = frameLayoutStack.pop();

        frameLayout.setTag(false);
        frameLayout1.setTag(false);

        needToCloseCards = false;
    }

    private int getSpanCount() {
        if (level == 1) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Pairs per level, which is also the number of matches needed to clear it.
     */
    private int getCardCount() {
        switch (level) {
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 6;
            case 4:
                return 8;
            case 5:
                return 10;
            default:
                return 3;
        }
    }


    /**
     * Turns the image from -90 back to 0 degrees on the Y axis over 250 ms; openAnimation makes
     * the reverse turn and leaves the image edge-on.
     */
    private void closeAnimation(ImageView imageView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                imageView, "rotationY", 90f, 0f);
        animator.setDuration(250);
        animator.start();
    }

    private void openAnimation(ImageView imageView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                imageView, "rotationY", 0f, -90f);
        animator.setDuration(250); // set the duration of the animation
        animator.start(); // start the animation
    }

    /**
     * Mismatches allowed per level, read once per level in createForLevel.
     */
    private int getMoveCount() {
        switch (level) {
            case 1:
                return 6;
            case 2:
                return 10;
            case 3:
                return 15;
            case 4:
                return 22;
            case 5:
                return 27;
            default:
                return 5;
        }
    }

    /**
     * Adds onto totalMove instead of resetting it, so it depends on being called once per game.
     */
    private void collectorOfMoves() {
        for (int i = 0; i < remainingMove.size(); i++) {
            totalMove = totalMove + remainingMove.get(i);
        }
    }

    /**
     * Uses apply, which writes the value to disk asynchronously.
     */
    @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
    private void saveScore(long totalScore) {
        SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();
        editor.putLong("score", totalScore);
        editor.apply();
    }

    /**
     * Builds a dialog from finish_dialog with a picture for each outcome and the current score,
     * except that FAILURE and TIMESUP show 0.
     */
    private void showFinishDialog(GameOverEnum gameOverEnum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.finish_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create(); // final so it can be dismissed inside onClick

        Button popup_btn = dialogView.findViewById(R.id.popup_btn);
        final ImageView popup_iv = dialogView.findViewById(R.id.popup_iv);
        TextView popup_score = dialogView.findViewById(R.id.popup_score);
        popup_score.setText(getString(R.string.scoreTV_txt, score));

        switch (gameOverEnum) {
            case SUCCESS:
                popup_iv.setImageResource(R.drawable.well_done);
                break;
            case FAILURE:
                popup_score.setText(getString(R.string.scoreTV_txt, 0));
                popup_iv.setImageResource(R.drawable.failure);
                break;
            case GAMEOVER:
                popup_iv.setImageResource(R.drawable.game_over);
                break;
            case TIMESUP:
                popup_score.setText(getString(R.string.scoreTV_txt, 0));
                popup_iv.setImageResource(R.drawable.game_over);
                break;
            case HIGHSCORE:
                popup_iv.setImageResource(R.drawable.high_score);
                break;
        }

        // Blocks cancelling, so the button is the only way to leave the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        popup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FlipCard.this, "Forwarding To Start Screen...", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FlipCard.this, StartScreen.class);
                startActivity(intent);
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back on the start screen does not return to the finished game.
                ActivityCompat.finishAffinity(FlipCard.this);
                dialog.dismiss();

            }
        });
    }
}
