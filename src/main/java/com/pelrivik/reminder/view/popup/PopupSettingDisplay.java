/*
 * Shows a screen of display settings, where each row tap flips or cycles one stored preference and
 * updates that row's label or check image at once. onCreate first binds the views and their click
 * handlers, then reads each preference from the app's data manager to set the starting labels,
 * hiding the good-word row unless the language is Korean and the font row unless it is English or
 * Korean. Every row handler writes the new value through to preferences immediately and sets
 * is_refresh. Most handlers also raise an "alignment_changed" or "font_changed" flag. On leaving
 * by the back button or back key, exitMenu turns is_refresh into the result code the calling
 * screen receives.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.view.activity.BaseActivity;

import java.util.Locale;

public class PopupSettingDisplay extends BaseActivity {
	Button btnBack;
	
	/**
	 * Whole rows act as the tap targets; the btn views inside them only display state.
	 */
	RelativeLayout layoutGoodWord;
	RelativeLayout layoutFont;
	RelativeLayout layoutLockTime;
	RelativeLayout layoutAlignment;
	RelativeLayout layoutLineView;
	RelativeLayout layoutSummary;
	RelativeLayout layoutCategory;
	RelativeLayout layoutCompleteLine;
	
	TextView textGoodWord, textFont, textLockTime, textAlignment, textLineView, textSummary;
	TextView textCategory, textCompleteLine;
	ImageView btnGoodWord, btnLockTime, btnLineView, btnCompleteLine;
	/**
	 * Text views whose text names the current choice for cycling settings, so they take a string
	 * resource instead of a check image.
	 */
	TextView btnFont, btnAlignment, btnSummary, btnCategory;
	
	/**
	 * In-memory copies of stored preferences, filled in onCreate; several click handlers re-read
	 * the preference before toggling, so preferences, not these fields, are the source of truth
	 * there.
	 */
	boolean view_time = false;
	boolean good_word = false;
	boolean complete_line = false;
	int category_type = 0;	// 0: list, 1: popup
	int text_alignment = 0;	// 0: center, 1: left
	/**
	 * Cycles 0, 1, 2, 3 and back to 0 in its click handler; the stored default is 3.
	 */
	int memo_summary = 0;
	boolean view_divider = false;
	
	/**
	 * Holds one of the Definition.FONT_* values and is advanced in place by the font row handler
	 * without re-reading preferences.
	 */
	int selectedFont;
	
	/**
	 * Becomes true on the first tap of any row and never goes back to false, even if a setting is
	 * tapped back to its starting value.
	 */
	boolean is_refresh = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting_display);
        
        // initView must run before setBtnClickListener and before the preference reads below,
        // since both dereference the view fields it assigns.
        initView();
        setBtnClickListener();
        
        // The locale is read once, and its language code is compared exactly, so only the bare
        // codes "ko" and "en" match.
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
    	// good word
        if (!locale.getLanguage().contentEquals("ko")) {
        	layoutGoodWord.setVisibility(View.GONE);
        } else {
        	// Read only when the row is shown; with any other language the row is GONE, so its
        	// handler cannot be reached and good_word stays false.
        	good_word = MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true);
	        if (good_word) {
	        	btnGoodWord.setImageResource(R.drawable.todo_input_check);
	        } else {
	        	btnGoodWord.setImageResource(R.drawable.todo_input_uncheck);
	        }
        }
        
        // font
        if (locale.getLanguage().contentEquals("en") || locale.getLanguage().contentEquals("ko")) {
        	layoutFont.setVisibility(View.VISIBLE);
        } else {
        	layoutFont.setVisibility(View.GONE);
        }
        
    	// category type
        category_type = MApp.getMAppContext().getDataManager().getPrefInteger("category_type", 0);
        // Any stored value other than 0 is shown with the popup label.
        if (category_type == 0) {
        	btnCategory.setText(R.string.side_menu_category_type_list);
        } else {
        	btnCategory.setText(R.string.side_menu_category_type_popup);
        }
        
    	// text_alignment
        text_alignment = MApp.getMAppContext().getDataManager().getPrefInteger("text_alignment", 0);
        if (text_alignment == 0) {
        	btnAlignment.setText(R.string.side_menu_alignment_center);
        } else {
        	btnAlignment.setText(R.string.side_menu_alignment_left);
        }
        
    	// view time
        view_time = MApp.getMAppContext().getDataManager().getPrefBoolean("view_time", true);
        if (view_time) {
        	btnLockTime.setImageResource(R.drawable.todo_input_check);
        } else {
        	btnLockTime.setImageResource(R.drawable.todo_input_uncheck);
        }
        
    	// view line
    	view_divider = MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", true);
        if (view_divider) {
        	btnLineView.setImageResource(R.drawable.todo_input_check);
        } else {
        	btnLineView.setImageResource(R.drawable.todo_input_uncheck);
        }

    	// complete view change
		complete_line = MApp.getMAppContext().getDataManager().getPrefBoolean("complete_line", false);
		if (complete_line) {
			btnCompleteLine.setImageResource(R.drawable.todo_input_check);
        } else {
        	btnCompleteLine.setImageResource(R.drawable.todo_input_uncheck);
        }
		
		selectedFont = MApp.getMAppContext().getDataManager().getPrefInteger("selected_font", Definition.FONT_NOTO);
		// Unknown stored values fall to the last branch and show the noto label, the same as
		// FONT_NOTO.
		if (selectedFont == Definition.FONT_NOTO) {
			btnFont.setText(R.string.side_menu_font_noto);
		} else if (selectedFont == Definition.FONT_MYUNGJO) {
			btnFont.setText(R.string.side_menu_font_gungseo);
		} else if (selectedFont == Definition.FONT_HANNA) {
			btnFont.setText(R.string.side_menu_font_hanna);
		} else if (selectedFont == Definition.FONT_YEONSUNG) {
			btnFont.setText(R.string.side_menu_font_yeonsung);
		} else if (selectedFont == Definition.FONT_JUA) {
			btnFont.setText(R.string.side_menu_font_jua);
		} else if (selectedFont == Definition.FONT_DOHYUN) {
			btnFont.setText(R.string.side_menu_font_dohyun);
		} else if (selectedFont == Definition.FONT_GODO) {
			btnFont.setText(R.string.side_menu_font_godo);
		} else if (selectedFont == Definition.FONT_JALNAN) {
			btnFont.setText(R.string.side_menu_font_jalnan);
		} else {
			btnFont.setText(R.string.side_menu_font_noto);
		}
		
		// 0 shows off, 1 the summary_2 label, 2 the summary_5 label, and 3 or any other number the
		// summary_no label.
		memo_summary = MApp.getMAppContext().getDataManager().getPrefInteger("memo_summary", 3);
		if (memo_summary == 0) {
			btnSummary.setText(R.string.side_menu_summary_off);
		} else if (memo_summary == 1) {
			btnSummary.setText(R.string.side_menu_summary_2);
		} else if (memo_summary == 2) {
			btnSummary.setText(R.string.side_menu_summary_5);
		} else {
			btnSummary.setText(R.string.side_menu_summary_no);
		}
    }
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.side_exit);
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Passes the whole view tree, starting from the window's decor view, to
    	// RecycleUtils.recursiveRecycle after the base teardown, then asks the VM for a garbage
    	// collection.
    	RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    	System.gc();
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Binds every field to its layout id; the final call hands twelve text-bearing views to
	 * setNormalFontToView, leaving out the four ImageView indicators.
	 */
	private void initView() {
		btnBack = findViewById(R.id.btnBack);
		
		textGoodWord = findViewById(R.id.textGoodWord);
		textFont = findViewById(R.id.textFont);
		textLockTime = findViewById(R.id.textLockTime);
		textAlignment = findViewById(R.id.textAlignment);
		textLineView = findViewById(R.id.textLineView);
		textSummary = findViewById(R.id.textSummary);
		textCategory = findViewById(R.id.textCategory);
		textCompleteLine = findViewById(R.id.textCompleteLine);
		
		layoutGoodWord = findViewById(R.id.layoutGoodWord);
		layoutFont = findViewById(R.id.layoutFont);	// ko, en only
		layoutLockTime = findViewById(R.id.layoutLockTime);
		layoutAlignment = findViewById(R.id.layoutAlignment);
		layoutLineView = findViewById(R.id.layoutLineView);
		layoutSummary = findViewById(R.id.layoutSummary);
		layoutCategory = findViewById(R.id.layoutCategory);
		layoutCompleteLine = findViewById(R.id.layoutCompleteLine);
		
		btnGoodWord = findViewById(R.id.btnGoodWord);
		btnFont = findViewById(R.id.btnFont);
		btnLockTime = findViewById(R.id.btnLockTime);
		btnLineView = findViewById(R.id.btnLineView);
		btnAlignment = findViewById(R.id.btnAlignment);
		btnSummary = findViewById(R.id.btnSummary);
		btnCategory = findViewById(R.id.btnCategory);
		btnCompleteLine = findViewById(R.id.btnCompleteLine);
		
		MApp.getMAppContext().setNormalFontToView(textGoodWord, textFont, btnFont, textLockTime, btnAlignment, textAlignment, textLineView, textSummary, btnSummary, textCategory, btnCategory, textCompleteLine);
	}
	
	private void setBtnClickListener() {
		// The on-screen back button goes through exitMenu so it sets the same result code as the
		// hardware back key.
		btnBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				exitMenu();
			}
		});
		
		layoutCategory.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Set before the change so the caller gets RESULT_OK even if this tap restores the
				// value the screen opened with.
				is_refresh = true;
				// Re-reads the stored value, so the toggle follows preferences rather than the
				// field set in onCreate.
				category_type = MApp.getMAppContext().getDataManager().getPrefInteger("category_type", 0);
		        if (category_type == 0) {
		        	MApp.getMAppContext().getDataManager().setPrefInteger("category_type", 1);
		        	btnCategory.setText(R.string.side_menu_category_type_popup);
		        } else {
		        	MApp.getMAppContext().getDataManager().setPrefInteger("category_type", 0);
		        	btnCategory.setText(R.string.side_menu_category_type_list);
		        }
		        
		        // The category, alignment, summary, complete-line and divider handlers all set
		        // this same flag; the good-word and lock-time handlers do not set it.
		        MApp.getMAppContext().getDataManager().setPrefBoolean("alignment_changed", true);
			}
		});
		
		layoutAlignment.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				is_refresh = true;
				text_alignment = MApp.getMAppContext().getDataManager().getPrefInteger("text_alignment", 0);
		        if (text_alignment == 0) {
		        	MApp.getMAppContext().getDataManager().setPrefInteger("text_alignment", 1);
		        	btnAlignment.setText(R.string.side_menu_alignment_left);
		        } else {
		        	MApp.getMAppContext().getDataManager().setPrefInteger("text_alignment", 0);
		        	btnAlignment.setText(R.string.side_menu_alignment_center);
		        }
		        
		        MApp.getMAppContext().getDataManager().setPrefBoolean("alignment_changed", true);
			}
		});
		
		layoutSummary.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				is_refresh = true;
				// Steps from the field, not from preferences: for example 2 becomes 3 with the
				// summary_no label, and a value outside 0–3 such as 7 becomes 0 with the off
				// label.
				if (memo_summary == 0) {
					memo_summary = 1;
					MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 1);
					btnSummary.setText(R.string.side_menu_summary_2);
				} else if (memo_summary == 1) {
					memo_summary = 2;
					MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 2);
					btnSummary.setText(R.string.side_menu_summary_5);
				} else if (memo_summary == 2) {
					memo_summary = 3;
					MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 3);
					btnSummary.setText(R.string.side_menu_summary_no);
				} else {
					memo_summary = 0;
					MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 0);
					btnSummary.setText(R.string.side_menu_summary_off);
				}
				MApp.getMAppContext().getDataManager().setPrefBoolean("alignment_changed", true);
			}
		});
		
		layoutCompleteLine.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				is_refresh = true;
				complete_line = MApp.getMAppContext().getDataManager().getPrefBoolean("complete_line", false);
				if (complete_line) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("complete_line", false);
					btnCompleteLine.setImageResource(R.drawable.todo_input_uncheck);
		        } else {
		        	MApp.getMAppContext().getDataManager().setPrefBoolean("complete_line", true);
		        	btnCompleteLine.setImageResource(R.drawable.todo_input_check);
		        }
				MApp.getMAppContext().getDataManager().setPrefBoolean("alignment_changed", true);
			}
		});
		
		layoutGoodWord.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Unlike most rows, this toggle writes no change flag; only is_refresh records it.
				is_refresh = true;
				good_word = MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true);
				if (good_word) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("good_word", false);
		        	btnGoodWord.setImageResource(R.drawable.todo_input_uncheck);
		        } else {
		        	MApp.getMAppContext().getDataManager().setPrefBoolean("good_word", true);
		        	btnGoodWord.setImageResource(R.drawable.todo_input_check);
		        }
			}
		});
		
		layoutLockTime.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				is_refresh = true;
				// Default true matches onCreate, so a missing preference counts as checked and the
				// first tap turns it off.
				view_time = MApp.getMAppContext().getDataManager().getPrefBoolean("view_time", true);
				if (view_time) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("view_time", false);
		        	btnLockTime.setImageResource(R.drawable.todo_input_uncheck);
		        } else {
		        	MApp.getMAppContext().getDataManager().setPrefBoolean("view_time", true);
		        	btnLockTime.setImageResource(R.drawable.todo_input_check);
		        }
			}
		});
		
		layoutLineView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				is_refresh = true;
				// Default true here as in onCreate: with nothing stored, the first tap stores
				// false and shows the unchecked image.
				view_divider = MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", true);
		        if (view_divider) {
		        	MApp.getMAppContext().getDataManager().setPrefBoolean("view_divider", false);
		        	btnLineView.setImageResource(R.drawable.todo_input_uncheck);
		        } else {
		        	MApp.getMAppContext().getDataManager().setPrefBoolean("view_divider", true);
		        	btnLineView.setImageResource(R.drawable.todo_input_check);
		        }
		        MApp.getMAppContext().getDataManager().setPrefBoolean("alignment_changed", true);
			}
		});
		
		layoutFont.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				is_refresh = true;
				// Order of the cycle: NOTO, MYUNGJO, HANNA, YEONSUNG, JUA, DOHYUN, GODO, JALNAN,
				// then back to NOTO through the final branch, which also maps any unrecognised
				// value to NOTO.
				if (selectedFont == Definition.FONT_NOTO) {
					selectedFont = Definition.FONT_MYUNGJO;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_MYUNGJO);
					btnFont.setText(R.string.side_menu_font_gungseo);
				} else if (selectedFont == Definition.FONT_MYUNGJO) {
					selectedFont = Definition.FONT_HANNA;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_HANNA);
					btnFont.setText(R.string.side_menu_font_hanna);
				} else if (selectedFont == Definition.FONT_HANNA) {
					selectedFont = Definition.FONT_YEONSUNG;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_YEONSUNG);
					btnFont.setText(R.string.side_menu_font_yeonsung);
				} else if (selectedFont == Definition.FONT_YEONSUNG) {
					selectedFont = Definition.FONT_JUA;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_JUA);
					btnFont.setText(R.string.side_menu_font_jua);
				} else if (selectedFont == Definition.FONT_JUA) {
					selectedFont = Definition.FONT_DOHYUN;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_DOHYUN);
					btnFont.setText(R.string.side_menu_font_dohyun);
				} else if (selectedFont == Definition.FONT_DOHYUN) {
					selectedFont = Definition.FONT_GODO;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_GODO);
					btnFont.setText(R.string.side_menu_font_godo);
				} else if (selectedFont == Definition.FONT_GODO) {
					selectedFont = Definition.FONT_JALNAN;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_JALNAN);
					btnFont.setText(R.string.side_menu_font_jalnan);
				} else {
					selectedFont = Definition.FONT_NOTO;
					MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_NOTO);
					btnFont.setText(R.string.side_menu_font_noto);
				}
				// setBaseFont runs before the same twelve views from initView are passed to
				// setNormalFontToView again, so this screen's labels are re-fonted without
				// reopening it.
				MApp.getMAppContext().setBaseFont();
				MApp.getMAppContext().setNormalFontToView(textGoodWord, textFont, btnFont, textLockTime, btnAlignment, textAlignment, textLineView, textSummary, btnSummary, textCategory, btnCategory, textCompleteLine);
				// Font changes raise their own "font_changed" flag instead of "alignment_changed".
				MApp.getMAppContext().getDataManager().setPrefBoolean("font_changed", true);
			}
		});
	}
	
	/**
	 * Reports whether any row was tapped: RESULT_OK when is_refresh is set, RESULT_CANCELED
	 * otherwise, always before finish so the result is in place when the screen closes.
	 */
	public void exitMenu() {
		if (is_refresh) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed and routed to exitMenu; all other keys
		// go to the base handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exitMenu();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
