-- Schema of a JWebStorage WebStorage in PostgreSQL, as JWebStoragePG reads and writes it.
-- Load it as the role that the program connects with, so that this role owns the tables.

-- Directories; the row named '<root>' is the root of the tree.
CREATE TABLE directory (
    directory_id serial PRIMARY KEY,
    name text NOT NULL,
    created timestamp NOT NULL DEFAULT now(),
    modified timestamp NOT NULL DEFAULT now()
);

-- Files; their contents are large objects referenced by file_oid.
CREATE TABLE file (
    file_id serial PRIMARY KEY,
    name text NOT NULL,
    size integer NOT NULL,
    type text NOT NULL,
    file_oid oid NOT NULL,
    comment text,
    created timestamp NOT NULL DEFAULT now(),
    modified timestamp NOT NULL DEFAULT now()
);

-- What a directory holds: directory true links a subdirectory, false a file.
CREATE TABLE dircontent (
    directory_id integer NOT NULL,
    content_id integer NOT NULL,
    directory boolean NOT NULL
);

INSERT INTO directory (name) VALUES ('<root>');
