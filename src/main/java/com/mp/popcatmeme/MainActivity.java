/*
 * Runs a tap game screen where each tap on the cat image raises a pop count, saves it to shared
 * preferences under "pop", plays sounds, swaps the cat image on timers and floats a short-lived
 * label. Sign-in, started from the connect image, creates the games clients in connectToAccount.
 * After that, every pop submits the score and unlocks an achievement, and the leaderboard and
 * achievement screens become reachable. Rewarded ads, loaded by loadAd and reloaded after each
 * reward, either add 200 pops or turn on a 20-second fast-tap mode in which holding the cat keeps
 * popping. Timer callbacks run off the main thread and hand view work back through runOnUiThread.
 */
package com.mp.popcatmeme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Pop count shown as "POP n", read from the "pop" preference at start and written back on
     * every change made by a tap or an ad reward.
     */
    private int score = 0;
    private boolean isConnected = false;
    private final String TAG = "MainActivity";
    private static final int RC_SIGN_IN = 120;
    private GoogleSignInClient signInClient;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private EventsClient eventsClient;
    private PlayersClient playersClient;
    private ImageView connectImg, settingImg, cat;
    private SoundPool soundPool;
    private Button saveBtn;
    private LinearLayout editLin, tPop, rPop;
    private RelativeLayout scoreLin;
    private int tme = 0;
    private TextView leaderBoardText, acText, scoreText, timerText;
    /**
     * Label shown in each floating pop text. It keeps "POP" unless a non-empty value is stored
     * under "popS" or saved from the settings field.
     */
    private String popS = "POP";
    /**
     * Set for 20 seconds by the tap-reward ad. The long-press loop only pops while this is true.
     */
    boolean fastTap = false;
    private int openSoundID = 0;
    private int open1, open2, open3, close1, close2, close3;
    /**
     * The pending 600 ms close task of the latest tap, paired with catTimer, the Timer that runs
     * it, so the next tap can cancel both.
     */
    TimerTask tsr = null;
    private Timer catTimer;
    /**
     * Alternates on each pop so consecutive labels are padded to opposite sides.
     */
    private boolean isLeft = false;
    private int closeSoundID = 0;
    /**
     * Seconds of fast-tap mode left, counted down once a second by the timer started in
     * getTapRewardFromVideoAD.
     */
    private long timeLeft;
    boolean reward = false;
    private RewardedAd mRewardedAd;
    AdRequest adRequest;
    private SharedPreferences preferences;
    private  SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scoreText = findViewById(R.id.scroreText);
        adView = findViewById(R.id.adView);
        connectImg = findViewById(R.id.connect);
        editLin = findViewById(R.id.edit);
        scoreLin = findViewById(R.id.scroreLin);
        timerText = findViewById(R.id.timer);
        rPop = findViewById(R.id.rPop);
        tPop = findViewById(R.id.tPop);
        settingImg = findViewById(R.id.setting);
        saveBtn = findViewById(R.id.save);
        cat = findViewById(R.id.cat);
        leaderBoardText = findViewById(R.id.leaderBoard);
        acText = findViewById(R.id.achievement);
        // All saved state lives in the private "popcat" file: the pop count under "pop" and the
        // label under "popS".
        preferences = getSharedPreferences("popcat", Context.MODE_PRIVATE);
        editor = preferences.edit();
        MobileAds.initialize(this);
        try {
            // An empty or missing stored label leaves popS at its default "POP", so the label is
            // never shown blank after a restart.
            if (preferences.getString("popS", "").equals("")) {

                editor.putString("popS", "").commit();
            } else {
                popS = preferences.getString("popS", "");
            }
        } catch (Exception e) {
            popS = preferences.getString("popS", "");
        }
        // SoundPool.Builder exists from Lollipop on; older devices use the constructor. Both allow
        // six overlapping streams, so rapid taps can layer their sounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(6).setAudioAttributes(attributes).build();
        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }
        try {
            score = preferences.getInt("pop", 0);
        } catch (Exception e) {

        }
        // The achievement and leaderboard buttons stay hidden until connectToAccount shows them,
        // so their click handlers only run once the games clients exist.
        acText.setVisibility(View.GONE);
        leaderBoardText.setVisibility(View.GONE);
        acText.setVisibility(View.GONE);
        scoreText.setText("POP " + String.valueOf(score));
        // Sign-in requests the games scope; the result comes back through onActivityResult with
        // RC_SIGN_IN.
        signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        adRequest = new AdRequest.Builder().build();
        // Registers one device id for test ads before the banner and rewarded ad requests go out.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("B03964C711138CE4523936C6803C81BB"))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        adView.loadAd(adRequest);
        loadAd();
        connectImg.setOnClickListener(view -> {
            startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
        });
        acText.setOnClickListener(v -> {
            showAchievements();
        });
        leaderBoardText.setOnClickListener(view -> {
            showLeaderBoard();
        });
        Timer timer = new Timer();
        // Sounds load asynchronously with priority 1; a play call made before a sound finishes
        // loading does not play it.
        open1 = soundPool.load(this, R.raw.pop1, 1);
        open2 = soundPool.load(this, R.raw.pop2, 1);
        open3 = soundPool.load(this, R.raw.pop3, 1);
        close1 = soundPool.load(this, R.raw.close1, 1);
        close2 = soundPool.load(this, R.raw.close2, 1);
        close3 = soundPool.load(this, R.raw.close3, 1);
        rPop.setOnClickListener(view -> {
            getRewardFromVideoAD();
        });
        tPop.setOnClickListener(view -> {
            getTapRewardFromVideoAD();
        });
        tme = 0;
        Handler handler = new Handler();
        // While fast tap is active, holding the cat keeps popping every 50 ms
        cat.setOnLongClickListener(view -> {
            // The first repeat starts 100 ms after the long press is detected. It then reposts
            // itself through the runnable field every 50 ms until the cat is released or fastTap
            // turns false. Outside fast-tap mode the runnable does nothing.
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    if (fastTap) {
                        if (cat.isPressed()) {
                            increaseScore();
                            setCat();
                            handler.postDelayed(runnable, 50);
                        } else {
                            return;
                        }
                    }
                }
            }, 100);
            // Returning true consumes the long press, so releasing after a hold does not also fire
            // the click handler's single pop.
            return true;
        });
        cat.setOnClickListener(view -> {
            increaseScore();
            setCat();
        });
        settingImg.setOnClickListener(view -> {
            if (editLin.getVisibility() == View.VISIBLE) {
                editLin.setVisibility(View.GONE);
            } else {
                editLin.setVisibility(View.VISIBLE);
            }
        });
        EditText editText = findViewById(R.id.popE);
        editText.setText(popS);
        // The typed label is saved even when empty. It is used as typed for this session, but
        // onCreate falls back to "POP" on the next start.
        saveBtn.setOnClickListener(view -> {
            editor.putString("popS", editText.getText().toString()).commit();
            popS = editText.getText().toString();
            editLin.setVisibility(View.GONE);
        });
    }

    /**
     * Kept as a field so the anonymous Runnable in the long-press handler can repost itself by
     * name.
     */
    Runnable runnable;

    /**
     * Animates one pop. The image is set to cat1 at once, switches to cat2 after 40 ms, then
     * returns to cat1 with the close sound at 600 ms. Each call uses its own Timer thread. For
     * example, taps at 0 ms and 300 ms: the second cancels the first timer, so the return to cat1
     * happens once, at 900 ms.
     */
    final void setCat() {
        playCloseSound();
        playOpenSound();
        Timer timer = new Timer();
        cat.setImageResource(R.drawable.cat1);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        cat.setImageResource(R.drawable.cat2);

                    }
                });

            }
        };
        // Cancel the previous close task so an earlier tap cannot close the cat while new taps are
        // still arriving, and end that tap's Timer thread with it.
        if (tsr != null) {
            tsr.cancel();
            catTimer.cancel();
        }
        catTimer = timer;
        timer.schedule(task, 40);
        timer.schedule(tsr = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cat.setImageResource(R.drawable.cat1);
                        playCloseSound();
                    }
                });
                timer.cancel();

            }
        }, 600);
        // When signed in, every pop also pushes the score to the games services.
        if (leaderboardsClient != null) {
            increasePopInPlayGame();
        }
    }

    /**
     * Only one rewarded ad is held at a time. On failure it is set to null, so both reward buttons
     * just log until a later load succeeds.
     */
    private void loadAd() {
        RewardedAd.load(this, getString(R.string.rewarded_video), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                mRewardedAd = null;
                showToast("Can't load ad :" + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                showToast("Ad is ready to play.");
            }
        });
    }

    /**
     * Counts one pop, commits it to preferences at once and shows a floating label. The label's
     * 300 ms lifetime matches the scale animation's duration, so it is removed as the animation
     * ends.
     */
    final void increaseScore() {
        score++;
        TextView t = (TextView) getLayoutInflater().inflate(R.layout.pop_text, null);
        t.setText(popS);
        scoreLin.addView(t);
        Timer timer = new Timer();
        editor.putInt("pop", score).commit();
        scoreText.setText("POP " + String.valueOf(score));
        int left = 50;
        int right = 0;
        // The first pop pads 50 on the right, the next 50 on the left, and so on, since isLeft
        // starts false.
        if (isLeft) {
            left = 50;
            right = 0;
            isLeft = false;
        } else {
            isLeft = true;
            left = 0;
            right = 50;
        }
        t.setPadding(left, 0, right, 0);
        startPopTextAnim(t);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scoreLin.removeView(t);
                    }
                });
                timer.cancel();
            }
        }, 300);

    }

    private void startPopTextAnim(TextView textView) {
        // Grows the label from 40% to full size around its centre; fillAfter keeps it at full size
        // until removal.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        textView.startAnimation(scaleAnimation);
    }

    private void playOpenSound() {
        // Of the six loaded sounds, only open3 and close1 are played.
        soundPool.play(open3, 1, 1, 0, 0, 1);
        openSoundID++;
    }

    private void playCloseSound() {
        soundPool.play(close1, 1, 1, 0, 0, 1);
        closeSoundID++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in result is handled. Codes 121 and 122 from the achievement and
        // leaderboard screens, and a cancelled sign-in, fall through silently.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException if sign-in failed; it is caught below and shown as
                // a toast.
                GoogleSignInAccount account = signInAccountTask.getResult(ApiException.class);
                connectToAccount(account);
                showToast("signing in");
            } catch (Exception e) {
                showToast(String.valueOf(e));
                Log.d(TAG, "error in signing " + e);
            }
        }

    }

    /**
     * Creates the four games clients from the account. It then reconciles the local count with the
     * player's all-time public leaderboard score, keeping the higher one.
     */
    private void connectToAccount(GoogleSignInAccount account) {
        Log.d(TAG, "connect to account");
        acText.setVisibility(View.VISIBLE);
        leaderBoardText.setVisibility(View.VISIBLE);
        achievementsClient = Games.getAchievementsClient(this, account);
        leaderboardsClient = Games.getLeaderboardsClient(this, account);
        eventsClient = Games.getEventsClient(this, account);
        playersClient = Games.getPlayersClient(this, account);
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_id), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            LeaderboardScore entry = leaderboardScoreAnnotatedData.get();
                            // A player with no leaderboard entry yet counts as 0.
                            int retrievedScore = entry == null ? 0 : (int) entry.getRawScore();
                            // Example: local 500 and remote 300 submits 500. Local 100 and remote
                            // 300 sets score to 300 in memory only; preferences get it on the next
                            // pop or reward.
                            if (retrievedScore < score) {
                                leaderboardsClient.submitScore(getString(R.string.leaderboard_id), score);
                            } else {
                                score = retrievedScore;
                            }
                            scoreText.setText("POP " + String.valueOf(score));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showToast("Can't load data " + e.toString());
            }
        });
        // Greets the player by display name, falling back to a placeholder name if the player
        // lookup fails.
        playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                String perticipientName;
                if (task.isSuccessful()) {
                    perticipientName = task.getResult().getDisplayName();
                } else {
                    Log.d(TAG, "players client failed" + task.getException());
                    perticipientName = ".....????????";
                }
                showToast("Welcome : " + perticipientName);
                Log.d(TAG, "Welcome : " + perticipientName);
            }
        });
    }

    /**
     * Sends the current total, not an increment, and requests the achievement unlock on each call.
     * achievementsClient is set alongside leaderboardsClient, so the single null check covers
     * both.
     */
    private void increasePopInPlayGame() {
        if (leaderboardsClient != null) {
            leaderboardsClient.submitScore(getString(R.string.leaderboard_id), score);
            achievementsClient.unlock(getString(R.string.achievement_id));
        }
    }

    /**
     * Reachable only through acText, which is shown after connectToAccount has created
     * achievementsClient.
     */
    private void showAchievements() {
        achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                final int acRC = 121;
                startActivityForResult(intent, acRC);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showToast("failed to show achievements");
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the loaded rewarded ad. A new ad is requested as soon as the reward is earned, so the
     * next press can show it.
     */
    private void getRewardFromVideoAD() {
        if (mRewardedAd != null) {
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    loadAd();
                    // The reward is a flat 200 pops, whatever amount the ad reports, saved as a
                    // pop is.
                    score = score + 200;
                    editor.putInt("pop", score).commit();
                    increasePopInPlayGame();
                    scoreText.setText("POP " + String.valueOf(score));
                }
            });
        } else {
            reward = false;
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Grants fast-tap mode. The timer's first tick comes after 1 s and then one every second.
     * Starting from 20, ticks 1 to 19 show "0:19" down to "0:1", and tick 20 reaches 0, turns
     * fastTap off, stops the timer and hides the text.
     */
    private void getTapRewardFromVideoAD() {
        if (mRewardedAd != null) {
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    fastTap = true;
                    timerText.setVisibility(View.VISIBLE);
                    timeLeft = 20;
                    loadAd();
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    timeLeft--;
                                    if (timeLeft > 0) {
                                        timerText.setText("0:" + timeLeft);
                                    } else {
                                        fastTap = false;
                                        timer.cancel();
                                        timerText.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    }, 1000, 1000);
                }
            });
        } else {
            reward = false;
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Reachable only through leaderBoardText, which is visible only after sign-in has created
     * leaderboardsClient.
     */
    private void showLeaderBoard() {
        leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(this, new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // This is a request code for the leaderboards screen, and its result is not
                // handled.
                final int lbRC = 122;
                startActivityForResult(intent, lbRC);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showToast("Failed" + e.toString());
            }
        });
    }
}
