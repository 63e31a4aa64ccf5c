package app.form;

import app.game.ButtonDrawer;
import app.model.Product;
import app.model.Source;
import app.model.Trainee;
import app.ride.Car;
import app.ride.Staff;
import widget.GameData;

import java.util.Vector;

import ralrarex.android.input.KeySet;
import ralrarex.android.motion.Easing;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.TextPainter;
import ralrarex.android.util.StringUtil;
import ralrarex.android.util.TextUtil;

public final class GameMenuScreen extends BaseForm {
	public int[] targets;
	public int[] altTargets;
	public int[] levels;
	public int[] ages;
	public int[][] gridValues;
	public Vector choices;
	public Vector items2;
	public int cardIndex;
	public int subMode;
	public int tier;
	private String[] messageLines;
	private int[] panelIndices;
	private SpriteSheet[] panels;
	private int paintFrame;
	private int animFrame;
	private int waitFrame;
	private String[] buttonLabels;
	public int count;
	public int phase2;
	public String title;
	public int cursor2;
	public Source source;
	public int level;
	public int bonus = 0;
	public int activeSlot = -1;
	public int mode;
	private int cursor;
	private int baseY;
	private int baseX;

	/**
	 * メッセージとボタンの文字列を設定する。
	 * ボタンの文字列はタブ区切りで、空の場合は「了解」になる。
	 */
	private void setContent(final String designerName, final String shopName) {
		// Resetting offsets and cursor keeps positions from previous content from carrying over.
		this.baseY = 0;
		this.baseX = 0;
		this.cursor = 0;
		this.title = designerName;
		this.buttonLabels = StringUtil.split(
				TextUtil.normalize(shopName.length() == 0 ? "\u4e86\u89e3" : shopName, false), "\t", true);
	}

	/**
	 * 開発・改良・分解・ペイントの結果ウィンドウを描画する
	 * @param paint 描画対象
	 */
	private void paintResult(final Graphics paint) {
		// Modes 68 and 69 fall to the last branch, 70 to 72 to the improvement branch, 73 and 76
		// to their own screens, and every other mode to drawContent.
		if (this.mode != 68 && this.mode != 69) {
			if (this.mode != 70 && this.mode != 71 && this.mode != 72) {
				if (this.mode == 73) {
					// 「車の分解」スクリーン
					if (GameData.isWindowReady(this)) {
						final Car car = this.gameData.cars[this.cardIndex];
						final int[] panelBounds = this.drawPanel(paint, 203, 186,
								"\u8eca\u306e\u5206\u89e3", 8, 24, 8, 4);

						// 車種名
						final int nameY = panelBounds[4] - 16;
						paint.setColor(Graphics.rgb(30, 30, 30));
						paint.drawString(car.name, 120.0F, nameY, 2);

						// フレーム
						final int panelIndex = this.panelIndices[this.cursor2];
						this.panels[panelIndex].sprites[0].draw(paint, panelBounds[7] + 4, panelBounds[4] + 4,
								this.panels[panelIndex].image, 0);
						// The frame interior starts 4px below panelBounds[4]. For example,
						// panelBounds[4] = 50 gives baseLine 133 and the car at y 118.
						final int baseLine = panelBounds[4] + 4 + 79;
						this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39, 1);

						// 車(分解アニメーション)
						if (this.animFrame < 50) {
							this.gameData.drawCar(paint, 120, baseLine - 39 + 24, car.getSpec(), 4, car.flags, -1, 0);
						} else {
							final int frame = (this.animFrame - 50) / 2;
							if (frame < this.gameData.uiSprites.sprites[54].frameCount()) {
								this.gameData.uiSprites.draw(paint, 120.0F, baseLine - 39 + 24 - 12, 54, frame);
							}
						}

						// 取り出したポイントの表示
						if (this.animFrame >= 58) {
							final int elapsed = this.animFrame - 58;
							final int popY = baseLine - 30;
							int y;
							// The step argument is elapsed + 3 for the first 7 ticks and elapsed -
							// 7 after, so the falling curve starts at step 0 when elapsed is 7.
							if (elapsed < 7) {
								y = popY + Easing.interpolate(0, -25, 10, elapsed + 3, 80);
							} else {
								y = popY + Easing.interpolate(-25, 0, 10, elapsed - 7, -80);
							}
							// The displayed count rises from 0 to count over 17 ticks.
							final int shown = Easing.interpolate(0, this.count, 17, elapsed, 0);
							this.gameData.uiSprites.draw(paint, 103.0F, y, 45);
							this.gameData.drawNumber(paint, (long) shown, 123, y + 2, 2);
						}

						// 作業する人物
						if (this.targets.length > 0) {
							final int personId = this.targets[0];
							int x = 133;
							int y = baseLine - 10;
							int motion = 14;
							int frame;
							// Worker timeline: during 0-19 it is at x133 with frames 6/7,
							// switching every 5 ticks. During 20-39 it is at x104, 4px lower, with
							// frames 0/1. During 40-64 it stands at x95 on frame 0 of motion 10,
							// and after 64 that motion plays. For example, frame 27 gives 27/5 % 2
							// = 1.
							if (this.animFrame < 40) {
								if (this.animFrame < 20) {
									frame = this.animFrame / 5 % 2 + 6;
								} else {
									x = 104;
									y += 4;
									frame = this.animFrame / 5 % 2 + 0;
								}
							} else if (this.animFrame > 64) {
								motion = 10;
								frame = this.gameData.motionFrame(10, this.animFrame - 64);
								x = 95;
								y += 6;
							} else {
								motion = 10;
								frame = 0;
								x = 95;
								y += 6;
							}
							this.gameData.drawPerson(paint, x, y, motion, frame, personId, 8,
									this.gameData.companies[0].colorId);
						}

						// 結果メッセージ(上から徐々に表示)
						final int messageY = baseLine + 14;
						// The message is revealed downwards from frame 76 at 3px per tick, capped
						// at 32px. For example, frame 80 gives 15px, and from frame 86 it is fully
						// shown.
						final int clipHeight = GameData.min((this.animFrame - 75) * 3, 32);
						if (clipHeight > 0) {
							paint.setClip(0.0F, messageY, 240.0F, clipHeight);
							TextPainter.drawWrapped(paint, this.translateWithCount(
									"\u7814\u7a76\uff83\uff9e\uff70\uff80\u3092 <co=0066cc><0>\uff8e\uff9f\uff72\uff9d\uff84</co>\n\u53d6\u308a\u51fa\u3057\u307e\u3057\u305f!!",
									this.count), panelBounds[7] + 5, messageY, panelBounds[5] - panelBounds[7] - 10, 28.0F,
									Graphics.rgb(30, 30, 30), 4, 2);
							// Cleared here so the clip does not cut later drawing in this frame.
							paint.clearClip();
						}

						// 「分析中」表記
						if (this.animFrame < 45) {
							paint.setColor(Graphics.rgb(30, 30, 30));
							paint.drawString("\u5206\u6790\u4e2d\u2026", 120.0F, messageY + 6, 2);
						}

						// phase2 == 1 adds the advance marker at the panel's top-right corner.
						if (this.phase2 == 1) {
							this.gameData.uiSprites.sprites[4].draw(paint, panelBounds[5] - 5, panelBounds[2] - 5,
									this.gameData.uiSprites.image);
						}
						ButtonDrawer.setMode(4);
					}
				} else if (this.mode == 76) {
					// 「車のペイント」スクリーン
					final Car car = this.gameData.cars[this.cardIndex];
					// Unlike the other screens, this one draws without waiting for isWindowReady.
					final int[] panelBounds = this.drawPanelWithFlags(paint, 154, 138,
							"\u30da\u30a4\u30f3\u30c8", 8, 21, 60, this.cursor2, this.targets.length);

					// 車
					final int carTop = panelBounds[4] + 10;
					// The preview uses the selected paint targets[cursor2] rather than the car's
					// current flags, so cursor2 must index targets.
					this.gameData.drawCar(paint, 120, carTop + 35, car.getSpec(), 2, this.targets[this.cursor2], -1,
							this.paintFrame, car.getSpeedLimit());

					// 色名
					final int nameY = panelBounds[6] - 18 - 16;
					paint.setColor(Graphics.rgb(30, 30, 30));
					paint.drawString(GameData.paintNames[this.targets[this.cursor2]], 120.0F, nameY, 2);

					// 費用
					final int costY = nameY + 16;
					paint.setColor(Graphics.rgb(60, 100, 200));
					paint.drawString("\u8cbb\u7528", 115.0F, costY, 4);
					final int cost = GameData.paintCosts[this.targets[this.cursor2]];
					paint.setColor(Graphics.rgb(30, 30, 30));
					// When the selected paint is already on the car, dashes replace the cost.
					if (car.flags == this.targets[this.cursor2]) {
						paint.drawString("----", 125.0F, (float) costY);
					} else {
						// 所持金が足りない場合は赤字
						if (cost > this.gameData.finance.funds[0]) {
							paint.setColor(Graphics.rgb(255, 0, 0));
						}
						paint.drawString(this.formatAmount("\u4e07", (long) cost), 125.0F, (float) costY);
					}

					// 説明
					final int hintY = panelBounds[6] + 4;
					paint.setColor(Graphics.rgb(60, 100, 200));
					paint.drawString("\u30bf\u30c3\u30c1\u3067\uff8d\uff9f\uff72\uff9d\uff84\u3057\u307e\u3059", 120.0F,
							hintY, 2);
					ButtonDrawer.setKeys(KeySet.of(2));
				} else {
					this.drawContent(paint);
				}
			} else {
				// 改良結果・レベルアップのスクリーン
				if (GameData.isWindowReady(this)) {
					Trainee trainee = null;
					Product product = null;
					int colorId = this.gameData.companies[0].colorId;
					String heading;
					int[][] rows;
					int personId;
					// In mode 72 the first element of choices is {kind, index, color}, where kind
					// 0 selects a trainee and any other kind selects a product. Modes 70 and 71
					// use the best member of staff cardIndex, and subMode indexes products in mode
					// 70 or trainees in mode 71.
					if (this.mode == 72) {
						final int[] target = (int[]) this.choices.firstElement();
						personId = this.cardIndex;
						if (target[0] == 0) {
							trainee = this.gameData.trainees[target[1]];
							colorId = target[2];
						} else {
							product = this.gameData.products[target[1]];
						}
						heading = "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7";
						rows = (int[][]) this.items2.firstElement();
					} else {
						personId = this.gameData.staffs[this.cardIndex].pickBestMember();
						if (this.mode == 70) {
							product = this.gameData.products[this.subMode];
							trainee = null;
						} else {
							trainee = this.gameData.trainees[this.subMode];
							product = null;
						}
						heading = product != null ? "\u30d1\u30fc\u30c4\u306e\u6539\u826f\u7d50\u679c"
								: "\u8eca\u7a2e\u306e\u6539\u826f\u7d50\u679c";
						rows = this.gridValues;
					}

					// ベースフレームの描画
					final int[] panelBounds = this.drawPanel(paint, 203, 186, heading, 8, 24, 21, 4);

					// 車種/パーツ名の表示
					final int nameY = panelBounds[4] - 16;
					paint.setColor(Graphics.rgb(30, 30, 30));
					if (product != null) {
						final int phase = product.phase;
						paint.drawString(product.getDisplayName(), 120.0F, nameY, 2);
					} else if (trainee != null) {
						final int elapsed = trainee.elapsed;
						paint.drawString(trainee.getName(), 120.0F, nameY, 2);
					}

					final int panelIndex = this.panelIndices[this.cursor2];
					this.panels[panelIndex].sprites[0].draw(paint, panelBounds[7] + 4, panelBounds[4] + 4,
							this.panels[panelIndex].image, 0);
					final int baseLine = panelBounds[4] + 4 + 79;
					this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39, 1);
					if (trainee != null) {
						this.gameData.drawCar(paint, 120, baseLine - 39 + 24, trainee, 4, colorId, -1, 0);
					} else if (product != null) {
						this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39 + 24, 3);
						this.gameData.uiSprites.draw(paint, 112.0F,
								baseLine - 39 + 24 - 13 + product.getDef().height / 2, 8, product.getKind(), 1);
					}

					// 作業する人物
					final int personY = baseLine - 10;
					int motion = 14;
					int frame;
					// Before frame 64 the worker alternates frames 6 and 7. At exactly 64 it holds
					// frame 0 of motion 10, and after that motion 10 plays.
					if (this.animFrame < 64) {
						frame = this.animFrame / GameData.motionTable[14][1] % 2 + 6;
					} else if (this.animFrame > 64) {
						motion = 10;
						frame = this.gameData.motionFrame(10, this.animFrame - 64);
					} else {
						motion = 10;
						frame = 0;
					}
					this.gameData.drawPerson(paint, 133, personY, motion, frame, personId, 0,
							this.gameData.companies[0].colorId);
					// The level-up badge rises 25px starting from frame 40.
					if (this.mode == 72 && this.animFrame >= 40) {
						final int elapsed = this.animFrame - 40;
						this.gameData.uiSprites.draw(paint, 120.0F,
								baseLine - 30 - Easing.interpolate(0, 25, 10, elapsed, 90), 56);
					}
					// Effect sprite 32 plays at half rate from frame 24 and stops drawing once its
					// frames run out.
					if (this.animFrame >= 24) {
						final int effectFrame = (this.animFrame - 24) / 2;
						if (effectFrame < this.gameData.effectSprites.sprites[32].frameCount()) {
							this.gameData.effectSprites.draw(paint, 120.0F, baseLine - 22, 32, effectFrame);
						}
					}

					int rowTop = baseLine + 7;
					if (rows != null) {
						// 項目の列数
						int columns = 2;
						if (product != null) {
							columns = GameData.min(rows.length, 3);
							if (rows.length == 4) {
								columns = 2;
							}
							if (rows.length <= 3) {
								rowTop += 6;
							}
						}
						// 項目ループ
						for (int k = 0; k < rows.length; k++) {
							int[] column;
							if (product != null) {
								column = this.gameData.columnBounds(panelBounds[7] + 7, panelBounds[5] - 7, 5,
										k % columns, columns);
							} else if (trainee != null) {
								column = this.gameData.columnBounds(panelBounds[7] + 30, panelBounds[5] - 30, 10,
										k % columns, columns);
							} else {
								column = null;
							}
							int rowY = k / columns * 17 + rowTop;
							// With five or more product rows, the item at k == columns - 1 drops
							// one line. With 5 rows and 3 columns, the first line holds two items
							// and the second holds three.
							if (product != null && k == columns - 1 && rows.length >= 5) {
								rowY += 17;
							}
							String label = "";
							if (product != null) {
								label = Product.labels[rows[k][0]];
							} else if (trainee != null) {
								label = Trainee.statNamesShort[Trainee.sequence[rows[k][0]]];
							}
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString(label, (float) column[0], (float) rowY);
							if (this.animFrame >= 24) {
								int elapsed = this.animFrame - 24;
								// rows[k] holds {label index, old value, new value}, so diff is
								// new minus old.
								final int diff = rows[k][2] - rows[k][1];
								// An unchanged value appears only after elapsed 39, together with
								// the changed values' scroll.
								if (diff == 0) {
									if (elapsed > 39) {
										paint.setColor(Graphics.rgb(30, 30, 30));
										paint.drawString(String.valueOf(rows[k][2]), column[1], rowY, 4);
									}
								} else {
									// 増減値の点滅
									if (elapsed < 10 || 20 < elapsed && elapsed < 40) {
										if (diff < 0) {
											paint.setColor(Graphics.rgb(255, 0, 0));
											paint.drawString(String.valueOf(diff), column[1], rowY, 4);
										} else if (diff > 0) {
											paint.setColor(Graphics.rgb(0, 0, 255));
											paint.drawString("+" + diff, column[1], rowY, 4);
										}
									}
									// 新しい値を下からスクロール表示
									if (40 < elapsed) {
										paint.pushClip(0.0F, rowY, 240.0F, 12.0F);
										paint.setColor(Graphics.rgb(30, 30, 30));
										if (diff < 0) {
											paint.setColor(Graphics.rgb(255, 0, 0));
										} else if (diff > 0) {
											paint.setColor(Graphics.rgb(0, 0, 255));
										}
										final String value = String.valueOf(rows[k][2]);
										final float valueX = column[1];
										elapsed -= 40;
										paint.drawString(value, valueX, Easing.interpolate(12, 0, 12, elapsed, 0) + rowY, 4);
										paint.popClip();
									}
								}
							}
						}
						final int footerY = panelBounds[6] + 4;
						if (this.phase2 == 1) {
							paint.setColor(Graphics.rgb(30, 30, 30));
							if (this.mode == 70) {
								int total = 0;
								// The total is read from grid row progress - 1, so progress must
								// be at least 1 here. A positive total selects the stronger
								// message.
								for (int n = 0; n < product.grid[product.progress - 1].length; n++) {
									total += product.grid[product.progress - 1][n];
								}
								if (total > 0) {
									paint.drawString("\u6027\u80fd\u304c\u5927\u304d\u304f\u5411\u4e0a\u3057\u307e\u3057\u305f!!",
											120.0F, footerY, 2);
								} else {
									paint.drawString("\u6027\u80fd\u304c\u5411\u4e0a\u3057\u307e\u3057\u305f!!", 120.0F, footerY, 2);
								}
							} else if (this.mode == 71) {
								if (trainee.trainingCount > 0) {
									paint.drawString(this.formatWithText("<0>\u304c\u5927\u304d\u304f\u5411\u4e0a\u3057\u307e\u3057\u305f!!",
											TextUtil.escape(Trainee.statNamesShort[Trainee.sequence[this.tier]])), 120.0F, footerY, 2);
								} else {
									paint.drawString(this.formatWithText("<0>\u304c\u5411\u4e0a\u3057\u307e\u3057\u305f!!",
											TextUtil.escape(Trainee.statNamesShort[Trainee.sequence[this.tier]])), 120.0F, footerY, 2);
								}
							} else if (this.mode == 72) {
								boolean maxed = false;
								String name;
								if (product != null) {
									name = product.title;
									// The level counts as maxed at phase >= maxValue for products,
									// or elapsed >= secondLimit for trainees.
									if (product.phase >= product.maxValue) {
										maxed = true;
									}
								} else {
									name = trainee.name;
									if (trainee.elapsed >= trainee.secondLimit) {
										maxed = true;
									}
								}
								if (maxed) {
									paint.drawString("\u6700\u5927\u30ec\u30d9\u30eb\u306b\u9054\u3057\u307e\u3057\u305f!!", 120.0F,
											footerY, 2);
								} else {
									paint.drawString(this.formatWithText("<0> \u304c\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f!!",
											TextUtil.escape(name)), 120.0F, footerY, 2);
								}
							}
							this.gameData.uiSprites.sprites[4].draw(paint, panelBounds[5] - 5, panelBounds[2] - 5,
									this.gameData.uiSprites.image);
						}
					}
					ButtonDrawer.setMode(4);
				}
			}
		} else {
			// 開発結果・パーツ組み込み結果のスクリーン
			if (GameData.isWindowReady(this)) {
				final Staff staff = this.gameData.staffs[this.cardIndex];
				final Car desk = staff.desk;
				final Trainee spec = desk.getSpec();
				String heading = "\u30de\u30b7\u30f3\u306e\u958b\u767a\u7d50\u679c";
				if (this.mode == 69) {
					heading = "\u30d1\u30fc\u30c4\u306e\u7d44\u307f\u8fbc\u307f\u7d50\u679c";
				}
				// Panel height is 190 for mode 68 (170 + 20). Mode 69 uses 190, or 206 with four
				// or more part rows.
				int dialogH = 170;
				if (this.mode == 69) {
					dialogH = 190;
					if (this.ages.length >= 4) {
						dialogH = 206;
					}
				}
				final int[] panelBounds = this.drawPanel(paint, 203, this.mode == 68 ? dialogH + 20 : dialogH, heading,
						8, 8, 8, 4);
				final int panelIndex = this.panelIndices[this.cursor2];
				this.panels[panelIndex].sprites[0].draw(paint, panelBounds[7] + 4, panelBounds[4] + 4,
						this.panels[panelIndex].image, 0);
				final int baseLine = panelBounds[4] + 4 + 79;
				// The car animates only after every row is revealed and levels[0] > levels[1].
				final int carFrame = this.cursor >= this.targets.length && this.levels[0] > this.levels[1]
						? this.animFrame : 0;
				this.panels[panelIndex].draw(paint, 120.0F, baseLine - 39, 1);
				this.gameData.drawCar(paint, 120, baseLine - 39 + 24, desk.getSpec(), 4, desk.flags, -1, carFrame);

				// メンバー
				if (staff.teamSize() == 0) {
					// メンバーがいない場合
					int animIndex = 2;
					// With no team, two placeholder animations are drawn at x60 and x180. The
					// frame wraps by modulo so any animFrame is valid.
					if (this.cursor >= this.targets.length && this.levels[0] < this.levels[1]) {
						animIndex = 4;
					}
					this.panels[panelIndex].draw(paint, 60.0F, baseLine - 1, animIndex,
							this.animFrame % this.panels[panelIndex].sprites[animIndex].frameCount());
					this.panels[panelIndex].draw(paint, 180.0F, baseLine - 1, animIndex,
							this.animFrame % this.panels[panelIndex].sprites[animIndex].frameCount());
				} else {
					// メンバーがいる場合
					final int teamSize = staff.teamSize();
					// Without a mentor, members start at slot 1 (x 73). With a mentor, the mentor
					// takes slot 0 (x 143) and is drawn 5px higher. memberX has 7 offsets, so slot
					// must stay below 7.
					final int offset = staff.mentorId == -1 ? 1 : 0;
					final int[] memberX = {23, -47, 47, -62, 62, -77, 77};
					for (int n = 0; n < teamSize; n++) {
						int memberY = baseLine - 1;
						int memberId;
						if (staff.mentorId == -1) {
							memberId = (Integer) staff.teamIds.elementAt(n);
						} else if (n == 0) {
							// 指導者は少し上に描く
							memberId = staff.mentorId;
							memberY -= 5;
						} else {
							memberId = (Integer) staff.teamIds.elementAt(n - 1);
						}
						final int slot = offset + n;
						int motion = 3;
						if (this.cursor >= this.targets.length && this.levels[0] < this.levels[1]) {
							motion = 4;
						}
						final int frameTime = this.animFrame + GameData.motionTable[motion][1] - 4;
						this.gameData.drawPerson(paint, memberX[slot] + 120, memberY, motion,
								this.gameData.motionFrame(motion, frameTime), memberId, 0,
								this.gameData.companies[0].colorId);
					}
				}

				// 能力詳細データ
				int rowY = baseLine + 6;
				if (this.mode == 68) {
					rowY--;
					final int[] statIndices = {0, 1, 2};
					// Row -1 is the header. Each row advances rowY by 16 (textY + 13).
					for (int row = -1; row < statIndices.length; row++) {
						paint.setColor(Graphics.rgb(153, 153, 153));
						if (row != -1) {
							paint.drawRect(32.0F, rowY, 36.0F, 16.0F);
						}
						paint.drawRect(68.0F, rowY, 37.0F, 16.0F);
						paint.drawRect(105.0F, rowY, 103.0F, 16.0F);
						final int textY = rowY + 3;
						if (row == -1) {
							paint.setColor(Graphics.rgb(60, 100, 200));
							this.enterForm(paint, 10);
							paint.drawString("\u8a2d\u8a08", 88.0F, textY, 2);
							this.restoreForm(paint);
							paint.drawString("\u958b\u767a\u7d50\u679c", 158.0F, textY, 2);
						} else {
							final int stat = statIndices[row];
							this.enterForm(paint, Trainee.statNamesLong[stat] == "\u901f\u5ea6" ? 10 : 11);
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString(Trainee.statNamesLong[stat], 52.0F, textY, 2);
							this.restoreForm(paint);
							paint.setColor(Graphics.rgb(30, 30, 30));
							paint.drawString(String.valueOf(spec.computeStat(desk.slotIndex, stat)), 100.0F, textY, 4);
							this.gameData.drawNumber(paint, 23, (long) this.targets[row], 140, textY + 1, 4);
							// The marker appears only when the current level is positive and below
							// the new value.
							if (spec.levels[row] > 0 && spec.levels[row] < this.targets[row]) {
								this.gameData.uiSprites.draw(paint, 201.0F, textY + 2, 64);
							}
							// Only rows below cursor show their change. altTargets[row] counts
							// paint calls since the reveal and drives the arrow bounce, so its
							// speed follows the paint rate.
							if (row < this.cursor) {
								final int diff = this.targets[row] - spec.computeStat(desk.slotIndex, stat);
								if (diff == 0) {
									paint.setColor(Graphics.rgb(30, 30, 30));
								} else if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
								} else {
									paint.setColor(Graphics.rgb(255, 0, 0));
								}
								if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
									paint.drawString("+" + diff, 145.0F, (float) textY);
									this.gameData.uiSprites.draw(paint, 180.0F,
											textY - 1 + Easing.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 0);
								} else if (diff < 0) {
									paint.setColor(Graphics.rgb(255, 0, 0));
									paint.drawString(String.valueOf(diff), 145.0F, (float) textY);
									this.gameData.uiSprites.draw(paint, 175.0F,
											textY - 1 - Easing.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 1);
								}
								this.altTargets[row]++;
							}
						}
						rowY = textY + 13;
					}
				} else {
					// At least 3 rows are drawn so the table keeps its height. Rows past
					// ages.length are empty boxes.
					for (int row = -1; row < GameData.max(3, this.ages.length); row++) {
						paint.setColor(Graphics.rgb(153, 153, 153));
						if (row != -1) {
							paint.drawRect(32.0F, rowY, 79.0F, 16.0F);
						}
						paint.drawRect(111.0F, rowY, 97.0F, 16.0F);
						final int textY = rowY + 3;
						if (row == -1) {
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString("\u6027\u80fd\u767a\u63ee\u7387", 161.0F, textY, 2);
						} else if (row < this.ages.length) {
							// ages holds indices into desk.parts, and part[0] is a product index.
							final int[] part = desk.parts[this.ages[row]];
							final Product product = this.gameData.products[part[0]];
							paint.setColor(Graphics.rgb(60, 100, 200));
							paint.drawString(product.getTitle(), 73.0F, textY, 2);
							paint.setColor(Graphics.rgb(30, 30, 30));
							paint.drawString(String.valueOf(this.targets[row]) + "%", 145.0F, textY, 4);
							if (product.score > 0 && product.score < this.targets[row]) {
								this.gameData.uiSprites.draw(paint, 201.0F, textY + 2, 64);
							}
							if (row < this.cursor) {
								// The rate is relative to 100%, so 115 shows +15 and 90 shows -10.
								final int diff = this.targets[row] - 100;
								if (diff == 0) {
									paint.setColor(Graphics.rgb(30, 30, 30));
								} else if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
								} else {
									paint.setColor(Graphics.rgb(255, 0, 0));
								}
								if (diff > 0) {
									paint.setColor(Graphics.rgb(0, 0, 255));
									paint.drawString("+" + diff, 150.0F, (float) textY);
									this.gameData.uiSprites.draw(paint, 178.0F,
											textY - 1 + Easing.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 0);
								} else if (diff < 0) {
									paint.setColor(Graphics.rgb(255, 0, 0));
									paint.drawString(String.valueOf(diff), 150.0F, (float) textY);
									this.gameData.uiSprites.draw(paint, 173.0F,
											textY - 1 - Easing.interpolate(3, 0, 5, this.altTargets[row], 80), 51, 1);
								}
								this.altTargets[row]++;
							}
						}
						rowY = textY + 13;
					}
				}
				// 全項目の表示が終わったら次へ進む矢印
				if (this.cursor >= this.targets.length) {
					this.gameData.uiSprites.sprites[4].draw(paint, 203.0F, panelBounds[6] + 3,
							this.gameData.uiSprites.image);
				}
				ButtonDrawer.setMode(4);
			}
		}
	}
}
