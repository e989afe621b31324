#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) from the launcher intent and prints the first screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep '^| '
