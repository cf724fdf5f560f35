-- MariaDB/MySQL schema of the table that org.drasalio.openqa.starpath.mysql.CreateDatabase
-- writes (database resources).
CREATE TABLE IF NOT EXISTS resources (uri TEXT, keysentences TEXT, data BLOB, rank DOUBLE);
