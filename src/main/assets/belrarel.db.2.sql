-- Schema version 2: the quiz logs, one row per submitted quiz. The sync adapter uploads the rows
-- after the last synced _id, so ids only ever grow (AUTOINCREMENT).
CREATE TABLE tbl_logs (
_id INTEGER PRIMARY KEY AUTOINCREMENT,
status TEXT,
questions_correct INTEGER DEFAULT 0,
module_id INTEGER,
quiz_id INTEGER,
scores REAL DEFAULT 0,
_desc TEXT,
created_at TEXT,
question_correct_ids TEXT
);
