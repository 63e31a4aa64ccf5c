package app.form;

import app.model.Appraisal;
import app.model.Industry;
import app.model.Product;
import app.model.Project;
import app.model.Supporter;
import app.model.Trainee;
import app.ride.Car;
import app.ride.Rider;
import app.ride.Staff;
import widget.GameData;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.util.BitUtil;
import ralrarex.android.util.Resource;
import ralrarex.android.util.StringUtil;
import ralrarex.android.ui.ColorUtil;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextPanel;

/**
 * Menu screen whose list contents depend on mode. isReady rebuilds the arrays and vectors for the
 * current mode, so fields such as targets, gridValues, levels and ages mean different things in
 * each mode.
 */
public final class GameMenuScreen extends BaseForm {
	public int 		 targetIndex;
	public Rider		 selected;
	public int[]		 targets, altTargets, levels, ages, baseStats;
	public int[][]		 gridValues, gridFlags;
	private int[][]		 choices2;
	private int			 pageCount;
	private TextPanel graphView;
	private long[]	costs, durations;
	private String[]  labels3;

	/**
	 * Per-stat weights for the history summary, in hundredths. Entry i scales templ[i], e.g. 1000
	 * at weight 30 gives 1000 * 30 / 100 = 300.
	 */
	private static final int[] statScales = { 30, 3000, 200000, 1500000, 100, 250000, 130000, 32000, 95000, 200, 100 };
	private int[] frameIndexes;
	public int       actionMode, cost;
	private int       heldKey, animTick2, scrollOffset;
	/**
	 * Loop bounds for the summary sums: 5 - 2 sums costs[0..2] into the subtotal, and 11 - 2 sums
	 * costs[0..8] into the total.
	 */
	private static final int[] levelLimits = { 5, 11 };
	public int subMode, tier;
	public int count;
	public int mode, cursor2, phase2;
	private int cursor;
	public boolean iconsBuilt;
	public Vector  entries, choices;
	public Vector  items;
	public Image[] widgets;
	private Sprite[] panels;

	// 環境設定の項目位置
	protected static int screenOptionIndex = -1;
	protected static int fixedSlot = -1;
	protected static int bgmOptionIndex = -1;
	protected static int customRowB = -1;
	protected static int currencyOptionIndex = -1;
	protected static int landscapeRow = -1;
	protected static int activeIndex = -1;
	protected static String[] imageNames = null;
	protected static String[][] itemTexts = null;
	protected static int[] itemValues = null;
	protected static boolean[] itemFlags = null;
	protected static int[] optionCounts = null;

	@Override
    public final boolean isReady() throws IOException {
		// The base class must be ready before this form reads its shared state.
		super.isReady();

    	// 入力状態をクリア
		uiManager.clearPending();
		heldKey = -1;

		// アニメーションカウンタ初期化
		this.animTick2  = 0;

		new Vector();

		// 配置計算用ルーチンを実行
		applyLayout();

		// アイテムの初期化
		switch (mode) {
			// キャンペーンメニュー
			case 2:
				choices2 = null;

				// 選択に必要な項目の有無を調べる
				boolean hasResearch = false;
				boolean hasFinished = false;
				
				// 開発の終わった案件があるか
				if (!BitUtil.has(gameData.vars.ints[6], 1) && gameData.vars.ints[23] == -1)
				{
					for (int i = 0; i < gameData.projects.length; i++)
					{
						if (gameData.projects[i].phase == 1 &&
							gameData.projects[i].timer == 0 &&
							gameData.projects[i].kind == 0)
							hasFinished = true;
					}
				}
				else
				{
					hasFinished = true;
				}

				// 研究に有効な項目があるか
				for (int i = 0; i < gameData.research.length; i++)
				{
					if (gameData.research[i].difficulty == 1 &&
						gameData.research[i].phase == 1)
						hasResearch = true;
				}

				// メニュー項目を設定
				addPair(18, hasFinished ? 1 : 0);
				addPair(19, 1);
				if (BitUtil.has(gameData.vars.ints[6], 8))
				{
					addPair(11, hasResearch ? 1 : 0);
					addPair(41, 1);
				}
				addPair(20, 1);
				addPair(12, 1);
				addPair(0, 1);
				count = 0;
				break;

			case 5:
				this.choices2 = null;
				addPair(2, 1);
				addPair(3, 1);
				addPair(30, 1);
				break ;

			case 6:
				if (BitUtil.has(gameData.vars.ints[6], 2))
					addPair(17, 1);
				addPair(38, 1);
				addPair(31, 1);
				addPair(32, 1);
				break ;

			case 7:
				addPair(33, 1);
				addPair(23, 1);
				break ;

			case 59:
				addPair(28, 1);
				addPair(29, (gameData.staff.length > 1) ? 1 : 0);
				break ;

			case 4:
				addPair(1, 1);
				addPair(2, 1);
				addPair(3, 1);
				addPair(4, 1);
				addPair(5, 1);
				break ;

			case 45:
				boolean hasStaffSelected = false;
				boolean isAnySubordinate = false;

				{
					// スタッフの状況を確認
					for (int i = 0; i < gameData.staff.length; i++)
					{
						if (gameData.staff[i].mentorId != -1)
							isAnySubordinate = true;

						if (gameData.staff[i].teamIds.size() > 0)
						{
							hasStaffSelected = true;
							isAnySubordinate = true;
						}
					}

					// メニュー項目を設定
					addPair(36, hasStaffSelected ? 1 : 0);
					addPair(25, 1);
					addPair(28, isAnySubordinate ? 1 : 0);
				}
				break ;

			case 63:
				// プロジェクトの状況を確認
				int numFreeRes = 0;
				int numFreeDev = 0;
				for (int i = 0; i < gameData.projects.length; i++)
				{
					if (gameData.projects[i].phase == 1 && gameData.projects[i].timer == 0)
					{
						if (gameData.projects[i].kind == 1)
							numFreeRes++;
						else
							numFreeDev++;
					}
				}

				// メニュー項目を設定
				if (gameData.vars.ints[24] == -1 &&
					BitUtil.has(gameData.vars.ints[6], 1))
					addPair(39, (numFreeRes > 0) ? 1 : 0);

				if (gameData.vars.ints[23] == -1)
					addPair(40, (numFreeDev > 0) ? 1 : 0);

				if (gameData.vars.ints[24] != -1 || gameData.vars.ints[23] != -1)
					addPair(15, 1);
				if (gameData.vars.ints[24] != -1)
					addPair(16, 1);
				break;

			case 78:
				{
					// ライダたちのオーバーレイ初期化
					for (int i = 0; i < targets.length; i++)
					{
						// ライダを追加
						Rider rider = new Rider(1, targets[i] + 1000);
						rider.sourceIndex = this.targetIndex;
						gameData.riders.addElement(rider);
					}
					gameData.setRiders(gameData.riders);
				}
				break;

			case 35:
				{
					// レベルが2の製品のリストを作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.products.length; i++)
					{
						if (gameData.products[i].level == 2)
							vec.addElement(new Integer(i));
					}
					int[] valA = GameData.toIntArray(vec);

					// 種類と順位でソート
					for (int i = 0; i < valA.length - 1; i++)
						for (int t = valA.length - 1; t > i; t--)
							if (gameData.products[valA[t-1]].typeId * 1000 - gameData.products[valA[t-1]].rank >
								gameData.products[valA[t+0]].typeId * 1000 - gameData.products[valA[t+0]].rank)
							{
								int tmp = valA[t]; valA[t] = valA[t-1]; valA[t-1] = tmp;
							}

					// 部門ごとにリストアップ
					Vector vca = new Vector();
					Vector vcb = new Vector();
					for (int i = 0; i < gameData.departments.length; i++)
					{
						Vector vcc = new Vector();
						for (int j = 0; j < valA.length; j++)
							if (gameData.products[valA[j]].typeId == i)
								vcc.addElement(new Integer(valA[j]));

						// 情報を格納
						if (vcc.size() > 0)
						{
							vcb.addElement(new Integer(i));
							vca.addElement(GameData.toIntArray(vcc));
						}
					}

					// 全体をまとめる
					gridValues = new int[vca.size() + 1][];
					targets   = new int[vca.size() + 1];
					targets[0] = -1;

					for (int i = 0; i < vca.size(); i++)
					{
						targets[i+1]     = ((Integer)vcb.elementAt(i)).intValue();
						gridValues[i+1] = (int[])vca.elementAt(i);
					}

					// 全部門をまとめたリストを作成
					vec = new Vector();
					for (int i = 1; i < gridValues.length; i++)
						for (int j = 0; j < gridValues[i].length; j++)
							vec.addElement(new Integer(gridValues[i][j]));

					gridValues[0] = GameData.toIntArray(vec);

					// レベルなど
					levels = new int[vca.size() + 1];
					ages  = new int[vca.size() + 1];
				}
				break;

			case 37:
				{
					Vector vec = new Vector();
	
					// 対象の一覧を作成
					for (int i = 0; i < gameData.trainees.length; i++)
						if (gameData.trainees[i].phase == 1)
							vec.addElement(new Integer(i));
	
					// リスト作成
					targets = GameData.toIntArray(vec);

					// ランク順にソート
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
							if (-gameData.trainees[targets[t-1]].tier > -gameData.trainees[targets[t]].tier)
							{
								int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp;
							}
				}
				break;

			case 19:
				{
					Project prj = gameData.projects[targetIndex];

					// 表示内容の構築
					if (!iconsBuilt)
					{
						// 項目数カウント
						widgets = new Image[targets.length];

						// アイコンをセット
						for (int i = 0; i < targets.length; i++)
						{
							Appraisal app = gameData.appraisals[prj.table[targets[i]][0]];
							widgets[i] = Sprite.create(gameData.icons[app.reach]);
						}
					}
				}
				break;

			case 41:
				// オファー内容の表示
				{
					Vector vec = new Vector();

					// 対象のオファーを調べる
					for (int i = 0; i < gameData.offers.length; i++)
						if (gameData.offers[i].offerState == 1)
							vec.addElement(new Integer(i));

					// 端数処理
					int r = ((vec.size() + 5 - 1) / 5) * 5 - vec.size();
					for (int i = 0; i < r; i++)
						vec.addElement(new Integer(-1));

					// リスト作成
					targets = GameData.toIntArray(vec);

					// ページ数
					pageCount = (targets.length + 5 - 1) / 5;
				}
				break;

			case 66:
				// 企業状況一覧
				{
					// グリッドの初期化
					gridValues = new int[gameData.openIds.size() + 1][3];
					// Every cell starts at -1, meaning an empty slot.
					for (int i = 0; i < gridValues.length; i++)
						for (int j = 0; j < gridValues[i].length; j++)
							gridValues[i][j] = -1;     // 空き

					// グリッド表示用
					gridFlags = new int[gameData.openIds.size() + 1][3];

					// カーソル初期化
					cursor = -1;
					// actionMode is reused here to hold the summed profit of all open industries.
					// cursor -1 means nothing is selected yet.
					actionMode = 0;

					// 収益を合計
					for (int i = 0; i < gameData.openIds.size(); i++)
					{
						int  idx = ((Integer)gameData.openIds.elementAt(i)).intValue();
						Industry industry = gameData.industries[idx];

						actionMode += industry.getProfit();
					}
				}
				break;

			case 73:
				{
					panels = new Sprite[3];
					frameIndexes = new int[]{2};
					assignSlot(0);

					// 車の値を設定
					count = gameData.cars[targetIndex].getSpecValue();
					// The spec value is floored at 1, so zero or negative results never reach
					// later use.
					if (count <= 0)
						count = 1;

					// スタッフの一覧を作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.staff.length; i++)
					{
						Staff staff = gameData.staff[i];
						if (staff.mentorId != -1)
							vec.addElement(new Integer(staff.mentorId));
						for (int j = 0; j < staff.teamIds.size(); j++)
							vec.addElement(staff.teamIds.elementAt(j));
					}
					targets = GameData.toIntArray(vec);

					// 能力順にソート
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
							if (gameData.supporters[targets[t-1]].currentStats[10] <
								gameData.supporters[targets[t]].currentStats[10])
							{
								int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp;
							}

				}
				break;

			case 39:
			case 40: {
					altTargets = new int[gameData.projects.length];

					// ＨＥＬＰ
					if (!gameData.hasMessage(207))
						gameData.postMessage(207, null, null);

					if (mode == 39)
					{
						// 項目数カウント
						widgets = new Image[targets.length];

						// アイコンをセット
						for (int i = 0; i < targets.length; i++)
						{
							Appraisal appraisal = gameData.appraisals[gameData.projects[targets[i]].table[0][0]];
							widgets[i] = Sprite.create(gameData.icons[appraisal.reach]);
						}
					}
				} break;

			case 11:
				setContent("ゲームセーブ中", "");
				break;

			case 12:
				break;

			case 76:
				{
					// 一覧を作成
					Vector vec = new Vector();
					for (int i = 0; i < GameData.allEntries.length; i++)
						vec.addElement(new Integer(i));
					targets = GameData.toIntArray(vec);

					// 現在の設定にカーソルを合わせる
					Car car = gameData.cars[targetIndex];
					// cursor2 is moved only if the current flags appear in the list; otherwise it
					// keeps its previous value.
					for (int i = 0; i < targets.length; i++)
						if (targets[i] == car.flags)
						{
							cursor2 = i; break;
						}

					// オーバーレイを設定
					for (int i = 0; i < targets.length; i++)
					{
						Rider rider = new Rider(1, car.specIndex + 1000);
						rider.sourceIndex = targets[i];
						gameData.riders.addElement(rider);
					}
					gameData.setRiders(gameData.riders);
				}
				break;

			case 10:
				{
					// 表示初期化の設定
					graphView = new TextPanel((byte) 0);
					if (isMoneyFormat())
					{
						graphView.setSize(146.0F, 124.0F);
						graphView.setLineCount(6);
					}
					else
					{
						graphView.setSize(186.0F, 124.0F);
						graphView.setLineCount(8);
						graphView.setMargin(11);
					}

					// デフォルト色
					graphView.setColor(ColorUtil.rgb(30, 30, 30));

					// 最初の項目を表示
					graphView.setText(gameData.labels[cursor2]);
					graphView.update();

					// イベントが発生している場合
					if (gameData.pendingEvent != null)
					{
						// Snapshot of the riders that existed before the event reward rider is
						// added below.
						items = new Vector();
						for (int i = 0; i < gameData.riders.size(); i++)
							items.addElement(gameData.riders.elementAt(i));

						Rider rider = new Rider(1, 1006);
						rider.sourceIndex = gameData.rewards[0].value;
						gameData.riders.addElement(rider);
						gameData.setRiders(gameData.riders);
					}
				}
				break ;

			case 9:
				// 環境設定の一般項目設定
				{
					// All settings arrays are parallel and indexed by the row fields above.
					// Without currency units the currency row is left out, so the rotation and
					// speed rows move up by one.
					if (Resource.hasFuncUnits())
					{
						screenOptionIndex = 0;
						fixedSlot = 1;
						bgmOptionIndex = 2;
						customRowB = 3;
						currencyOptionIndex = 4;
						landscapeRow = 5;
						activeIndex = 6;
						imageNames = new String[]{"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "通貨単位", "画面回転", "速度表示"};
						itemTexts = new String[][]{{"描画優先", "速度優先"}, {"高速", "普通"}, new String[0], new String[0],
								{"円", "ドル"}, {"自動", "固定"}, {"km/h", "mph"}};
						itemValues  = new int[]{393216, 458752, 524288, 589824, 655360, 720896, 1245184};
						itemFlags   =  new boolean[]{true, true,	false, false, false, false, false };
						optionCounts = new int[]	{2,			2,	   6, 	 6,     2,     2, 	  2   };
					}
					else
					{
						screenOptionIndex = 0;
						fixedSlot = 1;
						bgmOptionIndex = 2;
						customRowB = 3;
						landscapeRow = 4;
						activeIndex = 5;
						imageNames = new String[]{"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};
						itemTexts = new String[][]{{"描画優先", "速度優先"}, {"高速", "普通"}, new String[0], new String[0],
								{"自動", "固定"}};
						itemValues  = new int[]{393216, 458752, 524288, 589824, 720896};
						itemFlags   =  new boolean[]{true, true,	false, false, false};
						optionCounts = new int[]	{2,			2,	   6, 	 6,     2    };
					}

					// 現在の状態に設定
					count = gameData.vars.ints[9];
					cost = gameData.vars.ints[15];
				}
				break;

			case 14:
				// 経歴の詳細表示
				{
					// 統計データを計算
					long[] templ = new long[11];
					labels3 = new String[11];
					costs = new long[11];
					durations = new long[11];

					// 経歴データを取得
					templ[0] = gameData.vars.longs[0];
					templ[1] = gameData.vars.ints[22];
					templ[9] = gameData.vars.ints[50];

					// 案件の集計
					for (int i = 0; i < gameData.projects.length; i++)
					{
						Project prj = gameData.projects[i];
						if (prj.selected != 0)
							continue ;

						if (prj.kind == 0)
							templ[2] += 1;
						if (prj.kind == 1)
							templ[3] += 1;
					}

					// 車種と改良回数を集計
					for (int i = 0; i < gameData.trainees.length; i++)
					{
						Trainee trainee = gameData.trainees[i];
						if (trainee.phase == 1)
						{
							templ[5] += 1;

							for (int t = 0; t < trainee.progress.length; t++)
							{
								templ[7] += trainee.progress[t];
							}
						}
					}

					// パーツと改良回数を集計
					for (int i = 0; i < gameData.products.length; i++)
					{
						Product prod = gameData.products[i];
						if (prod.level == 2)
						{
							templ[6] += 1;
							templ[7] += prod.progress;
						}
					}

					// 企業数を集計
					for (int i = 0; i < gameData.industries.length; i++)
						if (gameData.industries[i].state == 1)
							templ[8] += 1;

					// 各項目の重み付け処理
					for (int i = 0; i < templ.length; i++)
						costs[i] = (templ[i] * statScales[i]) / 100L;

					// 大きな値を逓減させる
					int[] things = new int[]{30000, 60000, 100000, 150000, 200000};
					// Only funds and advertising are damped. Each threshold passed halves the
					// excess. For example, 250000 becomes 140000 after 30000, then 100000 after
					// 60000, and stops there because 100000 is not greater than 100000.
					int[] templa = new int[]{0, 9};
					for (int i = 0; i < templa.length; i++)
					{
						int index = templa[i];
						for (int t = 0; t < things.length; t++)
							if (costs[index] > things[t])
								costs[index] = things[t] + (costs[index] - things[t]) / 2;
					}

					// 小計
					for (int i = 0; i < levelLimits[0] - 2; i++)
						templ[4] += costs[i];
					
					// This must be set before the total loop below, because that loop reads
					// costs[4].
					costs[4] = templ[4];

					// 合計
					for (int i = 0; i < levelLimits[1] - 2; i++)
						templ[10] += costs[i];
					
					costs[10] = templ[10];

					// 表示文字列を構築
					summaryLabels = new String[]{translateText("最終資金  <0>万"),
							translateText("研究ﾃﾞｰﾀ  <0>pt"),
							translateText("優勝ﾚｰｽ   <0>種"), translateText("優勝GP    <0>種"),
							translateText("小計 <0>P"), translateText("車種      <0>種"),
							translateText("ﾊﾟｰﾂ      <0>種"), translateText("改良回数  <0>回"),
							translateText("ｽﾎﾟﾝｻｰ    <0>社"),
							translateText("累計宣伝  <0>pt"), translateText("合計 <0>P !!")};

					for (int i = 0; i < costs.length; i++)
					{
						// Displays templ, not costs. Only the subtotal and total rows show
						// weighted points.
						labels3[i] = StringUtil.replace(summaryLabels[i], "<0>", GameData.formatValue(templ[i]));
					}
				}
				break;

			case 8:
				panels = new Sprite[3];
				assignSlot(0);
				break;
								
			case 17:
				// 設定項目
				addPair(6, 1);
				addPair(7, 1);
				addPair(8, 1);
				break ;

			case 18:
				{
					boolean hasHoldings = false;
					for (int i = 0; i < gameData.rosterA.length; i++)
						if (gameData.rosterA[i][0] == 1)
						{
							hasHoldings = true; break;
						}

					// With no holdings the mode leaves targets and phase2 unchanged.
					if (hasHoldings)
					{
						phase2 = 1;
					}
					else
						break;

					// １つ目のＩＤ
					targets    = new int[]{ -1, -1 };
					targets[0] = -1;
					for (int i = 0; i < gameData.rosterA.length; i++)
						if (gameData.rosterA[i][0] == 1)
						{
							targets[0] = i; break;
						}

					// ２つ目のＩＤ
					targets[1] = -1;
					for (int i = 0; i < gameData.rosterB.length; i++)
						if (gameData.rosterB[i][0] == 1)
						{
							targets[1] = i;
							break;
						}
				}
				break;

			case 77:
				{
					// リストを作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.cars.length; i++)
						if (gameData.cars[i] != null)
						{
							Car car = gameData.cars[i];
							if (car.state == 0 && car.upgradeLevel < car.getStat(3))
								vec.addElement(new Integer(i));
						}
					targets = GameData.toIntArray(vec);
				}
				break;

			case 67:
				{
					// 車を取得
					Car car = gameData.cars[targetIndex];

					// 状態をチェック
					gridValues = new int[car.parts.length][2];
					for (int i = 0; i < gridValues.length; i++)
					{
						// Each row holds {part id or -1, 1 if the slot is empty}.
						gridValues[i][0] = -1; gridValues[i][1] = 0;

						if (car.parts[i][0] == -1)
							gridValues[i][1] = 1;
						else
							gridValues[i][0] = car.parts[i][0];
					}

					// 担当を設定
					count = gameData.vars.ints[45];
					// The stored choice is kept only if it has a team and is idle. The loop below
					// still replaces it with any eligible staff member whose stat 8 is strictly
					// higher, so ties keep the earlier choice.
					if (count != -1)
					{
						if (gameData.staff[count].teamSize() == 0 ||
							gameData.staff[count].isWorking())
							count = -1;
					}
					for (int i = 0; i < gameData.staff.length; i++)
					{
						Staff staff = gameData.staff[i];
						if (staff.teamSize() == 0 || staff.isWorking())
							continue ;
						if (count == -1 || gameData.staff[count].getStatValue(8) <
										   staff.getStatValue(8))
							count = i;
					}
				}
				break;
				
			case 26:
				if (!gameData.hasMessage(215))
					gameData.postMessage(215, String.valueOf(gameData.vars.ints[34]), null);
				break ;

			case 75:
				break;

			case 71:
				{
					Trainee trainee = gameData.trainees[subMode];

					// 各項目の設定を表示
					panels = new Sprite[3];
					frameIndexes = new int[]{2};
					assignSlot(0);

					// 変更前の値
					gridValues = new int[15][3];
					for (int i = 0; i < trainee.values.length; i++)
					{
						gridValues[i][0] = i;
						gridValues[i][1] = trainee.values[i];
					}

					// 上昇量を反映
					{
						// This changes game state: the trainee and every car of the same spec get
						// the increase. Each entry into this mode adds it again.
						int number = Trainee.sequence[tier];
						int vail   = trainee.computeDelta(tier, trainee.progress[tier]);
						int verify = trainee.trainingCount + vail;
						trainee.values[number] += verify;

						// 同じ車種の車にも反映
						for (int i = 0; i < gameData.cars.length; i++)
						{
							Car car = gameData.cars[i];
							if (car != null)
							{
								if (car.specIndex == trainee.specIndex)
									car.statValues[number] += verify;
							}
						}
					}

					// 最終値
					for (int i = 0; i < trainee.values.length; i++)
						gridValues[i][2] = trainee.values[i];

					// 表示する項目のみ残すように調整
					Vector vec = new Vector();
					// Only the first four stats in Trainee.sequence are shown, in sequence order.
					for (int i = 0; i < 4; i++)
					{
						int number = Trainee.sequence[i];
						vec.addElement(gridValues[number]);
					}

					// これを対応付ける
					gridValues = new int[vec.size()][];
					for (int i = 0; i < gridValues.length; i++)
						gridValues[i] = (int[])vec.elementAt(i);
				}
				break;

			case 72:
				// 上昇パラメータの一覧を作成
				panels = new Sprite[3];
				frameIndexes = new int[]{2};
				assignSlot(0);

				choices = new Vector();

				// Each incoming row is {0, trainee id} or {other, product id}. choices gets one
				// comparison table per row, in the same order.
				for (int t = 0; t < gridValues.length; t++)
				{
					int[] information = gridValues[t];
					int[][] tempa;

					if (information[0] == 0)
					{
						Trainee trainee = gameData.trainees[information[1]];

						// 変更前の値
						int[][] summaryValues = new int[15][3];
						for (int i = 0; i < trainee.values.length; i++)
						{
							summaryValues[i][0] = i;
							summaryValues[i][1] = trainee.values[i];
						}

						// 上昇量を反映
						{
							// Like mode 71, this adds the bonus to the trainee and to every car of
							// the same spec each time it runs.
							int[] oplis = trainee.computeBonusTable(trainee.elapsed);

							// 同じ車種の車にも反映
							for (int i = 0; i < oplis.length; i++)
							{
								int idx = Trainee.sequence[i];
								trainee.values[idx] += oplis[i];
								for (int j = 0; j < gameData.cars.length; j++)
								{
									Car car = gameData.cars[j];
									if (car != null && car.specIndex == trainee.specIndex)
										car.statValues[idx] += oplis[i];
								}
							}
						}

						// 現在値
						for (int i = 0; i < trainee.values.length; i++)
							summaryValues[i][2] = trainee.values[i];

						// 表示する項目のみ残すように調整
						Vector vec = new Vector();
						for (int i = 0; i < 4; i++)
						{
							int number = Trainee.sequence[i];
							vec.addElement(summaryValues[number]);
						}

						// これを対応付ける
						tempa = new int[vec.size()][];
						for (int i = 0; i < tempa.length; i++)
							tempa[i] = (int[])vec.elementAt(i);
					}
					else
					{
						Product product = gameData.products[information[1]];

						int[][] summaryValues = new int[15][3];
						for (int i = 0; i < summaryValues.length; i++)
							summaryValues[i][0] = i;

						// 前の段階の値を取得
						int[] levels_1 = product.computeShared(true, product.phase - 1, product.progress);
						for (int i = 0; i < levels_1.length; i++)
							summaryValues[i][1] = levels_1[i];

						// 現在の値を取得
						int[] levels_0 = product.computeShared(true, product.phase, product.progress);
						for (int i = 0; i < levels_0.length; i++)
							summaryValues[i][2] = levels_0[i];

						// 表示条件を満たすかどうかを調べる
						Vector vec = new Vector();
						for (int i = 0; i < summaryValues.length; i++)
						{
							// Rows that are zero both before and after, and stats flagged 0 in
							// Product.entries, are hidden.
							if (summaryValues[i][1] == 0 && summaryValues[i][2] == 0)
								continue ;
							if (Product.entries[i][1] == 0)
								continue ;

							// 追加
							vec.addElement(summaryValues[i]);
						}

						// リスト作成
						tempa = new int[vec.size()][];
						for (int i = 0; i < tempa.length; i++)
							tempa[i] = (int[])vec.elementAt(i);
					}

					// リストに追加
					choices.addElement(tempa);
				}
				break ;

			case 20:
				{
					// リストの作成
					gridValues = new int[(gameData.staff.length >= 2) ? 2 : 1][2];
					for (int i = 0; i < gridValues.length; i++)
						for (int j = 0; j < gridValues.length; j++)
							gridValues[i][j] = -1;

					// 案件の取得
					Project prj = gameData.projects[gameData.vars.ints[25]];
					Appraisal app = prj.currentEntry();

					int idx = 0;
					for (int i = 0; i < 2; i++)
					{
						// ２セット
						int staffIndex, carIndex;
						if (i == 0)
						{
							staffIndex = gameData.vars.ints[30]; carIndex = gameData.vars.ints[31];
						}
						else
						{
							staffIndex = gameData.vars.ints[32]; carIndex = gameData.vars.ints[33];
						}

						if (staffIndex == -1 || carIndex == -1)
							continue ;
	
						// スタッフを検索
						int staffIndex_r = -1;
						// Stored ids are matched by assigned id and owner id. The last match wins,
						// and a set is skipped if either side is not found.
						for (int j = 0; j < gameData.staff.length; j++)
							if (gameData.staff[j].getAssignedId() == staffIndex)
								staffIndex_r = j;

						// 車を検索
						int carIndex_r = -1;
						for (int j = 0; j < gameData.cars.length; j++)
							if (gameData.cars[j] != null && gameData.cars[j].ownerId == carIndex)
								carIndex_r = j;

						if (staffIndex_r != -1 && carIndex_r != -1)
						{
							gridValues[idx][0] = carIndex_r; gridValues[idx][1] = staffIndex_r;
							idx += 1;
						}
					}

					// 要素が無い場合に備えてデフォルトとなるスタッフ＆車の組み合わせを計算
					if (idx == 0)
					{
						int max = Integer.MIN_VALUE; int staffIndex = -1;
						for (int j = 0; j < gameData.staff.length; j++)
						{
							Staff staff = gameData.staff[j];
							if (staff.mentorId != -1)
							{
								int vail = staff.getStatValue(0) + staff.getStatValue(2);
									vail += staff.getStatValue(4);
								if (max < vail)
									{ staffIndex = j; max = vail; }
							}
						}

						int ret  = Integer.MIN_VALUE; int carIndex = -1;
						for (int j = 0; j < gameData.cars.length; j++)
						{
							Car car = gameData.cars[j];
							if (car == null)
								continue ;

							// 適性による評価値を計算
							int B = car.getStat(0) + car.getStat(1) + car.getStat(2);
								B = (B * car.upgradeLevel) / car.getStat(3);

							int eval = (car.getStat(app.tier + 11) * B) / 100;

							if (ret < eval)
								{ carIndex = j; ret = eval; }
						}
						gridValues[0][0] = carIndex; gridValues[0][1] = staffIndex;
					}

					// タブを埋める
					targets    = new int[2];
					// targets[1] is twice the number of rows.
					targets[0] = 1; targets[1] = gridValues.length * 2;
				}
				break ;

			case 57:
				{
					// 選択肢の配置
					Staff staff = null;
					if (targetIndex != -1)
						staff = gameData.staff[targetIndex];

					// タブ構成
					Vector vec = new Vector();

					if (subMode == 1)
					{
						vec.addElement(new Integer(4)); vec.addElement(new Integer(0));
						vec.addElement(new Integer(1));
					}
					else
					{
						vec.addElement(new Integer(0));
						vec.addElement(new Integer(3)); vec.addElement(new Integer(4));
					}
					altTargets = GameData.toIntArray(vec);

					// デフォルトのメニュー構成を取得
					vec = new Vector();

					// スタッフ指定時
					if (staff != null)
					{
						// Negative ids are markers, not staff. They are -10 and -15 for headings,
						// -1 for no mentor, -2 for a free team slot, and -100 - i for team i's
						// heading.
						vec.addElement(new Integer(-10));

						// チームの親を追加
						if (staff.mentorId == -1)
							vec.addElement(new Integer(-1));
						else
							vec.addElement(new Integer(staff.mentorId));

						vec.addElement(new Integer(-15));

						// 子スタッフ
						for (int j = 0; j < staff.teamIds.size(); j++)
							vec.addElement(staff.teamIds.elementAt(j));

						// チーム構成員の追加
						if (staff.teamIds.size() < gameData.teamCapacity())
							vec.addElement(new Integer(-2));
					}
					else
					{
						for (int i = 0; i < gameData.staff.length; i++)
						if (gameData.staff[i].teamSize() != 0)
						{
							Staff staffEx = gameData.staff[i];

							// チームの見出し
							if (gameData.staff.length > 1)
								vec.addElement(new Integer(-100 - i));

							// 親スタッフ
							if (subMode != 1)
							{
								if (staffEx.mentorId != -1)
									vec.addElement(new Integer(staffEx.mentorId));
							}

							// 子スタッフ
							for (int j = 0; j < staffEx.teamIds.size(); j++)
								vec.addElement(staffEx.teamIds.elementAt(j));
						}
					}

					// 項目数カウント
					targets = GameData.toIntArray(vec);

					// デフォルト選択位置を検索
					for (int i = 0; i < targets.length; i++)
						if (targets[i] > -10)
							{ cursor = i; break; }

					// 要素数が１以下なら先頭
					if (targets.length <= 1)
						cursor = 0;
				}
				break;

			case 60:
				{
					int numEcoShitt = 0;
					int numTransport = 0;
					Vector vec = new Vector();
					for (int i = 0; i < gameData.supporters.length; i++)
					{
						Supporter supporter = gameData.supporters[i];
						if (supporter.status != 0 &&
							supporter.phase == -1 &&
							supporter.slot >= 0)
						{
							// 種類による絞り込み
							if (targetIndex == 1 && !supporter.hasTrait(4)) continue ;
							if (targetIndex == 2 && !supporter.hasTrait(8)) continue ;

							// 必要な状態を確認
							if (supporter.hasTrait(8) && !BitUtil.has(gameData.vars.ints[6], 16)) continue ;
							vec.addElement(new Integer(i));
						}
					}
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							// 優先度を算出
							int value0 = gameData.supporters[targets[t-1]].energy;
								value0 += gameData.supporters[targets[t-1]].hasTrait(4) ? 1000000 : 0;
								value0 += gameData.supporters[targets[t-1]].activated ? 100000000 : 0;
							int value1 = gameData.supporters[targets[t]].energy;
								value1 += gameData.supporters[targets[t]].hasTrait(4) ? 1000000 : 0; 
								value1 += gameData.supporters[targets[t]].activated ? 100000000 : 0;

							if (value0 < value1)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}

					// 種類ごとの人数を算出
					for (int i = 0; i < targets.length; i++)
					if (targets[i] >= 0)
					{
						if (gameData.supporters[targets[i]].hasTrait(4))
							numEcoShitt += 1;
						else
							numTransport++;
					}

					levels = new int[gameData.supporters.length];

					vec = new Vector();
					vec.addElement(new Integer(5)); vec.addElement(new Integer(3));
					altTargets = GameData.toIntArray(vec);

					vec = new Vector();
					// For targetIndex 0 the flat list is regrouped under the -10 and -15 headings.
					// cursor 1 lands on the first entry after the first heading. Other values of
					// targetIndex keep the flat sorted list.
					if (targetIndex == 0)
					{
						// ドライバー
						if (numEcoShitt > 0)
							{ vec.addElement(new Integer(-10));

							for (int i = 0; i < targets.length; i++)
								if (gameData.supporters[targets[i]].hasTrait(4))
									vec.addElement(new Integer(targets[i]));
							}

						// メカニック
						if (numTransport > 0)
							{ vec.addElement(new Integer(-15));

							for (int i = 0; i < targets.length; i++)
								if (gameData.supporters[targets[i]].hasTrait(8))
									vec.addElement(new Integer(targets[i]));
							}

						// 項目数カウント
						targets = GameData.toIntArray(vec);

						// デフォルト選択位置
						cursor = 1;
					}

					// ＨＥＬＰメッセージ
					if (!gameData.hasMessage(206))
					{
						if (numTransport > 0)
						{
							gameData.postMessage(206, String.valueOf(gameData.teamCapacity()), null);
						}
					}

					if (!gameData.hasMessage(203) && !gameData.hasMessage(256))
					{
						// ＨＥＬＰメッセージ表示
						String str = "";
						if (numEcoShitt > 0)
							str = "" + formatCount("ﾄﾞﾗｲﾊﾞｰが <0>人", numEcoShitt);
						if (numTransport > 0)
						{
							if (numEcoShitt > 0)
								str += translateText("と、");
							str += formatCount("ﾒｶﾆｯｸが <0>人", numTransport);
						}

						// Filtering for trait 8 with no mechanics found uses message 256 instead
						// of 203.
						if (targetIndex == 2 && numTransport == 0)
							gameData.postMessage(256, str, null);
						else
							gameData.postMessage(203, str, null);
					}
				}
				break;

			case 22:
				{
					entries = new Vector();

					// リストアップ
					for (int i = 0; i < gameData.staff.length; i++)
						for (int j = 0; j < gameData.staff[i].teamIds.size(); j++)
						{
							int ids = ((Integer)gameData.staff[i].teamIds.elementAt(j)).intValue();

							// エリア設定
							int count = entries.size(), xpos = (count / 2 * 5 * 4) + (count % 2 * 3 * 4), ypos = count % 2 * -8;
							entries.addElement(new int[]{ids, xpos, ypos});
						}

					// 親も追加
					for (int i = 0, idx = 1, idy = (entries.size() + 1) / 2; i < gameData.staff.length; i++)
					{
						if (gameData.staff[i].mentorId != -1)
							{ entries.addElement(new int[]{gameData.staff[i].mentorId,
								(5 * 4) * (idy + idx), 0}); idx++; }
					}

					// 移動範囲の決定
					this.targets = new int[] { ((int[])entries.firstElement())[1] - 8,
										 ((int[])entries.lastElement())[1] + 8, };
				}
				break;

			case 33:
				{
					Vector vec = new Vector();
					for (int i = 0; i < gameData.supporters.length; i++)
					{
						Supporter supporter = gameData.supporters[i];

						if (supporter.phase != -1) continue ;
						if (!supporter.hasTrait(8)) continue ;
						if (supporter.status == 0) continue ;

						// カウント
						vec.addElement(new Integer(i));
					}
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							if (gameData.supporters[targets[t-1]].energy < gameData.supporters[targets[t]].energy)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}
				}
				break;

			case 23:
				{
					Vector vec = new Vector();
					for (int i = 0; i < gameData.supporters.length; i++)
					{
						Supporter supporter = gameData.supporters[i];

						if (supporter.phase != -1) continue ;
						if (!supporter.hasTrait(4)) continue ;
						if (supporter.status == 0) continue ;

						// カウント
						vec.addElement(new Integer(i));
					}
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							if (gameData.supporters[targets[t-1]].energy < gameData.supporters[targets[t]].energy)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}
				}
				break;

			case 34:
				{
					Staff staff = this.gameData.staff[this.count];
					Vector vec = new Vector();

					// チームメンバー一覧を作成
					for (int i = 0; i < staff.teamIds.size(); i++)
					{
						int ids = ((Integer)staff.teamIds.elementAt(i)).intValue();

						// カウント
						vec.addElement(new Integer(ids));
					}

					// 項目数カウント
					targets = GameData.toIntArray(vec);
				}
				break ;

			case 43:
				{
					Staff staff = this.gameData.staff[this.count];

					// タブ構成
					Vector vec = new Vector();

					vec.addElement(new Integer(0));
					vec.addElement(new Integer(3));
					vec.addElement(new Integer(4));
					altTargets = GameData.toIntArray(vec);

					// デフォルトのメニュー構成を取得
					vec = new Vector();

					// 親を追加
					if (staff.mentorId == -1)
						vec.addElement(new Integer(-1));
					else
						vec.addElement(new Integer(staff.mentorId));

					// 子スタッフ
					for (int i = 0; i < staff.teamIds.size(); i++)
						vec.addElement(staff.teamIds.elementAt(i));

					// チーム構成員の追加
					if (staff.teamIds.size() < gameData.teamCapacity())
						vec.addElement(new Integer(-2));

					// 項目数カウント
					targets = GameData.toIntArray(vec);
				}
				break;

			case 31:
				{
					// リストを作成
					Vector vec = new Vector();
					for (int i = 0; i < this.gameData.trainees.length; i++)
						if (this.gameData.trainees[i].phase == 1)
							vec.addElement(new Integer(i));
					targets = GameData.toIntArray(vec);

					vec = new Vector();
					for (int i = 0; i < this.gameData.facilities.length; i++)
						if (this.gameData.facilities[i].status == 1)
							vec.addElement(new Integer(i));
					altTargets = GameData.toIntArray(vec);

					// 設定値を構成
					levels = new int[2];
				}
				break;

			case 32:
			case 79:
				{
					// 先頭が全体項目なら並べ替えから外す
					int start = 0;
					// The caller must supply a non-empty targets array. A leading -1 is the
					// combined entry; it stays first and is skipped when grouping.
					if (targets[0] == -1)
						start = 1;

					// 種類と順位でソート
					for (int i = start; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
							if (gameData.products[targets[t-1]].typeId * 100 - gameData.products[targets[t-1]].rank >
								gameData.products[targets[t+0]].typeId * 100 - gameData.products[targets[t+0]].rank)
							{
								int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp;
							}

					// 部門ごとにリストアップ
					Vector vca = new Vector();
					Vector vcb = new Vector();
					for (int i = 0; i < gameData.departments.length; i++)
					{
						Vector vcc = new Vector();
						for (int j = 0; j < targets.length; j++)
						{
							int id = targets[j];
							if (id != -1 && gameData.products[id].typeId == i)
								vcc.addElement(new Integer(id));
						}

						// 情報を格納
						if (vcc.size() > 0)
						{
							vcb.addElement(new Integer(i));
							vca.addElement(GameData.toIntArray(vcc));
						}
					}

					// 全体をまとめる
					gridValues = new int[vca.size() + 1][];
					// Row 0 keeps the sorted incoming list, including the leading -1 if present,
					// so the cursor search below indexes into that list.
					gridValues[0] = targets;
					targets   = new int[vca.size() + 1];
					targets[0] = -1;

					for (int i = 0; i < vca.size(); i++)
					{
						targets[i+1]     = ((Integer)vcb.elementAt(i)).intValue();
						gridValues[i+1] = (int[])vca.elementAt(i);
					}

					// 選択中の項目にカーソルを合わせる
					for (int i = 0; i < gridValues[0].length; i++)
						if (gridValues[0][i] == targetIndex)
							{ cursor = i; break; }

					levels = new int[vca.size() + 1];
					ages  = new int[vca.size() + 1];
					// levels and ages store cursor and scroll per tab. The combined tab starts at
					// the selected item.
					levels[0] = cursor;
					computeScroll(gridValues[0].length, 5, levels[0]);
					ages[0] = scrollOffset;
				}
				break;

			case 29:
				{
					Vector vec = new Vector();
					for (int i = 0; i < gameData.research.length; i++)
						if (gameData.research[i].difficulty == 1 && gameData.research[i].phase == 1)
							vec.addElement(new Integer(i));
					targets = GameData.toIntArray(vec);

					// 一覧表示順の配置
					for (int i = 0; i < targets.length - 1; i++)
						for (int t = targets.length - 1; t > i; t--)
						{
							int value0 = targets[t-1];
								value0 += gameData.research[value0].phase == 1 ? 1000 : 0;
							int value1 = targets[t];
								value1 += gameData.research[value1].phase == 1 ? 1000 : 0;
							if (value0 > value1)
								{ int tmp = targets[t]; targets[t] = targets[t-1]; targets[t-1] = tmp; }
						}

					// 設定値を構成
					altTargets = new int[gameData.research.length];
				}
				break;
			
			case 27:
				altTargets = new int[gameData.industries.length];
				break;
			
			case 68:
				{
					Car car = this.gameData.staff[this.targetIndex].desk;
					Trainee trainee = car.getSpec();

					// 各項目の設定を表示
					panels = new Sprite[3];
					frameIndexes = new int[]{2};
					assignSlot(0);

					targets  = new int[3];
					altTargets = new int[3];

					// 現在値と基準値
					int[] tmpa = new int[]
					{
						car.statValues[0] + car.statValues[1] + car.statValues[2],
						trainee.computeStat(car.slotIndex, 0) + trainee.computeStat(car.slotIndex, 1) + trainee.computeStat(car.slotIndex, 2),
					};
					levels = tmpa;
				}
				break;

			case 69:
				{
					Car car = this.gameData.staff[this.targetIndex].desk;
					car.getSpec();

					// 各項目の設定を表示
					panels = new Sprite[3];
					frameIndexes = new int[]{2};
					assignSlot(0);

					// The caller must set ages to part indices. levels becomes {summed part
					// values, 100 per part}.
					targets  = new int[ages.length];
					altTargets = new int[ages.length];

					// 現在値と基準値
					int[] tmpa = new int[]
					{
						0,
						ages.length * 100,
					};
					for (int i = 0; i < ages.length; i++)
						tmpa[0] += car.parts[ages[i]][3];
					levels = tmpa;
				}
				break;

			case 70:
				{
					panels = new Sprite[3];
					frameIndexes = new int[]{2};
					assignSlot(0);

					Product product = gameData.products[subMode];

					gridValues = new int[15][3];
					for (int i = 0; i < gridValues.length; i++)
						gridValues[i][0] = i;

					// 前回の値を取得
					int[] levels_0 = product.computeShared(true, product.phase, product.progress - 1);
					for (int i = 0; i < levels_0.length; i++)
						gridValues[i][1] = levels_0[i];

					// 現在の値を取得
					int[] levels_1 = product.computeShared(true, product.phase, product.progress);
					for (int i = 0; i < levels_1.length; i++)
						gridValues[i][2] = levels_1[i];

					// 表示条件を満たすかどうかを調べる
					Vector vec = new Vector();
					for (int i = 0; i < gridValues.length; i++)
					{
						if (gridValues[i][1] == 0 && gridValues[i][2] == 0)
							continue ;
						if (Product.entries[i][1] == 0)
							continue ;

						vec.addElement(gridValues[i]);
					}

					// リスト作成
					gridValues = new int[vec.size()][];
					for (int i = 0; i < gridValues.length; i++)
						gridValues[i] = (int[])vec.elementAt(i);

					// ヘルプ
					if (!gameData.hasMessage(261))
						gameData.postMessage(261, null, null);
				}
				break ;

			case 53:
				{
					panels = new Sprite[3];
					frameIndexes = new int[]{2};
					assignSlot(0);
					heldKey = 5;
				}
				break;

			case 65:
				{
					// 現在のプロジェクトを取得
					int prjIndex = gameData.vars.ints[25];
					Project prj = this.gameData.projects[prjIndex];

					// 選択中のサポーターを取得
					Supporter supporter = gameData.supporters[selected.levelIndex];
				
					// 選択中の車を取得
					Car car = selected.profile;
					int base  = car.getStat(9);

					int[] equipIdx = {0, 2, 4};
					gridValues = new int[3][2];
					targets  = new int[3];
					baseStats = new int[3];

					for (int j = 0; j < targets.length; j++)
					{
						// Halved skill is damped above 30 and again above 60. For example, stat
						// 140 gives 70, then 50. Stat 200 gives 100, then 65, then 62.
						int expertise = supporter.currentStats[equipIdx[j]] / 2;
						if (expertise > 30) expertise = 30 + ((expertise - 30) / 2);
						if (expertise > 60) expertise = 60 + ((expertise - 60) / 2);

						// 上昇幅の下限と上限
						gridValues[j][0] = (expertise * (80 + base)) / 100;
						gridValues[j][1] = (expertise * 120) / 100;

						if (supporter.targetValue < 60)
							gridValues[j][1] = (gridValues[j][1] * 110) / 100;
						else
						if (supporter.targetValue < 30)
							gridValues[j][1] = (gridValues[j][1] * 100) / 100;

						// This keeps every range at least 1 wide, so the division at the
						// percentage step below never divides by zero.
						if (gridValues[j][0] >= gridValues[j][1])
							gridValues[j][0] = gridValues[j][1] - 1;

						// ベース性能からの上昇
						gridValues[j][0] += base / 2;
						gridValues[j][1] += base / 2;
					}


					// 上昇分の決定
					for (int j = 0; j < 100; j++)
					{
						for (int t = 0; t < targets.length; t++)
							targets[t] = gridValues[t][0] + GameData.randomInt(gridValues[t][1] - gridValues[t][0]);

						// 比較（各項目ごとの内分を取った上でその平均）
						int r = 0;
						for (int i = 0; i < gridValues.length; i++)
						{
							int impl = ((targets[i] - gridValues[i][0]) * 100) / (gridValues[i][1] - gridValues[i][0]);
							r += impl;
						}

						// r is the average position within the ranges, in percent. It maps to rank
						// 0 below 30, 1 below 65, 2 below 95, and 3 otherwise.
						r = r / gridValues.length;

						// ランクを決定
						if (r < 30)
							phase2 = 0;
						else if (r < 65)
							phase2 = 1;
						else if (r < 95)
							phase2 = 2;
						else
							phase2 = 3;

						// 最低ランクの連続回数を更新
						if (phase2 == 0)
							gameData.vars.ints[35] += 1;
						else
							gameData.vars.ints[35] = 0;

						// 最低ランクが続く場合は引き直す
						if (gameData.vars.ints[35] <= 1 ||
							supporter.targetValue < 60)
							break ;
					}

					// 算出された値を設定
					for (int i = 0; i < 3; i++)
						car.statMods[i] = targets[i];

					// 現在の速度を確定させる
					selected.maxSpeed = selected.estimateSpeed(false);
	
					// 評価を記録
					selectedIndex = Appraisal.score(prj, 0, car, true);
					subMode = 40;
					cursor2 = 0;

					ages = new int[gridValues.length];

					if (supporter.trainingSlot != -1)
						actionMode = 1;
					
					// ＨＥＬＰ
					if (!gameData.hasMessage(208))
						gameData.postMessage(208, translateText(supporter.name), null);

					// This returns directly instead of breaking, with the same result as the end
					// of the method.
					return true;
				}

			case 54:
				{
					// 車の一覧を作成
					Vector vec = new Vector();
					for (int i = 0; i < gameData.cars.length; i++)
						vec.addElement(new Integer(i));

					// 項目数カウント
					targets = GameData.toIntArray(vec);
				}
				break;

			case 52:
				break;

			default:
				break;
		}
		return true;
	}
}
