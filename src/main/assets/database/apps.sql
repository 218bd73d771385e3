-- Schema and seed data of the bundled database apps.sqlite.
-- DBManager copies the built file on a fresh install and opens it as it is:
-- its onCreate and onUpgrade are empty, so everything the app needs is here.
-- Build: sqlite3 apps.sqlite < apps.sql
--
-- Column order matters: the code reads cursors by index, and
-- DBManager.fetchTodoIncomplete reads SELECT * (Todo_ID at 0, Todo_Contents at 4).
-- Dates are text in "yyyy-MM-dd HH:mm:ss", as the app writes and parses them.

-- Version that DatabaseHelper passes to SQLiteOpenHelper (Definition.DB_VERSION).
PRAGMA user_version = 1;

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- fetchAllCategory: Category_ID, Category_Name, Category_Order, NumOfTodo.
-- NumOfTodo is read by nothing and written by nothing; the counts come from numOfTodo().
CREATE TABLE Category (
	Category_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	Category_Name TEXT,
	Category_Order INTEGER DEFAULT 0,
	NumOfTodo INTEGER DEFAULT 0
);

-- Todo_Type: 0 none, 1 date, 2 d-day, 3 repeat.
-- Complete: 0 open, 1 done. State: 1 active, 9 deleted (restorable).
-- createTodo sets neither Complete nor State, so a new row is open and active by default.
-- The list shows the highest Todo_Order first.
CREATE TABLE TodoData (
	Todo_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	Category_ID INTEGER,
	Todo_Type INTEGER DEFAULT 0,
	Todo_Date TEXT,
	Todo_Contents TEXT,
	Todo_Memo TEXT,
	Complete INTEGER DEFAULT 0,
	Complete_Date TEXT,
	State INTEGER DEFAULT 1,
	Create_Date TEXT,
	Delete_Date TEXT,
	Todo_Order INTEGER DEFAULT 0
);

-- Guide category and to-dos in Korean. On another locale MainActivity.updateHelpGuide
-- renames them once from the strings guide_basic_category and guide_todo_1 .. guide_todo_5
-- (and sets the category order to 0, as stored here).
INSERT INTO Category (Category_ID, Category_Name, Category_Order) VALUES (1, '사용 방법', 0);

INSERT INTO TodoData (Todo_ID, Category_ID, Todo_Type, Todo_Contents, Create_Date, Todo_Order) VALUES
	(1, 1, 0, '+ 버튼을 눌러 할 일을 추가하세요', '2021-01-01 09:00:01', 5),
	(2, 1, 0, '할 일을 두 번 누르면 수정할 수 있어요', '2021-01-01 09:00:02', 4),
	(3, 1, 0, '할 일을 옆으로 밀면 완료돼요', '2021-01-01 09:00:03', 3),
	(4, 1, 0, '반대쪽으로 밀면 삭제돼요', '2021-01-01 09:00:04', 2),
	(5, 1, 0, '길게 누른 채 끌면 순서를 바꿀 수 있어요', '2021-01-01 09:00:05', 1);

COMMIT;
