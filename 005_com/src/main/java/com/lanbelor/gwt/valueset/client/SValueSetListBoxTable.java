/*
 * Shows a value set's choices in a scrolling cell table under an SCombo text field, and serves
 * that field through the SValueSetSelectionBox calls. The table starts hidden, sits at absolute
 * position on the page root, and gets its rows from addValue through a list data provider. A
 * single-selection model reports a picked row to the field with changeValue and then hides the
 * box. Key events inside the table handle leaving the table, Escape, Enter and a typed in-list
 * search that is echoed into the field. Three timers restore the old text, match rows and hide the
 * box, while boolean flags shared by the handlers suppress blur, focus or selection reactions
 * while another step runs.
 */
package com.lanbelor.gwt.valueset.client;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.HasKeyboardPagingPolicy;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.ProvidesKey;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.gwt.valueset.client.dataprov.KeyTextPairItem;

import java.util.Map;

public class SValueSetListBoxTable extends ScrollPanel implements SValueSetSelectionBox {
	/**
	 * Keys rows by the item's hashCode, so the selection model treats two rows as the same only
	 * when their hash codes match; a null item has a null key.
	 */
	public final ProvidesKey<KeyTextPairItemTable> KEY_PROVIDER = new ProvidesKey<KeyTextPairItemTable>() {
		public Object getKey(KeyTextPairItemTable item) {
			return item == null ? null : item.hashCode();
		}
	};

	private ListDataProvider<KeyTextPairItemTable> dp = new ListDataProvider<KeyTextPairItemTable>();
	// key codes that end the in-list search instead of extending it
	public static final int[] notSearchOn = { 8, 9, 33, 34, 35, 36, 37, 38, 39, 91, 40, 41 };

	/**
	 * The combo field this box serves, set once in the constructor; the constructor reads it at
	 * once, so it cannot be null, and every handler and timer uses it.
	 */
	private SCombo<?, ?, ?> textField = null;

	/**
	 * True while the table counts as focused; isFocused and hasFocus both report this flag, and
	 * blur, tmHide and Escape reset it.
	 */
	boolean hasFocus = false;
	/**
	 * Row on which the last search key arrived, or -1 after the table gains focus; Up and Down use
	 * it to decide when to leave the table.
	 */
	private int lastKeyIndex = -1;
	/**
	 * Characters typed while the table has focus; they are echoed into the field and matched by
	 * searchTimer.
	 */
	private String inListSearchField = "";
	/**
	 * Field text saved when the box opens or a search starts, and put back when a search is
	 * abandoned; a selection sets it to null.
	 */
	private String oldTextValue = null;
	/**
	 * Fires 2000 ms after the last search key, or 1 ms after Escape. If a search was typed, it
	 * puts back the saved text, then empties the search and resets the field style.
	 */
	Timer clearTimer = new Timer() {
		@Override
		public void run() {
			System.out.println("C L E A R - Timer RUN - oldTextValue is :" + oldTextValue);
			if (oldTextValue != null && inListSearchField.trim().length() > 0) {
				textField.setText(oldTextValue);
			}
			inListSearchField = "";
			textField.setFocusStyle();
		}
	};
	/**
	 * Runs 100 ms after the last search key. The search string is looked for, as plain text and
	 * case-insensitively, in each row's text. A match on row 0 does not
	 * stop the loop, so a later match takes over the keyboard row. The first match after row 0
	 * ends the search.
	 */
	Timer searchTimer = new Timer() {
		@Override
		public void run() {
			System.out.println("S E A R C H - Timer RUN - inListSearchField is :" + inListSearchField);
			boolean found = false;
			// Example: with rows Apple, Banana and Grape and the search 'ap', row 0 matches and
			// the loop goes on, then row 2 matches and ends it, so row 2 keeps the keyboard row.
			for (int i = 0, s = dp.getList().size(); i < s; i++) {
				if (dp.getList().get(i).text().toLowerCase().contains(inListSearchField.toLowerCase())) {
					found = true;
					System.out.println(i + " - M A T C H - " + dp.getList().get(i).text().toLowerCase());
					table.setKeyboardSelectedRow(i);
					if (i > 0) {
						break;
					}
				}
			}
			// No row matched, so the field's text box gets a separate style and the keyboard row
			// stays where it was.
			if (!found) {
				System.out.println("NOT found <torroTroTextBoxInListSearchNotFound>");
				textField.textB.setStyleName("torroTroTextBoxInListSearchNotFound");
			}
		}
	};
	/**
	 * Places the box against the field; its blur handler closes the box and gives up focus on both
	 * sides.
	 */
	SComboPositionWrapper positionWrapper = null;

	/**
	 * Set on a mouse-down inside the table so that the blur which follows does not schedule
	 * tmHide; any key-up and handleClick clear it.
	 */
	private boolean deactivateBlur = false;
	/**
	 * While true, table focus events are ignored; getSelectedObject and a selection set it, and
	 * tmHide clears it.
	 */
	private boolean deactivateFocus = false;
	/**
	 * Set by setSelected for 50 ms so that a selection made in code does not call back into the
	 * field.
	 */
	private boolean deactivateSelectionChange = false;
	MyCellTable table = new MyCellTable();

	/**
	 * Raises deactivateFocus around each lookup so that the focus handler ignores focus changes
	 * caused by reading the selection.
	 */
	SingleSelectionModel<KeyTextPairItemTable> selectionModel = new SingleSelectionModel<KeyTextPairItemTable>(KEY_PROVIDER) {
		public KeyTextPairItemTable getSelectedObject() {
			System.out.println("getSelectedObject - deactivateFocus");
			deactivateFocus = true;

			KeyTextPairItemTable k = super.getSelectedObject();

			System.out.println("getSelectedObject - enableFocus");
			deactivateFocus = false;
			return k;
		};
	};

	/**
	 * Builds the columns in this order: an optional code column, the display text, then one column
	 * per additional column name, with headers only when configured. It then connects data,
	 * selection, cell events, positioning and window resize, and adds itself at the page root.
	 */
	public SValueSetListBoxTable(SCombo<?, ?, ?> tf) {
		textField = tf;
		setVisible(false);
		setStyleName("torroTroListBox");
		// Example: a data provider id of 'x' gives the element id 'x_ListBox'.
		getElement().setId(tf.dataProvider.id() + "_ListBox");

		if (tf.cfg.isTableWrap()) {
			table.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NORMAL);
		} else {
			table.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
		}

		setWidget(table);
		// Puts all rows on one page, so keyboard paging never changes page and the ScrollPanel
		// does the scrolling.
		table.setPageSize(Integer.MAX_VALUE);
		if (tf.cfg.isShowCodeAndText()) {
			Column<KeyTextPairItemTable, String> c = new Column<KeyTextPairItemTable, String>(new TextCell()) {
				@Override
				public String getValue(KeyTextPairItemTable object) {
					return object.key();
				}
			};
			if (tf.cfg().isShowTableHeader()) {
				table.addColumn(c, "code");
			} else {
				table.addColumn(c);
			}
		}
		Column<KeyTextPairItemTable, String> c = new Column<KeyTextPairItemTable, String>(new TextCell()) {
			@Override
			public String getValue(KeyTextPairItemTable object) {
				return object.text();
			}
		};
		if (tf.cfg().isShowTableHeader()) {
			table.addColumn(c, "display");
		} else {
			table.addColumn(c);
		}
		// Each extra column looks up its name in the row's attributes, which may be a String map
		// or a CodeItem. A missing value, or any other attribute type, shows '-', and a row with
		// no attributes shows an empty cell.
		for (final String col : tf.cfg.additionalListColumns()) {
			System.out.println("additionalListColumns - add :" + col);
			c = new Column<KeyTextPairItemTable, String>(new TextCell()) {
				@Override
				public String getValue(KeyTextPairItemTable object) {
					if (object.attributes != null) {
						String val = null;
						if (object.attributes instanceof Map<?, ?>) {
							val = ((Map<String, String>) object.attributes).get(col);
						} else if (object.attributes instanceof CodeItem) {
							val = ((CodeItem) object.attributes).getAttrVal(col);
						}
						if (val == null)
							val = "-";
						return val;
					} else {
						return "";
					}
				}
			};

			if (tf.cfg().isShowTableHeader()) {
				table.addColumn(c, col);
			} else {
				table.addColumn(c);
			}
		}
		table.setKeyboardPagingPolicy(HasKeyboardPagingPolicy.KeyboardPagingPolicy.CURRENT_PAGE);
		dp.refresh();
		dp.addDataDisplay(table);
		table.setSelectionModel(selectionModel);
		selectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
			public void onSelectionChange(SelectionChangeEvent event) {
				fireSelectionChanged();
			}
		});

		// Key events are stopped here and passed to keyUp. A mouse-down arms deactivateBlur so
		// that its blur does not hide the box, and a click hides the box through handleClick. Any
		// other event except blur marks the table focused and blocks clicks on the field.
		table.addCellPreviewHandler(new CellPreviewEvent.Handler<KeyTextPairItemTable>() {
			public void onCellPreview(CellPreviewEvent<KeyTextPairItemTable> event) {
				String eventType = event.getNativeEvent().getType();
				if (eventType.startsWith("key")) {
					System.out.println("is KEY event .........");
					event.getNativeEvent().preventDefault();
					event.getNativeEvent().stopPropagation();
					keyUp(event);
				} else if ("mousedown".equals(eventType)) {
					deactivateBlur = true;
				} else if ("click".equals(eventType)) {
					System.out.println("CLICK and schedule hide .......");
					handleClick();
				} else if (!"blur".equals(eventType)) {
					textField.disableClick = true;
					if (!table.isFocused()) {
						System.out.println("NOT BLUR event - set Focus to TABLE ");
						table.setFocus(true);
					}
					hasFocus = true;
				}

			}
		});

		// The box floats over page content at the root; it is already hidden by the
		// setVisible(false) above.
		RootPanel.get().add(this, 0, 0);
		getElement().getStyle().setPosition(Style.Position.ABSOLUTE);

		positionWrapper = new SComboPositionWrapper(this, textField, textField.cfg.isAutoResizeListBox(), new BlurHandler() {

			@Override
			public void onBlur(BlurEvent event) {
				setVisible(false);
				textField.disableClick = false;
				hasFocus = false;
				textField.setFocus(false);
			}
		});
		// Any window resize closes the box and lifts the field's click block.
		Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				setVisible(false);
				textField.setFocus(false);
				System.out.println("Window resize - enableClick");
				textField.disableClick = false;
			}
		});

	}

	/**
	 * Runs on each selection change. A non-null selection is passed to the field by key, and the
	 * saved text is cleared so that no timer restores it; the box is then hidden. While
	 * deactivateSelectionChange is set, nothing happens.
	 */
	private void fireSelectionChanged() {
		KeyTextPairItemTable item = selectionModel.getSelectedObject();
		if (item != null) {
			if (deactivateSelectionChange)
				return;
			deactivateFocus = true;
			System.out.println("onSelectionChange - " + item);
			if (item != null) {
				System.out.println("onSelectionChange - " + item.text() + ", clear orgTextValue..");
				oldTextValue = null;
				textField.changeValue(item.key());
			}
			// The clear entry keeps the box visible here, but hide() below still schedules tmHide
			// unless a mouse-down is pending.
			if (!item.key().equals(SCombo.clearValue)) {
				setVisible(false);
			}
			hide();
		}
	}

	/**
	 * On keydown only Tab matters: it closes the box, focuses the field and lifts the click block
	 * 100 ms later. Every other key event type leads to leaving the table, Escape, Enter or the
	 * typed search.
	 */
	private void keyUp(CellPreviewEvent<KeyTextPairItemTable> event) {
		int keyCode = event.getNativeEvent().getKeyCode();

		if (event.getNativeEvent().getType().equals("keydown")) { // KEY DOWN
			if (keyCode == KeyCodes.KEY_TAB) {
				setVisible(false);
				textField.setFocus(true);
				Timer tm = new Timer() {

					@Override
					public void run() {
						System.out.println("key tab (9) - enableClick");
						textField.disableClick = false;

					}
				};
				tm.schedule(100);
			}

		} else {
			deactivateBlur = false;
			System.out.println("############# keyUp :" + keyCode + ", lastKeyIndex :" + lastKeyIndex + ", actFocusRow :" + event.getValue().listIndex);
			// Up returns focus to the field when the last search key came from row 0 or the list
			// has a single row.
			if (keyCode == KeyCodes.KEY_UP && (lastKeyIndex == 0 || getBoxItemCount() == 1)) {
				System.out.println("SValueSetListBox keyEvent - U P");

				table.setFocus(false);
				textField.setFocus(true);
			} else if (keyCode == KeyCodes.KEY_DOWN && (lastKeyIndex == getBoxItemCount() - 1 || getBoxItemCount() <= 2)) {

				System.out.println("SValueSetListBox keyEvent - D O W N");
				table.setFocus(false);
				textField.setFocus(true);
			} else if (keyCode == KeyCodes.KEY_ESCAPE) {
				System.out.println("SValueSetListBox keyEvent - E S C");
				deactivateBlur = true;
				handleClick();
				textField.setFocus(true);
				hasFocus = false;
				searchTimer.cancel();
				clearTimer.cancel();
				clearTimer.schedule(1);
				textField.selectAll();
			} else if (keyCode == KeyCodes.KEY_ENTER) {
				System.out.println("SValueSetListBox keyEvent - E N T E R");
				selectionModel.setSelected(event.getValue(), true);
			} else {

				int e = keyCode;
				// A modifier key alone types nothing; a number-pad digit is that digit.
				if (e == KeyCodes.KEY_SHIFT || e == KeyCodes.KEY_CTRL || e == KeyCodes.KEY_ALT)
					return;
				// Example: number-pad 5 becomes the code of the digit key 5, so the search gets
				// '5'.
				if (e >= KeyCodes.KEY_NUM_ZERO && e <= KeyCodes.KEY_NUM_NINE)
					e = e - KeyCodes.KEY_NUM_ZERO + KeyCodes.KEY_ZERO;
				// The first key of a search saves the field's current text so that it can be put
				// back.
				if (inListSearchField.length() == 0)
					oldTextValue = textField.getText();
				lastKeyIndex = event.getValue().listIndex;
				// Backspace drops the last typed character: 'abc' becomes 'ab', and 'a' becomes
				// empty.
				if (e == KeyCodes.KEY_BACKSPACE && inListSearchField.length() > 0) {
					if (inListSearchField.length() == 1) {
						inListSearchField = "";
					} else {
						inListSearchField = inListSearchField.substring(0, inListSearchField.length() - 1);
					}
					System.out.println("event back - inListSearchField:" + inListSearchField);
				} else {

					// A key listed in notSearchOn abandons the search. The saved text comes back,
					// searchTimer is stopped, and no timer is restarted.
					for (int i = 0; i < notSearchOn.length; i++) {
						if (e == notSearchOn[i]) {
							// reset
							textField.setFocusStyle();
							if (oldTextValue != null && inListSearchField.trim().length() > 0) {
								System.out.println("KeyEvent - RESET Text :" + oldTextValue);
								textField.setText(oldTextValue);
							}
							inListSearchField = "";
							searchTimer.cancel();
							return;
						}
					}
					// Any other key is added as one character, made by casting the key code itself
					// to a char.
					inListSearchField = inListSearchField + "" + new String(new char[] { (char) e });
				}
				textField.textB.setStyleName("torroTroTextBoxInListSearch");
				System.out.println("KeyEvent - inListSearchField setText :" + inListSearchField);
				// Restarting clearTimer at 2000 ms and searchTimer at 100 ms makes matching wait
				// for a pause in typing, and the search ends two seconds after the last key.
				textField.setText(inListSearchField);
				clearTimer.cancel();
				clearTimer.schedule(2000);
				searchTimer.cancel();
				searchTimer.schedule(100);

			}
		}

	}

	/**
	 * Lifts the field's click block and blur suppression, then hides the box through tmHide after
	 * 10 ms.
	 */
	private void handleClick() {
		System.out.println("handleClick - enableClick");
		textField.disableClick = false;
		deactivateBlur = false;
		tmHide.schedule(10);

	}

	/**
	 * Opening a hidden box saves the field's text and moves focus into the table before showing
	 * it; showing an already visible box, or hiding it, does neither.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b==true &&!isVisible()) {
			oldTextValue = textField.getText();

			table.setFocus(true);
			System.out.println("*************** set new Visisble :" + oldTextValue + ", visible :" + b);
		}
		super.setVisible(b);
	}

	/**
	 * If a search was typed, puts back the saved text, then clears the focus flags, resets the
	 * field style, hides the box and stops both search timers. A follow-up 30 ms later restyles
	 * the field and hides the box again only if the field has not regained focus.
	 */
	Timer tmHide = new Timer() {
		@Override
		public void run() {
			System.out.println("HIDE - textField.hasFocus :" + textField.hasFocus + ", selectionBox-hasFocus :" + hasFocus);
			if (oldTextValue != null && inListSearchField.trim().length() > 0) {
				System.out.println("HIDE - setText :" + oldTextValue);
				textField.setText(oldTextValue);
			}
			hasFocus = false;
			System.out.println("HIDE - set VISIBLE - F A L S E");
			textField.setFocusStyle();
			deactivateFocus = false;
			System.out.println("tmHide hide - enableClick");
			textField.disableClick = false;
			setVisible(false);
			searchTimer.cancel();
			clearTimer.cancel();
			Timer tm = new Timer() {
				@Override
				public void run() {
					if (!textField.hasFocus) {
						textField.toggleStyle(false);
						setVisible(false);
						System.out.println("tmHide hide.HIDE - enableClick");
						textField.disableClick = false;
					}
				}
			};
			tm.schedule(30);

		}
	};

	/**
	 * Called on table blur and after a selection; skipped while a mouse-down in the table is
	 * pending, so the click can do its own hide.
	 */
	private void hide() {
		System.out.println("H I D E - deactivateBlur :" + deactivateBlur);
		if (!deactivateBlur)
			tmHide.schedule(5);
	}

	public class ReportRow implements Comparable<KeyTextPairItemTable> {
		private KeyTextPairItemTable dto = null;

		public ReportRow(KeyTextPairItemTable dto) {
			this.dto = dto;
		}

		public int compareTo(KeyTextPairItemTable other) {
			return 0;
		}

		public boolean equals(Object o) {
			if (!(o instanceof KeyTextPairItemTable))
				return false;
			else
				return getId().equals(((KeyTextPairItemTable) o).key());
		}

		public String getId() {
			return dto.key();
		}

		public KeyTextPairItemTable getDto() {
			return dto;
		}
	}

	/**
	 * Hides the box on blur and takes its focus state from the box's flags, not from the browser
	 * element.
	 */
	public class MyCellTable extends CellTable<KeyTextPairItemTable> {
		@Override
		protected void onBlur() {
			System.out.println("SValueSetSelectionTable o n B l u r ......");
			hide();
		}

		@Override
		protected void onFocus() {
			// Focus during a selection lookup or a selection is ignored. Otherwise, if the box is
			// shown, a pending hide is cancelled and search-row tracking resets.
			if (!deactivateFocus) {
				// visibility of the surrounding list box, not of the table itself
				if (SValueSetListBoxTable.this.isVisible()) {
					tmHide.cancel();
					hasFocus = true;
					lastKeyIndex = -1;
					textField.disableClick = true;
				}
			}

		}

		public boolean isFocused() {
			return hasFocus;
		}
	}

	@Override
	public boolean isBoxVisible() {
		return isVisible();
	}

	@Override
	public boolean hasFocus() {
		return hasFocus;
	}

	@Override
	public void setBoxFocus(boolean b) {
		System.out.println("setListBox focus :" + b);
		hasFocus = b;
		table.setFocus(b);
	}

	@Override
	public int getBoxItemCount() {
		return dp.getList().size();
	}

	@Override
	public void setNewEntryLine(String initValue, String onldInitValue, String clearValue, String oldClearValue) {
		if (dp.getList() != null && dp.getList().size() != 0) {
			if (dp.getList().get(0).key().equals(onldInitValue)) {
				dp.getList().get(0).setKey(initValue);
			} else if (dp.getList().get(0).key().equals(oldClearValue)) {
				dp.getList().get(0).setKey(clearValue);
			}
		}

	}

	@Override
	public void setBoxVisible(boolean b) {
		System.out.println("set BOX visible");
		setVisible(b);

	}

	@Override
	public void setFocusRow(int row) {
		if(selectionModel.getSelectedObject()==null){
			table.setKeyboardSelectedRow(row,true);
		}
	}

	@Override
	public void setSelected(String key) {
		deactivateSelectionChange = true;
		
		for (int i = 0; i < dp.getList().size(); i++) {
			String keyl = dp.getList().get(i).key();
			if (keyl != null && keyl.equals(key)) {
				selectionModel.setSelected(dp.getList().get(i), true);
			}

		}
		Timer tm = new Timer() {
			@Override
			public void run() {
				deactivateSelectionChange = false;
			}
		};
		tm.schedule(50);

	}

	@Override
	public void endLoadAndFilter() {
	}

	@Override
	public void checkShow() {
		positionWrapper.checkSow();
	}



	@Override
	public void clearList() {
		dp.getList().clear();

	}

	@Override
	public void addValue(String key, String txt, Object attributes) {
		// if there is no txt, use the key
		if (!textField.cfg.isShowCodeAndText() && (txt == null || txt.length() == 0))
			txt = key;
		dp.getList().add(new KeyTextPairItemTable(dp.getList().size(), key, txt,attributes));

	}

	/**
	 * Row model that adds the list position used by Up and Down and the attributes read by the
	 * extra columns.
	 */
	class KeyTextPairItemTable extends KeyTextPairItem {

		int listIndex = -1;
		Object attributes;

		public KeyTextPairItemTable(int index, String key, String txt, Object attributes) {
			super(key, txt);
			listIndex = index;
			this.attributes = attributes;
		}
	}

	@Override
	public void clearSelection() {
		for (int i = 0; i < dp.getList().size(); i++) {
			selectionModel.setSelected(dp.getList().get(i), false);
		}

	}

}
