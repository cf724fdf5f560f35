-- PostgreSQL schema of the tables that prg.aksw.openqa.starpath.postgis.CreateDatabase writes and
-- searches (database knowledge_test).
CREATE EXTENSION IF NOT EXISTS unaccent;

CREATE TABLE IF NOT EXISTS doc (doc_id bigint, property text, word text);
CREATE TABLE IF NOT EXISTS entity_property_object (doc_id bigint, property text, word text);
CREATE TABLE IF NOT EXISTS entity_triple (entity_id bigint, subject text, property text, obj text);
CREATE TABLE IF NOT EXISTS property (
  property_id bigint, word text, uri text,
  word_tsvector tsvector GENERATED ALWAYS AS (to_tsvector('english', coalesce(word, ''))) STORED);
CREATE TABLE IF NOT EXISTS entity_prop (entity_id bigint, property_uri text);
CREATE TABLE IF NOT EXISTS entity_prop_object (entity_id bigint, property_uri text, object_uri text);
CREATE TABLE IF NOT EXISTS entity_sentences (entity_id bigint, sentence text);
CREATE TABLE IF NOT EXISTS entity_prop_object_word (entity_id bigint, subject text, property text, word text);
CREATE TABLE IF NOT EXISTS entity (entity_id bigint, uri text, entity bytea, rank double precision, str_vector tsvector);
CREATE TABLE IF NOT EXISTS entity_label (
  entity_id bigint, word text,
  word_tsvector tsvector GENERATED ALWAYS AS (to_tsvector('english', coalesce(word, ''))) STORED);

-- An entity's sentences are searched through entity.str_vector.
CREATE OR REPLACE FUNCTION entity_sentences_to_vector() RETURNS trigger AS $$
BEGIN
  UPDATE entity SET str_vector = coalesce(str_vector, ''::tsvector) || to_tsvector('english', coalesce(NEW.sentence, ''))
    WHERE entity_id = NEW.entity_id;
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE OR REPLACE TRIGGER entity_sentences_vector AFTER INSERT ON entity_sentences
  FOR EACH ROW EXECUTE FUNCTION entity_sentences_to_vector();
