/*
 * Plain data holder for a category's id, name, order and num_of_todo count.
 */
package com.pelrivik.reminder.model.Common;

public class CategoryData {
    public int category_id;
    public String category_name;
    public int category_order;
    public int num_of_todo;
}
