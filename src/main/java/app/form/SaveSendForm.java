/*
 * Lets the user pick a save slot or the whole save store and send it to a server in 51200-byte
 * chunks over HTTP, or download a save file in chunks and write it back into the store. init
 * builds the list rows and a timestamp. update handles keys and the result of the confirm dialog,
 * starts a worker thread, and once the worker clears its thread field either reports success or
 * offers a retry. run does the network work. The UI thread and the worker share mode, chunks,
 * chunkTotal, received and succeeded, and render draws either the list or a progress view from
 * these fields.
 */
package app.form;

import java.io.IOException;
import java.util.Vector;

import widget.GameData;
import widget.ItemBinder;
import app.game.ButtonDrawer;
import ralrarex.android.cache.ByteBuilder;
import ralrarex.android.cache.CacheException;
import ralrarex.android.cache.Http;
import ralrarex.android.cache.SaveStore;
import ralrarex.android.touch.TouchOption;
import ralrarex.android.ui.FontSpec;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.MessageDialog;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.UiException;
import ralrarex.android.ui.UiManager;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.TextLocale;
import ralrarex.android.util.SaveHeader;
import ralrarex.android.util.TextUtil;
import ralrarex.config.AppConfig;

public final class SaveSendForm extends BaseForm
implements Runnable
{
	/*
	 * モードごとのソフトキーラベルの番号
	 */
	private static final int[][] softKeyIndex = new int[][]{{0,3}, {0,0}, {0,0}};

	/**
	 * update sets this before starting the worker, and run sets it to null as its last step, so in
	 * modes 1 and 2 a non-null value means the transfer is still running.
	 */
	private volatile Thread thread;
	/**
	 * run writes this before clearing thread, so update reads it only once thread is null.
	 */
	private volatile boolean succeeded;
	/**
	 * Each element is a String[] whose first entry is the numeric row id. A filled slot has six
	 * entries: id, label, size in bytes, name, packed date and money. An empty slot has only two
	 * entries and cannot be selected.
	 */
	private Vector items;
	private int selected;
	
	/**
	 * Stays null unless the Throwable constructor built it; when it is non-null, init adds an id
	 * -3 row that shows this text.
	 */
	private String errorReport;
	/**
	 * Built once in init and sent as the date parameter with every upload chunk, so all chunks of
	 * one send carry the same value.
	 */
	private String stamp;
	/**
	 * In mode 1 each element is Object[]{bytes, file name, index}; in mode 2 each is int[]{pos,
	 * len}. The worker removes the head only after its request succeeds, so a retry resumes from
	 * the first chunk not yet done.
	 */
	private Vector chunks;
	private byte[] received;
	/**
	 * Chunk count when the list was built; progress is (chunkTotal - remaining) * 100 /
	 * chunkTotal.
	 */
	private int chunkTotal;
	private int mode;
	/**
	 * Row index captured when a send is confirmed; buildPayload reads it, so moving the cursor
	 * afterwards does not change what gets sent.
	 */
	private int chosenIndex;
	/**
	 * Frame counter that drives the animated dots in the progress views.
	 */
	private int tick;
	
	private void setMode (int mode)
	{
		this.mode = mode;
		final int[] labels = softKeyIndex[this.mode];
		if (labels != null)
			setSoftKeys (
				GameData.softKeyLabels[labels[0]],
				GameData.softKeyLabels[labels[1]]
			);
	}
	@Override
	public final boolean init ()
		throws IOException
	{
		// The base init runs first; then mode 0 sets the list soft keys.
		super.init ();
		setMode (0);
		
		// Row ids encode the record: a tens digit of 1 means suspend data (kind 1), otherwise save
		// data, and the units digit is the slot. For example, 11 is suspend slot 1.
		this.items = new Vector ();
		addItem (10, translateWithArg ("中断ﾃﾞｰﾀ<0>", "1"));
		addItem (0, translateWithArg ("ｾｰﾌﾞﾃﾞｰﾀ<0>", "1"));
		addItem (11, translateWithArg ("中断ﾃﾞｰﾀ<0>", "2"));
		addItem (1, translateWithArg ("ｾｰﾌﾞﾃﾞｰﾀ<0>", "2"));
		addItem (-1, "全てのﾃﾞｰﾀを送信");
		if (this.errorReport != null)
			addItem (-3, "エラー内容を表示する");
		
		// Builds a y.MM.dd_HH.mm.ss stamp. Calendar months start at 0, so 1 is added, and
		// single-digit fields are zero-padded; for example, minute 7 becomes "07".
		java.util.Calendar calendar = java.util.Calendar.getInstance ();
		java.util.Date date = new java.util.Date (System.currentTimeMillis ());
		calendar.setTime (date);
		String y = ""+calendar.get (java.util.Calendar.YEAR);
		String M = ""+(calendar.get (java.util.Calendar.MONTH)+1);
		if (M.length () == 1) M = "0"+M;
		String d = ""+calendar.get (java.util.Calendar.DAY_OF_MONTH);
		if (d.length () == 1) d = "0"+d;
		String h = ""+calendar.get (java.util.Calendar.HOUR_OF_DAY);
		if (h.length () == 1) h = "0"+h;
		String m = ""+calendar.get (java.util.Calendar.MINUTE);
		if (m.length () == 1) m = "0"+m;
		String s = ""+calendar.get (java.util.Calendar.SECOND);
		if (s.length () == 1) s = "0"+s;
		stamp = y+"."+M+"."+d+"_"+h+"."+m+"."+s;
		
		return true;
	}
	/**
	 * Appends one row. For example, id 11 gives kind 1 and slot 1, reading the name from
	 * strings[3], the money from strings[5], the date from slotDates[9] and the size from record
	 * 4. Id 0 uses strings[2], strings[4], slotDates[6] and record 1.
	 */
	private void addItem (int id, String description)
	{
		if (id >= 0)
		{
			int kind = 0;
			if (id / 10 == 1)
				kind = 1;
			else
				kind = 0;
			int slot = id % 10;
			String name = gameData.systemData.strings[slot+2];
			String money = gameData.systemData.strings[slot+4];
			int date = gameData.systemData.slotDates[(kind==1)?(slot+8):(slot+6)];
			// A date of -1 marks the slot as empty, so no size, name or money is stored.
			if (date == -1)
				items.addElement (new String[]{String.valueOf (id), description});
			else
			{
				int size = 0;
				try
				{
					SaveStore store = SaveStore.open (0);
					try
					{
						size = store.getRecordSize (slot+((kind==1)?3:1));
					}
					finally
					{
						// The store is closed even when getRecordSize throws; any failure leaves
						// the size at 0.
						try{SaveStore.close ();} catch (Exception ignored){}
					}
				} catch (Exception e) {size = 0;}
				items.addElement (new String[]{String.valueOf (id), description, String.valueOf (size), name, String.valueOf (date), money});
			}
		}
		else if (id == -1)
		{
			// Id -1 shows the summed size of every record in store 0.
			int size = 0;
			try
			{
				SaveStore store = SaveStore.open (0);
				try
				{
					int count = store.getRecordCount ();
					for (int i = 0; i < count; i++)
						size += store.getRecordSize (i);
				}
				finally
				{
					try{SaveStore.close ();} catch (Exception e) {}
				}
			} catch (Exception e) {}
			items.addElement (new String[]{String.valueOf (id), description, String.valueOf (size)});
		}
		else if (id == -2) items.addElement (new String[]{String.valueOf (id), description, String.valueOf (0)});
		else items.addElement (new String[]{String.valueOf (id), description, String.valueOf (-1)});
	}
	/**
	 * Without an icon sheet, a modal MessageDialog is used. A tab in the button text selects the
	 * yes/no type 3, and an answer of 4 becomes selectedIndex 0 on a new GameMenuScreen, which
	 * update then reads as "go ahead".
	 */
	private void showConfirm (String message, String buttons)
	{
		if (gameData.iconSheet == null)
		{
			int type = ((buttons.indexOf ('\t') != -1) ? 3 : 0);
			MessageDialog dialog = new MessageDialog (type, "メッセージ");
			dialog.setMessage (message);
			int answer = dialog.show ();
			if (type == 3)
			{
				this.menu = new GameMenuScreen (1);
				if (answer == 4)
					this.menu.selectedIndex = 0;
				else
					this.menu.selectedIndex = 1;
			}
		}
		else
			openScreen (message, buttons);
	}
	@Override
	public final boolean isReady () {return true;}
	@Override
	public final boolean suspend () {return true;}
	/**
	 * Builds the upload chunks for the row at chosenIndex. The first chunk is a text part with the
	 * device name, a version marker, the stored error text (strings[6]) and a target label:
	 * "system", "all", "autoN" or "saveN". After it comes a binary stream that update's receive
	 * path can parse.
	 */
	private void buildPayload ()
		throws IOException
	{
		int id = Integer.parseInt (((String[])items.elementAt (chosenIndex))[0]);
		String info = "dev="+gameData.deviceName+"\nver115\nerr="+gameData.systemData.strings[6]+"\n";
		if (id == -1) info += "system";
		else if (id == -2) info += "all";
		else
		{
			int kind = ((id / 10 == 1 ? 1 : 0));
			if (kind == 1) info += "auto"+((id%10)+1);
			else info += "save"+((id%10)+1);
		}
		
		ByteBuilder stream = new ByteBuilder ();
		// 先頭に "save" と '0', 2 を書き込む
		StreamUtil.writeByte (stream, (byte) 's');
		StreamUtil.writeByte (stream, (byte) 'a');
		StreamUtil.writeByte (stream, (byte) 'v');
		StreamUtil.writeByte (stream, (byte) 'e');
		StreamUtil.writeByte (stream, (byte) '0');
		StreamUtil.writeByte (stream, (byte) 2);
		
		// A single slot maps to record slot+3 for kind 1 and slot+1 otherwise; for example, id 1
		// reads record 2. If reading fails, a note is added to the text and id becomes -1, so the
		// whole store is sent instead.
		if (id >= 0)
		{
			int kind = ((id / 10 == 1 ? 1 : 0));
			try
			{
				int index = (kind == 1)?((id%10)+3):((id%10)+1);
				byte[] b;
				b = SaveStore.readRecord (0, index);
				StreamUtil.writeByte (stream, (byte) id);
				StreamUtil.writeBytes (stream, b, true);
			}
			catch (Exception e) {info += "\nfailed-read["+e.toString ()+"]"; id = -1;}
		}
		// Writes the id byte, then every record of store 0 in order. An exception here propagates
		// to run, which marks the send as failed.
		if (id == -1)
		{
			StreamUtil.writeByte (stream, (byte) id);
			SaveStore store = null;
			try
			{
				store = SaveStore.open (0);
				int count = store.getRecordCount ();
				for (int i = 0; i < count; i++)
					StreamUtil.writeBytes (stream, store.getRecord (i), true);
			}
			finally {if (store != null) SaveStore.close ();}
		}
		// Id -2 writes its id byte followed by two empty entries, which the receive path skips.
		if (id == -2)
		{
			StreamUtil.writeByte (stream, (byte) id);
			StreamUtil.writeBytes (stream, null, true);
			StreamUtil.writeBytes (stream, null, true);
		}
		
		// Chunk 0 is the text part, named "info". The binary stream follows in pieces of at most
		// 51200 bytes, named "save" and indexed from 0. For example, 120000 bytes gives pieces of
		// 51200, 51200 and 17600, so chunkTotal is 4.
		chunks = new Vector ();
		chunks.add (new Object[]{info.getBytes (), "info", "0"});

		int index = 0;
		for (int pos = 0; pos < stream.size (); pos += 51200)
		{
			int size = stream.size () - pos;
			if (size > 51200)
				size = 51200;
			chunks.add (new Object[]{stream.copyRange (pos, size), "save", String.valueOf (index)});
			
			index++;
		}
		
		chunkTotal = chunks.size ();
	}
	@Override
	public final void render (Graphics canvas)
	{
		// Centres a 240x240 drawing area; the origin is reset in the finally block.
		canvas.setOrigin ((UiManager.width ()-240)/2, (UiManager.height ()-240)/2);
		try
		{
			Font baseFont = canvas.getFont ();
			final int baseSize = baseFont.getSize ();
			
			if (!TextLocale.isJapanese ()) ItemBinder.applyFontSize (canvas, baseFont, 10);
			
			if (GameData.isFormActive (this))
			{
				// Panel height is 48 plus 35 for each slot row and 19 for each other row. For
				// example, four slot rows and one id -1 row give 48 + 140 + 19 = 207.
				int total = 48;
				for (int i = 0; i < items.size (); i++)
				{
					final int id = Integer.parseInt (((String[])items.elementAt (i))[0]);
					
					if (id >= 0) total += 35;
					else total += 19;
				}
				
				int[] bounds;
				try {bounds = drawPanel (canvas, 220, total, "セーブデータの送信", 6, 6, 21, 4);}
				catch (Exception e)
				{
					// Fallback layout when drawPanel throws. Entries 4 to 7 are the inner top,
					// right, bottom and left edges, and the bottom leaves 21 pixels for the hint
					// line.
					bounds = new int[8];
					bounds[0] = 120-(total/2)+15;
					bounds[3] = 10;
					bounds[1] = bounds[3]+220;
					bounds[2] = bounds[0]+total-15;
					bounds[7] = bounds[3]+6;
					bounds[5] = bounds[1]-6;
					bounds[4] = bounds[0]+6;
					bounds[6] = bounds[2]-21;
				}
					
				final int textX = bounds[7]+10;
				int y = bounds[4]+6;
				
				if (mode == 0)
				{
					for (int i = 0; i < items.size (); i++)
					{
						final String[] item = (String[])items.elementAt (i);
						
						final boolean detail = (item.length > 2);
						final int id = Integer.parseInt (item[0]);
						final String description = item[1];
						final int rowX = bounds[7]+10;
						final int rowWidth = bounds[5]-bounds[7]-20;
						
						int detailHeight = 0;
						if (id >= 0) detailHeight += 16;
						
						if (selected == i)
						{
							canvas.setColor (200, 200, 255);
							canvas.fillRect (rowX-6, y-2, rowWidth+12, 16+detailHeight);
						}
						
						// Each row registers a touch button keyed 0x20000|i. setSetting recognises
						// 0x20000 after masking off the low 16 bits, and the touch area is
						// extended down to cover a slot row's second line.
						ButtonDrawer.addButton (canvas, 3, rowX-6, y-2, rowWidth+12, 16, 0x20000|i, TouchOption.create ().expand (0, 0, 10, 10+detailHeight));
						if (detail) canvas.setColor (0x1e, 0x1e, 0x1e);
						else canvas.setColor (128, 128, 128);
						if (id >= 0) canvas.drawString (description, (float)(textX+20), (float)(y+(detail?0:10)));
						else canvas.drawString (description, (float)textX, (float)y);
						if (detail)
						{
							// Size is shown in kilobytes rounded up, so 1500 bytes gives (1500 +
							// 1023) / 1024 = 2, shown as "2k". A size of -1 is not drawn.
							if (Integer.parseInt (item[2]) != -1)
								canvas.drawString (((Integer.parseInt (item[2])+1023)/1024)+"k", bounds[5]-10, y, 4);
						}
						if (id >= 0)
							canvas.drawString (detail?item[3]:"", (textX+20+60)+(((bounds[5]-10-24)-(textX+20+60))/2), y, 2);
						int cursorY = y-2;
						if (id >= 0) cursorY += 8;
						
						if (id >= 0)
						{
							y += 16;
							if (detail)
							{
								// The date is packed as a*10000 + b*100 + c, the same packing
								// update uses for header.date, and each part is shown plus one.
								// For example, 20305 shows as 3, 4 and 6.
								int date = Integer.parseInt (item[4]);
								final int year = (date/10000);
								final int month = ((date%10000)/100);
								final int week = (date%100);
								
								canvas.setColor (Graphics.rgb (0x1e, 0x1e, 0x1e));
								canvas.drawStyled (
									FontSpec.parse ("10,,+2"),
									translateWithArg (
										"<0>年<1>月<2>週",
										TextUtil.padTo (String.valueOf (year+1), 2, ' ')+
										"\t"+
										TextUtil.padTo (String.valueOf (month+1), 2, ' ')+"\t"+
										String.valueOf (week+1)
									),
									textX+24+66-72, y
								);
								
								canvas.drawString (formatAmount ("円", Long.parseLong (item[5])), bounds[5]-10, y, 4);
							}
						}
						
						// The cursor is drawn only while this form is current; exceptions are
						// swallowed so that a missing icon sheet does not stop the rest of the
						// drawing.
						if (selected == i && isCurrentForm ())
						{
							try
							{
								Sprite cursor = gameData.iconSheet.sprites[1];
								cursor.draw (canvas, rowX-8, cursorY+9, gameData.iconSheet.images);
							}
							catch (Exception e) {}
							try
							{
								gameData.iconSheet.sprites[1].animate ();
							}
							catch (Exception e) {}
						}
						
						// The separator is drawn only between rows and adds 3 pixels.
						if (i < items.size ()-1)
						{
							canvas.setColor (Graphics.rgb (206, 187, 153));
							canvas.drawLine (textX-8, y+15, bounds[5]-3, y+15);
							y += 3;
						}
						
						y += 16;
					}
					
					int hintY = bounds[6]+4;
					canvas.setColor (0x3c, 0x64, 0xc8);
					canvas.drawString ("送る内容を選んでください", 120.0F, hintY, 2);
				}
				else if (mode == 1)
				{
					int textY = bounds[4]+((bounds[6]-bounds[4]-28)/2);
					
					Font font = canvas.getFont ();
					
					canvas.setColor (0x1e, 0x1e, 0x1e);
					String text = TextLocale.translate ("データの送信中");
					String suffix = "";
					// Adds one dot for each of 4, 8 and 12 that is below tick % 16, so a cycle
					// shows 0 to 3 dots. If chunks is null, nothing counts as remaining.
					for (int i = 4; i < tick%16; i += 4) suffix += ".";
					int progress = 0;
					if (chunkTotal != 0) progress = (((chunkTotal-(chunks==null?0:chunks.size ()))*100)/chunkTotal);
					canvas.drawString (text+suffix, 105-(font.stringWidth (text)/2), (float)textY);
					canvas.drawString (progress+"%", 105+(font.stringWidth (text)/2)+19, (float)textY);
					
					textY += 16;
					canvas.drawString ("電源キーを押さないでください。", 120.0F, textY, 2);
				}
				else if (mode == 2)
				{
					int textY = bounds[4]+((bounds[6]-bounds[4]-28)/2);
					
					Font font = canvas.getFont ();
					
					canvas.setColor (0x1e, 0x1e, 0x1e);
					String suffix = "";
					for (int i = 4; i < tick%16; i += 4) suffix += ".";
					int progress = 0;
					if (chunkTotal != 0) progress = (((chunkTotal-(chunks==null?0:chunks.size ()))*100)/chunkTotal);
					canvas.drawString ("データの受信中"+suffix, (float)(105-(font.stringWidth ("データの受信中")/2)), (float)textY);
					canvas.drawString (progress+"%", (float)(105+(font.stringWidth ("データの受信中")/2)+19), (float)textY);
					
					textY += 16;
					canvas.drawString ("電源キーを押さないでください。", 120.0F, textY, 2);
				}
			}
			
			// Restores the font size that the non-Japanese path may have reduced.
			ItemBinder.applyFontSize (canvas, baseFont, baseSize);
		}
		finally
		{
			canvas.setOrigin (0, 0);
		}
	}
	@Override
	public final boolean update ()
	{
		// Handles the answer from the last confirm dialog, then clears the menu so it is handled
		// only once.
		if (this.menu != null)
		{
			if (mode == 0 && this.menu.selectedIndex == 0)
			{
				final int id = Integer.parseInt (((String[])items.elementAt (selected))[0]);
				chosenIndex = selected;
				
				// Resetting chunks makes run build a fresh payload or download plan. Id -4 selects
				// receiving; every other id selects sending.
				chunks= null;
				chunkTotal = 0;
				if (id == -4)
					setMode (2);
				else
					setMode (1);
				thread = new Thread (this);
				thread.start ();
			}
			else if (mode == 1 || mode == 2)
			{
				// On a retry the existing chunks are kept, so the worker resumes; declining
				// discards them and returns to the list.
				if (this.menu.selectedIndex == 0)
				{
					thread = new Thread (this);
					thread.start ();
				}
				else
				{
					if (chunks != null)
						chunks.removeAllElements ();
					chunks = null;
					setMode (0);
				}
			}
			
			this.menu = null;
		}
		
		// Wraps before the counter can overflow.
		tick = (tick+1)%(Integer.MAX_VALUE);
		
		if (mode == 0)
		{
			if (uiManager.isRepeated (UiManager.KEY_UP))
			{
				// Adding items.size() keeps the index non-negative; for example, with 6 rows, up
				// from 0 goes to 5.
				selected = (selected-1+items.size ())%items.size ();
			}
			else if (uiManager.isRepeated (UiManager.KEY_DOWN))
			{
				selected = (selected+1)%items.size ();
			}
			else if (uiManager.isPressed (UiManager.KEY_SELECT))
			{
				final String[] item = (String[])items.elementAt (selected);
				// Rows with only two entries, such as empty slots, ignore the select key.
				if (item.length > 2)
				{
					final int id = Integer.parseInt (item[0]);
					
					if (id == -3)
						MessageDialog.showText (errorReport);
					else if (id == -4)
						showConfirm ("セーブデータを受信します", "はい\tいいえ");
					else
					{
						if (id == -1)
							showConfirm ("全てのデータを送信します", "はい\tいいえ");
						else if (id == -2)
							showConfirm ("まるごと送信します", "はい\tいいえ");
						else
						{
							int kind = id / 10;
							int slotNumber = (id%10)+1;
							
							if (kind == 1) showConfirm (translateWithArg ("中断データ<0> を送信します", String.valueOf (slotNumber)), "はい\tいいえ");
							else showConfirm (translateWithArg ("セーブデータ<0> を送信します", String.valueOf (slotNumber)), "はい\tいいえ");
						}
					}
				}
			}
			else if (GameData.isKeyPressed (3))
			{
				return frameTimer.back ();
			}
		}
		else if (mode == 1)
		{
			// Keeps waiting while the worker runs.
			if (thread != null) return true;
			
			if (succeeded)
			{
				// Clears the stored error text once it has been sent, then saves.
				gameData.systemData.strings[6] = "";
				try
				{
					gameData.save ();
				} catch (Exception ignored) {}
				MessageDialog dialog = new MessageDialog (0, "完了");
				dialog.setMessage ("送信を完了しました。\nご協力ありがとうございます。\n今後もサンプルゲームズを宜しくお願い致します。");
				dialog.show ();
				return frameTimer.back ();
			}
			else
			{
				// The retry answer is handled at the top of the next update.
				showConfirm ("エラーが発生しました\nリトライしますか？", "はい\tいいえ");
				return true;
			}
		}
		else if (mode == 2)
		{
			if (thread != null) return true;
			
			if (succeeded)
			{
				try
				{
					// A packed download starts with "save", a version byte, a type byte and an id
					// byte, hence the minimum of 7 bytes.
					if (7 <= received.length && (received[0] == 's')&&(received[1] == 'a')&&(received[2] == 'v')&&(received[3] == 'e'))
					{
						java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream (received);
						in.skip (4);
						StreamUtil.readByte (in);
						byte type = StreamUtil.readByte (in);
						byte id = StreamUtil.readByte (in);
						// A single record is imported, and its header date, money and name are
						// written into the fields that addItem reads for save slot 0.
						if (id >= 0)
						{
							byte[] data = StreamUtil.readBytes (in);
							SaveStore.importRecord (data);
							try
							{
								SaveHeader header = new SaveHeader (GameData.saveHeaderType, GameData.saveHeaderInts, GameData.saveHeaderLongs, GameData.saveHeaderTexts, GameData.saveHeaderSize);
								header.parse (data);
								gameData.systemData.slotDates[6] = header.date[0]*100*100+header.date[1]*100+header.date[2];
								gameData.systemData.strings[4] = String.valueOf (header.money[0]);
								gameData.systemData.strings[2] = header.names[0];
								gameData.save ();
							}
							catch (Exception e) {}
						}
						if (id == -1)
						{
							// The whole-store form needs type 2, the value buildPayload writes.
							if (type != 2)
							{
								MessageDialog dialog = new MessageDialog (2, "エラー");
								dialog.setMessage ("データに互換性がありません");
								dialog.show ();
								setMode (0);
								return true;
							}
							else
							{
								SaveStore store = null;
								try
								{
									store = SaveStore.open (0);
									int count = store.getRecordCount ();
									// Reads one entry for each existing record and overwrites that
									// record. Records 1 and 2 update save slots 0 and 1, records 3
									// and 4 update suspend slots 0 and 1, and record 0 is not
									// parsed as a header.
									for (int j = 0; j < count; j++)
									{
										byte[] data = StreamUtil.readBytes (in);
										store.setRecord (j, data);
										if (j != 0)
										{
											try
											{
												SaveHeader header = new SaveHeader (GameData.saveHeaderType, GameData.saveHeaderInts, GameData.saveHeaderLongs, GameData.saveHeaderTexts, GameData.saveHeaderSize);
												header.parse (data);
												int kind = ((j == 3||j == 4)?1:0);
												int slot = ((j == 3||j==1)?0:1);
												gameData.systemData.slotDates[(kind==1)?(slot+8):(slot+6)] = header.date[0]*100*100+header.date[1]*100+header.date[2];
												gameData.systemData.strings[slot+4] = String.valueOf (header.money[0]);
												gameData.systemData.strings[slot+2] = header.names[0];
											}
											catch (Exception e) {}
										}
									}
								}
								finally
								{
									if (store != null) SaveStore.close ();
								}
								try
								{
									gameData.save ();
								}
								catch (Exception e) {}
							}
						}
						if (id == -2)
						{
							// Consumes the two empty entries written for id -2.
							StreamUtil.readBytes (in);
							StreamUtil.readBytes (in);
						}
						in.close ();
					}
					else if (received.length == 0)
					{
						MessageDialog dialog = new MessageDialog (0, "失敗");
						dialog.setMessage ("ファイルが見つかりません。");
						dialog.show ();
						setMode (0);
						return true;
					}
					else
					{
						// Any other non-empty response is imported whole as one raw record.
						SaveStore.importRecord (received);
						SaveHeader header = new SaveHeader (GameData.saveHeaderType, GameData.saveHeaderInts, GameData.saveHeaderLongs, GameData.saveHeaderTexts, GameData.saveHeaderSize);
						header.parse (received);
						gameData.systemData.slotDates[6] = header.date[0]*100*100+header.date[1]*100+header.date[2];
						gameData.systemData.strings[4] = String.valueOf (header.money[0]);
						gameData.systemData.strings[2] = header.names[0];
						gameData.save ();
					}
				} catch (Exception e)
				{
					showConfirm ("エラーが発生しました\nリトライしますか？", "はい\tいいえ");
					return true;
				}
				MessageDialog dialog = new MessageDialog (0, "完了");
				dialog.setMessage ("受信完了しました。");
				dialog.show ();
				return frameTimer.back ();
			}
			else
			{
				showConfirm ("エラーが発生しました\nリトライしますか？", "はい\tいいえ");
				return true;
			}
		}
		
		return true;
	}
	public final void run ()
	{
		try
		{
			// A short pause before the network work.
			Thread.sleep (100);
		}
		catch (InterruptedException e) {}
		 
		try
		{
			if (mode == 1)
			{
				String url = AppConfig.saveUrl+"&ver=115";
				// The payload is built only on a fresh start, so a retry resends only the chunks
				// still queued.
				if (chunks == null)
				{
					buildPayload ();
				}
				while (chunks.size () > 0)
				{
					Object[] entry = (Object[])chunks.elementAt (0);
					String requestUrl = url+"&file="+entry[1]+"&index="+entry[2]+"&date=("+stamp+")";
					Http.request (requestUrl, (byte[])entry[0], true);
					// Releases the chunk's bytes before removing it; a request that throws leaves
					// the head in place for a retry.
					entry[0] = null;
					chunks.removeElementAt (0);
				}
			}
			else if (mode == 2)
			{
				String url = AppConfig.saveUrl+"&ver=115&load=save.bin";
				if (chunks == null)
				{
					// The size=1 request returns the file's total length as decimal text; a reply
					// starting with "NG" counts as failure.
					byte[] res = Http.request (url+"&size=1", null, false);
					// サーバが "NG" を返したら失敗
					if (1 < res.length && res[0] == 'N' && res[1] == 'G')
						throw new IOException ();
					else
					{
						System.out.println (new String (res));
						int total = Integer.parseInt (new String (res));
						chunks = new Vector ();
						// Plans the reads; for example, a total of 60000 gives {0, 51200} and
						// {51200, 8800}.
						for (int pos = 0; pos < total; pos += 51200)
						{
							int size = 51200;
							if ((pos+51200) > total)
								size = total-pos;
							chunks.add (new int[]{pos, size});
						}
						chunkTotal = chunks.size ();
						received = new byte[total];
					}
				}
				while (chunks.size () > 0)
				{
					int[] entry = (int[])chunks.elementAt (0);
					byte[] res = Http.request (url+"&pos="+entry[0]+"&len="+entry[1], null, false);
					if (1 < res.length && res[0] == 'N' && res[1] == 'G')
						throw new IOException ();
					else
					{
						// Each piece is copied to its own offset in received, so a resumed
						// download fills only what is missing.
						System.arraycopy (res, 0, received, entry[0], res.length);
						chunks.removeElementAt (0);
					}
				}
			}
			
			succeeded = true;
		}
		catch (Throwable t)
		{
			succeeded = false;
		}
		
		// Cleared last, after succeeded, so update never sees a finished thread with a stale
		// result.
		thread = null;
	}
	@Override
	public final void setSetting (int key, int value)
	{
		// Only the high 16 bits select the setting, so every row's touch key 0x20000|i lands in
		// the same case; other keys reach super already masked.
		key = key&0xffff0000;
		switch (key)
		{
			case 0x20000:
				selected = value;
			break;
			default:
				super.setSetting (key, value);
			break;
		}
	}
	@Override
	public final int getSetting (int key, int value)
	{
		key = key&0xffff0000;
		switch (key)
		{
			case 0x20000:
				return selected;
			default:
				return super.getSetting (key, value);
		}
	}
	/**
	 * With a cause, builds errorReport. The last HTTP URL's file name, with its directory and
	 * extension removed, is joined to its status code; then the throwable's text, trimmed to start
	 * at the simple class name, is added with any cache or UI detail.
	 */
	public SaveSendForm (Throwable cause)
	{
		super (4);
		
		errorReport = null;
		if (cause != null)
		{
			errorReport = "";
			if (Http.getLastUrl () != null)
			{
				String name = Http.getLastUrl ();
				int pos = name.lastIndexOf ('/');
				if (pos != -1) name = name.substring (pos+1);
				pos = name.lastIndexOf ('.');
				if (pos != -1) name = name.substring (0, pos);
				errorReport += name+","+Http.getLastStatus ()+"\n";
			}
			
			// For example, "java.io.IOException: x" becomes "IOException: x".
			String summary = cause+"";
			String className = cause.getClass ().getName ();
			int pos = className.lastIndexOf ('.');
			if (pos != -1) className = className.substring (pos+1);
			pos = summary.indexOf (className);
			if (pos != -1) summary = summary.substring (pos);
			if (cause instanceof CacheException)
				summary += ","+CacheException.getDetail ();
			if (cause instanceof UiException)
				summary += ","+UiException.getDetail ();
			errorReport += summary;
		}
	}
	/**
	 * Leaves errorReport null, so no error row is added.
	 */
	public SaveSendForm ()
	{
		super (4);
	}
	public final String toString ()
	{
		return "SpForm:"+mode;
	}
}
