package app.form;

import widget.GameData;
import model.CarModel;
import model.Course;
import app.model.Notice;
import app.model.Product;
import app.model.Project;
import app.model.Research;
import app.model.Supporter;
import ride.PartRecord;
import app.ride.Rider;
import ride.Team;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.ui.Browser;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextWindow;
import ralrarex.android.util.Bits;
import ralrarex.android.util.StringUtil;
import ralrarex.config.AppConfig;

public final class GameMenuScreen extends BaseForm
{
  /**
   * -1 means no setting has this role. The settings arrays are parallel and indexed by the
   * selection in menu type 9.
   */
  protected static int lockedSettingIndex = -1;
  protected static int toggleSettingIndex = -1;
  protected static String[] settingLabels = null;
  protected static int[] settingKeys = null;
  protected static boolean[] settingInverted = null;
  protected static int[] settingOptionCounts = null;
  public int[] items;
  public int[] subItems;
  public int[] cursors;
  public int[] savedScrolls;
  public int[] bonuses;
  public int[][] rows;
  public Vector lines;
  public Vector entries;
  public Sprite[] sprites;
  public boolean active;
  public int targetId;
  public int option;
  public int caller;
  private String[] messageLines;
  private int lineIndex;
  private String scriptArg;
  private int nextScript;
  private int[] pages;
  private int saveStep;
  private int subCursor;
  private int frame;
  private int tick;
  private TextWindow textWindow;
  private String[] choices;
  public int targetIndex;
  public int param;
  public int action;
  public int step;
  public String message;
  public int cursor;
  public int speakerIndex;
  public Rider rider;
  public Supporter selectedStaff;
  public Research research;
  public Product product;
  public int garageSlot;
  public int counter = 0;
  public int tag = -1;
  public int menuType;
  private int selection;
  private int originX;
  private int originY;
  
  // Handles the input of one frame for the current menu type.
  private boolean handleInput()
    throws IOException
  {
    if ((this.menuType == 1) || (this.menuType == 16))
    {
      if (this.keys.isHeld(262144)) {
        this.selection = ((this.selection + 1) % this.choices.length);
      } else if (this.keys.isHeld(65536)) {
        this.selection = ((this.selection - 1 + this.choices.length) % this.choices.length);
      } else if (this.keys.isPressed(1048576))
      {
        this.selectedIndex = this.selection;
        this.screen.back();
        // Index 0 of menu type 16 also opens the share URL after going back.
        if ((this.menuType == 16) && (this.selectedIndex == 0)) {
          Browser.open(AppConfig.shareUrl);
        }
      }
      else if (GameData.checkInput(3))
      {
        this.screen.back();
      }
    }
    else if (this.menuType == 2)
    {
      if (this.dialog != null)
      {
        int answer = this.dialog.selectedIndex;
        this.dialog = null;
        if (answer == -1) {
          return GameData.advance();
        }
      }
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        // picked[1] is the count of what the choice can act on. 0 shows the matching empty message
        // instead of opening the submenu.
        int available = picked[1];
        // Choice 10 does nothing beyond advancing.
        if (choice != 10)
        {
          if (choice == 15) {
            return closeMenu();
          }
          if (choice == 16)
          {
            enterMenu(new GameMenuScreen(21));
          }
          else if (choice == 12)
          {
            // Submenus open 74 pixels right of this menu and 23 pixels lower per row, level with
            // the picked row.
            return enterMenu(new GameMenuScreen(6, this.originX + 74, this.originY + this.selection * 23));
          }
          else if (choice == 18)
          {
            if (available == 0) {
              return enterMenu(createSimple("開催予定のレースが\nありません"));
            }
            // The garage is checked only when no project has any revision. With no car, event 221
            // shows and menu 54 opens. With cars but none whose lastSession is 0, event 222 shows.
            int entryTotal = 0;
            for (int i = 0; i < this.gameData.projects.length; i++) {
              entryTotal += this.gameData.projects[i].revision;
            }
            if (entryTotal == 0)
            {
              int carCount = 0;
              int readyCount = 0;
              for (int i = 0; i < this.gameData.garage.length; i++) {
                if (this.gameData.garage[i] != null)
                {
                  if (this.gameData.garage[i].lastSession == 0) {
                    readyCount++;
                  }
                  carCount++;
                }
              }
              if (carCount == 0)
              {
                this.gameData.showEvent(221, null, null);
                enterMenu(new GameMenuScreen(54));
                return GameData.advance();
              }
              if (readyCount == 0)
              {
                this.gameData.showEvent(222, null, null);
                return true;
              }
            }
            // Bit 1 of status slot 6 sends the player to the race-kind submenu 63 instead of the
            // direct list.
            if (Bits.has(this.gameData.status.values[6], 1)) {
              return enterMenu(new GameMenuScreen(63, this.originX + 74, this.originY + this.selection * 23));
            }
            // While status slot 23 is -1, only kind-0 projects in phase 1 with timer 0 are
            // offered. Otherwise the calendar schedule opens.
            if (this.gameData.status.values[23] == -1)
            {
              Vector list = new Vector();
              for (int i = 0; i < this.gameData.projects.length; i++)
              {
                Project project = this.gameData.projects[i];
                if ((project.phase == 1) && (project.timer == 0) && (project.kind == 0)) {
                  list.addElement(new Integer(i));
                }
              }
              GameMenuScreen next = new GameMenuScreen(39);
              next.items = GameData.toIntArray(list);
              enterMenu(next);
            }
            else
            {
              this.gameData.calendar.openSchedule();
            }
          }
          else if (choice == 11)
          {
            if (available == 0) {
              return enterMenu(createSimple("研究出来る物がありません"));
            }
            enterMenu(new GameMenuScreen(29));
          }
          else if (choice == 41)
          {
            return enterMenu(new GameMenuScreen(7, this.originX + 74, this.originY + this.selection * 23));
          }
          else if (choice == 19)
          {
            enterMenu(new GameMenuScreen(54));
          }
          else if (choice == 20)
          {
            return enterMenu(new GameMenuScreen(45, this.originX + 74, this.originY + this.selection * 23));
          }
          else if (choice == 0)
          {
            return enterMenu(new GameMenuScreen(4, this.originX + 74, this.originY + this.selection * 23));
          }
        }
        return GameData.advance();
      }
      if (GameData.checkInput(7))
      {
        enterMenu(new GameMenuScreen(11));
        return GameData.advance();
      }
    }
    else if (this.menuType == 5)
    {
      // Answer 0 of the withdrawal dialog retires from the race and closes. Any other answer just
      // drops the dialog.
      if (this.dialog != null)
      {
        if (this.dialog.selectedIndex == 0)
        {
          this.gameData.race.retire(true);
          return closeMenu();
        }
        this.dialog = null;
      }
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 2) {
          enterMenu(new GameMenuScreen(9));
        } else if (choice == 3) {
          enterMenu(new GameMenuScreen(10));
        } else if (choice == 30)
        {
          this.dialog = createMarked("レースを棄権します", "はい\tいいえ");
          return enterMenu(this.dialog);
        }
        return GameData.advance();
      }
    }
    else if (this.menuType == 6)
    {
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 17) {
          enterMenu(new GameMenuScreen(26));
        } else if (choice == 38)
        {
          GameMenuScreen next = new GameMenuScreen(57);
          next.targetId = -1;
          enterMenu(next);
        }
        else if (choice == 31) {
          enterMenu(new GameMenuScreen(64));
        } else if (choice == 32) {
          enterMenu(new GameMenuScreen(22));
        }
        return GameData.advance();
      }
    }
    else if (this.menuType == 7)
    {
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 33) {
          enterMenu(new GameMenuScreen(37));
        } else if (choice == 23) {
          enterMenu(new GameMenuScreen(35));
        }
        return GameData.advance();
      }
    }
    else if (this.menuType == 4)
    {
      if (this.dialog != null)
      {
        if (this.dialog.selectedIndex == 0)
        {
          // Only a dialog tagged 99 opens the share URL. Any other confirmed dialog exits the app.
          if (this.dialog.tag != 99) {
            return this.screen.exit();
          }
          this.dialog = null;
          Browser.open(AppConfig.shareUrl);
        }
        this.dialog = null;
      }
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 1) {
          enterMenu(new GameMenuScreen(11));
        } else if (choice == 2) {
          enterMenu(new GameMenuScreen(9));
        } else if (choice == 3)
        {
          enterMenu(new GameMenuScreen(10));
        }
        else if (choice == 4)
        {
          return enterMenu(createFromText("ハイスコアは正式版でご利用頂けます!!"));
        }
        else if (choice == 5)
        {
          this.dialog = createMarked("ゲームを終了します", "はい\tいいえ");
          return enterMenu(this.dialog);
        }
        else if (choice == 9)
        {
          return this.screen.switchTo(this.gameData.session);
        }
        return GameData.advance();
      }
      if (GameData.checkInput(11))
      {
        Browser.open(AppConfig.shareUrl);
        return true;
      }
    }
    else if (this.menuType == 59)
    {
      if (this.dialog != null)
      {
        if (this.dialog.selectedIndex == 0)
        {
          int teamIndex = this.gameData.staff[this.targetIndex].findIndex();
          if (teamIndex != -1)
          {
            this.gameData.teams[teamIndex].releaseMentor(this.gameData.staff[this.targetIndex]);
            // The released staff index goes into status slot 8 before event 124, as at 635.
            this.gameData.status.values[8] = this.targetIndex;
            this.gameData.showEvent(124, null, null);
            this.gameData.updateStaff(teamIndex);
          }
          this.selectedIndex = 0;
        }
        return closeMenu();
      }
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        if (choice == 28)
        {
          this.dialog = createFromPair(translateWithArg("<0>さんを\n解雇します", this.gameData.staff[this.targetIndex].name), "はい\tいいえ");
          return enterMenu(this.dialog);
        }
        if ((choice == 29) && (available == 0)) {
          return enterMenu(createSimple("配属先が他にありません"));
        }
        return GameData.advance();
      }
    }
    else if (this.menuType == 44)
    {
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        if (choice == 22)
        {
          if (available == 0) {
            return enterMenu(createSimple("ガレージに空きがありません"));
          }
          for (int i = 0; (i < this.gameData.garage.length) && (this.gameData.garage[i] != null); i++) {}
          GameMenuScreen next = new GameMenuScreen(31);
          next.garageSlot = this.garageSlot;
          return enterMenu(next);
        }
        if (choice == 26) {
          enterMenu(new GameMenuScreen(54));
        }
        return GameData.advance();
      }
    }
    else if (this.menuType == 45)
    {
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        if (choice == 37)
        {
          if (available == 0) {
            return enterMenu(createSimple("訓練可能なﾄﾞﾗｲﾊﾞｰがいません"));
          }
          GameMenuScreen next = new GameMenuScreen(58);
          Vector list = new Vector();
          for (int i = 0; i < this.gameData.teams.length; i++) {
            if (this.gameData.teams[i].mentorId != -1) {
              list.addElement(new Integer(this.gameData.teams[i].mentorId));
            }
          }
          next.items = GameData.toIntArray(list);
          enterMenu(next);
        }
        else if (choice == 36)
        {
          if (available == 0) {
            return enterMenu(createSimple("ﾚﾍﾞﾙｱｯﾌﾟ可能なﾒｶﾆｯｸがいません"));
          }
          GameMenuScreen next = new GameMenuScreen(57);
          next.targetId = -1;
          next.option = 1;
          enterMenu(next);
        }
        else if (choice == 25)
        {
          GameMenuScreen next = new GameMenuScreen(60);
          next.targetIndex = -1;
          enterMenu(next);
        }
        else if (choice == 28)
        {
          if (available == 0) {
            return enterMenu(createSimple("１人も雇っていません"));
          }
          GameMenuScreen next = new GameMenuScreen(57);
          next.targetId = -1;
          next.option = 2;
          enterMenu(next);
        }
        return GameData.advance();
      }
    }
    else if (this.menuType == 63)
    {
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        int available = picked[1];
        int raceKind;
        if (choice == 15)
        {
          this.gameData.calendar.openSchedule();
          raceKind = -1;
        }
        else if (choice == 16)
        {
          enterMenu(new GameMenuScreen(21));
          raceKind = -1;
        }
        else if (choice == 39)
        {
          if (available == 0) {
            return enterMenu(createSimple("開催予定のグランプリが\nありません"));
          }
          raceKind = 1;
        }
        else if (choice == 40)
        {
          if (available == 0) {
            return enterMenu(createSimple("開催予定の草レースが\nありません"));
          }
          raceKind = 0;
        }
        else
        {
          raceKind = -1;
        }
        // raceKind 0 lists projects in menu 39 and raceKind 1 in menu 40. -1 means the choice was
        // already handled.
        if (raceKind != -1)
        {
          Vector list = new Vector();
          for (int i = 0; i < this.gameData.projects.length; i++)
          {
            Project project = this.gameData.projects[i];
            if ((project.phase == 1) && (project.timer == 0) && (project.kind == raceKind)) {
              list.addElement(new Integer(i));
            }
          }
          GameMenuScreen next;
          if (raceKind == 0) {
            next = new GameMenuScreen(39);
          } else {
            next = new GameMenuScreen(40);
          }
          next.items = GameData.toIntArray(list);
          enterMenu(next);
        }
        return GameData.advance();
      }
    }
    else if (this.menuType == 22)
    {
      if (this.keys.isHeld(65536)) {
        this.cursor = ((this.cursor - 1 + 2) % 2);
      }
      if (this.keys.isHeld(262144)) {
        this.cursor = ((this.cursor + 1 + 2) % 2);
      }
      if (GameData.checkInput(3)) {
        return closeMenu();
      }
    }
    else if (this.menuType == 17)
    {
      if (this.dialog != null)
      {
        if (this.dialog.selectedIndex == 0) {
          return closeMenu();
        }
        this.dialog = null;
      }
      int[] picked = takeSelection();
      if (picked != null)
      {
        int choice = picked[0];
        if (choice == 6)
        {
          // selectedIndex is set before the confirmation dialog opens. A yes answer then closes
          // with that value at 508.
          this.selectedIndex = 0;
          return closeMenu();
        }
        if (choice == 7)
        {
          this.selectedIndex = 1;
          this.dialog = createMarked("今のセーブデータに\n上書きされます", "はい\tいいえ");
          return enterMenu(this.dialog);
        }
        if (choice == 8)
        {
          this.selectedIndex = 2;
          this.dialog = createMarked("今のセーブデータは\n消えてしまいます", "はい\tいいえ");
          return enterMenu(this.dialog);
        }
      }
    }
    else if (this.menuType == 78)
    {
      if (this.keys.isHeld(65536)) {
        this.cursor = ((this.cursor - 1 + this.items.length) % this.items.length);
      } else if (this.keys.isHeld(262144)) {
        this.cursor = ((this.cursor + 1 + this.items.length) % this.items.length);
      }
      if (this.keys.isPressed(1048576))
      {
        this.selectedIndex = this.items[this.cursor];
        return closeMenu();
      }
      if (GameData.checkInput(3)) {
        return closeMenu();
      }
      if (GameData.checkInput(13))
      {
        // -99 in selectedIndex tells the caller that this input closed the menu, as distinct from
        // a cancel or a picked item.
        this.selectedIndex = -99;
        return closeMenu();
      }
    }
    else if (this.menuType == 0)
    {
      this.textWindow.update();
      this.gameData.hud.icons[4].animate();
      if (this.keys.isPressed(1048576)) {
        if (this.textWindow.isFinished())
        {
          this.lineIndex += 1;
          if (this.lineIndex < this.messageLines.length)
          {
            this.textWindow.setText(this.messageLines[this.lineIndex]);
          }
          else
          {
            // A nextScript of -1 ends the conversation once the last line has been read.
            if (this.nextScript == -1) {
              return closeMenu();
            }
            String script = GameData.scripts[this.nextScript];
            // A script is tab-separated: speaker, next script index, then one or more text lines.
            // With fewer than three fields, messageLines is empty and 586 fails.
            String[] parts = StringUtil.split(this.scriptArg != null ? this.gameData.substitute(script, this.scriptArg) : script, "\t");
            int speaker = Integer.parseInt(parts[0]);
            if (speaker == -1) {
              speaker = this.gameData.status.values[8];
            }
            // A speaker of -1 falls back to status slot 8. If that slot is also -1, index 0 is
            // used.
            int speakerOrFirst = speaker == -1 ? 0 : speaker;
            this.speakerIndex = speakerOrFirst;
            this.nextScript = Integer.parseInt(parts[1]);
            this.messageLines = new String[parts.length - 2];
            System.arraycopy(parts, 2, this.messageLines, 0, parts.length - 2);
            this.lineIndex = 0;
            this.textWindow.setText(this.messageLines[this.lineIndex]);
          }
        }
        else
        {
          // A confirm press before the text finishes only reveals it. The next press advances.
          this.textWindow.showAll();
        }
      }
    }
    else if (this.menuType == 79)
    {
      this.cursors[this.cursor] = scrollCursor(this.rows[this.cursor].length, 5, this.cursors[this.cursor]);
      int previous = this.cursor;
      if (this.keys.isHeld(65536)) {
        this.cursor = ((this.cursor - 1 + this.rows.length) % this.rows.length);
      } else if (this.keys.isHeld(262144)) {
        this.cursor = ((this.cursor + 1 + this.rows.length) % this.rows.length);
      }
      // Each row keeps its own scroll offset, saved on leaving and restored on return. cursors
      // holds one item position per row.
      if (this.cursor != previous)
      {
        this.savedScrolls[previous] = this.subCursor;
        this.subCursor = this.savedScrolls[this.cursor];
      }
      if (this.keys.isPressed(1048576))
      {
        this.selectedIndex = this.rows[this.cursor][this.cursors[this.cursor]];
        return closeMenu();
      }
      if (GameData.checkInput(3)) {
        return closeMenu();
      }
      if (GameData.checkInput(13))
      {
        this.selectedIndex = -99;
        return closeMenu();
      }
    }
    else if (this.menuType == 31)
    {
      if (this.dialog != null)
      {
        // Any answer except -1 from the type 47 dialog is the chosen team index. The expense is
        // recorded and funds are paid before development starts.
        if (this.dialog.selectedIndex != -1)
        {
          CarModel carModel = this.gameData.carModels[this.items[this.cursors[0]]];
          Notice notice = this.gameData.notices[this.subItems[this.cursors[1]]];
          int teamIndex = this.dialog.selectedIndex;
          int price = carModel.cost(notice.id, 14);
          this.gameData.recordExpense(1, 4, price);
          this.gameData.pay(price);
          // Status slot 8 is filled before the event. It is the same slot the script reader at 578
          // falls back to when a script names speaker -1.
          this.gameData.status.values[8] = this.gameData.teams[teamIndex].leaderIndex();
          this.gameData.showEvent(122, null, null);
          this.gameData.startDevelopment(this.garageSlot, teamIndex, carModel.id, notice.id);
          if (!this.gameData.isEventDone(198)) {
            this.gameData.showEvent(198, null, null);
          }
          this.selectedIndex = 0;
          return closeMenu();
        }
        this.dialog = null;
      }
      // Purchase flow: step 0 shows an intro event, step 1 picks a model via cursors[0], step 2
      // shows an event, and step 3 picks a notice via cursors[1].
      if (this.step == 0)
      {
        this.step += 1;
        if ((!this.gameData.isEventDone(195)) && (!this.gameData.isEventDone(209))) {
          if (this.items.length == 1) {
            this.gameData.showEvent(195, translateText(this.gameData.carModels[this.items[0]].name), null);
          } else {
            this.gameData.showEvent(209, null, null);
          }
        } else {
          this.gameData.showEvent(119, null, null);
        }
      }
      else if (this.step == 1)
      {
        if (this.keys.isHeld(65536)) {
          this.cursors[0] = ((this.cursors[0] - 1 + this.items.length) % this.items.length);
        } else if (this.keys.isHeld(262144)) {
          this.cursors[0] = ((this.cursors[0] + 1 + this.items.length) % this.items.length);
        }
        if (this.keys.isPressed(1048576))
        {
          // Step 1 checks only the model's base price. The combined price from cost(notice.id, 14)
          // is checked again at step 3 and charged at 632.
          int price = this.gameData.carModels[this.items[this.cursors[0]]].values[14];
          if (this.gameData.status.funds[0] < price) {
            return enterMenu(createSimple("お金が足りません"));
          }
          this.step += 1;
        }
        else if (GameData.checkInput(3))
        {
          return closeMenu();
        }
      }
      // This is a plain if, not else-if, so a confirm at step 1 shows the step 2 event in the same
      // call.
      if (this.step == 2)
      {
        this.step += 1;
        if (!this.gameData.isEventDone(196))
        {
          this.gameData.showEvent(196, null, null);
        }
        else
        {
          CarModel carModel = this.gameData.carModels[this.items[this.cursors[0]]];
          if (carModel.rank == 0) {
            this.gameData.showEvent(270, translateText(carModel.name), null);
          } else {
            this.gameData.showEvent(120, null, null);
          }
        }
      }
      else if (this.step == 3)
      {
        if (this.keys.isHeld(65536)) {
          this.cursors[1] = ((this.cursors[1] - 1 + this.subItems.length) % this.subItems.length);
        } else if (this.keys.isHeld(262144)) {
          this.cursors[1] = ((this.cursors[1] + 1 + this.subItems.length) % this.subItems.length);
        }
        if (this.keys.isPressed(1048576))
        {
          CarModel carModel = this.gameData.carModels[this.items[this.cursors[0]]];
          Notice notice = this.gameData.notices[this.subItems[this.cursors[1]]];
          int price = carModel.cost(notice.id, 14);
          if (this.gameData.status.funds[0] < price) {
            return enterMenu(createSimple("お金が足りません"));
          }
          if (!this.gameData.isEventDone(197)) {
            this.gameData.showEvent(197, null, null);
          } else {
            this.gameData.showEvent(142, translateText(carModel.name), null);
          }
          if (!this.gameData.isEventDone(271))
          {
            int leader = this.gameData.teams[0].leaderIndex();
            if (leader != -1) {
              this.gameData.showEvent(271, translateText(this.gameData.staff[leader].name), null);
            }
          }
          this.dialog = new GameMenuScreen(47);
          this.dialog.targetId = carModel.id;
          this.dialog.option = notice.id;
          return enterMenu(this.dialog);
        }
        if (GameData.checkInput(3)) {
          // Cancel at step 3 returns to model selection at step 1. Both cursors keep their
          // positions.
          this.step -= 2;
        }
      }
    }
    else if (this.menuType == 8)
    {
      // Input is ignored for the first 17 frames. A page that fails to load closes the menu.
      if (this.frame >= 17)
      {
        this.gameData.hud.icons[4].animate();
        if (this.keys.isPressed(1048576))
        {
          this.cursor += 1;
          if (this.cursor >= this.pages.length) {
            return closeMenu();
          }
          try
          {
            showPage(this.cursor);
          }
          catch (Exception e)
          {
            return closeMenu();
          }
        }
      }
    }
    else if (this.menuType == 62)
    {
      if (this.dialog != null)
      {
        if (this.dialog.selectedIndex == 0)
        {
          // With a selectedStaff set, confirming returns the picked staff index instead of
          // dismissing.
          if (this.selectedStaff != null)
          {
            this.selectedIndex = this.items[this.cursor];
            return closeMenu();
          }
          // After a dismissal, that index is removed from the list and the cursor is clamped. The
          // menu closes once no rows remain.
          int staffIndex = this.items[this.cursor];
          dismissStaff(this.gameData.staff[staffIndex]);
          Vector list = new Vector();
          for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != staffIndex) {
              list.addElement(new Integer(this.items[i]));
            }
          }
          this.items = GameData.toIntArray(list);
          this.cursor = GameData.clamp(this.cursor, this.items.length - 1);
          if (this.items.length == 0) {
            return closeMenu();
          }
        }
        this.dialog = null;
      }
      if (this.keys.isHeld(65536)) {
        this.cursor = ((this.cursor - 1 + this.items.length) % this.items.length);
      } else if (this.keys.isHeld(262144)) {
        this.cursor = ((this.cursor + 1 + this.items.length) % this.items.length);
      }
      if (this.keys.isPressed(1048576))
      {
        Supporter supporter = this.gameData.staff[this.items[this.cursor]];
        // findIndex() must not be -1 here, because the result indexes teams directly.
        Team team = this.gameData.teams[supporter.findIndex()];
        // The only member of a working team cannot be dismissed while targetId is 0. Event 264
        // shows the name and the team's current work instead.
        if ((team.teamSize() != 1) || (!team.isWorking()) || (this.targetId != 0))
        {
          this.dialog = createMarked(translateWithArg("<0>さんを\n解雇しますか", supporter.name), "はい\tいいえ");
          return enterMenu(this.dialog);
        }
        String str = "";
        if (team.status == 1) {
          str = "マシンの開発";
        } else if (team.status == 2) {
          str = "パーツの組み込み";
        } else if (team.status == 3) {
          str = "研究";
        } else if (team.status == 5) {
          str = "車種の改良";
        } else if (team.status == 6) {
          str = "パーツの改良";
        }
        this.gameData.showEvent(264, supporter.name + "\t" + str, null);
      }
      else if (GameData.checkInput(3))
      {
        return closeMenu();
      }
    }
    else if (this.menuType == 80)
    {
      // The view holds 7 lines. For example, 10 lines give 4 scroll positions (0..3), and 7 or
      // fewer disable scrolling. Both directions wrap around.
      int positions = this.lines.size() - 7 + 1;
      if (positions > 0) {
        if (this.keys.isHeld(131072)) {
          this.subCursor = ((this.subCursor - 1 + positions) % positions);
        } else if (this.keys.isHeld(524288)) {
          this.subCursor = ((this.subCursor + 1) % positions);
        }
      }
      if (GameData.checkInput(3)) {
        return closeMenu();
      }
    }
    else if (this.menuType == 43)
    {
      Team team = this.gameData.teams[this.targetIndex];
      if (this.dialog != null)
      {
        if (this.dialog.menuType == 41)
        {
          if (this.dialog.selectedIndex == 0) {
            return closeMenu();
          }
        }
        else if (this.dialog.menuType == 77)
        {
          if (this.dialog.selectedIndex == 0) {
            return closeMenu();
          }
        }
        else
        {
          // Rows are rebuilt after any dialog other than 41 or 77 returns. The first row is the
          // mentor, or -1 when there is none, then the members, then -2 as an add slot while below
          // maxStaff.
          Vector list = new Vector();
          if (team.mentorId == -1) {
            list.addElement(new Integer(-1));
          } else {
            list.addElement(new Integer(team.mentorId));
          }
          for (int i = 0; i < team.teamIds.size(); i++) {
            list.addElement(team.teamIds.elementAt(i));
          }
          if (team.teamIds.size() < this.gameData.maxStaff()) {
            list.addElement(new Integer(-2));
          }
          this.items = GameData.toIntArray(list);
          this.selection = GameData.clamp(this.selection, this.items.length + 1 - 1);
        }
        this.dialog = null;
      }
      // One extra row sits above the item rows. Selection 0 is the action row (subCursor 0), and
      // selection n maps to items[n - 1] (subCursor 1).
      int rowCount = this.items.length + 1;
      int moved = 0;
      if (this.keys.isHeld(131072))
      {
        this.selection = ((this.selection - 1 + rowCount) % rowCount);
        moved = 1;
      }
      else if (this.keys.isHeld(524288))
      {
        this.selection = ((this.selection + 1 + rowCount) % rowCount);
        moved = 1;
      }
      if (moved != 0) {
        if (this.selection == 0) {
          this.subCursor = 0;
        } else {
          this.subCursor = 1;
        }
      }
      if (this.subCursor == 0)
      {
        if (this.keys.isHeld(65536)) {
          this.action = ((this.action - 1 + 2) % 2);
        }
        if (this.keys.isHeld(262144)) {
          this.action = ((this.action + 1 + 2) % 2);
        }
        if (this.keys.isPressed(1048576))
        {
          if (this.action == 0)
          {
            if (team.mentorId == -1) {
              return enterMenu(createSimple("訓練するドライバーがいません"));
            }
            this.dialog = new GameMenuScreen(41);
            this.dialog.targetIndex = team.id;
            return enterMenu(this.dialog);
          }
          if (this.action == 1)
          {
            if (team.teamSize() == 0) {
              return enterMenu(createSimple("所属している人がいません"));
            }
            if (this.gameData.countRepairable() == 0) {
              return enterMenu(createSimple("修理可能な車がありません"));
            }
            if (team.isWorking()) {
              return enterMenu(createSimple("他の作業を行っています"));
            }
            this.dialog = new GameMenuScreen(77);
            this.dialog.targetId = team.id;
            return enterMenu(this.dialog);
          }
        }
        else if (GameData.checkInput(3))
        {
          return closeMenu();
        }
      }
      else
      {
        if (this.keys.isHeld(65536)) {
          this.cursor = ((this.cursor - 1 + this.subItems.length) % this.subItems.length);
        } else if (this.keys.isHeld(262144)) {
          this.cursor = ((this.cursor + 1 + this.subItems.length) % this.subItems.length);
        }
        if (this.keys.isPressed(1048576))
        {
          int row = this.selection - 1;
          int member = this.items[row];
          // A real member opens the type 58 list with only non-negative ids, positioned on that
          // member. The -1 and -2 placeholder rows open type 60 instead, with targetId 1 or 2.
          if ((member != -1) && (member != -2))
          {
            Vector list = new Vector();
            for (int i = 0; i < this.items.length; i++) {
              if (this.items[i] >= 0) {
                list.addElement(new Integer(this.items[i]));
              }
            }
            GameMenuScreen next = new GameMenuScreen(58);
            next.items = GameData.toIntArray(list);
            for (int i = 0; i < next.items.length; i++) {
              if (next.items[i] == member) {
                next.cursor = i;
              }
            }
            enterMenu(next);
            // The next menu is entered first, then this one closes.
            return closeMenu();
          }
          this.dialog = new GameMenuScreen(60);
          this.dialog.targetIndex = this.targetIndex;
          if (member == -1) {
            this.dialog.targetId = 1;
          } else {
            this.dialog.targetId = 2;
          }
          this.dialog.caller = 1;
          return enterMenu(this.dialog);
        }
        if (GameData.checkInput(3)) {
          return closeMenu();
        }
      }
    }
    else if (this.menuType == 65)
    {
      Supporter supporter = this.gameData.staff[this.rider.levelIndex];
      this.frame += 1;
      // Phase 0 lasts 30 frames and later phases 25. cursor stops at 4, where the frame keeps
      // counting so the checks at 1063 and 1066 can fire.
      int phaseLength = this.cursor == 0 ? 30 : 25;
      if ((this.cursor < 4) && (this.frame > phaseLength))
      {
        this.cursor += 1;
        this.frame = 0;
      }
      // Bonuses are added only once, at frame 15 of phase 0, to the drawn value and both bounds.
      // The shown range and the result shift together.
      if ((supporter.pendingSlot == 4) && (this.cursor == 0) && (15 == this.frame)) {
        for (int i = 0; i < this.items.length; i++)
        {
          this.items[i] += this.bonuses[i];
          this.rows[i][0] += this.bonuses[i];
          this.rows[i][1] += this.bonuses[i];
        }
      }
      if ((supporter.trainingSlot != -1) && ((this.cursor < 3) || ((this.cursor == 3) && (this.frame < 10)))) {
        if (GameData.checkEitherInput(20, 1048576))
        {
          this.cursor = 0;
          // Restarting phase 0 at frame 13 means the bonus block at 978 fires two frames later,
          // when pendingSlot is 4.
          this.frame = 13;
          supporter.assignSlot(4);
          Project project = this.gameData.projects[this.gameData.status.values[25]];
          Supporter trainer = this.gameData.staff[this.rider.levelIndex];
          PartRecord record = this.rider.profile;
          int skill = record.getStat(9);
          int[] statIndexes = { 0, 2, 4 };
          int rate = Supporter.additionRate[trainer.previousSlot][6];
          int[][] shares = { { 100, 55, 25 }, { 100, 60, 30 }, { 100, 65, 35 }, { 100, 70, 40 } };
          int[] shuffled = new int[this.items.length];
          for (int i = 0; i < shuffled.length; i++)
          {
            int slot;
            // A zero slot counts as free, and slots are retried until a free one comes up. The
            // loop still ends when a share works out to 0, because at most i slots are nonzero at
            // that point. shares rows have three entries, so items.length must not exceed 3 and
            // previousSlot must be 0..3.
            for (slot = GameData.randomInt(shuffled.length); shuffled[slot] != 0; slot = GameData.randomInt(shuffled.length)) {}
            shuffled[slot] = (shares[trainer.previousSlot][i] * rate / 100);
          }
          for (int i = 0; i < this.items.length; i++)
          {
            int base = supporter.currentStats[statIndexes[i]] / 2;
            // Stat halves above 30 and again above 60, so large stats grow slowly. For example,
            // 160 gives base 80, then 55. A stat of 200 gives 100, then 65, then 62.
            if (base > 30)
            {
              base -= 30;
              base = base / 2 + 30;
            }
            if (base > 60)
            {
              base -= 60;
              base = base / 2 + 60;
            }
            // The bounds scale with the skill stat. With skill 20 and base 55, the low bound is
            // 100*55/100 = 55 and the high is 55*120/100 = 66. Both then get 20/3 = 6 added,
            // giving 61..72.
            this.rows[i][0] = ((skill + 80) * base / 100);
            this.rows[i][1] = (base * 120 / 100);
            // The low bound must stay below the high bound, so the randomInt span at 1031 is at
            // least 1 and the division at 1035 never divides by zero. When base is 0, this gives
            // -1..0.
            if (this.rows[i][0] >= this.rows[i][1]) {
              this.rows[i][0] = (this.rows[i][1] - 1);
            }
            this.rows[i][0] += skill / 3;
            this.rows[i][1] += skill / 3;
            this.bonuses[i] = shuffled[i];
          }
          for (int attempt = 0; attempt < 100; attempt++)
          {
            for (int i = 0; i < this.items.length; i++) {
              this.items[i] = (this.rows[i][0] + GameData.randomInt(this.rows[i][1] - this.rows[i][0]));
            }
            int total = 0;
            for (int i = 0; i < this.rows.length; i++) {
              // Each draw becomes its percentage of its own low-to-high range. The average then
              // picks the grade in step: under 30 is 0, under 65 is 1, under 95 is 2, else 3.
              total += (this.items[i] - this.rows[i][0]) * 100 / (this.rows[i][1] - this.rows[i][0]);
            }
            int average = total / this.rows.length;
            if (average < 30) {
              this.step = 0;
            } else if (average < 65) {
              this.step = 1;
            } else if (average < 95) {
              this.step = 2;
            } else {
              this.step = 3;
            }
            if (this.step == 0) {
              this.gameData.status.values[35] += 1;
            } else {
              this.gameData.status.values[35] = 0;
            }
          }
          // The stored mods include the shuffled bonuses, so the speed and score below see the
          // final values, not the raw draws.
          record.statMods[0] = (this.items[0] + this.bonuses[0]);
          record.statMods[1] = (this.items[1] + this.bonuses[1]);
          record.statMods[2] = (this.items[2] + this.bonuses[2]);
          this.rider.maxSpeed = this.rider.estimateSpeed(false);
          this.selectedIndex = Course.score(project, 0, record, true);
          for (int i = 0; i < this.savedScrolls.length; i++) {
            this.savedScrolls[i] = 0;
          }
        }
      }
      // pendingSlot is cleared exactly once, on frame 20 of the last phase. Input is accepted only
      // after that frame.
      if ((this.cursor == 4) && (this.frame == 20)) {
        supporter.pendingSlot = -1;
      }
      if ((this.cursor == 4) && (this.frame > 20) && (GameData.checkEitherInput(20, 1048576)))
      {
        for (int i = 0; i < this.items.length; i++) {
          // Slots 42 onward keep the best value ever reached per item. They are only raised, never
          // lowered.
          if (this.gameData.status.values[(i + 42)] < this.items[i]) {
            this.gameData.status.values[(i + 42)] = this.items[i];
          }
        }
        this.rider.updateReach();
        this.rider.setSegment(1);
        return closeMenu();
      }
      // This input skips straight to the last phase with its frame counter reset.
      if (GameData.checkInput(19))
      {
        this.cursor = 4;
        this.frame = 0;
      }
    }
    else if (this.menuType == 53)
    {
      if (this.frame >= 17)
      {
        this.gameData.hud.icons[4].animate();
        if (this.keys.isPressed(1048576))
        {
          return closeMenu();
        }
      }
    }
    else if (this.menuType == 9)
    {
      this.frame = ((this.frame + 1) % 20);
      if (this.keys.isHeld(131072)) {
        this.selection = ((this.selection - 1 + settingLabels.length) % settingLabels.length);
      }
      if (this.keys.isHeld(524288)) {
        this.selection = ((this.selection + 1) % settingLabels.length);
      }
      int current = getSetting(settingKeys[this.selection], 0);
      // Inverted settings swap 0 and 1 on read here and again on write at 1137, so the shown order
      // is the reverse of the stored one.
      if (settingInverted[this.selection])
      {
        current++;
        current %= 2;
      }
      // The toggle setting stores -1 for off and app.settingValue() for on. Any stored value other
      // than -1 shows as option 1.
      if (this.selection == toggleSettingIndex) {
        if (current == -1) {
          current = 0;
        } else {
          current = 1;
        }
      }
      int chosen;
      // The locked setting cannot change while settings slot 11 is 0.
      if ((this.selection == lockedSettingIndex) && (this.gameData.settings.values[11] == 0))
      {
        chosen = current;
      }
      else
      {
        if (this.keys.isHeld(65536)) {
          chosen = (current - 1 + settingOptionCounts[this.selection]) % settingOptionCounts[this.selection];
        } else {
          chosen = current;
        }
        // Pressing both directions at once steps back and then forward, so chosen equals current
        // and nothing is written.
        if (this.keys.isHeld(262144))
        {
          chosen++;
          chosen %= settingOptionCounts[this.selection];
        }
      }
      if (current != chosen)
      {
        if (settingInverted[this.selection]) {
          chosen = (chosen + 1) % 2;
        }
        if (this.selection == toggleSettingIndex) {
          if (chosen == 0) {
            chosen = -1;
          } else {
            chosen = this.app.settingValue();
          }
        }
        setSetting(settingKeys[this.selection], chosen);
      }
      if (GameData.checkInput(3))
      {
        // A flush failure is ignored so the menu still closes.
        try
        {
          this.gameData.flush();
        }
        catch (Exception e) {}
        return closeMenu();
      }
    }
    else if (this.menuType == 10)
    {
      this.frame = ((this.frame + 1) % 20);
      // Taking the value modulo MAX_VALUE wraps tick to 0 instead of overflowing to a negative
      // number.
      this.tick = ((this.tick + 1) % Integer.MAX_VALUE);
      int previous = this.cursor;
      if ((this.keys.isPressed(1048576)) || (this.keys.isHeld(262144))) {
        this.cursor = ((this.cursor + 1) % this.gameData.menuItems.length);
      }
      if (this.keys.isHeld(65536)) {
        this.cursor = ((this.cursor - 1 + this.gameData.menuItems.length) % this.gameData.menuItems.length);
      }
      if (previous != this.cursor)
      {
        this.textWindow.setText(this.gameData.menuItems[this.cursor]);
        this.textWindow.showAll();
      }
      if (GameData.checkEitherInput(3, 1048576)) {
        return closeMenu();
      }
    }
    else if (this.menuType == 11)
    {
      // The save runs on the call after entry, not the first. Step 2 then holds the result message
      // until it is dismissed.
      if (this.saveStep == 0)
      {
        this.saveStep = 1;
      }
      else if (this.saveStep == 1)
      {
        try
        {
          this.gameData.save(false);
          this.message = "ゲームセーブ完了";
        }
        catch (Exception e)
        {
          // The failure text carries the error count and the exception's string form.
          this.message = (translateWithCount("セーブに失敗しました【<0>】", this.gameData.errorCount) + e);
        }
        this.saveStep = 2;
      }
      else if (this.saveStep == 2)
      {
        if (GameData.checkEitherInput(3, 1048576)) {
          return closeMenu();
        }
      }
    }
    else
    {
      // Any other menu type falls through to scheduleFirst.
      return scheduleFirst();
    }
    return true;
  }
}
