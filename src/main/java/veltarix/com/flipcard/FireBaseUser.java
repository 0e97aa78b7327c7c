package veltarix.com.flipcard;

/**
 * One user record under "users": userName, userEmail, totalScore and highScore. Its natural order
 * is by high score, lowest first.
 */
public class FireBaseUser implements Comparable<FireBaseUser> {
    private String userName;
    private String userEmail;
    private long totalScore;
    private long highScore;

    /**
     * Needed by dataSnapshot.getValue(FireBaseUser.class).
     */
    public FireBaseUser() {
    }

    FireBaseUser(String userName, String userEmail, long highScore) {
        this.userName = userName;
        this.userEmail = userEmail;
        this.highScore = highScore;
    }

    /**
     * The third text is passed empty and read nowhere, so it is not stored.
     */
    FireBaseUser(String userName, String userEmail, String unused, long totalScore, long highScore) {
        this(userName, userEmail, highScore);
        this.totalScore = totalScore;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public long getTotalScore() {
        return totalScore;
    }

    public long getHighScore() {
        return highScore;
    }

    @Override
    public int compareTo(FireBaseUser other) {
        return Long.compare(highScore, other.highScore);
    }
}
