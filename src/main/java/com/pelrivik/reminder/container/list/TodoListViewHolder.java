package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.TodoClickListener;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.model.Common.TodoData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TodoClickListener clickListener;

    TextView textTodoContents, textTodoType, textTodoMemo;

    RelativeLayout layoutTodo;
    /**
     * Two bottom divider variants exist, one for centered text and one for left-aligned text, and
     * the "None" views stand in for the dividers when dividers are off.
     */
    View viewTodoBottomCenter, viewTodoTop, viewTodoTopNone, viewTodoBottomLeft, viewTodoBottomNone;


    public TodoListViewHolder(View v, TodoClickListener listener) {
        super(v);
        this.clickListener = listener;
        v.setOnClickListener(this);

        initView(v);

        setBtnClickListener();
    }

    public void initView(final View v){

        textTodoContents = v.findViewById(R.id.textTodoContents);
        textTodoType = v.findViewById(R.id.textTodoType);
        textTodoMemo = v.findViewById(R.id.textTodoMemo);

        layoutTodo = v.findViewById(R.id.layoutTodo);
        viewTodoTop = v.findViewById(R.id.viewTodoTop);
        viewTodoTopNone = v.findViewById(R.id.viewTodoTopNone);
        viewTodoBottomCenter = v.findViewById(R.id.viewTodoBottomCenter);
        viewTodoBottomLeft = v.findViewById(R.id.viewTodoBottomLeft);
        viewTodoBottomNone = v.findViewById(R.id.viewTodoBottomNone);

        MApp.getMAppContext().setNormalFontToView(textTodoContents, textTodoType, textTodoMemo);
    }

    /**
     * lastPosition is compared with getAdapterPosition() to decide the last row's divider. context
     * is used only for colours and the locale.
     */
    public void setData(TodoData todoData, int lastPosition, Context context) {

        textTodoContents.setText(todoData.todo_contents);

        //완료
        if(todoData.complete == 1){

            textTodoType.setTextColor(UtilManager.getColor(context, R.color.color_light_brown_transparent));
            textTodoContents.setTextColor(UtilManager.getColor(context, R.color.color_gray_transparent));
            textTodoMemo.setTextColor(UtilManager.getColor(context, R.color.color_gray_transparent2));

            viewTodoBottomCenter.setBackgroundColor(UtilManager.getColor(context, R.color.color_gray_transparent2));
            viewTodoBottomLeft.setBackgroundColor(UtilManager.getColor(context, R.color.color_gray_transparent2));

            // The strike-through follows the "complete_line" preference, which defaults to off.
            // Both branches set the flag explicitly so a reused holder does not keep it.
            if(MApp.getMAppContext().getDataManager().getPrefBoolean("complete_line", false)){
                textTodoContents.setPaintFlags(textTodoContents.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textTodoMemo.setPaintFlags(textTodoContents.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else{
                textTodoContents.setPaintFlags(textTodoContents.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                textTodoMemo.setPaintFlags(textTodoContents.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        else{

            textTodoType.setTextColor(UtilManager.getColor(context, R.color.color_yellow_transparent));
            textTodoContents.setTextColor(UtilManager.getColor(context, R.color.color_white));
            textTodoMemo.setTextColor(UtilManager.getColor(context, R.color.color_white_transparent2));

            viewTodoBottomCenter.setBackgroundColor(UtilManager.getColor(context, R.color.color_white_transparent2));
            viewTodoBottomLeft.setBackgroundColor(UtilManager.getColor(context, R.color.color_white_transparent2));

            // Pending rows always clear the strike-through, which a reused holder may still carry.
            textTodoContents.setPaintFlags(textTodoContents.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textTodoMemo.setPaintFlags(textTodoContents.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        //일정 정보
        if(todoData.todo_type > 0 && todoData.todo_type < 3){
            textTodoType.setVisibility(View.VISIBLE);
            if(todoData.todo_type == 2) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date todoDate = new Date();
                try {
                    todoDate = formatter.parse(todoData.todo_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Formatting now and parsing it back gives today's date at midnight, so the
                // difference is in whole days rather than partial ones.
                String todayText = formatter.format(new Date());

                Date today = new Date();
                try {
                    today = formatter.parse(todayText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int diffDay = UtilManager.getDiffDay(UtilManager.getDiffDate(today, todoDate));

                // diffDay 3 gives "D-3", diffDay -2 gives "D+2" and 0 gives "D-DAY".
                String typeText = "D-" + String.format("%d", diffDay);
                if(diffDay < 0) typeText =  "D+" +  String.format("%d", -diffDay);
                else if(diffDay == 0) typeText =  "D-DAY";

                textTodoType.setText(typeText);
            }
            else{
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                try {
                    date = formatter.parse(todoData.todo_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                UtilManager.ELog("Todo", todoData.todo_date);

                // The configuration's language picks English, Korean or a day-first default
                // pattern, while the month and weekday names come from Locale.getDefault().
                Locale locale = context.getResources().getConfiguration().locale;
                SimpleDateFormat simpleDate;
                if(locale.getLanguage().contentEquals("en")) {
                    simpleDate = new SimpleDateFormat("EEEE, MMM d", Locale.getDefault());
                    if(!todoData.todo_date.contains("00:00:")) simpleDate = new SimpleDateFormat("EEEE, MMM d, HH:mm", Locale.getDefault());
                }
                else if(locale.getLanguage().contentEquals("ko")) {
                    simpleDate = new SimpleDateFormat("M월 d일 EE요일", Locale.getDefault());
                    if(!todoData.todo_date.contains("00:00:")) simpleDate = new SimpleDateFormat("M월 d일 EE요일, H시 m분", Locale.getDefault());
                }
                else {
                    simpleDate = new SimpleDateFormat("EEEE, d MMM", Locale.getDefault());
                    if(!todoData.todo_date.contains("00:00:")) simpleDate = new SimpleDateFormat("EEEE, d MMM, HH:mm", Locale.getDefault());
                }


                String strTodoDate = simpleDate.format(date);
                textTodoType.setText(strTodoDate);
            }
        }
        else{
            textTodoType.setVisibility(View.GONE);
        }

        //메모
        if(todoData.todo_memo != null && todoData.todo_memo.length() > 0){
            textTodoMemo.setText(todoData.todo_memo);
            textTodoMemo.setVisibility(View.VISIBLE);

            // memo_summary values: 0 hides the memo, 1 allows 2 lines, 2 allows 5 lines, and any
            // other value, including the default 3, sets no line limit.
            int line = MApp.getMAppContext().getDataManager().getPrefInteger("memo_summary", 3);
            if(line == 0){
                textTodoMemo.setVisibility(View.GONE);
            }
            else if(line == 1){
                textTodoMemo.setMaxLines(2);
            }
            else if(line == 2){
                textTodoMemo.setMaxLines(5);
            }
            else{
                textTodoMemo.setMaxLines(Integer.MAX_VALUE);
            }
        }
        else{
            textTodoMemo.setVisibility(View.GONE);
        }

        //텍스트 정렬
        int align = MApp.getMAppContext().getDataManager().getPrefInteger("text_alignment", 0);
        // text_alignment 0 centers the text, and any other value aligns it left. Each branch hides
        // the bottom divider that belongs to the other alignment, and the divider block below sets
        // only the one in use.
        if(align == 0){
            textTodoType.setGravity(Gravity.CENTER);
            textTodoContents.setGravity(Gravity.CENTER);
            textTodoMemo.setGravity(Gravity.CENTER);

            viewTodoBottomLeft.setVisibility(View.GONE);
        }
        else{
            textTodoType.setGravity(Gravity.LEFT);
            textTodoContents.setGravity(Gravity.LEFT);
            textTodoMemo.setGravity(Gravity.LEFT);

            viewTodoBottomCenter.setVisibility(View.GONE);
        }

        //구분선 보기
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", true)){
            // The "None" views are swapped out while dividers are shown, and the block below swaps
            // them back in when dividers are off.
            viewTodoTop.setVisibility(View.VISIBLE);
            viewTodoBottomNone.setVisibility(View.GONE);
            viewTodoTopNone.setVisibility(View.GONE);

            // The last row uses INVISIBLE rather than GONE, so the divider's space stays and the
            // row height matches the other rows.
            if(getAdapterPosition() == lastPosition){
                if(align == 0){
                    viewTodoBottomCenter.setVisibility(View.INVISIBLE);
                }
                else
                    viewTodoBottomLeft.setVisibility(View.INVISIBLE);
            }
            else{
                if(align == 0){
                    viewTodoBottomCenter.setVisibility(View.VISIBLE);
                }
                else
                    viewTodoBottomLeft.setVisibility(View.VISIBLE);
            }
        }
        else{
            // With dividers off, both bottom variants are hidden, whatever the alignment.
            viewTodoTop.setVisibility(View.GONE);
            viewTodoBottomCenter.setVisibility(View.GONE);
            viewTodoBottomLeft.setVisibility(View.GONE);

            viewTodoTopNone.setVisibility(View.VISIBLE);
            viewTodoBottomNone.setVisibility(View.VISIBLE);
        }
    }

    public void setBtnClickListener(){

    }

    @Override
    public void onClick(View view) {
        // The position is read at click time and is NO_POSITION (-1) for a row that is being
        // removed.
        clickListener.onItemClick(getAdapterPosition());
    }
}
