-- Schema of the trends knowledge base file kb.trends (SQLite), as TrendsDAO reads it.
CREATE TABLE subject_static_trends (
  resourceURI TEXT, label TEXT, pageURI TEXT,
  dbinrank INTEGER, dboutrank INTEGER, pageinrank INTEGER, pageoutrank INTEGER, prank REAL,
  dblabel TEXT, dbversion TEXT);
CREATE TABLE subject_temporal_trends (resourceURI TEXT, creation DATE);
CREATE TABLE predicate_static_trends (
  resourceURI TEXT, label TEXT, pageURI TEXT, instances INTEGER, dblabel TEXT, dbversion TEXT);
CREATE TABLE class_static_trends (
  resourceURI TEXT, label TEXT, instances INTEGER, dblabel TEXT, dbversion TEXT);

-- Full-text tables over the labels, searched with MATCH.
CREATE VIRTUAL TABLE subject_static_trends_fts4 USING fts4(content=subject_static_trends, resourceURI, label, notindexed=resourceURI);
CREATE VIRTUAL TABLE predicate_static_trends_fts4 USING fts4(content=predicate_static_trends, resourceURI, label, notindexed=resourceURI);
CREATE VIRTUAL TABLE class_static_trends_fts4 USING fts4(content=class_static_trends, resourceURI, label, notindexed=resourceURI);
