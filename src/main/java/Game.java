/*
 * Runs a brick-breaker round on static state: build() fills the brick grid, layout() sizes wall,
 * paddle and ball to the screen, and step(time) advances the wall intro, the hints, the paddle and
 * then the ball in sub-steps. key(), touch() and pause() set held keys, move the paddle, launch
 * the ball or mark the pass as waiting. init() must fill the sine table before any launch, and
 * layout() must run before newGame() or buildLevel(), since resetBall() reads W and paddleY. Stats
 * add up across games until clearStats().
 */
import java.util.Random;

/**
 * The game rules: a wall of bricks, a paddle and a ball. Holds the modes, phases, lives, points,
 * the walls, the kinds seen and the stats that the game saves.
 */
public class Game
{
	static final int COLS = 8;
	static final int ROWS = 10;
	static final int FP = 8;		// ball positions and speeds are pixels << FP

	// hint slot of each brick kind (-1: none)
	static final int[] kindSlots = {8, 9, -1, 14, -1, 7, 4, 6, 10, 17, 5, 11, 18, -1, -1, 21, 22, 23, -1, 26, -1, 28};
	// hint slot of the first game in each mode
	static final int[] modeSlots = {30, 31, 15, 29};

	public static int mode;			// 0 level run, 1 arcade, 2 mode 3, 3 mode 4
	public static int phase;		// 1 play, 4 wall intro
	public static int lives;
	public static int points;
	public static int gameBricks;	// bricks broken in this game
	public static int music = 458753;

	// stats
	public static int totalPoints, bricksBroken, paddleHits, ballsLaunched, ballsLost, gamesPlayed, wallsCleared;
	public static int strongBricks, longestRally, bestBallBricks, perfectWalls, levelWalls, levelRuns, gamesOver;
	public static boolean freshGame, skipIntro, firstHintShown, wallCleared, gameOver;
	public static boolean[] kindsSeen = new boolean[22];
	public static Random random = new Random();

	/**
	 * 256 steps a turn, scaled by 65536; all zero until init() runs, which would leave a launched
	 * ball with no speed.
	 */
	static int[] sine = new int[256];

	// layout (pixels)
	static int W, H, top, left, brickW, brickH, wallTop, paddleW, paddleH, paddleY, ballSize;
	static int speed;				// ball speed, (pixels << FP) per second

	// wall
	static int[] brickKind = new int[COLS * ROWS];	// -1: no brick
	/**
	 * Hits each brick still needs: 1 to 3 when built, 0 where there is no brick.
	 */
	static int[] brickHits = new int[COLS * ROWS];
	static int bricksLeft;
	static int wallCounter;

	// paddle and ball
	static int paddleX;				// centre, pixels
	static int ballX, ballY;		// centre, pixels << FP
	static int ballVX, ballVY;		// (pixels << FP) per second
	static boolean ballOn;			// waiting on the paddle
	static boolean leftHeld, rightHeld;

	static int introTime;			// ms of the wall intro
	static int roundTime;			// ms of this round
	static int rally;				// paddle hits with this ball
	static int ballBricks;			// bricks broken with this ball
	static boolean lostOnWall;		// a ball was lost on this wall
	static boolean waiting;			// pause() was called and no step has run since (a hint, a pause)

	static
	{
		kindsSeen[0] = true;
	}

	public static int randomInt()
	{
		return random.nextInt();
	}

	public static int sine(int angle)
	{
		// Masking wraps any angle into the table: -12 reads entry 244, 320 reads entry 64.
		return sine[angle & 0xff];
	}

	public static void init()
	{
		random = new Random();
		for (int x = 0; x < 256; x++)
		{
			sine[x] = (int) (Math.sin(x * Math.PI / 128) * 65536);
		}
	}

	public static void initWall()
	{
		// Full shape, 4 rows, 6 kinds, seed 0: all 32 bricks of the top four rows. Unlike
		// newGame() it leaves the paddle and the stats alone.
		build(0, 4, 6, 0);
		ballOn = true;
	}

	public static void layout(int width, int height)
	{
		int oldW = W, oldH = H;
		W = width;
		H = height;
		top = PlayField.smallFont.getHeight() + 4;
		brickW = width / COLS;
		left = (width - brickW * COLS) / 2;
		brickH = Math.max(6, height / 26);
		wallTop = top + brickH;
		paddleW = width / 5;
		paddleH = Math.max(4, height / 40);
		paddleY = height - d.d() - paddleH - Math.max(4, height / 30);
		ballSize = Math.max(4, width / 36);
		// The ball crosses three fifths of the screen height a second: height 320 gives 49152,
		// that is 192 pixels a second.
		speed = (height << FP) * 3 / 5;
		// On a resize, positions scale with the new size, and both speeds scale with the height
		// because speed does. The ball coordinates go through long since a fixed-point value times
		// a pixel size can pass the int range.
		if (oldW > 0 && oldH > 0)
		{
			paddleX = paddleX * width / oldW;
			ballX = (int) ((long) ballX * width / oldW);
			ballY = (int) ((long) ballY * height / oldH);
			ballVX = ballVX * height / oldH;
			ballVY = ballVY * height / oldH;
		}
		else
		{
			paddleX = width / 2;
		}
		if (ballOn)
		{
			placeBall();
		}
	}

	public static void newGame()
	{
		lives = 5;
		points = 0;
		gameBricks = 0;
		wallCleared = false;
		gameOver = false;
		roundTime = 0;
		gamesPlayed++;
		// Walls follow wallOrder in turn; pattern 3 gives stripes, 7 rows, 9 kinds and seed 21.
		int pattern = PlayField.wallOrder[wallCounter % 17];
		wallCounter++;
		build(pattern % 6, 4 + pattern % 5, 6 + pattern, pattern * 7);
		resetBall();
	}

	public static void buildLevel(int level)
	{
		// Walls grow with the level: level 10 gives a frame of 4 rows from 6 kinds with seed 50.
		build(level % 6, Math.min(ROWS, 3 + level / 8), Math.min(22, 3 + level / 3), level * 5);
		wallCleared = false;
		resetBall();
	}

	// fills the wall: shape 0 full, 1 chequered, 2 pyramid, 3 stripes, 4 frame, 5 columns
	static void build(int shape, int rows, int kinds, int seed)
	{
		bricksLeft = 0;
		lostOnWall = false;
		introTime = 0;
		for (int x = 0; x < COLS * ROWS; x++)
		{
			int row = x / COLS, col = x % COLS;
			// Distance from the centre: columns 3 and 4 give 0, columns 0 and 7 give 3.
			int side = col < COLS / 2 ? COLS / 2 - 1 - col : col - COLS / 2;
			boolean on;
			switch (shape)
			{
				case 1:
					on = ((row + col) & 1) == 0;
					break;
				case 2:
					on = side <= row;
					break;
				case 3:
					on = (row & 1) == 0;
					break;
				case 4:
					on = row == 0 || row == rows - 1 || side == 3;
					break;
				case 5:
					on = side != 1;
					break;
				default:
					on = true;
			}
			brickKind[x] = -1;
			brickHits[x] = 0;
			if (on && row < rows)
			{
				// Kinds repeat across the grid: row 1, side 2, seed 0 and 6 kinds give (5 + 6) % 6
				// = 5, which needs 1 + 5 % 3 = 3 hits.
				brickKind[x] = (row * 5 + side * 3 + seed) % kinds;
				brickHits[x] = 1 + brickKind[x] % 3;
				bricksLeft++;
			}
		}
	}

	static void resetBall()
	{
		paddleX = W / 2;
		leftHeld = false;
		rightHeld = false;
		ballOn = true;
		ballVX = 0;
		ballVY = 0;
		rally = 0;
		ballBricks = 0;
		placeBall();
	}

	static void placeBall()
	{
		ballX = paddleX << FP;
		ballY = (paddleY - ballSize / 2) << FP;
	}

	public static void addPoints(int amount)
	{
		points += amount;
		totalPoints += amount;
	}

	public static int totalPoints()
	{
		return totalPoints;
	}

	public static void step(int time)
	{
		// A pause lasts only until the next step clears it; the hints below can stop this step
		// again if waiting is set while they run.
		waiting = false;
		// A cleared wall or a lost game freezes everything, the round clock included, until
		// buildLevel() or newGame() resets the flags.
		if (wallCleared || gameOver)
		{
			return;
		}
		roundTime += time;
		if (freshGame && phase != 4)
		{
			phase = 4;
			introTime = 0;
		}
		if (phase == 4)
		{
			if (freshGame)
			{
				introTime += time;
				// After 3000 ms, or on a skip, the intro clock is pinned at 3000 so PlayField
				// draws the bricks in place.
				if (introTime >= 3000 || skipIntro)
				{
					introTime = 3000;
					skipIntro = true;
					freshGame = false;
				}
			}
			else if (!skipIntro)
			{
				// Play resumes only once freshGame and skipIntro are both false; until then each
				// step returns here.
				phase = 1;
			}
			return;
		}
		hints();
		if (waiting)
		{
			return;
		}
		if (leftHeld != rightHeld)
		{
			// The paddle crosses the screen width in 800 ms: W 240 over a 30 ms step moves 9
			// pixels. Both keys held cancel out.
			paddleX += (leftHeld ? -1 : 1) * W * time / 800;
		}
		paddleX = Math.max(paddleW / 2, Math.min(W - paddleW / 2, paddleX));
		if (ballOn)
		{
			placeBall();
			return;
		}
		moveBall(time);
	}

	static void hints()
	{
		if (ballOn && !firstHintShown)
		{
			DCWall.showHint(0);
			firstHintShown = true;
		}
		hint(modeSlots[mode & 3]);
		for (int x = 0; x < COLS * ROWS; x++)
		{
			int kind = brickKind[x];
			// Once waiting is set, the scan stops marking kinds and offering hints; later steps
			// rescan the wall.
			if (kind >= 0 && !waiting)
			{
				kindsSeen[kind] = true;
				hint(kindSlots[kind]);
			}
		}
	}

	static void hint(int slot)
	{
		if (!waiting && slot >= 0)
		{
			DCWall.showHint(slot);
		}
	}

	static void moveBall(int time)
	{
		int radius = (ballSize << FP) / 2;
		int maxStep = (Math.min(ballSize, brickH) << FP) / 2;
		// Sub-steps keep each move under half the smaller of the ball and a brick, so the ball
		// cannot pass through one: speed 49152 over 30 ms moves 1474, and with maxStep 768 that is
		// 2 sub-steps.
		int steps = speed * time / 1000 / maxStep + 1;
		for (int x = 0; x < steps && !ballOn && !wallCleared && !gameOver && !waiting; x++)
		{
			int dx = ballVX * time / 1000 / steps;
			int dy = ballVY * time / 1000 / steps;
			ballX += dx;
			// Each axis moves and is tested on its own, and a blocked move is undone before its
			// speed is reversed.
			if (ballX - radius < 0 || ballX + radius > W << FP)
			{
				ballX -= dx;
				ballVX = -ballVX;
			}
			else if (hitBrick())
			{
				ballX -= dx;
				ballVX = -ballVX;
			}
			ballY += dy;
			if (ballY - radius < top << FP)
			{
				ballY -= dy;
				ballVY = Math.abs(ballVY);
			}
			else if (hitBrick())
			{
				ballY -= dy;
				ballVY = -ballVY;
			}
			int pTop = paddleY << FP;
			// Bounces only while moving down and when this sub-step carried the ball's bottom
			// across the paddle top, with the ball overlapping the paddle's width.
			if (ballVY > 0 && ballY + radius >= pTop && ballY + radius - dy <= pTop
				&& ballX + radius >= (paddleX - paddleW / 2) << FP
				&& ballX - radius <= (paddleX + paddleW / 2) << FP)
			{
				bounce(radius);
			}
			else if (ballY - radius > (paddleY + paddleH) << FP)
			{
				loseBall();
			}
		}
	}

	static void bounce(int radius)
	{
		int half = (paddleW / 2 << FP) + radius;
		// Where the ball met the paddle, from -256 at the left end to 256 at the right: 192 means
		// three quarters of the way out.
		int offset = Math.max(-256, Math.min(256, (ballX - (paddleX << FP)) * 256 / half));
		// Up to 40 steps of 256 a turn either side of straight up; an offset of 192 gives 30.
		setAngle(offset * 40 / 256);
		ballY = (paddleY << FP) - radius;
		paddleHits++;
		rally++;
		longestRally = Math.max(longestRally, rally);
		if (Math.abs(offset) >= 192)
		{
			hint(32);
		}
	}

	// angle in 256 steps a turn, 0 straight up
	static void setAngle(int angle)
	{
		// Angle 0 gives no sideways speed and the full speed upwards, as sine(angle + 64) is the
		// cosine. The long product keeps speed times 65536 in range.
		ballVX = (int) ((long) speed * sine(angle) >> 16);
		ballVY = -(int) ((long) speed * sine(angle + 64) >> 16);
	}

	static boolean hitBrick()
	{
		int radius = (ballSize << FP) / 2;
		// The ball's box in pixels relative to the wall corner; the -1 makes the right and bottom
		// edges the last covered pixel.
		int x0 = ((ballX - radius) >> FP) - left, x1 = ((ballX + radius - 1) >> FP) - left;
		int y0 = ((ballY - radius) >> FP) - wallTop, y1 = ((ballY + radius - 1) >> FP) - wallTop;
		if (x1 < 0 || y1 < 0 || x0 >= brickW * COLS || y0 >= brickH * ROWS)
		{
			return false;
		}
		// Scans only the cells the box covers and breaks the first brick found, so one call hits
		// at most one brick.
		for (int row = Math.max(0, y0) / brickH; row <= Math.min(ROWS - 1, y1 / brickH); row++)
		{
			for (int col = Math.max(0, x0) / brickW; col <= Math.min(COLS - 1, x1 / brickW); col++)
			{
				if (brickKind[row * COLS + col] >= 0)
				{
					hit(row * COLS + col);
					return true;
				}
			}
		}
		return false;
	}

	static void hit(int index)
	{
		int kind = brickKind[index];
		// Every hit scores, broken or not: kinds 0 to 2 give 10, kind 5 gives 20.
		addPoints(10 + 10 * (kind / 3));
		if (--brickHits[index] > 0)
		{
			hint(12);
			return;
		}
		brickKind[index] = -1;
		bricksLeft--;
		gameBricks++;
		bricksBroken++;
		ballBricks++;
		bestBallBricks = Math.max(bestBallBricks, ballBricks);
		if (kind % 3 == 2)
		{
			strongBricks++;
		}
		if (bricksLeft == 1)
		{
			hint(33);
		}
		if (bricksLeft <= 0)
		{
			wallCleared = true;
			wallsCleared++;
			if (!lostOnWall)
			{
				perfectWalls++;
			}
			hint(13);
		}
	}

	static void loseBall()
	{
		ballsLost++;
		lives--;
		lostOnWall = true;
		if (lives <= 0)
		{
			lives = 0;
			gameOver = true;
			gamesOver++;
			return;
		}
		resetBall();
		hint(1);
		if (lives == 1)
		{
			hint(2);
		}
	}

	static void launch()
	{
		if (ballOn && phase == 1 && !wallCleared && !gameOver)
		{
			// An angle from -12 to 12 steps; 0 becomes 6 so no launch goes straight up.
			int angle = Math.abs(randomInt() % 25) - 12;
			setAngle(angle == 0 ? 6 : angle);
			ballOn = false;
			rally = 0;
			ballBricks = 0;
			ballsLaunched++;
		}
	}

	public static void key(int event, int key)
	{
		// Codes 0x34 to 0x36 are the number keys 4, 5 and 6; event 0 presses, any other event
		// releases.
		if (key == 0x34)
		{
			leftHeld = event == 0;
		}
		else if (key == 0x36)
		{
			rightHeld = event == 0;
		}
		else if (key == 0x35 && event == 0)
		{
			launch();
		}
	}

	public static void touch(int x, int y, int action)
	{
		// Releases (action 1) are ignored; presses and drags set the paddle centre, and a press
		// also launches.
		if (phase != 1 || wallCleared || gameOver || waiting || action == 1)
		{
			return;
		}
		paddleX = Math.max(paddleW / 2, Math.min(W - paddleW / 2, x));
		if (ballOn)
		{
			placeBall();
		}
		if (action == 0)
		{
			launch();
		}
	}

	public static void pause()
	{
		leftHeld = false;
		rightHeld = false;
		waiting = true;
	}

	public static void clearStats()
	{
		totalPoints = bricksBroken = paddleHits = ballsLaunched = ballsLost = gamesPlayed = wallsCleared = strongBricks = longestRally = bestBallBricks = perfectWalls = levelWalls = levelRuns = gamesOver = 0;
	}
}
