/*
 * Runs the game loop and rules of an area-claiming game in which balls bounce inside the view
 * while the player grows a divider box. The divider is started by startLine and expanded each tick
 * by dividerGrow until every side stops against a box or the view edge. finishLine then turns it
 * into claimed boxes, scores them by share of view area, and ends the level once the claimed
 * fraction passes limit. tick reads checkIntersection's results through the shared isx/isy and
 * cisx/cisy fields. updateBackground repaints bgRevealed from the active boxes, and screen changes
 * are posted to the activity's thread.
 */
package com.zenmevia.ballzzcore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevia.game.Fader;
import com.zenmevia.game.Game;
import com.zenmevia.game.GameState;
import com.zenmevia.game.GameThread;
import com.zenmevia.game.ImageLoader;
import com.zenmevia.game.ImageLoaderConnection;
import com.zenmevia.game.License;

public class BallThread extends GameThread implements ImageLoaderConnection {
	
	public ImageLoader il;
	
	public Typeface headFont,textFont;

	public String[] imageUrlList;
	
	public int startBg=0;
	
	/**
	 * Read by levelComplete: with gameType 1, passing level 3 only continues to level 4 and beyond
	 * when this is true.
	 */
	public boolean unlocked;
	
	/**
	 * Fixed pools created in init; entries are reused through their active flags rather than
	 * reallocated.
	 */
	public Box[] boxes;
	public Line[] lines;
	public Ball[] balls;
	public float ballRadius;
	
	public Fader ballsFader,textFader,gameFader,linesFader,imageFader,hurtFader;
	
	public Bitmap bgRevealed,bgSaved,bgBuffer,bgBuffer2,bgImage,bgLoading;
	
	public Box grower;
	
	public boolean hiQuality;
	
	/**
	 * isx/isy hold the last checkIntersection result, and cisx/cisy the nearest hit found so far
	 * for the current ball; -1 in either means no hit.
	 */
	public float isx,isy,cisx,cisy;
	
	/**
	 * Fraction of the view area covered by active boxes, recomputed by calculateCurrent and
	 * compared against limit.
	 */
	public float current;
	
	public int lives;
	
	public boolean bonusCounting;
	
	public float limit;
	
	public String installationId;
	
	public Bitmap bmp;
	
	public boolean sounds;
	
	/**
	 * The faders and colour-cycle state are all set before setStartView, which switches the state
	 * from INITIALIZING to STOPPED and posts the start screen.
	 */
	public BallThread(Activity ga) {
		super(ga);
		
		setGame(new Game(this));
		
		g.gameState=GameState.INITIALIZING;
		
		// Only the ORIGINAL flavor reads hiQuality from preferences in loadPrefs; every other
		// flavor keeps it false.
		if(gameFlavor!=GameFlavor.ORIGINAL) {
			hiQuality=false;
		}
		
		headFont=Typeface.createFromAsset(ga.getAssets(),"fonts/tobec.ttf");
		textFont=Typeface.create(Typeface.MONOSPACE,Typeface.NORMAL);
		
		gv=new BallView(this);
		
		
		cycleColors=new int[] {Color.MAGENTA,Color.BLUE,Color.CYAN,Color.GREEN,Color.YELLOW,Color.RED};
		
		cycleColor=cycleColors[0];
		cr=cg=cb=0;
		cycleColorIndex=0;
		gx=0.25f;
		gy=0.65f;
		gxdir=0.0001f;
		gydir=0.0001f;
		
		ballsFader=new Fader(g);
		textFader=new Fader(g);
		gameFader=new Fader(g);
		linesFader=new Fader(g);
		imageFader=new Fader(g);
		hurtFader=new Fader(g);
		
		setStartView();
	}
	
	/**
	 * Needs the width and height of gv to be known already, since every bitmap and the ball radius
	 * are sized from them. The method ends by calling setLevel(1), so ready is set first.
	 */
	public void init() {
		super.init();
		
		initImages();
		
		Canvas c=new Canvas(bgRevealed);
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL_AND_STROKE);
		c.drawRect(0,0,gv.width,gv.height,paint);	
		
		lives=3;
		score=0;
		bonus=0;
		
		if(gameFlavor!=GameFlavor.ORIGINAL) {
			il=new ImageLoader(this);
			il.start();
		} else {
			il=null;
		}
		
		limit=0.75f;
		
		running=true;
		g.frameDelay = 16;
		lastUpdate=0;
		
		ballRadius=gv.width*0.025f;
		
		// 100 balls caps how many balls a level can place, because setLevel uses
		// balls[0..level-1].
		balls=new Ball[100];
		boxes=new Box[100];
		lines=new Line[408];
		for(int i=0;i<balls.length;i++) balls[i]=new Ball();
		for(int i=0;i<lines.length;i++) lines[i]=new Line();
		for(int i=0;i<boxes.length;i++) boxes[i]=new Box(this);
		grower=new Box(this);
		
		// The four walls are inset by ballRadius, so a ball's centre reflects one radius away from
		// the view edge.
		getFreeLine().set(ballRadius, ballRadius, gv.width-ballRadius, ballRadius);
		getFreeLine().set(gv.width-ballRadius, ballRadius, gv.width-ballRadius, gv.height-ballRadius);
		getFreeLine().set(gv.width-ballRadius, gv.height-ballRadius, ballRadius, gv.height-ballRadius);
		getFreeLine().set(ballRadius, gv.height-ballRadius, ballRadius, ballRadius);

		((BallView)gv).generateSprites();

		bgLoading=Bitmap.createBitmap(gv.width,gv.height,((BallView)gv).rgbMode);
		if(gameFlavor!=GameFlavor.ORIGINAL) loadNextImage();
	
		
		Canvas c1=new Canvas(bgLoading);
		Paint p1=new Paint();
		p1.setColor(Color.rgb(68, 153, 255));
		p1.setStyle(Style.FILL);
		c1.drawRect(0,0,gv.width,gv.height,p1);
		p1.setColor(Color.BLACK);
		p1.setTextSize(gv.width*0.05f);
		p1.setAntiAlias(true);
		// Tiles "loading" in a 5 by 10 grid; with a 320x480 view the x positions are 0, 64, …, 256
		// and the baselines run 48, 96, …, 480.
		for(int x=0;x<5;x++) {
			for(int y=0;y<10;y++) {
				c1.drawText("loading",gv.width/5*x,gv.height/10+gv.height/10*y,p1);
			}
		}
		
		
		ready=true;

		setLevel(1);
	}
	
	

	public void initImages() {
		bgRevealed=Bitmap.createBitmap(gv.width,gv.height,Config.ARGB_8888);
	}
	
	
	public void loadPrefs() {
		SharedPreferences prefs=ga.getSharedPreferences("ballzz",Context.MODE_PRIVATE);
		hiScore=prefs.getInt("hiscore",0);
		installationId=prefs.getString("installationid","");
		if(gameFlavor==GameFlavor.ORIGINAL) {
			hiQuality=prefs.getBoolean("hiquality",true);
		}
	}
	
	/**
	 * Clears the revealed picture, resets faders, boxes and balls, places level-many balls, and
	 * rotates the queued background images. Any bonus still uncounted is banked before the reset.
	 */
	public void setLevel(int lvl) {		
		Canvas c=new Canvas(bgRevealed);
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL_AND_STROKE);
		c.drawRect(0,0,gv.width,gv.height,paint);
		
		// Without a licence and with gameType 2, any request past level 20 drops back to level 3.
		if(gameType==2&&licenseStatus==License.NOT_LICENSED&&lvl>20) level=3; else level=lvl;
		current=0;
		if(level==1) {
			lives=3;
			score=0;
		}
		if(bonus>0) {
			addScore(bonus);
			bonus=0;
		}
		
		ballsFader.reset();
		gameFader.reset();
		linesFader.reset();
		imageFader.reset();
		hurtFader.reset();
		linesFader.value=136;
	
		isx=-1;
		isy=-1;
		cisx=-1;
		cisy=-1;
		
		for(int i=0;i<boxes.length;i++) boxes[i].inactivate();
		
		for(int i=0;i<balls.length;i++) {
			balls[i].reset();
		}
		for(int i=0;i<level;i++) {
			Ball b=balls[i];
			b.color=Color.argb(255,155+rnd.nextInt(100),155+rnd.nextInt(100),155+rnd.nextInt(100));
			// Speed per axis is 0.30 to 0.99 scaled by view width over 320, plus 0.1 per level.
			// For example, width 640, a roll of 40 and level 2 give 0.70*2+0.2=1.6.
			b.dirX=(rnd.nextInt(70)+30)*0.01f*(gv.width/320f)+level*0.1f;
			b.dirY=(rnd.nextInt(70)+30)*0.01f*(gv.width/320f)+level*0.1f;


			// nextInt(10) greater than 5 happens for 6 to 9, so each axis is flipped with chance 4
			// in 10.
			if(rnd.nextInt(10)>5) b.dirX=-b.dirX;
			if(rnd.nextInt(10)>5) b.dirY=-b.dirY;
			

						
			// The loop keeps drawing positions until the ball is clear of every padded active box.
			// x==-1 forces at least one draw. With width 320 and radius 8, x comes from
			// nextInt(302)+10, which is 10 to 311.
			while(insideBoxes(b)||b.x==-1) {
				b.x=rnd.nextInt(gv.width-2-(int)(ballRadius*2))+ballRadius+2;
				b.y=rnd.nextInt(gv.height-2-(int)(ballRadius*2))+ballRadius+2;
			}
			b.radius=ballRadius;
			b.active=true;
			b.sprite=((BallView)gv).greenBall;
			b.type=Ball.TYPE_NORMAL;
		}
		
		// Every fifth level turns the first level/5 balls into extra-life balls; level 10, for
		// example, gives two.
		boolean extraLife=(level%5==0);
		if(extraLife) {
			int extraLives=level/5;
			for(int i=0;i<extraLives;i++) {
				Ball b=balls[i];
				b.sprite=((BallView)gv).blueBall;
				b.type=Ball.TYPE_EXTRA_LIFE;					
			}
		}

		g.gameState=GameState.RUNNING;
		
		
		
		if(gameFlavor!=GameFlavor.ORIGINAL) {

			// Queue rotation: when a buffered image is waiting, it replaces the current one, and
			// the second buffer moves up. With nothing buffered the current image stays.
			if(bgImage!=null&&bgBuffer!=null) bgImage=null;
			if(bgBuffer!=null) {
				bgImage=bgBuffer;
				bgBuffer=null;
			}
			if(bgBuffer2!=null) {
				bgBuffer=bgBuffer2;
				bgBuffer2=null;
			}
		} else {
			generateBg();
		}
		
		updateBackground();
		System.gc();
		updateBackground();
		try {
			Thread.sleep(100);
		} catch(Exception e) {
			
		}
		updateBackground();
	}
	
	/**
	 * Runs until running is false. In the playing states each frame ticks, updates gv, then yields
	 * until frameDelay ms (16 from init) have passed since the frame began. Exceptions are printed
	 * and the loop continues.
	 */
	public void run() {
		while (running) {
			try {
				if((g.gameState==GameState.RUNNING)||(g.gameState==GameState.LEVEL_COMPLETE)||(g.gameState==GameState.GAMEOVER)||(g.gameState==GameState.VIEW_PICTURE)) {
					updateStartTime = SystemClock.uptimeMillis();
					if(gv!=null&&gv.ready) {				
						tick();
						gv.update();
					}
					
					while(SystemClock.uptimeMillis()<updateStartTime+g.frameDelay) yield();
				}
				// On the start screen the ORIGINAL flavor animates the title background roughly
				// every 10 ms.
				if(g.gameState==GameState.STOPPED) {
					if(gameFlavor==GameFlavor.ORIGINAL) {
						sleep(10);
						cycleBg();
					} else {
						sleep(100);
					}
				}
				// Blocks on this object's monitor until some other thread calls notify on it.
				if(g.gameState==GameState.INACTIVE) {
					try {
						synchronized(this) {
							this.wait();
						}
					} catch(Exception e) {
						
					}
				}
				yield();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Grows the divider first so its edges are at their new positions before any ball is tested
	 * against them.
	 */
	public void tick() {
		super.tick();
		fade();
		
		// Moves the bonus into the score one point per tick, so a bonus of 50 takes 50 ticks.
		if(g.gameState==GameState.LEVEL_COMPLETE&&bonusCounting) {
			if(bonus>0) {
				bonus--;
				addScore(1);
			}
			if(bonus<=0) {
				bonusCounting=false;
			}
		}
		
		if(grower.active) dividerGrow(tf);
		for(int c=0;c<balls.length;c++) {
			if(balls[c].active) {
				Ball b=balls[c];
				
				// A ball caught inside the growing divider is removed: an extra-life ball adds a
				// life, and any other ball costs one.
				if(grower.active&&insideBox(b,grower)) {
					if(b.type==Ball.TYPE_EXTRA_LIFE) lives++; else {
						Log.d("ballzz","insidebox - die");
						die();
					}
					b.active=false;
				} else {
					cisx=-1;
					cisy=-1;
					isx=-1;
					isy=-1;
					Line cl=null;
					// Tests this tick's motion segment against every active line and keeps the hit
					// nearest the ball's current position in cisx/cisy and cl.
					for(int i=0;i<lines.length;i++) {
						if(lines[i].active) {
							checkIntersection(b.x,b.y,b.dirX*tf,b.dirY*(tf),lines[i]);
							if(isx!=-1&&isy!=-1) {
								if(cisx!=-1&&cisy!=-1) {
									float oldDistance=(float)Math.sqrt(Math.pow(Math.max(b.x,cisx)-Math.min(b.x,cisx),2)+Math.pow(Math.max(b.y,cisy)-Math.min(b.y,cisy),2));
									float newDistance=(float)Math.sqrt(Math.pow(Math.max(b.x,isx)-Math.min(b.x,isx),2)+Math.pow(Math.max(b.y,isy)-Math.min(b.y,isy),2));
									if(newDistance<oldDistance) {
										cisx=isx;
										cisy=isy;
										cl=lines[i];
									}
								} else {
									cisx=isx;
									cisy=isy;
									cl=lines[i];
								}
							}
						}
					}
					if(cisx!=-1&&cisy!=-1) {
						Log.d("ballzz","ball "+c+" intersects with "+cl);
						Log.d("ballzz","bouncing ("+b.x+","+b.y+") off line ("+cl.x1+","+cl.y1+")("+cl.x2+","+cl.y2+")");
						Log.d("ballzz","line is grower: "+(cl==grower.leftLine||cl==grower.rightLine||cl==grower.topLine||cl==grower.bottomLine));
						bounce(b,cl);
					} else {
						// With no line in the way the ball moves freely; the checks below reflect
						// it off the view edges and clamp it inside. For example, with height 480
						// a y of 483 becomes 477 and dirY flips.
						b.x+=b.dirX*tf;
						b.y+=b.dirY*tf;
						//keep the ball inside the view
						if(b.x>gv.width-b.radius) {
							b.dirX=-b.dirX;
						}
						if(b.x<0) {
							b.dirX=-b.dirX;
							b.x=-b.x;
						}
						
						if(b.y>gv.height) {
							b.dirY=-b.dirY;
							b.y=gv.height-(b.y-gv.height);
						}
						if(b.y<0) {
							b.dirY=-b.dirY;
							b.y=-b.y;
						}
						
						if(b.x>gv.width) b.x=gv.width;
						if(b.y>gv.height) b.y=gv.height;
						if(b.x<0) b.x=0;
						if(b.y<0) b.y=0;
	
					}
				}
			}
		}
		
		// Deactivation waits until the end of the tick, after all balls have been tested against
		// the finished divider.
		if(grower.finishing) {
			grower.active=false;
			grower.finishing=false;
		}
	}
	
	
	public void viewPicture() {
		g.gameState=GameState.VIEW_PICTURE;
		updateBackground();
	}
	
	/**
	 * Setting STOPPED first makes run switch to the start-screen branch. The layout work is posted
	 * because views must change on the activity's thread, which requires ga to implement
	 * PostHandler.
	 */
	public void setStartView() {
		g.gameState=GameState.STOPPED;
		
		((PostHandler)ga).post(new Runnable () {
			public void run() {
				LayoutInflater li=(LayoutInflater)ga.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout startLayout=(LinearLayout)li.inflate(R.layout.start,null);
				// The inflated layout is detached from any parent before it becomes the content
				// view.
				if(startLayout.getParent()!=null) ((LinearLayout)startLayout.getParent()).removeAllViews();
				ga.setContentView(startLayout);
				((TextView)ga.findViewById(R.id.txtTitle)).setTypeface(headFont);
				if(gameFlavor==GameFlavor.ORIGINAL) ((CheckBox)ga.findViewById(R.id.cbHiQuality)).setChecked(hiQuality);
				else ((CheckBox)ga.findViewById(R.id.cbHiQuality)).setVisibility(View.GONE);
				if(gameType==1&&gameFlavor==GameFlavor.SEXY_WOMEN) {
					((Button)ga.findViewById(R.id.btnUpgrade)).setVisibility(View.VISIBLE);
					((TextView)ga.findViewById(R.id.txtContributor)).setVisibility(View.VISIBLE);
				}
			
				((PostHandler)ga).setBg();
				((PostHandler)ga).loadPurchaseInfo();
				
				((Button)ga.findViewById(R.id.btnStart)).setTypeface(textFont);
			}
		});
	}
	
	public void setGameView() {
		((PostHandler)ga).post(new Runnable () {
			public void run() {
				ga.setContentView(gv);
			}
		});
	}

	/**
	 * Sets the state to STOPPED and posts the trial-end layout. The SEXY_WOMEN flavor uses a
	 * different layout and a different button for the text font.
	 */
	public void setEndTrialView() {
		g.gameState=GameState.STOPPED;
		
		((PostHandler)ga).post(new Runnable () {
			public void run() {
				int layout=R.layout.endtrial;
				if(gameFlavor==GameFlavor.SEXY_WOMEN) layout=R.layout.endtrial_inappbilling;
				LayoutInflater li=(LayoutInflater)ga.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				LinearLayout endTrialLayout=(LinearLayout)li.inflate(layout,null);
				if(endTrialLayout.getParent()!=null) ((LinearLayout)endTrialLayout.getParent()).removeAllViews();
				ga.setContentView(endTrialLayout);
				((TextView)ga.findViewById(R.id.txtBuyTitle)).setTypeface(headFont);
				if(gameFlavor==GameFlavor.SEXY_WOMEN) ((Button)ga.findViewById(R.id.btnUpgrade)).setTypeface(textFont);
				else ((Button)ga.findViewById(R.id.btnBuy)).setTypeface(textFont);
			}
		});
	}

	
	/**
	 * Colour-cycle state used only by cycleBg: the current blended channels cr/cg/cb and the
	 * drifting gradient centre gx/gy.
	 */
	private int[] cycleColors;
	public int cycleColor;
	private float cr,cg,cb;
	public int cycleColorIndex;
	private float gx,gy,gxdir,gydir;
	
	/**
	 * Called about every 10 ms from run on the start screen. Each call posts one step to the
	 * GameActivity handler, so ga must be a GameActivity. The locals r, g and b inside the
	 * runnable shadow the field g.
	 */
	public void cycleBg() {
		
		((GameActivity)ga).handler.post(new Runnable() {
			public void run() {
				// The gradient centre drifts by 0.0001 per call and reverses direction once it
				// passes 0 or 1.
				gx+=gxdir;
				if(gx>1||gx<0) gxdir=-gxdir;
				gy+=gydir;
				if(gy>1||gy<0) gydir=-gydir;
				// Each channel moves 0.5 toward the target colour per call. Only an exact match
				// advances to the next colour, wrapping after the last. Going from black to
				// MAGENTA (255,0,255) takes 510 calls.
				if(cycleColor==cycleColors[cycleColorIndex]) {
					cycleColorIndex++;
					if(cycleColorIndex>=cycleColors.length) cycleColorIndex=0;
				}
				int r=Color.red(cycleColors[cycleColorIndex]);
				int g=Color.green(cycleColors[cycleColorIndex]);
				int b=Color.blue(cycleColors[cycleColorIndex]);
				float step=0.5f;
				if(cr<r) cr=cr+step;
				if(cr>r) cr=cr-step;
				if(cg<g) cg=cg+step;
				if(cg>g) cg=cg-step;
				if(cb<b) cb=cb+step;
				if(cb>b) cb=cb-step;	
				
				cycleColor=Color.rgb(Math.round(cr),Math.round(cg),Math.round(cb));
				
				GradientDrawable gd=new GradientDrawable(GradientDrawable.Orientation.TL_BR,new int[] {cycleColor,0});
				gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
				gd.setGradientCenter(gx,gy);
				gd.setGradientRadius(400);
				gd.setShape(GradientDrawable.RECTANGLE);
				
				LinearLayout ll=(LinearLayout)ga.findViewById(R.id.titleLayout);
				if(ll!=null) ll.setBackgroundDrawable(gd);
			}
		});	
	}
	
	/**
	 * For example, a 320x480 view has area 153600, so a single 160x480 box gives current 0.5.
	 */
	public void calculateCurrent() {
		float totalArea=(float)gv.width*(float)gv.height;
		float claimedArea=0;
		for(Box b:boxes) if(b.active) claimedArea+=b.getWidth()*b.getHeight();
		current=claimedArea/totalArea;
	}
	
	/**
	 * Stops each moving side of the divider at the first active box edge it would cross this tick.
	 * Only boxes spanning the divider's full extent on the other axis count. For example, left
	 * 100, leftDir -2 and tf 1 would move the side to 98; a box whose right edge is 99 stops it at
	 * 99 with leftDir 0.
	 */
	public void dividerGrow(float tf) {
	
		for(Box b:boxes) {
			if(b.active) {
		
				if(grower.leftDir!=0||grower.rightDir!=0) {
					if(b.top<=grower.top&&b.bottom>=grower.bottom) {
						if(grower.leftDir!=0&&b.right>=grower.left+grower.leftDir*(tf)&&b.right<grower.left) {
							grower.leftDir=0;
							grower.left=b.right;
						}
						if(grower.rightDir!=0&&b.left<=grower.right+grower.rightDir*(tf)&&b.left>grower.right) {
							grower.rightDir=0;
							grower.right=b.left;
						}
					}
				}
				
				if(grower.topDir!=0||grower.bottomDir!=0) {
					if(b.left<=grower.left&&b.right>=grower.right) {
						if(grower.topDir!=0&&b.bottom>=grower.top+grower.topDir*(tf)&&b.bottom<grower.top) {
							grower.topDir=0;
							grower.top=b.bottom;
						}
						if(grower.bottomDir!=0&&b.top<=grower.bottom+grower.bottomDir*(tf)&&b.top>grower.bottom) {
							grower.bottomDir=0;
							grower.bottom=b.top;
						}
					}
				}	
			} 
		}

		
		// View edges stop the sides in the same way as boxes do.
		if(grower.left<=0) {
			grower.leftDir=0;
			grower.left=0;
		}
		if(grower.right>=gv.width) {
			grower.rightDir=0;
			grower.right=gv.width;
		}
		if(grower.top<=0) {
			grower.topDir=0;
			grower.top=0;
		}
		if(grower.bottom>=gv.height) {
			grower.bottomDir=0;
			grower.bottom=gv.height;	
		}
		// Once no side is moving, the divider is finished and is converted into boxes in the same
		// tick.
		if(grower.leftDir==0&&grower.rightDir==0&&grower.topDir==0&&grower.bottomDir==0) {
			grower.finishing=true;
			finishLine();
		} else {
			grower.grow(tf);
		}
	}
	
	/**
	 * Integer percent of the view area, truncated. For example, 30000 of 153600 scores 19.
	 */
	public int score(Box b) {
		float totalArea=(float)gv.width*(float)gv.height;
		return (int)(b.getArea()/totalArea*100f);
	}
	
	/**
	 * Both free boxes are taken before the neighbour search, so they sit active with top -1. The
	 * top>-1 test in the closest* methods is what keeps them out of that search.
	 */
	public void finishLine() {
		Box box1=getFreeBox();
		Box box2=getFreeBox();
		
		float left=closestLeft(grower);
		float right=closestRight(grower);
		float top=closestTop(grower);
		float bottom=closestBottom(grower);

		
		// A divider wider than tall splits vertically. box1 runs from the nearest box above down
		// to the divider's bottom, and box2 from the divider's top down to the nearest box below.
		// A taller divider splits sideways in the same way.
		if((grower.right-grower.left)>(grower.bottom-grower.top)) {
			box1.set(grower.left,top,grower.right,grower.bottom,Color.RED);
			box2.set(grower.left,grower.top,grower.right,bottom,Color.GREEN);
		} else {
			box1.set(left,grower.top,grower.right,grower.bottom,Color.BLUE);
			box2.set(grower.left,grower.top,right,grower.bottom,Color.CYAN);
		}
		
		// A candidate holding any ball is released. Otherwise it is kept and its area percent is
		// scored, the divider's own strip included.
		if(hasBalls(box1)) box1.inactivate(); else addScore(score(box1));
		if(hasBalls(box2)) box2.inactivate(); else addScore(score(box2));
		
		// When both sides hold balls, only the divider's own strip is claimed and scored.
		if(!box1.active&&!box2.active) {
			grower.copyTo(getFreeBox());
			addScore(score(grower));
		}
		
		grower.inactivate();
		
		calculateCurrent();
		updateBackground();
		
		if(current>limit) {
			levelComplete();
		}
	}
	
	/**
	 * With gameType 1 and unlocked false, completing level 4 or higher shows the trial-end screen
	 * instead of the next level.
	 */
	public void levelComplete() {
		if(gameType==1&&level>=4&&!unlocked) {
			g.gameState=GameState.COMPLETED;
			setEndTrialView();
		} else {
			g.gameState=GameState.LEVEL_COMPLETE;
			
			// Ten points per whole percent above limit; current 0.80 against limit 0.75 gives
			// (80-75)*10=50.
			bonus=(int)((current*100)-(limit*100))*10;
			loadNextImage();
			ballsFader.start(255,0,500);
			gameFader.start(255,136,500);
		}
	}
	
	/**
	 * Chains the end-of-level effects: when the balls fader ends, the balls are cleared and bonus
	 * counting starts. Non-ORIGINAL flavors then start the lines fader, and its end starts the
	 * image fader.
	 */
	public void fade() {
		if(hurtFader.fading) hurtFader.fade();
		if(imageFader.fading) {
			imageFader.fade();
			updateBackground();
		}
		if(linesFader.fading) {
			linesFader.fade();
			updateBackground();
			if(!linesFader.fading) {
				bgSaved=bgRevealed;
				imageFader.start(0,255,1000);
			}
		}
		if(gameFader.fading) {
			gameFader.fade();
		}
		if(ballsFader.fading) {
			ballsFader.fade();
			// When the fade heads to 0 it is advanced a second time in the same tick.
			if(ballsFader.stopValue==0) {
				ballsFader.fade();
				if(!ballsFader.fading) {
					for(Ball b:balls) b.active=false;
					if(bonus>0) bonusCounting=true;
					
					if(gameFlavor!=GameFlavor.ORIGINAL) linesFader.start(136,0,500);
				}
			}
		}	
	}
	
	/**
	 * Returns the right edge of the nearest active box to the left, counting only boxes that cover
	 * box's whole vertical span; 0 when there is none. closestRight, closestTop and closestBottom
	 * do the same for the other sides.
	 */
	public float closestLeft(Box box) {
		float left=0;
		for(Box b:boxes) {
			if(b.active&&b.top>-1) {
				if(b!=box) {
					if(b.top<=box.top&&b.bottom>=box.bottom) {
						if(b.right<box.left) {
							if(b.right>left) {
								left=b.right;
							}
						}
					}
				}
			}
		}
		return left;
	}
	
	public float closestRight(Box box) {
		float right=gv.width;
		for(Box b:boxes) {
			if(b.active&&b.top>-1) {
				if(b!=box) {
					if(b.top<=box.top&&b.bottom>=box.bottom) {
						if(b.left>box.right) {
							if(b.left<right) {
								right=b.left;
							}
						}
					}
				}
			}
		}		
		return right;
	}
	
	public float closestTop(Box box) {
		float top=0;
		for(Box b:boxes) {
			if(b.active&&b.top>-1) {
				if(b!=box) {
					if(b.left<=box.left&&b.right>=box.right) {
						if(b.bottom<box.top) {
							if(b.bottom>top) {
								top=b.bottom;
							}
						}
					}
				}
			}
		}
		return top;
	}
	
	public float closestBottom(Box box) {
		float bottom=gv.height;
		for(Box b:boxes) {
			if(b.active&&b.top>-1) {
				if(b!=box) {
					if(b.left<=box.left&&b.right>=box.right) {
						if(b.top>box.bottom) {
							if(b.top<bottom) {
								bottom=b.top;
							}
						}
					}
				}
			}
		}
		return bottom;
	}
	
	/**
	 * Losing a life also cancels any divider in progress, so a hit always ends the current line.
	 */
	public void die() {
		lives--;
		hurtFader.start(255,0,100);
		grower.inactivate();
		if(lives<1) {
			gameOver();
		}
	}
	
	/**
	 * Only level is reset here; lives and score return to their start values when setLevel(1)
	 * runs.
	 */
	public void gameOver() {
		g.gameState=GameState.GAMEOVER;
		if(il!=null) il.resetList();
		level=1;
		bgBuffer=null;
		bgBuffer2=null;
		if(gameFlavor!=GameFlavor.ORIGINAL) loadNextImage();
	}
	
	/**
	 * A hit on an edge of the active divider consumes the ball. Any other line reflects it as v -
	 * 2(v·n)n, which mirrors the direction when the normal has unit length. For example, dir
	 * (2,-3) against normal (0,1) gives (2,3).
	 */
	public void bounce(Ball ball,Line line) {
		if(grower.active&&(line==grower.bottomLine||line==grower.topLine||line==grower.leftLine||line==grower.rightLine)) {
			if(ball.type==Ball.TYPE_EXTRA_LIFE) {
				lives++;
				ball.active=false;
			} else {
				die();
				ball.active=false;
			}
		} else {
			float distanceAlongNormal=ball.dirX*line.normalX+ball.dirY*line.normalY;
			// Places the ball at the hit point and then steps it back 1 pixel against its motion
			// on each axis. This keeps the next tick from starting exactly on the same line.
			ball.x=cisx;
			ball.y=cisy;
			if(ball.dirX>0) ball.x+=-1;
			if(ball.dirX<0) ball.x+=1;
			if(ball.dirY>0) ball.y+=-1;
			if(ball.dirY<0) ball.y+=1;
			
			ball.dirX-=2*distanceAlongNormal*line.normalX;
			ball.dirY-=2*distanceAlongNormal*line.normalY;
		}
	}
	
	public float percent(float current, float max) {
		return current/max;
	}	
	
	/**
	 * Inclusive test against the coordinates of the box's edge lines rather than its
	 * left/top/right/bottom fields.
	 */
	public boolean insideBox(Ball ball,Box box) {
        return ball.x >= box.leftLine.x1
        && ball.x <= box.rightLine.x1
        && ball.y >= box.topLine.y1
        && ball.y <= box.bottomLine.y1;
	}
	
	public boolean hasBalls(Box box) {
		boolean b=false;
		for(Ball ball:balls) {
			if(ball.active&&insideBox(ball,box)) {
				b=true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * This is a segment intersection. Segments whose bounding rectangles do not overlap are
	 * rejected, and parallel segments (cosine ±1, or a zero d that rounding hid from the cosine)
	 * give no hit. The crossing of the two infinite lines is accepted only if its distances to
	 * both endpoints of each segment sum to that segment's length within 0.01. The result goes
	 * in isx/isy, with -1 meaning no hit.
	 */
	public void checkIntersection(float x, float y,float xDir, float yDir,Line line) { 
		// The first segment is this tick's motion, from the ball's position to position plus
		// direction.
		float x1=x;
		float y1=y;
		float x2=x+xDir;
		float y2=y+yDir;
		float x3=line.x1;
		float x4=line.x2;
		float y3=line.y1;
		float y4=line.y2;

		
		isx=-1;
		isy=-1;
        
		if(Math.max(x1, x2)<Math.min(x3, x4)||Math.max(y1, y2)<Math.min(y3,y4)||Math.max(x3, x4)<Math.min(x1, x2)||Math.max(y3, y4)<Math.min(y1, y2)){
        } else {
        	
            float ua, d, e;
            
            float xD1 = x2 - x1;
            float xD2 = x4 - x3;
            float yD1 = y2 - y1;
            float yD2 = y4 - y3;
            float xD3 = x1 - x3;
            float yD3 = y1 - y3;    

            float len1 = (float)Math.sqrt(xD1*xD1+yD1*yD1);
            float len2 = (float)Math.sqrt(xD2*xD2+yD2*yD2);
            
            float dot = (xD1 * xD2 + yD1 * yD2); // dot product
            float deg = dot/(len1*len2);          // cosine
            
            
            if(Math.abs(deg)==1){
            	isx=-1;
    			isy=-1;
            } else {
	            d = yD2 * xD1 - xD2 * yD1;
	            e = xD2 * yD3 - yD2 * xD3;
	
	            // ua is the fraction of the motion at which the lines cross. Motion (10,10) to
	            // (10,14) against line (0,12)-(20,12) gives d=-80, e=-40 and ua=0.5, so the hit is
	            // at (10,12). The sums 2+2=4 and 10+10=20 match both lengths, so the hit stands.
	            ua = e / d;
	            isx=ua*xD1+x1;
	            isy=ua*yD1+y1;
	            
	            xD1 = isx - x1;
	            xD2 = isx - x2;
	            yD1 = isy - y1;
	            yD2 = isy - y2;
	            float segmentLen1 = (float)(Math.sqrt(xD1*xD1+yD1*yD1)+Math.sqrt(xD2*xD2+yD2*yD2));
	            xD1 = isx - x3;
	            xD2 = isx - x4;
	            yD1 = isy - y3;
	            yD2 = isy - y4;
	            float segmentLen2 = (float)(Math.sqrt(xD1*xD1+yD1*yD1)+Math.sqrt(xD2*xD2+yD2*yD2));  

	            if(d==0 || Math.abs(len1-segmentLen1)>0.01 || Math.abs(len2-segmentLen2)>0.01){
	            	isx=-1;
	    			isy=-1;
	            }       
            }
        }
	}
	/**
	 * Padded by ballRadius on every side, so a newly placed ball never overlaps a claimed box.
	 */
	public boolean insideBoxes(Ball b) {
		if(b!=null) {
			for(Box box:boxes) {
				if(box!=null) {
					if(box.active&&b.x>=box.left-ballRadius&&b.x<=box.right+ballRadius&&b.y>=box.top-ballRadius&&b.y<=box.bottom+ballRadius) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Point test with no padding, used by startLine on the divider's seed corners.
	 */
	public boolean insideBoxes(float x,float y) {
		for(Box box:boxes) {
			if(box!=null) {
				if(box.active&&x>=box.left&&x<=box.right&&y>=box.top&&y<=box.bottom) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void terminate() {
		super.terminate();
		if(il!=null) {
			il.terminate();
			il=null;
		}
	}
	
	/**
	 * Ignored while a divider is active or finishing, or outside RUNNING. The 4-pixel seed is
	 * placed only when all four of its corners lie outside every active box.
	 */
	public void startLine(int x,int y,float leftDir,float topDir,float rightDir,float bottomDir) {
		if(!grower.active&&!grower.finishing&&g.gameState==GameState.RUNNING) {
			int startSize=4;
			if(!insideBoxes(x,y)&&!insideBoxes(x+startSize,y+startSize)&&!insideBoxes(x+startSize,y)&&!insideBoxes(x,y+startSize)) {
				grower.set(x,y,x+startSize,y+startSize,Color.WHITE);
				grower.rightDir=rightDir;
				grower.leftDir=leftDir;
				grower.topDir=topDir;
				grower.bottomDir=bottomDir;
				grower.growing=true;
			}
		}
	}
	
	/**
	 * Claims the first inactive box and marks its edges -1 until the caller sets them; returns
	 * null when all 100 are active.
	 */
	public Box getFreeBox() {
		Box box=null;
		for(int i=0;i<boxes.length;i++) {
			if(!boxes[i].active) {
				boxes[i].active=true;
				boxes[i].top=-1;
				boxes[i].bottom=-1;
				boxes[i].left=-1;
				boxes[i].right=-1;
				box=boxes[i]; 
				break;
			}
		}
		return box;
	}
	/**
	 * Picks by the used flag, not active, so a line that is merely inactive is not handed out
	 * again. Returns null once all 408 have been used.
	 */
	public Line getFreeLine() {
		Line line=null;
		for(int i=0;i<lines.length;i++) {
			if(!lines[i].used) {
				lines[i].active=true;
				lines[i].used=true;
				line=lines[i];
				break;
			}
		}
		return line;
	}
	
	/**
	 * Repaints bgRevealed in black, then copies the current image (or the loading pattern) into
	 * each active box at the same position, which reveals the picture piece by piece.
	 */
	public void updateBackground() {
		Canvas canvas = new Canvas(bgRevealed);					
		Paint paint=new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0,0,gv.width,gv.height,paint);
		
		if(bgImage!=null) bmp=bgImage; else bmp=bgLoading;
	
		for(Box b:boxes) {
			if(b.active) {
				Rect r=new Rect((int)b.left,(int)b.top,(int)b.right,(int)b.bottom);
				canvas.drawBitmap(bmp,r,r,null);
				// Edge highlights are drawn at linesFader's alpha, white on top and left and black
				// on bottom and right, and are left out while the image fader runs. The colour is
				// rebuilt from getAlpha because setColor would otherwise replace the alpha just
				// set.
				if(!imageFader.fading) {
					paint.setAlpha(linesFader.value);
					paint.setColor(Color.argb(paint.getAlpha(),255,255,255));
					canvas.drawLine(b.left,b.top,b.right-1,b.top,paint);
					canvas.drawLine(b.left,b.top,b.left,b.bottom-1,paint);
					paint.setColor(Color.argb(paint.getAlpha(),0,0,0));
					canvas.drawLine(b.left,b.bottom-1,b.right,b.bottom-1,paint);
					canvas.drawLine(b.right-1,b.bottom,b.right-1,b.top,paint);	
				}
			}
		}
		
		// During and after the image fade, the whole image is drawn over the boxes at the fader's
		// alpha.
		if(imageFader.fading||imageFader.faded()) {
			paint.setAlpha(imageFader.value);
			canvas.drawBitmap(bmp,0,0,paint);
		}
	}
	
	public void addScore(int s) {
		score+=s;
		if(hiScore<score) hiScore=score;
	}
	
	public void setImageLoaderTryingServer(int serverNumber) {
		((BallView)gv).drawText("loading image list from server "+serverNumber);
	}
	
	public void setImageListLoadError() {
		System.out.println("NO CONNECTION TO IMAGE SERVERS");
	}
	
	/**
	 * The first image becomes the current one at once and requests the next. Later images fill
	 * bgBuffer and then bgBuffer2, and one arriving when both are full is dropped.
	 */
	public void setImageLoaded(Bitmap b) {
		if(bgImage==null) {
			bgImage=b;
			updateBackground();
			loadNextImage();
			return;
		}
		if(bgBuffer==null) {
			bgBuffer=b;
		} else {
			if(bgBuffer2==null) {
				bgBuffer2=b;
			}
		}
	}
	
	public void setImageContributor(String contributor) {
		
	}
	
	public Activity getActivity() {
		return ga;
	}
	
	public int getWidth() {
		return gv.width;
	}

	public int getHeight() {
		return gv.height;
	}
	
	public String[] getImageUrlList() {
		return imageUrlList;
	}
	
	public int getGameType() {
		return gameType;
	}
	
	public int getGameFlavor() {
		return gameFlavor;
	}
	
	/**
	 * Draws a random opaque base colour with channel sum at least 255, then two radial gradients
	 * fading from colours with sums of at least 105 and 100 out to transparent. Each colour is
	 * found by redrawing until it passes its threshold.
	 */
	public void generateBg() {
		Bitmap bg=Bitmap.createBitmap(gv.width, gv.height, ((BallView)gv).rgbMode);
		Canvas c=new Canvas(bg);
		Paint p=new Paint();
		
		int c1=0;
		int c2=0;
		int c3=0;
		
		while(Color.red(c1)+Color.green(c1)+Color.blue(c1)<105) c1=Color.argb(200+rnd.nextInt(55),rnd.nextInt(255),rnd.nextInt(255),rnd.nextInt(255));
		while((Color.red(c2)+Color.green(c2)+Color.blue(c2)<100)) c2=Color.argb(200+rnd.nextInt(55),rnd.nextInt(255),rnd.nextInt(255),rnd.nextInt(255));
		while((Color.red(c3)+Color.green(c3)+Color.blue(c3)<255)) c3=Color.argb(255,rnd.nextInt(255),rnd.nextInt(255),rnd.nextInt(255));
		
		p.setColor(c3);
		c.drawRect(0,0,gv.width,gv.height,p);
		
		float cx,cy,cr;
		
		cx=rnd.nextFloat()*gv.width;
		cy=rnd.nextFloat()*gv.height;			
		cr=rnd.nextFloat()*gv.width*2+gv.height/1.2f;			
		p.setShader(new RadialGradient(cx,cy,cr,c1,0,Shader.TileMode.CLAMP));
		c.drawCircle(cx,cy,10+cr,p);
				
		cx=rnd.nextFloat()*gv.width;
		cy=rnd.nextFloat()*gv.height;
		cr=rnd.nextFloat()*gv.width*2+gv.width/2;
		p.setShader(new RadialGradient(cx,cy,cr,c2,0,Shader.TileMode.CLAMP));
		c.drawCircle(cx,cy,10+cr,p);
		
		bgImage=bg;
	}
	
	/**
	 * Does nothing while the loader is already busy, so at most one request is outstanding. BEER
	 * uses the fixed list 1 to 5 in order; other flavors ask for imgLevel(level).
	 */
	public void loadNextImage() {
		if(gameFlavor!=GameFlavor.ORIGINAL) {
			if(!il.loading) {
				if(gameFlavor==GameFlavor.BEER) {
					il.random=false;
					il.loadNext(new int[] {1,2,3,4,5});
				} else {
					il.loadNext(imgLevel(level));
				}
			}
		}
	}
	
	/**
	 * Gives 1 for levels 1 to 3, 2 for levels 4 to 8, and 3 from level 9.
	 */
	public int imgLevel(int lvl) {
		int ret=3;
		if(lvl<9) ret=2;
		if(lvl<4) ret=1;
		return ret;
	}
}
