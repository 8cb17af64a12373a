-- Schema version 1: the course content that a download stores.
-- DbHelper trims each line and joins the lines with no separator, so every line below ends
-- after a comma or a bracket, never between two words. A statement runs at a line ending in a semicolon.
-- Ids are the server's. A download stores every course again, so a row that is already there
-- is ignored (ON CONFLICT IGNORE) and the progress stored in it stays.
CREATE TABLE tbl_courses (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
name TEXT,
_index INTEGER,
status INTEGER DEFAULT 0,
no_of_modules INTEGER DEFAULT 0,
code TEXT,
average_score REAL DEFAULT 0,
studied INTEGER DEFAULT 0,
lang_id INTEGER,
downloaded_at TEXT,
rating INTEGER DEFAULT 0,
cert_id INTEGER,
booked INTEGER DEFAULT 0,
created_at TEXT
);
-- status stays NULL until a quiz scores the module (PASS or FAIL).
CREATE TABLE tbl_modules (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
name TEXT,
_position INTEGER,
score REAL DEFAULT 0,
status TEXT,
_last INTEGER DEFAULT 0,
completion INTEGER DEFAULT 0,
course_id INTEGER
);
CREATE TABLE tbl_module_objectives (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
heading TEXT,
_desc TEXT,
module_id INTEGER
);
CREATE TABLE tbl_objectives (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
_desc TEXT,
objective_id INTEGER
);
-- Holds both the module objectives' images (objective_id) and the note pages' images (page_id).
CREATE TABLE tbl_images (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
image_name TEXT,
image_path TEXT,
_position INTEGER,
page_id INTEGER,
objective_id INTEGER,
course_id INTEGER
);
CREATE TABLE tbl_notes (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
module_id INTEGER
);
CREATE TABLE tbl_pages (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
notes_id INTEGER,
page_no INTEGER,
no_of_headings INTEGER DEFAULT 0,
no_of_paragraphs INTEGER DEFAULT 0,
no_of_images INTEGER DEFAULT 0
);
CREATE TABLE tbl_headings (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
content TEXT,
_position INTEGER,
page_id INTEGER
);
CREATE TABLE tbl_paragraphs (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
content TEXT,
_position INTEGER,
page_id INTEGER
);
-- status 1 once the quiz was taken, repeat 1 once it was failed.
CREATE TABLE tbl_quizes (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
name TEXT,
module_id INTEGER,
status INTEGER DEFAULT 0,
repeat INTEGER DEFAULT 0
);
CREATE TABLE tbl_questions (
_id INTEGER PRIMARY KEY ON CONFLICT IGNORE,
quiz_id INTEGER,
question_number INTEGER,
q_type TEXT,
qn TEXT,
a TEXT,
b TEXT,
c TEXT,
d TEXT,
answer TEXT
);
