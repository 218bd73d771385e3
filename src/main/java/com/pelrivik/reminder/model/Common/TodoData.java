package com.pelrivik.reminder.model.Common;

public class TodoData {
    public int todo_id;
    public int category_id;
    public String todo_contents;
    public String todo_memo;
    public String create_date;
    public String todo_date;
    public String complete_date;
    public String delete_date;
    public int complete;
    public int state;
    public int todo_type;
    public int todo_order;
}
