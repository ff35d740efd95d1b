#!/usr/bin/env bash
# Stand-in helper (stubs/): creates a Firebird database anew from one of the scripts beside it.
# Usage: stubs/firebird/create.sh NAME  (cmnetvhs, nethotel or lexsisqueops), with the server on
# localhost:3050 and SYSDBA's password in FIREBIRD_PASSWORD (default masterkey).
# The database is /var/lib/firebird/3.0/data/NAME.fdb, so its JDBC URL is
# jdbc:firebirdsql://localhost:3050//var/lib/firebird/3.0/data/NAME.fdb
set -euo pipefail
name=$1
db=/var/lib/firebird/3.0/data/$name.fdb
pw=${FIREBIRD_PASSWORD:-masterkey}
if [ -f "$db" ]; then
    echo "DROP DATABASE;" | isql-fb -q -user SYSDBA -password "$pw" "localhost:$db"
fi
echo "CREATE DATABASE 'localhost:$db' USER 'SYSDBA' PASSWORD '$pw' DEFAULT CHARACTER SET ISO8859_1;" | isql-fb -q
isql-fb -q -bail -user SYSDBA -password "$pw" -i "$(dirname "$0")/$name.sql" "localhost:$db"
