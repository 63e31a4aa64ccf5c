package app.form;

import java.util.Vector;

import app.model.Industry;
import app.model.Product;
import app.model.Project;
import app.model.Research;
import app.model.Supporter;
import app.model.Trainee;
import app.model.Upgrade;
import app.ride.Car;
import app.ride.Staff;
import widget.GameData;

/**
 * One screen class whose behaviour is chosen by mode; each mode reads the input bits, moves its
 * cursors and either pushes a child screen into menu or leaves with goBack, handing its answer
 * back through selectedIndex.
 */
public final class GameMenuScreen extends BaseForm
{
	public int[] targets;
	public int[] altTargets;
	public int[] levels;
	public int[] ages;
	public int[][] gridValues;
	public Vector entries;
	public int target;
	public int subMode;
	public int tier;
	private String[] captions;
	private int lastValue;
	private int offset;
	private int[][] table;
	public int count;
	public int amount;
	public String title;
	public int cursor2;
	public Supporter supporter;
	public Research context;
	public Product product;
	public Trainee trainee;
	public int counter = 0;
	public int activeSlot = -1;
	public int mode;
	private int cursor;
	private int scrollTop;

	/**
	 * Handles one input step for the modes listed here and passes every other mode to
	 * handleOtherInput. Returns true unless a pushScreen or goBack call supplies another value.
	 */
	private boolean handleInput2()
	{
		boolean result = true;

		if(mode == 74)
		{
			// contract renewal or cancellation of a single supporter
			Supporter supporter = gameData.supporters[targets[0]];

			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					if(cursor == 0)
					{
						Staff staff = gameData.staffs[supporter.getStaffIndex()];
						int fee = supporter.getRenewalFee();

						if(fee > 0)
						{
							gameData.logEvent(1, 2, fee);
							gameData.applyIncome(fee);
						}

						staff.renewMember(supporter);
						// stats[8] is written just before showMessage, and the other branches of
						// this method set it the same way.
						gameData.state.stats[8] = supporter.id;
						gameData.showMessage(186, null, null);
					}
					else
						removeCard(supporter);

					return(goBack());
				}

				menu = null;
			}

			// With n = 2 choices, (cursor - 1 + n) % n keeps the index non-negative: 0 becomes 1.
			// Every wrap of this form needs n > 0, because an empty list would throw
			// ArithmeticException from % 0.
			if(BitFlags.isRepeated(65536))
				cursor = (cursor - 1 + 2) % 2;
			else if(BitFlags.isRepeated(262144))
				cursor = (cursor + 1 + 2) % 2;

			if(BitFlags.isPressed(1048576))
			{
				if(cursor == 0)
				{
					int fee = supporter.getRenewalFee();

					// The fee is checked against money before confirming, so a confirmed renewal
					// here does not recheck it.
					if((fee > 0) && (gameData.state.money[0] < fee))
						result = pushScreen(createSimple("\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
					else
					{
						if(fee <= 0)
							menu = createFromPair("\u5951\u7d04\u3092\u66f4\u65b0\u3057\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048");
						else
							menu = createFromPair(fillText("\u66f4\u65b0\u6599 <0>\u3092\u652f\u6255\u3044\n\u5951\u7d04\u3092\u66f4\u65b0\u3057\u307e\u3059",
									formatAmount("\u4e07\u5186", (long) fee)), "\u306f\u3044\t\u3044\u3044\u3048");

						result = pushScreen(menu);
					}
				}
				else
				{
					menu = createWarningPair("\u5951\u7d04\u3092\u89e3\u9664\u3057\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048");
					result = pushScreen(menu);
				}
			}
		}
		else if(mode == 61)
		{
			// assigns the chosen supporter to a staff group
			int selectIndex;
			int removedId;

			if(menu != null)
			{
				// Child mode 49 returns the chosen group. Child mode 62 returns the supporter to
				// remove, and the pending supporter then takes that place in group count.
				if(menu.mode == 49)
				{
					if(menu.selectedIndex != -1)
					{
						selectIndex = menu.selectedIndex;
						removedId = -1;
					}
					else
					{
						selectIndex = -1;
						removedId = -1;
					}
				}
				else if((menu.mode == 62) && (menu.selectedIndex != -1))
				{
					Supporter supporter = gameData.supporters[targets[cursor2]];
					removeCard(gameData.supporters[menu.selectedIndex]);
					placeCard(count, supporter);
					removedId = supporter.id;
					selectIndex = -1;
				}
				else
				{
					selectIndex = -1;
					removedId = -1;
				}

				menu = null;
			}
			else
			{
				selectIndex = -1;
				removedId = -1;
			}

			// selectIndex and removedId are both -1 when nothing was decided yet, so only then is
			// new input read.
			if((selectIndex == -1) && (removedId == -1))
			{
				if(BitFlags.isRepeated(65536))
					cursor2 = (cursor2 - 1 + targets.length) % targets.length;
				else if(BitFlags.isRepeated(262144))
					cursor2 = (cursor2 + 1 + targets.length) % targets.length;

				Supporter supporter = gameData.supporters[targets[cursor2]];

				// A negative energy shows notice 205 once and uses up this input step before any
				// press is handled.
				if((!gameData.hasNotice(205)) && (supporter.energy < 0))
				{
					gameData.showMessage(205, translateText(supporter.name) + "\t" + formatAmount("\u4e07\u5186", (long) -supporter.energy), null);
					return(result);
				}

				if(BitFlags.isPressed(1048576))
				{
					if((supporter.energy > 0) && (gameData.state.money[0] < supporter.energy))
						return(pushScreen(createSimple("\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093")));

					// With target 0 and two or more groups the player is asked which group to use.
					// With a single group, group 0 is taken. A nonzero target always uses the
					// group in count.
					if(target == 0)
					{
						if(gameData.staffs.length >= 2)
						{
							gameData.showMessage(148, translateText(supporter.name), null);

							menu = new GameMenuScreen(49);
							return(pushScreen(menu));
						}

						selectIndex = 0;
					}
					else
						selectIndex = count;
				}
				else if(GameData.isAllowed(3))
					return(goBack());
			}

			if(selectIndex != -1)
			{
				count = selectIndex;

				Staff staff = gameData.staffs[selectIndex];
				Supporter supporter = gameData.supporters[targets[cursor2]];

				// A supporter with flag 4 fills the single mentor place. If that place is taken,
				// the player is offered only the current mentor to replace.
				if(supporter.hasFlag(4))
				{
					if(staff.mentorId != -1)
					{
						gameData.showMessage(149, translateText(supporter.name) + "\t" + translateText(gameData.supporters[staff.mentorId].name), null);

						menu = new GameMenuScreen(62);
						menu.target = 1;
						menu.targets = new int[]{staff.mentorId};
						menu.supporter = supporter;
						return(pushScreen(menu));
					}

					placeCard(count, supporter);
					removedId = supporter.id;
				}
				else
				{
					// Other supporters fill a team limited to teamLimit(). A full team offers its
					// members for replacement.
					if(staff.teamIds.size() >= gameData.teamLimit())
					{
						gameData.showMessage(150, translateText(supporter.name), null);

						menu = new GameMenuScreen(62);
						menu.target = 1;
						menu.targets = GameData.toIntArray(staff.teamIds);
						menu.supporter = supporter;
						return(pushScreen(menu));
					}

					placeCard(count, supporter);
					removedId = supporter.id;
				}
			}

			if(removedId != -1)
			{
				Vector vector = new Vector();

				for(int i = 0; i < targets.length; i++)
				{
					if(targets[i] != removedId)
						vector.addElement(new Integer(targets[i]));
				}

				targets = GameData.toIntArray(vector);
				// After the placed supporter leaves the list, the cursor is clamped to the new
				// last entry.
				cursor2 = GameData.atMost(cursor2, targets.length - 1);

				// The screen closes with selectedIndex 0 when the list is empty, when tier is 1,
				// or when a mentor was placed with target 1. Otherwise it stays open for the next
				// placement.
				if((targets.length == 0) || (tier == 1) || ((gameData.supporters[removedId].hasFlag(4)) && (target == 1)))
				{
					selectedIndex = 0;
					result = goBack();
				}
				else
					gameData.showMessage(178, null, null);
			}
		}
		else if(mode == 58)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					menu = null;

					Supporter supporter = gameData.supporters[targets[cursor2]];
					gameData.spend(supporter.getLevelUpCost());

					GameMenuScreen menuForm = new GameMenuScreen(42);
					menuForm.supporter = supporter;
					return(pushScreen(menuForm));
				}

				menu = null;
			}

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + targets.length) % targets.length;
			else if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + targets.length) % targets.length;

			if(BitFlags.isPressed(1048576))
			{
				Supporter supporter = gameData.supporters[targets[cursor2]];

				// A flag 4 supporter opens mode 41 for its own group instead of levelling up, and
				// this screen goes back after the push.
				if(supporter.hasFlag(4))
				{
					GameMenuScreen menuForm = new GameMenuScreen(41);
					menuForm.count = supporter.getStaffIndex();
					pushScreen(menuForm);
					result = goBack();
				}
				else if(!supporter.isMoneyFormat())
				{
					int cost = supporter.getLevelUpCost();

					// Level up for these supporters is paid from stats[22], not from money. The
					// same stat is checked for research, product and trainee costs.
					if(gameData.state.stats[22] < cost)
						result = pushScreen(createSimple("\u7814\u7a76\u30c7\u30fc\u30bf\u304c\u8db3\u308a\u307e\u305b\u3093"));
					else
					{
						menu = createSimple(fillNumber("\u7814\u7a76\u30c7\u30fc\u30bf\u3092 <0> \u4f7f\u3044\n\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3057\u307e\u3059", cost));
						result = pushScreen(menu);
					}
				}
			}
			else if(GameData.isAllowed(3))
				result = goBack();
		}
		else if(mode == 26)
		{
			if(BitFlags.isRepeated(131072))
				cursor = (cursor - 1 + 2) % 2;
			else if(BitFlags.isRepeated(524288))
				cursor = (cursor + 1 + 2) % 2;

			if(BitFlags.isPressed(1048576))
			{
				// cursor 1 lists industries that are open and in state 1. cursor 0 lists current
				// contracts.
				if(cursor == 1)
				{
					Vector vector = new Vector();

					for(int i = 0; i < gameData.industries.length; i++)
					{
						Industry industry = gameData.industries[i];

						if((industry.isOpen()) && (industry.state == 1))
							vector.addElement(new Integer(i));
					}

					if(vector.size() == 0)
						gameData.showMessage(159, null, null);
					else
					{
						gameData.showMessage(116, String.valueOf(vector.size()), null);

						menu = new GameMenuScreen(27);
						menu.targets = GameData.toIntArray(vector);
						result = pushScreen(menu);
					}
				}
				else if(gameData.contracts.size() == 0)
					result = pushScreen(createSimple("\u5951\u7d04\u3057\u3066\u3044\u308b\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\n\u304c\u4e00\u793e\u3082\u3042\u308a\u307e\u305b\u3093"));
				else
				{
					menu = new GameMenuScreen(28);
					menu.targets = GameData.toIntArray(gameData.contracts);
					result = pushScreen(menu);
				}
			}
			else if(GameData.isAllowed(3))
			{
				// Leaving shows notice 240 once, naming the first industry found in state 2.
				if(!gameData.hasNotice(240))
				{
					for(int i = 0; i < gameData.industries.length; i++)
					{
						if(gameData.industries[i].state == 2)
						{
							gameData.showMessage(240, translateText(gameData.industries[i].title), null);
							break;
						}
					}
				}

				result = goBack();
			}
		}
		else if(mode == 75)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					gameData.industries[targets[cursor2]].openBusiness();
					return(goBack());
				}

				menu = null;
			}

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + targets.length) % targets.length;
			if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + targets.length) % targets.length;

			if(BitFlags.isPressed(1048576))
			{
				menu = createFromPair(fillText("<0>\u3092\n\u7d39\u4ecb\u3057\u3066\u3082\u3089\u3044\u307e\u3059", gameData.industries[targets[cursor2]].title),
						"\u306f\u3044\t\u3044\u3044\u3048");
				result = pushScreen(menu);
			}
		}
		else if(mode == 27)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					Industry industry = gameData.industries[targets[cursor2]];
					gameData.addIndustry(industry);

					gameData.state.stats[8] = industry.icon;
					gameData.showMessage(132, translateText(industry.title) + "\t" + translateText(industry.description), null);

					// altTargets is indexed by industry index, and done is cleared for every
					// positive entry on confirm and on cancel alike.
					for(int i = 0; i < gameData.industries.length; i++)
					{
						if(altTargets[i] > 0)
							gameData.industries[i].done = false;
					}

					return(goBack());
				}

				menu = null;
			}

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + targets.length) % targets.length;
			if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + targets.length) % targets.length;

			if(BitFlags.isPressed(1048576))
			{
				Industry industry = gameData.industries[targets[cursor2]];

				// A new contract is refused once the number of contracts reaches stats[34].
				if(gameData.state.stats[34] <= gameData.contracts.size())
					gameData.showMessage(118, gameData.state.stats[34] + "\t" + translateText(industry.title), null);
				else
				{
					menu = createFromPair(fillText("<0>\u3068\n\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u5951\u7d04\u3092\u7d50\u3073\u307e\u3059",
							industry.title), "\u306f\u3044\t\u3044\u3044\u3048");
					result = pushScreen(menu);
				}
			}
			else if(GameData.isAllowed(3))
			{
				for(int i = 0; i < gameData.industries.length; i++)
				{
					if(altTargets[i] > 0)
						gameData.industries[i].done = false;
				}

				result = goBack();
			}
		}
		else if(mode == 67)
		{
			// fitting parts to a car: rows are part slots, then the group row, then the confirm row
			if(menu != null)
			{
				if(menu.mode == 50)
				{
					if(menu.selectedIndex != -1)
					{
						count = menu.selectedIndex;
						cursor++;
					}
				}
				else if(menu.mode == 32)
				{
					if(menu.selectedIndex != -99)
					{
						// Child mode 32 returns -99 on cancel, which leaves the slot unchanged. A
						// return of -1 empties the slot.
						gridValues[cursor][0] = menu.selectedIndex;

						if((gridValues[cursor][0] != -1) && (!gameData.hasNotice(229)))
							gameData.showMessage(229, null, null);
					}
				}
				else if(menu.selectedIndex == 0)
				{
					// activeSlot marks which confirmation returned: 100 is fitting the parts, 101
					// is taking the part at the cursor off the car.
					if(menu.activeSlot == 100)
					{
						Car car = gameData.cars[target];
						Staff staff = gameData.staffs[count];

						int cost = 0;

						// Only slots with gridValues[i][1] != 0 that hold a product are written to
						// the car, and their product limits are added together as the cost.
						for(int i = 0; i < gridValues.length; i++)
						{
							if((gridValues[i][1] != 0) && (gridValues[i][0] != -1))
							{
								Product product = gameData.products[gridValues[i][0]];

								car.parts[i][0] = product.id;
								car.parts[i][2] = product.phase;
								car.parts[i][1] = product.progress;
								car.parts[i][3] = 0;

								cost += product.limit;
							}
						}

						gameData.logEvent(1, 4, cost);
						gameData.applyIncome(cost);

						gameData.state.stats[8] = staff.getFaceId();
						gameData.showMessage(170, translateText(car.name), null);

						gameData.assignStaff(target, count);
						gameData.state.stats[45] = count;

						selectedIndex = 0;
						return(goBack());
					}

					if(menu.activeSlot == 101)
					{
						Car car = gameData.cars[target];

						car.parts[cursor][0] = -1;
						car.parts[cursor][2] = 0;
						car.parts[cursor][1] = 0;
						car.parts[cursor][3] = 0;
						car.parts[cursor][4] = 0;

						gridValues[cursor][0] = -1;
						gridValues[cursor][1] = 1;

						// ages holds {row, frame count} for a short highlight after a removal.
						// Starting at 1 and raised once per call, it is cleared on the fifth call,
						// when it reaches 6.
						ages = new int[]{cursor, 1};
					}
				}

				menu = null;
			}

			// Rows are the part slots, then the group row, then the confirm row. Example: 4 slots
			// gives 6 rows, where cursor 4 picks the group and cursor 5 confirms.
			int rows = gridValues.length + 2;

			if(BitFlags.isRepeated(131072))
				cursor = (cursor - 1 + rows) % rows;
			else if(BitFlags.isRepeated(524288))
				cursor = (cursor + 1 + rows) % rows;

			if((ages != null) && (++ages[1] > 5))
				ages = null;

			if(BitFlags.isPressed(1048576))
			{
				Car car = gameData.cars[target];

				if(cursor < gridValues.length)
				{
					// A slot with gridValues[cursor][1] == 0 already has a part fitted on the car,
					// so pressing on it offers removal rather than a choice of product.
					if(gridValues[cursor][1] == 0)
					{
						int[] part = car.parts[cursor];

						menu = createFromPair(fillText("<co=3c64c8><0></co>\u3092\n\u30de\u30b7\u30f3\u304b\u3089\u53d6\u308a\u5916\u3057\u307e\u3059",
								gameData.products[part[0]].name), "\u306f\u3044\t\u3044\u3044\u3048");
						menu.activeSlot = 101;
						result = pushScreen(menu);
					}
					else
					{
						Vector vector = new Vector();

						for(int i = 0; i < gameData.products.length; i++)
						{
							Product product = gameData.products[i];

							// Candidates exclude kinds 0 and 1, any product already in another
							// slot, and any product whose typeId matches the definition of a part
							// in another slot when that definition has flag 2.
							if((product.kind != 1) && (product.kind != 0))
							{
								boolean usable = true;

								for(int j = 0; (j < gridValues.length) && (usable); j++)
								{
									if((gridValues[j][0] != -1) && (j != cursor))
									{
										if(gridValues[j][0] == product.id)
											usable = false;
										else
										{
											Upgrade upgrade = gameData.products[gridValues[j][0]].getDef();

											if((upgrade.id == product.typeId) && (upgrade.hasFlag(2)))
												usable = false;
										}
									}
								}

								if(usable)
									vector.addElement(new Integer(i));
							}
						}

						// -1 is put first so an occupied slot can be emptied from the list.
						if(gridValues[cursor][0] != -1)
							vector.insertElementAt(new Integer(-1), 0);

						if(vector.size() == 0)
							result = pushScreen(createSimple("\u7d44\u307f\u8fbc\u307f\u53ef\u80fd\u306a\n\uff8a\uff9f\uff70\uff82\u304c\u3042\u308a\u307e\u305b\u3093"));
						else
						{
							ages = null;

							menu = new GameMenuScreen(32);
							menu.targets = GameData.toIntArray(vector);
							menu.target = gridValues[cursor][0];
							result = pushScreen(menu);
						}
					}
				}
				else if(cursor == gridValues.length)
				{
					ages = null;
					menu = new GameMenuScreen(50);
					result = pushScreen(menu);
				}
				else
				{
					int cost = 0;
					int added = 0;

					// Only editable slots that hold a product count toward the cost. Nothing
					// happens when no such slot exists.
					for(int i = 0; i < gridValues.length; i++)
					{
						if((gridValues[i][1] == 1) && (gridValues[i][0] != -1))
						{
							added++;
							cost += gameData.products[gridValues[i][0]].limit;
						}
					}

					if((cost > 0) && (gameData.state.money[0] < cost))
						result = pushScreen(createSimple("\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
					else if(added != 0)
					{
						// count stays -1 until a group is picked on the group row.
						if(count == -1)
							result = pushScreen(createSimple("\u958b\u767a\u3059\u308b\u30b0\u30eb\u30fc\u30d7\u304c\n\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093"));
						else
						{
							menu = createFromPair(fillText("<0>\u652f\u6255\u3044\n\u30d1\u30fc\u30c4\u3092\u7d44\u307f\u8fbc\u307f\u307e\u3059",
									formatAmount("\u4e07\u5186", (long) cost)), "\u306f\u3044\t\u3044\u3044\u3048");
							menu.activeSlot = 100;
							result = pushScreen(menu);
						}
					}
				}
			}
			else if(GameData.isAllowed(15))
			{
				Car car = gameData.cars[target];

				if(cursor < gridValues.length)
				{
					if(gridValues[cursor][1] == 0)
					{
						int[] part = car.parts[cursor];

						menu = createFromPair(fillText("<co=3c64c8><0></co>\u3092\n\u30de\u30b7\u30f3\u304b\u3089\u53d6\u308a\u5916\u3057\u307e\u3059",
								gameData.products[part[0]].name), "\u306f\u3044\t\u3044\u3044\u3048");
						menu.activeSlot = 101;
						result = pushScreen(menu);
					}
					else
						gridValues[cursor][0] = -1;
				}
			}
			else if(GameData.isAllowed(3))
				result = goBack();
		}
		else if(mode == 28)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					Industry industry = gameData.industries[targets[cursor2]];
					gameData.removeIndustry(industry);

					gameData.showMessage(115, null, null);
					return(goBack());
				}

				menu = null;
			}

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + targets.length) % targets.length;
			if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + targets.length) % targets.length;

			if(BitFlags.isPressed(1048576))
			{
				menu = createFromPair(fillText("<0>\u3068\u306e\n\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u5951\u7d04\u3092\u89e3\u9664\u3057\u307e\u3059",
						gameData.industries[targets[cursor2]].title), "\u306f\u3044\t\u3044\u3044\u3048");
				result = pushScreen(menu);
			}
			else if(GameData.isAllowed(3))
				result = goBack();
		}
		else if(mode == 19)
		{
			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + targets.length) % targets.length;
			else if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1) % targets.length;

			if(!BitFlags.isPressed(1048576))
			{
				if(!GameData.isAllowed(3))
					return(result);
			}

			result = goBack();
		}
		else if(mode == 21)
		{
			// stats[24] selects the project whose plan is listed. The list is 7 rows high.
			Project project = gameData.projects[gameData.state.stats[24]];

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + 2) % 2;
			else if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + 2) % 2;

			adjustSelection(project.plan.items.length, 7);

			if(!BitFlags.isPressed(1048576))
			{
				if(GameData.isAllowed(3))
					result = goBack();
			}
		}
		else if(mode == 29)
		{
			if(menu != null)
			{
				if(menu.selectedIndex != -1)
				{
					int selectIndex = menu.selectedIndex;
					Staff staff = gameData.staffs[selectIndex];

					Research research = gameData.researches[targets[cursor]];
					research.setPhase(2);

					gameData.state.stats[8] = staff.getFaceId();
					gameData.showMessage(145, translateText(research.title), null);

					// The research cost is spent and then set to 0.
					gameData.spend(research.capacity);
					research.capacity = 0;

					staff.setStatus(3, research.toSeconds());
					staff.researchId = research.id;
					gameData.releaseStaff(selectIndex);

					// altTargets is indexed by research index, and justCompleted is cleared for
					// positive entries whether the screen is confirmed or cancelled.
					for(int i = 0; i < altTargets.length; i++)
					{
						if(altTargets[i] > 0)
							gameData.researches[i].justCompleted = false;
					}

					return(goBack());
				}

				menu = null;
			}

			adjustSelection(targets.length, 4);

			if(BitFlags.isPressed(1048576))
			{
				Research research = gameData.researches[targets[cursor]];

				if((research.capacity > 0) && (gameData.state.stats[22] < research.capacity))
					result = pushScreen(createSimple("\u7814\u7a76\u30c7\u30fc\u30bf\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059"));
				else
				{
					gameData.showMessage(141, translateText(research.title), null);

					menu = new GameMenuScreen(46);
					menu.context = research;
					result = pushScreen(menu);
				}
			}
			else if(GameData.isAllowed(3))
			{
				for(int i = 0; i < altTargets.length; i++)
				{
					if(altTargets[i] > 0)
						gameData.researches[i].justCompleted = false;
				}

				result = goBack();
			}
		}
		else if(mode == 32)
		{
			// Each grid row keeps its own column in levels.
			levels[cursor2] = recordEvent(gridValues[cursor2].length, 5, levels[cursor2]);

			int lastCursor = cursor2;

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + gridValues.length) % gridValues.length;
			else if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + gridValues.length) % gridValues.length;

			// On a row change, lastValue is saved into the old row's ages entry and the new row's
			// value is loaded, so each row keeps its own value.
			if(cursor2 != lastCursor)
			{
				ages[lastCursor] = lastValue;
				lastValue = ages[cursor2];
			}

			if(BitFlags.isPressed(1048576))
			{
				selectedIndex = gridValues[cursor2][levels[cursor2]];
				result = goBack();
			}
			else if(GameData.isAllowed(3))
			{
				// -99 means cancelled. It is kept apart from -1, which means an empty choice.
				selectedIndex = -99;
				result = goBack();
			}
		}
		else if(mode == 35)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == -1)
				{
					selectedIndex = 0;
					return(goBack());
				}

				int selectIndex = menu.selectedIndex;

				// The child returns a product index, which is looked up in the row to restore the
				// column. A value not found in the row leaves the column unchanged.
				for(int i = 0; i < gridValues[cursor2].length; i++)
				{
					if(gridValues[cursor2][i] == selectIndex)
					{
						levels[cursor2] = i;
						adjustScroll(gridValues[cursor2].length, 6, levels[cursor2]);

						menu = null;
						return(result);
					}
				}

				menu = null;
			}

			levels[cursor2] = recordEvent(gridValues[cursor2].length, 6, levels[cursor2]);

			int lastCursor = cursor2;

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + gridValues.length) % gridValues.length;
			else if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + gridValues.length) % gridValues.length;

			if(cursor2 != lastCursor)
			{
				ages[lastCursor] = lastValue;
				lastValue = ages[cursor2];
			}

			if(BitFlags.isPressed(1048576))
			{
				if(gridValues[cursor2].length > 0)
				{
					menu = new GameMenuScreen(36);
					menu.targets = gridValues[cursor2];
					menu.cursor2 = levels[cursor2];
					menu.count = count;
					result = pushScreen(menu);
				}
			}
			else if(GameData.isAllowed(3))
			{
				selectedIndex = -99;
				result = goBack();
			}
		}
		else if(mode == 37)
		{
			if(menu != null)
			{
				if(menu.selectedIndex == -1)
				{
					selectedIndex = 0;
					result = goBack();
				}
				else
				{
					int selectIndex = menu.selectedIndex;
					adjustScroll(targets.length, 6, cursor);

					menu = null;
				}
			}
			else
			{
				adjustSelection(targets.length, 6);

				if(BitFlags.isPressed(1048576))
				{
					if(targets.length > 0)
					{
						menu = new GameMenuScreen(38);
						menu.targets = targets;
						menu.cursor2 = cursor;
						menu.count = count;
						result = pushScreen(menu);
					}
				}
				else if(GameData.isAllowed(3))
				{
					selectedIndex = -99;
					result = goBack();
				}
			}
		}
		else if(mode == 36)
		{
			if(menu != null)
			{
				if(menu.selectedIndex != -1)
				{
					Staff staff = gameData.staffs[menu.selectedIndex];
					Product product = gameData.products[targets[cursor2]];

					int cost = product.getCost();
					gameData.spend(cost);

					staff.setStatus(6, product.getDays());
					staff.productId = product.id;
					gameData.releaseStaff(count);

					gameData.state.stats[8] = staff.getFaceId();
					gameData.showMessage(133, translateText(product.name), null);

					selectedIndex = -1;
					return(goBack());
				}

				menu = null;
			}

			// Until notice 212 has been shown, the first call shows it and ignores input.
			if(!gameData.hasNotice(212))
				gameData.showMessage(212, null, null);
			else
			{
				if(BitFlags.isRepeated(65536))
					cursor2 = (cursor2 - 1 + targets.length) % targets.length;
				else if(BitFlags.isRepeated(262144))
					cursor2 = (cursor2 + 1 + targets.length) % targets.length;

				if(BitFlags.isPressed(1048576))
				{
					Product product = gameData.products[targets[cursor2]];

					// Only a product below maxLevel and not already in progress can be started.
					if((product.progress < product.maxLevel) && (gameData.indexOfProduct(product.id) == -1))
					{
						int cost = product.getCost();

						if((cost > 0) && (gameData.state.stats[22] < cost))
							result = pushScreen(createSimple("\u7814\u7a76\u30c7\u30fc\u30bf\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059"));
						else
						{
							gameData.showMessage(143, translateText(product.name), null);

							menu = new GameMenuScreen(48);
							menu.product = product;
							result = pushScreen(menu);
						}
					}
				}
				else if(GameData.isAllowed(3))
				{
					// Cancel hands back the entry under the cursor instead of -1 or -99.
					selectedIndex = targets[cursor2];
					result = goBack();
				}
			}
		}
		else if(mode == 38)
		{
			if(menu != null)
			{
				if(menu.selectedIndex != -1)
				{
					Staff staff = gameData.staffs[menu.selectedIndex];
					Trainee trainee = gameData.trainees[targets[cursor2]];

					int cost = trainee.getCost(cursor);
					gameData.spend(cost);

					int level = cursor;

					staff.setStatus(5, trainee.getDays());
					staff.targetId = trainee.id;
					staff.focusId = cursor;
					gameData.releaseStaff(count);

					gameData.state.stats[8] = staff.getFaceId();
					gameData.showMessage(133, translateText(trainee.name), null);

					selectedIndex = -1;
					return(goBack());
				}

				menu = null;
			}

			if(!gameData.hasNotice(211))
				gameData.showMessage(211, null, null);
			else
			{
				if(BitFlags.isRepeated(65536))
					cursor2 = (cursor2 - 1 + targets.length) % targets.length;
				else if(BitFlags.isRepeated(262144))
					cursor2 = (cursor2 + 1 + targets.length) % targets.length;

				// cursor selects one of 4 level columns, and getCost, the limit check and the
				// child's target all use it.
				if(BitFlags.isRepeated(131072))
					cursor = (cursor - 1 + 4) % 4;
				else if(BitFlags.isRepeated(524288))
					cursor = (cursor + 1 + 4) % 4;

				// Input check 1 confirms as well as the press.
				if(BitFlags.isPressed(1048576) || GameData.isAllowed(1))
				{
					Trainee trainee = gameData.trainees[targets[cursor2]];

					if((trainee.levels[cursor] < trainee.limit) && (gameData.indexOfTrainee(trainee.id) == -1))
					{
						int cost = trainee.getCost(cursor);

						if((cost > 0) && (gameData.state.stats[22] < cost))
							result = pushScreen(createSimple("\u7814\u7a76\u30c7\u30fc\u30bf\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059"));
						else
						{
							gameData.showMessage(143, translateText(trainee.name), null);

							menu = new GameMenuScreen(48);
							menu.trainee = trainee;
							menu.target = cursor;
							result = pushScreen(menu);
						}
					}
				}
				else if(GameData.isAllowed(3))
				{
					selectedIndex = targets[cursor2];
					result = goBack();
				}
			}
		}
		else if((mode == 46) || (mode == 47) || (mode == 48) || (mode == 50))
		{
			// picks a staff group for a task
			if(menu != null)
			{
				if(menu.selectedIndex == 0)
				{
					selectedIndex = cursor2;
					return(goBack());
				}

				menu = null;
			}

			// The staff is read before cursor2 moves in this call.
			Staff staff = gameData.staffs[cursor2];

			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + gameData.staffs.length) % gameData.staffs.length;
			else if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + gameData.staffs.length) % gameData.staffs.length;

			if(BitFlags.isPressed(1048576))
			{
				// A group with no members, or one that is working, cannot be picked.
				if(staff.getMemberCount() == 0)
					result = pushScreen(createSimple("\u30e1\u30f3\u30d0\u30fc\u304c\u3044\u307e\u305b\u3093"));
				else if(staff.isWorking())
					gameData.showMessage(144, null, null);
				else if(mode == 46)
				{
					selectedIndex = cursor2;
					result = goBack();
				}
				else if(mode == 47)
				{
					selectedIndex = cursor2;
					result = goBack();
				}
				else if(mode == 50)
				{
					selectedIndex = cursor2;
					result = goBack();
				}
				else if(mode == 48)
				{
					selectedIndex = cursor2;
					result = goBack();
				}
			}
			else if(GameData.isAllowed(3))
				result = goBack();
		}
		else if(mode == 51)
		{
			if(BitFlags.isRepeated(65536))
				cursor2 = (cursor2 - 1 + targets.length) % targets.length;
			else if(BitFlags.isRepeated(262144))
				cursor2 = (cursor2 + 1 + targets.length) % targets.length;

			Staff staff = gameData.staffs[targets[cursor2]];

			if(BitFlags.isPressed(1048576))
			{
				if(staff.getMemberCount() == 0)
					result = pushScreen(createSimple("\u30e1\u30f3\u30d0\u30fc\u304c\u3044\u307e\u305b\u3093"));
				else
				{
					selectedIndex = targets[cursor2];
					result = goBack();
				}
			}
			else if(GameData.isAllowed(3))
				result = goBack();
		}
		else if((mode == 57) || (mode == 60))
		{
			if(menu == null)
			{
				if(BitFlags.isRepeated(65536))
					cursor2 = (cursor2 - 1 + altTargets.length) % altTargets.length;
				else if(BitFlags.isRepeated(262144))
					cursor2 = (cursor2 + 1 + altTargets.length) % altTargets.length;

				int delta;

				if(BitFlags.isRepeated(131072))
					delta = -1;
				else if(BitFlags.isRepeated(524288))
					delta = 1;
				else
					delta = 0;

				// The scan takes at most targets.length steps, so a list whose entries are all -10
				// or lower brings the cursor back to where it started. Example: 3 entries, cursor
				// 0, delta 1, all skipped, so the cursor goes 1, 2, 0.
				if(delta != 0)
				{
					// skip entries marked -10 or lower
					for(int i = 0; i < targets.length; i++)
					{
						cursor = (cursor + delta + targets.length) % targets.length;

						if(targets[cursor] > -10)
							break;
					}

					setStatus(targets.length);

					// lastValue 1 is reset to 0 when the cursor lands on entry 1.
					if((lastValue == 1) && (cursor == 1))
						lastValue = 0;
				}
			}

			if(mode == 60)
			{
				if(menu != null)
				{
					if(menu.selectedIndex == 0)
					{
						// Every supporter whose levels entry is positive has flag cleared, both on
						// confirm and on cancel. levels must therefore be at least as long as any
						// index used here.
						for(int i = 0; i < levels.length; i++)
						{
							if(levels[i] > 0)
								gameData.supporters[i].flag = false;
						}

						if(!gameData.hasNotice(204))
							gameData.showMessage(204, null, null);

						return(goBack());
					}

					// When the child returns without confirming, supporters whose stock is 0 are
					// dropped and negative marker entries are kept. The cursor is then moved to
					// the entry the child was on, or clamped if that entry is gone.
					Vector vector = new Vector();

					for(int i = 0; i < targets.length; i++)
					{
						if((targets[i] < 0) || (gameData.supporters[targets[i]].stock != 0))
							vector.addElement(new Integer(targets[i]));
					}

					targets = GameData.toIntArray(vector);

					int selectIndex = menu.targets[menu.cursor2];

					for(int i = 0; i < targets.length; i++)
					{
						if(selectIndex == targets[i])
						{
							cursor = i;
							break;
						}
					}

					cursor = GameData.clamp(cursor, 0, targets.length - 1);
					setStatus(targets.length);

					menu = null;
				}

				if(BitFlags.isPressed(1048576))
				{
					Vector vector = new Vector();

					for(int i = 0; i < targets.length; i++)
					{
						if(targets[i] >= 0)
							vector.addElement(new Integer(targets[i]));
					}

					if(vector.size() > 0)
					{
						// The child works on the non-negative entries only, so the cursor is
						// turned into a position in that shorter array. Example: targets {-1, 4,
						// 7} with cursor 2 gives array {4, 7} and cursor3 1.
						int[] array = GameData.toIntArray(vector);

						int cursor3 = 0;

						for(int i = 0; i < array.length; i++)
						{
							if(array[i] == targets[cursor])
							{
								cursor3 = i;
								break;
							}
						}

						menu = new GameMenuScreen(61);
						menu.count = count;
						menu.targets = array;
						menu.altTargets = levels;
						menu.cursor2 = cursor3;
						menu.target = target;
						menu.tier = tier;
						return(pushScreen(menu));
					}
				}
				else if(GameData.isAllowed(3))
				{
					for(int i = 0; i < levels.length; i++)
					{
						if(levels[i] > 0)
							gameData.supporters[i].flag = false;
					}

					if(!gameData.hasNotice(204))
						gameData.showMessage(204, null, null);

					result = goBack();
				}
			}
			else if(BitFlags.isPressed(1048576))
			{
				// Values -1 and -2 are entries that open mode 60 with target 1 or 2. Every other
				// value is a supporter index, and the next screen gets only the non-negative ones.
				int selectIndex = targets[cursor];

				if((selectIndex != -1) && (selectIndex != -2))
				{
					Vector vector = new Vector();

					for(int i = 0; i < targets.length; i++)
					{
						if(targets[i] >= 0)
							vector.addElement(new Integer(targets[i]));
					}

					GameMenuScreen menuForm;

					if(subMode == 2)
						menuForm = new GameMenuScreen(62);
					else
						menuForm = new GameMenuScreen(58);

					menuForm.targets = GameData.toIntArray(vector);

					for(int i = 0; i < menuForm.targets.length; i++)
					{
						if(menuForm.targets[i] == selectIndex)
							menuForm.cursor2 = i;
					}

					pushScreen(menuForm);
					result = goBack();
				}
				else
				{
					GameMenuScreen menuForm = new GameMenuScreen(60);
					menuForm.count = target;

					if(selectIndex == -1)
						menuForm.target = 1;
					else
						menuForm.target = 2;

					pushScreen(menuForm);
					result = goBack();
				}
			}
			else if(GameData.isAllowed(3))
				result = goBack();
		}
		else
			result = handleOtherInput();

		return(result);
	}
}
