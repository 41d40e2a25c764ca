/*
 * Runs the game's whole screen flow as one static state machine. frame() applies any queued screen
 * state and then any queued panel, then advances the current state: staged loading, menu panels,
 * play, score board, transitions and the intro animation. paint() draws that same state, and key()
 * and touch() route input to it. State changes never take effect at once: setState() and
 * gotoState() only record nextState and pendingState, and the next frame() applies them in that
 * order. Progress, scores, achievements and settings are kept in static fields and stored in the
 * "g" and "s" records.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly every field and helper is static, so all calls share one set of screen, score and save
 * state. key, touch, notice, frame and paint are the instance methods that drive it.
 */
public class DCWall extends GameMidlet {

	/**
	 * Returns a fresh e on every call; nothing is cached.
	 */
	public final e newPanel()
	{
		return new e();
	}

	//----------------
	// Screen states
	//----------------

	private static final int	STATE_INTRO =				0;
	private static final int	STATE_MENU =				1;
	private static final int	STATE_WAIT =				2;
	private static final int	STATE_PLAY =				3;
	private static final int	STATE_MINME =				4;
	private static final int	STATE_HISCORE =				5;
	private static final int	STATE_DEMO =				6;
	private static final int	STATE_TRANSITION =			7;
	private static final int	STATE_MENUTWO =				8;
	private static final int	STATE_GAMEINFO =			9;
	private static final int	STATE_MENUTHREE =			10;
	private static final int	STATE_MENUONE =				11;

	//----------------
	// Loading phases
	//----------------

	private static final int	PHASE_STARTUP =				0;
	/**
	 * Values of phase, which selects the loading work updateIntro does while screenState is
	 * STATE_INTRO; there is no phase 1.
	 */
	private static final int	PHASE_GAMELOAD =			2;
	private static final int	PHASE_IDLE =				3;
	private static final int	PHASE_SPACELOAD =			4;
	private static final int	PHASE_SAVE =				5;

	//----------------
	// Panels
	//----------------

	private static final int	PANEL_NONE =				-1;
	/**
	 * Indices into panels and panelCodes, and also command values: handleCommand treats any
	 * command from 1 to PANEL_COUNT - 1 as a request to show that panel, so index 0 cannot be
	 * opened that way.
	 */
	private static final int	PANEL_USERSELECT =			0;
	private static final int	PANEL_SOUND =				1;
	private static final int	PANEL_MAIN =				2;
	private static final int	PANEL_EXIT =				3;
	private static final int	PANEL_PAUSE =				4;
	private static final int	PANEL_OPTIONS =				5;
	private static final int	PANEL_USERS =				6;
	private static final int	PANEL_USERWAIT =			7;
	private static final int	PANEL_HELP =				8;
	private static final int	PANEL_HELP1 =				9;
	private static final int	PANEL_HELP2 =				10;
	private static final int	PANEL_LEVELS =				11;
	private static final int	PANEL_HELP3 =				12;
	private static final int	PANEL_ABOUT =				13;
	private static final int	PANEL_STATSMENU =			14;
	private static final int	PANEL_STATS =				15;
	private static final int	PANEL_ACHTEXT =				16;
	private static final int	PANEL_RANK =				17;
	private static final int	PANEL_RESET =				18;
	private static final int	PANEL_FIRSTTIME =			19;
	private static final int	PANEL_DIFFICULTY =			20;
	private static final int	PANEL_NEWGAME =				21;
	private static final int	PANEL_GAMEOVER =			23;
	private static final int	PANEL_SCORE =				24;
	private static final int	PANEL_RESULT =				25;
	private static final int	PANEL_FAILED =				26;
	private static final int	PANEL_COMPLETE =			27;
	private static final int	PANEL_CONTINUE =			28;
	private static final int	PANEL_ACHNEW =				29;
	private static final int	PANEL_ACHAREA =				30;
	private static final int	PANEL_ACHTITLE =			31;
	private static final int	PANEL_REWARDS =				32;
	private static final int	PANEL_HELP4 =				33;
	private static final int	PANEL_SPLASH =				34;
	private static final int	PANEL_QUIT =				35;
	/**
	 * Length of panels and panelCodes, and the exclusive upper bound for commands that open a
	 * panel.
	 */
	private static final int	PANEL_COUNT =				37;

	//----------------
	// Panel events
	//----------------

	private static final int	EVENT_OK =					1;
	/**
	 * Values a panel reports as the second element of its result when the first element is 0;
	 * handleScreenEvent compares against them.
	 */
	private static final int	EVENT_YES =					2;
	private static final int	EVENT_BACK =				5;
	private static final int	EVENT_EXIT =				6;
	private static final int	EVENT_NO =					7;
	private static final int	EVENT_QUIT =				13;

	/**
	 * State to switch to on the next frame, or -1 for none. It starts at the Java default 0, which
	 * equals STATE_INTRO, so the very first frame enters the intro.
	 */
	private static int nextState;
	public static int screenState;		// current screen state
	/**
	 * Loading phase used while screenState is STATE_INTRO; drawProgress also reads it to choose
	 * its colours.
	 */
	private static int phase;
	/**
	 * When true, the next saveProgress skips saveSettingsState once and then clears the flag.
	 */
	private static boolean skipSettingsSave = false;

	/**
	 * Indexed by the PANEL_* values. Entries stay null until buildPanels1 or buildMenus fills
	 * them, and the user panels are built only when d.a_4() has more than one row.
	 */
	private static e[]	panels;
	private static int[]	panelCodes;	// panel to return to on "back"
	/**
	 * Kept outside panels; updateScoreAnim steps these two and drawScoreAnim draws them directly
	 * on the score screen.
	 */
	private static e	scorePanel;
	private static e	bonusPanel;
	/**
	 * Panel to activate once screenState is STATE_MENU, or PANEL_NONE; applyPendingState consumes
	 * it and resets it.
	 */
	private static int	pendingState;
	public static int	activePanel;		// active panel

	//dialog
	private static e	dialog;
	/**
	 * While true, frame only steps the dialog, key and touch send input only to it, and paint
	 * draws it over whatever screen is current.
	 */
	private static boolean dialogShown = false;
	/**
	 * Top-left corner of the dialog, recomputed by layoutDialog and used both for drawing and for
	 * the touch hit tests.
	 */
	private static int	dialogX = 0;
	private static int	dialogY = 0;
	/**
	 * Last dialog key (0x32 or 0x38) hit by a touch, kept so that a later release or a slide onto
	 * the other half can release it.
	 */
	private static int	pressedButton;

	public static GameFont a_12 = null;	// normal text
	public static GameFont b_4 = null;		// highlighted text
	public static final Font	a_13 = Font.getFont(0, 0, 8);
	public static final Font	b_5 = Font.getFont(0, 1, 8);
	/**
	 * One sprite per entry of labelSpriteIds, built by loadStyles; panel rows pick them by index.
	 */
	private static Sprite []	labelStyles;

	// sprite ids of the label styles
	private static final int[] labelSpriteIds = {
		0xC001A,
		0xE0029,
		0xE001F,
		0xC001E,
		0xE0014,
		0xE0016,
		0xE0005,
		0xC000C,
		0xE000B,
		0xF0004,
		0xE0011,
		0xE0009,
		0xE000F,
		0xD0001,
		0xE001C,
		0xE001E,
		0xC000E,
		0xF0002,
		0xC000A,
		0xE0013,
		0x240008,
		0x240008,
		0x240006,
		0x250003,
		0x240004,
		0x24000A,
		0x250001,
		0xC001E,
		-1,
	};

	private static final int imageCount = 2;
	/**
	 * Only index 0 is loaded by loadImages; updateLoadTimer sets it back to null after the wait
	 * screen, and drawIntroImage then draws nothing.
	 */
	private static Image[] images;		// UI images

	//----------------
	// Flags
	//----------------

	private static int actionFlags;

	/**
	 * Bits of actionFlags. In play they follow held keys; in the wait, splash and intro animation
	 * states any nonzero value means skip. frame clears the whole mask after each step it runs.
	 */
	private static final int	AFLAG_LEFT =		0x01;
	private static final int	AFLAG_RIGHT =		0x02;
	private static final int	AFLAG_UP =			0x04;
	private static final int	AFLAG_DOWN =		0x08;
	private static final int	AFLAG_FIRE =		0x10;

	//----------------
	// Scoreboard
	//----------------
	private static ScoreBoard scoreBoard;

	//----------------
	// Menu
	//----------------

	private static c menu;
	/**
	 * Set when the MENUTWO state is entered before the menus are final; when that state ends,
	 * buildMenus runs again and the flag is cleared.
	 */
	private static boolean menuPending;

	//----------------
	// General vars
	//----------------

	private static int stateTimer;

	/**
	 * Shared slots indexed by the SFLAG_* constants. SFLAG_MUSIC is 0, 1 or 2, where 1 means
	 * d.b(458752, -1) is still owed on a menu panel and 2 means it was issued. SFLAG_PROGRESS runs
	 * 0 to 100 for loading and transitions, SFLAG_DIRTY marks settings not yet written, and the
	 * TRANSITION and PREVIOUS pairs hold where to go after a transition or after the MENUTWO
	 * state.
	 */
	private static	int []	stateFlags = new int [8];

	private static final int	SFLAG_MUSIC =			0;
	private static final int	SFLAG_PROGRESS =		1;
	private static final int	SFLAG_HASSETTINGS =		2;
	private static final int	SFLAG_DIRTY =			3;
	private static final int	SFLAG_TRANSITIONTO =	4;
	private static final int	SFLAG_TRANSITIONTOEXTRA =5;
	private static final int	SFLAG_PREVIOUS =		6;
	private static final int	SFLAG_PREVIOUSEXTRA =	7;
	/**
	 * True when menu reports 4, from menu.b() or from menu.a_3(). It removes the reset option,
	 * skips the difficulty choice in mode 1 and the continue offer in mode 2, and selects
	 * alternative texts.
	 */
	private static boolean smallScreen = false;

	/**
	 * Stays -1 until a mode command: 200 gives 1, 201 gives 2, 202 gives 3 and 203 gives 4.
	 */
	public static int gameMode = -1;		// game mode
	/**
	 * Milliseconds of play in mode 3, counted only while Game.step runs; results show and submit
	 * it in whole seconds.
	 */
	private static int timeScore = 0;
	/**
	 * Set to -targetCount() when mode 4 starts, so -5 for difficulties 1 to 4. The mode 4 result
	 * is d_3 + Game.gameBricks + 1.
	 */
	public static int d_3 = 0;		// level base

	/**
	 * Cleared once the hints question has been answered; saved in the g record.
	 */
	private static boolean firstTime = true;
	/**
	 * While true, the next startGame forces difficulty 1 and resets Game.firstHintShown before
	 * clearing it.
	 */
	private static boolean newGame = true;
	/**
	 * Whether hint dialogs appear; saved in the s record and toggled by command 111 or by the
	 * first-time question.
	 */
	private static boolean hintsOn = false;
	/**
	 * True when a mode 1 round ended by clearing a wall rather than by game over; prepareResults
	 * then carries points and lives into r and q.
	 */
	private static boolean roundDone = false;

	//----------------
	// Scoring
	//----------------
	private static boolean gameLoaded;
	public static int e_3 = 0;
	/**
	 * Added to k_2 for each wall cleared outside mode 2; applyDifficulty sets it to 5 for every
	 * difficulty from 1 to 4.
	 */
	public static int f_4 = 0;		// score step

	//----------------
	// Game vars
	//----------------
	public static int	g_4;		// current level
	/**
	 * Continues remaining in mode 2. A new run starts with 4; a result screen in mode 2 and a
	 * start with no lives left each spend one.
	 */
	private static int	continuesLeft;	// chances to try again
	/**
	 * 1 to 4 once chosen, -1 after a data reset; j_4 keeps the value before the last difficulty
	 * command so declining a new game can restore it.
	 */
	public static int	h_2 = -1;	// difficulty
	public static	int	i_4 = 1;	// saved difficulty
	public static	int	j_4 = -1;	// previous difficulty

	/**
	 * Milliseconds of countdown before play resumes. frame lowers it on every step outside a
	 * dialog, Game.step runs only at 0 or below, and paint shows 1 + holdTimer / 1000.
	 */
	private static int holdTimer = 0;

	//----------------
	// Level menu
	//----------------

	private static int	selectedLevel = 0;
	/**
	 * Text ids for the levels help panel, indexed like Game.kindsSeen and PlayField.kindImages;
	 * the selector skips entries whose text is null or whose kind has not been seen.
	 */
	private static final int levelTextIds[] = {
		17,
		19,
		-1,
		44,
		-2,
		21,
		16,
		25,
		29,
		27,
		33,
		31,
		23,
		-2,
		-2,
		37,
		39,
		41,
		-2,
		46,
		-2,
		35
	};

	private static Sprite titleAnim;
	private static Image titleImage;

	/**
	 * Selector arrows; their widths also set the touch areas that touch() maps to left and right.
	 */
	private static Sprite leftArrow;
	private static Sprite rightArrow;
	private static Sprite lockedIcon;
	private static Sprite unlockedIcon;

	/**
	 * Set by command 108. The next switch to STATE_PLAY then keeps the current level, starts a
	 * 3000 ms countdown and pauses Game instead of rebuilding, and clears the flag.
	 */
	private static boolean resumeRequested;

	//dialog related stuff:
	private static int slotCount = 34;
	/**
	 * Text id for each hint slot, passed to d.a_6 by showHint; its 34 entries match slotCount and
	 * unlockedFlags.
	 */
	private static final int[] unlockIds =
	{
		2,
		3,
		4,
		-2,
		16,
		33,
		25,
		21,
		17,
		19,
		29,
		31,
		12,
		5,
		44,
		80,
		65536,
		27,
		23,
		-2,
		-2,
		37,
		39,
		41,
		-2,
		65537,
		46,
		-2,
		35,
		6,
		7,
		10,
		13,
		14
	};

	/**
	 * Hint slots already shown; saved in the s record and cleared when the hints toggle changes or
	 * user data is reset.
	 */
	private static boolean[] unlockedFlags = new boolean[slotCount];

	/**
	 * Lower bounds of the 16 ranks. The final Integer.MAX_VALUE entry is only an upper bound, so
	 * scoreTiers[n + 1] exists for the last rank.
	 */
	private static final int[] scoreTiers =
	{
		0,
		200,
		400,
		600,
		800,
		1000,
		2000,
		4000,
		6000,
		8000,
		10000,
		20000,
		40000,
		60000,
		80000,
		100000,
		Integer.MAX_VALUE,
	};

	/**
	 * Rank name text ids, one per rank in scoreTiers.
	 */
	private static final int[]	levelNameIds =
	{
		64,
		65,
		66,
		67,
		68,
		69,
		70,
		71,
		72,
		73,
		74,
		75,
		76,
		77,
		78,
		79,
	};

	/**
	 * Rank shown on PANEL_RANK. The arrows move it within 0 to 14, and applyPendingState sets it
	 * from Game.totalPoints() when the panel opens.
	 */
	private static int levelIndex = 1;
	/**
	 * Rank the score animation last reached; saved in the g record.
	 */
	private static int rankIndex;
	/**
	 * Points from the finished round not yet moved onto the rank bar.
	 */
	private static int			roundPoints =	0;
	/**
	 * Points already credited to the rank bar; saved in the g record.
	 */
	private static int			totalScore =	0;
	/**
	 * Rank number drawDcoreAnim passes as the bar's level; applyPendingState sets it from
	 * totalScore, and each finished rank-up adds one.
	 */
	private static int			bonusCount =	0;
	private static int			elapsedTotal;	// elapsed time total
	/**
	 * Milliseconds spent in STATE_PLAY, saved in the g record and shown as hours, minutes and
	 * seconds.
	 */
	private static int			playMillis;
	public static int k_2 =				0;	// round score
	public static int l_2 =				0;	// last round score
	public static int m_2;					// best score
	public static int n_2;
	private static boolean highScoreHit = false;
	/**
	 * Mode 2 lives and points stored when a level is built; command 214 copies them back into Game
	 * to continue from that level.
	 */
	public static int					o_2 = 5;	// lives
	public static int					p_2;		// points
	/**
	 * Mode 1 lives and points carried between rounds; difficulty command 204 restores them into
	 * Game.
	 */
	public static int					q = 5;		// saved lives
	public static int					r;			// saved points
	/**
	 * k_2 at the last mode 1 game over; achievement kinds 1 to 3 count only the score gained above
	 * it.
	 */
	private static int			roundStart;
	/**
	 * While set, saveProgress and every score submission are skipped.
	 */
	public static boolean a_21 = false;		// cheat code entered

	/**
	 * Low four bits of the last eight pressed key codes, newest in the lowest nibble; checkSecret
	 * compares it with one fixed value.
	 */
	private static int keyHistory;

	/**
	 * 16.16 fixed-point offsets and velocities of the flying panels in the intro animation;
	 * positions are shifted right 16 bits when drawn.
	 */
	private static int [] sparkX, sparkY, sparkVx, sparkVy;

	/**
	 * Colours of the six horizontal bands of the intro animation, paired by index with
	 * bandHeights.
	 */
	private static final int [] bandColors = {
		0x007CA0,
		0x0098C6,
		0x08BDF5,
		0x8CE4FF,
		0x08BDF5,
		0x0098C6,
	};

	/**
	 * Band heights as percentages of the screen height; they add up to 100. initSpace turns them
	 * into bandY, e.g. a height of 200 gives tops 0, 32, 100, 126, 128 and 176.
	 */
	private static final int [] bandHeights = {
		16,
		34,
		13,
		1,
		24,
		12,
	};

	private static int [] bandY;
	/**
	 * Passed to Sky.fillTriangle: 0 until t reaches 1500, rising to 64 by 3500 and falling back to
	 * 0 between 7000 and 10000.
	 */
	public static int s;			// tilt of the clouds
	/**
	 * Milliseconds since the intro animation began; updateSpace adds each frame's time.
	 */
	public static int t;			// animation time

	/**
	 * Set by updateSpace: 0 until t reaches 7000, then 1 until 10000, 2 until 16000, then 3;
	 * drawSpaceTrack enables different layers per stage.
	 */
	private static int animStage;

	private static Sprite bigSprite;
	/**
	 * Five clouds: x and y in 16.16 fixed point, size and range in pixels, an angle fed to
	 * Game.sine, and a respawn timer in milliseconds.
	 */
	private static int [] cloudX = new int[5];
	private static int [] cloudY = new int[5];
	private static int [] cloudSize = new int[5];
	private static int [] cloudRange = new int[5];
	private static int [] cloudAngle = new int[5];
	private static int [] cloudTimer = new int[5];
 	/**
 	 * Achievement-point totals that unlock the five rewards in grantAchievements; each reward's
 	 * text id sits at the same index of achTextIds and its granted flag in achDone.
 	 */
 	private static final int[] achCosts =
	{
		20,
		60,
		100,
		140,
		180,
	};
	private static final int[] achTextIds =
	{
		131126,
		131127,
		131129,
		131128,
		131130
	};
	/**
	 * Rewards already granted; updateUnlockButtons reads them and they are saved in the g record.
	 */
	private static boolean[] achDone = new boolean[5];
	public static String a_22;		// player name
	/**
	 * Set on resume in some states so that the next show of PANEL_MAIN calls d.b(458752, -1) once.
	 */
	private static boolean soundPending = false;
	private static boolean needsReset = false;
	public static long a_23, b_9, c_6;	// frame start, end and duration
	private static int menuWidth;
	public boolean b_10 = false;	// input handled this frame
	/**
	 * Set by notice(0); the next frame outside the intro that is not busy loading shows the pause
	 * panel.
	 */
	private static boolean pausePending;
	/**
	 * Set by notice(4); the next eligible frame calls relayout, unless a put-off restart (d_7) is
	 * waiting.
	 */
	private static boolean relayoutPending;
	private static boolean textMode = false;
	public static boolean c_7 = false;	// player name matched
	private static boolean namesLoaded = false;
	private static String[ ] specialNames = null;
	public static long d_6, e_6;	// tick now, last tick
	public static boolean d_7 = false;	// restore pending

	public static int u_3;			// score animation phase
	/**
	 * Score animation phases: open, hold for 500 ms, move the round's points onto the bar over
	 * 3000 ms, and on reaching a new rank flash for 2000 ms, pulse for 500 ms and slide the next
	 * bar in for 1000 ms before counting resumes.
	 */
	private static final int SCORE_OPEN = 0;
	private static final int SCORE_LOW_NUM = 1;
	private static final int SCORE_HIGH_NUM = 2;
	private static final int SCORE_LOW_BONUS = 3;
	private static final int SCORE_HIGH_BONUS = 4;
	private static final int SCORE_BONUS_UP = 5;
	private static final int SCORE_BACK_TO_OPEN = 6;
	/**
	 * Part of roundPoints already moved onto the bar in SCORE_HIGH_NUM.
	 */
	private static int bonusCarry = 0;
	public static int v_3 = 0;		// score animation phase time
	/**
	 * Milliseconds spent in the current bonus phase.
	 */
	private static int shakeTime = 0;
	/**
	 * Numbers drawn by drawScoreAnim: the points still to move and the bar's running total.
	 */
	private static int prevBarValue = 0;
	private static int barValue = 0;
	/**
	 * Size of the current rank in points and how far the bar total is into it, passed to
	 * PlayField.drawRankBar.
	 */
	private static int segmentLen = 0;
	private static int segmentPos = 0;

	/**
	 * Set by paint while the countdown is drawn, so a touch during it sends a 0x35 press that ends
	 * the countdown.
	 */
	private boolean holdActive = false;
	private static boolean busyLoading;

//achievements
	private static final int[][] achievements =
	{
		{0,5,65538,65539,20},
		{1,10,65540,65541,20},
		{2,15,65542,65543,20},
		{3,20,65544,65545,20},
		{4,10,65546,65547,20},
		{4,30,65548,65549,20},
		{4,61,65550,65551,20},
		{5,100000,65552,65553,20},
		{5,500000,65554,65555,20},
		{5,1000000,65556,65557,20},
		{6,1,65558,65559,20},
		{7,100,65560,65561,20},
		{8,1,65562,65563,20},
		{8,10,65564,65565,20},
		{8,50,65566,65567,20},
		{8,100,65568,65569,20},
		{9,100,65570,65571,20},
		{9,500,65572,65573,20},
		{9,999,65574,65575,20},
		{10,100,65576,65577,20},
		{11,100000,65578,65579,20},
		{11,500000,65580,65581,20},
		{11,1000000,65582,65583,20},
		{11,9999999,65584,65585,20},
		{12,1,65586,65587,20},
		{12,2,65588,65589,20},
		{12,3,65590,65591,20},
		{12,4,65592,65593,20},
		{12,5,65594,65595,20},
		{12,6,65596,65597,20},
		{12,7,65598,65599,20},
		{12,8,65600,65601,20},
		{12,9,65602,65603,20},
		{12,10,65604,65605,20},
		{12,11,65606,65607,20},
		{12,12,65608,65609,20},
		{12,13,65610,65611,20},
		{12,14,65612,65613,20},
		{12,15,65614,65615,20},
		{19,100,65616,65617,20},
		{6,10,65618,65619,20},
		{13,1000,65620,65621,20},
		{14,5000,65622,65623,20},
		{15,36000000,65624,65625,20},
		{15,86400000,65626,65627,20},
		{16,100,65628,65629,20},
		{17,500,65630,65631,20},
		{18,100,65632,65633,20},
		{6,100,65634,65635,20},
		{15,172800000,65636,65637,20},
	};

	/**
	 * Per achievement: 0 not reached, 1 reached but not yet shown, 2 shown on PANEL_ACHNEW; saved
	 * as one byte each. Each row of achievements holds a check kind, a threshold, title and
	 * description text ids and 20 points, so the 50 rows add up to 1000.
	 */
	private static int[] achState = new int [achievements.length];
	/**
	 * Achievement shown in the browser, wrapping through 0 to 49.
	 */
	private static int achIndex = 0;
	/**
	 * Scan position for newly reached achievements; reset to 0 when the score panel is confirmed.
	 */
	private static int achIndex2 = 0;

	private static void initDialog()
	{
		dialog = new e();
		dialog.a(2, 1, 1);
		dialog.margin = 0;
	}

	/**
	 * Marks the dialog open before filling its text, fits it with layoutDialog and then calls
	 * d.a_8 with EVENT_OK; key and touch treat it as open from this point.
	 */
	private static void showDialog(String textOnly)
	{
		dialogShown = true;

		d.e_3();

		dialog.a(0, 1, textOnly, (Image[]) null, -1);

		layoutDialog();

		dialog.a();

		d.a_8(EVENT_OK, 0);
	}

	/**
	 * The dialog takes five sixths of d.a_3() and three fifths of d.e() and is centred; with 240
	 * by 320 it is 200 by 192 at (20, 64).
	 */
	private static final void layoutDialog()
	{
		int w = d.a_3(), h = d.e();
		int dw = w * 5 / 6;
		int dh = h * 3 / 5;
		dialogX = (w - dw) >> 1;
		dialogY = (h - dh) >> 1;
		dialog.b(dw, dh);
	}

	/**
	 * Shows a hint slot at most once, only with hints on and no dialog already open. It pauses
	 * Game, takes the text from unlockIds[type] and marks the slot shown.
	 */
	public static void showHint(int type)
	{
		if (!unlockedFlags[type] && !dialogShown && hintsOn)
		{
			Game.pause();

			showDialog(d.a_6(unlockIds[type]));

			unlockedFlags[type] = true;
		}
	}

	/**
	 * Routes one key event. An open dialog takes every event; otherwise the current screen state
	 * handles it. Event 0 is a press and event 1 its release; on menus and in the dialog only one
	 * press per frame is handled, because b_10 stays set until frame ends. Every press is also
	 * pushed into keyHistory.
	 */
	public final void key(int key, int event)
	{

		if (dialogShown)
		{
			// A dialog closes on event 3 with key EVENT_OK, or on a press that d.a_11 maps to
			// 0x35; any other event goes to the dialog itself.
			if ((event == 3 && key == EVENT_OK)
				|| (event == 0 && d.a_11(key) == 0x35))
			{
				dialogShown = false;

				d.e_3();

				if (screenState == STATE_PLAY)
				{
					d.a_8(9, 0);

					if (Game.freshGame && gameMode != 2)
					{
						d.a_8(14, 0);
					}
				}

				else
				{
					if (screenState == STATE_MENU)
					{
						panels[activePanel].a();
					}
				}

				// Closing a dialog starts a 3000 ms countdown and restarts the clock, so the time
				// spent in the dialog is not fed into the next frame.
				setHoldTimer(3000);
				resetTimers();
			}

			else
			{
				// Only one press per frame reaches the dialog; b_10 is cleared at the end of frame().
				if (this.b_10)
				{
					// Exit if we already handled a press event during this frame
					return;
				}

				if (event == 0)
				{
					this.b_10 = true;
				}

				dialog.c(key, event);
			}
		}

		else
		{
			switch (screenState)
			{
				case	STATE_MENU:
				{
					if (b_10)
					{
						// Exit if we already handled a press event during this frame
						break;
					}
					int sk;
					if (event == 0)
					{
						// Ignore further presses until the end of this frame
						b_10 = true;
					}

					// The first menu key sets SFLAG_MUSIC to 1, so the next ordinary menu panel
					// update calls d.b(458752, -1).
					if (stateFlags[SFLAG_MUSIC] == 0)
					{
						stateFlags[SFLAG_MUSIC] = 1;
					}

					if (needsReset)
					{
						d.g_3();

						needsReset = false;

						stateFlags[SFLAG_MUSIC] = 2;
					}

					panels[activePanel].c(key, event);

					// On the rank panel, 0x34 and 0x36 step levelIndex through 0 to 14 with
					// wraparound (0x34 from 0 gives 14), then the title and layout are refreshed.
					if (activePanel == PANEL_RANK && event == 0)
					{
						sk = d.a_11(key);
						switch (sk)
						{
							case 0x34:
								levelIndex--;
								break;

							case 0x36:
								levelIndex++;
								break;
						}

						if (levelIndex < 0)
						{
							levelIndex = levelNameIds.length - 2;
						}
						if (levelIndex >= (levelNameIds.length - 1))
						{
							levelIndex = 0;
						}

						panels[PANEL_RANK].a(d.a_6(levelNameIds[levelIndex]), null);
						panels[PANEL_RANK].b(d.a_3(), d.e());
					}

					// In the achievement browser, 0x34 and 0x36 step achIndex through 0 to 49 with
					// wraparound; gotoState queues the same panel again so applyPendingState calls
					// showAchievement for the new index.
					if (activePanel == PANEL_ACHTEXT && event == 0)
					{
						sk = d.a_11(key);
						if (sk == 0x34 || sk == 0x36)
						{
							if (sk == 0x34)
							{
								achIndex--;
								if (achIndex < 0)
								{
									achIndex = achievements.length - 1;
								}
							}

							if (sk == 0x36)
							{
								achIndex++;

								if (achIndex >= achievements.length)
								{
									achIndex = 0;
								}
							}

							gotoState(PANEL_ACHTEXT);
						}
					}
					// PANEL_ACHNEW forwards every key to PANEL_ACHTEXT as well, because paint
					// draws that panel inside it.
					if (activePanel == PANEL_ACHNEW)
					{
						panels[PANEL_ACHTEXT].c(key, event);
					}

					if (activePanel == PANEL_LEVELS && event == 0)
					{
						String levelText;
						sk = d.a_11(key);

						// Skip to the next level that has a name and is available
						do
						{
							switch (sk)
							{
								case 0x34:
									selectedLevel--;
									break;

								case 0x36:
									selectedLevel++;
									break;
							}

							if (selectedLevel < 0)
							{
								selectedLevel = levelTextIds.length - 1;
							}

							if (selectedLevel > (levelTextIds.length - 1))
							{
								selectedLevel = 0;
							}
						}
						// Keeps stepping in the pressed direction until the level has a text and
						// is marked available in Game.kindsSeen. If no entry qualifies this never ends, and
						// a key other than left or right leaves selectedLevel unchanged, so the
						// loop also cannot end while the current entry is unavailable.
						while ((levelText = d.a_6(levelTextIds[selectedLevel])) == null
							|| !Game.kindsSeen[selectedLevel]);

						// Only a left or right press refreshes the panel's text and image.
						if (sk == 0x34 || sk == 0x36)
						{
							showLevelName();
						}
					}

					if (activePanel == PANEL_USERSELECT)
					{
						int userIndex = panels[activePanel].selected;
						d.a(0, d.a_4()[userIndex][1]);
					}
					break;
				}

				case	STATE_WAIT:
				case	STATE_MENUTHREE:
				case	STATE_MENUONE:
					// In the wait and splash states any press sets AFLAG_FIRE and calls
					// updateLoadTimer at once, so the press ends the wait within this call.
					if (event == 0)
					{
						actionFlags = AFLAG_FIRE;
					}

					updateLoadTimer(screenState);
					break;

				case	STATE_PLAY:
				{
					int dir;

					// A press sets the bit for the mapped direction or fire and forwards the
					// mapped code to Game.key; a release clears the same bit. A 0x35 press during
					// the countdown only cancels it and returns before Game.key and keyHistory.
					if (event == 0)
					{
						dir = d.a_11(key);
						switch (dir)
						{
							case	0x32:
								actionFlags |= AFLAG_UP;
								break;

							case	0x34:
								actionFlags |= AFLAG_LEFT;
								break;

							case	0x35:
								if (holdTimer > 0)
								{
									holdTimer = 0;
									return;
								}
								actionFlags |= AFLAG_FIRE;
								break;

							case	0x36:
								actionFlags |= AFLAG_RIGHT;
								break;

							case	0x38:
								actionFlags |= AFLAG_DOWN;
								break;
						}
						Game.key(event, dir);
					}

					if (event == 1)
					{
						dir = d.a_11(key);

						switch (dir)
						{
							case	0x32:
								actionFlags &= ~AFLAG_UP;
								break;

							case	0x34:
								actionFlags &= ~AFLAG_LEFT;
								break;

							case	0x35:
								actionFlags &= ~AFLAG_FIRE;
								break;

							case	0x36:
								actionFlags &= ~AFLAG_RIGHT;
								break;

							case	0x38:
								actionFlags &= ~AFLAG_DOWN;
								break;
						}

						Game.key(event, dir);
					}

					// Key 9 opens the pause panel; key 14, or a 0x35 press, asks Game to skip its
					// intro, but only while Game.freshGame is set.
					if (event == 3 || event == 0)
					{
						if (key == 9)
						{
							gotoState(PANEL_PAUSE);
						}

						else if ((key == 14 || (event == 0 && d.a_11(key) == 0x35))
							&& Game.freshGame)
						{
							Game.skipIntro = true;
						}
					}

					break;
				}

				case	STATE_HISCORE:
					scoreBoard.key(key, event);
					break;

				case	STATE_MENUTWO:
					menu.a(key, event);
					break;

				case	STATE_GAMEINFO:
					if (event == 3 || (event == 0 && d.a_11(key) == 0x35))
					{
						// request skipping the animation
						actionFlags |= 1;
					}
					break;
			}
		}

		// Each press shifts the older codes up four bits, so only the last eight presses remain in
		// the int.
		if (event == 0)
		{
			keyHistory <<= 4;
			keyHistory |= key & 0x0f;
		}

		// With a_21 set, key code 48 acts like notice(0).
		if (a_21 && key == 48)
		{
			notice(0);
		}
	}

	/* Unlocks the cheat mode when the keys 7,4,6,4,7,6,6,4 were pressed */
	private static void checkSecret()
	{
		if (keyHistory == 0x74647664 && !a_21)
		{
			// Clearing keyHistory means the sequence has to be typed again in full.
			keyHistory = 0;
			a_21 = true;

			showDialog(d.a_6(131120));
		}
	}

	/**
	 * Turns touches into the same handling key() gives. Action 0 presses, action 1 releases, and
	 * action 2 over a different dialog half releases the old one. With a dialog open its top half
	 * acts as key 0x32 and its bottom half as 0x38; otherwise each screen state takes the touch
	 * its own way.
	 */
	public final void touch(int x, int y, int action)
	{
		// Map touches on the dialog to the '2' and '8' keys

		if (dialogShown)
		{
			int button = 0;

			if (x <= (dialogX + dialog.layoutWidth) && x >= dialogX)
			{
				// Example: dialogY 40 and layoutHeight 100 map y from 40 to 90 to 0x32 and y above
				// 90 up to 140 to 0x38; y = 90 counts as the top half because it is tested first.
				if (y <= (dialogY + (dialog.layoutHeight >> 1))
					&& y >= dialogY)
				{
					button = 0x32;
				}

				else
				{
					if (y <= (dialogY + dialog.layoutHeight)
						&& y >= (dialogY + (dialog.layoutHeight >> 1)))
					{
						button = 0x38;
					}
				}
			}

			// Send release event to the previously pressed button
			if (action == 1
				|| (action == 2 && pressedButton != button))
			{
				if (pressedButton == 0x32
					|| pressedButton == 0x38)
				{
					dialog.c(pressedButton, 1);
				}
			}

			// Send press event to button (2/8)
			if (action == 0
				&& (button == 0x32 || button == 0x38))
			{
				dialog.c(button, 0);
			}

			// Store the last pressed button
			if (button == 0x32 || button == 0x38)
			{
				pressedButton = button;
			}

			return;
		}

		switch (screenState)
		{
			case STATE_MENU:

				// The left arrow area spans x 0 to leftArrow.width() and the right one the last
				// rightArrow.width() pixels; vertically both start at arx2 and span one arrow
				// width. arx2 is half of d.e(), except in the achievement browser, where it
				// follows the formula paint uses to place the arrows.
				if (activePanel == PANEL_RANK
					|| activePanel == PANEL_ACHTEXT
					|| activePanel == PANEL_LEVELS)
				{
					// selectors
					int firstx = 0;

					int arx2;

					if (activePanel == PANEL_ACHTEXT)
					{
						int panelY = panels[PANEL_ACHAREA].layoutHeight;
						arx2 = panelY + a_12.height() - leftArrow.height() / 2 - firstx;
					}
					else
					{
						arx2 = d.e() >> 1;
					}

					if (action == 0)
					{
						if (x >= firstx && x <= (leftArrow.width()
							+ firstx))
						{
							if (y >= arx2 && y <= (arx2
								+ leftArrow.width()))
							{
								// A press and a matching release, so key() steps the selector
								// exactly once.
								key(0x34, 0);
								key(0x34, 1);
							}
						}

						else
						{
							if (x >= (d.a_3() - rightArrow.width() - firstx)
								&& x <= (d.a_3()))
							{
								if (y >= arx2 && y <= (arx2
									+ rightArrow.width()))
								{
									key(0x36, 0);
									key(0x36, 1);
								}
							}
						}
					}
				}

				// Same music bookkeeping as on a menu key press.
				if (stateFlags[SFLAG_MUSIC] == 0)
				{
					stateFlags[SFLAG_MUSIC] = 1;
				}

				if (needsReset)
				{
					d.g_3();

					needsReset = false;

					stateFlags[SFLAG_MUSIC] = 2;
				}

				panels[activePanel].b(x, y, action);

				if (activePanel == PANEL_USERSELECT)
				{
					int userIndex = panels[activePanel].selected;
					d.a(0, d.a_4()[userIndex][1]);
				}

				// The new-achievement screen also forwards the touch to PANEL_ACHTEXT and ends
				// here.
				if (activePanel == PANEL_ACHNEW)
				{
					panels[PANEL_ACHTEXT].b(x, y, action);
					return;
				}
				break;

			case STATE_WAIT:
			case	STATE_MENUTHREE:
			case	STATE_MENUONE:
				if (action == 0)
				{
					// Any touch press ends the wait the same way a key press does.
					key(0x35, 0);
				}
				break;

			case	STATE_PLAY:
				// Game gets every touch first; a press while the countdown is showing also ends
				// the countdown through key(0x35, 0).
				Game.touch(x, y, action);
				if (action == 0)
			    {
					if (holdActive)
					{
	 					key(0x35, 0);
						return;
					}
				}
				if (action == 1)
				{
					return;
				}

				break;

			case	STATE_MINME:
				return;

			case	STATE_HISCORE:
				scoreBoard.touch(x, y, action);
				return;

			case	STATE_DEMO:
				return;

			case	STATE_MENUTWO:
				menu.a(x, y, action);
				return;
		}
	}

	/**
	 * Parses the name list once into two-character entries spaced three characters apart. c_7 then
	 * becomes false if a_22 equals any entry, and true once the last entry has been checked
	 * without a match; with no entries c_7 keeps its previous value.
	 */
	private static void loadSpecialNames()
	{
		if (!namesLoaded)
		{
			// two-letter entries, comma delimited
			String str = "null";

			int current = 0;
			int index = 0;

			specialNames = new String[(str.length() + 1) / 3];

			while (current < str.length())
			{
				specialNames[index] = str.substring(current, current + 2);
				current += 3;
				index++;
			}

			namesLoaded = true;
		}

		for (int n = 0; n < specialNames.length; n++)
		{
			if (specialNames[n].equals(a_22))
			{
				c_7 = false;

				return;
			}

			if (n == (specialNames.length - 1))
			{
				c_7 = true;
			}
		}
	}

	/**
	 * Reacts to a notification code. 2 restarts loading from the intro unless d.a_3() >= d.e(),
	 * which puts the restart off through d_7. 0 pauses and asks frame to show the pause panel. 1
	 * resumes, runs any put-off restart and re-arms music for states that owe it. 4 asks for a
	 * relayout, and 5 opens the MENUTWO state, returning to the main panel afterwards.
	 */
	public final void notice(int type)
	{
		if (type == 2)
		{
			if (d.a_3() >= d.e())
			{
				d_7 = true;
				return;
			}

			resetTimers();

			phase = PHASE_STARTUP;
			setState(STATE_INTRO);
			return;
		}

		if (type == 0)
		{
			d.d_3();

			if (screenState == STATE_HISCORE || screenState == STATE_DEMO)
			{
				e.d_4 = 0;
			}

			stateFlags[SFLAG_MUSIC] = 0;

			if (screenState == STATE_MENU)
			{
				e.d_4 = 0;
			}

			if (dialogShown)
			{
				e.d_4 = 0;
			}

			Game.pause();

			pausePending = true;
			return;
		}

		if (type == 1)
		{
			if (d_7)
			{
				d_7 = false;

				resetTimers();

				phase = PHASE_STARTUP;
				setState(STATE_INTRO);
			}

			if (menu != null)
			{
				menu.a(7);
			}

			resetTimers();

			// These states owe d.b(458752, -1) after a resume; soundPending makes PANEL_MAIN issue
			// it, and SFLAG_MUSIC = 1 lets other menu panels do so.
			if (screenState == STATE_WAIT
				|| screenState == STATE_MENUONE
				|| screenState == STATE_HISCORE
				|| screenState == STATE_MENUTWO
				|| screenState == STATE_GAMEINFO
				|| screenState == STATE_MENUTHREE
				|| (screenState == STATE_INTRO && phase == PHASE_SPACELOAD))
			{
				soundPending = true;
				stateFlags[SFLAG_MUSIC] = 1;
			}

			// STATE_GAMEINFO calls d.b(458752, -1) right away instead of leaving it pending.
			if (screenState == STATE_GAMEINFO)
			{
				d.b(458752, -1);
				soundPending = false;
				return;
			}
		}
		else
		{
			if (type == 4 || type == 1)
			{
				relayoutPending = true;
				return;
			}

			if (type == 5)
			{
				setState(STATE_MENUTWO);
				stateFlags[SFLAG_PREVIOUS] = STATE_MENU;
				stateFlags[SFLAG_PREVIOUSEXTRA] = PANEL_MAIN;
			}
		}
	}

	/**
	 * Acts only in STATE_PLAY. An open dialog is closed first, since while dialogShown is set key
	 * and touch would send all input to the dialog instead of the pause panel.
	 */
	private static final void showPauseMenu()
	{
		if (screenState == STATE_PLAY && !dialogShown)
		{
			gotoState(PANEL_PAUSE);

			return;
		}

		if (screenState == STATE_PLAY && dialogShown)
		{
			dialogShown = false;

			gotoState(PANEL_PAUSE);
		}
	}

	/**
	 * Names of the five score tables 0 to 4: table 0 gets the total from submitScores, 1 and 2 the
	 * points of modes 2 and 1, 3 and 4 the results of modes 3 and 4.
	 */
	public final String[][] tableNames()
	{
		return new String[][]{
			{d.a_6(131099)},
			{d.a_6(131100)},
			{d.a_6(131101)},
			{d.a_6(131102)},
			{d.a_6(131103)},
		};
	}

	public final String valueText(int value)
	{
		return (value + "");
	}

	/**
	 * Fills PANEL_GAMEOVER and PANEL_RESULT for the round that just ended and, unless a_21 is set,
	 * submits scores. Mode 3 shows timeScore in whole seconds and mode 4 shows d_3 +
	 * Game.gameBricks + 1, e.g. -5 + 7 + 1 = 3. Modes 1 and 2 get a title chosen by highScoreHit
	 * and a result panel with retry and leave rows.
	 */
	private static final void prepareResults()
	{
		if (!a_21)
		{
			submitScores();
		}

		if (gameMode != 1 && gameMode != 2)
		{
			if (gameMode == 3)
			{
				panels[PANEL_GAMEOVER].a(d.a_6(131131), null);
				panels[PANEL_GAMEOVER].a(0, 1, d.a(d.a_6(131132), new String[]{"" + (timeScore / 1000)}), (Image[]) null, -1);
				if (!a_21)
				{
					scoreBoard.submit(3, new int[] {timeScore / 1000}, null);
				}
			}

			else if (gameMode == 4)
			{
				panels[PANEL_GAMEOVER].a(d.a_6(131133), null);
				panels[PANEL_GAMEOVER].a(0, 1, d.a(d.a_6(131134), new String[]{"" + (d_3 + Game.gameBricks + 1)}), (Image[]) null, -1);
				if (!a_21)
				{
					scoreBoard.submit(4, new int[] {d_3 + Game.gameBricks + 1}, null);
				}
			}
		}
		else
		{
			if (highScoreHit)
			{
				panels[PANEL_GAMEOVER].a(d.a_6(131090), null);
			}
			else
			{
				panels[PANEL_GAMEOVER].a(d.a_6(131089), null);
			}

			panels[PANEL_GAMEOVER].a(0, 1, "", (Image[]) null, -1);
		}

		panels[PANEL_GAMEOVER].b(d.a_3(), d.e());

		if (gameMode != 4 && gameMode != 3)
		{
			panels[PANEL_RESULT].a(0, 2, menuWidth);
			panels[PANEL_RESULT].a(d.a_6(65658), null);

			if (gameMode == 2)
			{
				// Spent here, so the count shown already excludes the retry being offered.
				continuesLeft--;

				panels[PANEL_RESULT].a(0, 0, d.a(d.a_6(65659),
					new String[]{"" + continuesLeft}), labelStyles[1],
					211);
			}

			else
			{
				panels[PANEL_RESULT].a(0, 0, d.a_6(65661),
					labelStyles[1], 211);
			}

			if (smallScreen)
			{
				panels[PANEL_RESULT].a(1, 0, d.a_6(65663),
					labelStyles[6], 210);
			}

			else
			{
				panels[PANEL_RESULT].a(1, 0, d.a_6(65662),
					labelStyles[6], 210);
			}

			panels[PANEL_RESULT].a(0, 0);
		}

		else
		{
			panels[PANEL_RESULT].a(1, 2, 1);
			panels[PANEL_RESULT].a((gameMode == 4) ? d.a_6(65643) : d.a_6(65642), null);
			panels[PANEL_RESULT].a(0, 1, d.a_6(65660), (Image[]) null, -1);
			panels[PANEL_RESULT].a(2, 0);
			panels[PANEL_RESULT].a(7, 1);
		}

		panels[PANEL_RESULT].b(d.a_3(), d.e());

		// Mode 1 carries points and lives into r and q after a cleared wall so the next game can
		// continue from them; after a game over they go back to 0 and 5.
		if (gameMode == 1)
		{
			if (roundDone)
			{
				r = Game.points;
				q = Game.lives;
				return;
			}

			r = 0;
			q = 5;
			return;
		}

		// Mode 2 resets its level-start snapshot of points and lives.
		if (gameMode == 2)
		{
			p_2 = 0;
			o_2 = 5;
		}
	}

	/**
	 * Sets the countdown in milliseconds; a value at or below 0 lets play run on the next step.
	 */
	public static void setHoldTimer(int set)
	{
		holdTimer = set;
	}

	/**
	 * Runs one loading step per frame while screenState is STATE_INTRO, chosen by phase and
	 * stateFlags[SFLAG_PROGRESS], then advances the progress drawProgress shows. Each phase moves
	 * by its own step (20, 20, 10 or 25) and clamps at 100. The work for 100 queues another state,
	 * which frame applies before the next call, so that work runs once.
	 */
	private static void updateIntro()
	{
		int progress = stateFlags[SFLAG_PROGRESS];

		switch (phase)
		{
			// Startup does one block per step of 20: images, settings, fonts and Game at 20, the
			// dialog and saved progress at 40, the playfield layout at 60, panels and menus at 80.
			case	PHASE_STARTUP:
				if (progress == 0)
				{
					menuWidth = 0;
				}

				else if (progress == 20)
				{
					loadImages();
					loadSettings();

					a_22 = d.a_9();

					if (textMode && stateFlags[SFLAG_HASSETTINGS] == 1)
					{
						loadSpecialNames();
					}

					loadStyles();
					registerMenuKeys();
					Game.init();
					Game.initWall();
				}

				else if (progress == 40)
				{
					initDialog();

					loadProgress();
				}

				else if (progress == 60)
				{
					PlayField.layout(d.a_3(), d.e());
				}

				else if (progress == 80)
				{
					// buildPanels1 has to run first, because it allocates panels and panelCodes,
					// which buildMenus fills.
					buildPanels1();

					buildMenus();
				}

				// Init complete, build and show main menu
				else if (progress == 100)
				{
					// PANEL_MAIN is queued first and may be replaced: with several users and no
					// saved settings the user picker opens; otherwise the MENUTWO state may run
					// first and then return to the sound panel, or the sound panel opens directly.
					gotoState(PANEL_MAIN);

					if (d.a_4().length > 1
						&& stateFlags[SFLAG_HASSETTINGS] == 0)
					{
						gotoState(PANEL_USERSELECT);
					}

					else if (menu.a(2))
					{
						stateFlags[SFLAG_PREVIOUSEXTRA] = PANEL_SOUND;
						stateFlags[SFLAG_PREVIOUS] = STATE_MENU;
						setState(STATE_MENUTWO);

						menuPending = true;
					}

					else
					{
						gotoState(PANEL_SOUND);
					}

					actionFlags = 0;
				}

				stateFlags[SFLAG_PROGRESS] = Math.min(100, stateFlags[SFLAG_PROGRESS] + 20);
				return;

			case	PHASE_GAMELOAD:
				if (progress != 0)
				{
					// Progress 20, 60 and 80 load PlayField.load(0), (2) and (3); 40 is skipped on purpose.
					if (progress > 0 && progress <= 80)
					{
						if (progress != 40)
						{
							PlayField.load((progress / 20) - 1);
						}
					}

					else if (progress == 100)
					{
						// Later play starts skip this loading because gameLoaded stays true.
						gameLoaded = true;
						setState(STATE_PLAY);
					}
				}

				stateFlags[SFLAG_PROGRESS] = Math.min(100, stateFlags[SFLAG_PROGRESS] + 20);
				return;

			case	PHASE_IDLE:
				return;

			case	PHASE_SPACELOAD:
				// Space loading moves by 10 per frame and does work only at 40 (animation data),
				// 60 (PlayField.load(1)) and 100, which starts the intro animation.
				if (progress != 20)
				{
					if (progress == 40)
					{
						initSpace();
					}

					else if (progress == 60)
					{
						PlayField.load(1);
					}

					else if (progress == 100)
					{
						setState(STATE_GAMEINFO);

						actionFlags = 0;
						d.e_3();

						d.a_8(14, 0);

						if (stateFlags[SFLAG_MUSIC] == 1 && !e.introMusicOff)
						{
							d.b(458752, 1);
						}
					}
				}
				stateFlags[SFLAG_PROGRESS] = Math.min(100, stateFlags[SFLAG_PROGRESS] + 10);
				return;

			case	PHASE_SAVE:
				// Each quarter does one save: progress at 25, settings at 50, scores at 75. At 100
				// a transition is used only if SFLAG_DIRTY was set again in between.
				if (progress == 25)
				{
					saveProgress();
				}

				else if (progress == 50)
				{
					saveSettingsState();
				}

				else if (progress == 75)
				{
					submitScores();
				}

				else if (progress == 100)
				{
					if (stateFlags[SFLAG_DIRTY] == 1)
					{
						queueTransition(STATE_MENU, PANEL_MAIN);
					}

					else
					{
						gotoState(PANEL_MAIN);
					}
				}

				stateFlags[SFLAG_PROGRESS] = Math.min(100, stateFlags[SFLAG_PROGRESS] + 25);
				break;
		}
	}


	/**
	 * Reads the best entry of the mode's table before submitting the new points, so highScoreHit
	 * is true only when they beat the previous best; with a_21 set neither happens.
	 */
	private static final void checkHighScore()
	{
		if (!a_21)
		{
			if (gameMode == 1)
			{
				if (Game.points > scoreBoard.best(2, 1)[0])
				{
					highScoreHit = true;
				}

				else
				{
					highScoreHit = false;
				}

				scoreBoard.submit(2, new int[] {Game.points}, null);
			}
			else if (gameMode == 2)
			{
				int best = scoreBoard.best(1, 1)[0];

				if (Game.points > best)
				{
					highScoreHit = true;
				}

				else
				{
					highScoreHit = false;
				}

				scoreBoard.submit(1, new int[] {Game.points}, null);
			}
		}
	}

	/**
	 * Runs one step at most every 25 ms: it measures the gap since the last accepted step,
	 * replacing the time argument, applies the queued screen state and then the queued panel,
	 * checks the secret sequence and advances the current state. Calls less than 25 ms apart
	 * return early and leave b_10 and actionFlags as they are. Pause and relayout requests are
	 * handled before the time check.
	 */
	public final void frame(int time)
	{
		if (screenState != STATE_PLAY)
		{
			GameMidlet.yieldTime();
		}

		if (pausePending && screenState != STATE_INTRO && !busyLoading)
		{
			showPauseMenu();
			pausePending = false;
		}

		else if (relayoutPending && screenState != STATE_INTRO && !busyLoading)
		{
			if (d_7)
			{
				return;
			}

			relayout();
			relayoutPending = false;
		}

		d_6 = System.currentTimeMillis();
		if ( ( time = (int) (d_6 - e_6) ) < 25) {return;}
		e_6 = d_6;
		Game.random.nextInt();

		// With a dialog open only the dialog animates; holdTimer, elapsedTotal and queued state
		// changes all wait.
		if (dialogShown)
		{
			dialog.a_3(time);
		}

		else
		{
			holdTimer -= time;

			elapsedTotal += time;

			// Set the new screen state
			applyNextState();

			// Show the pending panel (if any)
			applyPendingState();

			checkSecret();

			switch (screenState)
			{
				case STATE_INTRO:
					updateIntro();
					break;

				case STATE_MENU:
					updatePanels();

					if (activePanel == PANEL_SCORE)
					{
						updateScoreAnim(time);
					}

					if (activePanel == PANEL_MAIN)
					{
						titleAnim.update(time);
					}

					if (activePanel != PANEL_ACHTEXT && activePanel != PANEL_ACHNEW)
					{
						break;
					}

					panels[PANEL_ACHAREA].a_3(time);
					panels[PANEL_ACHTITLE].a_3(time);
					if (activePanel == PANEL_ACHNEW)
					{
						panels[PANEL_ACHTEXT].a_3(time);
					}
					break;

				case STATE_WAIT:
				case STATE_MENUTHREE:
				case STATE_MENUONE:
					updateLoadTimer(screenState);
					break;

				case STATE_PLAY:

					// playMillis also counts during the countdown. Game.step gets at most 100 ms,
					// so a long stall cannot move the game far in one step.
					playMillis += time;

					if (holdTimer <= 0 && !dialogShown)
					{
						if (gameMode == 3)
						{
							timeScore += time;
						}

						Game.step(Math.min(time, 100));

						// When Game reaches phase 4 after a skip request, the request is cleared
						// and d.a_8(9, 0) is called once.
						if (Game.skipIntro && Game.phase == 4)
						{
							Game.skipIntro = false;

							d.e_3();

							d.a_8(9, 0);
						}
					}

					if (Game.wallCleared)
					{
                        // Only mode 2 advances through levels; it stops at level 61 by setting
                        // Game.gameOver, the game-over flag.
                        if (gameMode != 1
							&& gameMode != 3
							&& gameMode != 4)
						{
 							// setState(STATE_PLAY) makes applyNextState build level g_4 and copy
 							// lives and points into o_2 and p_2.
 							g_4++;
							Game.levelWalls++;

                            Game.addPoints(1000);

							if (g_4 < 61)
							{
								setState(STATE_PLAY);
							}

							else
							{
								Game.gameOver = true;
							}
						}

						else
						{
							// Other modes add f_4 to the round score per cleared wall. In
							// Game.phase 1 the round ends: k_2 becomes the last score and, if
							// higher, the best, and the points earned since the last rank update
							// go to the score panel. In any other phase only the flag is cleared.
							k_2 += f_4;
							if (Game.phase == 1)
							{
								l_2 = k_2;

								if (m_2 < k_2)
								{
									m_2 = k_2;
								}

								roundDone = true;
								// points earned since the last rank update
								roundPoints = Game.totalPoints() - totalScore;
								prepareResults();
								resetScoreAnim();
								gotoState(PANEL_SCORE);
								Game.freshGame = true;
								Game.skipIntro = false;
							}

                            else
							{
								Game.wallCleared = false;
							}
						}
					}

					// On game over, roundDone false makes prepareResults reset the mode 1 carry,
					// and roundStart records k_2 for the difficulty achievements.
					if (Game.gameOver)
					{
						menu.a(5);
						roundDone = false;
						roundPoints = Game.totalPoints() - totalScore;
						if (gameMode == 1)
						{
							roundStart = k_2;
						}
						checkHighScore();
						prepareResults();
						gotoState(PANEL_GAMEOVER);
					}
					break;

				case	STATE_HISCORE:
					// A result of 1 from the score board returns to the main panel without running
					// the panel's b() first.
					if (scoreBoard.update(time) == 1)
					{
						queueState(PANEL_MAIN, false);
					}
					break;

				case STATE_TRANSITION:
					updateTransition();
					break;

				case STATE_MENUTWO:
				{
					int result;
					// A nonzero result ends the MENUTWO state, and 4 marks a small screen. The
					// state saved in SFLAG_PREVIOUS is resumed, through gotoState when it was the
					// menu, and both slots are reset to -1.
					if ((result = menu.a_3(time)) != 0)
					{
						smallScreen = result == 4;

						if (menuPending)
						{
							buildMenus();
						}

						menuPending = false;

						if (stateFlags[SFLAG_PREVIOUS] == STATE_MENU)
						{
							gotoState(stateFlags[SFLAG_PREVIOUSEXTRA]);
						}

						else
						{
							setState(stateFlags[SFLAG_PREVIOUS]);
						}

						stateFlags[SFLAG_PREVIOUSEXTRA] = -1;
						stateFlags[SFLAG_PREVIOUS] = -1;
					}
					break;
				}

				case STATE_GAMEINFO:

					updateSpace(time);

					break;
			}
		}

		// Clearing here ends the one-press-per-frame limit and drops the action bits set since the
		// last step.
		b_10 = false;
		actionFlags = 0;
	}

	/**
	 * Restarts the midlet clock and the 25 ms gate in frame, so the next step measures time from
	 * now rather than from before a pause, dialog or state change.
	 */
	public static final void resetTimers()
	{
		GameMidlet.instance().restartClock();
		e_6 = System.currentTimeMillis();
	}

	/**
	 * Only records the target; frame applies it through applyNextState, and a later call before
	 * that overwrites an earlier one.
	 */
	private static final void setState(int startState)
	{
		nextState = startState;
	}

	/**
	 * Shows a panel: the screen state becomes STATE_MENU and the panel's b() runs right away.
	 */
	private static final void gotoState(int startState)
	{
		queueState(startState, true);
	}


	/**
	 * A panel change always sets the screen state to menu; the panel itself is switched in
	 * applyPendingState on a later step, once screenState really is STATE_MENU.
	 */
	private static final void queueState(int index, boolean hide)
	{
		nextState = STATE_MENU;
		pendingState = index;

		// With hide set the new panel's b() runs now, before it becomes active; the back action
		// and the score board return pass false and skip it.
		if ((pendingState != PANEL_NONE) && hide)
		{
			if (panels != null)
			{
				if (panels[pendingState] != null)
				{
					panels[pendingState].b();
				}
			}
		}
	}

	private static final void applyPendingState()
	{
		// The pending panel is applied only after applyNextState has moved screenState to STATE_MENU,
		// which is why applyNextState is called first in the frame loop.
		if ((pendingState != PANEL_NONE) && (screenState == STATE_MENU))
		{
			// Unlock states are refreshed on every panel change, so rows tied to rewards match
			// achDone.
			updateUnlockButtons();

			activePanel = pendingState;

			panels[activePanel].a();

			pendingState = PANEL_NONE;

			// Some panels fill their content only now: pause and options sync the hints toggle,
			// the levels, stats and achievement panels load their text, the rank panel starts at
			// the player's rank, the score panel sets bonusCount, and PANEL_ACHNEW picks the next
			// unseen achievement and marks it shown (2).
			switch (activePanel)
			{
				case	PANEL_MAIN:
					if (soundPending)
					{
						soundPending = false;
						d.b(458752, -1);
					}
					break;

				case	PANEL_PAUSE:
				case	PANEL_OPTIONS:
					menu.a(6);
					if (hintsOn)
					{
						panels[activePanel].e(7, 1);
						break;
					}
					panels[activePanel].e(7, 0);
					break;

				case	PANEL_LEVELS:
					showLevelName();
					break;

				case	PANEL_STATS:
					showStatsPanelText();
					break;

				case	PANEL_ACHTEXT:
					showAchievement(achIndex);
					break;

				case	PANEL_RANK:
					levelIndex = findScoreTier(Game.totalPoints());

					panels[PANEL_RANK].a(d.a_6(levelNameIds[levelIndex]), null);
					panels[PANEL_RANK].b(d.a_3(), d.e());
					break;

				case	PANEL_DIFFICULTY:
					buildDifficultyPanel(menuWidth);

					updateUnlockButtons();
					break;

				case	PANEL_SCORE:
					bonusCount = findScoreTier(totalScore);
					showHint(16);
					break;

				case	PANEL_CONTINUE:
					buildContinuePanel();
					break;

				case	PANEL_ACHNEW:
					achIndex2 = nextNewAchievement(achIndex2);

					achState[achIndex2] = 2;
					showAchievement(achIndex2);
					showHint(25);
					break;
			}

			// Settings-type panels call d.d_3() and leave SFLAG_MUSIC at 1. Other panels, except
			// the sound and user pickers, issue the owed d.b(458752, -1) once and set the flag to
			// 2.
			if (activePanel != PANEL_SOUND
				&& activePanel != PANEL_USERSELECT)
			{
				if (activePanel == PANEL_PAUSE
					|| activePanel == PANEL_OPTIONS
					|| activePanel == PANEL_USERS
					|| activePanel == PANEL_RESET
					|| activePanel == PANEL_QUIT)
				{
					d.d_3();

					stateFlags[SFLAG_MUSIC] = 1;

					return;
				}

				if (stateFlags[SFLAG_MUSIC] == 1)
				{
	                d.b(458752, -1);

					stateFlags[SFLAG_MUSIC] = 2;
				}
			}
			return;
		}
	}

	/**
	 * Applies nextState: runs the entry work for the new state, then sets screenState, resets
	 * nextState to -1, runs System.gc() and resets the timers. The switch falls through on
	 * purpose, so a play request before the game is loaded becomes the load phase of the intro,
	 * and the wait states, the intro and the MENUTWO state share the tail of each other's setup.
	 */
	private static final void applyNextState()
	{
		if (nextState == -1)
		{
			return;
		}

		switch (nextState)
		{
			case	STATE_PLAY:

				 // Entering play with a loaded game: a resume keeps the level but pauses Game
				 // behind a 3000 ms countdown; in mode 2 a fresh start builds level g_4 and
				 // snapshots lives and points into o_2 and p_2.
				 if (gameLoaded)
				 {
					if (resumeRequested)
					{
						setHoldTimer(3000);
						Game.pause();
					}

					roundDone = false;

					d.e_3();
					stateFlags[SFLAG_MUSIC] = 1;

					if (resumeRequested)
					{
						d.b(Game.music, -1);
					}

					else
					{
						d.d_3();
					}

					if (gameMode == 2 && !resumeRequested)
					{
						Game.buildLevel(g_4);
	                    Game.layout(d.a_3(), d.e());

						o_2 = Game.lives;
						p_2 = Game.points;
                    }

					d.a_8(9, 0);

					if (Game.freshGame && gameMode != 2)
					{
						d.a_8(14, 0);
					}

					resumeRequested = false;
					break;
				 }

				 // Game not loaded yet: show the loading screen first
				 phase = PHASE_GAMELOAD;
				 nextState = STATE_INTRO;

			// No break above: wait states reset stateTimer and actionFlags, then share the intro's
			// progress reset, then the MENUTWO case's d.d_3() and SFLAG_MUSIC = 1.
			case	STATE_WAIT:
			case	STATE_MENUTHREE:
			case	STATE_MENUONE:
				stateTimer = 0;

				actionFlags = 0;

			case	STATE_INTRO:
				stateFlags[SFLAG_PROGRESS] = 0;
				d.e_3();

			case	STATE_MENUTWO:
				d.d_3();
				stateFlags[SFLAG_MUSIC] = 1;
				break;

			case	STATE_MENU:
				// Save progress and scores when leaving the game
				if (screenState == STATE_PLAY)
				{
					saveProgress();
					submitScores();
				}

				break;

			case	STATE_HISCORE:
				d.d_3();
				stateFlags[SFLAG_MUSIC] = 1;
				d.e_3();
				scoreBoard.open(0);
				break;
		}

		if (d.a_4().length > 1 && screenState == STATE_MENU && activePanel == PANEL_USERSELECT)
		{
			d.a(0, d.a_4()[d.c()][1]);
		}

		screenState = nextState;

		nextState = -1;

		System.gc();

		resetTimers();
	}

	/**
	 * Sets the per-wall score step for difficulties 1 to 4; each of them gives 5, and any other
	 * h_2 leaves f_4 as it was.
	 */
	private static final void applyDifficulty()
	{
		switch (h_2)
		{
			case	1:
				f_4 = 5;
				return;

			case	2:

				f_4 = 5;
				return;

			case	3:

				f_4 = 5;
				return;

			case	4:

				f_4 = 5;
				break;
		}
	}

	/**
	 * Carries out a command reported by the active panel. Values 1 to 36 show that panel; 100,
	 * 101, 103, 106 and 111 switch users, open the score board or change settings; 200 to 203
	 * choose a mode and 204 to 208 a difficulty; 210 to 214 save and leave, retry, open the
	 * MENUTWO state, or start over or continue mode 2.
	 */
	private static final void handleCommand(int command)
	{
		if (command > 0 && command < PANEL_COUNT)
		{
			gotoState(command);
		}

		if (command == 103)
		{
			setState(STATE_HISCORE);
		}

		if (command == 212)
		{
			stateFlags[SFLAG_PREVIOUS] = STATE_MENU;
			stateFlags[SFLAG_PREVIOUSEXTRA] = PANEL_MAIN;
			menu.a(4);
			setState(STATE_MENUTWO);
		}

		// Command 106 passes the toggle's new value to d.a_5 and marks settings dirty, so leaving
		// by back or resume goes through a saving transition, then resyncs the toggles on both
		// panels.
		if (command == 106)
		{
			d.a_5(panels[activePanel].a_4(4));

			d.b(393217, 1);

			stateFlags[SFLAG_DIRTY] = 1;

			refreshSoundPanels();
		}

		// Changing the hints toggle clears every shown-hint flag, so all hints appear again.
		if (command == 111)
		{
		 	hintsOn = panels[activePanel].a_4(7) == 1;

			for (int n = 0; n < slotCount; n++)
			{
				unlockedFlags[n] = false;
			}

			stateFlags[SFLAG_DIRTY] = 1;

			refreshSoundPanels();
		}

		// User commands exist only when d.a_4() has several rows: 100 comes from the startup
		// picker and continues to the sound question, 101 from the options list and returns there
		// through a saving transition.
		if (d.a_4().length > 1)
		{
			if (command == 100)
			{
				d.e_3();

				d.d(panels[PANEL_USERSELECT].selected);

				a_22 = d.a_9();
				if (textMode)
				{
					loadSpecialNames();

					if (c_7)
					{
						loadStyles();
						initDialog();
					}
				}

				registerMenuKeys();
				buildPanels1();
				buildMenus();

				PlayField.loadTexts();

				if (menu.a(2))
				{
					stateFlags[SFLAG_PREVIOUSEXTRA] = PANEL_SOUND;
					stateFlags[SFLAG_PREVIOUS] = STATE_MENU;
					menuPending = true;
					setState(STATE_MENUTWO);
				}

				else
				{
					gotoState(PANEL_SOUND);
				}
			}

			if (command == 101)
			{
				d.e_3();

				d.d(panels[PANEL_USERS].selected);

				a_22 = d.a_9();

				if (textMode)
				{
					// Styles and the dialog are rebuilt only when the name check changed c_7.
					boolean previous = c_7;
					loadSpecialNames();

					if (previous != c_7)
					{
						loadStyles();
						initDialog();
					}
				}

				registerMenuKeys();
				buildMenus();

				PlayField.loadTexts();

				queueTransition(STATE_MENU, PANEL_OPTIONS);
			}
		}

		// Commands 200 to 203 pick the game mode.
		if (command == 201 || command == 200 || command == 202 || (command == 203))
		{
			if (command == 201)
			{
				gameMode = 2;
				startLevelMode(false);
			}

			else if (command == 200)
			{
				gameMode = 1;
			}

			else if (command == 202)
			{
				gameMode = 3;
			}
			else if (command == 203)
			{
				gameMode = 4;
			}
			// Game.layout and Game.newGame run for every mode command before any panel is chosen.
			Game.layout(d.a_3(), d.e());

			Game.newGame();

			// The first game in modes 1 or 2 asks about hints first. Otherwise mode 1 goes to the
			// difficulty panel unless it is a new game or a small screen, and modes 3 and 4 always
			// ask for a difficulty.
			if (firstTime &&
				(gameMode == 1 || gameMode == 2 ))
			{
				gotoState(PANEL_FIRSTTIME);
			}

			else if (gameMode == 1)
			{
				if (smallScreen)
				{
					newGame = true;
				}

				if (!newGame && !smallScreen)
				{
					gotoState(PANEL_DIFFICULTY);
				}

				else
				{
					startGame(true);
				}
			}
			else if (gameMode == 3 || gameMode == 4)
			{
				gotoState(PANEL_DIFFICULTY);
			}

			// When menu.a(3) is true, the chosen next state, and the panel if that state is the
			// menu, are parked in the PREVIOUS slots so the MENUTWO state runs first and resumes
			// them afterwards.
			if (menu.a(3))
			{
				if (nextState == STATE_MENU)
				{
					stateFlags[SFLAG_PREVIOUSEXTRA] = pendingState;
				}

				stateFlags[SFLAG_PREVIOUS] = nextState;
				setState(STATE_MENUTWO);
			}
		}

		// 204 reuses the saved difficulty i_4 and 205 to 208 pick 1 to 4; the old value goes to
		// j_4 so declining a new game can restore it.
		if (command >= 204 && command <= 208)
		{
			boolean isExtra = false;
			j_4 = h_2;

			switch (command - 204)
			{
				case	0:
					isExtra = true;
					h_2 = i_4;
					break;

				case	1:

					h_2 = 1;
					break;

				case	2:

					h_2 = 2;
					break;

				case	3:

					h_2 = 3;
					break;

				case	4:

					h_2 = 4;
					break;
			}

			// In mode 1, 204 continues from the carried points r and lives q; with no lives
			// carried a new game starts; otherwise the player must confirm the new game first.
			if (gameMode == 1)
			{
				if (isExtra)
				{
					Game.points = r;
					Game.lives = q;

					k_2 = l_2;

					startGame(false);	// keep the score
				}

				else if (q == 0)
				{
					// new game
					startGame(true);
				}

				else
				{
					gotoState(PANEL_NEWGAME);
				}
			}

			else if (gameMode == 3)
			{
				applyDifficulty();
				startModeTwo(true);
			}
			else if (gameMode == 4)
			{
				applyDifficulty();
				startModeThree(true);
			}
		}

		if (command == 210)
		{
			saveProgress();

			gotoState(PANEL_MAIN);
		}

		if (command == 211)
		{
			restartGame();
		}

		// 213 starts mode 2 again from level 0 with 4 continues; 214 restores the lives and points
		// saved when the current level was built.
		if (command == 213 || command == 214)
		{
			if (command == 213)
			{
				g_4 = 0;
				continuesLeft = 4;
				p_2 = 0;
				o_2 = 5;

				Game.levelRuns++;
			}

	        else
			{
				Game.lives = o_2;
	            Game.points = p_2;
	        }

			setState(STATE_PLAY);
		}

		// Command 108 resumes play; with dirty settings it goes through a transition that saves
		// them on the way.
		if (command == 108)
		{
			menu.a(7);

			resumeRequested = true;

			PlayField.resume();

			if (stateFlags[SFLAG_DIRTY] == 1)
			{
				queueTransition(STATE_PLAY, -1);

				return;
			}

			setState(STATE_PLAY);
		}
	}
	/**
	 * Returns the rank n with scoreTiers[n] <= score < scoreTiers[n + 1], e.g. 450 gives 3 and
	 * 1000 gives 5. A negative score matches no rank and yields Integer.MAX_VALUE.
	 */
	private static final int findScoreTier(int _score)
	{
		for (int n = 0; n < scoreTiers.length; n++)
		{
			if (_score >= scoreTiers[n]
				&& _score < scoreTiers[n + 1])
			{
				return n;
			}
		}

		return Integer.MAX_VALUE;
	}

	/**
	 * Handles an event the active panel reports. Back returns to the panel stored in panelCodes,
	 * through a saving transition when leaving pause or options with dirty settings. Quit leaves
	 * modes 1 and 2 at once but asks first in modes 3 and 4. The rest depends on the active panel.
	 */
	private static final void handleScreenEvent(int event)
	{
		if (event == EVENT_BACK)
		{
			if ((activePanel != PANEL_PAUSE && activePanel != PANEL_OPTIONS) || stateFlags[SFLAG_DIRTY] != 1)
			{
				queueState(panelCodes[activePanel], false);
			}
			else
			{
				queueTransition(STATE_MENU, panelCodes[activePanel]);
			}
		}
		if (event == EVENT_QUIT)
		{
			if (gameMode != 4 && gameMode != 3)
			{
				exitToMenu();
			}
			else
			{
				gotoState(PANEL_QUIT);
			}
		}

		switch (activePanel)
		{
			case	PANEL_SOUND:

				// Yes passes 3 to d.a_5 and d.b where d.f_3() and d.b_2() read 0; no passes 0 to
				// both if either is nonzero. Both answers continue to the wait screen through a
				// transition, which saves settings.
				if (event == EVENT_YES)
				{
					if (d.f_3() == 0)
					{
						d.a_5(3);
                    }

            		if (d.b_2() == 0)
					{
                        d.b(3);
					}

					queueTransition(STATE_WAIT, -1);
					buildMenus();
				}

				else
				{
					if (d.f_3() != 0
						|| d.b_2() != 0)
					{
                        d.a_5(0);
						d.b(0);
					}

                	queueTransition(STATE_WAIT, -1);
				}
				refreshSoundPanels();
				return;

			case	PANEL_MAIN:
				if (event == EVENT_EXIT)
				{
                    gotoState(PANEL_EXIT);
					return;
				}
				break;

			case	PANEL_EXIT:
				if (event == EVENT_YES)
				{
					GameMidlet.instance().quit = true;
					return;
				}

				gotoState(PANEL_MAIN);
				return;

			case	PANEL_USERWAIT:
				if (event == EVENT_OK)
				{
					gotoState(PANEL_OPTIONS);
					return;
				}
				break;

			case	PANEL_RESET:
				if (event == EVENT_YES)
				{
					// Clears statistics, scores, achievements and hint flags in memory, then saves
					// the cleared progress.
					clearUserData();
					saveProgress();
					gotoState(PANEL_OPTIONS);
				}
				if (event == EVENT_NO)
				{
					gotoState(PANEL_OPTIONS);
					return;
				}
				break;

			case	PANEL_FIRSTTIME:
				if (event == EVENT_YES)
				{
					hintsOn = true;
				}

				if (event == EVENT_NO)
				{
					hintsOn = false;
				}

                if (gameMode == 1)
				{
					startGame(true);
				}

				else
				{
					startLevelMode(true);
				}
				firstTime = false;
				return;

			case	PANEL_NEWGAME:

				if (event == EVENT_YES)
				{
					startGame(true);
				}

		        if (event == EVENT_NO)
				{
                   	h_2 = j_4;
		            gotoState(PANEL_DIFFICULTY);
					return;
		        }
				break;

			// The end-of-round panels chain on OK: game over leads to the score panel; the score
			// panel credits the round and checks every achievement; each newly reached achievement
			// then gets its own PANEL_ACHNEW; PANEL_REWARDS follows if grantAchievements unlocked
			// anything; finally the round is closed.
			case	PANEL_GAMEOVER:
			case	PANEL_SCORE:
			case	PANEL_ACHNEW:
			case	PANEL_REWARDS:

				if (event == EVENT_OK)
				{
					boolean done = false;

					if (activePanel == PANEL_SCORE)
					{
						// updateScoreAnim sets roundPoints to 0 once it has credited them, so
						// skipping the animation still credits the round and finishing it adds
						// nothing twice.
						totalScore += roundPoints;

						checkAchievements(-1);

						achIndex2 = 0;
					}

					if (activePanel == PANEL_GAMEOVER)
					{
						highScoreHit = false;
						gotoState(PANEL_SCORE);
						resetScoreAnim();
					}

					else if (activePanel != PANEL_SCORE && activePanel != PANEL_ACHNEW)
					{
						done = true;
					}

					else if (nextNewAchievement(achIndex2) < achievements.length)
					{
						gotoState(PANEL_ACHNEW);
					}

					else if (grantAchievements())
					{
						gotoState(PANEL_REWARDS);
					}

					else
					{
						done = true;
					}

					// Closing: modes 3 and 4 and a mode 1 game over show the result panel; mode 1
					// after a cleared wall restarts right away. Mode 2 shows the result panel
					// while continues remain below level 61, otherwise the failed or complete
					// panel, and then resets the run.
					if (done)
					{
						if (gameMode == 1 && Game.gameOver
							|| gameMode == 3
							|| gameMode == 4)
						{
							gotoState(PANEL_RESULT);
							return;
						}

						if (gameMode == 1)
						{
							restartGame();
							return;
						}

						if (continuesLeft > 0 && g_4 < 61)
						{
							gotoState(PANEL_RESULT);
							return;
						}

						if (g_4 < 61)
						{
							gotoState(PANEL_FAILED);
						}
						else
						{
							gotoState(PANEL_COMPLETE);
						}

						// Reset the number of continues and restart from level zero
						g_4 = 0;
						continuesLeft = 0;

						saveProgress();
						return;
					}
				}
				break;

			case	PANEL_RESULT:
				if (event == EVENT_YES)
				{
					restartGame();
					return;
				}

				if (event == EVENT_NO)
				{
					saveProgress();
					gotoState(PANEL_MAIN);
				}
				break;

			case	PANEL_FAILED:
			case	PANEL_COMPLETE:
				if (event == EVENT_OK)
				{
					gotoState(PANEL_MAIN);
					return;
				}
				break;

			case	PANEL_QUIT:
				if (event == EVENT_YES)
				{
					exitToMenu();
				}

				if (event == EVENT_NO)
				{
					gotoState(PANEL_PAUSE);
					return;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Issues the owed d.b(458752, -1) once on ordinary menu panels, then steps the active panel. A
	 * non-null result is a pair: first element 1 sends the second to handleCommand, first element
	 * 0 sends it to handleScreenEvent.
	 */
	private static final void updatePanels()
	{
		if (screenState == STATE_MENU
			&& activePanel != PANEL_SOUND
			&& activePanel != PANEL_USERSELECT
			&& activePanel != PANEL_PAUSE
			&& activePanel != PANEL_OPTIONS
			&& activePanel != PANEL_USERS
			&& activePanel != PANEL_RESET
			&& pendingState == PANEL_NONE
			&& stateFlags[SFLAG_MUSIC] == 1)
		{
			d.b(458752, -1);
			stateFlags[SFLAG_MUSIC] = 2;
		}

		int [] values = panels[activePanel].a_3(GameMidlet.instance().frameLength());

		if (values != null)
		{
			if (values[0] == 1)
			{
				handleCommand(values[1]);
			}

			if (values[0] == 0)
			{
				handleScreenEvent(values[1]);
			}
		}
	}

	/**
	 * Adds one frame length per call, and key() also calls it, so key events add time too.
	 * STATE_WAIT ends after 3000 ms or on any action and drops images[0] before loading the intro
	 * animation; the other two states end after 5000 ms and show the main panel.
	 */
	private static final void updateLoadTimer(int index)
	{
		stateTimer += GameMidlet.instance().frameLength();

		int wait;

		if (index == STATE_WAIT)
		{
			wait = 3000;
		}

		else
		{
			wait = 5000;
		}

		if (stateTimer >= wait || actionFlags != 0)
		{
			if (index == STATE_WAIT)
			{
				images[0] = null;
				phase = PHASE_SPACELOAD;
				setState(STATE_INTRO);
				return;
			}

			gotoState(PANEL_MAIN);
		}
	}

	/**
	 * Sends a state change through STATE_TRANSITION so settings are saved on the way; thenState
	 * names the panel when toState is STATE_MENU.
	 */
	static private void queueTransition(int toState, int thenState)
	{
		stateFlags[SFLAG_TRANSITIONTO] = toState;
		stateFlags[SFLAG_TRANSITIONTOEXTRA] = thenState;

		stateFlags[SFLAG_PROGRESS] = 0;

		setState(STATE_TRANSITION);
	}

	/**
	 * Takes two frames: the first sets progress to 50 and returns, the second queues the target
	 * and calls saveSettingsState, which clears SFLAG_DIRTY.
	 */
	static private void updateTransition()
	{
		if (stateFlags[SFLAG_PROGRESS] == 0)
		{
			stateFlags[SFLAG_PROGRESS] = 50;

			return;
		}

		if (stateFlags[SFLAG_TRANSITIONTO] == STATE_MENU)
		{
			gotoState(stateFlags[SFLAG_TRANSITIONTOEXTRA]);
		}

		else
		{
			setState(stateFlags[SFLAG_TRANSITIONTO]);
		}

		saveSettingsState();
	}

	/**
	 * Sets item 4 of the options and pause panels to 1 when d.f_3() is nonzero and 0 otherwise.
	 * The pause panel is used without a null check, so buildMenus must have run.
	 */
	static private void refreshSoundPanels()
	{
		int state = d.f_3() == 0 ? 0 : 1;

		e panel;

		if ((panel = panels[PANEL_OPTIONS]) != null)
		{
			panel.e(4, state);
		}

		panel = panels[PANEL_PAUSE];

		panel.e(4, state);
	}

	/**
	 * Writes the s record: an int from d.f_3(), the index from d.c() only with several users, the
	 * hints byte and one byte per hint slot, so 39 bytes with one user and 43 with several.
	 * d.b(true) and d.b(!smallScreen) surround the write, and SFLAG_DIRTY is cleared.
	 */
	private static final void saveSettingsState()
	{
		d.b(true);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			dos.writeInt(d.f_3());

			if (d.a_4().length > 1)
			{
				dos.writeInt(d.c());
			}

			dos.writeByte(hintsOn ? 1 : 0);

			for (int n = 0; n < slotCount; n++)
			{
				dos.writeByte(unlockedFlags[n] ? 1 : 0);
			}
		}

		catch (Exception ex)
		{
		}

		d.a("s", baos.toByteArray());

		stateFlags[SFLAG_DIRTY] = 0;

		d.b(!smallScreen);
	}

	/**
	 * Reads the s record in the order saveSettingsState writes it, after passing 3 to d.a_5 as a
	 * default. The user index is read only when d.a_4() has several rows, so that count has to
	 * match the one at save time. A short record ends the read early and leaves the remaining
	 * values unchanged.
	 */
	private static final void loadSettings()
	{
		byte [] settingsImage = d.a_13("s");
		d.a_5(3);
		if (settingsImage != null)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(settingsImage);
				DataInputStream dis = new DataInputStream(bais);

				d.a_5(dis.readInt());

				if (d.a_4().length > 1)
				{
					d.d(dis.readInt());
				}

				hintsOn = dis.readByte() == 1;

				for (int n = 0; n < slotCount; n++)
				{
					unlockedFlags[n] = dis.readByte() == 1;
				}
			}

			catch (Exception ex)
			{
			}

			stateFlags[SFLAG_HASSETTINGS] = 1;
		}

		if (d.b_3(0x07) != null)
		{
		    stateFlags[SFLAG_HASSETTINGS] = 1;
        }
	}

	/**
	 * Modes 1 and 2 draw the final points at the centre; after a new high score the scale pulses
	 * around 256 with a sine of elapsedTotal.
	 */
	private static final void drawFinalScore(Graphics graphics)
	{
		if (gameMode == 2 || gameMode == 1)
		{
			graphics.setColor(0x000000);

			int scale = 256;

			if (highScoreHit)
			{
				// pulse the score when a new high score was reached
				scale = 256 + (Game.sine((elapsedTotal >> 4) & 0x7f) >> 6);
			}

			PlayField.drawNumber(graphics, PlayField.mediumFont, d.a_3() / 2, d.e() / 2, Game.points, scale, false, true);
		}
	}

	/**
	 * Draws the rank panel for levelIndex, which the arrows can move away from the player's rank,
	 * and copies Game.totalPoints() into totalScore on every paint. The fill is the percentage
	 * through that rank: 1500 points in rank 5 (1000 to 2000) give 50, a rank below the score
	 * shows 100 and one above shows 0.
	 */
	private static final void drawRankBar(Graphics graphics)
	{
		if (rankIndex >= 0)
		{
			int width = d.a_3();
			int height = d.e();

			totalScore = Game.totalPoints();

			// Calculate how much we did progress in this rank
			int percent = 100;

			int scoreNext = scoreTiers[levelIndex + 1], score =
				scoreTiers[levelIndex];

			if (totalScore < scoreNext)
			{
				if (totalScore >= score)
				{
					percent =
						((totalScore - score) * 100)
						/ (scoreNext - score);
				}

				else
				{
					percent = 0;
				}
			}

			PlayField.drawRankBar(graphics, ((width - PlayField.rankBarWidth()) >> 1),
				(height - PlayField.rankBarHeight() * 115 / 100) / 2
				+ 0, percent, 100, levelIndex);

			// Print score

			graphics.setColor(0x000000);

			int leftY = height * 80 / 100;

			// Totals under 100000 use the big font, larger ones the medium font.
			if (totalScore < 100000)
			{
				PlayField.drawNumber(graphics, PlayField.bigFont, width, height / 7, totalScore, 256, false, true);
			}

			else
			{
				PlayField.drawNumber(graphics, PlayField.mediumFont, width, height / 7, totalScore, 256, false, true);
			}

			// Score needed for the next rank

			PlayField.drawNumber(graphics, PlayField.mediumFont, width, leftY, scoreTiers[levelIndex + 1], 256, false, true);

			// Draw selectors

			int arx2 = d.e() >> 1;

			leftArrow.draw(graphics, leftArrow.width() + 0, arx2);
			rightArrow.draw(graphics, d.a_3() - rightArrow.width(), arx2);
		}
	}

	private static final void resetScoreAnim()
	{
		u_3 = SCORE_OPEN;
 		v_3 = 0;
		bonusCarry = 0;
	}

	/**
	 * Steps the score screen: counting phases advance v_3, bonus phases advance shakeTime.
	 * SCORE_HIGH_NUM moves roundPoints onto the bar linearly over 3000 ms, so 300 points at v_3 =
	 * 1500 have moved 150. Crossing a rank boundary pauses counting for the three bonus phases,
	 * after which counting goes on where it paused; at 3000 ms the points are credited to
	 * totalScore and roundPoints becomes 0.
	 */
	private static final void updateScoreAnim(int time)
	{
		scorePanel.a_3(time);

		switch (u_3)
		{
			case SCORE_LOW_NUM:
			case SCORE_HIGH_NUM:
			case SCORE_BACK_TO_OPEN:
				v_3 += time;
				break;

			case SCORE_LOW_BONUS:
			case SCORE_HIGH_BONUS:
			case SCORE_BONUS_UP:
				shakeTime += time;
				break;
		}
		switch (u_3)
		{
			// If totalScore already lies beyond the saved rankIndex, the rank-up sequence plays
			// before counting starts.
			case SCORE_OPEN:
			{
				u_3 = SCORE_LOW_NUM;

				segmentLen = scoreTiers[rankIndex + 1] - scoreTiers[rankIndex];

				segmentPos = totalScore - scoreTiers[rankIndex];

				v_3 = 0;
				bonusPanel.a(d.a_6(levelNameIds[rankIndex]), null);
				bonusPanel.b(d.a_3(), d.e());
	 			int tier;

				if ((tier = findScoreTier(totalScore)) > rankIndex)
				{
					rankIndex = tier;
					barValue = scoreTiers[tier];

					u_3 = SCORE_LOW_BONUS;
				}
			}
			break;

			case SCORE_LOW_NUM:
				barValue = totalScore;
				prevBarValue = roundPoints;

				segmentLen = scoreTiers[rankIndex + 1] - scoreTiers[rankIndex];

				segmentPos = totalScore - scoreTiers[rankIndex];

				if (v_3 >= 500)
				{
					u_3 = SCORE_HIGH_NUM;
					v_3 = 0;
				}

				break;

			case SCORE_HIGH_NUM:
			{
				bonusCarry = roundPoints * v_3 / 3000;
				prevBarValue = roundPoints - bonusCarry;

				barValue = totalScore + bonusCarry;

				int tier;
				if ((tier = findScoreTier(bonusCarry + totalScore)) > rankIndex)
				{
					rankIndex = tier;
					barValue = scoreTiers[tier];

					u_3 = SCORE_LOW_BONUS;
				}
				else if (v_3 >= 3000)
				{
					v_3 = 0;
					u_3 = SCORE_BACK_TO_OPEN;

					totalScore += roundPoints;
					roundPoints = 0;
				}
				if (u_3 == SCORE_BACK_TO_OPEN)
				{
					segmentLen = scoreTiers[rankIndex + 1] - scoreTiers[rankIndex];

					segmentPos = totalScore - scoreTiers[rankIndex];
					break;
				}

				segmentLen = scoreTiers[rankIndex + 1] - scoreTiers[rankIndex];

				segmentPos = totalScore + bonusCarry - scoreTiers[rankIndex];
			}
			break;

			case SCORE_LOW_BONUS:

				if (shakeTime >= 2000)
				{
					shakeTime = 0;
					u_3 = SCORE_HIGH_BONUS;
				}

				break;

			case SCORE_HIGH_BONUS:
				if (shakeTime >= 500)
				{
					shakeTime = 0;
					u_3 = SCORE_BONUS_UP;
				}

				break;

			// After the slide, bonusCount moves on so the bar draws the new rank, and the title
			// shows that rank's name.
			case SCORE_BONUS_UP:
				if (shakeTime >= 1000)
				{
					shakeTime = 0;
					u_3 = SCORE_HIGH_NUM;

					bonusCount++;

					bonusPanel.a(d.a_6(levelNameIds[rankIndex]), null);
					bonusPanel.b(d.a_3(), d.e());
				}

				break;

			case SCORE_BACK_TO_OPEN:
				prevBarValue = 0;
				barValue = totalScore;
				segmentLen = scoreTiers[rankIndex + 1] - scoreTiers[rankIndex];
				segmentPos = totalScore - scoreTiers[rankIndex];
				break;
			default:
				break;
		}

		bonusPanel.a_3(time);
	}

	/**
	 * Draws the bar for the current phase, the points still to move, the bar total and both
	 * overlay panels. The first number fades through alpha from 768 at v_3 = 0 to 256 at 500 ms.
	 * In SCORE_BONUS_UP the full bar slides left by width * shakeTime / 1000 while an empty bar
	 * for the next rank follows one screen width behind.
	 */
	private static final void drawScoreAnim(Graphics graphics)
	{
		int width = d.a_3();
		int height = d.e();
		int alpha = 256;

		e.a(graphics);

		graphics.setColor(0xffffff);

		graphics.fillRect(width >> 4, 0, width - (width >> 4) * 2, height);
		// Draw bar background
		int x = (width - PlayField.rankBarWidth()) >> 1;
		int y = (height - (PlayField.rankBarHeight() * 125 / 100)) / 2;

		switch (u_3)
		{
			case SCORE_OPEN:
			case SCORE_LOW_NUM:
				PlayField.drawRankBar(graphics, x, y, segmentPos, segmentLen, bonusCount);
				alpha = 256 + 512 - 512 * v_3 / 500;
				break;

			case SCORE_HIGH_NUM:
				PlayField.drawRankBar(graphics, x, y, segmentPos, segmentLen, bonusCount);
				break;

			case SCORE_LOW_BONUS:
				PlayField.drawRankBar(graphics, x, y, 100, 100, bonusCount);
				break;

			case SCORE_HIGH_BONUS:
				PlayField.drawRankBar(graphics, x, y, 100, 100, bonusCount);
				break;

			case SCORE_BONUS_UP:
			{
				int leap = width * shakeTime / 1000;
				PlayField.drawRankBar(graphics, x - leap, y, 100, 100, bonusCount);
				PlayField.drawRankBar(graphics, x + width - leap, y, 0, 100, bonusCount + 1);
				break;
			}
			case SCORE_BACK_TO_OPEN:
				PlayField.drawRankBar(graphics, x, y, segmentPos, segmentLen, bonusCount);
				break;
		}
		graphics.setColor(0x000000);
		if (prevBarValue < 0)
		{
			prevBarValue = 0;
		}

		if (barValue < 0)
		{
			barValue = 0;
		}

		int __y = height * 75 / 100 + 2;

		if (prevBarValue != 0)
		{
			PlayField.drawNumber(graphics, PlayField.bigFont, width, height / 7, prevBarValue, alpha, false, true);
		}

		PlayField.drawNumber(graphics, PlayField.mediumFont, width, __y, barValue, 256, false, true);
		scorePanel.a(graphics, 0, (__y + PlayField.mediumFont.lineHeight()));

		// The pulse scale grows from 256 to 4256 over the 500 ms of SCORE_HIGH_BONUS.
		if (u_3 == SCORE_HIGH_BONUS)
		{
			PlayField.drawNumber(graphics, PlayField.mediumFont, width, height * 4 / 5, barValue, 256 + 4000 * shakeTime / 500, false, true);
		}

		bonusPanel.a(graphics, 0, 0);
	}

	/**
	 * Draws the current screen state, then the dialog on top when one is open, and records how
	 * long the paint took in c_6.
	 */
	public final void paint(Graphics graphics)
	{
		a_23 = System.currentTimeMillis();

		int width = d.a_3();
		int height = d.e();

		switch (screenState)
		{
			case	STATE_INTRO:
				drawProgress(graphics);
				break;

			case	STATE_MENU:
				if (activePanel == PANEL_SCORE)
				{
					drawScoreAnim(graphics);
				}
				else if (activePanel == PANEL_ACHTEXT || activePanel == PANEL_ACHNEW)
				{
					// The browser and the new-achievement screen share one layout: header, locked
					// or unlocked icon, title panel, text panel and the achievement point total.
					// Only the browser draws arrows; the total is left-aligned there and
					// right-aligned otherwise.
					panels[PANEL_ACHAREA].a(graphics, 0, 0);

					int firstx = 0;
					int cx;
					int arx2 = panels[PANEL_ACHAREA].layoutHeight;

					cx = arx2 + a_12.height() - leftArrow.height() / 2 - firstx;

					int show = activePanel == PANEL_ACHTEXT ? achIndex : achIndex2;

					Sprite icon = achState[show] > 0 ? unlockedIcon : lockedIcon;
					icon.draw(graphics, d.a_3() / 2, cx);

					panels[PANEL_ACHTITLE].a(graphics,
						2 * leftArrow.width(),
						arx2);

					int textX;
					int anchor;

					if (activePanel == PANEL_ACHTEXT)
					{
						// show left/right arrows
						leftArrow.draw(graphics, leftArrow.width() + 0, cx);
						rightArrow.draw(graphics, d.a_3() - rightArrow.width(), cx);

						textX = 16;
						anchor = Graphics.LEFT;
					}

					else
					{
						textX = d.a_3() - 16;
						anchor = Graphics.RIGHT;
					}

					int panelY = arx2 + (panels[PANEL_ACHTITLE].layoutHeight - 8);

					panels[PANEL_ACHTEXT].a(graphics, 0, panelY);

					// Print achievement points
					if (c_7)
					{
						a_12.draw(graphics, "" + achievementPoints() + "/" + 1000 + d.a_6(131122),
							textX, d.e() - d.d() / 2 - 50, Graphics.BOTTOM | anchor);
					}
					else
					{
						graphics.drawString("" + achievementPoints() + "/" + 1000 + d.a_6(131122), textX,
						 d.e() - d.d() / 2 - 50, Graphics.BOTTOM | anchor);
					}
				}

				else
				{
					if (activePanel == PANEL_LEVELS)
					{
						panels[activePanel].a(graphics, rightArrow.width(), 0);
						int arx2 =
							(d.e() >> 1);

						leftArrow.draw(graphics, leftArrow.offset(), arx2);
						rightArrow.draw(graphics, d.a_3() - rightArrow.width()
							+ rightArrow.offset(), arx2);
					}

					else
					{
						panels[activePanel].a(graphics, 0, 0);
					}
				}
				if (activePanel == PANEL_GAMEOVER)
				{
					drawFinalScore(graphics);
				}

				if (activePanel == PANEL_RANK)
				{
	                drawRankBar(graphics);
				}
				break;

			case	STATE_WAIT:
				drawIntroImage(graphics);
				break;

			case STATE_PLAY:

				PlayField.paint(graphics, d.a_3(), d.e());

				// Draw the countdown before the game resumes
 				if (holdActive)
 				{
					holdActive = false;
				}
				// holdActive reflects whether the countdown was drawn in the last paint. 2500 ms
				// left shows 3 at scale 756, and 800 ms left shows 1 at 1056.
				if (holdTimer > 0)
				{
					holdActive = true;
					int time = 1 + holdTimer / 1000;

					int number = holdTimer % 1000;

					graphics.setColor(0xffffff);
					PlayField.bigFont.setNumber(time);
					PlayField.drawNumber(graphics, PlayField.bigFont, width >> 1, height >> 1, time, 256 + number, false, true);
				}
				break;

			case	STATE_HISCORE:
				scoreBoard.paint(graphics);
				break;

			case STATE_MENUTWO:
				menu.a(graphics);
				break;

			case STATE_GAMEINFO:
				drawSpaceTrack(graphics);
				break;

			case STATE_MENUTHREE:
				drawSplash(graphics);
				break;

			case STATE_MENUONE:
				drawImageTwo(graphics);
				break;
		}

		if (dialogShown)
		{
			dialog.a(graphics, dialogX, dialogY);
		}

		b_9 = System.currentTimeMillis();
		c_6 = b_9 - a_23;
	}

	/**
	 * Draws a centred bar half the width wide and at least 6 pixels tall, filled in proportion to
	 * SFLAG_PROGRESS: with w = 120 and progress 40 the fill is 46 pixels. Startup draws black on
	 * white; other phases use white on 0x00BAEB.
	 */
	public static final void drawProgress(Graphics graphics)
	{
		int width = d.a_3();
		int height = d.e();

		int w = width >> 1;
		int h = Math.max(height >> 5, 6);
		int x = (width - w) >> 1;
		int y = (height - h) >> 1;

		int color0;
		int color1;

		if (phase == PHASE_STARTUP && !busyLoading)
		{
			color0 = 0xffffff;
			color1 = 0x000000;
		}

		else
		{
			color0 = 0x00BAEB;
			color1 = 0xffffff;
		}

		graphics.setColor(color0);
		graphics.fillRect(0, 0, width, height);

		graphics.setColor(color1);
		graphics.fillRect(x, y, w, h);

		graphics.setColor(color0);
		graphics.fillRect(x + 1, y + 1, w - 2, h - 2);

		graphics.setColor(color1);
		graphics.fillRect(x + 2, y + 2, ((w - 4) * stateFlags[SFLAG_PROGRESS]) / 100, h - 4);
	}

	/**
	 * Draws images[0] centred on white, or only the white background once the image has been
	 * dropped.
	 */
	private static final void drawIntroImage(Graphics graphics)
	{
		int width = d.a_3();
		int height = d.e();

		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, width, height);

		if (images[0] != null)
		{
			graphics.drawImage(images[0], width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private static final void drawImageTwo(Graphics graphics)
	{
		int width = d.a_3();
		int height = d.e();

		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, width, height);

		if (images[2] != null)
		{
			graphics.drawImage(images[2], width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private static final void drawSplash(Graphics graphics)
	{
		panels[PANEL_SPLASH].a(graphics, 0, 0);
	}

	private static final void registerMenuKeys()
	{
		d.a(0, 131149, 0);
		d.a(1, 131148, 0);
		d.a(2, 131150, 0);
		d.a(3, 131151, 1);
		d.a(4, 131152, 1);
		d.a(5, 131153, 2);
		d.a(6, 131154, 3);
		d.a(7, 131155, 2);
		d.a(8, 131156, 4);
		d.a_14(327682);
		d.a(9, 131157, 2);
		d.a(10, 131158, 2);
		d.a(11, 131159, 2);
		d.a(12, 131161, 0);
		d.a(13, 131135, 2);
		d.a(14, 131162, 0);
	}

	private static final void loadImages()
	{
		images = new Image[imageCount];
		images[0] = d.a_14(196609);
	}

	/**
	 * Loads the sprite frames, then builds the shared panel sprites, label styles and icons, then
	 * fonts. Each label style uses its own frame id twice and labelSpriteIds[5] as its third
	 * frame. A failure in Sprite.load is ignored. With c_7 set, a_12 and b_4 are both built and
	 * passed to e.a; otherwise only a_12 is built, from e.panelFont.
	 */
	private static final void loadStyles()
	{
		try
		{
			Sprite.load();
		}

		catch (Exception ex)
		{
		}

		titleAnim = new Sprite(Sprite.frames(
			new int[]{0x120022}), true);

		titleImage = d.a_14(327680);


		e.arrowUp = new Sprite(Sprite.frames(
			new int[]{0x120029}), false);
		e.arrowDown = new Sprite(Sprite.frames(
			new int[]{0x120028}), false);
		e.toggleOff = new Sprite(Sprite.frames(
			new int[]{0x120025}), false);
		e.toggleOn = new Sprite(Sprite.frames(
			new int[]{0x120027}), false);
		e.rowMarker = new Sprite(Sprite.frames(
			new int[]{0x1D0013}), false);
		e.lockedMarker = new Sprite(Sprite.frames(
			new int[]{0x1D0015}), false);

		labelStyles = new Sprite[labelSpriteIds.length];

		for (int n = 0; n < labelSpriteIds.length; n++)
		{
			labelStyles[n] = new Sprite(Sprite.frames(
			new int[]{labelSpriteIds[n], labelSpriteIds[n], labelSpriteIds[5]}), false);
		}

		lockedIcon = new Sprite(Sprite.frames(new int[]{0x1D0022}), true);
		unlockedIcon = new Sprite(Sprite.frames(new int[]{0x1D0024}), true);

		if (c_7)
		{
			try
			{
				d.a_10(-1);
				d.a_14(327684);

				a_12 = new GameFont(a_13, 0, 0xffffff);

				d.a_10(-1);
				d.a_14(393216);

				b_4 = new GameFont(a_13, 0, -1);
			}

			catch (IOException ex)
			{
			}
			e.a(a_12, b_4);
			return;
		}

		try
		{
			if (textMode)
			{
				d.a(new GameFont(b_5, 0, 0xffffff));
			}

			a_12 = new GameFont(e.panelFont, 0, 0xffffff);
		}

		catch (IOException ex)
		{
		}
    }

	/**
	 * Rebuilt each time it opens so the continue count is current; its rows send 214 to continue
	 * and 213 to start over.
	 */
	private static final void buildContinuePanel()
	{
		panels[PANEL_CONTINUE].a(0, 0, d.a(d.a_6(65659),
			new String[]{"" + continuesLeft}), labelStyles[11],
			214);
		panels[PANEL_CONTINUE].a(1, 0, d.a_6(131097),
			labelStyles[11], 213);
		panels[PANEL_CONTINUE].b(d.a_3(), d.e());
	}

	/**
	 * Row 0, command 204 with the saved difficulty, appears only in mode 1 when lives are carried
	 * in q; rows 1 to 4 send 205 to 208.
	 */
	private static final void buildDifficultyPanel(int width)
	{
		panels[PANEL_DIFFICULTY].a(0, 5, width);
		panels[PANEL_DIFFICULTY].a(d.a_6(65647), null);

		if (gameMode == 1 && q > 0)
		{
			panels[PANEL_DIFFICULTY].a(0, 0, d.a_6(65648), labelStyles[1],
				204);
		}

		panels[PANEL_DIFFICULTY].a(1, 0, d.a_6(65649), labelStyles[11],
			205);
		panels[PANEL_DIFFICULTY].a(2, 0, d.a_6(65650), labelStyles[11],
			206);
		panels[PANEL_DIFFICULTY].a(3, 0, d.a_6(65651), labelStyles[11],
			207);
		panels[PANEL_DIFFICULTY].a(4, 0, d.a_6(65652), labelStyles[11],
			208);
		panels[PANEL_DIFFICULTY].a(0, 0);

		panels[PANEL_DIFFICULTY].a(5, 1);
		panels[PANEL_DIFFICULTY].b(d.a_3(), d.e());
	}

	/**
	 * Creates menu and, once, scoreBoard, then builds every menu panel except the user picker,
	 * splash and sound panels, setting panelCodes for those that back can leave. Row commands go
	 * through handleCommand: panel indices open panels, 200 to 203 start modes, 103 opens the
	 * score board and 212 the MENUTWO state.
	 */
	private static final void buildMenus()
	{
		menu = d.a_15();
		smallScreen = menu.b() == 4;

		if (screenState != STATE_HISCORE && scoreBoard == null)
		{
			scoreBoard = d.a_16();
		}

		leftArrow = new Sprite(Sprite.frames(0xD0003), true);
		rightArrow = new Sprite(Sprite.frames(0xC0018), true);

		panels[PANEL_MAIN] = new e();
		panels[PANEL_MAIN].a(0, 13, menuWidth);

		if (smallScreen)
		{
		}

		panels[PANEL_MAIN].a(null, titleAnim, 1);
		panels[PANEL_MAIN].a(0, 0);
		panels[PANEL_MAIN].a(6, 1);
		String text;

		// The optional row from menu.a_5() goes first when menu.a_6() is 0 and last when it is 1.
		if (menu.a_6() == 0 && (text = menu.a_5()) != null)
		{
			panels[PANEL_MAIN].a(
				0, 0, text, labelStyles[2], 212);
		}

		panels[PANEL_MAIN].a(1, 0,
			d.a_6(65640), labelStyles[11], 200);
		panels[PANEL_MAIN].a(2, 0,
			d.a_6(65641), labelStyles[22], 201);
		panels[PANEL_MAIN].a(3, 0,
			d.a_6(65642), labelStyles[23], 202);

		panels[PANEL_MAIN].a(4, 0,
			d.a_6(65643), labelStyles[24], 203);

		panels[PANEL_MAIN].a(5, 0,
			d.a_6(131079), labelStyles[20], PANEL_STATSMENU);

		panels[PANEL_MAIN].a(6, 0,
			d.a_6(65639), labelStyles[7], 103);

		panels[PANEL_MAIN].a(7, 0,
			d.a_6(65666), labelStyles[14], PANEL_OPTIONS);

		panels[PANEL_MAIN].a(10, 0,
			d.a_6(65672), labelStyles[3], PANEL_HELP);

		panels[PANEL_MAIN].a(11, 0,
			d.a_6(131083), labelStyles[0], PANEL_ABOUT);

		if (menu.a_6() == 1 && (text = menu.a_5()) != null)
		{
			panels[PANEL_MAIN].a(
				12, 0, text, labelStyles[2], 212);
		}

		panels[PANEL_MAIN].b(d.a_3(), d.e());

		panels[PANEL_GAMEOVER] = new e();
		panelCodes[PANEL_GAMEOVER] = PANEL_MAIN;
		panels[PANEL_GAMEOVER].a(1, 1, menuWidth);
        panels[PANEL_GAMEOVER].a(0, 1, "", (Image[]) null, -1);
		panels[PANEL_GAMEOVER].a(1, 0);
		panels[PANEL_GAMEOVER].b(d.a_3(), d.e());

		panels[PANEL_SCORE] = new e();
		panelCodes[PANEL_SCORE] = PANEL_MAIN;
		panels[PANEL_SCORE].a(1, 1, menuWidth);
		panels[PANEL_SCORE].a(d.a_6(65656), null);

		panels[PANEL_SCORE].a(0, 1, "", (Image[]) null, -1);
		panels[PANEL_SCORE].a(1, 0);
		panels[PANEL_SCORE].b(d.a_3(), d.e());

        scorePanel = new e();
		scorePanel.a(0, 1, menuWidth);
		scorePanel.d_3 = e.c_2;
		scorePanel.a(d.a_6(65657), null);

		scorePanel.b(d.a_3(), d.e());

		bonusPanel = new e();
		bonusPanel.a(1, 1, menuWidth);
		bonusPanel.d_3 = e.c_2;

    	panels[PANEL_RESULT] = new e();
		panelCodes[PANEL_RESULT] = PANEL_MAIN;
		panels[PANEL_RESULT].a(1, 2, 1);

		panels[PANEL_ACHNEW] = new e();
		panels[PANEL_ACHNEW].a(1, 1, 1);
		panels[PANEL_ACHNEW].a(0, 1,
			"", (Image[]) null, -1);
		panels[PANEL_ACHNEW].a(1, 0);
		panels[PANEL_ACHNEW].b(d.a_3(), d.e());

		panels[PANEL_DIFFICULTY] = new e();
		panelCodes[PANEL_DIFFICULTY] = PANEL_MAIN;
		buildDifficultyPanel(menuWidth);

		panels[PANEL_NEWGAME] = new e();
		panelCodes[PANEL_NEWGAME] = PANEL_MAIN;
		panels[PANEL_NEWGAME].a(1, 1, menuWidth);
		panels[PANEL_NEWGAME].a(d.a_6(65653), null);
		panels[PANEL_NEWGAME].a(
			0, 1, d.a_6(65654), (Image[]) null, -1);
		panels[PANEL_NEWGAME].a(2, 0);
		panels[PANEL_NEWGAME].a(7, 1);
		panels[PANEL_NEWGAME].b(d.a_3(), d.e());

		panels[PANEL_FIRSTTIME] = new e();
		panelCodes[PANEL_FIRSTTIME] = PANEL_MAIN;
		panels[PANEL_FIRSTTIME].a(1, 1, menuWidth);
		panels[PANEL_FIRSTTIME].a(d.a_6(65645), null);
		panels[PANEL_FIRSTTIME].a(0, 1,
			d.a_6(65646), (Image[]) null, -1);
		panels[PANEL_FIRSTTIME].a(2, 0);
		panels[PANEL_FIRSTTIME].a(7, 1);
		panels[PANEL_FIRSTTIME].b(d.a_3(), d.e());

        panels[PANEL_STATSMENU] = new e();
		panelCodes[PANEL_STATSMENU] = PANEL_MAIN;
		panels[PANEL_STATSMENU].a(0, 3, menuWidth);
		panels[PANEL_STATSMENU].a(d.a_6(131079),null);
		panels[PANEL_STATSMENU].a(0, 0, d.a_6(131080), labelStyles[20], PANEL_STATS);
		panels[PANEL_STATSMENU].a(1, 0, d.a_6(131081), labelStyles[25], PANEL_ACHTEXT);
		panels[PANEL_STATSMENU].a(2, 0, d.a_6(131082), labelStyles[26], PANEL_RANK);
		panels[PANEL_STATSMENU].a(0, 0);
		panels[PANEL_STATSMENU].a(5, 1);
		panels[PANEL_STATSMENU].b(d.a_3(), d.e());

		panels[PANEL_STATS] = new e();
		panelCodes[PANEL_STATS] = PANEL_STATSMENU;
		panels[PANEL_STATS].a(1, 15, menuWidth);
		panels[PANEL_STATS].a(d.a_6(131080), null);
		panels[PANEL_STATS].a(0, 1, "", (Image[]) null, -1);
		panels[PANEL_STATS].a(5, 1);
		panels[PANEL_STATS].b(d.a_3(), d.e());

		panels[PANEL_ACHAREA] = new e();
		panels[PANEL_ACHAREA].a(1, 1, 1);
		panels[PANEL_ACHAREA].a(d.a_6(131081), null);
		panels[PANEL_ACHAREA].a(0, 1, "", (Image[]) null, -1);
		panels[PANEL_ACHAREA].b(d.a_3(), d.e() / 6 + 0);

		panels[PANEL_ACHTITLE] = new e();
		panels[PANEL_ACHTITLE].a(0, 1, 1);
		panels[PANEL_ACHTITLE].d_3 = e.c_2;

		panels[PANEL_ACHTEXT] = new e();
		panelCodes[PANEL_ACHTEXT] = PANEL_STATSMENU;
		panels[PANEL_ACHTEXT].a(1, 1, 1);
		panels[PANEL_ACHTEXT].a(0, 1, "", (Image[]) null, -1);
		panels[PANEL_ACHTEXT].d_3 = e.c_2;
		panels[PANEL_ACHTEXT].a(5, 1);

		panels[PANEL_RANK] = new e();
		panelCodes[PANEL_RANK] = PANEL_STATSMENU;
		panels[PANEL_RANK].a(1, 1, menuWidth);
		panels[PANEL_RANK].a(d.a_6(131082), null);
		panels[PANEL_RANK].a(5, 1);
		panels[PANEL_RANK].b(d.a_3(), d.e());

		panels[PANEL_HELP] = new e();
		panelCodes[PANEL_HELP] = PANEL_MAIN;
		panels[PANEL_HELP].a(0, 5, menuWidth);
		panels[PANEL_HELP].a(d.a_6(65672), null);
		panels[PANEL_HELP].a(0, 0, d.a_6(65673), labelStyles[3], PANEL_HELP1);
		panels[PANEL_HELP].a(1, 0, d.a_6(131073), labelStyles[3], PANEL_HELP2);
		panels[PANEL_HELP].a(2, 0, d.a_6(131075), labelStyles[3], PANEL_LEVELS);
		panels[PANEL_HELP].a(3, 0,
			d.a_6(131077), labelStyles[3], PANEL_HELP3);
		panels[PANEL_HELP].a(4, 0,
			d.a_6(65675), labelStyles[3], PANEL_HELP4);
		panels[PANEL_HELP].a(0, 0);
		panels[PANEL_HELP].a(5, 1);
		panels[PANEL_HELP].b(d.a_3(), d.e());

		panels[PANEL_HELP1] = new e();
		panelCodes[PANEL_HELP1] = PANEL_HELP;
		panels[PANEL_HELP1].a(1, 1, menuWidth);
		panels[PANEL_HELP1].a(d.a_6(65673), null);
		panels[PANEL_HELP1].a(0, 1,
			d.a_6(65674), (Image[]) null, -1);
		panels[PANEL_HELP1].a(5, 1);
		panels[PANEL_HELP1].b(d.a_3(), d.e());

		panels[PANEL_HELP2] = new e();
		panelCodes[PANEL_HELP2] = PANEL_HELP;
		panels[PANEL_HELP2].a(1, 1, menuWidth);
		panels[PANEL_HELP2].a(d.a_6(131073), null);
		panels[PANEL_HELP2].a(0, 1,
			d.a_6(131074), (Image[]) null, -1);
		panels[PANEL_HELP2].a(5, 1);
		panels[PANEL_HELP2].b(d.a_3(), d.e());

		panels[PANEL_LEVELS] = new e();
		panelCodes[PANEL_LEVELS] = PANEL_HELP;
		panels[PANEL_LEVELS].a(1, 1, menuWidth);
		panels[PANEL_LEVELS].a(d.a_6(131075), null);
		panels[PANEL_LEVELS].a(5, 1);

		// Start on the first available level
		while (!Game.kindsSeen[selectedLevel])
		{
			// Game.kindsSeen needs a true entry at or after the current selectedLevel, otherwise
			// this loop runs past the end of the array.
			selectedLevel++;
		}

		panels[PANEL_HELP3] = new e();
		panelCodes[PANEL_HELP3] = PANEL_HELP;
		panels[PANEL_HELP3].a(1, 1, menuWidth);
		panels[PANEL_HELP3].a(d.a_6(131077), null);
		panels[PANEL_HELP3].a(0, 1,
			d.a_6(131078), (Image[]) null, -1);
		panels[PANEL_HELP3].a(5, 1);
		panels[PANEL_HELP3].b(d.a_3(), d.e());

		panels[PANEL_HELP4] = new e();
		panelCodes[PANEL_HELP4] = PANEL_HELP;
		panels[PANEL_HELP4].a(1, 1, menuWidth);
		panels[PANEL_HELP4].a(d.a_6(65675), null);
		panels[PANEL_HELP4].a(0, 1,
			d.a_6(131072), (Image[]) null, -1);
		panels[PANEL_HELP4].a(5, 1);
		panels[PANEL_HELP4].b(d.a_3(), d.e());

		panels[PANEL_REWARDS] = new e();
		panelCodes[PANEL_REWARDS] = PANEL_MAIN;
		panels[PANEL_REWARDS].a(1, 5, menuWidth);

		panels[PANEL_ABOUT] = new e();
		panelCodes[PANEL_ABOUT] = PANEL_MAIN;
		panels[PANEL_ABOUT].a(1, 4, menuWidth);
		panels[PANEL_ABOUT].a(d.a_6(131083), null);

		// Small screens get the alternative about text.
		if (!smallScreen)
		{
			panels[PANEL_ABOUT].a(0, 1,
				d.a_6(131084), (Image[]) null, -1);
		}

		else
		{
			panels[PANEL_ABOUT].a(0, 1,
				d.a_6(131085), (Image[]) null, -1);
		}

		Image img = d.a_14(327681);
		panels[PANEL_ABOUT].a(2, 1, null, new Image[]{img, img, img}, -1);
		panels[PANEL_ABOUT].a(3, 1,
			d.a_6(131086), (Image[]) null, -1);
		panels[PANEL_ABOUT].a(5, 1);
		panels[PANEL_ABOUT].b(d.a_3(), d.e());

        panels[PANEL_EXIT] = new e();
		panels[PANEL_EXIT].a(1, 1, menuWidth);
		panels[PANEL_EXIT].a(2, 0);
		panels[PANEL_EXIT].a(7, 1);
		panels[PANEL_EXIT].a(0, 1,
			d.a_6(131088), (Image[]) null, -1);
		panels[PANEL_EXIT].b(d.a_3(), d.e());

		panels[PANEL_PAUSE] = new e();
		panelCodes[PANEL_PAUSE] = PANEL_MAIN;
        panels[PANEL_PAUSE].a(0, 12, menuWidth);
		panels[PANEL_PAUSE].a(d.a_6(65664), null);
		panels[PANEL_PAUSE].a(0, 0);

        panels[PANEL_PAUSE].a(13, 1);
        panels[PANEL_PAUSE].a(0, 0, d.a_6(65665), labelStyles[11], 108);

		addSoundToggles(panels[PANEL_PAUSE]);

		panels[PANEL_PAUSE].b(d.a_3(), d.e());

		panels[PANEL_OPTIONS] = new e();
		panelCodes[PANEL_OPTIONS] = PANEL_MAIN;
		panels[PANEL_OPTIONS].a(0, 10, menuWidth);
		panels[PANEL_OPTIONS].a(d.a_6(65666), null);

		panels[PANEL_OPTIONS].a(0, 0);

		panels[PANEL_OPTIONS].a(5, 1);

		addSoundToggles(panels[PANEL_OPTIONS]);

		if (!smallScreen)
		{
			panels[PANEL_OPTIONS].a(8, 0, d.a_6(65667), labelStyles[12], PANEL_RESET);
		}

		if (d.a_4().length > 1)
		{
			panels[PANEL_OPTIONS].a(9, 0,
				d.a_6(65671), labelStyles[4], PANEL_USERS);
		}

		panels[PANEL_OPTIONS].b(d.a_3(), d.e());


		panels[PANEL_RESET] = new e();
		panels[PANEL_RESET].a(1, 1, menuWidth);
		panels[PANEL_RESET].a(d.a_6(65667), null);
		panels[PANEL_RESET].a(2, 0);
		panels[PANEL_RESET].a(7, 1);
		panels[PANEL_RESET].a(0, 1, d.a_6(65668), (Image[]) null, -1);
		panels[PANEL_RESET].b(d.a_3(), d.e());

		// One row per user, each sending 101; the chosen row's selected index picks the user.
		if (d.a_4().length > 1)
		{
			String[][] users = d.a_4();
			panels[PANEL_USERS] = new e();
			panelCodes[PANEL_USERS] = PANEL_OPTIONS;
			panels[PANEL_USERS].a(0, users.length, menuWidth);
			panels[PANEL_USERS].a(d.a_6(65671), null);
			panels[PANEL_USERS].a(0, 0);
			panels[PANEL_USERS].a(5, 1);

			for (int n = 0; n < users.length; n++)
			{
				panels[PANEL_USERS].a(n, 0,
					users[n][0], labelStyles[4], 101);
			}
			panels[PANEL_USERS].b(d.a_3(), d.e());

			panels[PANEL_USERWAIT] = new e();
			panels[PANEL_USERWAIT].a(1, users.length, menuWidth);

			panels[PANEL_USERWAIT].a(1, 0);
			panels[PANEL_USERWAIT].a(0, 1,
				d.a_6(131087), (Image[]) null, -1);

			panels[PANEL_USERWAIT].b(d.a_3(), d.e());
		}

		panels[PANEL_FAILED] = new e();
		panels[PANEL_FAILED].a(1, 1, 3);
		panels[PANEL_FAILED].a(d.a_6(131093), null);
		panels[PANEL_FAILED].a(0, 1,
			d.a_6(131094), (Image[]) null, -1);
		panels[PANEL_FAILED].a(1, 0);
		panels[PANEL_FAILED].b(d.a_3(), d.e());

		panels[PANEL_COMPLETE] = new e();
		panels[PANEL_COMPLETE].a(1, 1, 3);
		panels[PANEL_COMPLETE].a(d.a_6(131095), null);
		panels[PANEL_COMPLETE].a(0, 1,
			d.a_6(131096), (Image[]) null, -1);
		panels[PANEL_COMPLETE].a(1, 0);
		panels[PANEL_COMPLETE].b(d.a_3(), d.e());

        panels[PANEL_CONTINUE] = new e();
		panelCodes[PANEL_CONTINUE] = PANEL_MAIN;
		panels[PANEL_CONTINUE].a(0, 2, menuWidth);
		panels[PANEL_CONTINUE].a(d.a_6(65641), null);

		panels[PANEL_CONTINUE].a(0, 0);
		panels[PANEL_CONTINUE].a(5, 1);

		panels[PANEL_QUIT] = new e();
		panels[PANEL_QUIT].a(1, 1, menuWidth);
		panels[PANEL_QUIT].a(d.a_6(65669), null);
		panels[PANEL_QUIT].a(2, 0);
		panels[PANEL_QUIT].a(7, 1);
		panels[PANEL_QUIT].a(0, 1,
			d.a_6(65670), (Image[]) null, -1);
		panels[PANEL_QUIT].b(d.a_3(), d.e());
		d.e_3();
	}

	/**
	 * Resets statistics, score, rank, achievement and difficulty state in memory to a fresh
	 * profile; the caller writes it with saveProgress.
	 */
	public static final void clearUserData() // Clears user data
	{
		Game.clearStats();
		playMillis = 0;

		m_2 = 0;
		firstTime = true;
		h_2 = -1;
		i_4 = 1;
		e_3 = 0;
		rankIndex = 0;
		totalScore = 0;
		bonusCount = 0;
		k_2 = 0;
		l_2 = 0;
		d_3 = 0;
		hintsOn = false;
		for (int n = 0; n < slotCount; n++)
		{
			unlockedFlags[n] = false;
		}

		g_4 = 0;
		continuesLeft = 0;
		p_2 = 0;
		o_2 = 5;
		r = 0;
		q = 5;

		newGame = true;

		n_2 = 0;
		roundStart = 0;

		for (int n = 0; n < achievements.length; n++)
		{
			achState[n] = 0;
		}

		for (int n = 0; n < 5; n++)
		{
			achDone[n] = false;
		}
	}

	/**
	 * Does nothing while a_21 is set. Writes the g record as 30 ints and 2 bytes of statistics,
	 * rank and mode state, then one byte per achievement and one per reward, 177 bytes in all, and
	 * normally the settings afterwards too.
	 */
	public static final void saveProgress()		// saves the game progress
	{
		if (!a_21)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try
			{
				// Save layout of the "g" record. loadProgress must read exactly the same fields in the same
				// order and with the same widths.
				dos.writeInt(Game.totalPoints);
				dos.writeInt(Game.bricksBroken);
				dos.writeInt(Game.paddleHits);
				dos.writeInt(Game.ballsLaunched);
				dos.writeInt(Game.ballsLost);
				dos.writeInt(Game.gamesPlayed);

				dos.writeInt(Game.wallsCleared);
                dos.writeInt(Game.strongBricks);
				dos.writeInt(Game.gamesOver);

				dos.writeInt(Game.longestRally);
                dos.writeInt(Game.perfectWalls);
				dos.writeInt(Game.bestBallBricks);

				dos.writeInt(rankIndex);
				dos.writeInt(totalScore);
				dos.writeInt(bonusCount);
				dos.writeInt(e_3);
				dos.writeInt(roundStart);
				dos.writeInt(Game.levelWalls);
				dos.writeInt(Game.levelRuns);

				dos.writeInt(playMillis);

				dos.writeInt(n_2);

				dos.writeByte(firstTime ? 1 : 0);
				dos.writeInt(i_4);

				dos.writeInt(g_4);
				dos.writeInt(continuesLeft);
				dos.writeInt(p_2);
				dos.writeInt(o_2);
				dos.writeInt(r);
				dos.writeInt(q);
				dos.writeByte(newGame ? 1 : 0);

				dos.writeInt(k_2);
				dos.writeInt(m_2);

				for (int n = 0; n < achievements.length; n++)
				{
					dos.writeByte(achState[n]);
				}
				for (int n = 0; n < 5; n++)
				{
					dos.writeByte(achDone[n] ? 1 : 0);
				}
			}
			catch (IOException ex)
			{
			}
			d.a("g", baos.toByteArray());

			if (!skipSettingsSave)
			{
				saveSettingsState();
				return;
			}

			skipSettingsSave = false;
		}
	}

	/**
	 * Reads the g record in saveProgress order; l_2 has no field of its own and is set from k_2. A
	 * record that ends early stops the read and keeps the current values for the remaining fields,
	 * and a missing record changes nothing.
	 */
	public static final void loadProgress()		// loads the game progress
	{
		byte[] img;
		if ((img = d.a_13("g")) != null)
		{
			try
			{
				ByteArrayInputStream bais =
					new ByteArrayInputStream(img);
				DataInputStream dis = new DataInputStream(bais);

				Game.totalPoints = dis.readInt();
				Game.bricksBroken = dis.readInt();
				Game.paddleHits = dis.readInt();
				Game.ballsLaunched = dis.readInt();
				Game.ballsLost = dis.readInt();
				Game.gamesPlayed = dis.readInt();

				Game.wallsCleared = dis.readInt();
                Game.strongBricks = dis.readInt();
				Game.gamesOver = dis.readInt();

				Game.longestRally = dis.readInt();
                Game.perfectWalls = dis.readInt();
				Game.bestBallBricks = dis.readInt();

				rankIndex = dis.readInt();
				totalScore = dis.readInt();
				bonusCount = dis.readInt();
				e_3 = dis.readInt();
				roundStart = dis.readInt();
				Game.levelWalls = dis.readInt();
				Game.levelRuns = dis.readInt();
				playMillis = dis.readInt();
				n_2 = dis.readInt();
				firstTime = dis.readByte() == 1;
				i_4 = dis.readInt();

				g_4 = dis.readInt();
				continuesLeft = dis.readInt();
				p_2 = dis.readInt();
				o_2 = dis.readInt();
				r = dis.readInt();
				q = dis.readInt();
				newGame = dis.readByte() == 1;

				k_2 = dis.readInt();
				l_2 = k_2;
				m_2 = dis.readInt();

				for (int n = 0; n < achievements.length; n++)
				{
					achState[n] = dis.readByte();
				}

				for (int n = 0; n < 5; n++)
				{
					achDone[n] = dis.readByte() == 1;
				}
			}
			catch (IOException ex)
			{
			}
		}
	}

	/**
	 * Builds the fifteen stats rows at the moment the panel opens; playMillis 3723000 gives 1
	 * hour, 2 minutes and 3 seconds, and the best score row shows m_2 + 1.
	 */
	private static final void showStatsPanelText()
	{
		int seconds = playMillis / 1000;
		int hours = seconds / 3600;
		seconds -= (hours * 3600);
		int minutes = seconds / 60;
		seconds -= (minutes * 60);

		panels[PANEL_STATS].a(0, 1, d.a(d.a_6(
				131105),
			new String [] {"" + hours, "" + minutes, "" + seconds}),
			(Image[]) null, -1);

		panels[PANEL_STATS].a(1, 1, d.a(d.a_6(
					131104),
			new String []
			{
				"" + Game.totalPoints
			}),
			(Image[]) null, -1);

		panels[PANEL_STATS].a(2, 1, d.a(d.a_6(
					131106),
			new String[]
			{"" + (m_2 + 1)}),
			(Image[]) null, -1);

		panels[PANEL_STATS].a(3, 1, d.a(d.a_6(131107),
				new String[]
				{
					"" + (scoreBoard.best(1, 1)[0])
				}),
			(Image[]) null, -1);
		panels[PANEL_STATS].a(4, 1,
			d.a(d.a_6(131108),
				new String [] {"" + (scoreBoard.best(2, 1)[0])}), (Image[]) null, -1);
		panels[PANEL_STATS].a(5, 1, d.a(d.a_6(131117),
				new String [] {"" +
					(scoreBoard.best(3, 1)[0])}),
			(Image[]) null, -1);
		panels[PANEL_STATS].a(6, 1, d.a(d.a_6(131118),
				new String [] {"" +
					(scoreBoard.best(4, 1)[0])}),
			(Image[]) null, -1);
		panels[PANEL_STATS].a(7, 1,
			d.a(d.a_6(131114),
				new String[]
				{"" + Game.longestRally}), (Image[]) null, -1);
		panels[PANEL_STATS].a(8, 1,
			d.a(d.a_6(131115),
				new String[]
				{"" + Game.bestBallBricks}), (Image[]) null, -1);

		panels[PANEL_STATS].a(9, 1,
			d.a(d.a_6(131116),
				new String[]
				{"" + Game.levelWalls}), (Image[]) null, -1);

		panels[PANEL_STATS].a(10, 1,
			d.a(d.a_6(131110),
				new String [] {"" + Game.bricksBroken, "" + Game.paddleHits, "" + Game.ballsLaunched, "" + Game.ballsLost}), (Image[]) null, -1);
		panels[PANEL_STATS].a(11, 1, d.a(d.a_6(131111),
				new String[] {"" + Game.gamesPlayed}), (Image[]) null, -1);
		panels[PANEL_STATS].a(12, 1, d.a(d.a_6(131112),
				new String [] {"" + Game.wallsCleared}), (Image[]) null, -1);
		panels[PANEL_STATS].a(13, 1, d.a(d.a_6(131113),
				new String[] {"" + Game.strongBricks}), (Image[]) null, -1);

		panels[PANEL_STATS].a(14, 1, d.a(d.a_6(131119),
			new String[] {"" + achievementCount()}), (Image[]) null, -1);

		panels[PANEL_STATS].b(d.a_3(), d.e());
	}

	/**
	 * Adds item 4, a sound toggle sending 106, and item 7, a hints toggle sending 111, each set to
	 * its current value.
	 */
	private static final void addSoundToggles(e panel)
	{
		// Sound toggle
        panel.a(4, d.a_6(131144), labelStyles[9], new String []{
            d.a_6(131142), d.a_6(131141)}, null, 106);

        panel.e(4, d.f_3() == 0 ? 0 : 1);

        // Hints toggle
        panel.a(7, d.a_6(131098), labelStyles[27], new String [] {
            d.a_6(131142), d.a_6(131141)}, null, 111);

        if (hintsOn)
		{
			panel.e(7, 1);
			return;
        }

		panel.e(7, 0);
	}

	/**
	 * Allocates panels and panelCodes only on first use, so a rebuild keeps the other entries,
	 * then builds the user picker (several users only, each row sending 100), the splash and the
	 * sound panels.
	 */
	private static final void buildPanels1()
	{
		if (panels == null)
		{
			panels = new e[PANEL_COUNT];
		}
		if (panelCodes == null)
		{
			panelCodes = new int[PANEL_COUNT];
		}

		if (d.a_4().length > 1)
		{
			String[][] users = d.a_4();

			panels[PANEL_USERSELECT] = new e();
			panels[PANEL_USERSELECT].a(0, users.length, 3);
			panels[PANEL_USERSELECT].a(0, 0);
			panels[PANEL_USERSELECT].d_3 = e.b_4;

			for (int n = 0; n < users.length; n++)
			{
				panels[PANEL_USERSELECT].a(n, 0, users[n][0], (Sprite) null, 100);
			}
			panels[PANEL_USERSELECT].b(d.a_3(), d.e());
        }

		panels[PANEL_SPLASH] = new e();
		panels[PANEL_SPLASH].a(1, 1, 3);
		panels[PANEL_SPLASH].a(0, 1, d.a_6(65638), (Image[]) null, -1);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		panels[PANEL_SPLASH].a(font);

	    panels[PANEL_SPLASH].b(d.a_3(), d.e());

		panels[PANEL_SOUND] = new e();
		panels[PANEL_SOUND].a(1, 2, 3);
		panels[PANEL_SOUND].a(2, 0);
		panels[PANEL_SOUND].a(7, 1);
		Image[] image = {titleImage};
		panels[PANEL_SOUND].a(
			0, 1, null, image, -1);
		panels[PANEL_SOUND].a(1, 1, d.a_6(131147), (Image[]) null, -1);
		panels[PANEL_SOUND].d_3 = e.b_4;
		panels[PANEL_SOUND].margin = 0;
		panels[PANEL_SOUND].b(d.a_3(), d.e());
	}

	/**
	 * Prepares mode 2. With no lives left one continue is spent and lives refill to 5. If
	 * continues remain and this is neither a retry nor a small screen, the continue offer opens;
	 * otherwise a new run starts at level 0 with 4 continues, 0 points and 5 lives.
	 */
	private static void startLevelMode(boolean retry)
	{
		Game.mode = 0;
		Game.phase = 1;

		if (o_2 == 0)
		{
			continuesLeft--;
 			o_2 = 5;
		}

		if (continuesLeft > 0 && !retry && !smallScreen)
		{
			gotoState(PANEL_CONTINUE);
			return;
		}

		g_4 = 0;
		continuesLeft = 4;
		p_2 = 0;
		o_2 = 5;

		Game.levelRuns++;

		setState(STATE_PLAY);
	}

	/**
	 * Starts mode 1. The field DCWall.newGame, not the parameter, forces difficulty 1 for the very
	 * first game. A true parameter clears the carried points, lives and round scores, false keeps
	 * them; the difficulty in use is stored in i_4.
	 */
	private static void startGame(boolean newGame)
	{
		if (DCWall.newGame)
		{
			Game.firstHintShown = false;
			DCWall.newGame = false;
			h_2 = 1;
		}

		if (newGame)
		{
			r = 0;
			q = 5;
			roundStart = 0;
			l_2 = 0;
			k_2 = 0;
		}
        i_4 = h_2;
        applyDifficulty();
		Game.freshGame = newGame;
		Game.skipIntro = false;
		Game.mode = 1;
		Game.phase = 1;

		setState(STATE_PLAY);
	}

	/**
	 * Sets Game.mode 2, which game mode 3 uses, and restarts the timed score.
	 */
	private static void startModeTwo(boolean newGame)
	{
	  	Game.freshGame = newGame;
		Game.skipIntro = false;
		Game.mode = 2;
		Game.phase = 1;

		setState(STATE_PLAY);
		timeScore = 0;
	}

	/**
	 * Sets Game.mode 3 for game mode 4, sets d_3 to -targetCount() and shuffles the first 17
	 * entries of PlayField.wallOrder.
	 */
	private static void startModeThree(boolean newGame)
	{
        Game.freshGame = newGame;
		Game.skipIntro = false;
		Game.mode = 3;
		Game.phase = 1;

		setState(STATE_PLAY);
		d_3 = -targetCount();

		// Shuffle the level order
		int i1, i2, tmp;
		for (int n = 0; n < 10; n++)
		{
			// Ten random swaps over the first 17 entries of PlayField.wallOrder; Math.abs keeps the negative
			// remainders of nextInt in range 0..16.
			i1 = Math.abs(Game.random.nextInt() % 17);
			i2 = Math.abs(Game.random.nextInt() % 17);
			tmp = PlayField.wallOrder[i1];
			PlayField.wallOrder[i1] = PlayField.wallOrder[i2];
			PlayField.wallOrder[i2] = tmp;
		}
	}

	/**
	 * Returns 5 for difficulties 1 to 4 and -1 for anything else.
	 */
	public static final int targetCount()
	{
		int target = -1;

		switch (h_2)
		{
			case	1:

				target = 5;
				break;

			case	2:

				target = 5;
				break;

			case	3:

				target = 5;
				break;

			case	4:

				target = 5;
				break;
		}

		return target;
	}

	/**
	 * Rebuilds the game in the same mode: mode 1 takes the carried lives and points from q and r,
	 * mode 3 restarts its timer and mode 4 resets d_3.
	 */
	private static void restartGame()
	{
		menu.a(7);

		Game.layout(d.a_3(), d.e());

		Game.newGame();

	    if (gameMode == 1)
		{
			Game.lives = q;
			Game.points = r;
		}
		else if (gameMode == 3)
		{
			timeScore = 0;
		}
		else if (gameMode == 4)
		{
			d_3 = -targetCount();
		}

		setState(STATE_PLAY);
	}

	/**
	 * Goes to the main panel, through a saving transition when settings are dirty.
	 */
	private static void exitToMenu()
	{
		menu.a(5);

		if (stateFlags[SFLAG_DIRTY] == 1)
		{
			queueTransition(STATE_MENU, PANEL_MAIN);

			return;
		}

		gotoState(PANEL_MAIN);
	}

	/**
	 * Tests one achievement that is still unreached and marks it 1 when met. Column 0 picks what
	 * is compared with the threshold in column 1: mode 1 round score per difficulty, level
	 * reached, points in modes 1 or 2, lifetime counters from Game, the rank, or play time. Kinds
	 * 0 and 9 compare score + 1, so a threshold of 5 is met with a score of 4.
	 */
	public static final boolean checkAchievement(int index)
	{
		if (achState[index] > 0)
		{
			return false;
		}

		int iresult = achievements[index][1];
		boolean result = false;
		// While playing, the live value Game.gameBricks is counted on top of the stored round score.
		int score = screenState == STATE_PLAY
			? k_2 + Game.gameBricks
			: k_2;

		switch (achievements[index][0])
		{
			case 	0:
				result = gameMode == 1 && h_2 == 1 && (score + 1) >= iresult;
				break;
			case	1:
				result = gameMode == 1 && h_2 == 2 && (score - roundStart) >= iresult;
				break;

			case	2:
				result = gameMode == 1 && h_2 == 3 && (score - roundStart) >= iresult;
				break;

			case	3:
				result = gameMode == 1 && h_2 == 4 && (score - roundStart) >= iresult;
				break;

			case	4:
				result = g_4 >= iresult;
				break;

			case	5:
				result = gameMode == 2 && Game.points >= iresult;
				break;

			case	6:
				result = Game.perfectWalls >= iresult;
				break;

			case	7:
				result = Game.gamesOver >= iresult;
				break;

			case	8:
				result = Game.wallsCleared >= iresult;
				break;

			case	9:
				result = (score + 1) >= iresult;
				break;

			case	10:
				result = Game.strongBricks >= iresult;
				break;

			case	11:
				result = gameMode == 1 && Game.points >= iresult;
				break;

			case	12:
				result = findScoreTier(Game.totalPoints()) >= iresult;
				break;

 			case	13:
				result = Game.paddleHits >= iresult;
				break;

			case	14:
				result = Game.bricksBroken >= iresult;
				break;

			case	15:
				result = playMillis >= iresult;
				break;

			case	16:
				result = Game.gamesPlayed >= iresult;
				break;

			case	17:
				result = Game.ballsLaunched >= iresult;
				break;

			case	18:
 			    result = Game.ballsLost >= iresult;
				break;

			case	19:
				result = Game.levelRuns >= iresult;
				break;
		}

		if (result)
		{
			achState[index] = 1;
		}

		return result;
	}

	/**
	 * Checks every achievement of one kind, or all of them with -1, and returns the last index
	 * that became reached, or -1 if none did.
	 */
	public static final int checkAchievements(int type)
	{
		int index = -1;

		for (int n = 0; n < achievements.length; n++)
		{
			if ((achievements[n][0] == type || type == -1) && checkAchievement(n))
			{
				index = n;
			}
		}

		return index;
	}

	// Index of the next completed but not yet shown achievement
	public static final int nextNewAchievement(int start)
	{
		int n;
		for (n = start; n < achievements.length; n++)
		{
			if (achState[n] == 1)
			{
 				return n;
			}
		}
		// Returns achievements.length when none is left; callers test for that value.
		return n;
	}

	/**
	 * Sums column 4 over reached or shown achievements; each row gives 20, so the 50 rows make at
	 * most 1000.
	 */
	public static final int achievementPoints()
	{
		int count = 0;

		for (int n = 0; n < achievements.length; n++)
		{
			if (achState[n] > 0)
			{
				count += achievements[n][4];
			}
		}

		return count;
	}

	public static final int achievementCount()
	{
		int count = 0;

		for (int n = 0; n < achievements.length; n++)
		{
			if (achState[n] > 0)
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Fills the title and text panels for one achievement, with its points in parentheses after
	 * the text. The title is four arrow widths narrower than the screen to leave room for the
	 * arrows.
	 */
	private static final void showAchievement(int index)
	{
		panels[PANEL_ACHTITLE].a(
			d.a_6(achievements[index][2]), null);
		panels[PANEL_ACHTEXT].a(0, 1,
			d.a_6(achievements[index][3])
			+ " (" + (achievements[index][4]) + " "
			+ d.a_6(131122) + ")", (Image[]) null, -1);

		panels[PANEL_ACHTITLE].b(
			d.a_3() - 4 * leftArrow.width(),
			d.e() / 4);
		panels[PANEL_ACHTEXT].b(d.a_3(),
			d.e() / 2);
	}

	/**
	 * Shows the text and image of selectedLevel, two arrow widths narrower than the screen.
	 */
	private static final void showLevelName()
	{
		panels[PANEL_LEVELS].a(0, 1,
			d.a_6(levelTextIds[selectedLevel]), PlayField.kindImages[selectedLevel], -1);
		panels[PANEL_LEVELS].b(d.a_3() - (rightArrow.width() << 1),
			d.e());
	}

	/**
	 * Rebuilds the rewards panel with each reward not granted before whose cost the achievement
	 * points now cover, e.g. 100 points grant rewards 0, 1 and 2 at costs 20, 60 and 100. New
	 * rewards are saved at once; returns whether any were granted.
	 */
	private static final boolean grantAchievements()
	{
		int accessPoints = achievementPoints();
		boolean returnValue = false;

		panels[PANEL_REWARDS].a(1, 5, 1);
		panels[PANEL_REWARDS].a(d.a_6(131125), null);

		int index = 0;

		for (int n = 0; n < 5; n++)
		{
			if (!achDone[n] && accessPoints >= achCosts[n])
			{
				panels[PANEL_REWARDS].a(
					index++, 1, d.a_6(achTextIds[n]), (Image[]) null, -1);

				returnValue = true;
				achDone[n] = true;
			}
		}

		panels[PANEL_REWARDS].a(1, 0);
		panels[PANEL_REWARDS].b(d.a_3(), d.e());

		if (returnValue)
		{
			saveProgress();
		}

		return returnValue;
	}

	/**
	 * Rewards 0, 1 and 3 govern difficulty rows 2 to 4 (commands 206 to 208), and rewards 2 and 4
	 * govern main rows 3 and 4 (commands 202 and 203); each passes 0 once its reward is granted
	 * and 1 before.
	 */
	private static final void updateUnlockButtons()
	{
		panels[PANEL_DIFFICULTY].d(2, achDone[0] ? 0 : 1);
		panels[PANEL_DIFFICULTY].d(3, achDone[1] ? 0 : 1);

		panels[PANEL_DIFFICULTY].d(4, achDone[3] ? 0 : 1);

		panels[PANEL_MAIN].d(3, achDone[2] ? 0 : 1);
		panels[PANEL_MAIN].d(4, achDone[4] ? 0 : 1);
	}

	/**
	 * Draws the intro animation from t and animStage: bands slide in during the first second,
	 * clouds and a grid of panels appear from 1500 ms, a white frame expands each second, the
	 * panels shake and count down from 7000 to 10000 ms, then fly apart around bigSprite, and from
	 * 16000 ms the screen fades to white.
	 */
	private static final void drawSpaceTrack(Graphics graphics)
	{
		final int width = d.a_3();
		final int height = d.e();

		// White background until the bars have fully slid in

		int cometAlpha;

		// cometAlpha climbs from 0 to 256 over the first 1000 ms; padX is that share of the width
		// and tx slides from half the width to 0 within 500 ms, so at t = 500 padX is half the
		// width and tx is 0.
		if ((cometAlpha = Math.min(256, t * 256 / 1000)) < 256)
		{
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, width, height);
		}

		// Draw sliding bars

		int padX = width * cometAlpha >> 8;

		int tx = Math.max(0, (width >> 1) - t * (width >> 1) / 500);

		for (int n = 0; n < bandHeights.length; n++)
		{
			int bandHeight;

			graphics.setColor(bandColors[n]);

			if (n == (bandHeights.length - 1))
			{
				bandHeight = height - bandY[n];
			}
			else
			{
				bandHeight = bandY[n + 1] - bandY[n];
			}

			// Even bands enter from the right and odd ones from the left, each with a triangular
			// edge while t is below 1000.
			if ((n & 1) == 0)
			{
				graphics.fillRect(tx + width - padX, bandY[n], padX, bandHeight);

				if (t < 1000)
				{
					final int count = bandHeight * 3 / 2;

					for (int m = 0; m < count; m++)
					{
						int top = bandY[n] + (count >> 1) + m;

						int bot = bandY[n] + (count >> 1) - m;

						graphics.fillRect(tx + width - padX - (count - m), top, count - m, 1);
						graphics.fillRect(tx + width - padX - (count - m), bot, count - m, 1);
					}
				}
			}

			else
			{
				graphics.fillRect(-tx, bandY[n], padX, bandHeight);

				if (t < 1000)
				{
					final int count = bandHeight * 3 / 2;

					for (int m = 0; m < count; m++)
					{
						int top = bandY[n] + (count >> 1) + m;
						int bot = bandY[n] + (count >> 1) - m;

						graphics.fillRect(-tx + padX, top, count - m, 1);
						graphics.fillRect(-tx + padX, bot, count - m, 1);
					}
				}
			}
		}

		final int basePlanX = (width >> 1) - 16;

		int transVertical = 0;
		int planAmp = Math.max((7000 - t) * 32 / 10000, 0);

		// Draw clouds

		if ((animStage == 0 || animStage == 1) && t >= 1500)
		{
			// Each cloud is three triangles around its 16.16 position: two forming a strip along
			// its drift direction, sized by cloudSize and cloudRange, and a larger cap.
			for (int n = 0; n < 5; n++)
			{
				int x1 = cloudX[n] >> 16;
				int y1 = cloudY[n] >> 16;

				int dx = Game.sine(cloudAngle[n])
					* cloudSize[n] >> 16;
				int dy = -Game.sine(cloudAngle[n] + 64)
					* cloudSize[n] >> 16;

				int x2 = x1 - (Game.sine(cloudAngle[n] + 64)
					* cloudRange[n] >> 16);
				int y2 = y1 - (Game.sine(cloudAngle[n])
					* cloudRange[n] >> 16);

				Sky.fillTriangle(graphics, x1 + dx, y1 + dy, x1 - dx, y1 - dy, x2 + dx, y2 + dy, 1, t, s, bandY, bandColors);
				Sky.fillTriangle(graphics, x1 - dx, y1 - dy, x2 - dx, y2 - dy, x2 + dx, y2 + dy, 1, t, s, bandY, bandColors);
				Sky.fillTriangle(graphics, x1 + dx * 3 / 2, y1 + dy * 3 / 2, x1 - dx * 3 / 2, y1 - dy * 3 / 2, x1 - dy * 3 / 2, y1 + dx * 3 / 2, 1, t, s, bandY, bandColors);
			}
		}

		// Expanding white frame

		if ((animStage == 0 && t >= 1500) || (animStage == 1))
		{
			// The frame's alpha falls from 0xff to 0 within each second while offs grows to half
			// the larger screen side.
			DirectUtils.getDirectGraphics(graphics).setARGBColor(
				(0xff - t % 1000 * 0xff / 1000) << 24 | 0xffffff);

			int halfSize = Math.max(width, height) >> 1;
			int limit = height / 10;

			int offs = t % 1000 * halfSize / 1000;

			graphics.fillRect(width / 2 - offs - limit, height / 2 - offs - limit, 2 * offs + 2 * limit, limit);
			graphics.fillRect(width / 2 - offs - limit, height / 2 + offs, 2 * offs + 2 * limit, limit);
			graphics.fillRect(width / 2 - offs - limit, height / 2 - offs, limit, 2 * offs);
			graphics.fillRect(width / 2 + offs, height / 2 - offs, limit, 2 * offs);
		}

		// Shake the panels

		if (animStage == 1 || (animStage == 2 && t < 11000))
		{
			// Shake strength is 500 minus the time into the current second since 7000, clamped at
			// 0, so only the first half of each second shakes.
			int time;

			if ((time = 500 - (t - 7000) % 1000) < 0)
			{
				time = 0;
			}

			transVertical = Game.randomInt() % 46 * time / 1000;
		}

		// Draw panels

		final int planH = 34;
		final int dcx = 46;

		int spark = 0;

		if (animStage != 3 && t >= 1500)
		{
			// A grid of 9 columns (x -4 to 4, spacing 34) and 4 rows (y -2 to 1, spacing 46).
			// delay = 1500 + |x| * 400 - t / 2 and the offset is delay squared times width /
			// 160000, so the centre column is in place at t = 3000 and the outer ones at 6200.
			for (int y = -2; y < 2; y++)
			{
				for (int x = -4; x < 5; x++)
				{
 					int xpx = basePlanX + x * planH;
					int xpy = (height >> 1) + y * dcx;

					int delay = Math.max(0, 1500 + Math.abs(x * 400) - (t >> 1));
					int delay2 = Math.max(0, delay * delay * width / 160000);

					if (x < 0)
					{
						delay2 = -delay2;
					}

					xpx += delay2;
					xpy += transVertical;

					// In stage 2 each grid position takes the next spark slot in grid order, slots
					// 0 to 35.
					if (animStage == 2)
					{
						// Panels fly apart
						int fx = (xpx << 16) + sparkX[spark];
						int fy = (xpy << 16) + sparkY[spark];

						xpx = fx >> 16;
						xpy = fy >> 16;

						spark++;
					}

					else
					{
						xpx = xpx + (Game.sine((t >> 2) + (x << 4) + (y << 4)) * planAmp >> 16);
						xpy = xpy + (Game.sine((t >> 2) + (x << 4) + (y << 4) + 64) * planAmp >> 16);
					}

					// The outer columns draw panel sprite 1 twice, 22 pixels apart; the three
					// middle columns draw sprite 0.
					if (Math.abs(x) > 1)
					{
						PlayField.panelSprites[1].draw(graphics, xpx, xpy);
						PlayField.panelSprites[1].draw(graphics, xpx, xpy + 22);
					}

					else
					{
						PlayField.panelSprites[0].draw(graphics, xpx, xpy);
					}
				}
			}
		}

		if (animStage == 2)
		{
			bigSprite.draw(graphics, width >> 1, height >> 1);
		}

		// Countdown

		if (animStage == 1)
		{
			// Shows 3, 2 and 1 across 7000 to 10000 ms, each growing from scale 256 to 768 within
			// its second.
			int time = 3 - (t - 7000) / 1000;
			int alpha = 256 + t % 1000 * 256 * 2 / 1000;

			graphics.setColor(0xffffff);

			PlayField.bigFont.setNumber(time);
			PlayField.drawNumber(graphics, PlayField.bigFont, width >> 1, height >> 1, time, alpha, false, true);
		}

		// Fade to white

		if (animStage == 3)
		{
			// Alpha rises from 0 at 16000 ms to 0xff at 17000 ms.
			DirectUtils.getDirectGraphics(graphics).fillPolygon(
				new int[] {0, width, width, 0}, 0,
				new int[] {0, 0, height, height}, 0, 4,
				Math.min(0xff, (t - 16000) * 0xff / 1000) << 24 | 0xffffff);
		}
	}

	/**
	 * Advances t and animStage, the tilt s, the clouds in stages 0 and 1 and the flying panels in
	 * stage 2. Any action, or t reaching 17000, stops the animation and shows the main panel.
	 */
	private static final void updateSpace(int time)
	{
		t += time;

		switch (animStage)
		{
			case 0:
				if (t >= 7000)
				{
					animStage = 1;
				}

				if (t >= 1500)
				{
					s = Math.min(64, (t - 1500) * 64 / 2000);
					break;
				}

				s = 0;
				break;

			case 1:
				s = 64 - (t - 7000) * 64 / 3000;

				if (t >= 10000)
				{
					animStage = 2;
				}

				break;

			case 2:
				bigSprite.update(time);

				if (t >= 16000)
				{
					animStage = 3;
				}

				break;
		}

		if (animStage != 0 && animStage != 1)
		{
			// Move the panels apart
			if (animStage == 2)
			{
				// Positions move by velocity times time in 16.16 and each step adds 13 * time of
				// downward speed.
				for (int n = 0; n < sparkX.length; n++)
				{
					sparkX[n] += sparkVx[n] * time;
					sparkY[n] += sparkVy[n] * time;
					sparkVy[n] += 13 * time;
				}
			}
		}

		else
		{
			// Update clouds
			for (int n = 0; n < 5; n++)
			{
				// Timers run down at twice the frame time. Clouds drift along their angle scaled
				// by d.a_3()/176 and d.e()/208, and clouds 3 and 4 move twice as fast as the
				// others.
				cloudTimer[n] -= time << 1;

				cloudX[n] += (Game.sine(cloudAngle[n] + 64) * time
					* (1 + n * 2 / 5) >> 3) * d.a_3() / 176;

				cloudY[n] += (Game.sine(cloudAngle[n]) * time
					* (1 + n * 2 / 5) >> 3) * d.e() / 208;

				// Respawn: the timer restarts at 4000 plus up to 3999 ms; even clouds restart half
				// a width left of the screen, odd ones half a width right with 128 added to the
				// angle; size lies from d.e()/20 to d.e()/10 and range from d.e()/5 to 3 *
				// d.e()/5.
				if (cloudTimer[n] < 0)
				{
					cloudTimer[n] = 4000 + Math.abs(Game.randomInt() % 4000);

					if ((n & 1) == 0)
					{
						cloudX[n] = -(d.a_3() / 2) << 16;
						cloudAngle[n] = Game.randomInt() % 24;
					}

					else
					{
						cloudX[n] = d.a_3() * 3 / 2 << 16;
						cloudAngle[n] = 128 + Game.randomInt() % 24;
					}

					cloudY[n] = (d.e() << 15)
						+ Game.randomInt() % (d.e() << 14);

					int limit = d.e() / 20;
					int limitMax = 2 * limit;

					int limit2 = d.e() / 5;
					int limit2Max = limit2 * 3;

					cloudSize[n] = limit + Math.abs(Game.randomInt() % (limitMax - limit));
					cloudRange[n] = limit2 + Math.abs(Game.randomInt() % (limit2Max - limit2));
				}
			}
		}

		// setState then gotoState: the second call writes the same nextState again and also queues
		// the main panel.
		if (actionFlags != 0 || t >= 17000)
		{
			d.d_3();

			setState(STATE_MENU);
			gotoState(PANEL_MAIN);
		}
	}

	/**
	 * Builds the band tops from bandHeights and 54 spark slots; only the first 27 get random
	 * velocities, scaled by d.a_3()/176 and d.e()/208, and the others start at rest.
	 */
	private static final void initSpace()
	{
		bigSprite = new Sprite(
			Sprite.frames(new int[]{0x220000}), false);

		bandY = new int[bandHeights.length];

		int y = 0;
		for (int n = 0; n < bandHeights.length; n++)
		{
			bandY[n] = y;
			y += d.e() * bandHeights[n] / 100;
		}

		sparkX = new int [54];
		sparkY = new int [54];
		sparkVx = new int [54];
		sparkVy = new int [54];

		for (int n = 0; n < 27; n++)
		{
			sparkY[n] = 0;
			sparkX[n] = 0;

			sparkVx[n] = Game.randomInt() % 6553 * d.a_3() / 176;
			sparkVy[n] = Game.randomInt() % 6553 * d.e() / 208;
		}
	}

	/**
	 * Unless a_21 is set, submits the lifetime total to table 0 and, in mode 1, the game's points
	 * to table 2.
	 */
	private static final void submitScores()
	{
		if (a_21)
		{
			return;
		}

		int total = Game.totalPoints();
		scoreBoard.submit(0, new int[] {total}, null);

		if (gameMode == 1)
		{
			scoreBoard.submit(2, new int[] {Game.points}, null);
		}
	}

	/**
	 * Resizes every built panel to the new d.a_3() by d.e(), giving the achievement panels the
	 * same fractions buildMenus and showAchievement use, then the dialog, the MENUTWO or score
	 * board layout and PlayField. It first calls showPauseMenu, which acts only during play.
	 */
	private static void relayout()
	{
		showPauseMenu();

		int w = d.a_3();
		int h = d.e();

		for (int n = 0; n < PANEL_COUNT; n++)
		{
			int pw = w;
			int ph = h;

			if (n == PANEL_ACHTEXT)
			{
				ph /= 2;
			}

			else if (n == PANEL_ACHTITLE)
			{
				pw -= 4 * leftArrow.width();
				ph /= 4;
			}

			else if (n == PANEL_ACHAREA)
			{
				ph /= 6;
			}

			if (panels[n] != null)
			{
				panels[n].b(pw, ph);
			}
		}

		if (bonusPanel != null)
		{
			bonusPanel.b(w, h);
		}

		layoutDialog();

		if (dialogShown)
		{
			// An open dialog gets d.a_8(EVENT_OK, 0) again, as showDialog does after its layout.
			d.a_8(EVENT_OK, 0);
		}

		if (screenState == STATE_MENUTWO)
		{
			menu.a();
		}

		else if (screenState == STATE_HISCORE)
		{
			scoreBoard.layout();
		}

		PlayField.layout(d.a_3(), d.e());

		// Set after every relayout; read by PlayField.
		PlayField.layoutChanged = true;
	}
}
