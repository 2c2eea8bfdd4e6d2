/*
 * Draws the game onto the surface and turns touches into calls on the BallThread that the
 * constructor stores. surfaceCreated reads the view size, runs init once to build the text
 * buttons, picks a pixel format, initialises the thread if needed and moves an INACTIVE game to
 * RUNNING or restarts a STOPPED one at level 1. Each update locks the canvas and draws from the
 * thread's shared fields (background, active balls, grower, fades, HUD text), then posts the
 * frame. In VIEW_PICTURE only the picture is drawn. generateSprites builds the green and blue ball
 * bitmaps, and onTouchEvent maps button commands and swipes to thread calls.
 */
package com.zenmevia.ballzzcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zenmevia.game.Button;
import com.zenmevia.game.GameState;
import com.zenmevia.game.GameView;
import com.zenmevia.game.License;
import com.zenmevia.game.Sprite;
import com.zenmevia.game.SpriteTemplate;

public class BallView extends GameView {

	public Bitmap.Config rgbMode;
	private BallThread bt;
	/**
	 * Sized 1 by the constructor and replaced with a two-slot array by generateSprites.
	 */
	private SpriteTemplate ballTemplates[];
	public Button txtLevelComplete;
	public Button txtGameOver;
	public Button txtGameCompleted;
	public Button txtTapToContinue;
	public Button txtLives;
	public Button txtProgress;
	public Button txtLoading;
	public Button txtGameCompletedInfo;
	public Button txtBonus;
	public Button txtScore;
	public Button txtHiScore;
	public Button txtBackToStart;
	public Button txtViewPicture;
	public Sprite greenBall;
	public Sprite blueBall;

	public BallView(BallThread thread){
		super(thread);
		bt = thread;
		ballTemplates  = new SpriteTemplate[1];
	}
	
	/**
	 * ARGB_8888 keeps an alpha channel at 32 bits per pixel; RGB_565 drops alpha and uses 16 bits.
	 */
	public void setRgbMode(){
		if (bt.hiQuality)
			rgbMode = Bitmap.Config.ARGB_8888;
		else
			rgbMode = Bitmap.Config.RGB_565;
	}
	
	public void generateSprites(){
		
		setRgbMode();
		
		// ballTemplates[0] holds the green ball and ballTemplates[1] the blue one.
		ballTemplates = new SpriteTemplate[2];
		
		SpriteTemplate t = new SpriteTemplate(1);
		// The square bitmap is 2.5 radii wide, so the black outline circle at 1.1 radii fits with
		// a margin. With radius 10 the bitmap is 25x25 and the outline has radius 11 around
		// (12,12). It is always ARGB_8888, whatever rgbMode is, so the corners stay transparent.
		Bitmap b = Bitmap.createBitmap(Math.round(bt.ballRadius * 2.5f), Math.round(bt.ballRadius * 2.5f), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setShader(null);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawCircle(b.getWidth() / 2, b.getHeight() / 2, bt.ballRadius * 1.1f, p);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		// The gradient centre is shifted toward the upper left, at (6,6) for a 25-pixel bitmap.
		// White there turns to green across 1.8 radii and gives a highlight on the ball.
		p.setShader(new RadialGradient(b.getWidth() / 2 - b.getHeight()/2/2, b.getWidth() / 2 - b.getWidth()/2/2, bt.ballRadius * 1.8f, Color.WHITE, 0xff22cc00, Shader.TileMode.REPEAT));
		c.drawCircle(b.getWidth() / 2, b.getHeight() / 2, bt.ballRadius, p);
		t.setBitmap(b);
		ballTemplates[0] = t;

		greenBall = new Sprite(bt);
		greenBall.setForeground(ballTemplates[0]);

		// Same steps as the green ball; only the gradient's end colour differs.
		t = new SpriteTemplate(1);
		b = Bitmap.createBitmap(Math.round(bt.ballRadius * 2.5f), Math.round(bt.ballRadius * 2.5f), Bitmap.Config.ARGB_8888);
		c = new Canvas(b);
		p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setShader(null);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawCircle(b.getWidth() / 2, b.getHeight() / 2, bt.ballRadius * 1.1f, p);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setShader(new RadialGradient(b.getWidth() / 2 - b.getHeight()/2/2, b.getWidth() / 2 - b.getWidth()/2/2, bt.ballRadius * 1.8f, Color.WHITE, 0xff3300ff, Shader.TileMode.REPEAT));
		c.drawCircle(b.getWidth() / 2, b.getHeight() / 2, bt.ballRadius, p);
		t.setBitmap(b);
		ballTemplates[1] = t;

		blueBall = new Sprite(bt);
		blueBall.setForeground(ballTemplates[1]);
		
	}
	
	@Override
	public void init() {
		
		// Sizes and positions are fractions of width and height, so this must run after
		// surfaceCreated has read them. Later buttons are cloned from this one and inherit its
		// font, colours and state unless overridden.
		txtLevelComplete = new Button(this);
		txtLevelComplete.setText("Level Complete!");
		txtLevelComplete.setAntiAlias(true);
		txtLevelComplete.setTextSize(width * 0.13f);
		txtLevelComplete.setTypeface(bt.headFont);
		txtLevelComplete.setColor(Color.WHITE);
		txtLevelComplete.setDarkColor(Color.BLACK);
		txtLevelComplete.setPosition(10, height / 3f + txtLevelComplete.getHeight());
		txtLevelComplete.setActive(true);
		txtLevelComplete.setGameState(GameState.LEVEL_COMPLETE);

		txtLives = txtLevelComplete.clone();
		txtLives.setGameState(0);
		txtLives.setTextSize(width * 0.06f);
		txtLives.setMargin(width * 0.04f);
		txtLives.setPosition(0, width * 0.04f);
		txtLives.setAlignment(2);
		
		// Shares the lives row and differs only in alignment.
		txtProgress = txtLives.clone();
		txtProgress.setAlignment(3);

		txtLoading = txtProgress.clone();
		// Sits just below the progress text, at 1.1 times its height.
		txtLoading.setPosition(0, txtProgress.getY() + txtProgress.getHeight() * 1.1f);
		txtLoading.setGameState(0);
		txtLoading.setAlignment(3);
		txtLoading.setText("loading...");
		
		txtScore = txtLoading.clone();
		// Bottom row: the screen height minus a margin of 4% of the width minus the text height.
		txtScore.setPosition(0, height - width * 0.04f - txtScore.getHeight());
		txtScore.setAlignment(2);

		txtHiScore = txtScore.clone();
		txtHiScore.setAlignment(3);
		
		txtGameOver = txtLevelComplete.clone();
		txtGameOver.setText("Game Over");
		txtGameOver.setPosition(10, height / 4f + txtGameOver.getHeight());
		txtGameOver.setGameState(GameState.GAMEOVER);

		txtGameCompleted = txtGameOver.clone();
		txtGameCompleted.setText("Well Done!");
		txtGameCompleted.setGameState(GameState.COMPLETED);
		
		// Placed 9% of the screen height below the level text. Its NEXT_LEVEL command is handled
		// in onTouchEvent.
		txtTapToContinue = txtLevelComplete.clone();
		txtTapToContinue.setTextSize(width * 0.05f);
		txtTapToContinue.setPosition(10,  txtLevelComplete.getY() + height * 0.09f + txtTapToContinue.getHeight());
		txtTapToContinue.setText("~ tap to continue ~");
		txtTapToContinue.setTypeface(bt.textFont);
		txtTapToContinue.setHightlightColor(Color.MAGENTA);
		txtTapToContinue.setPadding(10);
		txtTapToContinue.setCommand(Command.NEXT_LEVEL);

		txtViewPicture = txtTapToContinue.clone();
		txtViewPicture.setText("~ view picture ~");
		txtViewPicture.setPosition(10,  txtTapToContinue.getY() + height * 0.09f + txtTapToContinue.getHeight());
		txtViewPicture.setCommand(Command.VIEW_PICTURE);
		components.add(txtViewPicture);

		txtGameCompletedInfo = txtTapToContinue.clone();
		txtGameCompletedInfo.setGameState(GameState.COMPLETED);
		txtGameCompletedInfo.setWrap(true);
		txtGameCompletedInfo.setTextSize(width * 0.032f);
		txtGameCompletedInfo.setPadding(0);
		txtGameCompletedInfo.setText("You have completed BubbleMania!\n\nTap anywhere to return to the start screen and try to beat the hiscore!");
		txtGameCompletedInfo.setWidth((int) (width * 0.8f));
		txtGameCompletedInfo.setBgColor(0x44aa00ff);
		txtGameCompletedInfo.setPadding(width / 32);
		txtGameCompletedInfo.setWidth((int) (width * 0.94));
		txtGameCompletedInfo.setColor(Color.WHITE);
		// An x offset of 3% with the 94% width set just above centres the box: 3 + 94 + 3 = 100%.
		txtGameCompletedInfo.setPosition((int) (width * 0.03), txtGameCompleted.getY() + txtGameCompleted.getHeight() * 2f);

		
		txtBonus = txtTapToContinue.clone();
		// Placed above the level complete text, offset by its height and 14% of the screen height.
		txtBonus.setPosition(10,  txtLevelComplete.getY() - txtLevelComplete.getHeight() - height * 0.14f + txtBonus.getHeight());
		txtBonus.setText("Bonus");
		txtBonus.setTypeface(bt.textFont);

		txtBackToStart = txtTapToContinue.clone();
		txtBackToStart.setText("back to title");
		txtBackToStart.setGameState(GameState.GAMEOVER);
		txtBackToStart.setPadding(width * 0.05f);
		txtBackToStart.setHightlightColor(Color.MAGENTA);
		txtBackToStart.setCommand(Command.TITLE);
		
		components.add(txtLevelComplete);
		components.add(txtGameOver);
		components.add(txtTapToContinue);
		components.add(txtBackToStart);
		components.add(txtBonus);
		components.add(txtGameCompleted);
		components.add(txtGameCompletedInfo);
		components.add(txtLives);
		components.add(txtProgress);
		components.add(txtLoading);
		components.add(txtScore);
		components.add(txtHiScore);
		
		paint.setTextSize(width * 0.08f);
	}
	
	@Override
	public void update(){

		// Both branches below end at unlockCanvasAndPost, so the locked canvas is always released
		// and posted.
		canvas = holder.lockCanvas();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		
		if (bt.g.gameState != GameState.VIEW_PICTURE) {

			canvas.drawBitmap(bt.bgRevealed, 0, 0, null);
			
			paint.setColor(Color.MAGENTA);
			for (int i = 0; i < bt.balls.length; i++) {
				if (bt.balls[i].active){
					// setColor also sets the paint alpha from the ball's colour. The fader alpha
					// therefore applies only while ballsFader is fading and does not carry over to
					// the next ball.
					paint.setColor(bt.balls[i].color);
					if (bt.ballsFader.fading) {
						paint.setAlpha(bt.ballsFader.value);
					} 

					// Subtracting half the bitmap size centres the sprite on the ball's x and y.
					canvas.drawBitmap(bt.balls[i].sprite.getForeground(), bt.balls[i].x - bt.balls[i].sprite.getForeground().getWidth() / 2, bt.balls[i].y - bt.balls[i].sprite.getForeground().getHeight() / 2, paint);
				}
			}
			
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			
			if (bt.grower.active) {
				paint.setColor(bt.grower.color);
				canvas.drawRect(bt.grower.left, bt.grower.top, bt.grower.right, bt.grower.bottom, paint);
			}
					

			// Red full-screen overlay whose alpha follows hurtFader.
			if (bt.hurtFader.fading) {
				paint.setColor(Color.RED);
				paint.setAlpha(bt.hurtFader.value);
				canvas.drawRect(0, 0, width, height, paint);
			} 		


			paint.setColor(Color.YELLOW);
			paint.setFakeBoldText(true);
			paint.setTypeface(Typeface.SERIF);
			paint.setTextSize(width * 0.08f);
			
			txtLives.setText("Lives: " + bt.lives);
			// Fractions shown as whole percents: current 0.456 and limit 0.75 give "45/75%".
			txtProgress.setText((int)(bt.current * 100f) + "/" + (int)(bt.limit * 100f) + "%");
			txtScore.setText("Score: " + bt.score);
			txtHiScore.setText("Hiscore: " + bt.hiScore);
			
			if (bt.g.gameState == GameState.LEVEL_COMPLETE) {
				txtBonus.setText("bonus: " + bt.bonus);
				// While the balls fade, the title takes the inverse alpha, so it fades in as they
				// fade out. The continue button stays hidden until the fade ends.
				if (bt.ballsFader.fading) {
					txtLevelComplete.setAlpha(255 - bt.ballsFader.value);
					txtTapToContinue.setActive(false);
				} else {
					txtLevelComplete.setAlpha(255);
					txtTapToContinue.setActive(true);
				}
			}
			
			if (bt.g.gameState == GameState.LEVEL_COMPLETE) {

				// Black overlay with alpha 255 minus gameFader.value; a value of 255 makes it
				// fully transparent.
				paint.setColor(Color.argb(255 - bt.gameFader.value, 0, 0, 0));
				canvas.drawRect(0, 0, width, height, paint);
			}
			
			// The loading label shows only for non-ORIGINAL flavours while the image loader
			// reports loading.
			if (bt.gameFlavor != GameFlavor.ORIGINAL && bt.il.loading) {
				txtLoading.setActive(true);
				txtLoading.setText("loading - " + bt.il.getLoadPercentage());
			} else {
				txtLoading.setActive(false);
			}
			
			// Runs after the HUD texts are set, so this frame shows the current values.
			super.updateComponents();
			
			// trial game type
			if (bt.gameType == 2 && bt.licenseStatus == License.NOT_LICENSED) {
				// Drawn after the components, so the notice sits on top of them.
				paint.setColor(0xff9933ff);
				canvas.drawText("NOT LICENSED", 10, 100, paint);
				canvas.drawText("LEVEL LIMITED TO 3", 10, 140, paint);
			}

			}
		
		else {
			
			// Shows the picture if it has loaded, otherwise the loading bitmap.
			if (bt.bgImage != null)
			canvas.drawBitmap(bt.bgImage, 0, 0, null);
			else
				canvas.drawBitmap(bt.bgLoading, 0, 0, null);

		}
		
		holder.unlockCanvasAndPost(canvas);		

	}
	
	
	
	/**
	 * Locks and posts its own frame: a blue fill over the whole surface and the text at (50,200),
	 * sized to 4% of the width.
	 */
	public void drawText(String text){
		canvas = holder.lockCanvas();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLUE);
		canvas.drawRect(0, 0, width, height, paint);
		
		paint.setColor(Color.YELLOW);
		paint.setFakeBoldText(true);
		paint.setTypeface(Typeface.SERIF);
		paint.setTextSize(width * 0.04f);
		canvas.drawText(text, 50, 200, paint);
		holder.unlockCanvasAndPost(canvas);	

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The ready guard runs init only once, so a recreated surface does not add the buttons to
		// components again.
		if (!ready) {
			ready = true;
			width = this.getWidth();
			height = this.getHeight();
			init();
		}
		
		// Keeps the surface format and rgbMode consistent with the hiQuality choice also used in
		// setRgbMode.
		if (bt.hiQuality) {
			holder.setFormat(PixelFormat.RGBA_8888);
			rgbMode = Bitmap.Config.ARGB_8888;
		}
		else {
			holder.setFormat(PixelFormat.RGB_565);
			rgbMode = Bitmap.Config.RGB_565;
		}
		
		if (!bt.ready)
			bt.init();

		// A first start refreshes the background and starts running; a STOPPED game is restarted
		// from level 1.
		if (bt.g.gameState == GameState.INACTIVE) {
			bt.updateBackground();
			bt.g.gameState = GameState.RUNNING;
		}
		
		if (bt.g.gameState == GameState.STOPPED) {
			bt.updateBackground();
			bt.setLevel(1);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The checks below read the inherited action, command, deltaX and deltaY fields after this
		// call.
		super.onTouchEvent(event);
		// Checked first, so while a picture is shown, lifting the finger only returns to
		// LEVEL_COMPLETE and no command runs.
		if (bt.g.gameState == GameState.VIEW_PICTURE && action == MotionEvent.ACTION_UP) {
			bt.g.gameState = GameState.LEVEL_COMPLETE;
		} else if (command == Command.NEXT_LEVEL) {
			bt.setLevel(bt.level + 1);
		} else if (command == Command.TITLE) {
			bt.g.gameState = GameState.STOPPED;
			bt.setStartView();
		} else if (command == Command.VIEW_PICTURE) {
			bt.viewPicture();
		} else if (action == MotionEvent.ACTION_MOVE) {
			// a swipe starts a horizontal or vertical line, depending on its main direction
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				// A swipe must move more than 10 pixels along its main axis. The step is scaled to
				// a 320-pixel-wide base: on a 640-wide screen the horizontal directions are
				// (-20,0) and (20,0).
				if (Math.abs(deltaX) > 10)
					bt.startLine((int) event.getX(), (int) event.getY(), width / 320f * -10f, 0, width / 320f * 10f, 0);
			} else if (Math.abs(deltaY) > 10) {
				bt.startLine((int) event.getX(), (int) event.getY(), 0, -10f * (width / 320f), 0, 10f * (width / 320f));
			}
		}
		return true;
	}
	
	/**
	 * Checks checkIntersection on fixed segments. l2 is vertical at x=100 from y=200 to 300, and
	 * l1 crosses x=100 near y=288.6. The result is drawn from bt.isx and bt.isy, where -1 means no
	 * hit.
	 */
	public void intersectionTest(Canvas c) { 

		paint.setColor(Color.YELLOW);
		Line l1 = new Line();
		l1.set(98, 258.3f, 100.1f, 290.1f);
		Line l2 = new Line();
		l2.set(100, 200, 100, 300);
		bt.checkIntersection(l1.x1, l1.y1, l1.x2-l1.x1, l1.y2-l1.y1, l2);

		c.drawLine(l1.x1, l1.y1, l1.x2, l1.y2, paint);
		paint.setColor(Color.GREEN);
		c.drawLine(l2.x1, l2.y1, l2.x2, l2.y2, paint);
		if (bt.isx != -1) {
			paint.setColor(Color.WHITE);
			c.drawCircle(bt.isx, bt.isy, 10, paint);

		}
	}

	public void oldMath() {
	}
	
}
