-- Schema version 3: the notifications shown on the main screen; _read turns 1 once opened.
CREATE TABLE tbl_notifications (
_id INTEGER PRIMARY KEY AUTOINCREMENT,
_content TEXT,
_read INTEGER DEFAULT 0,
created_at TEXT
);
