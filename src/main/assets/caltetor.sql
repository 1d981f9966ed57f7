CREATE TABLE IF NOT EXISTS app_recording (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, file_path TEXT, recorded_at TEXT, upload_status INTEGER, title TEXT, teacher TEXT, description TEXT, main_category TEXT, middle_tier_category TEXT, sub_category TEXT, series TEXT, venue TEXT);
CREATE TABLE IF NOT EXISTS shiur (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_status INTEGER, shiurID TEXT, dateAdded TEXT, bookmarkType TEXT, shiur TEXT);
CREATE TABLE IF NOT EXISTS progress_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT, progress INTEGER);
