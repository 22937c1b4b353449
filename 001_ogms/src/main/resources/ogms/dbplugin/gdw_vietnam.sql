-- Tables read by ogms.dbplugin.PostgreSQLConnector (Import > Extra > PostgreSQL Boreholes).
-- Load with: psql -d <database> -f gdw_vietnam.sql

CREATE SCHEMA IF NOT EXISTS gdw_vietnam;

-- One row per borehole; locality_id links it to its position in gdw_locality_point.
CREATE TABLE IF NOT EXISTS gdw_vietnam.gdw_borehole_index (
    borehole_index_id    varchar(40) PRIMARY KEY,
    locality_id          varchar(40),
    start_point_height_m double precision,
    borehole_name        varchar(200)
);

-- Position of a locality (matched to gdw_borehole_index.locality_id ignoring case).
CREATE TABLE IF NOT EXISTS gdw_vietnam.gdw_locality_point (
    locality_id varchar(40) PRIMARY KEY,
    x           double precision,
    y           double precision,
    z           double precision
);

-- Lithology intervals, depths in metres below the start point.
CREATE TABLE IF NOT EXISTS gdw_vietnam.gdw_borehole_lith_log (
    borehole_index_id   varchar(40) NOT NULL,
    lithology_code      varchar(40),
    unit_top_in_metres  double precision,
    unit_base_in_metres double precision,
    unit_description    text
);

-- Stratigraphy intervals, depths in metres below the start point.
CREATE TABLE IF NOT EXISTS gdw_vietnam.gdw_borehole_strat_log (
    borehole_index_id   varchar(40) NOT NULL,
    strat_code          varchar(40),
    unit_top_in_metres  double precision,
    unit_base_in_metres double precision,
    unit_description    text
);

-- Boreholes with their positions (listed by PostgreSQLConnector.main).
CREATE OR REPLACE VIEW gdw_vietnam.borehole_locality AS
    SELECT i.borehole_index_id, i.borehole_name, i.locality_id, p.x, p.y, p.z
    FROM gdw_vietnam.gdw_borehole_index i
    JOIN gdw_vietnam.gdw_locality_point p ON upper(p.locality_id) = upper(i.locality_id);
