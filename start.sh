#!/usr/bin/env bash
# The app's start (README): bash start.sh [-Dsetting=value ...] [activity [key=value ...]]
# Starts the book server stand-in and the app under Robolectric from its launcher, or the named
# activity with those extras, and saves a PNG of each screen in target/screens.
set -euo pipefail
cd "$(dirname "$0")"
settings=()
while [ $# -gt 0 ] && [ "${1#-D}" != "$1" ]; do settings+=("$1"); shift; done
activity=${1:-}
[ $# -gt 0 ] && shift
extras=$(IFS='|'; echo "$*")
exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.activity="$activity" -Dstart.extras="$extras" "${settings[@]}"
