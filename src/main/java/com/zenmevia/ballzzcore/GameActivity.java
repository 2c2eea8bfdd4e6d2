/*
 * Hosts the BallThread game loop. onCreate copies the fields a subclass set into a new BallThread,
 * starts it, loads its prefs and creates an installation id if none is stored. onPause saves the
 * high score and settings, then parks the game by stashing its state and setting INACTIVE under
 * the thread's lock, and onResume puts that state back and wakes the thread. Button handlers,
 * back-key handling and buy-button visibility also go through the thread's fields.
 */
package com.zenmevia.ballzzcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.graphics.PixelFormat;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zenmevia.game.GameState;
import com.zenmevia.game.util.Crypto;

import java.util.UUID;

public class GameActivity extends Activity implements PostHandler {
	public Handler handler;
    BallThread ballThread;
	private Crypto crypto;
	protected boolean billingSupported;
	protected int gameState;
	protected int gameType;
	protected int gameFlavor;
	public String[] imageUrlList;
	protected boolean testMode;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created on the UI thread, so the Handler uses its looper and post() runs Runnables
        // there.
        handler = new Handler();
        ballThread = new BallThread(this);
        // Subclasses must set these fields before calling super.onCreate, or the thread gets the
        // defaults 0, false and null.
        ballThread.testMode = testMode;
        ballThread.gameType = gameType;
        ballThread.gameFlavor = gameFlavor;
        ballThread.imageUrlList = imageUrlList;
        ballThread.start();
        ballThread.loadPrefs();
        // An empty id gets a random UUID, stored under "installationid" in the same "ballzz"
        // preferences.
        if (ballThread.installationId.equals("")) {
            SharedPreferences prefs = getSharedPreferences("ballzz", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            ballThread.installationId = UUID.randomUUID().toString();
            editor.putString("installationid", ballThread.installationId);
            editor.commit();        	
        }
    }
    
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	Window window = getWindow();
    	window.setFormat(PixelFormat.RGBA_8888);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	// ballThread is null only after onDestroy.
    	if (ballThread != null) {
        	SharedPreferences sp = getSharedPreferences("ballzz", Context.MODE_PRIVATE);
        	SharedPreferences.Editor e = sp.edit();
        	e.putInt("hiscore", ballThread.hiScore);
        	e.putBoolean("sounds", ballThread.sounds); 
        	e.putBoolean("hiquality", ballThread.hiQuality); 
        	e.commit();
        	// The state swap happens under the thread's monitor, and gameState keeps the old value
        	// for onResume.
        	synchronized(ballThread) {
        		gameState = ballThread.g.gameState;
        		ballThread.g.gameState = GameState.INACTIVE;
        	}
    	}
        super.onPause();
    }

    @Override
    protected void onResume() {
    	// gameState stays 0 until onPause saves one, so the resume right after onCreate leaves the
    	// thread alone.
    	if (gameState != 0) {
	    	synchronized(ballThread) {
	    		ballThread.g.gameState = gameState;
	    		ballThread.lastUpdate = 0;
	    		ballThread.tf = 1.0f;
	    		// notify needs the monitor held, hence the synchronized block; it wakes a thread
	    		// waiting on ballThread.
	    		ballThread.notify();
	    	}    	
    	}
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
	    if (ballThread != null) {
	    	ballThread.terminate();
	    	ballThread = null;
	    }
	    super.onDestroy();
	}
		
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	// Back leaves VIEW_PICTURE for LEVEL_COMPLETE and goes to default handling only in TITLE
    	// or STOPPED; in other states it is consumed by returning true.
    	boolean retValue = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (ballThread.g.gameState == GameState.VIEW_PICTURE) 
    			ballThread.g.gameState = GameState.LEVEL_COMPLETE;
    		else if (ballThread.g.gameState == GameState.TITLE || ballThread.g.gameState == GameState.STOPPED)
    			retValue = super.onKeyDown(keyCode, msg);
    	} else
    		retValue = super.onKeyDown(keyCode, msg);
    	return retValue;
    }
    
    
    public void btnRestartClick(View target) {
    	ballThread.setGameView();
    }
    
    public void btnStartClick(View target) {
    	ballThread.setGameView();
    }
    
    public void btnBuyClick(View target) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse("market://details?id=com.zenmevia.ballzz"));
    	startActivity(intent);
    }
    
    public void longToast(String msg) {
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    
    public void cbHiQualityClick(View target) {
      	CheckBox cb = (CheckBox)findViewById(R.id.cbHiQuality);
      	ballThread.hiQuality = cb.isChecked();
    }
    
    public void savePurchaseInfo() {
    }

    @Override
    public void loadPurchaseInfo() {
    }
    
    public void checkPurchases() {
    	if (ballThread.unlocked)
    		((Button)findViewById(R.id.btnBuy)).setVisibility(View.GONE);
    }
    
    public void unlock() {
		Log.d("bouncetd", "addAllTowers()");
		ballThread.unlocked = true;
		// If the current layout lacks btnBuy, findViewById returns null and setVisibility throws;
		// the exception is caught and logged.
		try {
			((Button)findViewById(R.id.btnBuy)).setVisibility(View.GONE);
		} catch (Exception ex) {
			Log.d("bouncetd", "could not find buy button");
		}
    }
    
    public void lock() {
		ballThread.unlocked = false;
		try {
			((Button)findViewById(R.id.btnBuy)).setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Log.d("bouncetd", "could not find buy button");
		}
    }

	@Override
	public void post(Runnable runnable) {
		handler.post(runnable);
	}
	
	@Override
	public void setBg() {
	}
	
}
