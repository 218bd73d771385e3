/*
 * Serves a SQLite database that ships as an app asset and runs the category and to-do queries on
 * it. open() copies the asset into the app's database path if no file is there, then opens it
 * read-write. One process-wide instance holds a DatabaseHelper, and every query method uses that
 * helper's myDataBase field directly, so open() must run before any other call. To-dos carry a
 * State column: 1 is active and 9 is deleted but restorable. deleteTodo and undoTodo flip that
 * flag, and deleteTodoCompletely removes the row. Each Cursor that is returned belongs to the
 * caller, who must close it.
 */
package com.pelrivik.reminder.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBManager {
	/**
	 * The shared instance. It keeps the context from the first getInstance call, and later
	 * contexts are ignored until close() sets this back to null.
	 */
	private static DBManager database		= null;
	private Context 		mContext 		= null;
	/**
	 * Built lazily by open() and set to null by close(). Every query dereferences
	 * mDbHelper.myDataBase, so a call before open() or after close() throws NullPointerException.
	 */
	private DatabaseHelper mDbHelper 		= null;

	private DBManager(Context context) {
		this.mContext 		= context;
	}

	public static DBManager getInstance(Context context) {
		if (null == database) {
			database = new DBManager(context);
		}
		return database;
	}

	/**
	 * A second call reuses the open connection, because openDataBase only opens when myDataBase is
	 * still null. The result is whether that connection is open.
	 */
	public boolean open() {
		if(null == mDbHelper) mDbHelper = new DatabaseHelper(mContext);
		mDbHelper.createDataBase();
		return mDbHelper.openDataBase();
	}

	/**
	 * Clearing the singleton too means the next getInstance builds a fresh manager, which needs
	 * open() again.
	 */
	public void close() { 
		mDbHelper.close();
		database = null;
		mDbHelper = null;
	}



	/* Category */

	/**
	 * Category 등록
	 * 
	 * @param categoryName :
	 * @param categoryOrder :
	 * @return
	 */
	public long createCategory(String categoryName, int categoryOrder) {
		
		// insert returns the new row id, or -1 if the insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put("Category_Name", categoryName);
		initialValues.put("Category_Order", categoryOrder);

		return mDbHelper.myDataBase.insert(Definition.DATABASE_CATEGORY_TABLE, null, initialValues);
	}

	/**
	 * Category 수정
	 * 
	 * @param categoryID :
	 * @param categoryName : null이면 변경 안함
	 * @param categoryOrder : -1이면 변경 안함
	 * 
	 * @return
	 */
	public boolean updateCategory(int categoryID, String categoryName, int categoryOrder) {

		// null and -1 mean "leave unchanged". updateCategory(5, null, -1) adds nothing, so it
		// returns false without touching the table.
		ContentValues initialValues = new ContentValues();
		if( null != categoryName ) initialValues.put("Category_Name", categoryName);
		if( categoryOrder != -1 ) initialValues.put("Category_Order", categoryOrder);

		if( 0 == initialValues.size() ) return false;

		// True only if a row with that ID matched and was updated.
		return mDbHelper.myDataBase.update(Definition.DATABASE_CATEGORY_TABLE, initialValues,  "Category_ID=" + categoryID, null) > 0;
	}

	/**
	 * Category_ID 삭제
	 * 
	 * @param categoryID :
	 * 
	 * @return
	 */
	public boolean deleteCategory(int categoryID){

		Cursor cursor = fetchTodo(categoryID);
		int nToDo = cursor.getCount();

		// The cursor starts before the first row, so moveToNext before each read visits rows 0 to
		// nToDo-1.
		for(int i = 0; i < nToDo; i++) {
			cursor.moveToNext();
			deleteTodoCompletely(cursor.getInt(0));
		}
		cursor.close();
		// The category's deleted to-dos (State 9) go too, so none can be restored into it.
		mDbHelper.myDataBase.delete(Definition.DATABASE_TODO_TABLE, "Category_ID=? AND State=9", new String[]{String.valueOf(categoryID)});

		// The result reflects only the category row, not the to-do deletions above it.
		return mDbHelper.myDataBase.delete(Definition.DATABASE_CATEGORY_TABLE,  "Category_ID=" + categoryID, null) > 0;
	}

	/**
	 * Category_ID 유무 확인
	 * 
	 * @param categoryID :
	 * 
	 * @return -1:없음, 1:있음
	 */
	public int getCategoryState(int categoryID) {
		// Returns 1 when any row has this ID, otherwise -1.
		Cursor cursor = mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE, new String[]{"Category_ID"},  "Category_ID=" + categoryID, null, null, null, null);
		int nCount = cursor.getCount();
		int nRet = -1;
		if( 0 != nCount) nRet = 1;
		cursor.close();

		return nRet;
	}

	/**
	 * Category_ID 카테고리 이름
	 * 
	 * @param categoryID :
	 * 
	 * @return
	 */
	public String getCategoryName(int categoryID) {
		// The empty string is what callers get for an unknown ID.
		String name = "";
		Cursor cursor = mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE, new String[]{"Category_Name"},  "Category_ID=" + categoryID, null, null, null, null);
		int nCount = cursor.getCount();
		if( 0 == nCount) {
			cursor.close();
			return name;
		}

		if (cursor != null) {
			cursor.moveToFirst();
		}

		name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * Category_Order 
	 * 
	 * @return
	 */
	public int getNextCategoryOrder() {
		// The next order is one past the current highest. With a maximum Category_Order of 4, the
		// result is 5.
		String query = "SELECT MAX(Category_Order) FROM " + Definition.DATABASE_CATEGORY_TABLE;
		Cursor cursor = mDbHelper.myDataBase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		int nRet = cursor.getInt(0) + 1;
		cursor.close();
		return nRet;
	}
	
	/**
	 * Category 
	 * 
	 * @return
	 */
	public Cursor fetchAllCategory() {
		// Rows come lowest Category_Order first. NumOfTodo is read from the stored column, not
		// counted here.
		return mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE,
				new String[]{"Category_ID", "Category_Name", "Category_Order", "NumOfTodo"},
				null, null, null, null, "Category_Order ASC");
	}
	/* Category End */


	/* ToDo */

	/**
	 * TODO 등록
	 * 
	 * @param categoryID :  
	 * @param todoType : 할일/이벤트/반복
	 * @param todoDate : 할일 날짜
	 * @param todoContents : 할일 내용
	 * @param todoMemo : 메모
	 * @param createDate : 생성날짜
	 * @param todoOrder : 할일 순서 
	 * @return
	 */
	public long createTodo(int categoryID, int todoType, String todoDate, String todoContents, String todoMemo, String createDate, int todoOrder) {

		// Complete, Complete_Date, State and Delete_Date are not set, so they take whatever
		// defaults the table defines.
		ContentValues initialValues = new ContentValues();
		initialValues.put("Category_ID", categoryID);
		initialValues.put("Todo_Type", todoType);
		initialValues.put("Todo_Date", todoDate);
		initialValues.put("Todo_Contents", todoContents);
		initialValues.put("Todo_Memo", todoMemo);
		initialValues.put("Create_Date", createDate);
		initialValues.put("Todo_Order", todoOrder);

		return mDbHelper.myDataBase.insert(Definition.DATABASE_TODO_TABLE, null, initialValues);
	}

	/**
	 * Todo 수정 (-1 또는 null인 값은 변경 안함)
	 * 
	 * @param todoID :
	 * @param categoryID :  
	 * @param todoType : 할일/이벤트/반복
	 * @param todoDate : 할일 날짜
	 * @param todoContents : 할일 내용
	 * @param todoMemo : 메모
	 * @param complete : 완료여부 1:완료
	 * @param completeDate : 완료 날짜
	 * @param state : 1:활성 9:삭제
	 * @param todoOrder : 할일 순서
	 * @return
	 */
	public boolean updateTodo(int todoID, int categoryID, int todoType, String todoDate, String todoContents, String todoMemo, int complete, String completeDate, int state, long todoOrder) {

		// Each field is written only when it is not -1 or null. For example, complete=1 with a
		// completeDate and everything else -1 or null updates just Complete and Complete_Date.
		ContentValues initialValues = new ContentValues();
		if( categoryID != -1 ) initialValues.put("Category_ID", categoryID);
		if( todoType != -1 ) initialValues.put("Todo_Type", todoType);
		if( null != todoDate ) initialValues.put("Todo_Date", todoDate);
		if( null != todoContents ) initialValues.put("Todo_Contents", todoContents);
		if( null != todoMemo ) initialValues.put("Todo_Memo", todoMemo);
		if( complete != -1 ) initialValues.put("Complete", complete);
		if( null != completeDate ) initialValues.put("Complete_Date", completeDate);
		if( state != -1 ) initialValues.put("State", state);
		if( todoOrder != -1 ) initialValues.put("Todo_Order", todoOrder);
		
		// No field to change means false and no database call.
		if( 0 == initialValues.size() ) return false;

		return mDbHelper.myDataBase.update(Definition.DATABASE_TODO_TABLE, initialValues,  "Todo_ID=" + todoID, null) > 0;
	}
	
	/**
	 * Todo Count
	 *
	 * @param categoryID : 카테고리ID -1 : 전체

	 * @return
	 */
	public int numOfTodo(int categoryID) {
		// Counts active to-dos only. Passing -1 swaps in the query without the category filter, so
		// it counts across all categories.
		String query = "SELECT COUNT(*) FROM " + Definition.DATABASE_TODO_TABLE + " WHERE Category_ID=" + categoryID + " AND State=1";
		if( categoryID == -1 ) query = "SELECT COUNT(*) FROM " + Definition.DATABASE_TODO_TABLE + " WHERE State=1";
		Cursor cursor = mDbHelper.myDataBase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		int nRet = cursor.getInt(0);
		cursor.close();
		return nRet;
	}
	
	/**
	 * Todo Count for Remind

	 * @return
	 */
	public int numOfTodoForRemind() {
		// Counts to-dos that are active and not marked complete, in every category.
		String query = "SELECT COUNT(*) FROM " + Definition.DATABASE_TODO_TABLE + " WHERE State=1 AND Complete!=1";
		Cursor cursor = mDbHelper.myDataBase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		int nRet = cursor.getInt(0);
		cursor.close();
		return nRet;
	}
	
	/**
	 * Todo_Order 
	 * 
	 * @return
	 */
	public int getNextTodoOrder() {
		// The maximum covers every to-do, deleted ones included, so a new order is higher than any
		// existing one table-wide, not just within its category.
		String query = "SELECT MAX(Todo_Order) FROM " + Definition.DATABASE_TODO_TABLE;
		Cursor cursor = mDbHelper.myDataBase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		int nRet = cursor.getInt(0) + 1;
		cursor.close();
		return nRet;
	}

	/**
	 * TodoID(State==9)
	 * 
	 * @return
	 */
	public Cursor fetchDeletedTodo() {
		// Returns only the most recently deleted to-do, by Delete_Date.
		String query = "SELECT Todo_ID,Category_ID"
				+ " FROM " + Definition.DATABASE_TODO_TABLE 
				+ " WHERE State=9"
				+ " ORDER BY Delete_Date DESC LIMIT 1";

		Cursor cursor = mDbHelper.myDataBase.rawQuery(query, null);
		
		if (cursor != null) {
			// The cursor is positioned on its row before it is returned. When nothing is deleted
			// it is empty, and callers must check getCount before reading.
			cursor.moveToFirst();
		}
		return cursor;
	}
	/**
	 * Delete된 TodoID들(State==9)
	 * 
	 * @return
	 */
	public Cursor fetchDeletedTodos() {		
		// Lists all soft-deleted to-dos, newest deletion first, with the same columns as
		// fetchTodo.
		return mDbHelper.myDataBase.query(Definition.DATABASE_TODO_TABLE,
				new String[]{"Todo_ID", "Category_ID", "Todo_Type", "Todo_Date", "Todo_Contents", "Todo_Memo", "Complete", "Complete_Date", "State", "Create_Date", "Delete_Date", "Todo_Order"}, 
				"State=9", null, null, null, "Delete_Date DESC");
	}	
	/**
	 * undo 
	 * state 9 -> state 1
	 * @param todoID
	 * 
	 * @return
	 */
	public boolean undoTodo(int todoID, int categoryID) 
	{
		// Only State goes back to 1. The stored Delete_Date is left as it was.
		ContentValues initialValues = new ContentValues();
		initialValues.put("State", 1);

		return mDbHelper.myDataBase.update(Definition.DATABASE_TODO_TABLE, initialValues, "Todo_ID=" + todoID, null) > 0;
	}
	
	/**
	 * Delete (State 9)
	 *
	 * @param todoID :
	 * @param deleteDate : 삭제 날짜
	 * 
	 * @return
	 */
	public boolean deleteTodo(int todoID, int categoryID, String deleteDate)
	{
		// Soft delete. The Delete_Date stored here is the sort key that fetchDeletedTodo and
		// fetchDeletedTodos order by.
		ContentValues initialValues = new ContentValues();
		initialValues.put("Delete_Date", deleteDate);
		initialValues.put("State", 9);

		return mDbHelper.myDataBase.update(Definition.DATABASE_TODO_TABLE, initialValues, "Todo_ID=" + todoID, null) > 0;
	}

	/**
	 * Delete Completely
	 *
	 * @param todoID : 진짜 Delete
	 * 
	 * @return
	 */
	public boolean deleteTodoCompletely(int todoID)
	{
		// Removes the row for good; undoTodo cannot bring it back.
		return mDbHelper.myDataBase.delete(Definition.DATABASE_TODO_TABLE, "Todo_ID=" + todoID, null) > 0;
	}
	

	/**
	 * Category_ID TODO fetch 
	 * 
	 * @param categoryID : 카테고리ID -1 : 전체
	 * @return
	 */
	public Cursor fetchTodo(int categoryID) {
		if( categoryID == -1) {
			return mDbHelper.myDataBase.query(Definition.DATABASE_TODO_TABLE,
					new String[]{"Todo_ID", "Category_ID", "Todo_Type", "Todo_Date", "Todo_Contents", "Todo_Memo", "Complete", "Complete_Date", "State", "Create_Date", "Delete_Date", "Todo_Order"}, 
					"State=1", null, null, null, "Todo_Order DESC");
		}
		else {
			return mDbHelper.myDataBase.query(Definition.DATABASE_TODO_TABLE,
					new String[]{"Todo_ID", "Category_ID", "Todo_Type", "Todo_Date", "Todo_Contents", "Todo_Memo", "Complete", "Complete_Date", "State", "Create_Date", "Delete_Date", "Todo_Order"}, 
					"Category_ID=" + categoryID + " AND State=1", null, null, null, "Todo_Order DESC");
		}
	}
	/**
	 * 미완료 Todo fetch 
	 * 
	 * @return
	 */
	public Cursor fetchTodoIncomplete() {
		// SELECT * returns the table's own column order, which may differ from the explicit lists
		// used elsewhere.
		String query = "SELECT * FROM " + Definition.DATABASE_TODO_TABLE 
				+ " WHERE State=1"
				+ " AND Complete!=1";
		return mDbHelper.myDataBase.rawQuery(query, null);
	}

	/**
	 * 반복할일 fetch (Todo_Type 3)
	 * 
	 * @return
	 */
	public Cursor fetchTodoRepeat() {
		// Unlike the other fetches, this has no State filter, so deleted repeating to-dos are
		// included.
		return mDbHelper.myDataBase.query(Definition.DATABASE_TODO_TABLE,
				new String[]{"Todo_ID", "State", "Todo_Order"}, 
				"Todo_Type=3", null, null, null, "Todo_Order DESC");
	}
	
	/**
	 * 정렬 
	 * 
	 * @param categoryID : 카테고리ID -1 : 전체
	 * @param sortType : 0:생성최신순 1:오래된순 3:미완료항목 그 외:완료항목
	 * @return
	 */
	public Cursor fetchTodoSort(int categoryID, int sortType) {
		String sort = null;
		
		// Only 0, 1 and 3 have their own ordering. Any other value, for example 2, falls through
		// to "Complete DESC".
		if( sortType== 0) sort = "Create_Date DESC";//생성최신순
		else if( sortType== 1) sort = "Create_Date ASC";//오래된순
		else if( sortType== 3) sort = "Complete ASC";//미완료항목
		else sort = "Complete DESC";//완료항목
		
		if( categoryID == -1) {
			return mDbHelper.myDataBase.query(Definition.DATABASE_TODO_TABLE,
					new String[]{"Todo_ID", "Category_ID", "Todo_Type", "Todo_Date", "Todo_Contents", "Todo_Memo", "Complete", "Complete_Date", "State", "Create_Date", "Delete_Date", "Todo_Order"}, 
					"State=1", null, null, null, sort);
		}
		else {
			return mDbHelper.myDataBase.query(Definition.DATABASE_TODO_TABLE,
					new String[]{"Todo_ID", "Category_ID", "Todo_Type", "Todo_Date", "Todo_Contents", "Todo_Memo", "Complete", "Complete_Date", "State", "Create_Date", "Delete_Date", "Todo_Order"}, 
					"Category_ID=" + categoryID + " AND State=1", null, null, null, sort);
		}
	}
	
	/**
	 * 전체항목 fetch 
	 * 
	 * @return
	 */
	public Cursor fetchAllTodo() {
		// Despite the name, only active, incomplete to-dos are returned, in every category.
		return mDbHelper.myDataBase.query(Definition.DATABASE_TODO_TABLE,
				new String[]{"Todo_ID", "Category_ID", "Todo_Type", "Todo_Date", "Todo_Contents", "Todo_Memo", "Complete", "Complete_Date", "State", "Create_Date", "Delete_Date", "Todo_Order"}, 
				"State=1 AND Complete!=1", null, null, null, "Todo_Order DESC");
	}
	/* ToDo End */



	private static class DatabaseHelper extends SQLiteOpenHelper{

		/**
		 * This connection is opened by path in openDataBase, not through getWritableDatabase.
		 * DBManager reads this field for every query.
		 */
		public SQLiteDatabase myDataBase;
		private final Context myContext;

		public DatabaseHelper(Context context) { 
			super(context, Definition.DB_NAME, null, Definition.DB_VERSION);
			this.myContext = context;
		}	

		/**
		 * When no file exists, getReadableDatabase creates an empty database at the path. It is
		 * closed again and then overwritten by the asset copy. A failed copy becomes an Error,
		 * which ends the caller's flow.
		 */
		public void createDataBase(){
			boolean dbExist = checkDataBase();
			if(!dbExist){

				this.getReadableDatabase();

				this.close();

				try{
					copyDataBase();

				} catch (IOException e) {
					e.printStackTrace();
					throw new Error("Error copying database");
				}
			}
		}

		private boolean checkDataBase(){
			boolean dbExists = false;
			try{
				// Only the file's presence is checked, not its contents.
				dbExists = myContext.getDatabasePath(Definition.DB_NAME).exists();
			} catch (SQLiteException e){
			}
			return dbExists;
		}

		private void copyDataBase() throws IOException{
			try {
				// The source asset is database/ followed by DB_NAME inside the app's assets.
				InputStream myInput = myContext.getAssets().open("database/" + Definition.DB_NAME);
				String outFileName = myContext.getDatabasePath(Definition.DB_NAME).toString();
				UtilManager.ELog("DBPath", "Asset:" + myInput);
				UtilManager.ELog("DBPath", "Copy:" + outFileName);
				OutputStream myOutput = new FileOutputStream(outFileName);

				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, so the loop stops there and writes only the
				// bytes read in each pass.
				while ((length = myInput.read(buffer))>0){
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
				myOutput.close();
				myInput.close();

			} catch (Exception e) {
				// The empty file left by getReadableDatabase goes, so the next start copies again.
				myContext.deleteDatabase(Definition.DB_NAME);
				throw new IOException(e);
			}
		}

		/**
		 * Neither callback does anything, so the tables come only from the copied asset file, and
		 * a new DB_VERSION changes no schema here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

		/**
		 * Opens read-write, but only when no connection is held yet. If the file cannot be opened,
		 * openDatabase throws SQLException.
		 */
		public boolean openDataBase() throws SQLException{
			String myPath = myContext.getDatabasePath(Definition.DB_NAME).toString();
			UtilManager.ELog("DBPath", "DBPath:" + myPath);
			if( null == myDataBase )
				myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			return myDataBase.isOpen();
		}

		/**
		 * Closes the direct connection first, then any connection SQLiteOpenHelper holds itself.
		 */
		@Override
		public synchronized void close(){
			if(myDataBase != null) {
				myDataBase.close();
			}
			super.close();

		}

	}
}
