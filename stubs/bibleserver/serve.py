#!/usr/bin/env python3
"""Stand-in for the Bible server (BibleUtils.bibleBaseUrl), which can't be had here.

Makes the server's files under DIR/bibles from the public-domain verses beside this script
(kjv.txt: King James Version, web.txt: World English Bible), then serves DIR with Python's
http.server on 127.0.0.1:PORT and prints the base URL to give the app as -DbibleBaseUrl=...

    python3 stubs/bibleserver/serve.py [--port 8000] [--dir DIR] [--make-only]

Files: Bibles.txt (version=N, db=availabledb.db); availabledb.db, the available-Bibles db that
app.bible.BibleDbManager reads; kjv.zip (kjv.db, multiple-Bible schema: book, bible_version_key,
t_kjv); web.zip (web.db, legacy schema: books and verses keyed by book_number); devotions.zip
(devotions.db: devotions(day, devotion) and info(name, value)) with one devotion a day.
"""
import argparse, functools, http.server, os, sqlite3, sys, tempfile, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
# name: (id in the multiple-Bible schema, legacy book_number, testament)
BOOKS = {"Genesis": (1, 10, 1), "Psalms": (19, 230, 1), "John": (43, 500, 2)}
LIST_VERSION = 1


def read_verses(name):
    """[(book, chapter, verse, text)] from lines 'Book C:V text'."""
    verses = []
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        for line in f:
            book, ref, text = line.rstrip("\n").split(" ", 2)
            chapter, verse = ref.split(":")
            verses.append((book, int(chapter), int(verse), text))
    return verses


def make_db(path, *statements):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    for sql, rows in statements:
        db.executemany(sql, rows) if rows is not None else db.execute(sql)
    db.commit()
    db.close()


def zip_db(folder, db_name, zip_name):
    with zipfile.ZipFile(os.path.join(folder, zip_name), "w", zipfile.ZIP_DEFLATED) as z:
        z.write(os.path.join(folder, db_name), db_name)
    os.remove(os.path.join(folder, db_name))


def make_files(folder):
    os.makedirs(folder, exist_ok=True)
    kjv = read_verses("kjv.txt")
    make_db(os.path.join(folder, "kjv.db"),
            ("CREATE TABLE book (id INTEGER PRIMARY KEY, name TEXT, testament_reference_id INTEGER)", None),
            ("INSERT INTO book VALUES (?, ?, ?)", [(i, b, t) for b, (i, n, t) in BOOKS.items()]),
            ("CREATE TABLE bible_version_key (id INTEGER PRIMARY KEY, `table` TEXT, abbreviation TEXT,"
             " language TEXT, version TEXT)", None),
            ("INSERT INTO bible_version_key VALUES (?, ?, ?, ?, ?)",
             [(1, "t_kjv", "KJV", "English", "King James Version")]),
            ("CREATE TABLE t_kjv (id INTEGER PRIMARY KEY, book_id INTEGER, chapter INTEGER, verse INTEGER,"
             " text TEXT)", None),
            ("INSERT INTO t_kjv (book_id, chapter, verse, text) VALUES (?, ?, ?, ?)",
             [(BOOKS[b][0], c, v, t) for b, c, v, t in kjv]))
    make_db(os.path.join(folder, "web.db"),
            ("CREATE TABLE books (book_number INTEGER, long_name TEXT)", None),
            ("INSERT INTO books VALUES (?, ?)", [(n, b) for b, (i, n, t) in BOOKS.items()]),
            ("CREATE TABLE verses (book_number INTEGER, chapter INTEGER, verse INTEGER, text TEXT)", None),
            ("INSERT INTO verses VALUES (?, ?, ?, ?)",
             [(BOOKS[b][1], c, v, t) for b, c, v, t in read_verses("web.txt")]))
    # One devotion a day of the year: a verse to read, linked by its reference.
    days = []
    for day in range(1, 367):
        book, chapter, verse, text = kjv[(day - 1) % len(kjv)]
        ref = "%s %d:%d" % (book, chapter, verse)
        days.append((day, "<p>%s</p><p>Read <a href='%s'>%s</a> and give thanks today.</p>" % (text, ref, ref)))
    make_db(os.path.join(folder, "devotions.db"),
            ("CREATE TABLE devotions (day INTEGER, devotion TEXT)", None),
            ("INSERT INTO devotions VALUES (?, ?)", days),
            ("CREATE TABLE info (name TEXT, value TEXT)", None),
            ("INSERT INTO info VALUES (?, ?)", [("description", "Daily Verse")]))
    for name in ("kjv", "web", "devotions"):
        zip_db(folder, name + ".db", name + ".zip")
    make_db(os.path.join(folder, "availabledb.db"),
            ("CREATE TABLE bibles (name TEXT, abbreviation TEXT, language TEXT, version TEXT, code TEXT,"
             " path TEXT, fileName TEXT, format TEXT, defaultFlag TEXT)", None),
            ("INSERT INTO bibles VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
             [("King James Version", "KJV", "English", "King James Version", "t_kjv", "kjv.db", "kjv.zip",
               "multiple", "yes"),
              ("World English Bible", "WEB", "English", "World English Bible", "t_web", "web.db", "web.zip",
               "legacy", "no")]),
            ("CREATE TABLE devotionals (label TEXT, value TEXT)", None),
            ("INSERT INTO devotionals VALUES (?, ?)", [("devotions.db", "devotions.zip")]))
    with open(os.path.join(folder, "Bibles.txt"), "w") as f:
        f.write("version=%d\ndb=availabledb.db\n" % LIST_VERSION)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8000, help="0 picks a free port")
    parser.add_argument("--dir", default=None, help="where the files go (default: a new temporary folder)")
    parser.add_argument("--make-only", action="store_true", help="make the files and exit")
    args = parser.parse_args()
    root = args.dir or tempfile.mkdtemp(prefix="bibleserver-")
    make_files(os.path.join(root, "bibles"))
    if args.make_only:
        return
    handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=root)
    server = http.server.ThreadingHTTPServer(("127.0.0.1", args.port), handler)
    print("http://127.0.0.1:%d/bibles/" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
