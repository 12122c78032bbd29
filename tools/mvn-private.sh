#!/usr/bin/env bash
# Runs Maven on a private copy of the working tree (so that several people can build at once).
# Usage: tools/mvn-private.sh NAME [mvn args...]
set -e
src="$(cd "$(dirname "$0")/.." && pwd)"
name=$1; shift
dst=/work/priv/$name
mkdir -p "$dst"
rsync -a --delete --exclude target --exclude .git "$src"/ "$dst"/
cd "$dst"
exec mvn -B "$@"
